/*
 * Starts mainDlg.main with "-name=value" parameters aimed at the loopback instrument and drives
 * its frame as a user would. The tests check the title and log after connecting or failing to, how
 * typed lines and menu items are sent and logged, the ten-entry command history, the Clear menu,
 * the Options time-out, and that closing the window closes the socket.
 */
package solleTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class mainDlgTest extends ioPanelTestBase
{
	private void Start (int port) throws Exception
	{
		// main returns with the frame not yet found, so it is picked up by polling.
		mainDlg.main (new String [] { "-title=Bench", "-ipAddress=127.0.0.1", "-scpiPort=" + port });
		WaitForFrame ();
	}

	@Test
	public void StartPrintsParametersAndConnects () throws Exception
	{
		Start (mInstrument.GetPort ());

		assertEquals ("Connected to Bench", mFrame.getTitle ());
		AssertConnected ();
	}

	@Test
	public void StartWithNothingListeningDisablesControls () throws Exception
	{
		// Binding port 0 and closing it gives a loopback port with nothing listening, so the
		// connect fails.
		ServerSocket closed = new ServerSocket (0, 1, InetAddress.getLoopbackAddress ());
		closed.close ();
		Start (closed.getLocalPort ());

		assertEquals ("Failed to connect to Bench", mFrame.getTitle ());
		assertTrue (Log ().startsWith ("** Failed to connect to Bench **"));
		// The four toolbar buttons and the command box are all disabled.
		for (String sButton : new String [] { "Clear", "Commands", "Options", "Send" })
			assertFalse (sButton, Find (mFrame, JButton.class, sButton).isEnabled ());
		assertFalse (Box ().isEnabled ());
	}

	@Test
	public void TypedLinesAreSentWithEnterOrSend () throws Exception
	{
		Start (mInstrument.GetPort ());

		Type ("*IDN?");
		OnEdt (
			new Runnable ()
			{
				public void run ()
				{
					// The spaces around *CLS are trimmed before it is sent and logged.
					Box ().setSelectedItem ("  *CLS ");
					Find (mFrame, JButton.class, "Send").doClick ();
				}
			}
		);
		Type ("NOPE?");

		// *CLS gets no reply, so only its > line is logged; NOPE? gets none either and its read
		// ends as Query time out.
		assertTrue (Log ().endsWith ("\n> *IDN?\n< Stand-in,SCPI instrument stand-in,0,1.0\n> *CLS\n> NOPE?\n< Query time out\n"));
	}

	@Test
	public void HistoryKeepsTenNewestFirstWithoutRepeatsOrBlanks () throws Exception
	{
		Start (mInstrument.GetPort ());
		String sLog = Log ();

		// A blank line sends nothing, logs nothing and adds no entry; the one entry present from
		// the start later reads *IDN?.
		Type ("   ");
		assertEquals (sLog, Log ());
		assertEquals (1, Box ().getItemCount ());

		Type ("*OPC?");
		Type ("*TST?");
		// Repeating *OPC? moves it to the top instead of adding a copy, so there are 3 entries.
		Type ("*OPC?");
		assertEquals ("*OPC?", Box ().getItemAt (0));
		assertEquals ("*TST?", Box ().getItemAt (1));
		assertEquals ("*IDN?", Box ().getItemAt (2));
		assertEquals (3, Box ().getItemCount ());

		// Twelve more after those 3 make 15; only the newest 10 stay, *SAV 12 down to *SAV 3.
		for (int i = 1; i <= 12; i++)
			Type ("*SAV " + i);
		assertEquals (10, Box ().getItemCount ());
		assertEquals ("*SAV 12", Box ().getItemAt (0));
		assertEquals ("*SAV 3", Box ().getItemAt (9));
	}

	@Test
	public void CommandsMenuSendsEachItemsText () throws Exception
	{
		Start (mInstrument.GetPort ());

		// *STB? is sent first, while the error queue is still empty.
		Menu ("Commands", "*STB?");
		String [] sItems = { "*IDN?", "*CLS", "*OPC?", "*RCL", "*RST", "*SAV", "*STB?", "*TRG", "*TST?" };
		for (String sItem : sItems)
			assertTrue (sItem, Find (mFrame, JMenuItem.class, sItem) != null);

		// *RCL without a number queues an error, which *STB? then reports.
		Menu ("Commands", "*RCL");
		Menu ("Commands", "*STB?");

		// The status byte reads 0 before *RCL and 4 once its error is queued.
		assertTrue (Log ().endsWith ("\n> *STB?\n< 0\n> *RCL\n> *STB?\n< 4\n"));
	}

	@Test
	public void ClearMenuDrainsErrorsAndEmptiesHistoryAndLog () throws Exception
	{
		Start (mInstrument.GetPort ());
		Type ("FOO");
		Type ("BAR 1");

		Menu ("Clear", "System Errors");
		// Two queued errors take three :SYST:ERR? queries, the last one getting the empty-queue
		// answer.
		assertTrue (Log ().endsWith ("\n> :SYST:ERR?\n< -113,\"Undefined header\"\n> :SYST:ERR?\n< -113,\"Undefined header\"\n> :SYST:ERR?\n< +0,\"No error\"\n"));

		Menu ("Clear", "Command history");
		assertEquals (0, Box ().getItemCount ());
		// History still records lines after being cleared.
		Type ("*TST?");
		assertEquals ("*TST?", Box ().getItemAt (0));

		Menu ("Clear", "Logs");
		assertEquals ("", Log ());
	}

	/**
	 * Returns the time-out text shown when the dialog opened, after typing sTimeout and pressing
	 * sButton.
	 */
	private String Options (final String sTimeout, final String sButton) throws Exception
	{
		// One-element array so the event-thread runnable can hand the text back.
		final String [] sShown = new String [1];

		// The click is queued without waiting, so the test thread can find and answer the dialog
		// even if the click does not return until it closes.
		SwingUtilities.invokeLater (
			new Runnable ()
			{
				public void run ()
				{
					Find (mFrame, JButton.class, "Options").doClick ();
				}
			}
		);
		WaitFor ("the options dialog", () -> OptionsDialog () != null);
		OnEdt (
			new Runnable ()
			{
				public void run ()
				{
					optionsDlg dlg = OptionsDialog ();
					JTextField txt = Find (dlg, JTextField.class, null);
					sShown [0] = txt.getText ();
					txt.setText (sTimeout);
					Find (dlg, JButton.class, sButton).doClick ();
				}
			}
		);
		WaitFor ("the options dialog to close", () -> OptionsDialog () == null);

		return sShown [0];
	}

	private static optionsDlg OptionsDialog ()
	{
		// Only a showing dialog counts, so WaitFor can see both its opening and its closing.
		for (Window w : Window.getWindows ())
			if (w instanceof optionsDlg && w.isShowing ())
				return (optionsDlg) w;

		return null;
	}

	@Test
	public void OptionsOkAppliesTimeoutAndCancelKeepsIt () throws Exception
	{
		Start (mInstrument.GetPort ());

		// 2000 is the starting value; after OK with 300 a query that gets no reply must time out
		// well under 1.5 s.
		assertEquals ("2000", Options ("300", "OK"));
		long start = System.currentTimeMillis ();
		Type ("NOPE?");
		assertTrue (System.currentTimeMillis () - start < 1500);
		assertTrue (Log ().endsWith ("< Query time out\n"));

		// Cancel keeps 300, whether the typed value differs or not.
		assertEquals ("300", Options ("5000", "Cancel"));
		assertEquals ("300", Options ("300", "Cancel"));
	}

	@Test
	public void ClosingTheWindowClosesTheSocket () throws Exception
	{
		Start (mInstrument.GetPort ());

		CloseWindow ();

		assertTrue (mOut.toString ().contains ("Closed\n"));
		// The frame is disposed, not just hidden.
		assertFalse (mFrame.isDisplayable ());
	}
}
