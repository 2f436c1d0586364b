package com.peltanor.sms;

/**
 * Exception thrown by the package
 */

public class SmsException extends Exception
{
	/**
	 * Constructs an exception
	 * @param s Detailed message
	 */
	public SmsException(String s)
	{
		// Carries only a message; the adapters themselves report failure through return values.
		super(s);
	}
}
