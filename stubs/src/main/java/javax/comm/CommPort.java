// Stand-in for javax.comm (no registry serves its jar): only the members the library calls.
package javax.comm;

/**
 * A communications port that an owner has opened through CommPortIdentifier.
 */
public abstract class CommPort {

	public abstract void close();

}
