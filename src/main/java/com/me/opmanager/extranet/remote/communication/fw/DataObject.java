/*
 * Holds one serializable message: its XML text, plus the region, notification type and priority
 * that the sender sets. ListenerRegistration picks the listener for a message by its
 * notificationType.
 */
package com.me.opmanager.extranet.remote.communication.fw;

import java.io.Serializable;

/**
 * One unit of data exchanged with the central server: its XML text, region, notification type and
 * priority.
 */
public class DataObject implements Serializable
{
	/**
	 * The value is fixed so that batches DataObjectBuffer wrote to .dmp files still read back
	 * while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String elementData = null;
	private String regionID = null;
	private int notificationType = 0;
	private int dataPriority = 0;

	public DataObject(String elementData)
	{
		this.elementData = elementData;
	}

	public String getElementData()
	{
		return this.elementData;
	}

	public void setRegionID(String regionID)
	{
		this.regionID = regionID;
	}

	public int getNotificationType()
	{
		return this.notificationType;
	}

	public void setNotificationType(int notificationType)
	{
		this.notificationType = notificationType;
	}

	public void setDataPriority(int dataPriority)
	{
		this.dataPriority = dataPriority;
	}
}
