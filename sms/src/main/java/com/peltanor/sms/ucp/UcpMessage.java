/*
 * Builds and reads UCP frames: STX, a transaction number, a five-digit length, the O/R flag, a
 * two-digit operation type, the data fields, a two-digit hex checksum and ETX. Header parts are
 * separated by '/', and every field is followed by one. Subclasses fill the data vector with
 * addField before calling toBytes, or call the byte-array constructor and read fields back by
 * position with getField. parse finds the frame start and chooses the subclass from the O/R flag
 * and operation type, and that subclass's constructor then checks the length and the checksum.
 */
package com.peltanor.sms.ucp;

import com.peltanor.sms.SmsException;

import java.util.Vector;

/** The class is the base class for UCP messages */

public class UcpMessage
{
	/**
	 * toBytes writes these header values into fixed slots by charAt, so headerTRN and headerOT
	 * need at least two characters and headerO_R needs one, or it throws.
	 */
	public String headerTRN = "00";
	public String headerO_R = "O";
	public String headerOT = "";

	/**
	 * Holds the fields as strings in wire order; index 0 is the first field after the operation
	 * type.
	 */
	protected Vector data;
	public static String STX_CHAR = (char)0x02 + "";
	/**
	 * SmsSender passes this as the terminator when it waits for a response.
	 */
	public static String ETX_CHAR = (char)0x03 + "";

	private static byte STX_BYTE = (byte)0x02;
	private static byte ETX_BYTE = (byte)0x03;
	private static byte FIELD_SEPARATOR = '/';

	protected String getSufix()
	{
		return " Evaluation version www.sms-vendor.example";
	}

	public UcpMessage()
	{
		super();
		data = new Vector();
	}

	public int getDataFieldsCount()
	{
		return data.size();
	}

	protected void addField(String f)
	{
		data.add(f);
	}

	/**
	 * An index past the end returns an empty string, so subclass constructors that read short
	 * frames get blanks rather than an exception.
	 */
	protected String getField(int i)
	{
		if (data.size() > i)
		{
			return (String) data.elementAt(i);
		}
		else
		{
			return "";
		}
	}

	/**
	 * Sums from ini to the end of the array, not just len bytes. toBytes calls it while the bytes
	 * past the message are still zero, so the result matches the sum of the written part. The
	 * digits are then stored directly after those len bytes.
	 */
	private void computeChecksum(byte[] b, int ini, int len)
	{
		int sum = 0;

		for (int i=ini;i<b.length;i++)
		{
			sum += b[i];
		}

		// Keeps the low 8 bits, which also absorbs bytes above 0x7F that add as negative values;
		// for example a sum of 0x3A1 becomes 0xA1, written as "A1".
		sum &= 0x0FF;

		String tmp = Integer.toString(sum, 16).toUpperCase();

		if (tmp.length() == 1)
		{
			tmp = "0" + tmp;
		}

		b[ini + len] = (byte) tmp.charAt(0);
		b[ini + len + 1] = (byte) tmp.charAt(1);
	}

	// Operation Types
	public static String OP_BASIC_SUBMIT = "01";
	public static String OP_MULTIPLE_BASIC_SUBMIT = "02";
	public static String OP_BASIC_DEFERRED_SUBMIT = "03";
	public static String OP_SUBMIT = "30";
	public static String OP_SERIE50_SUBMIT = "51";
	public static String OP_SERIE50_DELIVER = "52";
	public static String OP_SERIE50_DELIVER_NOTIFICATION = "53";
	public static String OP_SERIE50_MODIFY = "54";
	public static String OP_SERIE50_INQUIRY = "55";
	public static String OP_SERIE50_DELETE = "56";
	public static String OP_SERIE50_RESPONSE_INQUIRY = "57";
	public static String OP_SERIE50_RESPONSE_DELETE = "58";
	public static String OP_SERIES60_OPEN = "60";
	public static String OP_SERIES60_PROVISIONING = "61";

	/**
	 * Any bytes before the first STX are discarded.
	 */
	public static UcpMessage parse(byte[] btmp) throws Exception
	{
		byte[] b = null;

		// Go to STX
		for (int i=0;i<btmp.length;i++)
		{
			if (btmp[i] == STX_BYTE)
			{
				b = new byte[btmp.length - i];

				for (int j=0;j<b.length;j++)
				{
					b[j] = btmp[i + j];
				}

				break;
			}
		}

		if (b == null)
		{
			throw new SmsException("STX not found");
		}

		// Fourteen bytes reach the operation type at offsets 12 and 13; the O/R flag sits at
		// offset 10.
		if (b.length < 14)
		{
			throw new SmsException("Not enough bytes");
		}
		else
		{
			String Operation =
				new StringBuffer("").append((char) b[12]).append(
					(char) b[13]).toString();

			String Response = "" + (char) b[10];

			// Only frames flagged "O" are dispatched by operation type; any other flag is parsed
			// as a ResponseMessage.
			if (Response.compareTo("O") == 0)
			{
				if (Operation.compareTo(OP_BASIC_SUBMIT) == 0)
				{
					return new BasicSubmitMessage(b);
				}
				else if (Operation.compareTo(OP_SUBMIT) == 0)
				{
					return new MsTransferMessage(b);
				}
				else if (Operation.compareTo(OP_SERIE50_SUBMIT) == 0)
				{
					return new TransferMessage51(b);
				}
				else if (Operation.compareTo(OP_MULTIPLE_BASIC_SUBMIT) == 0)
				{
					return new MultipleBasicSubmitMessage(b);
				}
				else if (
					Operation.compareTo(OP_BASIC_DEFERRED_SUBMIT) == 0)
				{
					return new DeferredBasicSubmitMessage(b);
				}
				else if (Operation.compareTo(OP_SERIE50_DELIVER) == 0)
				{
					return new DeliverMessage52(b);
				}
				else if (
					Operation.compareTo(OP_SERIE50_DELIVER_NOTIFICATION)
						== 0)
				{
					return new DeliverNotification53(b);
				}
				else if (Operation.compareTo(OP_SERIE50_INQUIRY) == 0)
				{
					return new InquiryMessage55(b);
				}
				else if (Operation.compareTo(OP_SERIE50_MODIFY) == 0)
				{
					return new ModifyMessage54(b);
				}
				else if (
					Operation.compareTo(OP_SERIE50_RESPONSE_DELETE) == 0)
				{
					return new DeleteMessageResponse58(b);
				}
				else if (
					Operation.compareTo(OP_SERIE50_RESPONSE_INQUIRY)
						== 0)
				{
					return new InquiryMessageResponse57(b);
				}
				else if (Operation.compareTo(OP_SERIE50_DELETE) == 0)
				{
					return new DeleteMessage56(b);
				}
				else
				{
					// Operation types without a branch here, including 60 and 61, are rejected.
					throw new SmsException("Command not supported");
				}
			}
			else
			{
				return new ResponseMessage(b);
			}
		}
	}

