/*
 * Contract for a device configuration read and written by entry or number, as whole values with
 * descriptions or as separate low and high bytes, with stepping between entries.
 */
package elraVel;

public interface KbzbKonfig {
	KbKonfigMap getKonfigMap();
	KbKonfigIndex getIncremented(KbKonfigIndex element);
	int getIndex(KbKonfigIndex element);
	int getValue( KbKonfigIndex element );
	int getValue( int nr );
	String getValueDescr( KbKonfigIndex element, int value );
	boolean setValue( KbKonfigIndex element, int value );
	boolean setValue( int nr, int value );
	byte getLoByteValue( KbKonfigIndex element );
	byte getHiByteValue( KbKonfigIndex element );
	boolean setLoByteValue( KbKonfigIndex element, byte value );
	boolean setHiByteValue( KbKonfigIndex element, byte value );
}
