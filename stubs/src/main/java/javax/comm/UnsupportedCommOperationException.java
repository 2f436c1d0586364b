// Stand-in for javax.comm (no registry serves its jar): only the members the library calls.
package javax.comm;

public class UnsupportedCommOperationException extends Exception {

	public UnsupportedCommOperationException(String s) {
		super(s);
	}

}
