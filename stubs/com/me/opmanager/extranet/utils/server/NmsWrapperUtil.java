// Stand-in for the host program's build information: from a system property.
package com.me.opmanager.extranet.utils.server;

public class NmsWrapperUtil
{
	public static String getBuildNumber()
	{
		return System.getProperty("nms.buildNumber");
	}
}
