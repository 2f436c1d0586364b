package com.peltanor.comm;

import java.io.IOException;
import java.util.Calendar;

/** This class implements a modem connector.
 * 
 * The modem is reset, echo is disabled and the initialization string
 * and any additional init commands are sent before dialing.
 * The initialization string should not contain the ATZ command (this is
 * done by the program).
 */


public class ModemConnector extends SerialPortConnector{



	
	/*
	 * ******************* PUBLIC PROPERTIES ********************
	*
	* The following values are set to their reasonable defaults. Change only if
	*necessary and if you know what you're doing
	*/

	
	/**
	 * Max. time to wait after sending a command before  
	 * expecting OK . Value is in seconds (Default is 20)
	 * 
	 */
    public int okTimeout = 20;
	/**
	 * Max. time to wait after an ATD command before 
	 * expecting CONNECT. Value is in seconds (default is 60)
	 */
    public int connectTimeout = 60;
	/**
	 * Array of additional modem initialization AT commands that
	 * could be needed by your modem/line
	 */
    public String[] initCommands = {};
	/**
	 * Dialing mode: "T" for  DTMF (default) or "P" to Pulse 
	 */
    public String dialMode = "T";
	
	
	/*
	 * ******************* DON'T TOUCH ANY STUFF BELOW ********************
	 */
    
	private String phoneNumber;
	/**
	 * Sent as the single init command after echo is turned off. A blank value is skipped.
	 */
	private String initString;
	
	
	
	

	/**
	 * Creates an object which will dial the given phone number through
	 * the modem attached to the given serial port. This call will not
	 * open the connection (see open() ) .
	 */
	
	public ModemConnector (
			
				String phoneNumber,
				String initString,
				String port,
				int speed,			
				int dataBits,
				int stopBits,
				char parity
				
				)
		
	{
		
		// The serial port settings are given to the parent. The modem only talks over the port's
		// streams.
		super(port, speed, dataBits, stopBits, parity);
		
		this.phoneNumber = phoneNumber;		
		this.initString = initString;		
		
	}
	

	
	/**
	 * Establishes the connection and opens all streams.
	 */
	public void open() throws CommException, IOException{
		
		super.open();
		
		// The reset comes first so that the echo and init commands act on a modem in a known
		// state.
		sendATCommand( resetCommand );
		softDelay(  resetDelay );
		
		sendATCommand(noEcho); // EchoOff
		sendATCommand(initString); // Initialize

		// Send other init commands needed by the modem
		for(int i=0; i < initCommands.length; i++)
			sendATCommand(initCommands[i]);

		// Dial			
		String dialString = "ATD"+dialMode+phoneNumber;
		// No OK is awaited after dialing, since a successful dial answers CONNECT, which is
		// awaited next.
		sendATCommandnoWait(dialString );

		waitForModemResponse("CONNECT",connectTimeout);

		if(logger != null)
			logger.info("Connected to remote modem.");

	}
	
			
	

	
	/**
	 * Sends AT command to modem without waiting for response.
	 * (used to send ATZ, +++, etc...)
	 * A carriage return is appended to every command except "+++".
	 */
	private void sendATCommandnoWait(String cmd)
	throws CommException{
		
		
		if(logger != null)
			logger.info("Send to modem: "+cmd );

		// The escape sequence must not end in CR. The modem only recognizes it when it is
		// surrounded by silent guard time.
		if(cmd.compareTo("+++") != 0)
			cmd += '\r';
				

		// Send command
		try{
			out.write(cmd.getBytes());
		} catch(IOException e) {
			throw new CommException(
				"I/O exception while trying to send AT Command: "
				+cmd + "\r"
				+" Message:"+e.getMessage());
		}


	}
	
	
	
