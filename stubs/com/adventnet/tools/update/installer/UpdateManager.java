// Stand-in for the host program's installer: service pack and feature packs from system properties.
package com.adventnet.tools.update.installer;

public class UpdateManager
{
	public static String getCurrentServicePackVersion()
	{
		return System.getProperty("update.servicePackVersion");
	}

	public static String[] getAllFeaturePackVersions(String rootDir)
	{
		String value = System.getProperty("update.allFpVersions");
		return value == null ? null : value.split(",");
	}

	public static String getFeaturePackInfo(String rootDir, String version, String key)
	{
		return System.getProperty("update.fp." + version + "." + key);
	}
}
