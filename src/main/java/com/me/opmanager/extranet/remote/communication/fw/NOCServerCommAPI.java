/*
 * Gives one entry point for the whole process. The singleton reads settings files under conf/ in
 * the install folder on every call, with no caching. It forwards published data to whichever
 * ListenerRegistration was constructed last. publish needs a registration to have been constructed
 * before it is called. shutDownRegion logs the reason, the restart delay and the event code, then
 * clears that registration's listeners.
 */
package com.me.opmanager.extranet.remote.communication.fw;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.me.opmanager.extranet.utils.server.FileHandler;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * The probe's registration with the central server, read from conf/customer.conf, and the way to the
 * running session: data published here reaches its listeners.
 */
public class NOCServerCommAPI
{
	private static NOCServerCommAPI instance = new NOCServerCommAPI();
	private ListenerRegistration registration = null;

	public static NOCServerCommAPI getInstance()
	{
		return instance;
	}

	/**
	 * Called from ListenerRegistration's constructor, so the newest registration replaces any
	 * earlier one.
	 */
	void setListenerRegistration(ListenerRegistration registration)
	{
		this.registration = registration;
	}

	public Properties getCustomerInfo()
	{
		return load("customer.conf");
	}

	public String getRegionID()
	{
		// customer.conf is read again on each call, so an edit to the file is seen at once; the
		// result is null when the key is missing.
		return getCustomerInfo().getProperty("regionID");
	}

	public void publish(DataObject dataObject)
	{
		if (!this.registration.notifyListener(dataObject))
		{
			OpManagerLogger.DISTERR.log("No listener for notification type " + dataObject.getNotificationType(), 2);
		}
	}

	public void shutDownRegion(String reason, int seconds)
	{
		shutDownRegion(reason, seconds, null);
	}

	/**
	 * Shuts the running session down; the host restarts the probe after the given seconds.
	 */
	public void shutDownRegion(String reason, int seconds, String eventCode)
	{
		OpManagerLogger.DISTERR.fail("Shutting down the region: " + reason + " [" + eventCode + "]; the probe restarts in " + seconds + " seconds", null);
		// Only the listeners are cleared here; the seconds and the event code appear only in the
		// log message.
		this.registration.shutDown();
	}

	/**
	 * A settings file under conf/ in the install folder; empty when it can't be read.
	 */
	static Properties load(String fileName)
	{
		Properties props = new Properties();
		// With rootDir R and fileName customer.conf, the path is R/conf/customer.conf.
		try (FileInputStream in = new FileInputStream(FileHandler.getFilePath("conf" + File.separator + fileName)))
		{
			props.load(in);
		}
		catch (Exception ex)
		{
			// A missing or unreadable file is logged and yields empty Properties, so callers see
			// null for every key.
			OpManagerLogger.DISTERR.fail("Cannot read conf/" + fileName, ex);
		}
		return props;
	}
}
