// Stand-in for the host program's client notifier: prints that the connection status was sent.
package com.me.opmanager.extranet.remote.services.noc;

public class DistributedNocUtil
{
	private static DistributedNocUtil instance = new DistributedNocUtil();

	public static DistributedNocUtil getInstance()
	{
		return instance;
	}

	public void sendConnectionStatustoClient()
	{
		System.out.println("DistributedNocUtil: connection status sent to the clients");
	}
}
