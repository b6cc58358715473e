// Stand-in for the host program's failover: the mode from a system property; prints the status it sends.
package com.adventnet.me.itom.framework.fos;

public class ITOMFosUtil
{
	private static ITOMFosUtil instance = new ITOMFosUtil();

	public static ITOMFosUtil getInstance()
	{
		return instance;
	}

	public boolean isMickeyFosEnabled()
	{
		return Boolean.getBoolean("fos.mickeyEnabled");
	}

	public void sendProbeStatusToCentral()
	{
		System.out.println("ITOMFosUtil: failover status sent to the central server");
	}
}
