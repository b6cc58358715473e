// Stand-in for the host program's upgrade manager: its remarks from a system property.
package com.manageengine.itom.upgrade.handlers;

public class UpgradeManagerUtil
{
	private static UpgradeManagerUtil instance = new UpgradeManagerUtil();

	public static UpgradeManagerUtil getInstance()
	{
		return instance;
	}

	public String getUMRemarks()
	{
		return System.getProperty("upgrade.remarks");
	}
}
