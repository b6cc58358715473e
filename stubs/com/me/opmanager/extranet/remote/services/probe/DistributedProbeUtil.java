// Stand-in for the host program's probe utilities: the last upgrade result from a system property.
package com.me.opmanager.extranet.remote.services.probe;

public class DistributedProbeUtil
{
	public boolean isLastUpgradeSuccess()
	{
		return Boolean.getBoolean("probe.lastUpgradeSuccess");
	}
}
