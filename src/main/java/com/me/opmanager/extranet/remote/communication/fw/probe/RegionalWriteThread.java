/*
 * Sends the session's queues to the central server. The run loop waits on writeLock for
 * WriteInterval (300 s by default) or until schedule(true) is called. flush then uploads queued
 * files first, then the high and low priority buffers. It stops at the first failure, so unsent
 * items stay at the head of their queue. Every failure is passed to commHandler.connectionLost,
 * which starts reconnecting.
 */
package com.me.opmanager.extranet.remote.communication.fw.probe;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.me.opmanager.extranet.remote.communication.fw.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectBuffer;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;
import com.me.opmanager.extranet.remote.communication.fw.SPPCommParser;

/**
 * Writes to the central server: single objects at once, and the queued files and buffers when a flush
 * is scheduled or every WriteInterval seconds.
 */
class RegionalWriteThread extends Thread
{
	private SPPRegionalSession session = null;
	/**
	 * Guarded by writeLock; schedule sets it, and the run loop clears it after each wait.
	 */
	private boolean scheduled = false;

	RegionalWriteThread(SPPRegionalSession session)
	{
		super("RegionalWriteThread");
		this.session = session;
	}

	/**
	 * Sends one object now and publishes a non-null reply when publish is set; false when it failed,
	 * which is reported as a lost connection.
	 */
	boolean write(DataObject dataObject, boolean publish)
	{
		DataObject reply = null;
		try
		{
			reply = this.session.commImpl.write(dataObject);
		}
		catch (Exception ex)
		{
			this.session.commHandler.connectionLost("Exception while writing to the Central Server: " + ex);
			return false;
		}
		if (publish && reply != null)
		{
			NOCServerCommAPI.getInstance().publish(reply);
		}
		return true;
	}

	void schedule(boolean now)
	{
		synchronized (this.session.writeLock)
		{
			// schedule(false) still wakes the thread, but the loop below goes back to waiting
			// until the interval is over.
			this.scheduled = now;
			this.session.writeLock.notifyAll();
		}
	}

	@Override
	public void run()
	{
		long interval = getInterval("WriteInterval", 300);
		while (!SPPRegionalSession.SHUTDOWN)
		{
			synchronized (this.session.writeLock)
			{
				// Only a scheduled flush or the shutdown ends the wait early; other wake-ups wait on.
				long end = System.currentTimeMillis() + interval;
				long left = interval;
				// Example with WriteInterval 2: a notify after 0.5 s with scheduled false
				// recomputes left as about 1.5 s and waits again.
				while (!this.scheduled && !SPPRegionalSession.SHUTDOWN && left > 0)
				{
					try
					{
						this.session.writeLock.wait(left);
					}
					catch (InterruptedException ex)
					{}
					left = end - System.currentTimeMillis();
				}
				// The flag is cleared before flush, so a schedule that arrives during flush
				// triggers another flush right after.
				this.scheduled = false;
			}
			try
			{
				flush();
			}
			catch (Exception ex)
			{
				OpManagerLogger.DISTERR.fail("Exception while writing the queued data", ex);
			}
		}
	}

	/**
	 * Uploads the queued files, then the high and the low priority buffer; what fails stays queued.
	 */
	private void flush() throws Exception
	{
		String fileName = null;
		try
		{
			// A file leaves the cache only after writeFile has returned, so a failed upload is
			// tried again at the next flush.
			while (canWrite() && (fileName = SPPRegionalSession.hpFileCache.peek()) != null)
			{
				this.session.commImpl.writeFile(fileName);
				SPPRegionalSession.hpFileCache.remove();
			}
		}
		catch (Exception ex)
		{
			this.session.commHandler.connectionLost("Exception while uploading " + fileName + " to the Central Server: " + ex);
			// Returning here skips the buffers, so no object goes out ahead of a file that failed.
			return;
		}
		drain(this.session.objHighPriority);
		drain(this.session.objLowPriority);
	}

	private void drain(DataObjectBuffer buffer) throws Exception
	{
		DataObject dataObject = null;
		// An object is polled only after write succeeded, and its reply is published so that
		// answers reach their listeners.
		while (canWrite() && (dataObject = buffer.peek()) != null && write(dataObject, true))
		{
			buffer.poll();
		}
	}

	private boolean canWrite()
	{
		// This is checked before each item, so a lost connection, a patch mismatch or a shutdown
		// stops a flush between items.
		return this.session.communicationStatus && !SPPRegionalSession.BLOCK_WRITE && !SPPRegionalSession.SHUTDOWN;
	}

	/**
	 * A communication setting in seconds, as milliseconds; the default when it is missing or bad.
	 */
	static long getInterval(String name, long defaultSeconds)
	{
		try
		{
			// Example: WriteInterval=2 gives 2000. A missing key makes parseLong throw on null,
			// and the default is used.
			return Long.parseLong(SPPCommParser.getInstance().getMainProperty(name)) * 1000;
		}
		catch (Exception ex)
		{
			return defaultSeconds * 1000;
		}
	}
}
