/*
 * Stand-in for a SCPI instrument (a device, not rebuilt here): a TCP server on the loopback
 * address, one text line a message, that keeps an error queue and a status byte and answers the
 * common commands from them. Start it with: java stubs/ScpiInstrument.java PORT
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayDeque;

public class ScpiInstrument extends Thread
{
	public ScpiInstrument (int port) throws IOException
	{
		mServer = new ServerSocket (port, 50, InetAddress.getLoopbackAddress ());
		setDaemon (true);
	}

	public int GetPort ()
	{
		return mServer.getLocalPort ();
	}

	public synchronized int ClientCount ()
	{
		return mClients;
	}

	public void Close () throws IOException
	{
		mServer.close ();
	}

	@Override
	public void run ()
	{
		while (!mServer.isClosed ())
		{
			try
			{
				final Socket client = mServer.accept ();
				Thread t = new Thread (
					new Runnable ()
					{
						public void run ()
						{
							Serve (client);
						}
					}
				);
				t.setDaemon (true);
				t.start ();
			}
			catch (IOException ioe)
			{
				// The server socket was closed.
			}
		}
	}

	private void Serve (Socket client)
	{
		synchronized (this)
		{
			mClients++;
		}
		System.out.println ("Client connected: " + client.getRemoteSocketAddress ());

		try
		{
			BufferedReader in = new BufferedReader (new InputStreamReader (client.getInputStream ()));
			PrintWriter out = new PrintWriter (client.getOutputStream (), true);
			String sLine;

			while ((sLine = in.readLine ()) != null)
			{
				String sReply = Answer (sLine.trim ());
				if (sReply != null)
					out.println (sReply);
			}
			client.close ();
		}
		catch (IOException ioe)
		{
			System.out.println (ioe);
		}

		synchronized (this)
		{
			mClients--;
		}
		System.out.println ("Client gone: " + client.getRemoteSocketAddress ());
	}

	/**
	 * Carries out one message and returns its reply, or null when there is none.
	 */
	private synchronized String Answer (String sLine)
	{
		String [] sParts = sLine.split ("\\s+", 2);
		String sHeader = sParts [0].toUpperCase ();
		boolean bParam = sParts.length > 1;

		if (sHeader.startsWith (":"))
			sHeader = sHeader.substring (1);

		switch (sHeader)
		{
			case "*IDN?":
				return "Stand-in,SCPI instrument stand-in,0,1.0";
			case "*OPC?":
				return "1";
			// *TST? always passes here, with no self-test.
			case "*TST?":
				return "0";
			case "*STB?":
				return mErrors.isEmpty () ? "0" : "4";
			case "*CLS":
				mErrors.clear ();
				return null;
			// *RST and *TRG are accepted and ignored here, while an IEEE 488.2 instrument resets
			// or triggers.
			case "*RST":
			case "*TRG":
				return null;
			case "*SAV":
			case "*RCL":
				if (!bParam)
					mErrors.add ("-109,\"Missing parameter\"");
				return null;
		}

		if (sHeader.matches ("SYST(EM)?:ERR(OR)?\\?"))
			return mErrors.isEmpty () ? "+0,\"No error\"" : mErrors.poll ();

		mErrors.add ("-113,\"Undefined header\"");
		return null;
	}

	public static void main (String [] args) throws IOException
	{
		ScpiInstrument inst = new ScpiInstrument (Integer.parseInt (args [0]));
		System.out.println ("SCPI instrument stand-in listening on " + inst.mServer.getInetAddress ().getHostAddress () + ":" + inst.GetPort ());
		inst.run ();
	}

	private final ServerSocket mServer;
	private final ArrayDeque<String> mErrors = new ArrayDeque<String> ();
	private int mClients = 0;
}
