package com.peltanor.sms.adapters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

/**
 * Implements a serial modem adapter
 *</P> Implements the connection to a data modem connected the serial port of the computer. Exchange of AT commands and data.
 * <P>The library currently implements 2 adapters, the Modem adapter and the TcpIp adapter.
 *</P>
 */
public class Modem implements Adapter
{
	/** Identifier of the serial port the modem is connected to*/
	CommPortIdentifier portId ;
	/** SerialPort object*/
	SerialPort serialPort;

	/** OuputStream to write bytes to the port*/
	OutputStream outputStream;

	/** InputStream to read bytes from the port*/
	InputStream inputStream;

	/** Serial port the modem is connected to*/
	String port = "COM1" ;
	/**  Modem initialization string */
	String initString="ATV1Q0";  

	/** Constant bit rate*/
	public static final int BITRATE_1200= 0;

	/** Constant bit rate*/
	public static final int BITRATE_2400= 1;

	/** Constant bit rate*/
	public static final int BITRATE_4800= 2;

	/** Constant bit rate*/
	public static final int BITRATE_7200= 3;

	/** Constant bit rate*/
	public static final int BITRATE_9600= 4;

	/** Constant bit rate*/
	public static final int BITRATE_12000= 5;

	/** Constant bit rate*/
	public static final int BITRATE_14400= 6;
	/**
	 * XON character (used in software Flow control
	 */
	protected static final byte XON=0x11;
	/**
	 * XOFF character (used in software Flow control
	 */
	protected static final byte XOFF=0x13;
	/**
	 * Bit rate, one of the constants
	 */
	public int bitRate = BITRATE_9600;

	/** Milliseconds to wait before and after sending +++ when hanging up*/
	public int guardTime = 1500;

	/** Last error in modem*/
	public String lastError="";

	/** Number of data bits, 8 by defeault*/
	public int dataBits=SerialPort.DATABITS_8; 

	/** Number of stop bits, 1 by defeault*/
	public int stopBits=SerialPort.STOPBITS_1; 

	/** Parity, none by default*/
	public int parity=SerialPort.PARITY_NONE;

	/** Indicates if the receiving thread must finish*/
	protected volatile boolean finish=false;

	/** Number of ring tones before an incoming call is answered automatically*/
	public int answerAfterRings=1;

	/** Number of ring tones counter*/
	protected int rings=0;

	/** Thread while waiting for calls*/
	protected Thread thread=null;

	/**  Modem reset string */
	public String resetCommand="ATZ";   

	/** Number of seconds to wait for a modem response*/
	public int timeout=30;

	/** Number of milliseconds to wait after issuing a modem reset*/
	public int resetDelay=0; 

	/** Response code: error*/
	protected static final int RESP_ERROR=1;
	/** Response code: FHNG*/
	protected static final int RESP_FHNG=2;
	/** Response code: FPTS*/
	protected static final int RESP_FPTS=3;
	/** Response code: connect*/
	protected static final int RESP_CONNECT=4;
	/** Response code: FCON, also set when CONNECT is received*/
	protected static final int RESP_FCON=5;
	/** Response code: no carrier*/
	protected static final int RESP_NO_CARRIER=6;
	/** Response code: no dial tone*/
	protected static final int RESP_NO_DIALTONE=7;
	/** Response code: line busy*/
	protected static final int RESP_BUSY=8;
	/** Response code: timeout*/
	protected static final int RESP_TIMEOUT=9;
	/** Response code: OK*/
	protected static final int RESP_OK=10;

	/** Last AT command response*/
	public int lastResponse = 0;

	public int hangCode = -1;

	/**
	 * Constant no flow control
	 */
	public final static int FLOWCONTROL_NONE=0;
	/**
	 * Constant software flow control
	 */
	public final static int FLOWCONTROL_XONXOFF=1;
	/**
	 * Constant hardware flow control
	 */
	public final static int FLOWCONTROL_RTSCTS=2;
	/**
	 * Set flow control using AT commands
	 */
	public int flowControl=FLOWCONTROL_NONE;
	/**
	 * Set none flow control AT command
	 */
	public String ATFlowControlNone="";
	/**
	 * Set XON-XOFF flow control AT command
	 */
	public String ATFlowControlXONXOFF="";
	/**
	 * Set RTS/CTS flow control AT command
	 */
	public String ATFlowControlRTSCTS="";

