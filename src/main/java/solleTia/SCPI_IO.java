/*
 * Sends SCPI text lines to an instrument over one TCP socket and reads replies line by line.
 * Connect must run before any send, read or SetTimeout, since it creates the socket and both
 * streams. The system-error helpers build on SendQuery, reading "SYST:ERR?" replies until the
 * exact no-error reply appears.
 */
package solleTia;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class SCPI_IO
{
	public void SetPort (int port)
	{
		mPort = port;
	}

	public void SetIpAddress (String ipAddress)
	{
		mIpAddress = ipAddress;
	}

	public void SetTimeout (int timeout) throws SocketException
	{
		mTimeout = timeout;
		mSocket.setSoTimeout (mTimeout);
	}

	public boolean IsConnected ()
	{
		if (mSocket == null)
			return false;

		return mSocket.isConnected ();
	}

	public void Connect () throws UnknownHostException, IOException
	{
		mSocket = new Socket (mIpAddress, mPort);

		mIn = new BufferedReader (new InputStreamReader (mSocket.getInputStream ()));
		// The true flag makes println flush each line at once, so a command reaches the instrument
		// before its reply is awaited.
		mOut = new PrintWriter (mSocket.getOutputStream (), true);

		// From here on, a readLine that waits longer than mTimeout milliseconds throws
		// SocketTimeoutException, which is an IOException.
		mSocket.setSoTimeout (mTimeout);
	}

	public void Close () throws IOException
	{
		if (mSocket.isConnected ())
			mSocket.close ();
	}

	public int GetTimeout ()
	{
		return mTimeout;
	}

	/**
	 * Expects exactly one reply line per query; a reply that is late beyond the timeout is left to
	 * be read by the next readLine. Throws EOFException once the instrument has closed the
	 * connection.
	 */
	public String SendQuery (String sQuery)	throws IOException
	{
		mOut.println (sQuery);
		String sReply = mIn.readLine ();
		if (sReply == null)
			throw new EOFException ("Connection closed by the instrument");

		return sReply;
	}

	public void SendCommand (String sCmd)
	{
		mOut.println (sCmd);
	}

	public String Read () throws IOException
	{
		return mIn.readLine ();
	}

	public boolean IsSystError () throws IOException
	{
		return IsSystError (GetSystErr ());
	}

	private boolean IsSystError (String err)
	{
		// Exact, case-sensitive match; any other reply counts as an error.
		return !err.equals ("+0,\"No error\"");
	}

	public String GetSystErr () throws IOException
	{
		return SendQuery ("SYST:ERR?");
	}

	public void CheckSystError () throws IOException, SCPI_IOErrException
	{
		SCPI_IOErrException ex = new SCPI_IOErrException ();
		String sErr = GetSystErr ();

		// With two queued errors followed by the no-error reply, three queries run and the thrown
		// exception holds two entries.
		while (IsSystError (sErr))
		{
			ex.Add (sErr);
			sErr = GetSystErr ();
		}

		if (ex.Count () > 0)
			throw ex;
	}

	public void ClearSystError () throws IOException
	{
		try
		{
			CheckSystError ();
		}
		catch (SCPI_IOErrException sioe)
		{
			// Errors are printed rather than thrown, so callers only need to handle IOException.
			System.out.println (sioe.toString ());
		}
	}

	private Socket mSocket = null;
	private BufferedReader mIn = null;
	private PrintWriter mOut = null;
	private String mIpAddress = "255.255.255.255";
	private int mPort = 9999;
	private int mTimeout = 2000;
}
