// Stand-in for javax.comm (no registry serves its jar): only the members the library calls.
package javax.comm;

public class PortInUseException extends Exception {

	public PortInUseException(String s) {
		super(s);
	}

}