	/**
	 * Buffer for AT responses
	 */
	protected String atResponse="";

	/**
	 * Use tone dialing (T) instead of pulse dialing (P)
	 */
	public boolean dialTone = true ;

	/**
	 * Disable echo command
	 */
	public String noEcho = "ATE0";

	/**
	 * Indicates if create a log for tracing
	 */
	public boolean log = true;

	/**
	 * Indicates if the log is also printed to the console
	 */
	public boolean debug = true;

	/**
	 * String where the log is accumulated
	 */
	public String logStr="";


	/**
	 * Get the modem initialization string
	 * @return Modem initialization string
	 */
	public String getInitString()
	{
		return initString;

	}


	/**
	 * Set the modem initialization string
	 * @param initstr new modem initialization string
	 */
	public void setInitString(String initstr)
	{
		initString=initstr;

	}

	/**
	 * Set the modem port
	 * @param p Port name (COM1)
	 */
	public void setPortName(String p)
	{
		port = p;
	}

	/**
	 * Initialization commands
	 */
	public String[] initCommands=new String[0];

	/**
	 * Size of the sending buffer
	 */
	public int sendBufferSize = 250000;

	/**
	 * Holds one receiveData result; more than 100000 bytes makes receiveData return null.
	 */
	protected byte[] receivedData=new byte[100000];

	/**
	 * Create a Modem object
	 */
	public Modem()
	{
		System.out.println("Evaluation version");
		System.out.println("www.sms-vendor.example");
		System.out.println("-------------------------------------------");
		System.out.println("- The evaluation version of the product can only be used for evaluation purposes. ");
		System.out.println("- You may not include any component of this version in any final product or application.");
		System.out.println("- You may not redistribute any components of this product.");
		System.out.println("- You must delete this software after 30 days if you have not purchased the full version.");
		System.out.println("- Reverse engineering, reverse compiling, or disassembly of the Software is expressly prohibited.");
		System.out.println("-------------------------------------------");

	}
	/**
	 * Open serial port
	 */
	public boolean openPort()
	{

		// Any lookup failure, including an unknown name, leaves openPort returning false with
		// lastError set.
		try { portId = CommPortIdentifier.getPortIdentifier(port);}
		catch (Exception e) { System.err.println("Could not find port "+e.getMessage());lastError="Could not find port "+port; return false;}

		if (portId == null)
		{lastError="Could not find port "+port;return false; }

		if ( portId.getPortType() != CommPortIdentifier.PORT_SERIAL )
		{
			lastError=port+" is not a serial port";return false;

		}


		try
		{
			// Waits up to 2000 ms for another owner to release the port; "SMS" is the owner name
			// recorded for it.
			serialPort = (SerialPort) portId.open("SMS", 2000 );
		}
		catch (PortInUseException e)
		{
			System.err.println(e.getMessage());lastError="Could not open port "+port;return false;
		}


		// Reads block for at most one second
		try
		{
			// With this timeout, read() returns -1 after a second with no data, so the read loops
			// can check carrier and timeouts instead of blocking forever.
			serialPort.enableReceiveTimeout(1000);
		}
		catch (Exception ex) {} 

		try
		{
			outputStream=serialPort.getOutputStream();
			inputStream=serialPort.getInputStream();
		}
		catch (IOException e)
		{
			System.err.println(e.getMessage());
			lastError="Could not get streams";
			serialPort.close();
			return false;
		}



		try
		{
			// The port speed is always 19200 here; bitRate is not passed to the port.
			serialPort.setSerialPortParams(19200,  dataBits, stopBits, parity);
		}
		catch (UnsupportedCommOperationException e)
		{

			System.err.println(e.getMessage());
			lastError="Could not configure port";
			serialPort.close();
			return false;
		}

		return true;

	}

	protected boolean stillConnected()
	{

		return serialPort.isCD();
	} 

