/*
 * Base for the Swing panel tests. Before each test it starts a ScpiInstrument on a free port and
 * points System.out at mOut; after it, it restores the stream, disposes every window on the event
 * thread and closes the server. Subclasses must set mFrame first, through WaitForFrame or
 * directly, since Log, Box, Type, Menu and CloseWindow all search under it.
 */
package solleTia;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

import stubs.ScpiInstrument;

/**
 * Starts the instrument stand-in on a free loopback port, captures standard output, and drives the
 * panel through its own buttons, menus and command box.
 */
public abstract class ioPanelTestBase
{
	@Before
	public void SetUp () throws Exception
	{
		mInstrument = new ScpiInstrument (0);
		mInstrument.start ();
		mStdOut = System.out;
		// Autoflush is on so each println reaches mOut at once, where the tests search it.
		System.setOut (new PrintStream (mOut, true));
	}

	@After
	public void TearDown () throws Exception
	{
		// Restored before the windows are disposed, so anything printed during disposal reaches
		// the real console.
		System.setOut (mStdOut);
		OnEdt (
			new Runnable ()
			{
				public void run ()
				{
					for (Window w : Window.getWindows ())
						w.dispose ();
				}
			}
		);
		mInstrument.Close ();
	}

	protected static void OnEdt (Runnable r) throws Exception
	{
		// invokeAndWait blocks until r has run, so the caller sees its effects at once; it cannot
		// be called from the event thread itself.
		SwingUtilities.invokeAndWait (r);
	}

	protected static void WaitFor (String sWhat, BooleanSupplier cond) throws Exception
	{
		// Up to 100 polls 50 ms apart, about five seconds, then one last check decides.
		for (int i = 0; i < 100 && !cond.getAsBoolean (); i++)
			Thread.sleep (50);

		if (!cond.getAsBoolean ())
			throw new AssertionError ("Timed out waiting for " + sWhat);
	}

	/**
	 * Depth-first search for the first showing component of the type; when sText is given the
	 * match is cast to AbstractButton to compare its text, so sText suits only button types.
	 */
	protected static <T extends Component> T Find (Container parent, Class<T> type, String sText)
	{
		for (Component c : parent.getComponents ())
		{
			if (type.isInstance (c) && c.isShowing () && (sText == null || sText.equals (((AbstractButton) c).getText ())))
				return type.cast (c);

			if (c instanceof Container)
			{
				T found = Find ((Container) c, type, sText);
				if (found != null)
					return found;
			}
		}

		return null;
	}

	protected void WaitForFrame () throws Exception
	{
		WaitFor ("a window", () -> ShowingFrame () != null);
		// Looked up again because the condition only yields a boolean.
		mFrame = ShowingFrame ();
	}

	/**
	 * The parameters were printed, the panel logged its connection and the instrument sees it.
	 */
	protected void AssertConnected () throws Exception
	{
		// Parameters print one per line in this order; simulate shows nothing after '=' because it
		// was not passed.
		assertTrue (mOut.toString ().contains ("title=Bench\nipAddress=127.0.0.1\nscpiPort=" + mInstrument.GetPort () + "\nsimulate=\n"));
		assertTrue (Log ().startsWith ("** Successfully connected to Bench **"));
		WaitFor ("the instrument to see the client", () -> mInstrument.ClientCount () == 1);
	}

	private static JFrame ShowingFrame ()
	{
		for (Window w : Window.getWindows ())
			if (w instanceof JFrame && w.isShowing () && !((JFrame) w).getTitle ().isEmpty ())
				return (JFrame) w;

		return null;
	}

	protected String Log ()
	{
		// The first showing text area under mFrame is taken to be the log.
		return Find (mFrame, JTextArea.class, null).getText ();
	}

	protected JComboBox<?> Box ()
	{
		return Find (mFrame, JComboBox.class, null);
	}

	/**
	 * Types a line into the command box and presses Enter.
	 */
	protected void Type (final String sLine) throws Exception
	{
		OnEdt (
			new Runnable ()
			{
				public void run ()
				{
					// The cast assumes the box's editor component is a JTextField; postActionEvent
					// fires what Enter fires.
					JTextField editor = (JTextField) Box ().getEditor ().getEditorComponent ();
					editor.setText (sLine);
					editor.postActionEvent ();
				}
			}
		);
	}

	/**
	 * Clicks a toolbar button, then the item of the menu it shows.
	 */
	protected void Menu (final String sButton, final String sItem) throws Exception
	{
		OnEdt (
			new Runnable ()
			{
				public void run ()
				{
					AbstractButton btn = Find (mFrame, AbstractButton.class, sButton);
					// The menu is opened by a dispatched MOUSE_CLICKED event at (5,5) with button
					// 1, not by doClick.
					btn.dispatchEvent (new MouseEvent (btn, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis (), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
					// A popup that does not fit in the frame gets a window of its own.
					for (Window w : Window.getWindows ())
					{
						// Every window is searched, the frame included; if no item matches,
						// nothing is clicked and no error is raised.
						JMenuItem item = Find (w, JMenuItem.class, sItem);
						if (item != null)
						{
							item.doClick ();
							return;
						}
					}
				}
			}
		);
	}

	protected void CloseWindow () throws Exception
	{
		OnEdt (
			new Runnable ()
			{
				public void run ()
				{
					// WINDOW_CLOSING is what the close box sends, so the frame's own close
					// handling runs.
					mFrame.dispatchEvent (new WindowEvent (mFrame, WindowEvent.WINDOW_CLOSING));
				}
			}
		);
		// The socket counts as closed only once the instrument's serving thread sees the end of
		// the stream.
		WaitFor ("the instrument to see the client go", () -> mInstrument.ClientCount () == 0);
	}

	protected ScpiInstrument mInstrument;
	protected ByteArrayOutputStream mOut = new ByteArrayOutputStream ();
	protected JFrame mFrame;
	private PrintStream mStdOut;
}
