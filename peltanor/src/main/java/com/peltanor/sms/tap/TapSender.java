package com.peltanor.sms.tap;

import com.peltanor.comm.CommConnector;
import com.peltanor.comm.CommException;
import com.peltanor.sms.SmsMessage;
import com.peltanor.util.logging.Logger;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Client to send SMS messages to servers using the TAP (Telocator
 * Alphanumeric Protocol) over a CommConnector.
 * 
 * <h2>Known Limitations</h2>
 * <ul>
 * <li> It is a send-only module: it only performs transmit calls.
 * </ul>
 *  
 */

public class TapSender {

	/*
	 * ******************* PUBLIC PROPERTIES ********************
	 */

	/**
	 * Connector being used
	 */
	protected CommConnector cx;

	/**
	 * Logger used for debugging. If null, won't be used.
	 */
	public Logger logger = null;

	/*
	 * ******************* DON'T TOUCH ANY STUFF BELOW ********************
	 */

	private String password = "000000"; // logon password

	// Control characters
	protected static String CR = "\r"; // Carriage return
	protected static String LF = "\n"; // Line Feed
	protected static String RS = "\u001e"; // Record Sep. -> Some transactions
											// had invalid data
	protected static String ACK = "\u0006"; // -> Ok for this transaction
	protected static String NAK = "\u0015";
	// Control Sequences:
	private static String EOT = "\u0004";
	private static String ESC = "\u001b";
	private static String GO_AHEAD = ESC + "[p";
	private static String STX = "\u0002";
	private static String ETX = "\u0003";

	/* TAP Processing info */
	/** Current message being processed */
	private SmsMessage message;

	private TapServerResponse response;

	
	/*****************************************************************************************/
	/* CONSTRUCTOR                                                                           */
	/*****************************************************************************************/
	
	/***
	 * Introduces an Access Code, or password, as needed for most 
	 * tap systems.
	 ***/
	public TapSender(CommConnector cx,String accessCode) {
		this.cx = cx;
		password = accessCode;
	}
	
	

	/*****************************************************************************************/
	/* PUBLIC METHODS */
	/*****************************************************************************************/
	/* Core functionality */
	
	
	/**
	 * Use this method to send a single message to TAP server.
	 *  
	 * The transmitting results will be returned in the message.
	 */
	public boolean sendOneMessage(SmsMessage message) {

		try {

			this.open();

			if (this.sendMessage(message)) {

				this.close();

				return true;
			}

			this.close();

			return false;

		} catch (BadCloseException e) {

			// Transaction was sent, but not guaranteed!

			String errorTxt = "Bad Close TAP Exception: " + e.getMessage();

			if (logger != null)
				logger.severe(errorTxt);

			message.setStatus(SmsMessage.REJECTED, errorTxt);
			
			return false;

		} catch (TapException e) {

			String errorTxt = "TAP Exception: " + e.getMessage();

			if (logger != null)
				logger.severe(errorTxt);

			message.setStatus(SmsMessage.GATEWAY_ERROR, errorTxt);
			
			return false;

		} catch (CommException e) {

			String errorTxt = "Comm Exception: " + e.getMessage();

			if (logger != null)
				logger.severe(errorTxt);
			
			message.setStatus(SmsMessage.GATEWAY_ERROR, errorTxt);
			
			return false;

		} catch (IOException e) {

			// Close the line that the error left open
			cx.close();

			String errorTxt =  "I/O Exception: " + e.getMessage();

			if (logger != null)
				logger.severe(errorTxt);

			message.setStatus(SmsMessage.GATEWAY_ERROR, errorTxt);

			return false;
		}

	}

