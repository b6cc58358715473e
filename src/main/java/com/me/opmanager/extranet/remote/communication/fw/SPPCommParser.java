/*
 * Reads communication.conf again on each getMainProperty call through NOCServerCommAPI.load, so
 * settings such as ReadInterval and WriteInterval can change between reads.
 */
package com.me.opmanager.extranet.remote.communication.fw;

/**
 * The communication settings, from conf/communication.conf.
 */
public class SPPCommParser
{
	private static SPPCommParser instance = new SPPCommParser();

	public static SPPCommParser getInstance()
	{
		return instance;
	}

	public String getMainProperty(String name)
	{
		return NOCServerCommAPI.load("communication.conf").getProperty(name);
	}
}
