package com.peltanor.comm;

import java.io.IOException;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

/**
 * This connector can be used directly. ModemConnector builds on top of it.
 */
public  class SerialPortConnector extends CommConnector{


	/*
	 * ******************* PRIVATE PROPERTIES ********************
	 */

	private String portName;
	private int baudRate; 
	private int dataBits; 
	private int stopBits; 
	private int parity; 


	
	private CommPortIdentifier  portId;
	private SerialPort port = null;
	
	
	

	/**
	 * Creates an object which will connect to the serial port
	 * with the given name and settings. This call will not open the
	 * connection (see open() ) .
	 */
	
	public SerialPortConnector	(
				
				String portName,
				int speed,
				
				int dataBits,
				int stopBits,
				char parity
				
				)
		
	{
		
		this.portName = portName;
		
		baudRate = speed;
		
		// Any value other than 8 becomes 7 data bits, and any value other than 2 becomes 1 stop
		// bit.
		if(dataBits == 8) 	this.dataBits = SerialPort.DATABITS_8;
		else 					this.dataBits = SerialPort.DATABITS_7;
					
		if(stopBits == 2) 
			this.stopBits = SerialPort.STOPBITS_2;
		else
			this.stopBits = SerialPort.STOPBITS_1;

		switch(parity){
			
			// An unknown parity character falls through to no parity.
			default:	
			case 'N':	this.parity = SerialPort.PARITY_NONE; break;
			
			case 'O':	this.parity = SerialPort.PARITY_ODD; break;
			
			case 'E':	this.parity = SerialPort.PARITY_EVEN; break;
			
			case 'M':	this.parity = SerialPort.PARITY_MARK; break;

			case 'S':	this.parity = SerialPort.PARITY_SPACE; break;
		}

			
			
		
	}
	
	
	
	/**
	 * Establishes the connection and opens all streams.
	 */
	public void open() throws CommException, IOException{
		 
		/* Only open if there's no port initialized */
	
		if(port == null && in == null && out == null){}
		else{throw new CommException("Port was not properly closed ");}
						 
			
		// Setup serial port ... 
		 try{
			 portId =	CommPortIdentifier.getPortIdentifier(portName);
			 
		 }catch(NoSuchPortException e){
				throw
					new CommException(
						"Could not find port "+portName
							+" (" + e.getMessage()  + ")"
						);
		 }
			
		// Checked before the port is opened, so a port of the wrong type is never claimed.
		if (portId.getPortType() != CommPortIdentifier.PORT_SERIAL)
			throw new CommException(
				portName+" is not a serial port" );
			
			
		try {

			port = (SerialPort) 
				portId.open(
					"tapclient",   // Name of the application asking for the port
					2000  // Wait max. 2 seconds before giving up.
					);
	
		} catch (PortInUseException e) {
			
			throw 
				new CommException(
						portName+" currently in use. "
						 +" (" + e.getMessage()  + ")"
					);
			
		}

		try {

			// Without a timeout, read() could block forever. If the driver cannot set one, reads
			// simply stay blocking.
			port.enableReceiveTimeout(1000);
		
		} catch (UnsupportedCommOperationException e) 
		{} 
		
		try {

			port.setSerialPortParams(
				baudRate  ,dataBits  ,stopBits  ,parity  );

		} catch (UnsupportedCommOperationException e) {
			// This releases the port already opened. in and out are still null here, so only the
			// port is closed.
			close();

			throw 
				new CommException(
						"Could not configure port "+portName
					+" (" + e.getMessage()  + ")"
					);

		}
			

		// Initialize streams: 
		try {			
			in = port.getInputStream();
			out = port.getOutputStream();
			
		} catch (IOException e) {
			close();

			throw 
				new CommException(
						"Could not get Streams"
					+" (" + e.getMessage()  + ")"
					);

		}
	}
	
			
	

	
	
	


	
	

	
	
	
	
	/**
	 * Closes the connection, freeing all resources
	 */
	public void close(){
		
		// The port and streams are set back to null, so the same object can be opened again, and
		// closing it twice does no harm.
		if(port != null) port.close();

		// Close streams
		if(in != null) try{in.close();}catch(Exception e){System.err.println(e.getMessage());}
		if(out != null) try{out.close();}catch(Exception e){System.err.println(e.getMessage());}
		
		port = null;
		in = null;
		out = null;
	}
	


}
