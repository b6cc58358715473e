/*
 * In two-way mode, polls the central server. After each wait of ReadInterval (5 s by default), or
 * a notify on readLock, it reads objects one after another while the connection is up. It
 * publishes each non-null object and goes back to waiting at the first null. READ_OPER marks a
 * read in progress for shutDown, and the two threads coordinate through shutDownLock.
 */
package com.me.opmanager.extranet.remote.communication.fw.probe;

import com.me.opmanager.extranet.remote.communication.fw.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;

/**
 * Two-way mode: every ReadInterval seconds, reads what the central server has for this probe and
 * publishes it.
 */
class RegionalReadThread extends Thread
{
	private SPPRegionalSession session = null;

	RegionalReadThread(SPPRegionalSession session)
	{
		super("RegionalReadThread");
		this.session = session;
	}

	@Override
	public void run()
	{
		long interval = RegionalWriteThread.getInterval("ReadInterval", 5);
		while (!SPPRegionalSession.SHUTDOWN)
		{
			synchronized (this.session.readLock)
			{
				try
				{
					// Both a notify and the timeout lead to a round of reads.
					this.session.readLock.wait(interval);
				}
				catch (InterruptedException ex)
				{}
			}
			while (this.session.communicationStatus && !SPPRegionalSession.SHUTDOWN)
			{
				SPPRegionalSession.READ_OPER = true;
				DataObject dataObject = null;
				try
				{
					dataObject = this.session.commImpl.read();
				}
				catch (Exception ex)
				{
					// After a failure dataObject stays null, so the loop breaks, and later rounds
					// read only once communicationStatus is true again.
					this.session.commHandler.connectionLost("Exception while reading from the Central Server: " + ex);
				}
				if (dataObject != null)
				{
					NOCServerCommAPI.getInstance().publish(dataObject);
				}
				// shutDown waits for this when it came during a read.
				synchronized (this.session.shutDownLock)
				{
					SPPRegionalSession.READ_OPER = false;
					if (SPPRegionalSession.SHUTDOWN)
					{
						this.session.shutDownLock.notifyAll();
					}
				}
				if (dataObject == null)
				{
					break;
				}
			}
		}
	}
}
