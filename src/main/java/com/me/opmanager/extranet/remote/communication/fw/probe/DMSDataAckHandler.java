/*
 * Process-wide flag that RegionalHandShakeHandler sets once the session threads are started.
 */
package com.me.opmanager.extranet.remote.communication.fw.probe;

/**
 * The data acknowledgement state: initialized once the handshake is done.
 */
public class DMSDataAckHandler
{
	public static boolean initialized = false;
}
