/*
 * Records the result of the ID check from the accepted attribute of the reply, and marks the
 * request as answered.
 */
package com.me.opmanager.extranet.remote.communication.fw.probe;

import com.me.opmanager.extranet.remote.communication.fw.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectUtil;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;
import com.me.opmanager.extranet.remote.communication.fw.NotificationListener;

/**
 * Takes the central server's reply to the ID request (type 0); a refusal shuts the region down.
 */
class SPPIDRequestListener implements NotificationListener
{
	@Override
	public void receive(DataObject dataObject)
	{
		// Any value other than a case-insensitive "true" counts as refused.
		SPPRegionalSession.ID_REQUEST_STATUS = Boolean.parseBoolean(DataObjectUtil.getElement(dataObject).getAttribute("accepted"));
		SPPRegionalSession.ID_REQUEST_OVER = true;
		if (!SPPRegionalSession.ID_REQUEST_STATUS)
		{
			// shutDownRegion clears every listener and only logs the 10-second restart delay.
			NOCServerCommAPI.getInstance().shutDownRegion("Customer or Probe Instance ID refused by the Central Server", 10);
		}
	}
}
