/*
 * Series-50 message tagged OP_SERIE50_RESPONSE_DELETE, with all fields, encoding and parsing taken
 * from Serie50Message.
 */
package com.peltanor.sms.ucp;

public class DeleteMessageResponse58 extends Serie50Message {
	public DeleteMessageResponse58() {
		super();
		headerOT = OP_SERIE50_RESPONSE_DELETE;
	}
	public DeleteMessageResponse58(byte[] b) throws Exception {
		super(b);
	}
}
