/*
 * Lays an extension index table over the main address table in one array and offers lookup,
 * stepping and iteration over it. Slot i holds the extension's element for i, else the main
 * table's, and is null where neither has one.
 */
package elraVel;

import PKKB.PkkbIndex;
import PKKB.PkkbIndexMap;

import java.util.Iterator;

public class IndexMap implements Iterable <PkkbIndex> {

	PkkbIndex[] indexMap;
	
	class IndexIterator implements Iterator<PkkbIndex> {
	    private int pos = 0;

		public IndexIterator() {
		}

		@Override
		public boolean hasNext() {
			if( pos >= indexMap.length ) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		public PkkbIndex next() {
			 // Yields every slot in order, empty ones as null.
			 ++pos;
			 return indexMap[pos-1];
		}

		@Override
		public void remove() {
			
		}
	}
	
	public IndexMap(PkkbIndex extIndex) {
		PkkbIndex mainIndexMap = PkkbIndexMap.INDEX_ADRES.getFirstElement();
		PkkbIndex extIndexMap = extIndex;
		int maxMainByteValue = mainIndexMap.getLastElement().getValue();
		int maxExtByteValue = extIndexMap.getLastElement().getValue();
		// Size is one past the larger of the two last values, e.g. last values 40 and 60 give 61
		// slots.
		indexMap = new PkkbIndex[1 + ( maxMainByteValue > maxExtByteValue ? maxMainByteValue : maxExtByteValue )];
		for(int i=0; i< indexMap.length; ++i) {
			PkkbIndex ind = extIndexMap.getElement((byte)i);
			if( ind != null )
				indexMap[i] = ind;
			else {
				ind = mainIndexMap.getElement((byte)i);
				indexMap[i] = ind;
			}
		}
	}
	
	public byte getValue( PkkbIndex element ) {
		return element.getValue();
	};
	
	public PkkbIndex getIncremented(PkkbIndex element) {
		int val = element.getValue();
		// Uses the element's value as an array position; null past the end or at an empty slot.
		val++;
		if( val >= indexMap.length )
			return null;
		else
			return indexMap[val];
	};
	
	public PkkbIndex getEnum( byte value ) {
		for( PkkbIndex pkkbIndex : indexMap) {
			if( value == pkkbIndex.getValue() ) {
				return pkkbIndex;
			}
		}
		return null;
	}

	public final PkkbIndex[] getAllEnums() {
		// Returns the internal array itself, so writes to it change this map.
		return indexMap;
	}
	
	public PkkbIndex getMaxIndex() {
		for(int i = indexMap.length-1; i >= 0; i--) {
			if( indexMap[i] != null ) {
				return indexMap[i];
			}
		}
		return null;
	}

	@Override
	public Iterator<PkkbIndex> iterator() {
		return new IndexIterator();
	}
	
}
