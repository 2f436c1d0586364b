/*
 * Encodes and decodes the long fixed-position field list shared by the 50-series UCP operations;
 * the subclasses only choose the operation type. toBytes clears the field list and appends every
 * field in order. On the way it picks the message type from whichever body is filled and converts
 * the originator and text where needed, then hands off to UcpMessage.toBytes. The byte constructor
 * reads the same positions back and leaves fields missing from the end at their defaults. Fields
 * after the message body are found with a running position, since the decoded body layout can
 * shift them.
 */
package com.peltanor.sms.ucp;

import com.peltanor.sms.SmsException;

import java.util.HexFormat;

/**
Base class of the 50-series operations, holding the fields they share.
 */
public class Serie50Message extends UcpMessage {
	/**
	 * Address of the recipient.
	 */
	public String recipient = "";
	/**
	 * Address of the originator. A non-numeric originator, or one of type "5039",
	 * is sent in 8 bit form.
	 */
	public String originator = "";
	public String password = "";
	public String notificationRequest = "";
	public String notificationAddress = "";
	public String notificationType = "";
	public String notificationPID = "";
	public String lastResortAddressRequest = "";
	public String lastResortAddress = "";
	public String LRADPID = "";
	public String deferredDelivery = "";
	public String deferredDeliveryTime = "";
	public String validityPeriod = "";
	public String replacePID = "";
	public String serviceCentreTimeStamp = "";
	public String deliveryStatus = "";
	public String reasonCode = "";
	public String DSCTS = "";
	/**
	 * Defaults to "3"; toBytes overwrites it only when a body is set, so with all three bodies
	 * empty the current value, default or parsed, is sent as it is.
	 */
	public String messageType = "3";
	public String numberBits = "";
	public String alphaMessage = "";
	public String numericMessage = "";
	/**
	 * Null means no transparent body; any non-null array, even an empty one, makes toBytes send
	 * type "4".
	 */
	public byte[] trasparentMessage = null;
	public String moreMessages = "";
	public String priorityRequested = "";
	public String dcDeprecated = "";
	public String messageClass = "";
	public String replyPath = "";
	public String codePage = "";
	public String replyType = "";
	/**
	 * Defaults to "1139"; the value "5039" forces 8-bit conversion of the originator on encode and
	 * its reversal on decode.
	 */
	public String originatorType = "1139";
	public String PLNMAddress = "";
	public String extraServices = "";
	public String res4 = "";
	public String res5 = "";

