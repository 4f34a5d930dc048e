/*
 * Runs the panel as an applet. init loads parameters from the applet tags and prints them, then
 * builds and connects the panel on the event thread; stop closes the connection.
 */
package solleTia;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

@SuppressWarnings("serial")
public class mainApplet extends JApplet
{
	public mainApplet ()
	{
		mIoPanel = null;
	}

	@Override
	public void init ()
	{
		System.out.println ("Applet initializing...");

		try
		{
			AppUtil.initParam (this);
			AppUtil.dumpParam ();

			// invokeAndWait makes init return only after the panel exists and the connection
			// attempt has finished.
			SwingUtilities.invokeAndWait (
				new Runnable ()
				{
					public void run ()
					{
						try
						{
							UIManager.setLookAndFeel (UIManager.getSystemLookAndFeelClassName ());
						}
						catch (Exception e)
						{
							System.out.println (e.getMessage ());
						}

						mIoPanel = new ioPanel ();
						getContentPane ().add (mIoPanel);
						mIoPanel.Initialize ();
					}
				}
			);
		}
		catch (Exception e)
		{
			System.err.println (e.toString ());
		}
	}

	@Override
	public void start ()
	{
		System.out.println ("Applet starting...");
	}

	@Override
	public void stop ()
	{
		// mIoPanel is set only if init reached the panel construction; otherwise there is nothing to close.
		if (mIoPanel != null)
			mIoPanel.UnInitialize ();
	}

	ioPanel mIoPanel;
}