	/**
	 * Use this method to send a list of messages.
	 *  
	 * The transmitting results will be returned in the messages.
	 * 
	 * Messages accepted by the server are marked "doubtful" while the
	 * session is open, and marked accepted once the session was closed
	 * properly. Messages the server refuses are marked rejected.
	 */
	public boolean sendMessageList(ArrayList messagesToSend) {

		try {

			this.open();

			

			for (int t = 0; t < messagesToSend.size(); t++) {

				SmsMessage aMessage = (SmsMessage) messagesToSend.get(t);

				if(sendMessage(aMessage))
					aMessage.setStatus(SmsMessage.DOUBTFUL);
				else
					aMessage.setStatus(SmsMessage.REJECTED);

			}

			this.close();

			// Mark all doubtful messages as accepted
			for (int t = 0; t < messagesToSend.size(); t++) {

				SmsMessage aMessage = (SmsMessage) messagesToSend.get(t);

				if(aMessage.isDoubtful())
					aMessage.setStatus(SmsMessage.ACCEPTED);
				
			}

			return true;

		} catch (TapException e) {

			String errorTxt = "TAP Exception: " + e.getMessage();

			if (logger != null)
				logger.severe(errorTxt);

			return false;

		} catch (CommException e) {

			String errorTxt = "Comm Exception: " + e.getMessage();

			if (logger != null)
				logger.severe(errorTxt);

			return false;

		} catch (IOException e) {

			cx.close();

			String errorTxt = "I/O Exception: " + e.getMessage();

			if (logger != null)
				logger.severe(errorTxt);


			return false;
		}

	}

	/**
	 * open Tap connection to an SMS gateway
	 */
	public boolean open() throws TapException, CommException, IOException {

		response = new TapServerResponse(this);
		
		if (logger != null)
			logger.fine("Opening Connection...");

		cx.open();

		// Search the server until we find "ID="

		boolean gotID = false;
		for (int i = 0; !gotID && i++ < 6; gotID = response.getRaw().endsWith(
				"ID=")) {

			sendString(CR);

			response.read();

		}

		if (!gotID)
			throwTapException("Server didn't send ID= ");

		boolean invalidLogin = true;
		for (int i = 0, pwIndex = 0; invalidLogin && i++ < 3; pwIndex++) {

			// Send password, alternating with an empty one:

			String passwd = (pwIndex % 2 == 0) ? password : "";

			sendString(ESC + "PG1" + passwd  + CR);

			response.read();

			invalidLogin = response.gotNAK()
					|| response.getMessage().equals("ID=") ;
		}

		
		if (invalidLogin)
			throwTapException("Logon Rejected");
		

		// Check for forced disconnect:
		if (response.getControlSeq().equals( ESC + EOT))
				throwTapException("Server Forced Disconnection");

		// We expect an ACK:
		if (!response.getControlSeq().equals(ACK))
			throwTapException("Unknown server response "
					+ printableString(response.getRaw()));

		if (logger != null)
			logger.info("Logon Accepted");

		// Ready to send messages,look for the GO AHEAD sequence.
		// it can be at the control sequence or at the message sequence.
		boolean gotGoAhead = response.getControlSeq2().equals(GO_AHEAD);

		for (int i = 0; !gotGoAhead && i++ < 3; gotGoAhead = response
				.getControlSeq().equals(GO_AHEAD))
			response.read();

		if (!gotGoAhead)
			throwTapException("Go Ahead sequence not received.");

		if (logger != null)
			logger.fine("Go Ahead sequence received");

		return true;

	}

