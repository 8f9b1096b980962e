/*
 * Contract for a configuration entry: its number, lookup by number, value descriptions.
 */
package elraVel;

public interface KbKonfigIndex {
	public int getValue();
	public KbKonfigIndex getElement( int nr );
	public String getDescr(int value);
}
