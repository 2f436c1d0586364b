/*
 * Series-50 inquiry operation tagged OP_SERIE50_INQUIRY, reusing Serie50Message's fields, encoding
 * and parsing unchanged.
 */
package com.peltanor.sms.ucp;

public class InquiryMessage55 extends Serie50Message {
	public InquiryMessage55() {
		super();
		headerOT = OP_SERIE50_INQUIRY;
	}
	public InquiryMessage55(byte[] b) throws Exception {
		super(b);
	}
}