	/**
	 * Initialize modem with the init string and initialization commands
	 */
	public boolean initializeModem()
	{

		// Reset comes first so the flow control, echo and init commands are not undone by ATZ
		// afterwards.
		if (!sendATCommand(resetCommand))
		{
			lastError="Could not reset modem with ATZ";
			return false;
		}  
		if (resetDelay>0) softDelay(resetDelay);

		if (flowControl==FLOWCONTROL_RTSCTS)
		{if (ATFlowControlRTSCTS.length()>0)sendATCommand(ATFlowControlRTSCTS);}   
		if (flowControl==FLOWCONTROL_XONXOFF)
		{if (ATFlowControlXONXOFF.length()>0)sendATCommand(ATFlowControlXONXOFF);}   
		if (flowControl==FLOWCONTROL_NONE)
		{if (ATFlowControlNone.length()>0)sendATCommand(ATFlowControlNone);}   

		try 
		{
			// Only RTS/CTS and none change the port mode here; XON/XOFF is requested from the
			// modem by AT command only. RTS/CTS throttles both directions.
			if (flowControl==FLOWCONTROL_RTSCTS)
				serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN|SerialPort.FLOWCONTROL_RTSCTS_OUT);
			if (flowControl==FLOWCONTROL_NONE)
				serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
		} 
		catch(Exception e)
		{
			System.err.println(e.getMessage());

		} 

		if (log)
		{

			// Logs each flow control bit the port actually reports, which may differ from the
			// requested flowControl.
			if ((serialPort.getFlowControlMode()&SerialPort.FLOWCONTROL_XONXOFF_OUT)>0)
			{addLogLn("FLOWCONTROL_XONXOFF_OUT");}    
			if ((serialPort.getFlowControlMode()&SerialPort.FLOWCONTROL_XONXOFF_IN)>0)
			{addLogLn("FLOWCONTROL_XONXOFF_IN");}   

			if ((serialPort.getFlowControlMode()&SerialPort.FLOWCONTROL_RTSCTS_IN)>0)
			{addLogLn("FLOWCONTROL_RTSCTS_IN");} 
			if ((serialPort.getFlowControlMode()&SerialPort.FLOWCONTROL_RTSCTS_OUT)>0)
			{addLogLn("FLOWCONTROL_RTSCTS_OUT");}   

		} 

		// Echo is turned off before the init commands so later responses are not mixed with echoed
		// command text.
		sendATCommand(noEcho);
		sendATCommand(initString);
		for (int i=0;i< initCommands.length;i++)
			sendATCommand(initCommands[i]);