	public UcpMessage(byte[] b) throws Exception
	{
		super();
		data = new Vector();

		// Process Head
		if (b.length < 18)
		{
			// Eighteen bytes is the smallest frame: STX, a 16-byte body with no fields, and ETX.
			throw new Exception("Not enough bytes");
		}

		if (b[0] != STX_BYTE)
		{
			throw new Exception("First byte is not STX");
		}

		headerTRN =
			new StringBuffer("").append((char) b[1]).append(
				(char) b[2]).toString();

		String lenStr =
			new StringBuffer("").append((char) b[4]).append(
				(char) b[5]).append((char) b[6]).append(
				(char) b[7]).append((char) b[8]).toString();
		int len = Integer.parseInt(lenStr);

		// The length counts bytes from the transaction number through the checksum, so it must be
		// at least 16 and must leave room for STX and ETX.
		if (len < 16 || len > b.length - 2)
		{
			throw new Exception(
				"Length field does not match message size (length "
					+ len
					+ ", received "
					+ b.length
					+ " bytes)");
		}

		headerO_R = "" + (char) b[10];
		headerOT =
			new StringBuffer("").append((char) b[12]).append(
				(char) b[13]).toString();

		String currentField = "";
		int i = 15;
		// Fields run from offset 15 to just before the checksum at offsets len-1 and len. Each
		// field ends at a '/', so text after the last separator is not stored.
		for (i=15;i<=len - 2;i++)
		{
			if (b[i] == FIELD_SEPARATOR)
			{
				this.addField(currentField);

				currentField = "";
			}
			else
			{
				currentField += (char) b[i];
			}
		}

		int sum = 0;
		// The field loop leaves i at len-1, the first checksum digit, so this sum covers offsets 1
		// to len-2.
		for (int j=1;j<i;j++)
		{
			sum += b[j];
		}
		sum &= 0x0FF;

		String sumStr =
			new StringBuffer("").append((char) b[i]).append(
				(char) b[i + 1]).toString();
		i = i + 2;

		if (sum != Integer.parseInt(sumStr, 16))
		{
			throw new Exception(
				"Checksum does not match (received "
					+ sumStr
					+ " should be "
					+ sum
					+ ")");
		}

		// ETX must sit at offset len+1, directly after the checksum.
		if (b[i] != ETX_BYTE)
		{
			throw new Exception("Last byte is not ETX");
		}
	}

	public byte[] toBytes() throws SmsException
	{
		byte[] m = new byte[5000];

		// Head
		int count = 0;
		m[count++] = STX_BYTE;
		m[count++] = (byte) headerTRN.charAt(0);
		m[count++] = (byte) headerTRN.charAt(1);
		m[count++] = FIELD_SEPARATOR;

		// Placehold Length
		count += 5;
		m[count++] = FIELD_SEPARATOR;

		m[count++] = (byte) headerO_R.charAt(0);
		m[count++] = FIELD_SEPARATOR;

		m[count++] = (byte) headerOT.charAt(0);
		m[count++] = (byte) headerOT.charAt(1);
		m[count++] = FIELD_SEPARATOR;

		for (int i=0;i<this.getDataFieldsCount();i++)
		{
			String tmp = this.getField(i);

			for (int j=0;j<tmp.length();j++)
			{
				m[count++] = (byte) tmp.charAt(j);
			}

			m[count++] = FIELD_SEPARATOR;
		}

		// Fill Length
		int len = count - 1 + 2;

		// len is the count-1 bytes after STX plus two checksum bytes; with no fields count is 15,
		// so len is 16, written as "00016".
		String lenStr = "" + len;
		for (int i=lenStr.length();i<5;i++)
		{
			lenStr = "0" + lenStr;
		}

		m[4] = (byte) lenStr.charAt(0);
		m[5] = (byte) lenStr.charAt(1);
		m[6] = (byte) lenStr.charAt(2);
		m[7] = (byte) lenStr.charAt(3);
		m[8] = (byte) lenStr.charAt(4);

		// Fill checksum
		computeChecksum(m, 1, count - 1);
		// The checksum covers offsets 1 to count-1 and lands at count and count+1, so ETX follows
		// at count+2.
		count += 2;

		// Footer
		m[count++] = ETX_BYTE;

		// Copy the used part of the buffer
		byte r[] = new byte[count];
		// Only the count bytes actually written are returned.
		for (int i=0;i<r.length;i++)
		{
			r[i] = m[i];
		}

		return r;
	}

}
