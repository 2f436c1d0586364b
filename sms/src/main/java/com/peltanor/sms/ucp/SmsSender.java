package com.peltanor.sms.ucp;

import com.peltanor.sms.SmsException;
import com.peltanor.sms.adapters.Adapter;

/** This class simplifies packaging and sending of SMS to a UCP SMSC through an adapter.
The following example sends a message to an SMSC through the socket adapter.

<blockquote><pre>
    TcpIpAdapter adapter = new TcpIpAdapter();
        try
        {
	        adapter.connect("ucp.example", 2300);
	        SmsSender sender = new SmsSender(adapter);

	        sender.createSMS01("Own Number", "Destination Number", "Test Message");

	        if (sender.sendMessage())
	        {
	            System.out.println("Message sent");
	        }
	        else
	        {
	            System.out.println("Message not sent. Response: " + ((ResponseMessage) sender.getCurrentResponse()).Response);
	        }
	        adapter.disconnect();
        }
        catch (Exception e)
        {
            System.out.println("Error sending message " + e.getMessage());
        }
</pre></blockquote>
*/
public class SmsSender
{
	Adapter adapter = null;
	UcpMessage currentMessage = null;
	UcpMessage currentResponse = null;

/**
 * Constructs a sender that uses the given adapter.
 */
public SmsSender(Adapter adapter)
{
	super();

	this.adapter = adapter;
}

	/** Returns the last message created */
	public UcpMessage getCurrentMessage()
	{
		return currentMessage;
	}

	/** Returns the last response received */
	public UcpMessage getCurrentResponse()
	{
		// Gives null before any reply. Throws ClassCastException when the last parsed reply was
		// not a ResponseMessage, because sendMessage stores that reply before rejecting it.
		return (ResponseMessage) currentResponse;
	}

	/** Creates a Transfer Message
	*/
	public void createSMS30(String from, String destination, String message) throws SmsException
	{
		currentMessage = new MsTransferMessage();

		((MsTransferMessage) currentMessage).originator = from;
		((MsTransferMessage) currentMessage).recipient = destination;
		((MsTransferMessage) currentMessage).message = message;
	}

	public void createSMS01(String from, String destination, String message) throws SmsException
	{
		currentMessage = new BasicSubmitMessage();

		((BasicSubmitMessage) currentMessage).originator = from;
		((BasicSubmitMessage) currentMessage).recipient = destination;
		((BasicSubmitMessage) currentMessage).alphaMessage = message;
	}

	public void createSMS51(String from, String destination, String message) throws SmsException
	{
		currentMessage = new TransferMessage51();

		((TransferMessage51) currentMessage).originator = from;
		((TransferMessage51) currentMessage).recipient = destination;
		((TransferMessage51) currentMessage).alphaMessage = message;
	}

	public void createSMS60(String from, String password) throws SmsException
	{
		currentMessage = new OpenSession60();

		((OpenSession60) currentMessage).originator = from;		
		((OpenSession60) currentMessage).currentPassword = password;
		((OpenSession60) currentMessage).subtypeOperation = OpenSession60.STYP_OPEN_SESSION;

	}

	/** Sends the current Message
	*/
	public boolean sendMessage() throws Exception
	{
		// Throws SmsException when no create method or sendMessage(UcpMessage) has set a message
		// yet.
		return sendMessage(getCurrentMessage());
	}

	/** Sends an arbitrary Message and returns confirmation that the message was sent.
 	* @return boolean	true if sent, false if not sent, exception in case of erros
 	*/
	public boolean sendMessage(UcpMessage message) throws Exception
	{
		// The argument replaces the current message even when it is null, which then throws below.
		this.currentMessage = message;

		if (currentMessage != null)
		{
			if (adapter != null)
			{
				byte[] b = currentMessage.toBytes();
				adapter.transmitBytes(b, b.length);

				// Blocks for one reply frame ending in ETX.
				byte[] responseb =
					adapter.receiveData(UcpMessage.ETX_CHAR, 30);

				// When no reply arrives, currentResponse keeps the reply from the previous send.
				if (responseb != null)
				{
					currentResponse = UcpMessage.parse(responseb);

					if (currentResponse != null)
					{
						if (currentResponse instanceof ResponseMessage)
						{
							// Only "A" gives true and only "N" gives false; any other Response
							// value throws.
							if (((ResponseMessage) currentResponse).Response.compareTo("A") == 0)
							{
								return true;
							}
							else if (((ResponseMessage) currentResponse).Response.compareTo("N") == 0)
							{
								return false;
							}
							else
							{
								throw new SmsException("Response not recognized " + new String(responseb));
							}
						}
						else
						{
							throw new SmsException("Response message not received : " + currentResponse.getClass());
						}
					}
					else
					{
						throw new SmsException("Could not parse " + new String(responseb));
					}
				}
				else
				{
					throw new SmsException("Response is null");
				}
			}
			else
			{
				throw new SmsException("Adapter is null");
			}
		}
		else
		{
			throw new SmsException("Message has not been created yet");
		}
	}

}
