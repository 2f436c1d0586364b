/*
 * Converts text to and from the hex form carried in UCP fields. convertIRA writes two hex digits
 * for each character from its place in tableIRA, and decodeIRA reverses that. convert7BitsTo8 runs
 * convertIRA, packs each 7-bit code into octets and adds a hex length prefix; convert8BitsTo7
 * unpacks such a string and ends with decodeIRA. The shared state is tableIRA and the static call
 * counter in convertIRA, which convert7BitsTo8 also advances.
 */
package com.peltanor.sms.ucp;

import com.peltanor.sms.SmsException;

/**
 * Conversion helpers for the IRA alphabet and 7-bit packing used by UCP.
 */
class Ucp
{

	public Ucp()
	{
		super();

	}

	/**
	 * Sixteen rows of eight characters. A character's code is its column as the first hex digit
	 * followed by its row as the second, and both conversion directions depend on this exact
	 * layout.
	 */
	static char[][] tableIRA = {
		{ '@', (char) 31, ' ', '0', '¡', 'P',
					'¿', 'p' },
				{ '£', (char) 17, '!', '1', 'A',
					'Q', 'a', 'q' },
				{ '$', (char) 31, '"', '2', 'B',
					'R', 'b', 'r' },
				{ '¥', (char) 31, '#', '3', 'C',
					'S', 'c', 's' },
				{ 'è', (char) 31, '¤', '4', 'D',
					'T', 'd', 't' },
				{ 'é', (char) 31, '%', '5', 'E',
					'U', 'e', 'u' },
				{ 'ù', (char) 31, '&', '6', 'F',
					'V', 'f', 'v' },
				{ 'ì', (char) 31, '`', '7', 'G',
					'W', 'g', 'w' },
				{ 'ò', (char) 31, '(', '8', 'H',
					'X', 'h', 'x' },
				{ 'Ç',
					(char) 0x03B8, ')', '9', 'I', 'Y',
					'i', 'y' },
				{ (char) 10, (char) 31, '*',
					':', 'J', 'Z', 'j', 'z' },
				{ 'Ø',
					(char) 0x00FF, '+', ';', 'K', 'Ä',
					'k', 'ä' },
				{ 'ø',
					(char) 0x00C6, ',', '<', 'L', 'Ö',
					'l', 'ö' },
				{ (char) 13,
					(char) 0x00E6, '-', '=', 'M', 'Ñ',
					'm', 'ñ' },
				{ 'Å',
					(char) 0x00DF, '.', '>', 'N', 'Ü',
					'n', 'ü' },
				{ 'å',
					(char) 0x00C9, '/', '?', 'O', '§',
					'o', 'à' }
		};

		protected static String convert7BitsTo8(String in) throws SmsException
		{
			in = convertIRA (in);

			/* pack the 7-bit characters into octets, prefixed with the hex length */
			String bits = "";

			// After convertIRA every character is two hex digits, so the loop reads one character
			// per step of two.
			for (int i=0;i<in.length();i+=2)
			{
				String val =
					new StringBuffer("").append(in.charAt(i)).append(
						in.charAt(i + 1)).toString();

				String valbits =
					Integer.toBinaryString(Integer.parseInt(val, 16));
				if (valbits.length() > 7)
				{
					valbits =
						valbits.substring(
							valbits.length() - 7,
							valbits.length());
				}

				if (valbits.length() < 7)
				{
					while (valbits.length() < 7)
					{
						valbits = "0" + valbits;
					}
				}

				// Each code is cut to its low 7 bits and placed to the left of the bits gathered
				// so far, so the first character ends up in the lowest bits.
				bits = valbits + bits;
			}

			// Pads on the left to whole octets; for example two characters give 14 bits, padded
			// with two zeros to 16.
			int paddlen = bits.length() % 8;
			if (paddlen > 0)
			{
				paddlen = 8 - paddlen;
			}

			for (int i=0;i<paddlen;i++)
			{
				bits = "0" + bits;
			}

			String tmpbits = "";
			String result = "";
			for (int i=0;i<bits.length();)
			{
				tmpbits = "";
				for (int j=0;j<8;j++)
				{
					tmpbits += bits.charAt(i);
					i++;
				}

				String tmp =
					Integer.toHexString(Integer.parseInt(tmpbits, 2));

				if (tmp.length() == 1)
				{
					tmp = "0" + tmp;
				}

				// Octets are read from the left but prepended, so the octet holding the first
				// character comes first in the result.
				result = tmp + result;
			}

			// The prefix counts hex digits, not characters: the two-character example gives four
			// digits and the prefix "04".
			String tmp = Integer.toHexString(result.length());
			if (tmp.length() == 1)
			{
				tmp = "0" + tmp;
			}

			result = tmp + result;

			return result.toUpperCase();

		}

