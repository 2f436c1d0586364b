package com.peltanor.sms.tap;

import java.io.IOException;

/** This exceptions is used to indicate a generic TAP problem */
public class TapException extends IOException{

	/**
	 * A subclass of IOException, so it passes through the same throws clauses as the stream
	 * errors.
	 */
	public TapException() {
		super();
	}

	public TapException(String s) {
		super(s);
	}
}
