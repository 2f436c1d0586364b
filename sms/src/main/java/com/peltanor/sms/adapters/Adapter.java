package com.peltanor.sms.adapters;

/**
 * Interface for adapters.
 * <P>The library currently implements 2 adapters, the Modem adapter and the TcpIp adapter.
 *</P>
 */

public interface Adapter
{

	/**
	 * Receive data
	 */
	public byte[] receiveData(String endDelimiter, int timeout);
	/**
	 * Transmit data
	 */
	public boolean transmitBytes(byte[]  b, int length);

}
