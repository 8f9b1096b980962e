/*
 * Holds configuration entries in an array sorted by their numbers and serves lookup by number,
 * stepping to the next number, the largest entry and ordered iteration.
 */
package elraVel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class KbKonfigMap implements Iterable<KbKonfigIndex>, Serializable {

	class KonfigIterator implements Iterator<KbKonfigIndex> {
	    private int count=0;

	    public KonfigIterator() {
	    	this.count=0;
		}
	    
		@Override
		public boolean hasNext() {
			if(count < tab.length)
				return true;
			else
				return false;
			
		}

		@Override
		public KbKonfigIndex next() {
			return tab[count++];
		}
	}
	
	KbKonfigIndex[] tab = null;

	public KbKonfigMap(KbKonfigIndex[] indeksy) {
		// A null array leaves tab null.
		if( indeksy == null )
			return;
		List<KbKonfigIndex> enumList = new ArrayList<KbKonfigIndex>();
		for (KbKonfigIndex kbKonfigIndex : indeksy) {
			enumList.add(kbKonfigIndex);
		}
		
		// Ascending by getValue; the sort is stable, so entries with equal numbers keep their
		// input order.
		Collections.sort(enumList, new Comparator<KbKonfigIndex>() {
			@Override
			public int compare(KbKonfigIndex lhs, KbKonfigIndex rhs) {
				if( lhs.getValue() < rhs.getValue() ) 
					return -1;
				if( lhs.getValue() > rhs.getValue() )
					return 1;
				return 0;
			}
		});
		tab = enumList.toArray(new KbKonfigIndex[enumList.size()]);
	}
	
	public static int getIndexNr( KbKonfigIndex element ) {
		return element.getValue();
	};
	
	public KbKonfigIndex getIncremented(KbKonfigIndex element) {
		int val = element.getValue();
		++val;
		// Looks for exactly the next number, so gaps end the walk: with 1, 2, 5, stepping from 2
		// gives null.
		for(KbKonfigIndex el : tab) {
			if( el.getValue() == val )
				return el;
		}
		return null;		
	};
	
	public KbKonfigIndex getEnum(int nr) {
		for(KbKonfigIndex el : tab) {
			if( el.getValue() == nr ) {
				return el;
			}
		}
		return null;
	}
	
	public KbKonfigIndex[] getAllEnums() {
		return tab;
	}
	
	public KbKonfigIndex getMaxIndex() {
		if( tab.length == 0 )
			return null;
		// Sorting puts the largest number last.
		return tab[tab.length-1];
	}

	@Override
	public Iterator<KbKonfigIndex> iterator() {
		// Each iterator walks tab from its start in sorted order.
		return new KonfigIterator();
	}
}
