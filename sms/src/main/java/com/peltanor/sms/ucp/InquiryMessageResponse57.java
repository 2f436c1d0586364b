/*
 * Series-50 message tagged OP_SERIE50_RESPONSE_INQUIRY, with all fields, encoding and parsing
 * taken from Serie50Message.
 */
package com.peltanor.sms.ucp;

public class InquiryMessageResponse57 extends Serie50Message {
	public InquiryMessageResponse57() {
		super();
		headerOT = OP_SERIE50_RESPONSE_INQUIRY;
	}
	public InquiryMessageResponse57(byte[] b) throws Exception {
		super(b);
	}
}
