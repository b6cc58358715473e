// Stand-in for the host program's user sync: the flag from a system property, "true" by default.
package com.adventnet.me.itom.framework.usermgmnt;

public class DownloadUserMgmntDOUtil
{
	private static DownloadUserMgmntDOUtil instance = new DownloadUserMgmntDOUtil();

	public static DownloadUserMgmntDOUtil getInstance()
	{
		return instance;
	}

	public String isOPMEEUserResyncRequired()
	{
		return System.getProperty("isOPMEEUserResyncRequired", "true");
	}
}
