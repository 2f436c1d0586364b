package com.peltanor.sms;

/**
 * The status fields are filled in by the sender. A new message starts out as PENDING.
 */
public class SmsMessage {
	
	public SmsMessage() {}
	public SmsMessage(String recipient, String text) {
		
		this.recipient = recipient; 
		this.text= text;
		
	}

	
	/*
	 * Message recipient (string of digits)
	 */
	private String recipient = ""; 
	public void setRecipient(String recipient) { 
		this.recipient = recipient; 
	}		
	public String getRecipient() { 
		return recipient; 
	}
	
	/*
	 * Message text
	 */
	private String text = ""; 
	public void setText(String text) { 
		this.text = text; 
	}
	/**
	 * The text that is sent always carries this fixed prefix, while toString() shows the text
	 * without it.
	 */
	public String getText() { 
		// Warning: There's a mandatory evaluation prefix in the text
		
		return "VENDOR.EXAMPLE/RSMS EVAL:" + text; 
		
	}
	
	
	/******************************************************************************
	 * Sending of message -- this fields provide info to the application about the final disposition of the message. This is set
	 * by the sms server.  
	 *******************************************************************************************************************************************************************************************
	 *******************************************************************************************************************************************************************************************/
	
	/*
	 * Message status
	 * 
	 */
	private int status = 0; 

	/*
	 * Definition of possible status
	 */
	/**
	 * Message not yet sent
	 */
	public static final int PENDING = 0;
	/** 
	 * Message sent and accepted by the carrier
	 */
	public static final  int ACCEPTED = 1;	
	/** 
	 * Message sent to carrier, but rejected. 
	 */
	public static final  int REJECTED = 2;  
	/** 
	 * Gateway / sender error
	 */
	public static final  int GATEWAY_ERROR = 3; 
	/** 
	 * Message sent, final status not yet known.
	 */		
	public static final int DOUBTFUL = 4;
	
	
	public boolean isPending(){
		return status == PENDING;		
	}
	public boolean isAccepted(){
		return status == ACCEPTED;		
	}
	public boolean isRejected(){
		return status == REJECTED; 
	}
	public boolean isGatewayError(){
		return status  == GATEWAY_ERROR;		
	}
	public boolean isDoubtful(){
		return status  == DOUBTFUL;		
	}
	
	/*
	 * Text for rejected / gateway error 
	 */
	private String statusText = "";
	public String getStatusText(){
		return statusText;
	}
	
	
	/*
	 * Message status
	 */
	public void setStatus(int status){
		// Any int is accepted. Only values 0 to 4 match one of the is... checks.
		this.status = status;
		
	}
	
	/*
	 * Message status and text
	 */
	public void setStatus(int status, String statusText){
		// Replaces the earlier status text. setStatus(int) keeps the old text unchanged.
		this.status = status;
		this.statusText = statusText;
		
	}
	
	
	/**
	 * The recipient and text are shown as stored, without the prefix getText() adds.
	 */
	public String toString(){
		return "SMS to: "
			+recipient
			+"; Text:<"
			+text
			+">";
			
	}

}
