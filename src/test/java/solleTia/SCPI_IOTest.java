/*
 * Exercises SCPI_IO over a real loopback TCP connection to ScpiInstrument from stubs, which is
 * started on a fresh free port before each test and closed after it. The tests cover queries,
 * commands whose reply is read separately, the read time-out, and how the instrument's error queue
 * surfaces through CheckSystError, IsSystError and ClearSystError.
 */
package solleTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.ScpiInstrument;

public class SCPI_IOTest
{
	/**
	 * The entry the instrument queues for any header it does not know, such as FOO or BAR 1.
	 */
	private static final String mUNDEFINED = "-113,\"Undefined header\"";

	@Before
	public void SetUp () throws Exception
	{
		// Port 0 lets the system choose a free port, which GetPort then hands to the client.
		mInstrument = new ScpiInstrument (0);
		mInstrument.start ();
		mIo.SetIpAddress ("127.0.0.1");
		mIo.SetPort (mInstrument.GetPort ());
		mIo.Connect ();
	}

	@After
	public void TearDown () throws Exception
	{
		mIo.Close ();
		mInstrument.Close ();
	}

	@Test
	public void QueriesCommandsReadsAndTimesOut () throws Exception
	{
		assertEquals ("Stand-in,SCPI instrument stand-in,0,1.0", mIo.SendQuery ("*IDN?"));
		mIo.SendCommand ("*OPC?");
		assertEquals ("1", mIo.Read ());

		mIo.SetTimeout (200);
		try
		{
			// NOPE? only queues an error and gets no reply, so the read can end only by the 200 ms
			// time-out.
			mIo.SendQuery ("NOPE?");
			fail ("no time-out");
		}
		catch (SocketTimeoutException ste)
		{
		}
	}

	@Test
	public void CheckSystErrorThrowsOnceWithEveryEntry () throws Exception
	{
		// The queue is empty at this point, so this call must return without throwing.
		mIo.CheckSystError ();

		mIo.SendCommand ("FOO");
		mIo.SendCommand ("BAR 1");
		try
		{
			mIo.CheckSystError ();
			fail ("no exception");
		}
		catch (SCPI_IOErrException sioe)
		{
			assertEquals (2, sioe.Count ());
			assertEquals (mUNDEFINED, sioe.GetError (1));
			assertEquals ("", sioe.GetError (2));
			// toString gives the class name, then both entries joined by a comma and a space.
			assertEquals ("solleTia.SCPI_IOErrException: " + mUNDEFINED + ", " + mUNDEFINED, sioe.toString ());
		}
		// After the throw the queue is drained, so no error is left.
		assertFalse (mIo.IsSystError ());
	}

	@Test
	public void ClearSystErrorEmptiesTheQueueAndPrintsIt () throws Exception
	{
		mIo.SendCommand ("FOO");
		// *RCL without a number queues -109 behind the -113 from FOO.
		mIo.SendCommand ("*RCL");
		assertTrue (mIo.IsSystError ());

		PrintStream stdOut = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream ();
		System.setOut (new PrintStream (out, true));
		try
		{
			mIo.ClearSystError ();
		}
		finally
		{
			System.setOut (stdOut);
		}

		// Only the -109 entry is printed, although FOO queued an entry before it.
		assertEquals ("solleTia.SCPI_IOErrException: -109,\"Missing parameter\"\n", out.toString ());
		assertEquals ("+0,\"No error\"", mIo.GetSystErr ());
	}

	private ScpiInstrument mInstrument;
	private SCPI_IO mIo = new SCPI_IO ();
}