	/**
	 * Sends one !!!ALREADY CONNECTED!!! message to the gateway, please call
	 * open() and close() around any call to this function
	 */
	public boolean sendMessage(SmsMessage message) throws TapException,
			IOException {

		if (logger != null)
			logger.info("Send Message to: " + message.getRecipient() + "...");

		this.message = message;
		this.message.setStatus(SmsMessage.REJECTED,"Unexpected TAP error -- see logs ");
		
		sendBlock();

		response.read();

		// Resend if needed
		int retryNum = 0;
		while (response.gotNAK() && retryNum++ < 3) {

			sendBlock();
			response.read();

		}

		if (response.gotNAK() || response.gotRS()) {
			if (response.gotNAK()) 
				this.message
					.setStatus(SmsMessage.REJECTED, "Checksum or transmission error (NAK) : " + response.getMessage());
			else
				this.message
					.setStatus(SmsMessage.REJECTED, "Message violates system rule -- (RS) : " + response.getMessage());
						
			if (logger != null)
				logger.warning("Server rejected this message.");
			
			return false;
			
		}
		
		if (response.getControlSeq().equals(ESC + EOT))
				throwTapException("Server premature disconnect.");
			
		if (!response.gotACK())
			throwTapException("Unknown server response: <<"
					+ printableString(response.getRaw()));

		this.message.setStatus(SmsMessage.ACCEPTED,"");
		
		if (logger != null)
			logger.info("Message Accepted by remote server.");

		return true;

	}

	/**
	 * builds and sends the block for the current message
	 */
	private void sendBlock() throws IOException {

		// Block format: STX Recipient CR Msg CR ETX CS1 CS2 CS3 CR

		String recipient = message.getRecipient();

		String block = ""
				+ STX
				+ recipient
				+ CR + message.getText() + CR + ETX;

		char[] checksum = new char[3];

		// Encode Checksum:

		/*
		 * The checksum is the sum of all chars of the block, from STX through ETX.
		 * Only the low 12 bits are sent.
		 */

		int cs = 0;
		int n = 0;
		// For each char in the transmission
		for (int t = 0; t < block.length(); t++)
			cs += block.charAt(t);

		n = (cs & 0xF00) >> 8;

		checksum[0] = (char) (0x30 + n); // Each nibble is sent as 0x30 + value

		n = (cs & 0xF0) >> 4;

		checksum[1] = (char) (0x30 + n);

		n = (cs & 0x0F) >> 0;

		checksum[2] = (char) (0x30 + n);

		block = block + checksum[0]
				+ checksum[1] + checksum[2] + CR;

		sendString(block);

	}

	/**
	 * Sends EOT and waits for the Disconnection
	 */
	public void close() throws BadCloseException {

		if (logger != null)
			logger.fine("Ending transaction...");

		try {
			sendString(EOT + CR);
			response.read();
		} catch (IOException e) {
			cx.close();
			throw new BadCloseException(
					"I/O error while trying to finish TAP connexion");
		}

		String lastServerMsg = response.getMessage();
		
		// Log any final server message
		if (lastServerMsg.length() > 0)
			if (logger != null)
				logger
						.fine("Final Server Message " + lastServerMsg);

		// Determine if proper close

		if (response.getControlSeq().equals(RS)) {

			cx.close();
			throw new BadCloseException(
					"Some Accepted Transactions are invalid");

		}

		if (response.getControlSeq().equals(ESC + EOT)) {

			if (logger != null)
				logger.info("Finished OK.");

		} else {
			if (logger != null)
				logger.info("Unexpected Data before disconnection.");

		}

		cx.close();

	}

	/*****************************************************************************************/
	/* PRIVATE METHODS                                                           */
	/*****************************************************************************************/

	/**
	 * Send straight string to remote server.
	 */
	private void sendString(String msg) throws IOException {

		if (logger != null)
			logger.fine("Send " + printableString(msg));

		cx.out.write(msg.getBytes());
		cx.out.flush();

	}

	/**
	 * Debugging helper: shows unprintable characters with ASCII numerical
	 * values as <xx>
	 */
	protected static String printableString(String s) {
		int len = s.length();
		byte[] bs = s.getBytes();

		StringBuffer str = new StringBuffer();
		for (int t = 0; t < len; t++) {

			if (bs[t] > 0x1f)
				str.append((char) bs[t]);
			else
				str.append("<" + bs[t] + ">");

		}
		return str.toString();

	}

	/**
	 * Some TAP exceptions require the closing of the communication channel
	 */
	void throwTapException(String msg) throws TapException {
		cx.close();
		throw new TapException(msg);
	}

}
