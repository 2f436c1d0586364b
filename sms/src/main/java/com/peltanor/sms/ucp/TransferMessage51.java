package com.peltanor.sms.ucp;

/** This command is used to send an SMS message to a GSM or ANSI-136-user via a GSM SMS Service Centre (SMSC).
*/
public class TransferMessage51 extends Serie50Message
{

	public TransferMessage51()
	{
		// Only a newly built message sets its operation type here; the parsing constructor does
		// not.
		headerOT = UcpMessage.OP_SERIE50_SUBMIT;
	}

	public TransferMessage51(byte[] b) throws Exception
	{
		super(b);		
	}

}
