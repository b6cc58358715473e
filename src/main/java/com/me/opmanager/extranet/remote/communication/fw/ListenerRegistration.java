/*
 * Maps notification types to listeners and is the route by which published data reaches code.
 * Constructing one installs it in the NOCServerCommAPI singleton. Its publish calls
 * notifyListener, which looks up the listener by the DataObject's notification type.
 */
package com.me.opmanager.extranet.remote.communication.fw;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One listener per notification type. The newest registration is the one NOCServerCommAPI
 * publishes to.
 */
public class ListenerRegistration
{
	private ConcurrentHashMap<Integer, NotificationListener> listeners = new ConcurrentHashMap<Integer, NotificationListener>();

	public ListenerRegistration()
	{
		NOCServerCommAPI.getInstance().setListenerRegistration(this);
	}

	public void registerForNotification(int notificationType, NotificationListener listener)
	{
		// A second listener for the same type replaces the first.
		this.listeners.put(notificationType, listener);
	}

	public boolean isNotificationTypeExist(int notificationType)
	{
		return this.listeners.containsKey(notificationType);
	}

	/**
	 * Hands the data to the listener registered for its type; false when there is none.
	 */
	public boolean notifyListener(DataObject dataObject)
	{
		NotificationListener listener = this.listeners.get(dataObject.getNotificationType());
		if (listener == null)
		{
			return false;
		}
		listener.receive(dataObject);
		return true;
	}

	public void shutDown()
	{
		// After this, every notifyListener returns false, so publish only logs what arrives.
		this.listeners.clear();
	}
}
