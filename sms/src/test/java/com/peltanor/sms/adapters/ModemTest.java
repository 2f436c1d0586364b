/*
 * Tests Modem on a serial modem device under Hosts.DIR. Each test opens and initializes the port
 * before it runs, and hangs up and closes the port after. The cases are: sending operation 01 with
 * SmsSender through a dialed number; NO CARRIER for an unknown number; a second dial that must
 * fail on ERROR after an earlier CONNECT. The last case answers two incoming calls in a row, each
 * time reading a submit frame and writing back an ACK.
 */
package com.peltanor.sms.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltanor.sms.ucp.BasicSubmitMessage;
import com.peltanor.sms.ucp.ResponseMessage;
import com.peltanor.sms.ucp.SmsSender;
import com.peltanor.sms.ucp.UcpMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

import stubs.Hosts;

/**
 * Modem on the stand-in Hayes modem: dialing the stand-in SMSC, and answering callers.
 */
public class ModemTest {

	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own Modem with
	 * its own logStr.
	 */
	Modem modem = new Modem();

	@ClassRule
	public static Hosts hosts = new Hosts();

	@Before
	public void openModem() {
		modem.debug = false;
		modem.setPortName(Hosts.DIR + "/modem");
		assertTrue(modem.lastError, modem.openPort());
		assertTrue(modem.lastError, modem.initializeModem());
	}

	@After
	public void closeModem() {
		modem.hangup();
		assertTrue(modem.closePort());
	}

	@Test
	public void submitsThroughADialedSmsc() throws Exception {
		assertTrue(modem.lastError, modem.dial("5550002"));
		SmsSender sender = new SmsSender(modem);
		sender.createSMS01("5550000", "5551234", "dialed");
		assertTrue(sender.sendMessage());
		assertTrue(((ResponseMessage) sender.getCurrentResponse()).systemMessage.startsWith("5551234:"));
	}

	@Test
	public void wrongNumberIsNotDialed() throws Exception {
		assertFalse(modem.dial("5559999"));
		assertEquals("No carrier", modem.lastError);
		assertEquals(Modem.RESP_NO_CARRIER, modem.lastResponse);

		// A modem that connects the first call (ATDT1) and answers ERROR to the next one (ATO0, ATDT2):
		// the earlier CONNECT does not count for it
		ProcessBuilder fake = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + Hosts.DIR + "/fake", "SYSTEM:eval $MODEM");
		// The script swallows 6 bytes, answers CONNECT, swallows 11 more and answers ERROR, then
		// discards the rest. The byte counts must match what Modem writes for dial("1") and for
		// the next dial, or the replies arrive at the wrong time.
		fake.environment().put("MODEM", "head -c 6 >/dev/null; printf '\\r\\nCONNECT\\r\\n'; head -c 11 >/dev/null; printf '\\r\\nERROR\\r\\n'; cat >/dev/null");
		Process line = fake.start();
		Modem other = new Modem();
		try {
			while (!new File(Hosts.DIR + "/fake").exists())
				Thread.sleep(50);
			other.debug = false;
			other.setPortName(Hosts.DIR + "/fake");
			assertTrue(other.openPort());
			assertTrue(other.dial("1"));
			assertFalse(other.dial("2"));
		} finally {
			other.closePort();
			line.destroy();
		}
	}

	/**
	 * A caller that submits one message and reads the answer.
	 */
	static class Caller extends Thread {
		byte[] answer;

		public void run() {
			try (Socket s = new Socket("localhost", 7004)) {
				BasicSubmitMessage m = new BasicSubmitMessage();
				m.recipient = "5551234";
				m.alphaMessage = "calling";
				s.getOutputStream().write(m.toBytes());
				InputStream in = s.getInputStream();
				ByteArrayOutputStream got = new ByteArrayOutputStream();
				// Bytes are collected up to ETX (3) or end of stream. ETX is then appended so that
				// UcpMessage.parse gets a frame ending in ETX.
				for (int c; (c = in.read()) >= 0 && c != 3;)
					got.write(c);
				got.write(3);
				answer = got.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Test
	public void answersOneCallAfterAnother() throws Exception {
		for (int call = 1; call <= 2; call++) {
			Caller caller = new Caller();
			caller.start();
			// Only the log text added since this call is searched below, so RINGs from the first
			// call are not counted again in the second.
			int from = modem.logStr.length();
			assertTrue("call " + call, modem.waitForCall());
			// answered on the second RING of this call
			assertEquals(2, modem.logStr.substring(from).split("RING", -1).length - 1);

			BasicSubmitMessage received = (BasicSubmitMessage) UcpMessage.parse(modem.receiveData(UcpMessage.ETX_CHAR, 30));
			assertEquals("5551234", received.recipient);
			ResponseMessage ack = new ResponseMessage();
			ack.headerTRN = received.headerTRN;
			ack.headerOT = received.headerOT;
			ack.Response = "A";
			byte[] b = ack.toBytes();
			assertTrue(modem.transmitBytes(b, b.length));
			caller.join();
			assertEquals("A", ((ResponseMessage) UcpMessage.parse(caller.answer)).Response);
			// the stand-in modem frees its line as it reports the hang-up; the next caller rings after that
			assertTrue(modem.waitForModemResponse("NO CARRIER", false, 10));
		}
	}

}
