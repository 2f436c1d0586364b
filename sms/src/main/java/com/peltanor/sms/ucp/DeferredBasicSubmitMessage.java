package com.peltanor.sms.ucp;

import com.peltanor.sms.SmsException;

/**
Message sent to submit a short message whose delivery may be deferred.
The short message may be of the type: alphanumeric or numeric.
*/
public class DeferredBasicSubmitMessage extends UcpMessage {

	/**
	 * Address of the subscriber called.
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
	/**
	 * Group addresses. Their number is sent before them.
	 */
	public String[] GAs = new String[0];
	/**
	 * Repetition request.
	 */
	public String repetitionRequest = "";
	/**
	 * Priority request.
	 */
	public String priorityRequest = "";
	/**
	 * Legitimisation code for a priority message.
	 */
	public String legitimisationCodePriority= "";
	/**
	 * Marks the short message as urgent.
	 */
	public String urgentMessage = "";
	/**
	 * Legitimisation code for an urgent message.
	 */
	public String legitimisationCodeUrgentMessage= "";
	/**
	 * Reverse charging request.
	 */
	public String reverseCharing = "";
	/**
	 * Legitimisation code for reverse charging.
	 */
	public String legitimisationCodeReverseCharging = "";
	/**
	 * Deferred delivery request.
	 */
	public String deferredDelivery = "0";
	/**
	 * Date and time at which the message has to be delivered.
	 */
	public String deferredDeliveryTime = "";
	/**
	 * Message type: "2" for a numeric message, "3" for an alphanumeric message.
	 * It is set by toBytes() depending on whether a numeric message is present.
	 */
	public String messageType = "";
	/**
	 * Digit message. Used when it is not empty.
	 */
	public String numericMessage		= "";
	/**
	 * Alphanumeric message. Used when the numeric message is empty.
	 */
	public String alphaMessage = "";


	public DeferredBasicSubmitMessage() {
		headerOT = UcpMessage.OP_BASIC_DEFERRED_SUBMIT;
	}

	public byte[] toBytes() throws SmsException {
		// Clearing first keeps repeated calls from appending a second copy of every field.
		data.removeAllElements();

		addField(recipient);
		addField(originator);
		addField(password);
		// The count goes before the addresses so a reader knows how many fields follow; an empty
		// array sends "0".
		addField(""+GAs.length);

		for (int i = 0; i < GAs.length; i++) {
			addField(GAs[i]);
		}

		addField(repetitionRequest);
		addField(priorityRequest);
		addField(legitimisationCodePriority);
		addField(urgentMessage);
		addField(legitimisationCodeUrgentMessage);
		addField(reverseCharing);
		addField(legitimisationCodeReverseCharging);
		addField(deferredDelivery);
		addField(deferredDeliveryTime);

		// A non-empty numeric message always selects type "2" and alphaMessage is then not sent.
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

	public DeferredBasicSubmitMessage(byte[] b) throws Exception  {
		super(b);

		// i tracks the field index because the group addresses make every later position variable.
		int i = 0;
		int numberGAS = 0;

		if (getDataFieldsCount() > i) {
			recipient = getField(i);
		}
		i++;
		if (getDataFieldsCount() > i) {
			originator = getField(i);
		}
		i++;
		if (getDataFieldsCount() > i) {
			password = getField(i);
		}
		i++;
		if (getDataFieldsCount() > i) {
			// A non-numeric count field makes parseInt throw NumberFormatException out of the
			// constructor.
			numberGAS = Integer.parseInt(getField(i));
		}
		i++;
		// Rejects a negative count, or one larger than the fields left, before allocating the
		// array; e.g. 3 addresses need at least 3 fields after index 3.
		if (numberGAS < 0 || numberGAS > getDataFieldsCount() - i) {
			throw new Exception("Invalid number of group addresses: " + numberGAS);
		}
		 // Entries stay null only if fields run short, which the check above already rules out.
		 GAs = new String[numberGAS];
		for (int j = 0; j < numberGAS; j++) {
			if (getDataFieldsCount() > i) {
				GAs[j] = getField(i);
			}
			i++;
		}
		if (getDataFieldsCount() > i) {
			repetitionRequest = getField(i);
		}
		i++;
		if (getDataFieldsCount() > i) {
			priorityRequest = getField(i);
		}
		i++;
		if (getDataFieldsCount() > i) {
			legitimisationCodePriority = getField(i);
		}
		i++;
		if (getDataFieldsCount() > i) {
			urgentMessage = getField(i);
		}
		i++;
		if (getDataFieldsCount() > i) {
			legitimisationCodeUrgentMessage = getField(i);
		}
		i++;
		if (getDataFieldsCount() > i) {
			reverseCharing = getField(i);
		}
		i++;
		if (getDataFieldsCount() > i) {
			legitimisationCodeReverseCharging = getField(i);
		}
		i++;
		if (getDataFieldsCount() > i) {
			deferredDelivery = getField(i);
		}
		i++;
		if (getDataFieldsCount() > i) {
			deferredDeliveryTime = getField(i);
		}
		i++;
		// Type and text are read only as a pair; a trailing type with no text is left unread.
		if (getDataFieldsCount() > i+1) {
			messageType = getField(i);
			i++;
			if (messageType.compareTo("2") == 0) {
				numericMessage = getField(i);
			} else {
				alphaMessage = Ucp.decodeIRA(getField(i));
			}

			i++;
		}
	}
}