	/**
	 * Accepts only ASCII '0' to '9' and returns true for an empty string, so an empty originator
	 * is sent unconverted.
	 */
	protected boolean isNumeric(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) < '0' || s.charAt(i) > '9')
				return false;
		}
		return true;
	}

	public byte[] toBytes() throws SmsException {
		// Clearing first keeps repeated toBytes calls from appending to fields left by an earlier
		// call.
		data.removeAllElements();

		addField(recipient);

		// For example, "12345" with type "1139" is added as it is, while "ABC", or any originator
		// with type "5039", goes through Ucp.convert7BitsTo8.
		if (isNumeric(originator) && originatorType.compareToIgnoreCase("5039") != 0)
			addField(originator);
		else
			addField(Ucp.convert7BitsTo8(originator));
		addField(password);
		addField(notificationRequest);
		addField(notificationAddress);
		addField(notificationType);
		addField(notificationPID);
		addField(lastResortAddressRequest);
		addField(lastResortAddress);
		addField(LRADPID);
		addField(deferredDelivery);
		addField(deferredDeliveryTime);
		addField(validityPeriod);
		addField(replacePID);
		addField(serviceCentreTimeStamp);
		addField(deliveryStatus);
		addField(reasonCode);
		addField(DSCTS);

		// Later checks win, so transparent beats alphanumeric and alphanumeric beats numeric: with
		// both numeric and alpha text set, the type is "3" and the numeric text is not sent.
		if (numericMessage.length() > 0)
			messageType = "2";

		if (alphaMessage.length() > 0)
			messageType = "3";

		if (trasparentMessage != null)
			messageType = "4";

		addField(messageType);

		// Each of types 2, 3 and 4 writes exactly two fields, an empty one or the bit count
		// followed by the body, so moreMessages and the fields after it keep the same positions.
		if (messageType.compareTo("2") == 0) {
			addField("");
			addField(numericMessage);
		} else if (messageType.compareTo("3") == 0) {
			addField("");
			addField(Ucp.convertIRA(alphaMessage + getSufix()));
		} else if (messageType.compareTo("4") == 0) {
			// Type 4 sends the bit count, then trasparentMessage as upper-case hex digits.
			addField(numberBits);
			addField(HexFormat.of().withUpperCase().formatHex(trasparentMessage));
		}

		addField(moreMessages);
		addField(priorityRequested);
		addField(dcDeprecated);
		addField(messageClass);
		addField(replyPath);
		addField(codePage);
		addField(replyType);
		addField(originatorType);
		addField(PLNMAddress);
		addField(extraServices);
		addField(res4);
		addField(res5);

		return super.toBytes();
	}

	public Serie50Message(byte[] b) throws Exception {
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

		if (getDataFieldsCount() > 3) {
			notificationRequest = getField(3);
		}

		if (getDataFieldsCount() > 4) {
			notificationAddress = getField(4);
		}

		if (getDataFieldsCount() > 5) {
			notificationType = getField(5);
		}

		if (getDataFieldsCount() > 6) {
			notificationPID = getField(6);
		}

		if (getDataFieldsCount() > 7) {
			lastResortAddressRequest = getField(7);
		}

		if (getDataFieldsCount() > 8) {
			lastResortAddress = getField(8);
		}

		if (getDataFieldsCount() > 9) {
			LRADPID = getField(9);
		}

		if (getDataFieldsCount() > 10) {
			deferredDelivery = getField(10);
		}

		if (getDataFieldsCount() > 11) {
			deferredDeliveryTime = getField(11);
		}

		if (getDataFieldsCount() > 12) {
			validityPeriod = getField(12);
		}

		if (getDataFieldsCount() > 13) {
			replacePID = getField(13);
		}

		if (getDataFieldsCount() > 14) {
			serviceCentreTimeStamp = getField(14);
		}

		if (getDataFieldsCount() > 15) {
			deliveryStatus = getField(15);
		}

		if (getDataFieldsCount() > 16) {
			reasonCode = getField(16);
		}

		if (getDataFieldsCount() > 17) {
			DSCTS = getField(17);
		}

		// pos marks where moreMessages is read: 21 after a recognised type 2, 3 or 4 body in
		// fields 19 and 20, but still 20 when the type is another value or there is no field 19.
		int pos = 20;
		if (getDataFieldsCount() > 18) {
			messageType = getField(18);

			if (getDataFieldsCount() > 19) {
				// Types 2 and 3 ignore field 19 and set numberBits to "0"; the text comes from
				// field 20 and is IRA-decoded for type 3.
				if (messageType.compareTo("2") == 0) {
					numberBits = "0";
					numericMessage = getField(20);
					pos++;
				}
				if (messageType.compareTo("3") == 0) {
					numberBits = "0";
					alphaMessage = Ucp.decodeIRA(getField(20));
					pos++;
				}
				if (messageType.compareTo("4") == 0) {
					// Type 4 reads the bit count from field 19 and the transparent message from field 20.
					numberBits = getField(19);
					// HexFormat.parseHex throws IllegalArgumentException on an odd-length or
					// non-hex string, and that exception leaves the constructor.
					trasparentMessage = HexFormat.of().parseHex(getField(20));
					pos++;
				}
			}
		}

		if (getDataFieldsCount() > pos) {
			moreMessages = getField(pos);
		}

		pos++;
		if (getDataFieldsCount() > pos) {
			priorityRequested = getField(pos);
		}

		pos++;
		if (getDataFieldsCount() > pos) {
			dcDeprecated = getField(pos);
		}

		pos++;
		if (getDataFieldsCount() > pos) {
			messageClass = getField(pos);
		}

		pos++;
		if (getDataFieldsCount() > pos) {
			replyPath = getField(pos);
		}

		pos++;
		if (getDataFieldsCount() > pos) {
			codePage = getField(pos);
		}

		pos++;
		if (getDataFieldsCount() > pos) {
			replyType = getField(pos);
		}

		pos++;
		if (getDataFieldsCount() > pos) {
			originatorType = getField(pos);
		}

		// The conversion sits here because originatorType is only known once its field is read. It
		// needs an exact "5039", so an originator that toBytes converted only for being
		// non-numeric stays in its received form.
		if (originatorType.compareTo("5039") == 0)
			originator = Ucp.convert8BitsTo7(originator);

		pos++;
		if (getDataFieldsCount() > pos) {
			PLNMAddress = getField(pos);
		}

		pos++;
		if (getDataFieldsCount() > pos) {
			extraServices = getField(pos);
		}

		pos++;
		if (getDataFieldsCount() > pos) {
			res4 = getField(pos);
		}

		pos++;
		if (getDataFieldsCount() > pos) {
			res5 = getField(pos);
		}
		pos++;

	}

	/**
	 * Leaves every field at its default; subclasses call it and then set headerOT.
	 */
	public Serie50Message() {
	}
}
