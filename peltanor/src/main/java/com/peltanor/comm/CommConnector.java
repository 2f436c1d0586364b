package com.peltanor.comm;

import com.peltanor.util.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Subclasses must set in and out in open(). TapSender reads and writes these public streams
 * directly.
 */
public abstract class CommConnector {

	/*
	 * ******************* PUBLIC PROPERTIES ********************
	 */

	/**
	 * Input stream
	 */
	public InputStream in;
	/**
	 * Output stream
	 */
	public OutputStream out;
	/**
	 * Logger used for debugging. If null, won't be used.
	 */
	public Logger logger = null;

	/*
	 * ******************* DON'T TOUCH ANY STUFF BELOW ********************
	 */

	protected CommConnector() {

	}

	/**
	 * Establishes the physical connection and opens all streams.
	 */

	abstract public void open() throws CommException, IOException;

	/**
	 * Closes the connection, freeing the communication resources and all
	 * streams
	 */

	abstract public void close();

}
