/*
 * Sets the session's global write block from the versionMatch attribute of the reply.
 */
package com.me.opmanager.extranet.remote.communication.fw.probe;

import com.me.opmanager.extranet.remote.communication.fw.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectUtil;
import com.me.opmanager.extranet.remote.communication.fw.NotificationListener;

/**
 * Takes the central server's reply to the patch version (type 14); a mismatch blocks the writes.
 */
class PatchVersionResponseListener implements NotificationListener
{
	@Override
	public void receive(DataObject dataObject)
	{
		// Any value other than a case-insensitive "true" blocks the writes.
		SPPRegionalSession.BLOCK_WRITE = !Boolean.parseBoolean(DataObjectUtil.getElement(dataObject).getAttribute("versionMatch"));
		// Marks that the reply arrived, whether or not the versions matched.
		SPPRegionalSession.PRODUCT_VERSION_RESPONSE = true;
	}
}
