/*
 * Callback that ListenerRegistration.notifyListener runs on the publishing thread for each
 * DataObject of the type it is registered for.
 */
package com.me.opmanager.extranet.remote.communication.fw;

/**
 * Receives the data of the notification type it is registered for.
 */
public interface NotificationListener
{
	void receive(DataObject dataObject);
}