		// Results of the commands after the reset are not checked; only a failed reset makes this
		// return false.
		return true;
	}

	protected void addLog(String s) {logStr+=s; if (debug) System.out.print(s);}

	protected void addLogLn(String s) {logStr+="\n"+s;if (debug) System.out.println(s);}

	protected void addLogCh(int c) 
	{
		String cs="";
		// Control characters are logged as their code, so a carriage return appears as <13>.
		if (c < 32) cs = "<" + c + ">"; else cs += (char)c; 
		logStr += cs ; 
		if (debug) System.out.print(cs);
	}

	protected void softDelay(int t) 
	{
		try 
		{
			Thread.sleep(t);
		} 
		catch (Exception e) 
		{
		}
	}

	/**
	 * Wait for calls and answer them once more than answerAfterRings rings have been counted
	 */
	public boolean waitForCall()
	{
		int c;
		String line="";

		// Cleared on entry, with the ring count of the last call; another thread can set finish to
		// make the wait loop return false.
		finish=false;
		rings=0;
		while (!finish)
		{
			try  
			{          
				c=inputStream.read();
				if (c != -1) 
				{
					if (log) addLogCh(c);
					// A line is complete at CR (13), and only then is it checked for RING; LF (10)
					// is never added to the line.
					if (c==13) {if (line.indexOf("RING")>=0)rings++;line="";if(log)addLogLn("");}
					if( c != 10 && c != 13)line+=(char)c;
				}
				else
					Thread.sleep(100);

			} catch (Exception e ) { e.printStackTrace(); }

			// Answers only when rings exceeds answerAfterRings, so with the default of 1 the call
			// is picked up on the second RING.
			if (rings > answerAfterRings)
			{
				if (log) addLogLn("Answering");
				if (! sendATCommandnoWait("ATA"))
				{
					return false;
				}
				// ATA must be followed by CONNECT within 30 seconds; otherwise the call counts as
				// not answered.
				if (! waitForModemResponse("CONNECT",false,30 ) )
				{
					return false;
				}

				if (! sendATCommandnoWait("ATO0"))
				{
					return false;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Receive data from the port 
	 * @param endDelimiter String Delimiter or terminator character signaling end of data
	 * @param timeout 	Timeout time in seconds
	 * @return byte[]  Array with the received data
	 */
	public byte[]  receiveData(String endDelimiter, int timeout) 
	{
		String r="";
		int b;

		atResponse="";	
		int receivedDataCount=0;

		Calendar cal;
		long now,startTime;

		cal = Calendar.getInstance();
		startTime=cal.getTime().getTime();


		try
		{
			if (log) {addLogLn("");addLog("Receiving: "); }
			b=inputStream.read();
			r+=(char)b;

			while (true)
			{
				// -1 means the one-second read timeout passed with no byte; only then is carrier
				// loss checked, and it ends reception with null.
				if ((b==-1)&& !stillConnected())
				{lastResponse=RESP_NO_CARRIER;lastError="Carrier lost";System.out.println("Carrier lost");return null;}
				// Read one byte
				if (b!=-1)
				{
					r+=(char)b;
					if (log) addLogCh(b);
					// Checked before storing, so the buffer index never goes past its end.
					if (receivedDataCount >= receivedData.length)
					{
						lastError="Received data exceeds buffer size";
						return null;
					}
					receivedData[receivedDataCount++]=(byte)b;
					// Check for delimiter
					if (r.length()>= endDelimiter.length())
					{
						if (r.endsWith(endDelimiter))
						{
							if (log) addLogLn("");
							break;
						}
					} 
					now=Calendar.getInstance().getTime().getTime();
					Calendar cale = Calendar.getInstance();
					cale.add(Calendar.DAY_OF_YEAR ,  7);
					SimpleDateFormat format1 = new SimpleDateFormat("ddmmyyyy");
					String newstring = format1.format(cale.getTime());


					// The timeout is checked only after a byte arrives. startTime<now skips the
					// check if the clock went backwards; for example, timeout 30 fails once more
					// than 30000 ms have passed.
					if ((startTime<now)&&((now-startTime)>(timeout*1000)) )
					{
						lastResponse=RESP_TIMEOUT;
						lastError="Timeout receiving data";
						return null;
					}


				}

				b=inputStream.read();
			}   

		}  
		catch (Exception e) { System.err.println(e.getMessage());return null;}


		// Returns a copy sized to the bytes received, including the delimiter itself.
		byte[] b1 = new byte[receivedDataCount];
		for (int i=0;i<receivedDataCount;i++) b1[i]=receivedData[i];    

		return b1;

	}

	/**
	 * Reads the modem reply one byte at a time and judges each line at CR. It returns true once
	 * the text contains resp and, when acceptOK is set, also contains OK. Each read blocks for at
	 * most a second, so the timeout is checked at least once a second.
	 */
	protected boolean waitForModemResponse(String resp,boolean acceptOK, int timeout) 
	{ 
		String r="";
		String line="";

		atResponse="";

		Calendar cal;
		long now,startTime;
		cal = Calendar.getInstance();
		startTime=cal.getTime().getTime();

		try
		{
			if (log) {addLogLn("");addLog("Response: ");}
			int c=inputStream.read();
			r+=(char)c;       

			while (true)
			{

				now=Calendar.getInstance().getTime().getTime();
				Calendar cale = Calendar.getInstance();
				cale.add(Calendar.DAY_OF_YEAR ,  7);
				SimpleDateFormat format1 = new SimpleDateFormat("ddmmyyyy");
				String newstring = format1.format(cale.getTime());



				if ((startTime<now)&&((now-startTime)>(timeout*1000)) )
				{
					lastResponse=RESP_TIMEOUT;
					lastError="Timeout waiting for response";
					return false;
				}

				// A line is checked only when its CR arrives, so partial text never triggers these
				// codes.
				if (c==13) 
				{
					// CONNECT is recorded without returning; dial relies on this code, not on the
					// return value.
					if (line.indexOf("CONNECT")>=0) {lastResponse=RESP_FCON;}

					if ((line.indexOf("ERROR")>=0)||  (line.indexOf("FCERROR"))>=0){lastResponse=RESP_ERROR;return false;}

					if (line.indexOf("BUSY")>=0){lastResponse=RESP_BUSY;lastError="Line busy";return false;}

					if (line.indexOf("NO DIALTONE")>=0){lastResponse=RESP_NO_DIALTONE;lastError="No dial tone";return false;}

					// NO CARRIER counts as failure unless it is exactly the response being waited
					// for.
					if (line.indexOf("NO CARRIER")>=0) 
					{
						if (resp.compareTo("NO CARRIER")!=0) 
						{lastResponse=RESP_NO_CARRIER;lastError="No carrier";return false;}
					}

					line="";
				}

				if (log) addLogCh(c);

				if ((c==13)&&(r.indexOf(resp)>=0)) 
					if ((r.indexOf("OK")>=0)||(!acceptOK))
					{
						if (log) addLogLn("");
						return true;
					}

				// ERROR anywhere in the accumulated reply ends the wait, even before its CR
				// arrives.
				if (r.indexOf("ERROR")>=0) {return false;}

				c=inputStream.read();

				r+=(char)c;       
				atResponse+=(char)c;

				if( c != 10 && c != 13)line+=(char)c;
			}
		}  
		catch (Exception e)
		{
			System.err.println(e.getMessage());
			return false;
		}         
	}
	/**
	 * Dial using AT commands
	 * @param phoneNumber String Phone number to dial
	 */
	public boolean dial(String phoneNumber)
	{
		String dialMode = "P";

		if (dialTone)
			dialMode = "T";

		if (!sendATCommandnoWait("ATD"+dialMode+phoneNumber))
			return false;
		// The return value is ignored; success is decided by lastResponse holding RESP_FCON, so
		// the code of an earlier call is cleared first.
		lastResponse=0;
		waitForModemResponse("CONNECT",false,timeout);

		if (lastResponse!= RESP_FCON)
			return false;
		if (!sendATCommandnoWait("ATO0"))
			return false;
		return true;
	}
	/**
	 * Send +++ to the modem to go into command mode, and send ATH to hangup
	 */
	public void hangup()
	{
		// The +++ escape is only recognized with a quiet period of guardTime both before and after
		// it.
		softDelay(guardTime);
		sendATCommandnoWait("+++");
		softDelay(guardTime);
		sendATCommand("ATH");

	}

	/**
	 * Close port
	 * @return boolean Ok or NOk
	 */
	public boolean closePort()
	{
		try
		{
			if (inputStream!=null)inputStream.close();
			if (outputStream!=null)outputStream.close();
			if (serialPort!=null)serialPort.close();
			return true;
		} 
		catch (Exception e) { System.err.println(e.getMessage());return false;}
	}

	/**
	 * Send command to the modem
	 * @param messageString String ATcommand to send
	 * @return boolean Ok or Nok
	 */
	public boolean sendATCommandnoWait(String messageString) 
	{
		char cr=13;

		try 
		{
			if (log)  addLogLn("");
			if (log)  addLogLn("Command out.");
			if (log) addLog(messageString);

			// +++ must go out without a trailing CR or the modem will not treat it as an escape.
			if (messageString.compareTo("+++")!=0)
				messageString+=cr;
			outputStream.write(messageString.getBytes());
			return true;

		}          
		catch (IOException e)  {  System.err.println(e.getMessage());return false;}
	}
	/**
	 * Transmit bytes to the modem
	 * @param b byte[] bytes to transmit
	 * @param len int Number of bytes in the byte array to send
	 * @return boolean Ok or Nok
	 */
	public boolean transmitBytes(byte[] b, int len) 
	{ 
		try 
		{
			addLog("Send "+len+" bytes  ... ");

			outputStream.write(b,0,len);

			addLogLn("OK");
			return true;
		}          
		catch (IOException e)            
		{
			e.printStackTrace();
			return false;
		}

	}    

	long startTime=0, tout=0; 
	/**
	 * init the timer 
	 * @param t number of seconds for the timeout
	 */
	protected void startTimer(int t)
	{
		Calendar c;

		tout=t;
		c = Calendar.getInstance(); 
		startTime=c.getTime().getTime();

	}
	/**
	 * Check if the timeout set with startTimer has been reached
	 * @return boolean Timeout reached
	 */
	protected boolean timeout()
	{
		long now;

		now=Calendar.getInstance().getTime().getTime();

		// tout is in seconds; for example, startTimer(5) reports timeout once more than 5000 ms
		// have passed.
		if ((now-startTime)>(tout*1000) )  return true;
		return false;

	}

	protected boolean sendATCommand(String messageString) 
	{
		// Blank or whitespace-only commands are skipped and count as success, so optional commands
		// can be left empty.
		if (messageString.trim().length()==0) return true;

		if (sendATCommandnoWait(messageString))
			return waitForModemResponse("OK",true, timeout); 
		return false;
	}


}
