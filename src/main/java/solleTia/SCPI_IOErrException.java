/*
 * Collects several instrument error strings and reports them together; CheckSystError throws it
 * only when at least one was added.
 */
package solleTia;

import java.util.ArrayList;

public class SCPI_IOErrException extends Exception
{
	public SCPI_IOErrException ()
	{
		mErrList.clear ();
	}

	public void Add (String sErr)
	{
		mErrList.add (sErr);		
	}

	public int Count ()
	{
		return mErrList.size ();
	}

	public String GetError (int errIdx)
	{
		if (errIdx < Count ())
			return mErrList.get (errIdx);
		else
			return "";
	}

	@Override
	public String toString ()
	{
		String sRet = "";

		for (String s : mErrList)
			sRet += s + ", ";

		if (!sRet.isEmpty ())
		{
			// Drops the trailing ", ". Entries "a" and "b" give "solleTia.SCPI_IOErrException: a,
			// b", and an empty list gives "".
			sRet = sRet.substring (0, sRet.length () - 2);
			sRet = getClass ().getName () + ": " + sRet;
		}

		return sRet;
	}

	private ArrayList<String> mErrList = new ArrayList<String> (1);
}
