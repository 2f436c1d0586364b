/*
 * Series-50 message tagged OP_SERIE50_DELIVER_NOTIFICATION, with all fields, encoding and parsing
 * taken from Serie50Message.
 */
package com.peltanor.sms.ucp;

public class DeliverNotification53 extends Serie50Message {
	public DeliverNotification53() {
		super();
		headerOT = OP_SERIE50_DELIVER_NOTIFICATION;
	}
	public DeliverNotification53(byte[] b) throws Exception {
		super(b);
	}
}
