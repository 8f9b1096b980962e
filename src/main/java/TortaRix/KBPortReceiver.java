/*
 * Callbacks for a listener told of a received frame, a timeout or an error.
 */
package TortaRix;

import SoldeNor.Fifo;

public interface KBPortReceiver {
	public void onDataReceive(Fifo recData);
	void onTimeout();
	void onError(String descr);

}
