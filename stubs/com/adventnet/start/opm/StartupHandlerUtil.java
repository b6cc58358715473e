// Stand-in for the host program's startup handler: the server mode from a system property.
package com.adventnet.start.opm;

public class StartupHandlerUtil
{
	private static StartupHandlerUtil instance = new StartupHandlerUtil();

	public static StartupHandlerUtil getInstance()
	{
		return instance;
	}

	public boolean isPrimaryServer()
	{
		return Boolean.getBoolean("startup.primaryServer");
	}
}
