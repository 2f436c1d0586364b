// Stand-in for a Hayes modem (no such device here): AT commands on standard input and output, which
// socat puts on a pty. Arguments: the loopback TCP port on which callers ring it, then its phone
// book, number=host:port ...
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class HayesModem {

	static final long GUARD_MS = 1000, RING_MS = 2000;

	private final OutputStream out = new FileOutputStream(FileDescriptor.out);
	private final Map<String, String> phoneBook = new HashMap<String, String>();
	private final LinkedBlockingQueue<Integer> input = new LinkedBlockingQueue<Integer>();

	private boolean echo = true;
	private boolean dataMode = false;
	/** The line: a dialed or answered connection, or a caller still ringing */
	private Socket line = null;
	private boolean ringing = false;
	/** Bytes from the line not yet given to the computer */
	private ByteArrayOutputStream held = new ByteArrayOutputStream();

	public static void main(String[] args) throws Exception {
		HayesModem modem = new HayesModem();
		for (int i = 1; i < args.length; i++)
			modem.phoneBook.put(args[i].split("=")[0], args[i].split("=")[1]);
		ServerSocket callers = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress());
		daemon(() -> {
			while (true)
				modem.ring(callers.accept());
		});
		daemon(() -> {
			for (int c; (c = System.in.read()) >= 0;)
				modem.input.put(c);
			System.exit(0);
		});
		modem.run();
	}

	interface Task {
		void run() throws Exception;
	}

	static void daemon(Task task) {
		Thread t = new Thread(() -> {
			try {
				task.run();
			} catch (Exception e) {
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Reads the computer's bytes: AT commands in command mode, data for the line in data mode.
	 */
	void run() throws Exception {
		StringBuilder command = new StringBuilder();
		long lastData = 0, lastRing = 0;
		int pluses = 0;
		while (true) {
			Integer c = input.poll(100, TimeUnit.MILLISECONDS);
			long now = System.currentTimeMillis();
			synchronized (this) {
				if (ringing && now - lastRing >= RING_MS) {
					send("\r\nRING\r\n");
					lastRing = now;
				}
				if (!dataMode) {
					pluses = 0;
					if (c == null || c == '\n' || c == '+' && command.toString().matches("\\+*"))
						continue;
					if (echo)
						out.write(c);
					if (c != '\r') {
						command.append((char) c.intValue());
						continue;
					}
					command(command.toString().trim().toUpperCase());
					command.setLength(0);
					lastData = now;
				} else if (c == null) {
					// +++ alone between two pauses: back to command mode
					if (pluses == 3 && now - lastData >= GUARD_MS) {
						dataMode = false;
						send("\r\nOK\r\n");
					}
				} else {
					if (c == '+' && pluses < 3 && (pluses > 0 || now - lastData >= GUARD_MS))
						pluses++;
					else
						try {
							// a line that is gone is noticed by its listener
							for (; pluses > 0; pluses--)
								line.getOutputStream().write('+');
							line.getOutputStream().write(c);
						} catch (IOException e) {
						}
					lastData = now;
				}
			}
		}
	}

	void command(String at) throws IOException {
		if (at.isEmpty())
			return;
		if (!at.startsWith("AT")) {
			send("\r\nERROR\r\n");
			return;
		}
		String cmd = at.substring(2);
		if (cmd.startsWith("Z") || cmd.startsWith("H")) {
			hangUp();
			echo |= cmd.startsWith("Z");
		} else if (cmd.startsWith("E"))
			echo = !cmd.startsWith("E0");
		else if (cmd.startsWith("D")) {
			hangUp();
			String address = phoneBook.get(cmd.replaceFirst("^D[TP]?", ""));
			try {
				line = new Socket(address.split(":")[0], Integer.parseInt(address.split(":")[1]));
			} catch (Exception e) {
				send("\r\nNO CARRIER\r\n");
				return;
			}
			Socket dialed = line;
			daemon(() -> listen(dialed));
			connect();
			return;
		} else if (cmd.startsWith("A") || cmd.startsWith("O")) {
			if (line == null || ringing != cmd.startsWith("A"))
				send("\r\nNO CARRIER\r\n");
			else
				connect();
			return;
		}
		// Only the first command after AT is acted on, and unknown ones get OK; a Hayes modem
		// carries out each command in the line.
		send("\r\nOK\r\n");
	}

	void connect() throws IOException {
		ringing = false;
		dataMode = true;
		// CONNECT 9600 comes whatever was set, and ATV0 does not switch to digit result codes here
		// as it does on a Hayes modem.
		send("\r\nCONNECT 9600\r\n");
		send(held.toByteArray());
		held.reset();
	}

	/**
	 * A caller on the listening port: it rings while the modem is free, else it is turned away.
	 */
	void ring(Socket caller) throws IOException {
		synchronized (this) {
			if (line != null) {
				caller.close();
				return;
			}
			line = caller;
			ringing = true;
		}
		daemon(() -> listen(caller));
	}

	/**
	 * Gives the line's bytes to the computer in data mode, and keeps them otherwise. The far side
	 * closing ends the call.
	 */
	void listen(Socket s) throws Exception {
		InputStream in = s.getInputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			synchronized (this) {
				if (dataMode && line == s)
					send(java.util.Arrays.copyOf(b, n));
				else
					held.write(b, 0, n);
			}
		synchronized (this) {
			if (line != s)
				return;
			if (!ringing)
				send("\r\nNO CARRIER\r\n");
			hangUp();
		}
	}

	void hangUp() throws IOException {
		if (line != null)
			line.close();
		line = null;
		ringing = false;
		dataMode = false;
		held.reset();
	}

	synchronized void send(String s) throws IOException {
		send(s.getBytes("ISO-8859-1"));
	}

	synchronized void send(byte[] b) throws IOException {
		out.write(b);
		out.flush();
	}

}
