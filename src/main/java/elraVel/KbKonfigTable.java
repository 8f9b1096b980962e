/*
 * Stores an int value per configuration entry, each starting at 0, and iterates entries in the
 * map's sorted order rather than hash order.
 */
package elraVel;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class KbKonfigTable implements Serializable, Iterable<KbKonfigIndex> {

	private static final long serialVersionUID = -7192723824596839596L;

	private KbKonfigMap enumMap;
	
	private Map <KbKonfigIndex, Integer> map = new Hashtable<KbKonfigIndex, Integer>();
	
	public KbKonfigTable(KbKonfigMap konfMap) {
		enumMap = konfMap;
		for( KbKonfigIndex index : enumMap ) {
			map.put(index, new Integer(0));
		}
	}
	
	public int get( KbKonfigIndex ind ) {
		// Hashtable rejects null keys, so null is handled here before any lookup.
		if( ind == null )
			return 0;
		return map.get(ind).intValue();
	}
	
	public boolean set( KbKonfigIndex ind, int val ) {
		if( ind == null )
			return false;
		// Any non-null key is stored, even one outside the map, but iteration still lists only the
		// map's entries.
		map.put(ind, val);
		return true;
	}

	@Override
	public Iterator<KbKonfigIndex> iterator() {
		return enumMap.iterator();
	}
	
}
