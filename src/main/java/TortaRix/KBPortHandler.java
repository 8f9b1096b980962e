/*
 * Defines the common contract for the UDP and RS-485 transports: send a framed Fifo, block up to a
 * timeout for a reply frame, and reopen or close the link. LineState reports idle, sending or not
 * opened.
 */
package TortaRix;

import SoldeNor.Fifo;

public interface KBPortHandler {
	boolean send(Fifo frame);
	Fifo receive(int timeoutMs) throws KBPortTimeoutException;
	public boolean isPresent();
	public boolean reconnect();
	public void close();
	public boolean isOpen();
	
	public LineState getLineState();
	
	public static class KBPortException extends Exception {
		private static final long serialVersionUID = 1L;

		KBPortException(String info) {
			super(info);
		}
	}
	
	public static class KBPortTimeoutException extends Exception {
		private static final long serialVersionUID = 1L;
		
		public KBPortTimeoutException(String disErr) {
			super(disErr);
		}
	}
	
	public enum LineState {
		IDLE,
		TRANSMISSION,
		UNINITIALIZED
	}
}
