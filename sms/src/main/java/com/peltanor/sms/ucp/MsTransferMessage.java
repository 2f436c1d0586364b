/*
 * Builds and parses a UCP submit operation (OP_SUBMIT) carrying recipient, originator, password,
 * notification, deferred-delivery and validity settings plus one text message. toBytes appends the
 * ten fields in a fixed order, passes the text through Ucp.convertIRA and leaves final encoding to
 * UcpMessage.toBytes. The byte constructor reads the same positions back and decodes the text with
 * Ucp.decodeIRA.
 */
package com.peltanor.sms.ucp;

import com.peltanor.sms.SmsException;

public class MsTransferMessage extends UcpMessage {
	public MsTransferMessage() {
		headerOT = OP_SUBMIT;
	}

	/**
	 * Address of the subscriber called; sent and read as field 0.
	 */
	public String recipient= "";
	/**
	 * Address of the subscriber calling.
	 */
	public String originator	= "";
	/**
	 * Login password necessary to submit a short message.
	 */
	public String password = "";
	public String notificationRequest= "0";
	public String notificationAddress	= "";
	public String notificationPID = "";
	public String deferredDelivery= "0";
	public String deferredDeliveryTime = "";
	public String validityPeriod= "";
	public String message = "";

	public byte[] toBytes() throws SmsException {
		// Clearing first lets toBytes run more than once without fields from an earlier call
		// piling up.
		data.removeAllElements();

		addField(recipient);
		addField(originator);
		addField(password);
		addField(notificationRequest);
		addField(notificationAddress);
		addField(notificationPID);
		addField(deferredDelivery);
		addField(deferredDeliveryTime);
		addField(validityPeriod);

		addField(Ucp.convertIRA(message));

		return super.toBytes();
	}

	public MsTransferMessage (byte[] b) throws Exception  {
		super(b);

		// Fields missing from the end keep their defaults: a frame with 3 data fields sets only
		// recipient, originator and password, while notificationRequest stays "0".
		if (getDataFieldsCount() > 0) {
			recipient = getField(0);

			if (getDataFieldsCount() > 1)
				originator = getField(1);
			if (getDataFieldsCount() > 2)
				password = getField(2);
			if (getDataFieldsCount() > 3)
				notificationRequest = getField(3);
			if (getDataFieldsCount() > 4)
				notificationAddress = getField(4);
			if (getDataFieldsCount() > 5)
				notificationPID = getField(5);
			if (getDataFieldsCount() > 6)
				deferredDelivery = getField(6);
			if (getDataFieldsCount() > 7)
				deferredDeliveryTime = getField(7);
			if (getDataFieldsCount() > 8)
				validityPeriod = getField(8);
			if (getDataFieldsCount() > 9)
				message = Ucp.decodeIRA(getField(9));
	}

	}
}
