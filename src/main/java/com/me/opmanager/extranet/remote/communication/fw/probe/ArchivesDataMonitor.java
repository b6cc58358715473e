/*
 * Singleton created when the class loads; its shutdown does nothing but log a stop message.
 */
package com.me.opmanager.extranet.remote.communication.fw.probe;

import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The monitor of the probe's archived data; the session only stops it.
 */
public class ArchivesDataMonitor
{
	private static ArchivesDataMonitor instance = new ArchivesDataMonitor();

	public static ArchivesDataMonitor getInstance()
	{
		return instance;
	}

	public void shutdown()
	{
		OpManagerLogger.DISTOUT.log("ArchivesDataMonitor stopped", 2);
	}
}
