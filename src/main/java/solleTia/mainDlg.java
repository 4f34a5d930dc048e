/*
 * Runs the panel in its own window. It parses "-name=value" arguments and prints them, then on the
 * event thread builds the frame, connects, and titles the window with the outcome. Closing the
 * window closes the connection.
 */
package solleTia;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class mainDlg
{
	public static void main (String[] args)
	{
		try
		{
			AppUtil.initParam (args);
		}
		catch (Exception e)
		{
			// With no arguments, initParam throws before touching any value, so each parameter
			// keeps its constructor default, such as port 9999.
			System.err.println (e.toString ());
		}

		AppUtil.dumpParam ();

		SwingUtilities.invokeLater (new Runnable ()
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

				final JFrame frame = new JFrame ();
				final ioPanel io = new ioPanel ();
				frame.setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);
				frame.getContentPane ().add (io);
				frame.pack ();
				frame.setVisible (true);

				if (io.Initialize ())
					frame.setTitle ("Connected to " + AppUtil.eParam.P_TITLE.GetValue ());
				else
					frame.setTitle ("Failed to connect to " + AppUtil.eParam.P_TITLE.GetValue ());

				// Set after pack and Initialize, so the width comes from the toolbar's laid-out
				// minimum.
				frame.setMinimumSize (io.GetMinimumSize ());

				frame.addWindowListener (
					new WindowAdapter ()
					{
						public void windowClosing (WindowEvent e)
						{
							io.UnInitialize ();
						}

						public void windowClosed (WindowEvent e)
						{
						}
					}
				);
			}
		});
	}
}
