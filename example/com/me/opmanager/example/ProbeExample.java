/*
 * Runs one probe session against an in-memory central peer from start to finish. It reads the
 * customer and probe instance IDs from conf/customer.conf and builds central with them and the
 * current patch version. It opens a session on central and prints the handshake flags the session
 * left behind. It then queues one Status element at each priority and one file, polls until
 * central holds four objects and a file, prints what arrived, and shuts the session down.
 */
package com.me.opmanager.example;

import com.adventnet.tools.sum.common.api.UpdateManagerAPIImpl;
import com.me.opmanager.extranet.remote.communication.fw.CentralServerStandIn;
import com.me.opmanager.extranet.remote.communication.fw.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectUtil;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;
import com.me.opmanager.extranet.remote.communication.fw.probe.SPPRegionalSession;
import com.me.opmanager.extranet.utils.common.XmlParseUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * The library's example: does the host's part, a session on the central server stand-in, sends data
 * at each priority and one file, shows what the central server received, and shuts the session down.
 */
public class ProbeExample
{
	public static void main(String[] args) throws Exception
	{
		Properties customer = NOCServerCommAPI.getInstance().getCustomerInfo();
		CentralServerStandIn central = new CentralServerStandIn(customer.getProperty("customerID"), customer.getProperty("probeInstanceID"),
		        new UpdateManagerAPIImpl().getCurrentPatchVersion());
		SPPRegionalSession session = new SPPRegionalSession("localhost", 9090, true, central);
		// These static flags belong to the session class, not to this object, and the session
		// constructor has already set them by the time it returns.
		System.out.println("Handshake: ID accepted " + SPPRegionalSession.ID_REQUEST_STATUS + ", writes blocked " + SPPRegionalSession.BLOCK_WRITE
		        + ", probe started " + SPPRegionalSession.probeStarted);

		// Priority 1 last: its scheduled flush also sends the 2 and 3 queued before it.
		for (int priority : new int[] {0, 2, 3, 1})
		{
			Element status = XmlParseUtil.createNewDocument().createElement("Status");
			status.setAttribute("priority", String.valueOf(priority));
			session.sendDataToPeer(DataObjectUtil.getDataObject(status), 100, priority);
		}
		File file = File.createTempFile("probe-example", ".txt");
		Files.writeString(file.toPath(), "sample data from the probe");
		// The file is sent at priority 1, the only priority at which the session takes files; the
		// session test shows priority 2 being refused.
		session.sendFileToPeer(file.getPath(), 100, 1);

		// The loop waits for four objects because priorities 0, 1, 2 and 3 each send one. The
		// 30000 ms deadline keeps the example from hanging when central is never reached.
		long end = System.currentTimeMillis() + 30000;
		while ((central.getReceived().size() < 4 || central.getFiles().isEmpty()) && System.currentTimeMillis() < end)
		{
			Thread.sleep(100);
		}
		for (DataObject dataObject : central.getReceived())
		{
			System.out.println("Central Server received: " + dataObject.getElementData());
		}
		central.getFiles().forEach((name, size) -> System.out.println("Central Server received the file " + name + " (" + size + " bytes)"));
		session.shutDown();
		file.delete();
	}
}