		protected static String convert8BitsTo7(String in)
		{
			String bits = "";

			/* unpack the octets (after the first byte) into 7-bit characters */
			Integer.parseInt(in.substring(0, 2), 16);
			// The first two hex digits are the length prefix and are skipped; each later octet is
			// prepended, so the first octet holds the lowest bits.
			for (int i=2;i<in.length();i+=2)
			{
				String val =
					new StringBuffer("").append(in.charAt(i)).append(
						in.charAt(i + 1)).toString();

				String valbits =
					Integer.toBinaryString(Integer.parseInt(val, 16));

				while (valbits.length() < 8)
				{
					valbits = "0" + valbits;
				}

				bits = valbits + bits;
			}

			String tmpbits = "";
			String result = "";
			// Takes 7 bits at a time from the low end, which restores the characters in their
			// original order; fewer than 7 leftover high bits are dropped.
			for (int i=bits.length() - 1;i >= 6;)
			{
				tmpbits = "";
				for (int j=0;j<7;j++)
				{
					tmpbits = bits.charAt(i) + tmpbits;
					i--;
				}

				String tmp =
					Integer.toHexString(Integer.parseInt(tmpbits, 2));

				if (tmp.length() == 1)
				{
					tmp = "0" + tmp;
				}

				result = result + tmp;
			}

			result = decodeIRA(result.toUpperCase());

			return result;
		}

		protected static String decodeIRA(String code)
		{
			String result = "";

			// An odd trailing digit is ignored, and a first digit above 7 lies outside the eight
			// columns, so the array access throws.
			for (int i=0;i<code.length() - 1;i+=2)
			{
				int tmp1 =
					Integer.parseInt(
						code.substring(i, i + 1),
						16);
				int tmp2 =
					Integer.parseInt(
						code.substring(i + 1, i + 2),
						16);

				result = result + tableIRA[tmp2][tmp1];
			}

			return result;
		}

		private static int callCount = 0;
		protected static String convertIRA(String code) throws SmsException
		{
			callCount++;
			
			// The counter is shared by the whole class, so from the 51st call on every convertIRA
			// call, and with it every convert7BitsTo8 call, throws.
			if (callCount > 50)
			{
				throw new SmsException ("Unregistered version (www.sms-vendor.example)");
			}
			
			String result = "";

			for (int i=0;i<code.length();i++)
			{
				char c = code.charAt( i);
				
				boolean found = false;
				
				for (int row=0;row<tableIRA.length;row++)
				{
					for (int col = 0;col<tableIRA[row].length;col++)
					{
						if (tableIRA[row][col] == c)
						{
							String tmp2 = Integer.toHexString( col);
							String tmp1 = Integer.toHexString(row);
								
							if (tmp2.length() > 1)
							{
								tmp2 = tmp2.substring(tmp2.length()-1);
							}
							
							if (tmp1.length() > 1)
							{
								tmp1 = tmp1.substring(tmp1.length()-1);
							}
							
							result = new StringBuffer(result).append(tmp2).append(tmp1).toString();
							
							found = true;
						}
					}					
				}

				if (!found)
				{
					// Any character missing from the table fails the whole conversion.
					throw new SmsException ("Character not supported: " + c);
				}

			}

			return result.toUpperCase();

		}




}
