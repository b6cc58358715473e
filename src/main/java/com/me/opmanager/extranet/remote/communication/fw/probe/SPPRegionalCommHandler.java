/*
 * Turns connection failures reported by the read and write threads into a single reconnection
 * thread. connectionLost lets only the first report through until that thread ends. reconnect
 * repeats the patch version check every ReadInterval until communicationStatus turns true or the
 * session shuts down. While failover is set, the loop keeps waiting without contacting the central
 * server.
 */
package com.me.opmanager.extranet.remote.communication.fw.probe;

import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * Takes a lost connection from the session's threads and, unless failover is set, tries every
 * ReadInterval seconds to reach the central server again.
 */
class SPPRegionalCommHandler
{
	private SPPRegionalSession session = null;
	/**
	 * Set from other threads and read by the reconnection thread, hence volatile.
	 */
	private volatile boolean failover = false;
	/**
	 * Guarded by this; true while a reconnection thread runs.
	 */
	private boolean reconnecting = false;

	SPPRegionalCommHandler(SPPRegionalSession session)
	{
		this.session = session;
	}

	void setFailover(boolean failover)
	{
		this.failover = failover;
	}

	/**
	 * Marks the connection lost and starts reconnecting; a report during reconnection is ignored.
	 */
	void connectionLost(String message)
	{
		synchronized (this)
		{
			if (this.reconnecting)
			{
				return;
			}
			this.reconnecting = true;
		}
		this.session.communicationMessage(true, message);
		// The work runs on a new thread, so the read or write thread that reported the failure
		// returns at once.
		new Thread(this::reconnect, "SPPRegionalCommHandler").start();
	}

	private void reconnect()
	{
		long interval = RegionalWriteThread.getInterval("ReadInterval", 5);
		while (!this.session.communicationStatus && !SPPRegionalSession.SHUTDOWN)
		{
			synchronized (this.session.commLock)
			{
				try
				{
					this.session.commLock.wait(interval);
				}
				catch (InterruptedException ex)
				{}
			}
			// The wait above still happens while failover is set, so the loop checks the flag
			// again once per interval instead of spinning.
			if (this.failover || SPPRegionalSession.SHUTDOWN)
			{
				continue;
			}
			try
			{
				// A reply sets communicationStatus through the session's re-established path.
				this.session.validatePatchVersion();
			}
			catch (Exception ex)
			{
				OpManagerLogger.DISTOUT.log("Central Server still unreachable: " + ex, 2);
			}
		}
		synchronized (this)
		{
			// Cleared only once the loop ends; reports that arrive before then are dropped by the
			// check in connectionLost.
			this.reconnecting = false;
		}
	}
}
