package com.peltanor.sms.tap;

import com.peltanor.util.logging.Logger;

import java.io.IOException;

/**
 * Gets a server response and parses it into control sequence and
 * actual message. 
 */
class TapServerResponse {
	
	protected TapSender sender; 
	public TapServerResponse(TapSender sender){
		
		this.sender = sender;
		
	}
	
	/**
	 * Raw response from server, with LF's following a CR removed.
	 */
	private String raw;
	protected String getRaw(){ return raw; }
	
	/**
	 * The rest of the message, normally the field from the last command sent to server
	 */
	private String message = ""; 
	protected String getMessage(){ return message; }
	
	/** 
	 * First control sequence (ie. ACK, NAK, RS).
	 */
	private String control_seq_1 = "";
	protected String getControlSeq(){return control_seq_1;}
	
	/** 
	 * Second control sequence - might not appear in responses
	 */
	private String control_seq_2 = "";
	protected String getControlSeq2(){return control_seq_2;}
	
	/**
	 * Shorhands for the most usual checks
	 */
	protected boolean gotACK(){return control_seq_1.equals(TapSender.ACK);}
	protected boolean gotNAK(){return control_seq_1.equals(TapSender.NAK);}
	protected boolean gotRS(){return control_seq_1.equals(TapSender.RS);}
	
	
	protected void read() throws TapException, IOException{
		
		/* Read data from server */

		int avail = 0, i = 0;

		this.raw = "";
		this.message = "";
		this.control_seq_1 = "";
		this.control_seq_2 = "";

		/*
		 * Wait for the server to send a response, up to 5 times,
		 * doubling the delay each time.
		 */

		i = 0;
		int waitTime = 200;

		// Waits 200, 400, 800, 1600 and 3200 ms, stopping at the first check that finds bytes.
		// After five empty checks, about 6.2 seconds in all, it gives up.
		while (avail == 0 && i++ < 5) {

			softDelay(waitTime);

			waitTime *= 2;

			avail = sender.cx.in.available();

			if (avail == 0 && sender.logger != null)
				sender.logger.fine("No response - retry " + i);

		}

		if (avail == 0)
			sender.throwTapException("No server response to last command");

		if (sender.logger != null)
			sender.logger.fine("Response has " + avail + " chars: ");

		// Only the bytes available at that moment are read, so a response still arriving is cut
		// short here.
		byte[] aLine = new byte[avail];
		sender.cx.in.read(aLine);
		
		this.raw = removeLF(aLine);
		
		if (sender.logger != null)
			sender.logger.fine(" << " + TapSender.printableString(this.raw) + " >>");

		parseRaw();
		
		if (sender.logger != null)
			sender.logger.finer("MSG= " + TapSender.printableString(this.getMessage())
				+ " CS1= " + TapSender.printableString(getControlSeq())
				+ " CS2= " + TapSender.printableString(getControlSeq2()));
				

		
	}
	
	private void parseRaw() {
		
		message = ""; control_seq_1 = ""; control_seq_2 = "";

		if(raw.length() == 0) { message = raw; return; }
			
		// A response is split into parts only when it ends in CR. Anything else is kept whole as
		// the message.
		int i0 = raw.lastIndexOf(TapSender.CR);

		if(i0 < 0 || i0 != (raw.length() - 1)) { message = raw; return; }
		
		if(raw.length() == 1) { message = raw; return; }
				
		// Searches backwards from just before the final CR to find where the last field starts.
		int i1 = raw.lastIndexOf(TapSender.CR,i0 - 1);

		// If two CRs are adjacent the last field is empty, so the whole raw text is treated as the
		// message.
		if(i0 > (i1+1)) {
			
			control_seq_1 = raw.substring(i1+1, i0);

			// If the text before the control sequence is empty or a single CR, there is nothing
			// more to parse.
			if(i1 <= 0) return;

			i0 = i1;
			
			i1 = raw.lastIndexOf(TapSender.CR, i0 - 1);

			if(i1 < 0 || i1 == i0-1){
				
				message = raw.substring(0, i0);  
				return;
				
			} else if(raw.charAt(i1+1) < 0x20)  {
				
				control_seq_2 = control_seq_1;
				control_seq_1 = raw.substring(i1+1, i0);	
				if(i1 > 0)
					message = raw.substring(0, i1);
				
			} else{
				
				message = raw.substring(0, i0);  
				
			}
					
		}else message = raw;
				
	}
	
	/**
	 * converts a byte array to a String, removing any LF that directly
	 * follows a CR in the byte stream.
	 */
	private static String removeLF(byte[] by) {

		// Byte 0 is always kept. n is the write index and never moves ahead of the read index i,
		// so compacting in place is safe.
		int n = 1;

		for (int i = 1; i < by.length; n++, i++) {

			if (by[i] == '\n') {

				if (by[i - 1] == '\r') {

					// Skips an LF that follows a CR. For example, the bytes "A\r\nB" become
					// "A\rB".
					i++;

					if (i == by.length)
						break;

				}

			}

			if (n != i)
				by[n] = by[i];

		}

		return new String(by, 0, n);

	}
	
	/**
	 * All of our devices require some settling time - do it soft (not using
	 * CPU) if needed
	 */
	private void softDelay(int msec) {

		// An interrupted sleep is only logged, so an interrupt shortens the wait instead of
		// stopping the read.
		try {
			Thread.sleep(msec);
		} catch (Exception ie) {

			if (sender.logger != null)
				sender.logger.warning(ie.getMessage());

		}

	}


}
