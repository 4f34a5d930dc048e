/*
 * Checks AppUtil.initParam against its static parameter table. Each "-name=value" argument sets
 * the matching eParam, names left out read as an empty string, and an empty array throws without
 * touching the values already set.
 */
package solleTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class AppUtilTest
{
	@Test
	public void ArgumentsSetEveryParameterAndAbsentOnesBecomeEmpty () throws Exception
	{
		// Parameters are static and shared between tests, so each test sets all it reads;
		// ipAddress is left out here on purpose.
		AppUtil.initParam (new String [] { "-title=Bench", "-scpiPort=5025", "-simulate=YES" });

		assertEquals ("Bench", AppUtil.eParam.P_TITLE.GetValue ());
		assertEquals ("5025", AppUtil.eParam.P_SCPI_PORT.GetValue ());
		assertEquals ("", AppUtil.eParam.P_IP_ADDRESS.GetValue ());
		assertTrue (AppUtil.IsSimulate ());
	}

	@Test
	public void NoArgumentsThrowAndKeepTheValues () throws Exception
	{
		AppUtil.initParam (new String [] { "-title=Bench", "-simulate=no" });
		try
		{
			// An empty array must throw; the values from the call just above are then read back
			// unchanged.
			AppUtil.initParam (new String [0]);
			fail ("no exception");
		}
		catch (Exception e)
		{
		}

		assertEquals ("Bench", AppUtil.eParam.P_TITLE.GetValue ());
		assertFalse (AppUtil.IsSimulate ());
	}
}
