/*
 * Sets up a TcpIpAdapter server on a free port, connects a client adapter to it and accepts the
 * connection. SmsSender's operation 30 then runs on another thread while the test reads the frame
 * from the accepted side and answers with a NACK. The test checks that the send returns false with
 * the NACK's error description, and that the client reads null once the server side disconnects.
 */
package com.peltanor.sms.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peltanor.sms.ucp.MsTransferMessage;
import com.peltanor.sms.ucp.ResponseMessage;
import com.peltanor.sms.ucp.SmsSender;
import com.peltanor.sms.ucp.UcpMessage;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import org.junit.Test;

/**
 * TcpIpAdapter as the receiving end, with SmsSender over another TcpIpAdapter as its client.
 */
public class TcpIpAdapterTest {

	@Test
	public void receivesAndAnswersAnOperation() throws Exception {
		int port;
		// Port 0 lets the system pick a free port; the socket is closed right away so that
		// createServer can bind the same number.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		TcpIpAdapter server = new TcpIpAdapter();
		server.createServer(port);
		TcpIpAdapter client = new TcpIpAdapter();
		client.connect("localhost", port);
		TcpIpAdapter connection = server.acceptConnection();

		SmsSender sender = new SmsSender(client);
		sender.createSMS30("5550000", "5551234", "to the server");
		// sendMessage waits for the reply, so it runs in a FutureTask on another thread while this
		// thread answers as the server; send.get() collects its result.
		FutureTask<Boolean> send = new FutureTask<Boolean>(() -> sender.sendMessage());
		new Thread(send).start();

		MsTransferMessage received = (MsTransferMessage) UcpMessage.parse(connection.receiveData(UcpMessage.ETX_CHAR, 30));
		assertEquals("to the server", received.message);
		ResponseMessage nack = new ResponseMessage();
		nack.headerTRN = received.headerTRN;
		nack.headerOT = received.headerOT;
		nack.Response = "N";
		nack.errorCode = "04";
		nack.errorDescription = "Operation not allowed";
		byte[] b = nack.toBytes();
		// only the given length of a buffer that still holds an earlier frame behind it goes out
		byte[] buffer = Arrays.copyOf(b, 2 * b.length);
		System.arraycopy(b, 0, buffer, b.length, b.length);
		assertTrue(connection.transmitBytes(buffer, b.length));
		assertFalse(send.get());
		assertEquals("Operation not allowed", ((ResponseMessage) sender.getCurrentResponse()).errorDescription);

		connection.disconnect();
		assertNull(client.receiveData(UcpMessage.ETX_CHAR, 30));
		client.disconnect();
		server.stopServer(port);
	}

}
