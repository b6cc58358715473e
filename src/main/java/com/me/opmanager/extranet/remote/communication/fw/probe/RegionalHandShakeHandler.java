/*
 * Sets the start-up order: the ID check first, then the patch version check only if the ID was
 * accepted, then the threads only if nothing shut the session down.
 */
package com.me.opmanager.extranet.remote.communication.fw.probe;

/**
 * Runs the handshake with the central server when a session is created, then starts its threads.
 */
class RegionalHandShakeHandler
{
	RegionalHandShakeHandler(SPPRegionalSession session, boolean twoway)
	{
		session.IDCheck(0);
		if (SPPRegionalSession.ID_REQUEST_STATUS)
		{
			try
			{
				session.validatePatchVersion();
			}
			catch (Exception ex)
			{
				// A failed patch check does not stop start-up; it starts the reconnection loop,
				// which repeats the check every ReadInterval.
				session.commHandler.connectionLost("Patch version check failed: " + ex);
			}
		}
		// A refused ID or an empty reply has shut the session down.
		if (!SPPRegionalSession.SHUTDOWN)
		{
			session.writeThread = new RegionalWriteThread(session);
			session.writeThread.start();
			if (twoway)
			{
				session.readThread = new RegionalReadThread(session);
				session.readThread.start();
			}
			// Both flags are set only on this path, so a refused ID leaves probeStarted false, as
			// the session test checks.
			DMSDataAckHandler.initialized = true;
			SPPRegionalSession.probeStarted = true;
		}
	}
}
