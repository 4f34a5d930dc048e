/*
 * Stand-in for an applet viewer (Java 17 has none): does the host's part for solleTia.mainApplet
 * and no more. Parameters come as name=value arguments, e.g.
 * java -cp target/classes stubs/AppletHost.java title=Bench ipAddress=127.0.0.1 scpiPort=5025
 */
package stubs;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import solleTia.mainApplet;

@SuppressWarnings ("removal")
public class AppletHost
{
	public static JFrame Show (final String [] args) throws Exception
	{
		final mainApplet applet = new mainApplet ();
		applet.setStub (
			new AppletStub ()
			{
				public String getParameter (String sName)
				{
					for (String arg : args)
						if (arg.startsWith (sName + "="))
							return arg.substring (sName.length () + 1);

					return null;
				}

				public boolean isActive ()
				{
					// Always true here, even before start and after stop, unlike a real applet
					// host.
					return true;
				}

				public URL getDocumentBase ()
				{
					return null;
				}

				public URL getCodeBase ()
				{
					return null;
				}

				public AppletContext getAppletContext ()
				{
					return null;
				}

				public void appletResize (int width, int height)
				{
				}
			}
		);

		final JFrame frame = new JFrame ("Applet host stand-in");
		frame.setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);
		frame.addWindowListener (
			new WindowAdapter ()
			{
				public void windowClosing (WindowEvent e)
				{
					applet.stop ();
					applet.destroy ();
				}
			}
		);

		frame.getContentPane ().add (applet);

		// init waits on the event thread, so it runs here; the window is shown there.
		applet.init ();
		SwingUtilities.invokeAndWait (
			new Runnable ()
			{
				public void run ()
				{
					frame.pack ();
					frame.setVisible (true);
				}
			}
		);
		applet.start ();

		return frame;
	}

	public static void main (String [] args) throws Exception
	{
		Show (args);
	}
}
