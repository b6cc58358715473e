// Stand-in for the host program's update manager: product and patch values from system properties.
package com.adventnet.tools.sum.common.api;

import java.util.Properties;

public class UpdateManagerAPIImpl
{
	public void init(Properties props)
	{
	}

	public String getCurrentPatchVersion()
	{
		return System.getProperty("update.patchVersion");
	}

	public String getCurrentPatchDisplayVersion()
	{
		return System.getProperty("update.patchDisplayVersion");
	}

	public String getProductName()
	{
		return System.getProperty("update.productName");
	}

	public String getProductVersion(String productName)
	{
		return System.getProperty("update.productVersion");
	}

	public String[] getCurrentPatchContexts()
	{
		return list("update.patchContexts");
	}

	public String getModuleName(String productName, String productVersion)
	{
		return System.getProperty("update.moduleName");
	}

	public String[] getFeaturePackVersions()
	{
		return list("update.fpVersions");
	}

	public String[] getIndependentFeaturePackVersions()
	{
		return list("update.independentFpVersions");
	}

	private static String[] list(String name)
	{
		String value = System.getProperty(name);
		return value == null ? null : value.split(",");
	}
}
