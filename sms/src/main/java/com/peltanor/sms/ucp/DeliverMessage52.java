/*
 * Series-50 deliver operation tagged OP_SERIE50_DELIVER, reusing Serie50Message's fields, encoding
 * and parsing unchanged.
 */
package com.peltanor.sms.ucp;

public class DeliverMessage52 extends Serie50Message {
	public DeliverMessage52() {
		super();
		headerOT = OP_SERIE50_DELIVER;
	}
	public DeliverMessage52(byte[] b) throws Exception {
		super(b);
	}

}
