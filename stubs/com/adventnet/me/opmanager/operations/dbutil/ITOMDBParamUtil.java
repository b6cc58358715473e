// Stand-in for the host program's database settings: the type from a system property.
package com.adventnet.me.opmanager.operations.dbutil;

public class ITOMDBParamUtil
{
	private static ITOMDBParamUtil instance = new ITOMDBParamUtil();

	public static ITOMDBParamUtil getInstance()
	{
		return instance;
	}

	public String getDBType()
	{
		return System.getProperty("db.type");
	}
}
