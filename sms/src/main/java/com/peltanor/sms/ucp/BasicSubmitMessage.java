package com.peltanor.sms.ucp;

import com.peltanor.sms.SmsException;

/**
Message sent to submit a short message.
The short message may be of the type: alphanumeric or numeric.
*/
public class BasicSubmitMessage extends UcpMessage {
	public BasicSubmitMessage() {
		headerOT = UcpMessage.OP_BASIC_SUBMIT;
	}

	/**
	 * Address of the subscriber called.
	 */
	public String recipient = "";
	/**
	 * Address of the subscriber calling.
	 */
	public String originator = "";
	/**
	 * Login password necessary to send a short message.
	 */
	public String password = "";
	/**
	 * Message type: "2" for a numeric message, "3" for an alphanumeric message.
	 * It is set by toBytes() depending on whether a numeric message is present.
	 */
	public String messageType = "";
	/**
	 * Digit message. Used when it is not empty.
	 */
	public String numericMessage = "";
	/**
	 * Alphanumeric message. Used when the numeric message is empty.
	 */
	public String alphaMessage = "";

	public byte[] toBytes() throws SmsException {
		// Fields are rebuilt from scratch on every call, so calling toBytes() twice never
		// duplicates fields.
		data.removeAllElements();

		addField(recipient);
		addField(originator);
		addField(password);

		// A non-empty numeric message always wins; alphaMessage is then ignored and messageType is
		// overwritten.
		if (numericMessage.length() > 0)
			messageType = "2";
		else
			messageType = "3";

		addField(messageType);

		if (messageType.compareToIgnoreCase("2") == 0)
			addField(numericMessage);
		else
			addField(Ucp.convertIRA(alphaMessage + getSufix()));

		return super.toBytes();
	}

	public BasicSubmitMessage(byte[] b) throws Exception {
		super(b);

		if (getDataFieldsCount() > 0) {
			recipient = getField(0);
		}

		if (getDataFieldsCount() > 1) {
			originator = getField(1);
		}

		if (getDataFieldsCount() > 2) {
			password = getField(2);
		}

		// Type and text are read only when both fields 3 and 4 exist; with four fields the type
		// stays empty.
		if (getDataFieldsCount() > 4) {
			messageType = getField(3);
			// Decoding is the inverse of toBytes(): type "2" is kept as is, any other type is
			// IRA-decoded.
			if (messageType.compareTo("2") == 0) {
				numericMessage = getField(4);
			} else {
				alphaMessage = Ucp.decodeIRA(getField(4));
			}
		}

	}
}
