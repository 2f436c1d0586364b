/*
 * Checks that each UCP operation class survives toBytes followed by UcpMessage.parse. roundTrip
 * asserts that the parsed class and operation type match, and returns the parsed message for field
 * checks. The cases are the basic, multiple, deferred and MS transfer submits, and all eight
 * series-50 classes with alphanumeric, numeric and transparent bodies. Further cases cover 7-bit
 * packing of alphanumeric originators, ACK and NACK responses, and frames parse rejects for a
 * missing STX, a wrong length, a wrong checksum or an unsupported operation.
 */
package com.peltanor.sms.ucp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Frames: toBytes then UcpMessage.parse for each operation class, and what parse refuses.
 */
public class UcpMessageTest {

	/**
	 * Only the class and headerOT are compared here; each test then checks the fields it cares
	 * about.
	 */
	static UcpMessage roundTrip(UcpMessage m) throws Exception {
		UcpMessage parsed = UcpMessage.parse(m.toBytes());
		assertEquals(m.getClass(), parsed.getClass());
		assertEquals(m.headerOT, parsed.headerOT);
		return parsed;
	}

	@Test
	public void submitOperationsKeepTheirFields() throws Exception {
		BasicSubmitMessage basic = new BasicSubmitMessage();
		basic.recipient = "5551234";
		basic.originator = "5550000";
		basic.alphaMessage = "Basic @ 1$";
		BasicSubmitMessage b = (BasicSubmitMessage) roundTrip(basic);
		assertEquals("5551234", b.recipient);
		assertEquals("5550000", b.originator);
		assertEquals("3", b.messageType);
		// The parsed text comes back with getSufix() appended, so the expected value adds it too.
		// messageType 3 marks an alphanumeric body, 2 a numeric one and 4 a transparent one.
		assertEquals("Basic @ 1$" + basic.getSufix(), b.alphaMessage);

		// Æ and æ each have their own IRA code
		basic.alphaMessage = "Æble æble";
		b = (BasicSubmitMessage) roundTrip(basic);
		assertEquals("Æble æble" + basic.getSufix(), b.alphaMessage);

		// alphaMessage is still set, yet the message comes back as type 2, so the numeric body
		// takes precedence.
		basic.numericMessage = "0123";
		b = (BasicSubmitMessage) roundTrip(basic);
		assertEquals("2", b.messageType);
		assertEquals("0123", b.numericMessage);

		MultipleBasicSubmitMessage multiple = new MultipleBasicSubmitMessage();
		multiple.recipients = new String[] { "5551234", "5551235" };
		multiple.originator = "5550000";
		multiple.alphaMessage = "to both";
		MultipleBasicSubmitMessage mu = (MultipleBasicSubmitMessage) roundTrip(multiple);
		assertArrayEquals(multiple.recipients, mu.recipients);
		assertEquals("5550000", mu.originator);
		// Unlike BasicSubmitMessage, the multiple submit's text comes back with no suffix added.
		assertEquals("to both", mu.alphaMessage);

		DeferredBasicSubmitMessage deferred = new DeferredBasicSubmitMessage();
		deferred.recipient = "5551234";
		deferred.GAs = new String[] { "77", "78" };
		deferred.urgentMessage = "1";
		deferred.deferredDelivery = "1";
		deferred.deferredDeliveryTime = "241226120000";
		deferred.alphaMessage = "later";
		DeferredBasicSubmitMessage d = (DeferredBasicSubmitMessage) roundTrip(deferred);
		assertArrayEquals(deferred.GAs, d.GAs);
		assertEquals("1", d.urgentMessage);
		assertEquals("241226120000", d.deferredDeliveryTime);
		assertEquals("later" + deferred.getSufix(), d.alphaMessage);

		MsTransferMessage transfer = new MsTransferMessage();
		transfer.recipient = "5551234";
		transfer.validityPeriod = "0101251200";
		transfer.message = "transfer";
		MsTransferMessage t = (MsTransferMessage) roundTrip(transfer);
		assertEquals("5551234", t.recipient);
		assertEquals("0101251200", t.validityPeriod);
		assertEquals("transfer", t.message);
	}

