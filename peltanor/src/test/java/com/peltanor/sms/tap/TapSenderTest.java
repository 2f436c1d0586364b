/*
 * Drives TapSender against a TAP terminal reached as a device under Hosts.DIR, set up once for the
 * class by the Hosts rule, and checks the status each SmsMessage ends with. Cases cover single and
 * repeated sends through one sender, and a list with a refused pager ID. They also cover dialing
 * through a ModemConnector and failures at logon, port lookup, port ownership and on a silent
 * line. Last, they check how the logger level filters the trace written to System.err.
 */
package com.peltanor.sms.tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltanor.comm.CommConnector;
import com.peltanor.comm.ModemConnector;
import com.peltanor.comm.SerialPortConnector;
import com.peltanor.sms.SmsMessage;
import com.peltanor.util.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;

import stubs.Hosts;

/**
 * TapSender through SerialPortConnector and ModemConnector, against the stand-in TAP terminal.
 */
public class TapSenderTest {

	@ClassRule
	public static Hosts hosts = new Hosts();

	/**
	 * Each call builds a new connector to the same device path, so two connectors can contend for
	 * one port, as errorPathsEndInGatewayError relies on.
	 */
	static SerialPortConnector tap() {
		return new SerialPortConnector(Hosts.DIR + "/tap", 9600, 8, 1, 'N');
	}

	@Test
	public void terminalAcceptsTheBlockChecksum() {
		SmsMessage m = new SmsMessage("5551234", "Hello pager");
		assertTrue(new TapSender(tap(), "000000").sendOneMessage(m));
		assertTrue(m.getStatusText(), m.isAccepted());
	}

	@Test
	public void sameSenderSendsOneMessageAfterAnother() {
		TapSender sender = new TapSender(tap(), "000000");
		// another sender's access code is its own
		new TapSender(tap(), "999999");
		// Each of the three sends must still log on with 000000, so building a second sender with
		// 999999 must not have changed this sender's code.
		for (String text : new String[] { "first", "second", "third" }) {
			SmsMessage m = new SmsMessage("5551234", text);
			sender.sendOneMessage(m);
			assertTrue(text + ": " + m.getStatusText(), m.isAccepted());
		}
	}

	@Test
	public void listGoesOnPastARefusedMessage() {
		// The terminal refuses the pager ID "pager" with RS. sendMessageList still returns true,
		// the refusal is recorded only on that message, and the message after it is still sent and
		// accepted.
		SmsMessage bad = new SmsMessage("pager", "refused");
		ArrayList list = new ArrayList(Arrays.asList(new SmsMessage("5551234", "one"), bad, new SmsMessage("5551235", "two")));
		assertTrue(new TapSender(tap(), "000000").sendMessageList(list));
		assertTrue(((SmsMessage) list.get(0)).isAccepted());
		assertTrue(bad.isRejected());
		assertTrue(bad.getStatusText(), bad.getStatusText().contains("(RS) : Invalid pager ID"));
		assertTrue(((SmsMessage) list.get(2)).isAccepted());
	}

	@Test
	public void dialsTheTerminalThroughTheModem() {
		ModemConnector modem = new ModemConnector("5550001", "ATV1Q0", Hosts.DIR + "/modem", 9600, 8, 1, 'N');
		modem.initCommands = new String[] { "ATS0=0" };
		SmsMessage m = new SmsMessage("5551234", "via modem");
		assertTrue(m.getStatusText(), new TapSender(modem, "000000").sendOneMessage(m));

		// An unknown number: the modem answers NO CARRIER
		m = new SmsMessage("5551234", "nobody");
		// Dialing 5559999 gets NO CARRIER, which ends as a gateway error on the message rather
		// than a rejection.
		new TapSender(new ModemConnector("5559999", "", Hosts.DIR + "/modem", 9600, 8, 1, 'N'), "000000").sendOneMessage(m);
		assertTrue(m.isGatewayError());
		assertTrue(m.getStatusText(), m.getStatusText().endsWith("No Carrier"));
	}

	@Test
	public void errorPathsEndInGatewayError() throws Exception {
		SmsMessage m = new SmsMessage("5551234", "x");
		new TapSender(tap(), "999999").sendOneMessage(m);
		assertEquals("TAP Exception: Logon Rejected", m.getStatusText());
		assertTrue(m.isGatewayError());

		new TapSender(new SerialPortConnector(Hosts.DIR + "/none", 9600, 8, 1, 'N'), "000000").sendOneMessage(m);
		assertTrue(m.getStatusText(), m.getStatusText().startsWith("Comm Exception: Could not find port"));

		// holder keeps the tap device open, so a second connector to the same path fails with a
		// port-in-use message. The finally block frees the port for later tests.
		SerialPortConnector holder = tap();
		holder.open();
		try {
			new TapSender(tap(), "000000").sendOneMessage(m);
			assertTrue(m.getStatusText(), m.getStatusText().contains("currently in use"));
		} finally {
			holder.close();
		}

		// A line on which nobody answers
		Process silent = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + Hosts.DIR + "/silent", "SYSTEM:cat >/dev/null").start();
		try {
			while (!new java.io.File(Hosts.DIR + "/silent").exists())
				Thread.sleep(50);
			new TapSender(new SerialPortConnector(Hosts.DIR + "/silent", 9600, 8, 1, 'N'), "000000").sendOneMessage(m);
			assertEquals("TAP Exception: No server response to last command", m.getStatusText());
		} finally {
			silent.destroy();
		}
	}

	@Test
	public void levelFiltersTheTrace() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		System.setErr(new PrintStream(trace, true));
		try {
			for (int level : new int[] { 3, 5 }) {
				CommConnector cx = tap();
				TapSender sender = new TapSender(cx, "000000");
				sender.logger = cx.logger = Logger.getLogger("tap");
				sender.logger.setLevel(level);
				trace.reset();
				sender.sendOneMessage(new SmsMessage("5551234", "traced"));
				assertTrue(trace.toString().contains("   >Logon Accepted"));
				// Level 3 keeps the "   >Logon Accepted" line but drops the "   >>>Send" line;
				// level 5 keeps both.
				assertEquals(level == 5, trace.toString().contains("   >>>Send <2>5551234"));
			}
		} finally {
			System.setErr(err);
		}
	}

}
