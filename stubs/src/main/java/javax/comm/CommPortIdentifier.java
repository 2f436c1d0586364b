// Stand-in for javax.comm (no registry serves its jar): only the members the library calls.
// The port name is the device path (a serial device or a pty made by socat).
package javax.comm;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class CommPortIdentifier {

	public static final int PORT_SERIAL = 1;

	/** Names of the ports opened in this JVM and not yet closed */
	private static final Set<String> owned = new HashSet<String>();

	private String name;

	private CommPortIdentifier(String name) {
		this.name = name;
	}

	/**
	 * Any existing path is a port here; javax.comm knows only the ports it has enumerated.
	 */
	public static CommPortIdentifier getPortIdentifier(String name) throws NoSuchPortException {
		if (!new File(name).exists())
			throw new NoSuchPortException("no such device: " + name);
		return new CommPortIdentifier(name);
	}

	public int getPortType() {
		return PORT_SERIAL;
	}

	/**
	 * Opens the port for the owner; the timeout is not waited for, a port that is taken fails at
	 * once.
	 */
	public CommPort open(String owner, int timeout) throws PortInUseException {
		com.fazecast.jSerialComm.SerialPort device = com.fazecast.jSerialComm.SerialPort.getCommPort(name);
		synchronized (owned) {
			if (owned.contains(name))
				throw new PortInUseException(name + " is owned by another application");
			if (!device.openPort())
				throw new PortInUseException("cannot open " + name + " (error " + device.getLastErrorCode() + ")");
			owned.add(name);
		}
		return new SerialPort(name, device);
	}

	static void release(String name) {
		synchronized (owned) {
			owned.remove(name);
		}
	}

}
