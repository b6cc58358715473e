// Stand-in for the host program's audit: counts data per region and type, and prints the count.
package com.adventnet.me.opmanager.server.audit;

import java.util.concurrent.ConcurrentHashMap;

public class DataCollectionAudit
{
	private static DataCollectionAudit instance = new DataCollectionAudit();
	private ConcurrentHashMap<String, Integer> counts = new ConcurrentHashMap<String, Integer>();

	public static DataCollectionAudit getInstance()
	{
		return instance;
	}

	public void increamentModuleDataCount(String regionID, String type)
	{
		int count = this.counts.merge(regionID + "/" + type, 1, Integer::sum);
		System.out.println("DataCollectionAudit: region " + regionID + " type " + type + " count " + count);
	}
}
