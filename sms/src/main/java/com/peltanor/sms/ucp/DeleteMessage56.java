/*
 * Series-50 delete operation: sets headerOT to OP_SERIE50_DELETE and otherwise inherits all
 * Serie50Message handling.
 */
package com.peltanor.sms.ucp;

public class DeleteMessage56 extends Serie50Message {
	public DeleteMessage56() {
		super();
		headerOT = OP_SERIE50_DELETE;
	}
	public DeleteMessage56(byte[] b) throws Exception {
		super(b);
	}
}
