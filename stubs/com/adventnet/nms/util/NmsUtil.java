// Stand-in for the host program's utilities: values from system properties, no translations.
package com.adventnet.nms.util;

public class NmsUtil
{
	public static boolean isFreshStart()
	{
		return Boolean.getBoolean("nms.freshStart");
	}

	public static String getProtocolName()
	{
		return System.getProperty("nms.protocol");
	}

	public static String GetString(String text)
	{
		return text;
	}
}
