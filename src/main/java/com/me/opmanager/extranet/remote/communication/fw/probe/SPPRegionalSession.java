/*
 * Runs the probe side of a connection to a central server: each session holds the socket
 * implementation, references to read and write threads, and two disk-backed buffers of outgoing
 * DataObjects. Callers hand data to sendDataToPeer, or file names to sendFileToPeer and
 * sendFilesToPeer. Priority 0 writes straight through the write thread, while higher priorities
 * are queued in the high-priority buffer or the shared file queue, and any thread waiting on
 * writeLock is woken. On reconnect, communicationMessage resets buffer counts, re-sends the ID
 * request synchronously and reports failover status. Flags such as SHUTDOWN, READ_OPER and
 * centralStatus are static, so every session in the JVM shares them.
 */
package com.me.opmanager.extranet.remote.communication.fw.probe;

import com.adventnet.management.log.SystemUtil;
import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.me.itom.framework.usermgmnt.DownloadUserMgmntDOUtil;
import com.adventnet.me.opmanager.operations.dbutil.ITOMDBParamUtil;
import com.adventnet.me.opmanager.server.audit.DataCollectionAudit;
import com.adventnet.me.opmanager.server.util.PatchVersionChecker;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.start.opm.StartupHandlerUtil;
import com.adventnet.tools.sum.common.api.UpdateManagerAPIImpl;
import com.adventnet.tools.update.installer.UpdateManager;
import com.manageengine.itom.upgrade.handlers.UpgradeManagerUtil;
import com.manageengine.itom.upgrade.standalone.UpgradeManagerConstants;
import com.manageengine.opmanager.server.util.OpManagerFailoverUtil;
import com.me.opmanager.extranet.remote.communication.fw.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectBuffer;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectUtil;
import com.me.opmanager.extranet.remote.communication.fw.DataTransferID;
import com.me.opmanager.extranet.remote.communication.fw.ListenerRegistration;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;
import com.me.opmanager.extranet.remote.communication.fw.SPPCommParser;
import com.me.opmanager.extranet.remote.communication.fw.SPPRegionalCommIfc;
import com.me.opmanager.extranet.remote.services.noc.DistributedNocUtil;
import com.me.opmanager.extranet.remote.services.probe.DistributedProbeUtil;
import com.me.opmanager.extranet.utils.common.RMEUtil;
import com.me.opmanager.extranet.utils.common.XmlParseUtil;
import com.me.opmanager.extranet.utils.server.FileHandler;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;
import com.me.opmanager.itomee.fw.EEWhitelistHNVUtil;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SPPRegionalSession extends ListenerRegistration implements DataTransferID
{

	private String serverAddress = null;			// Central Server Address
	boolean warmStart = true;				// Warm start by default
	SPPRegionalCommIfc commImpl = null;		// Socket Impl
	RegionalReadThread readThread = null;	// For Reading
	RegionalWriteThread writeThread = null;	// For writing
	boolean communicationStatus = true;		// If Communication breaks for some reason, this will be made false
	boolean twoway = false;
	DataObjectBuffer objHighPriority = null;
	DataObjectBuffer objLowPriority = null;
	SPPRegionalCommHandler commHandler = null;
	/**
	 * Static, so a value set by one session or through setShutdownFlag is seen by all sessions; it
	 * also ends the polling loop in validatePatchVersion.
	 */
	static boolean SHUTDOWN = false;
	/**
	 * Static; shutDown reads it under shutDownLock and waits there only while it is true.
	 */
	static boolean READ_OPER = false;
	/**
	 * Default only; the constructor always overwrites it with the caller's port.
	 */
	int portNo = 9090;

	/**
	 * Monitors that the session threads wait on; shutDown notifies readLock, writeLock and
	 * commLock so no waiter stays blocked after the flags change.
	 */
	Object readLock = new Object();
	Object writeLock = new Object();
	Object shutDownLock = new Object();
	Object commLock = new Object();

	public static boolean probeStarted = false;
	/**
	 * ID_REQUEST_OVER decides whether a failed synchronous ID check restarts the region: while it
	 * is false, an exception in IDCheck(0) triggers shutDownRegion.
	 */
	public static boolean ID_REQUEST_OVER = false;
	public static boolean ID_REQUEST_STATUS = false;
	public static boolean BLOCK_WRITE = false;
	/**
	 * Cleared by validatePatchVersion before sending and polled until it becomes true again; the
	 * finally block there restores it to true even on failure.
	 */
	public static boolean PRODUCT_VERSION_RESPONSE = true;
	public static boolean centralStatus = true;
	public static boolean isUpgradeFailed = false;
	public static boolean haltCommunication = false;
	/**
	 * Static queue of file names to send, shared by all sessions; sendFileToPeer and
	 * sendFilesToPeer append to it.
	 */
	public static ConcurrentLinkedQueue<String> hpFileCache = new ConcurrentLinkedQueue<String>();

	/**
	 * Read-only list of admin request paths; calls that try to change it throw
	 * UnsupportedOperationException.
	 */
	public static List<String> allowedPostAPIList = Collections.unmodifiableList(Arrays.asList(
	                                                                                  "/admin/UploadPPM",
	                                                                                  "/admin/importPPMSignerCertificate",
	                                                                                  "/admin/StartUpdateManager",
	                                                                                  "/admin/StartUpgradeHealthCheck",
	                                                                                  "/admin/RestartService",
	                                                                                  "/admin/ResetUpgradeStatus",
	                                                                                  "/admin/ClearSmartUpgradeStart"
	                                                                                  ));

	/**
	 * @param serverAddress server to connect
	 * @param portNo Port No of the Server
	 * @param warmStart true if warm start, false if cold start
	 * @param commImpl SPPRegionalCommIfc implementation
	 */
	public SPPRegionalSession(String serverAddress, int portNo, boolean warmStart, SPPRegionalCommIfc commImpl)
	{
		this.serverAddress = serverAddress;
		this.portNo = portNo;
		this.warmStart = warmStart;
		this.commImpl = commImpl;
		this.communicationStatus = true;
		// isUpgradeFailed is static, so each new session overwrites the shared value with the
		// latest upgrade result.
		this.isUpgradeFailed = !(new DistributedProbeUtil().isLastUpgradeSuccess());

		// A missing, non-numeric, zero or negative MaxBufferSize ends up as 25; for example "abc"
		// fails to parse, becomes -1, and is then replaced by 25.
		int maxCacheValue = -1;
		try
		{
			maxCacheValue = Integer.parseInt(SPPCommParser.getInstance().getMainProperty("MaxBufferSize"));
		}
		catch (Exception ex)
		{
			maxCacheValue = -1;
		}
		if (maxCacheValue <= 0)
		{
			OpManagerLogger.DISTOUT.log("Invalid MaxBufferSize. Taking the Default value 25", 1);
			maxCacheValue = 25;
		}

		commHandler = new SPPRegionalCommHandler(this);

		// The high-priority directory is created if absent before its buffer is built, because the
		// buffer keeps its files there.
		String dirName = FileHandler.getFilePath("communication"+File.separator+"highpriority");
		try
		{
			FileHandler hpriorityHandle = new FileHandler(dirName);
			if(!hpriorityHandle.exists())
			{
				hpriorityHandle.mkdirs();
			}
			this.objHighPriority = new DataObjectBuffer(dirName, maxCacheValue, "DataID.dmp");

			dirName = FileHandler.getFilePath("communication"+File.separator+"lowpriority");

			FileHandler lpriorityHandle = new FileHandler(dirName);
			if(!lpriorityHandle.exists())
			{
				lpriorityHandle.mkdirs();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// The low-priority buffer is built outside the try, so it is still created if an exception
		// happened earlier in the block. Both buffers use the same file name, kept apart only by
		// their directories.
		this.objLowPriority = new DataObjectBuffer(FileHandler.getFilePath("communication"+File.separator+"lowpriority"), maxCacheValue, "DataID.dmp");

		// Mode "2" selects two-way communication, and this flag is passed to the handshake handler
		// on the next line.
		this.twoway = SPPCommParser.getInstance().getMainProperty("Mode").equals("2");
		new RegionalHandShakeHandler(this, this.twoway);
	}

	/**
	 * @param dataObject DataObject or data to be sent to peer
	 * @return boolean true or false, true if dataObject written to file, false if not
	 */
	public boolean sendDataToPeer(DataObject dataObject, int notificationType)
	{
		// Defaults to priority 3, which only queues the data in the high-priority buffer without
		// scheduling an immediate write.
		return sendDataToPeer(dataObject, notificationType, 3);
	}

	/**
	 * @param dataObject DataObject or data to be sent to peer
	 * @param priority 0 used for immediate write, 1 for HP Queue with an immediate write schedule, 2 or 3 for HP Queue
	 * @return boolean true or false, true if dataObject written, false if not
	 */
	public boolean sendDataToPeer(DataObject dataObject, int notificationType, int priority)
	{
		// A null object is rejected before any state changes, so nothing is counted or notified
		// for it.
		if (dataObject == null)
		{
			return false;
		}
		boolean ret = false;

		// Region ID and notification type are stamped on the object before the switch, so every
		// branch, including a rejected one, leaves them set.
		dataObject.setRegionID(NOCServerCommAPI.getInstance().getRegionID());
		dataObject.setNotificationType(notificationType);

		switch (priority)
		{
		case 0 :
			try
			{
				// Priority 0 skips the buffer entirely, so while the central link is marked down
				// the object is dropped rather than kept for later.
				if (this.communicationStatus == false)
				{
					OpManagerLogger.DISTERR.log("Dropping Probe Status Update DO as Central is Down : " + dataObject.getElementData(), 2);
					return false;
				}
				else
				{
					dataObject.setDataPriority(priority);
					ret = this.writeThread.write(dataObject, true);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				ret = false;
			}
			break;
		case 1 :
			// ret starts true and becomes false only if adding to the buffer or scheduling throws.
			ret = true;
			try
			{
				this.objHighPriority.add(dataObject);
				// schedule(true) asks the write thread to flush soon; priorities 2 and 3 only add
				// to the buffer and rely on the notify below.
				this.writeThread.schedule(true);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				ret = false;
			}
			break;
		case 2 :
		case 3 :
			ret = true;
			try
			{
				this.objHighPriority.add(dataObject);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				ret = false;
			}break;
		default:
			OpManagerLogger.DISTERR.fail("Data with invalid priority. The data cannot be sent to the Central Server", null);
			ret = false;
		}

		// Any nonzero priority reaches this block, including one the default branch rejected. The
		// audit count is raised, and threads waiting on writeLock are woken to drain the buffer.
		if (priority != 0)
		{
			try
			{
				DataCollectionAudit.getInstance().increamentModuleDataCount(NOCServerCommAPI.getInstance().getRegionID(), notificationType + "");
			}
			catch (Exception exe)
			{
				OpManagerLogger.DISTERR.fail("Exception while adding count to Cache :: ", exe);
			}

			synchronized (this.writeLock)
			{
				this.writeLock.notifyAll();
			}
		}
		return ret;
	}

	/**
	 * Only priority 1 is accepted. The name goes onto the static hpFileCache rather than the
	 * DataObject buffers, and notificationType is not read.
	 */
	public boolean sendFileToPeer(String fileName , int notificationType, int priority)
	{
		if (fileName == null || fileName.isEmpty())
		{
			return false;
		}
		boolean ret = false;

		switch (priority)
		{
			case 1 :
				ret = true;
				try
				{
					this.hpFileCache.add(fileName);
					this.writeThread.schedule(true);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					ret = false;
				}
				break;
			default:
				OpManagerLogger.DISTERR.fail("Data with invalid priority. The data cannot be sent to the Central Server", null);
				ret = false;
		}

		if (priority != 0)
		{
			synchronized (this.writeLock)
			{
				this.writeLock.notifyAll();
			}
		}
		return ret;
	}

	/**
	 * Same flow as sendFileToPeer, but for a batch. addAll appends every name to the static queue
	 * in the Vector's order before a single schedule call.
	 */
	public boolean sendFilesToPeer(Vector<String> files ,int notificationType, int priority)
	{
		if (files == null || files.isEmpty())
		{
			return false;
		}
		boolean ret = false;

		switch (priority)
		{
			case 1 :
				ret = true;
				try
				{
					this.hpFileCache.addAll(files);
					this.writeThread.schedule(true);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					ret = false;
				}
				break;
			default:
				OpManagerLogger.DISTERR.fail("Data with invalid priority. The data cannot be sent to the Central Server", null);
				ret = false;
		}

		if (priority != 0)
		{
			synchronized (this.writeLock)
			{
				this.writeLock.notifyAll();
			}
		}
		return ret;
	}

	/**
	 * Shutdown the Session
	 */
	@Override
	public void shutDown()
	{
		// The buffers are closed and the flags cleared before any waiter is woken, so woken
		// threads see SHUTDOWN already true and communicationStatus already false.
		this.objHighPriority.close();
		this.objLowPriority.close();
		this.SHUTDOWN = true;
		this.communicationStatus = false;
		this.probeStarted = false;
		synchronized (this.readLock)
		{
			this.readLock.notifyAll();
		}
		synchronized (this.writeLock)
		{
			this.writeLock.notifyAll();
		}

		synchronized (this.commLock)
		{
			this.commLock.notifyAll();
		}

		// SHUTDOWN is set above before this wait, so a reader that checks it can finish and notify
		// shutDownLock. READ_OPER is checked under the lock, so a read that ends first is not missed.
		synchronized (this.shutDownLock)
		{
			if (this.READ_OPER)
			{
				try
				{
					// The wait has no timeout; it returns only when a notify on shutDownLock
					// arrives or the thread is interrupted.
					this.shutDownLock.wait();
				}
				catch (Exception ex)
				{}
			}
		}

		this.communicationStatus = false;
		// Each cleanup step catches its own exception, so a failing socket shutdown still lets the
		// archive monitor and the parent shutdown run.
		try
		{
			this.commImpl.shutdown();
		}
		catch (Exception ex)
		{
			System.err.println("Exception while shutting dowm CommImpl " + ex);
		}
		try
		{
			ArchivesDataMonitor.getInstance().shutdown();
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
		}
		super.shutDown();
	}

	/**
	 * @param comm SPPRegionalCommIfc
	 */
	public void setCommImpl(SPPRegionalCommIfc comm)
	{
		this.commImpl = comm;
	}

	/**
	 * @param serverName, Central Server Name or IP Address
	 * @param port, Central Server Port
	 */
	public void updateServerAddress(String serverName, int port)
	{
		// Within this class, these fields are read only in the connection-lost and re-established
		// messages.
		this.serverAddress = serverName;
		this.portNo = port;
	}

	/**
	 *  Checks if the customer and Probe Instance Id's match
	 *  @return false if the request could not be queued, true otherwise
	 */
	boolean IDCheck(int dataPriority)
	{
		// formIDRequest builds the element in its own document, which is why it is imported below
		// before being appended.
		Element elt = this.formIDRequest();
		Document doc = XmlParseUtil.createNewDocument();
		Element data = doc.createElement("Root");
		data.setAttribute("regionID", NOCServerCommAPI.getInstance().getRegionID());
		doc.appendChild(data);
		elt.setAttribute("notificationType", String.valueOf(0));

		// DOM refuses to append a node owned by another document, so the element is deep-copied
		// into doc first.
		if (doc != elt.getOwnerDocument())
		{
			elt = (Element) doc.importNode(elt, true);
		}
		data.appendChild(elt);
		data.setAttribute("priority", String.valueOf(dataPriority));

		// Priority 0 is a blocking request and reply through commImpl.write. A non-null reply is
		// published to listeners, and a null reply shuts the region down with the ID-check failure
		// code.
		if (dataPriority == 0)
		{
			DataObject dataObject = DataObjectUtil.getDataObject(data);
			dataObject.setDataPriority(0);
			dataObject.setRegionID(NOCServerCommAPI.getInstance().getRegionID());
			try
			{
				DataObject dataObj = this.commImpl.write(dataObject);
				if (dataObj != null)
				{
					NOCServerCommAPI.getInstance().publish(dataObj);
				}
				else
				{
					NOCServerCommAPI.getInstance().shutDownRegion("Empty Response from Central", 10, "EE_PROBE_ID_CHECK_FAILURE");
				}
			}
			catch (Exception ex)
			{
				System.err.println("Exception while sending ID check data " + ex);
				// A write that throws restarts the probe only before the ID exchange has
				// completed; once ID_REQUEST_OVER is true the exception is only printed. The
				// method still returns true in either case.
				if(!ID_REQUEST_OVER)
				{
					OpManagerLogger.DISTERR.fail("Exception in Receiving data from Central while ID check, Hence the probe will be restarted :: ", ex);
					NOCServerCommAPI.getInstance().shutDownRegion("Empty Response from Central", 10);
				}
			}
			return true;
		}
		else if(dataPriority >= 1)
		{
			try
			{
				DataObject dataObject = DataObjectUtil.getDataObject(data);
				dataObject.setNotificationType(0);
				dataObject.setRegionID(NOCServerCommAPI.getInstance().getRegionID());
				this.objHighPriority.add(dataObject);
				return true;
			}
			catch (Exception ex)
			{
				System.err.println("Exception while storing data " + ex);
			}
			return false;
		}
		return true;
	}

	private UpdateManagerAPIImpl getUpdateManagerAPI()
	{
		// A new instance is created and initialised for each call, with the conf directory and the
		// product root as its settings.
		UpdateManagerAPIImpl update = new UpdateManagerAPIImpl();
		Properties props = new Properties();
		props.put("ConfPath", "conf");
		props.put("RootDir", PureUtils.rootDir);
		update.init(props);
		return update;
	}

	/**
	 * Synchronized, so only one patch-version exchange per session runs at a time.
	 */
	synchronized void validatePatchVersion() throws Exception
	{
		SPPRegionalSession.PRODUCT_VERSION_RESPONSE = false;
		try
		{
			sendPatchVersion();
			// Polls every 100 ms with no timeout; only the response flag being set or a shutdown
			// ends the loop.
			while(!PRODUCT_VERSION_RESPONSE && !SHUTDOWN)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (Exception ex)
				{}
			}
			// If the link was marked down while waiting and no shutdown is under way,
			// communicationMessage(false, null) marks it re-established, which also re-sends the
			// ID check.
			if(!SHUTDOWN && !this.communicationStatus)
			{
				communicationMessage(false, null);
			}
		}
		catch (Exception e)
		{
			System.err.println("Error Message in Validate Patch Version " + e.getMessage());
			throw e;
		}
		finally
		{
			PRODUCT_VERSION_RESPONSE = true;
		}
	}

	private boolean sendPatchVersion() throws Exception
	{
		// Builds a PatchVersion document whose single Element child holds product, patch and
		// feature-pack details. Each attribute is added only when its value is non-null, and the
		// document is sent synchronously at priority 0.
		boolean returnBoolean = false;
		UpdateManagerAPIImpl update = getUpdateManagerAPI();
		Document doc = XmlParseUtil.createNewDocument();
		Element root = doc.createElement("PatchVersion");
		String regionIdStr = NOCServerCommAPI.getInstance().getRegionID();
		root.setAttribute("regionID", regionIdStr);

		Element request = doc.createElement("Element");
		String patchVersion = update.getCurrentPatchVersion();
		String patchDisplayVersion = update.getCurrentPatchDisplayVersion();
		String productName = update.getProductName();
		String productVersion = update.getProductVersion(productName);
		String[] productContextList = update.getCurrentPatchContexts();
		String productContext = RMEUtil.getString(productContextList);
		String moduleName = update.getModuleName(productName, productVersion);
		String[] fpVersionList = update.getFeaturePackVersions();
		String fpVersions = RMEUtil.getString(fpVersionList);
		String[] indfpVersionList = update.getIndependentFeaturePackVersions();
		String indfpVersions = RMEUtil.getString(indfpVersionList);
		if (productName != null)
		{
			request.setAttribute("productName",productName);
		}
		if (productVersion != null)
		{
			request.setAttribute("productVersion",productVersion);
		}
		if (patchDisplayVersion != null)
		{
			request.setAttribute("patchDisplayVersion",patchDisplayVersion);
		}
		if (moduleName!= null)
		{
			request.setAttribute("moduleName",moduleName);
		}
		if (productContext != null)
		{
			request.setAttribute("productContext",productContext);
		}
		if(patchVersion != null)
		{
			request.setAttribute("patchVersion",patchVersion);
		}
		if(fpVersions !=null)
		{
			request.setAttribute("fpVersions",fpVersions);
		}
		if(indfpVersions != null)
		{
			request.setAttribute("indfpVersions",indfpVersions);
		}
		request.setAttribute("notificationType",String.valueOf(14));
		String buildNumber = NmsWrapperUtil.getBuildNumber();
		if (buildNumber != null)
		{
			request.setAttribute("buildNumber", buildNumber);
		}
		if (regionIdStr != null)
		{
			request.setAttribute("regionIdStr", regionIdStr);
		}
		String customPatchIssueIdStr = PatchVersionChecker.getInstance().getCustomPatchIssueIDs();
		if (customPatchIssueIdStr != null)
		{
			request.setAttribute("customPatchIssueIds", customPatchIssueIdStr);
		}
		// isModulesPopulated is the inverse of a fresh start: a fresh start sends "false".
		request.setAttribute("isModulesPopulated", String.valueOf(!NmsUtil.isFreshStart()));
		request.setAttribute("warmStart", String.valueOf(warmStart));
		request.setAttribute("isPrimaryServer", String.valueOf(StartupHandlerUtil.getInstance().isPrimaryServer()));

		HashMap fpDetails = this.getFPDetails();
		String spVersion = UpdateManager.getCurrentServicePackVersion();
		if (spVersion != null)
		{
			Element spElement = doc.createElement("SP");
			spElement.setAttribute("sp_name_version", spVersion);
			request.appendChild(spElement);
		}
		// One FP child is added per display-name and version pair from getFPDetails; an empty map
		// adds none.
		Set fpNames = fpDetails.keySet();
		Iterator iterator = fpNames.iterator();
		String fpName = null;
		String fpVersion = null;
		Element fpElement = null;
		while (iterator.hasNext())
		{
			fpName = (String) iterator.next();
			if (fpName != null)
			{
				fpVersion = (String)fpDetails.get(fpName);
			}
			if (fpName != null && fpVersion != null)
			{
				fpElement = doc.createElement("FP");
				fpElement.setAttribute("name", fpName);
				fpElement.setAttribute("version", fpVersion);
				request.appendChild(fpElement);
			}
		}
		root.appendChild(request);
		doc.appendChild(root);
		DataObject dataObject = DataObjectUtil.getDataObject(root);
		dataObject.setDataPriority(0);
		dataObject.setRegionID(NOCServerCommAPI.getInstance().getRegionID());
		OpManagerLogger.DISTOUT.log("Patch Version request Element to be sent to central server " + dataObject.getElementData(), 4);
		// A listener object is created on each call, but it is registered for type 14 only when no
		// listener for that type exists yet.
		PatchVersionResponseListener  lis = new PatchVersionResponseListener();
		if(!isNotificationTypeExist(14))
		{
			registerForNotification(14,lis);
		}
		// Blocking write; the method returns true only when a reply arrives, and the reply is
		// published so the type-14 listener can handle it.
		DataObject dataObj = this.commImpl.write(dataObject);
		if(dataObj != null)
		{
			NOCServerCommAPI.getInstance().publish(dataObj);
			returnBoolean = true;
		}
		else
		{
			returnBoolean = false;
		}
		return returnBoolean;
	}

	private HashMap getFPDetails()
	{
		// Maps display name to feature-pack version. A null version list gives an empty map, and
		// pairs with a null name are skipped. If two versions share a display name, the later
		// version overwrites the earlier one.
		HashMap fpDetails = new HashMap();
		String fpVersion = null;
		String fpName = null;
		String[] fpVersionList = UpdateManager.getAllFeaturePackVersions(PureUtils.rootDir);
		if (fpVersionList == null)
		{
			return fpDetails;
		}
		int numFPs = fpVersionList.length;
		for (int j = 0; j < numFPs; j++)
		{
			fpVersion = fpVersionList[j];
			fpName= UpdateManager.getFeaturePackInfo(PureUtils.rootDir, fpVersion, "DisplayName");
			if (fpVersion != null && fpName != null)
			{
				fpDetails.put(fpName, fpVersion);
			}
		}
		return fpDetails;
	}

	/**
	 *  Forms the ID request in XML format and registers the listener for its response
	 */
	Element formIDRequest()
	{
		Element root = null;
		// Both intervals are parsed in one try, so a failure keeps whatever was set before it. For
		// example, ReadInterval "10" with WriteInterval missing gives 10 and 300, while a bad
		// ReadInterval leaves both at 5 and 300.
		long readInterval = 5;
		long writeInterval = 300;

		try
		{
			readInterval = Long.parseLong(SPPCommParser.getInstance().getMainProperty("ReadInterval"));
			writeInterval = Long.parseLong(SPPCommParser.getInstance().getMainProperty("WriteInterval"));
		}
		catch (Exception ex)
		{}
		try
		{

			Document doc = XmlParseUtil.createNewDocument();
			String natProtocol = getNatProtocol();

			root = doc.createElement("IDRequest");
			root.setAttribute("regionID", NOCServerCommAPI.getInstance().getRegionID());
			doc.appendChild(root);

			Element request = doc.createElement("Element");

			request.setAttribute("notificationType", String.valueOf(0));
			request.setAttribute("dnsName", InetAddress.getLocalHost().getHostName());
			request.setAttribute("ipAddress", InetAddress.getLocalHost().getHostAddress());
			request.setAttribute("osName", System.getProperty("os.name"));
			final TimeZone zone = Calendar.getInstance().getTimeZone();
			// patchVersion is set to an empty string first, so the attribute is present even when
			// no current patch version is known.
			request.setAttribute("patchVersion", "");
			UpdateManagerAPIImpl update = getUpdateManagerAPI();
			String patchVersion = update.getCurrentPatchVersion();
			if(patchVersion != null)
			{
				request.setAttribute("patchVersion", patchVersion);
			}
			request.setAttribute("timeZone", zone.getID());

			request.setAttribute("readInterval", String.valueOf(readInterval));
			request.setAttribute("writeInterval", String.valueOf(writeInterval));
			request.setAttribute("regionTime", String.valueOf(System.currentTimeMillis()));
			request.setAttribute("natName", InetAddress.getLocalHost().getHostName());
			request.setAttribute("natPort", System.getProperty("webserver.port"));
			request.setAttribute("natProtocol", natProtocol);
			request.setAttribute("build", NmsWrapperUtil.getBuildNumber());
			request.setAttribute("ProbeDBType", ITOMDBParamUtil.getInstance().getDBType());
			Properties p = NOCServerCommAPI.getInstance().getCustomerInfo();
			String startID = p.getProperty("startID");
			// A cold start with a startID already in the customer info tells the central server
			// that the probe is registered there but not locally.
			if (warmStart == false && startID != null)
			{
				root.setAttribute("RegisteredInCentralNotInProbe", "true");
			}
			if (warmStart == true)
			{
				root.setAttribute("warmStart", "true");
			}
			else
			{
				root.setAttribute("warmStart", "false");
			}

			if (StartupHandlerUtil.getInstance().isPrimaryServer())
			{
				request.setAttribute("serverMode", "PRIMARY");
			}
			else
			{
				request.setAttribute("serverMode", "STANDBY");
			}
			Properties customerInfo = NOCServerCommAPI.getInstance().getCustomerInfo();
			Enumeration en = customerInfo.keys();

			// Every customer-info property is copied as an attribute on the request. setAttribute
			// replaces an existing value, so a property with the same name as an earlier attribute
			// overwrites it.
			while (en.hasMoreElements())
			{
				String propName = (String) en.nextElement();
				request.setAttribute(propName, customerInfo.getProperty(propName));
			}

			if (warmStart == true && Boolean.valueOf(DownloadUserMgmntDOUtil.getInstance().isOPMEEUserResyncRequired())){
				OpManagerLogger.DISTOUT.log("Probe :: Re-Initiating user sync from Central based on System Property : isOPMEEUserResyncRequired. 'true' by default. Current value : "+DownloadUserMgmntDOUtil.getInstance().isOPMEEUserResyncRequired(),1);
				request.setAttribute("reInitiateUserSyncFromCentral", "true");
			}

			request.setAttribute("isSecondaryUpgradeStartup", String.valueOf(new File(UpgradeManagerConstants.SECONDARY_START_STOP_TEMP_FILE).exists()));
			request.setAttribute("umRemarks",UpgradeManagerUtil.getInstance().getUMRemarks());
			
			root.appendChild(request);
			SPPIDRequestListener lis = new SPPIDRequestListener();
			// The response listener for notification type 0 is registered only once, however many
			// ID requests are formed.
			if(!isNotificationTypeExist(0))
			{
				registerForNotification(0, lis);
			}
		}
		catch (Exception ex)
		{
			// On an exception the root built so far is returned. It is null if the failure
			// happened before the root element was created.
			ex.printStackTrace();
		}

		return root;
	}
	/**
	 * Returns true even when resetting a buffer throws.
	 */
	public boolean resetBuffer()
	{
		try
		{
			this.objHighPriority.resetFileCounts();
			this.objLowPriority.resetFileCounts();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}
	public static void setShutdownFlag(boolean shutdown)
	{
		SPPRegionalSession.SHUTDOWN = shutdown;
	}

	public void setFailoverFlag(boolean flag)
	{
		this.commHandler.setFailover(flag);
	}

	private static String getNatProtocol()
	{
		return NmsUtil.getProtocolName();
	}

	void communicationMessage(boolean commLost, String expMessage)
	{
		// Losing the link clears both the session status and the static centralStatus and shuts
		// down the socket layer before notifying clients and logging the reason.
		if (commLost)
		{
			this.communicationStatus = false;
			SPPRegionalSession.centralStatus = false;
			try
			{
				this.commImpl.shutdown();
			}
			catch (Exception ex)
			{}
			SystemUtil.cout.println("\n" + NmsUtil.GetString("Connection lost with the Central Server[") + this.serverAddress + NmsUtil.GetString(":")
			                        + this.portNo + NmsUtil.GetString("] at ") + new Date());
			DistributedNocUtil.getInstance().sendConnectionStatustoClient();
			OpManagerLogger.DISTERR.fail("Connection lost with the Central Server at " + this.serverAddress + " : " + this.portNo + "\n" + expMessage, null);
		}
		else
		{
			// Once the connection with the central is re-established, reset the buffer file counts
			if(DMSDataAckHandler.initialized)
			{
				objHighPriority.resetFileCounts();
				objLowPriority.resetFileCounts();
			}
			// The status is set to true before the ID check so that priority-0 sends made from
			// here on are not dropped by sendDataToPeer.
			this.communicationStatus = true;
			SystemUtil.cout.println("\n" + NmsUtil.GetString("Connection re-established with the Central Server[") + this.serverAddress + NmsUtil.GetString(":") + this.portNo
			                        + NmsUtil.GetString("] at ") + new Date());
			OpManagerLogger.DISTOUT.log("Connection re-established with the Central Server at " + this.serverAddress + " : " + this.portNo, 1);

			SPPRegionalSession.centralStatus = true;
			DistributedNocUtil.getInstance().sendConnectionStatustoClient();
			EEWhitelistHNVUtil.getInstance().checkAndWhiteListHostNameForCentral();

			// The ID check here is the blocking priority-0 form, so the failover status below is
			// sent only after the ID exchange returns or fails.
			IDCheck(0);
			sendServerStatusToCentral();
		}
   	}
	
	private void sendServerStatusToCentral() {
		//send the failover status
		ITOMFosUtil itomFosUtil=ITOMFosUtil.getInstance();
		// Exactly one of the two failover reporters is used, chosen by whether ITOMFosUtil reports
		// its failover mode as enabled.
		if (itomFosUtil.isMickeyFosEnabled()) {
			itomFosUtil.sendProbeStatusToCentral();
		} else {
			OpManagerFailoverUtil.sendOldFosProbeStatusToCentral();
		}
		OpManagerLogger.DISTERR.log("Failover Status sent to Central ", 2);
	}
}