	@Test
	public void serie50OperationsKeepTheirFields() throws Exception {
		Serie50Message[] all = { new TransferMessage51(), new DeliverMessage52(), new DeliverNotification53(),
				new ModifyMessage54(), new InquiryMessage55(), new DeleteMessage56(), new InquiryMessageResponse57(),
				new DeleteMessageResponse58() };
		for (Serie50Message m : all) {
			m.recipient = "5551234";
			m.originator = "5550000";
			m.notificationRequest = "1";
			m.alphaMessage = m.getClass().getSimpleName();
			m.messageClass = "1";
			Serie50Message p = (Serie50Message) roundTrip(m);
			assertEquals("5551234", p.recipient);
			assertEquals("5550000", p.originator);
			assertEquals("1", p.notificationRequest);
			assertEquals(m.alphaMessage + m.getSufix(), p.alphaMessage);
			assertEquals("1", p.messageClass);
			// Every series-50 class comes back with originatorType 1139 although the test never
			// sets it.
			assertEquals("1139", p.originatorType);
		}

		TransferMessage51 numeric = new TransferMessage51();
		numeric.recipient = "5551234";
		numeric.numericMessage = "4321";
		numeric.replyPath = "1";
		TransferMessage51 n = (TransferMessage51) roundTrip(numeric);
		assertEquals("2", n.messageType);
		assertEquals("4321", n.numericMessage);
		assertEquals("1", n.replyPath);

		TransferMessage51 transparent = new TransferMessage51();
		transparent.recipient = "5551234";
		transparent.originator = "5550000";
		// Transparent data goes out as hex pairs: bytes 1, 2, 3 and 0xFF become 010203FF, after
		// type 4 and a bit count of 32, four bytes times eight.
		transparent.trasparentMessage = new byte[] { 1, 2, 3, (byte) 0xFF };
		transparent.numberBits = "32";
		assertTrue(new String(transparent.toBytes()).contains("/4/32/010203FF/"));
		TransferMessage51 t = (TransferMessage51) roundTrip(transparent);
		assertEquals("4", t.messageType);
		assertEquals("32", t.numberBits);
		assertArrayEquals(transparent.trasparentMessage, t.trasparentMessage);
		assertEquals("1139", t.originatorType);
	}

	@Test
	public void alphanumericOriginatorIsPackedTo7Bits() throws Exception {
		// Ten 7-bit characters take 70 bits, which fill nine bytes, or 18 hex digits. The leading
		// 12 is 18 in hex, the count of digits that follow it.
		assertEquals("12E8329BFD4697D9EC37", Ucp.convert7BitsTo8("hellohello"));
		assertEquals("hellohello", Ucp.convert8BitsTo7("12E8329BFD4697D9EC37"));

		TransferMessage51 m = new TransferMessage51();
		m.recipient = "5551234";
		m.originator = "Peltanor";
		// With originatorType 5039, toBytes packs the originator, so the name never appears as
		// plain text in the frame; parse unpacks it again.
		m.originatorType = "5039";
		m.alphaMessage = "from a name";
		byte[] frame = m.toBytes();
		assertFalse(new String(frame).contains("Peltanor"));
		assertEquals("Peltanor", ((TransferMessage51) UcpMessage.parse(frame)).originator);
	}

	@Test
	public void responsesKeepTheirFields() throws Exception {
		ResponseMessage ack = new ResponseMessage();
		ack.headerTRN = "42";
		ack.headerOT = "51";
		ack.Response = "A";
		ack.validity = "010125120000";
		ack.systemMessage = "5551234:241226120000";
		ResponseMessage a = (ResponseMessage) roundTrip(ack);
		assertEquals("R", a.headerO_R);
		assertEquals("42", a.headerTRN);
		assertEquals("010125120000", a.validity);
		assertEquals("5551234:241226120000", a.systemMessage);

		ResponseMessage nack = new ResponseMessage();
		nack.headerOT = "01";
		nack.Response = "N";
		nack.errorCode = "02";
		nack.errorDescription = "Syntax error";
		ResponseMessage n = (ResponseMessage) UcpMessage.parse(nack.toBytes());
		assertEquals("N", n.Response);
		assertEquals("02", n.errorCode);
		assertEquals("Syntax error", n.errorDescription);
		assertEquals("", n.systemMessage);

		// An acknowledgement of the 01 to 30 operations carries only the system message
		UcpMessage shortAck = new UcpMessage();
		shortAck.headerO_R = "R";
		shortAck.headerOT = "01";
		shortAck.addField("A");
		shortAck.addField("5551234:241226120000");
		a = (ResponseMessage) UcpMessage.parse(shortAck.toBytes());
		assertEquals("5551234:241226120000", a.systemMessage);
		assertEquals("", a.validity);
	}

	/**
	 * fail throws an AssertionError, which is not an Exception, so it escapes the catch and fails
	 * the test when parse accepts the frame.
	 */
	static void assertRefused(byte[] frame, String reason) {
		try {
			UcpMessage.parse(frame);
			fail("parsed: " + new String(frame));
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(reason));
		}
	}

	@Test
	public void parseRefusesBadFrames() throws Exception {
		MsTransferMessage m = new MsTransferMessage();
		m.recipient = "5551234";
		byte[] good = m.toBytes();

		assertRefused(new String(good).substring(1).getBytes(), "STX not found");

		byte[] longer = good.clone();
		// Byte 4 lies in the length field, so writing 9 there makes the stated length disagree
		// with the real frame size.
		longer[4] = '9';
		assertRefused(longer, "Length field does not match message size");

		byte[] sum = good.clone();
		// The second-to-last byte is a checksum digit before ETX; swapping it between 0 and 1
		// always changes it, whatever digit was there.
		sum[sum.length - 2] = (byte) (sum[sum.length - 2] == '0' ? '1' : '0');
		assertRefused(sum, "Checksum does not match");

		// The OpenSession60 frame is built normally, yet parse does not accept operation 60.
		assertRefused(new OpenSession60().toBytes(), "Command not supported");
	}

}
