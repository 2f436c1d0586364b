// Stand-in for a UCP SMSC (no such host here): reads UCP frames on standard input and answers on
// standard output, and socat puts it on a loopback TCP port. Argument: the password of operation 60.
package stubs;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class UcpSmsc {

	static final int STX = 2, ETX = 3;

	/** IRA codes that are not their ASCII character, each followed by its character */
	static final String IRA = "\000@\001£\002$\003¥\004è\005é\006ù\007ì\010ò\011Ç\013Ø\014ø\016Å\017å\021_"
			+ "\034Æ\035æ\036ß\037É$¤@¡[Ä\\Ö]Ñ^Ü_§`¿{ä|ö}ñ~ü\177à";

	public static void main(String[] args) throws IOException {
		String password = args.length > 0 ? args[0] : "";
		OutputStream out = new FileOutputStream(FileDescriptor.out);
		StringBuilder frame = null;
		int c;
		while ((c = System.in.read()) >= 0) {
			if (c == STX)
				frame = new StringBuilder();
			else if (frame != null && c == ETX) {
				String answer = answer(frame.toString(), password);
				if (answer != null) {
					out.write(answer.getBytes("ISO-8859-1"));
					out.flush();
				}
				frame = null;
			} else if (frame != null)
				frame.append((char) c);
		}
	}

	/**
	 * The response frame to the text between STX and ETX, or null for a frame that is no operation.
	 */
	static String answer(String body, String password) {
		List<String> f = Arrays.asList(body.split("/", -1));
		String trn = f.get(0).length() == 2 ? f.get(0) : "00";
		String ot = f.size() > 3 && f.get(3).length() == 2 ? f.get(3) : "00";
		if (f.size() > 2 && f.get(2).equals("R"))
			return null;
		if (f.size() < 5 || !f.get(2).equals("O") || !ot.matches("\\d\\d"))
			return frame(trn, ot, "N/02/Syntax error/");
		int slash = body.lastIndexOf('/');
		if (!checksum(body.substring(0, slash + 1)).equalsIgnoreCase(body.substring(slash + 1)))
			return frame(trn, ot, "N/01/Checksum error/");
		if (!f.get(1).matches("\\d{5}") || Integer.parseInt(f.get(1)) != body.length())
			return frame(trn, ot, "N/02/Length error/");
		List<String> data = f.subList(4, f.size() - 1);
		String recipient = data.isEmpty() ? "" : data.get(0), text = "";
		int n = data.size();
		switch (ot) {
		case "60":
			if (n < 5 || !decode(data.get(4)).equals(password))
				return frame(trn, ot, "N/07/Authentication failure/");
			System.err.println("session opened by " + recipient);
			return frame(trn, ot, "A//");
		case "01":
		case "03":
			text = typed(data, n - 2, n - 1);
			break;
		case "02":
			recipient = n > 1 ? data.get(1) : "";
			text = typed(data, n - 2, n - 1);
			break;
		case "30":
			text = n > 9 ? decode(data.get(9)) : "";
			break;
		case "51":
			text = typed(data, 18, 20);
			break;
		default:
			return frame(trn, ot, "N/03/Operation not supported/");
		}
		if (recipient.isEmpty() || !recipient.matches("\\d+"))
			return frame(trn, ot, "N/06/AdC invalid/");
		System.err.println("operation " + ot + " to " + recipient + ": " + text);
		// Each acknowledgement here has an empty field before the system message; in UCP the 01 to
		// 30 operations acknowledge with the system message alone.
		return frame(trn, ot, "A//" + recipient + ":" + new SimpleDateFormat("ddMMyyHHmmss").format(new Date()) + "/");
	}

	/**
	 * The text at index msg: IRA decoded when the message type at index type is 3, else as it is.
	 */
	static String typed(List<String> data, int type, int msg) {
		if (type < 0 || msg >= data.size())
			return "";
		return data.get(type).equals("3") ? decode(data.get(msg)) : data.get(msg);
	}

	static String decode(String hex) {
		StringBuilder s = new StringBuilder();
		try {
			for (int i = 0; i + 1 < hex.length(); i += 2) {
				char c = (char) Integer.parseInt(hex.substring(i, i + 2), 16);
				for (int k = 0; k < IRA.length(); k += 2)
					if (IRA.charAt(k) == c) {
						c = IRA.charAt(k + 1);
						break;
					}
				s.append(c);
			}
		} catch (NumberFormatException e) {
			return hex;
		}
		return s.toString();
	}

	static String checksum(String s) {
		int sum = 0;
		for (int i = 0; i < s.length(); i++)
			sum += s.charAt(i);
		return String.format("%02X", sum & 0xFF);
	}

	static String frame(String trn, String ot, String data) {
		String head = trn + "/" + String.format("%05d", 14 + data.length() + 2) + "/R/" + ot + "/" + data;
		return (char) STX + head + checksum(head) + (char) ETX;
	}

}
