/*
 * Holds the application's four startup parameters in an enum and fills them once, either from
 * applet tag parameters or from "-name=value" command-line arguments. The chosen source is kept in
 * a static field that the enum's private loaders read, so initParam stores it before looping.
 * Until one initParam call gets past its check, each parameter holds its constructor default.
 */
package solleTia;

import javax.swing.JApplet;

public class AppUtil
{
	public static enum eParam
	{
		P_TITLE ("title", ""),
		P_IP_ADDRESS ("ipAddress", "255.255.255.255"),
		P_SCPI_PORT ("scpiPort", "9999"),
		P_SIMULATE ("simulate", "No");

		private eParam (String name, String value)
		{
			mName = name;
			mValue = value;
		}

		public String GetValue ()
		{
			return mValue;
		}

		public String GetName ()
		{
        	return mName;
        }

		private void InitValueFromApplet ()
		{
			// A missing tag gives an empty string, so GetValue never returns null after this.
			mValue = mApplet.getParameter (mName);
			if (mValue == null)
				mValue = "";
		}

		private void InitValueFromArgs ()
		{
			for (int i = 0; i < mArgs.length; ++i)
			{
				String arg = mArgs [i];
				// The first matching argument wins. For "-scpiPort=5025" the prefix is 1 + 8 + 1 =
				// 10 characters, so substring(10) yields "5025".
				if (arg.startsWith ("-" + mName + "="))
				{
					mValue = arg.substring (mName.length () + 2);
					return;
				}
			}

			// With no match the value becomes empty rather than the constructor default.
			mValue = "";
		}

        @Override
        public String toString ()
        {
        	return mName + "=" + mValue;
        }

        private String mName;
        private String mValue;
	}

	private AppUtil ()
	{
	}

	public static JApplet GetApplet ()
	{
		return mApplet;
	}

	public static void initParam (JApplet applet) throws Exception
	{
		if (applet == null)
			throw new Exception ("applet parameter cannot be null");

		mApplet = applet;

		for (eParam p : eParam.values ())
			p.InitValueFromApplet ();
	}

	public static void initParam (String [] args) throws Exception
	{
		if (args.length == 0)
			throw new Exception ("Zero argument");

		mArgs = args;

		for (eParam p : eParam.values ())
			p.InitValueFromArgs ();
	}

	public static void dumpParam ()
	{
		System.out.println ("-----------------------------------------");
		System.out.println ("APPLICATION PARAMETERS");
		System.out.println ("-----------------------------------------");

		for (eParam p : eParam.values ())
			System.out.println (p.toString ());

		System.out.println ("-----------------------------------------");
	}

	public static boolean IsSimulate ()
	{
		// True only for "yes" in any letter case; any other text, including the default "No",
		// means false.
		return eParam.P_SIMULATE.GetValue ().equalsIgnoreCase ("yes");
	}

	private static JApplet mApplet = null;
	private static String [] mArgs = null;
}
