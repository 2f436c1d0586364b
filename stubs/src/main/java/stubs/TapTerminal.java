// Stand-in for a TAP paging terminal (no such host here): talks TAP on standard input and output,
// and socat puts it on a pty or a loopback TCP port. Argument: the access code (default 000000).
package stubs;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TapTerminal {

	static final char STX = 2, ETX = 3, EOT = 4, ACK = 6, NAK = 0x15, ESC = 0x1b, RS = 0x1e;

	private static OutputStream out = new FileOutputStream(FileDescriptor.out);

	public static void main(String[] args) throws IOException {
		String accessCode = args.length > 0 ? args[0] : "000000";
		InputStream in = System.in;
		boolean loggedOn = false;
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0) {
			if (c == '\n')
				continue;
			line.append((char) c);
			if (loggedOn && line.charAt(0) == STX) {
				// A block ends with ETX, three checksum characters and CR
				int etx = line.indexOf("" + ETX);
				if (etx < 0 || line.length() < etx + 5)
					continue;
				answer(checkBlock(line.substring(0, etx + 1), line.substring(etx + 1, etx + 4)));
			} else if (c != '\r')
				continue;
			else if (!loggedOn && line.indexOf(ESC + "PG1") == 0) {
				loggedOn = line.toString().equals(ESC + "PG1" + accessCode + "\r");
				answer(loggedOn ? "110 1.8\r" + ACK + "\r" + ESC + "[p\r" : NAK + "\r");
			} else if (loggedOn && line.toString().equals(EOT + "\r")) {
				loggedOn = false;
				answer("115 Goodbye\r" + ESC + EOT + "\r");
			} else if (!loggedOn)
				answer("ID=");
			line.setLength(0);
		}
	}

	/**
	 * Checks a block from STX through ETX against the TAP checksum and the rules for its fields.
	 */
	static String checkBlock(String block, String checksum) {
		int sum = 0;
		for (int i = 0; i < block.length(); i++)
			sum += block.charAt(i);
		String expected = "" + (char) (0x30 + ((sum >> 8) & 0xF)) + (char) (0x30 + ((sum >> 4) & 0xF))
				+ (char) (0x30 + (sum & 0xF));
		if (!expected.equals(checksum))
			return "Checksum error, expected " + expected + "\r" + NAK + "\r";
		String[] fields = block.substring(1, block.length() - 1).split("\r", -1);
		String recipient = fields[0];
		if (recipient.isEmpty() || !recipient.chars().allMatch(Character::isDigit) || fields.length < 2)
			return "Invalid pager ID\r" + RS + "\r";
		System.err.println("page to " + recipient + ": " + block.substring(recipient.length() + 2, block.length() - 2));
		return "211 Message accepted\r" + ACK + "\r";
	}

	static void answer(String s) throws IOException {
		out.write(s.getBytes("ISO-8859-1"));
		out.flush();
	}

}
