package com.peltanor.sms.adapters;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Implements a TCP/IP data erchange for SMS.
 *</P> This class allows an application to send and receive data to a remote computer using the TCP/IP layer.
 * <P>The library currently implements 2 adapters, the Modem adapter and the TcpIp adapter.
 *</P> 
 */

public class TcpIpAdapter implements Adapter
{
	Socket socket=null;
	ServerSocket ssocket=null;
	DataOutputStream sOut=null;
	DataInputStream sIn=null;

	/**
	 * Create a TcpIpAdapter
	 */
	public TcpIpAdapter()
	{
		System.out.println("Evaluation version");
		System.out.println("www.sms-vendor.example");
		System.out.println("-------------------------------------------");
		System.out.println("- The evaluation version of the product can only be used for evaluation purposes. ");
		System.out.println("- You may not include any component of this version in any final product or application.");
		System.out.println("- You may not redistribute any components of this product.");
		System.out.println("- You must delete this software after 30 days if you have not purchased the full version.");
		System.out.println("- Reverse engineering, reverse compiling, or disassembly of the Software is expressly prohibited.");
		System.out.println("-------------------------------------------");

	}
	/**
	 * Open connection
	 * @param s Socket Open connection socket.
	 * @exception Exception if there is an error opening the connection
	 */
	public TcpIpAdapter(Socket s) throws Exception
	{
		// Used by acceptConnection; the caller gives the connected socket to this adapter.
		socket = s;
		sOut=new DataOutputStream(socket.getOutputStream());
		sIn=new DataInputStream(socket.getInputStream());
	}
	/**
	 * Open connection
	 * @param server String Server to connect to.
	 * @param port int Port to connect to.
	 * @exception Exception if there is an error opening the connection
	 */
	public void connect(String server, int port)  throws Exception
	{
		socket = new Socket(server, port);
		sOut=new DataOutputStream(socket.getOutputStream());
		sIn=new DataInputStream(socket.getInputStream());
	}

	/**
	 * Create TCP/IP server to allow incomming connections
	 * @param port Int Port to open.
	 * @exception Exception if there is an error opening the connection
	 */
	public void createServer(int port)  throws Exception
	{
		ssocket = new ServerSocket(port);
	}

	/**
	 * Stop TCP/IP server 
	 * @param port Int Port where the server is running.
	 * @exception Exception if there is an error closing the server
	 */
	public void stopServer(int port)  throws Exception
	{
		ssocket.close();
	}

	/**
	 * Accept connection from remote application
	 * @return TcpIpAdapter Adapter for the accepted connection
	 * @exception Exception if there is an error accepting the connection
	 */
	public TcpIpAdapter acceptConnection()  throws Exception
	{
		// Blocks until a client connects; createServer must have been called first.
		Socket s=ssocket.accept();
		return new TcpIpAdapter(s);
	}

	/**
	 * Disconnect support connection
	 * @exception Exception if there is an error closing the connection
	 */
	public void disconnect() throws Exception
	{
		// Requires a prior connect or accepted socket; otherwise the streams are null.
		sOut.close();
		sIn.close();
		socket.close();
	}

	/**
	 * Transmit bytes to the server application
	 */
	public boolean transmitBytes(byte[] b, int len)
	{
		try
		{
			sOut.write(b,0,len);
			// Flushed so the data leaves immediately instead of waiting in the stream buffer.
			sOut.flush();
			return true;
		}          
		catch (Exception e)            {  e.printStackTrace(); return false;}

	}

	/**
	 * Receive response from server application
	 */
	public byte[] receiveData(String endDelimiter, int timeout)
	{
		byte b = 0;
		byte[] tmpBytes = new byte[5000];
		byte[] bytes = null;
		int count = 0;

		String inStr="";

		try
		{
			// A timeout of 0 or less keeps whatever socket timeout is already set.
			if (timeout > 0)
				socket.setSoTimeout(timeout * 1000);

			// readByte throws when the peer closes or the timeout passes; both end in the catch
			// and give null.
			b = sIn.readByte();
			tmpBytes[count++] = b;
			inStr += (char)b;

			while(!inStr.endsWith(endDelimiter))
			{
				// Replies longer than 5000 bytes without the delimiter return null.
				if (count >= tmpBytes.length)
					return null;
				b = sIn.readByte();
				tmpBytes[count++] = b;

				inStr += (char)b;
			}

			// The result is trimmed to count bytes and includes the delimiter.
			bytes = new byte[count];
			for (int i = 0; i < count; i++)
				bytes[i] = tmpBytes[i];

			return bytes;

		}          
		catch (Exception e) { e.printStackTrace(); }

		return null;

	}

}
