// Stand-in for the host program's old failover: prints the status it sends.
package com.manageengine.opmanager.server.util;

public class OpManagerFailoverUtil
{
	public static void sendOldFosProbeStatusToCentral()
	{
		System.out.println("OpManagerFailoverUtil: old failover status sent to the central server");
	}
}
