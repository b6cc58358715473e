package com.me.opmanager.extranet.remote.communication.fw;

/**
 * Marks a party of the data transfer with the central server.
 */
public interface DataTransferID
{
}
