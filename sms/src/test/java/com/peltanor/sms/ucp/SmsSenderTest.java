/*
 * Exercises SmsSender over a TcpIpAdapter connected to the SMSC on localhost port 7002,
 * reconnecting before and disconnecting after each test. It checks the ACK of operations 01, 30
 * and 51, and the NACK codes for an empty recipient and a wrong session password. It also sends
 * operation objects built by hand, including two that the SMSC refuses with error 03.
 */
package com.peltanor.sms.ucp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltanor.sms.adapters.TcpIpAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

import stubs.Hosts;

/**
 * SmsSender over TcpIpAdapter, against the stand-in SMSC.
 */
public class SmsSenderTest {

	@ClassRule
	public static Hosts hosts = new Hosts();

	TcpIpAdapter adapter = new TcpIpAdapter();
	SmsSender sender = new SmsSender(adapter);

	@Before
	public void connect() throws Exception {
		adapter.connect("localhost", 7002);
	}

	@After
	public void disconnect() throws Exception {
		adapter.disconnect();
	}

	ResponseMessage response() {
		return (ResponseMessage) sender.getCurrentResponse();
	}

	@Test
	public void submitsAndReadsTheNack() throws Exception {
		sender.createSMS01("5550000", "5551234", "basic submit");
		assertTrue(sender.sendMessage());
		assertTrue(response().systemMessage, response().systemMessage.startsWith("5551234:"));
		sender.createSMS30("5550000", "5551234", "transfer");
		assertTrue(sender.sendMessage());
		sender.createSMS51("5550000", "5551234", "serie 50");
		assertTrue(sender.sendMessage());

		// An empty recipient gets NACK 06 "AdC invalid". sendMessage returns false here, and the
		// reply stays readable through getCurrentResponse.
		sender.createSMS01("5550000", "", "nobody");
		assertFalse(sender.sendMessage());
		assertEquals("06", response().errorCode);
		assertEquals("AdC invalid", response().errorDescription);
	}

	@Test
	public void opensASessionWithThePassword() throws Exception {
		sender.createSMS60("5550000", "wrong");
		assertFalse(sender.sendMessage());
		assertEquals("07", response().errorCode);
		sender.createSMS60("5550000", "secret");
		assertTrue(sender.sendMessage());
	}

	@Test
	public void sendsOperationsBuiltByHand() throws Exception {
		MultipleBasicSubmitMessage multiple = new MultipleBasicSubmitMessage();
		multiple.recipients = new String[] { "5551234", "5551235" };
		multiple.alphaMessage = "to both";
		assertTrue(sender.sendMessage(multiple));

		DeferredBasicSubmitMessage deferred = new DeferredBasicSubmitMessage();
		deferred.recipient = "5551234";
		deferred.deferredDelivery = "1";
		deferred.deferredDeliveryTime = "241226120000";
		deferred.numericMessage = "1234";
		assertTrue(sender.sendMessage(deferred));

		// Operations this SMSC doesn't handle
		ProvisioningOperation61 provisioning = new ProvisioningOperation61();
		provisioning.subtypeOperation = ProvisioningOperation61.STYP_VERIFY_MO;
		for (UcpMessage m : new UcpMessage[] { provisioning, new InquiryMessage55() }) {
			assertFalse(sender.sendMessage(m));
			assertEquals("03", response().errorCode);
			// The NACK carries the operation type of the request, so each refusal matches the
			// operation that caused it.
			assertEquals(m.headerOT, response().headerOT);
		}
	}

}
