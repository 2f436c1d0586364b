/*
 * Reads leading -dial and -code options, opens a serial or dialed-modem connection to a TAP
 * terminal, and sends every RECIPIENT TEXT pair as one SmsMessage in one session. It then prints
 * each message with a status word and its status text. The connector and the sender share one
 * Logger whose level comes from the LEVEL argument.
 */
import com.peltanor.comm.CommConnector;
import com.peltanor.comm.ModemConnector;
import com.peltanor.comm.SerialPortConnector;
import com.peltanor.sms.SmsMessage;
import com.peltanor.sms.tap.TapSender;
import com.peltanor.util.logging.Logger;

import java.util.ArrayList;

/**
 * Sends messages to a TAP paging terminal over a serial port, or through a modem dialing it.
 * usage: TapExample [-dial NUMBER] [-code ACCESSCODE] PORT LEVEL RECIPIENT TEXT [RECIPIENT TEXT ...]
 */
public class TapExample {

	public static void main(String[] args) {
		String number = null, code = "000000";
		int a = 0;
		// Options are read in pairs while an argument starts with a dash. Any option other than
		// -dial is taken as the access code, so "-x 123456" also sets the code.
		for (; a < args.length && args[a].startsWith("-"); a += 2) {
			if (args[a].equals("-dial"))
				number = args[a + 1];
			else
				code = args[a + 1];
		}
		// After the options, PORT and LEVEL plus at least one pair must remain, and the count must
		// be even: with 5 arguments left, one text would lack its recipient.
		if (args.length - a < 4 || (args.length - a) % 2 != 0) {
			System.err.println("usage: TapExample [-dial NUMBER] [-code ACCESSCODE] PORT LEVEL RECIPIENT TEXT [RECIPIENT TEXT ...]");
			System.exit(2);
		}
		String port = args[a];
		CommConnector cx = number == null ? new SerialPortConnector(port, 9600, 8, 1, 'N')
				: new ModemConnector(number, "ATV1Q0", port, 9600, 8, 1, 'N');
		TapSender sender = new TapSender(cx, code);
		Logger logger = Logger.getLogger("TapExample");
		logger.setLevel(Integer.parseInt(args[a + 1]));
		sender.logger = logger;
		cx.logger = logger;

		ArrayList<SmsMessage> messages = new ArrayList<SmsMessage>();
		for (a += 2; a < args.length; a += 2)
			messages.add(new SmsMessage(args[a], args[a + 1]));
		if (!sender.sendMessageList(messages))
			System.out.println("The session failed, see the trace");
		String[] status = { "PENDING", "ACCEPTED", "REJECTED", "GATEWAY_ERROR", "DOUBTFUL" };
		for (SmsMessage m : messages) {
			// The first true test wins, so a message that reports both accepted and doubtful
			// prints ACCEPTED; no flag set gives index 0, PENDING.
			int s = m.isAccepted() ? 1 : m.isRejected() ? 2 : m.isGatewayError() ? 3 : m.isDoubtful() ? 4 : 0;
			System.out.println(m + " " + status[s] + " " + m.getStatusText());
		}
	}

}
