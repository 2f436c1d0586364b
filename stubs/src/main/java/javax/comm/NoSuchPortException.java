// Stand-in for javax.comm (no registry serves its jar): only the members the library calls.
package javax.comm;

public class NoSuchPortException extends Exception {

	public NoSuchPortException(String s) {
		super(s);
	}

}