	/**
	 * Sends AT command to modem and waits for response.
	 * Confirms an OK was received. Blank commands are not sent.
	 */
	private void sendATCommand(String s)
		throws CommException{

		// If s is null this throws a NullPointerException.
		if(s.trim().length() == 0) 	return;
		
		sendATCommandnoWait(s);

		waitForModemResponse("OK", okTimeout);

	}
	
	private void waitForModemResponse(String token, int timeout)
		throws CommException{
		
		
		String line="";		
		
		int c;	
		String logmsg = "";		
		
		// The timeout is only checked between reads. Each read may block for the port's receive
		// timeout, so the real wait can run past the deadline.
		long now =  Calendar.getInstance().getTime().getTime(),
			then = now + timeout * 1000 	;
			
		if(logger != null) logger.fine("Response: ");

		try{
			while(true){
				
			    if(now > then){
				   	if(logger != null) logger.fine(logmsg);
					   
					throw new CommException("Timeout waiting for response");
					   
			    }
			    
				
			    // At end of stream read returns -1, which is still added to the line as the
			    // character 0xFFFF.
			    c = in.read();
			    
				// Check the actual info
				now =  Calendar.getInstance().getTime().getTime();
			
				//Eliminate \n's and \r's from line
				if(c != '\n' && c!= '\r')
					line += (char)c;			
					
	
				
	
				// Log characters as they arrive:
	
				if(logger != null && c >= 0){
					
						if(c < 0x20)
								logmsg += "<"+c+">" ;
						else	logmsg += (char)c;
				}
	
				
				// Get a line and analyze it
	
				if(c == '\r'){
				
					if(logger != null) logger.fine(logmsg);
					
					// The expected token is checked before the error words, so a line containing
					// both counts as success.
					if(line.indexOf(token) >= 0) return;
					
					// Parse the response
					
					if(line.indexOf("ERROR") >= 0)			
						throw 
							new CommException(
								"ERROR in last command sent to modem."
								+"Modem Response: "+line);

					if(line.indexOf("BUSY") >= 0)
						throw 
							new CommException("Line busy");
	
					if(line.indexOf("NO DIALTONE") >= 0)
						throw 
							new CommException("No dial tone");
	
					if(line.indexOf("NO CARRIER") >= 0)
						throw 
							new CommException("No Carrier");
	
	
					line = "";
					logmsg = ""	;
				    		
				}
			
			}

		}catch(Exception e){
				// Every exception, including the CommExceptions thrown above, is wrapped again
				// with this prefix.
				throw new CommException(
					"Exception waiting for modem response: "+e.getMessage());
				
		}
						
	}
	
	
	
	/**
	 * Closes the connection, freeing all resources
	 */
	public void close(){		
		// Close connection. If possible offline first

		try{
			// Silence before and after +++ is needed for the modem to switch to command mode
			// before the ATZ hang-up.
			softDelay( guardTime);
			sendATCommandnoWait("+++");
			softDelay( guardTime);
			sendATCommand("ATZ");
		}catch(IOException e){
			if(logger != null) logger.warning(e.getMessage());		
		}

		super.close();
	}
	
	
	
	/**
	 * All of our devices require some settling time - do it soft 
	 * (not using CPU) if needed
	 */
	private void softDelay(int msec){

		if(msec > 0)
			try{
				// Any interruption is ignored and simply cuts the delay short.
				Thread.sleep(msec);
			} catch (Exception ie) {
			}

	}
	
	
	/**
	 * Guard time around the +++ escape sequence.
	 * Value is in milliseconds (Default is 1500)
	 * This value is used both as wait time before +++ and after.
	 */
	private int guardTime = 1500;
		
	
	/**
	 * Hayes command to reset the modem. Default is ATZ.
	 */
	private String resetCommand = "ATZ";
	
	/**
	 * Delay required by modem after performing a reset. Value is in milliseconds (Default is 0).
	 */
	private int resetDelay = 0;
	
	/**
	 * Hayes command to disable echo. Default is ATE0.
	 */
	private String noEcho = "ATE0";

}
