// Stand-in for the host program's host name whitelist: prints that the central server was checked.
package com.me.opmanager.itomee.fw;

public class EEWhitelistHNVUtil
{
	private static EEWhitelistHNVUtil instance = new EEWhitelistHNVUtil();

	public static EEWhitelistHNVUtil getInstance()
	{
		return instance;
	}

	public void checkAndWhiteListHostNameForCentral()
	{
		System.out.println("EEWhitelistHNVUtil: central server host name checked");
	}
}
