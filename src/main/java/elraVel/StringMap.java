package elraVel;

import PKKB.PkkbString;
import PKKB.PkkbStringMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Napisy urzadzenia: glowne napisy PkkbStringMap oraz wlasne napisy urzadzenia
 * (odpowiednik IndexMap dla napisow)
 */
public class StringMap implements Iterable<PkkbString> {

	private List<PkkbString> stringMap = new ArrayList<PkkbString>();

	public StringMap(PkkbString extString) {
		for (PkkbString main : PkkbStringMap.STR_NAME.getAllElements()) {
			if (extString.getElement(main.getValue()) == null)
				stringMap.add(main);
		}
		for (PkkbString ext : extString.getAllElements()) {
			stringMap.add(ext);
		}
	}

	/** Zwraca napis o podanym numerze, null gdy urzadzenie go nie ma */
	public PkkbString getEnum(byte value) {
		for (PkkbString pkkbString : stringMap) {
			if (pkkbString.getValue() == value)
				return pkkbString;
		}
		return null;
	}

	@Override
	public Iterator<PkkbString> iterator() {
		return stringMap.iterator();
	}
}
