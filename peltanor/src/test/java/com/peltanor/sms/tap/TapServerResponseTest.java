package com.peltanor.sms.tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltanor.comm.CommConnector;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * How a terminal's answer is split into message and control sequences.
 */
public class TapServerResponseTest {

	static TapServerResponse read(String answer) throws Exception {
		CommConnector cx = new CommConnector() {
			public void open() {
			}

			public void close() {
			}
		};
		cx.in = new ByteArrayInputStream(answer.getBytes("ISO-8859-1"));
		TapServerResponse response = new TapServerResponse(new TapSender(cx, "000000"));
		response.read();
		return response;
	}

	@Test
	public void splitsMessageAndControlSequences() throws Exception {
		TapServerResponse r = read("110 1.8\r\u0006\r\u001b[p\r");
		assertEquals("110 1.8", r.getMessage());
		assertTrue(r.gotACK());
		assertEquals("\u001b[p", r.getControlSeq2());

		r = read("115 Goodbye\r\u001b\u0004\r");
		assertEquals("115 Goodbye", r.getMessage());
		assertEquals("\u001b\u0004", r.getControlSeq());

		r = read("Invalid pager ID\r\u001e\r");
		assertTrue(r.gotRS());
		r = read("\u0015\r");
		assertTrue(r.gotNAK());
		assertEquals("", r.getMessage());

		// No CR at the end: all of it is the message
		r = read("ID=");
		assertEquals("ID=", r.getMessage());
		assertEquals("", r.getControlSeq());
	}

	@Test
	public void dropsOnlyTheLineFeedsAfterCarriageReturns() throws Exception {
		TapServerResponse r = read("211 Message\naccepted\r\n\u0006\r\n");
		assertEquals("211 Message\naccepted\r\u0006\r", r.getRaw());
		assertEquals("211 Message\naccepted", r.getMessage());
		assertTrue(r.gotACK());
	}

}
