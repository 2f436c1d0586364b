package com.peltanor.sms.tap;

/** This exceptions is used to indicate a mal-formed closing */
public class BadCloseException extends TapException{

	/**
	 * Extends TapException, so a handler that treats it differently must come before one for
	 * TapException.
	 */
	public BadCloseException() {
		super();
	}

	public BadCloseException(String s) {
		super(s);
	}

}
