/*
 * Reaches a UCP SMSC either by TCP at HOST:PORT or by opening a serial modem and dialing. It
 * builds one 01, 30 or 51 operation with SmsSender's create methods, sends it and prints the ACK
 * or NACK reply. With a password argument after TEXT, an operation 60 session is sent first. The
 * connection is closed in a finally block whatever the sends do.
 */
import com.peltanor.sms.adapters.Modem;
import com.peltanor.sms.adapters.TcpIpAdapter;
import com.peltanor.sms.ucp.ResponseMessage;
import com.peltanor.sms.ucp.SmsSender;

/**
 * Submits a text to a UCP SMSC over TCP/IP, or through a modem dialing it, with operation 01, 30
 * or 51; with a password, a session is opened first with operation 60.
 * usage: UcpExample (HOST:PORT | -dial PORT NUMBER) OPERATION FROM TO TEXT [PASSWORD]
 */
public class UcpExample {

	public static void main(String[] args) throws Exception {
		boolean dial = args.length > 0 && args[0].equals("-dial");
		// a is the index of OPERATION: 1 after HOST:PORT, 3 after -dial PORT NUMBER. FROM, TO and
		// TEXT follow it, so at least a + 4 arguments are needed.
		int a = dial ? 3 : 1;
		if (args.length < a + 4 || !args[a].matches("01|30|51")) {
			System.err.println("usage: UcpExample (HOST:PORT | -dial PORT NUMBER) 01|30|51 FROM TO TEXT [PASSWORD]");
			System.exit(2);
		}
		TcpIpAdapter tcp = null;
		Modem modem = null;
		SmsSender sender;
		if (dial) {
			modem = new Modem();
			modem.debug = false;
			modem.setPortName(args[1]);
			if (!modem.openPort() || !modem.initializeModem() || !modem.dial(args[2])) {
				System.out.println("Modem: " + modem.lastError);
				modem.closePort();
				return;
			}
			sender = new SmsSender(modem);
		} else {
			tcp = new TcpIpAdapter();
			tcp.connect(args[0].split(":")[0], Integer.parseInt(args[0].split(":")[1]));
			sender = new SmsSender(tcp);
		}
		try {
			if (args.length > a + 4) {
				sender.createSMS60(args[a + 1], args[a + 4]);
				report("60", sender.sendMessage(), sender);
			}
			if (args[a].equals("01"))
				sender.createSMS01(args[a + 1], args[a + 2], args[a + 3]);
			else if (args[a].equals("30"))
				sender.createSMS30(args[a + 1], args[a + 2], args[a + 3]);
			else
				sender.createSMS51(args[a + 1], args[a + 2], args[a + 3]);
			report(args[a], sender.sendMessage(), sender);
		} finally {
			// modem is set only on the dial path, so on the other path tcp holds the open
			// connection.
			if (modem != null) {
				modem.hangup();
				modem.closePort();
			} else
				tcp.disconnect();
		}
	}

	static void report(String operation, boolean ack, SmsSender sender) {
		// The ACK line shows the system message, and the NACK line the error code and description
		// of the same response.
		ResponseMessage r = (ResponseMessage) sender.getCurrentResponse();
		System.out.println(operation + ": " + (ack ? "ACK" : "NACK") + " response " + r.Response
				+ (ack ? " " + r.systemMessage : " error code " + r.errorCode + " " + r.errorDescription));
	}

}
