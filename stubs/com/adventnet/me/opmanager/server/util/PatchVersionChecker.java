// Stand-in for the host program's patch checker: custom patch issue IDs from a system property.
package com.adventnet.me.opmanager.server.util;

public class PatchVersionChecker
{
	private static PatchVersionChecker instance = new PatchVersionChecker();

	public static PatchVersionChecker getInstance()
	{
		return instance;
	}

	public String getCustomPatchIssueIDs()
	{
		return System.getProperty("patch.customIssueIDs");
	}
}
