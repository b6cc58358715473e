// Stand-in for the central server, in-process: not the real server. It answers the ID request and the
// patch version, keeps everything else it receives, and can be made unreachable.
package com.me.opmanager.extranet.remote.communication.fw;

import com.me.opmanager.extranet.utils.common.XmlParseUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CentralServerStandIn implements SPPRegionalCommIfc
{
	private String customerID = null;
	private String probeInstanceID = null;
	private String patchVersion = null;
	private volatile boolean reachable = true;
	private List<DataObject> received = new CopyOnWriteArrayList<DataObject>();
	private Map<String, Long> files = new ConcurrentHashMap<String, Long>();
	private ConcurrentLinkedQueue<DataObject> forProbe = new ConcurrentLinkedQueue<DataObject>();

	public CentralServerStandIn(String customerID, String probeInstanceID, String patchVersion)
	{
		this.customerID = customerID;
		this.probeInstanceID = probeInstanceID;
		this.patchVersion = patchVersion;
	}

	public void setReachable(boolean reachable)
	{
		this.reachable = reachable;
	}

	/**
	 * Data for the probe, handed out by read().
	 */
	public void queueForProbe(DataObject dataObject)
	{
		this.forProbe.add(dataObject);
	}

	public List<DataObject> getReceived()
	{
		return this.received;
	}

	/**
	 * Uploaded files: name and size.
	 */
	public Map<String, Long> getFiles()
	{
		return this.files;
	}

	@Override
	public DataObject write(DataObject dataObject) throws Exception
	{
		checkReachable();
		Element root = DataObjectUtil.getElement(dataObject);
		Element reply = XmlParseUtil.createNewDocument().createElement("Response");
		NodeList idRequest = root.getElementsByTagName("IDRequest");
		int type = 0;
		if (idRequest.getLength() > 0)
		{
			Element request = (Element) ((Element) idRequest.item(0)).getElementsByTagName("Element").item(0);
			reply.setAttribute("accepted", String.valueOf(this.customerID.equals(request.getAttribute("customerID"))
			        && this.probeInstanceID.equals(request.getAttribute("probeInstanceID"))));
		}
		else if (root.getTagName().equals("PatchVersion"))
		{
			Element request = (Element) root.getElementsByTagName("Element").item(0);
			String probeVersion = request.hasAttribute("patchVersion") ? request.getAttribute("patchVersion") : null;
			reply.setAttribute("versionMatch", String.valueOf(Objects.equals(this.patchVersion, probeVersion)));
			type = 14;
		}
		else
		{
			this.received.add(dataObject);
			return null;
		}
		DataObject response = DataObjectUtil.getDataObject(reply);
		response.setNotificationType(type);
		System.out.println("Central Server stand-in: type " + type + " reply " + response.getElementData());
		return response;
	}

	@Override
	public DataObject read() throws Exception
	{
		checkReachable();
		return this.forProbe.poll();
	}

	@Override
	public void writeFile(String fileName) throws Exception
	{
		checkReachable();
		this.files.put(fileName, new File(fileName).length());
	}

	@Override
	public void shutdown()
	{
		System.out.println("Central Server stand-in: the probe closed its channel");
	}

	private void checkReachable() throws IOException
	{
		if (!this.reachable)
		{
			throw new IOException("Central Server unreachable");
		}
	}
}
