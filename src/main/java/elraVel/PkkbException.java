/*
 * Checked device error built from either a message or a cause.
 */
package elraVel;

public class PkkbException extends Exception {
	private static final long serialVersionUID = 1L;

	public PkkbException(String info) {
		super(info);
	}

	public PkkbException(Throwable cause) {
		super(cause);
	}
}
