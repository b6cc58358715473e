/*
 * Abstracts the probe's transport. The write thread calls write and writeFile, the read thread
 * calls read, and any exception from them is reported to the comm handler as a lost connection.
 */
package com.me.opmanager.extranet.remote.communication.fw;

/**
 * The probe's channel to the central server.
 */
public interface SPPRegionalCommIfc
{
	/**
	 * Sends one object; returns the central server's reply, or null when there is none.
	 */
	DataObject write(DataObject dataObject) throws Exception;

	/**
	 * Two-way mode: the next object the central server has for this probe, or null.
	 */
	DataObject read() throws Exception;

	/**
	 * Uploads the named file.
	 */
	void writeFile(String fileName) throws Exception;

	void shutdown() throws Exception;
}
