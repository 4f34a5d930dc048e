/*
 * Runs mainApplet inside AppletHost's frame, stored straight into mFrame, then checks the
 * connection, one typed query and the Closed print on window close.
 */
package solleTia;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.AppletHost;

public class mainAppletTest extends ioPanelTestBase
{
	@Test
	public void HostStartsConnectedAppletAndStopCloses () throws Exception
	{
		mFrame = AppletHost.Show (new String [] { "title=Bench", "ipAddress=127.0.0.1", "scpiPort=" + mInstrument.GetPort () });

		AssertConnected ();

		Type ("*OPC?");
		assertTrue (Log ().endsWith ("> *OPC?\n< 1\n"));

		CloseWindow ();
		assertTrue (mOut.toString ().contains ("Closed\n"));
	}
}
