/*
 * Builds and parses UCP result messages; both constructors mark headerO_R as "R". The first field,
 * Response, decides how the rest are read and written: an acknowledgement carries validity and a
 * system message, anything else carries an error code and description.
 */
package com.peltanor.sms.ucp;

import com.peltanor.sms.SmsException;

/**
 * Answer to an operation message (O message).
 * The answer may be of the type acknowledgement ("A") or negative response ("N").
 */
public class ResponseMessage extends UcpMessage {
	public String Response = "00";
	public String errorCode = "";
	public String errorDescription = "";
	public String systemMessage = "";
	public String validity = "";

	public ResponseMessage(byte[] b) throws Exception {
		super(b);
		headerO_R = "R";

		if (getDataFieldsCount() > 0) {
			Response = getField(0);
		}

		// For "A", a frame with exactly two fields holds only the system message in field 1; three
		// or more put validity in field 1 and the system message in field 2.
		if (Response.compareToIgnoreCase("A") == 0) {
			if (getDataFieldsCount() == 2) {
				systemMessage = getField(1);
			}
			if (getDataFieldsCount() > 2) {
				validity = getField(1);
				systemMessage = getField(2);
			}
		}

		if (Response.compareToIgnoreCase("N") == 0) {
			if (getDataFieldsCount() > 1) {
				errorCode = getField(1);
			}
			if (getDataFieldsCount() > 2) {
				errorDescription = getField(2);
			}
		}
	}

	public ResponseMessage() {
		headerO_R = "R";
	}

	public byte[] toBytes() throws SmsException {
		data.removeAllElements();

		addField(Response);

		// Any Response other than "A" is written with error code and description, so Response must
		// be set before toBytes is called.
		if (Response.compareToIgnoreCase("A") == 0) {
			addField(validity);
			addField(systemMessage);
		} else {
			addField(errorCode);
			addField(errorDescription);
		}

		return super.toBytes();
	}

}
