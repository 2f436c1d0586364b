package com.peltanor.comm;

import java.io.IOException;

/**
 * Sub-class of IOException, used to indicate comm related errors
 */
public class CommException extends IOException {

	/**
	 * Being an IOException, it is caught by any IOException handler, so it must be caught first
	 * where it needs different handling.
	 */
	public CommException() {
		super();
	}

	public CommException(String s) {
		super(s);
	}

}
