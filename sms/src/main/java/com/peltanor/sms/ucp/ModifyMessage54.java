/*
 * Series-50 modify operation: sets headerOT to OP_SERIE50_MODIFY and otherwise inherits all
 * Serie50Message handling.
 */
package com.peltanor.sms.ucp;

public class ModifyMessage54 extends Serie50Message {
	public ModifyMessage54() {
		super();
		headerOT = OP_SERIE50_MODIFY;
	}
	public ModifyMessage54(byte[] b) throws Exception {
		super(b);
	}
}
