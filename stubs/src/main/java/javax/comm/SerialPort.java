// Stand-in for javax.comm (no registry serves its jar): only the members the library calls. The
// port work is handed on to jSerialComm.
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort extends CommPort {

	public static final int DATABITS_7 = 7;
	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = 1;
	public static final int STOPBITS_2 = 2;
	public static final int PARITY_NONE = 0;
	public static final int PARITY_ODD = 1;
	public static final int PARITY_EVEN = 2;
	public static final int PARITY_MARK = 3;
	public static final int PARITY_SPACE = 4;
	public static final int FLOWCONTROL_NONE = 0;
	public static final int FLOWCONTROL_RTSCTS_IN = 1;
	public static final int FLOWCONTROL_RTSCTS_OUT = 2;
	public static final int FLOWCONTROL_XONXOFF_IN = 4;
	public static final int FLOWCONTROL_XONXOFF_OUT = 8;

	private String name;
	private com.fazecast.jSerialComm.SerialPort device;
	private int flowControlMode = FLOWCONTROL_NONE;

	SerialPort(String name, com.fazecast.jSerialComm.SerialPort device) {
		this.name = name;
		this.device = device;
		// Reads block until a byte comes, until enableReceiveTimeout is called
		device.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);
	}

	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException {
		// Any stopBits other than STOPBITS_2 gives one stop bit in this stub. javax.comm also
		// defines STOPBITS_1_5 and refuses values it does not support with
		// UnsupportedCommOperationException.
		int stop = stopBits == STOPBITS_2 ? com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS
				: com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;
		// PARITY_ constants have the values of jSerialComm's NO, ODD, EVEN, MARK and SPACE parity
		if (!device.setComPortParameters(baudRate, dataBits, stop, parity))
			throw new UnsupportedCommOperationException("cannot set the parameters of " + name);
	}

	/**
	 * After this, read() gives -1 when no byte came within the time.
	 */
	public void enableReceiveTimeout(int ms) throws UnsupportedCommOperationException {
		if (!device.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, ms, 0))
			throw new UnsupportedCommOperationException("cannot set a timeout on " + name);
	}

	public void setFlowControlMode(int mode) throws UnsupportedCommOperationException {
		int flow = com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_DISABLED;
		if ((mode & FLOWCONTROL_RTSCTS_IN) != 0)
			flow |= com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_RTS_ENABLED;
		if ((mode & FLOWCONTROL_RTSCTS_OUT) != 0)
			flow |= com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_CTS_ENABLED;
		if ((mode & FLOWCONTROL_XONXOFF_IN) != 0)
			flow |= com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_XONXOFF_IN_ENABLED;
		if ((mode & FLOWCONTROL_XONXOFF_OUT) != 0)
			flow |= com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_XONXOFF_OUT_ENABLED;
		if (!device.setFlowControl(flow))
			throw new UnsupportedCommOperationException("cannot set the flow control of " + name);
		flowControlMode = mode;
	}

	public int getFlowControlMode() {
		return flowControlMode;
	}

	/**
	 * The Data Carrier Detect line.
	 */
	public boolean isCD() {
		return device.getDCD();
	}

	public InputStream getInputStream() throws IOException {
		return new InputStream() {
			public int read() throws IOException {
				byte[] b = new byte[1];
				return read(b, 0, 1) == 1 ? b[0] & 0xFF : -1;
			}

			public int read(byte[] b, int off, int len) throws IOException {
				if (len == 0)
					return 0;
				int n = device.readBytes(b, len, off);
				return n > 0 ? n : -1;
			}

			public int available() {
				return Math.max(0, device.bytesAvailable());
			}
		};
	}

	public OutputStream getOutputStream() throws IOException {
		return new OutputStream() {
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				if (device.writeBytes(b, len, off) != len)
					throw new IOException("cannot write to " + name);
			}
		};
	}

	public void close() {
		device.closePort();
		CommPortIdentifier.release(name);
	}

}
