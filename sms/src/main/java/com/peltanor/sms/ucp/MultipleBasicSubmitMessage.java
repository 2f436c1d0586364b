/*
 * Builds and parses a UCP multiple basic submit, which sends one numeric or alphanumeric message
 * to a list of recipients. The field list is the recipient count, each recipient, then originator,
 * password, message type and the message. The byte constructor walks this layout with a running
 * counter, because the count decides where every later field sits.
 */
package com.peltanor.sms.ucp;

import com.peltanor.sms.SmsException;

/**
Message sent to submit a short message to several recipients.
The short message may be of the type: alphanumeric or numeric.
*/
public class MultipleBasicSubmitMessage extends UcpMessage {

	public String[] recipients= {};
	public String originator	= "";
	public String password = "";
	public String messageType = "";
	public String numericMessage		= "";
	public String alphaMessage = "";

	public byte[] toBytes() throws SmsException {
		data.removeAllElements();

		addField(""+recipients.length);

		for (int i = 0; i < recipients.length; i++) {
			addField(recipients[i]);
		}

		addField(originator);
		addField(password);

		// messageType is recomputed on every call, so a value set by the caller is overwritten: a
		// non-empty numeric message gives "2", otherwise "3" with the alphanumeric text
		// IRA-converted.
		if (numericMessage.length() > 0)
			messageType = "2";
		else
			messageType = "3";

		addField(messageType);

		if (messageType.compareToIgnoreCase("2") == 0)
			addField(numericMessage);
		else
			addField(Ucp.convertIRA(alphaMessage));

		return super.toBytes();
	}

	public MultipleBasicSubmitMessage() {
		headerOT = UcpMessage.OP_MULTIPLE_BASIC_SUBMIT;
	}

	public MultipleBasicSubmitMessage (byte[] b) throws Exception  {
		super(b);
		int counter = 0;
		int numberRecipients = 0;

		if (getDataFieldsCount() > counter) {
			numberRecipients = Integer.parseInt(getField(counter));
		}
		counter++;
		// The count is checked against the fields left after it, so a count of 5 with only 3 more
		// fields throws instead of reading past the end.
		if (numberRecipients < 0 || numberRecipients > getDataFieldsCount() - counter) {
			throw new Exception("Invalid number of recipients: " + numberRecipients);
		}
		 recipients = new String[numberRecipients];
		for (int j = 0; j < numberRecipients; j++) {
			if (getDataFieldsCount() > counter) {
				recipients[j] = getField(counter);
			}
			counter++;
		}
		if (getDataFieldsCount() > counter) {
			originator = getField(counter);
		}
		counter++;
		if (getDataFieldsCount() > counter) {
			password = getField(counter);
		}
		counter++;
		// Type and message are read only as a pair, which needs at least two fields from counter
		// onward.
		if (getDataFieldsCount() > counter+1) {
			messageType = getField(counter);
			counter++;
			if (messageType.compareTo("2") == 0) {
				numericMessage = getField(counter);
			} else {
				alphaMessage = Ucp.decodeIRA(getField(counter));
			}

			counter++;
		}

	}
}
