/*
 * Represents a device of unrecognised type: it supplies the index and string tables used to
 * address its data, fixed placeholder status and name texts, and always reports itself as OK with
 * no errors. Serial number and CPU id are read through the inherited getString using the string
 * table. The device type comes from the attached Konfiguracja, which the constructor sets to the
 * unknown type, and the static index and string maps are shared by every instance.
 */
package DRATEVEX;

import PKKB.PkkbIndex;
import PKKB.PkkbString;

import elraVel.IndexMap;
import elraVel.KabeDeviceType;
import elraVel.PkkbDevice;
import elraVel.PkkbNode;
import elraVel.StringMap;
import elraVel.Zasilacz;

public class KbUnknown extends Zasilacz {
	public static final String nameShort = "KBZB_nieznany";
	public Konfiguracja konfig = new Konfiguracja(this);
	
	/**
	 * Register indexes of the device; each constant carries a raw index byte, and every lookup
	 * matches on that byte, not on the ordinal.
	 */
	public enum IndexElement implements PkkbIndex {
		INDEX_DRATEVEX_STATUS(10),
		INDEX_DRATEVEX_ERRORS(11),
		INDEX_CALIBRATION_ENABLE(37),
		INDEX_OUT_OF_INDEX(43);
		
		IndexElement(int defaultValue) {
			value = (byte) defaultValue;
		}

		private byte value;
		@Override
		public byte getValue() {
			return value;
		}

		static IndexElement[] map = null;

		@Override
		public IndexElement[] getAllElements() {
			if (map == null)
				makeMap();
			return map;
		}

		@Override
		public IndexElement getElement(byte value) {
			for (IndexElement x : getAllElements())
				if (value == x.getValue())
					return x;
			return null;
		}

		@Override
		public IndexElement getFirstElement() {
			return INDEX_DRATEVEX_STATUS;
		}

		/**
		 * Values are not contiguous, so the next byte may match nothing: after
		 * INDEX_DRATEVEX_ERRORS (11) the lookup of 12 returns null, as does 44 after
		 * INDEX_OUT_OF_INDEX (43).
		 */
		@Override
		public IndexElement getIncremented() {
			return getElement((byte) (getValue() + 1));
		}

		private static void makeMap() {
			map = IndexElement.values();
		}

		@Override
		public PkkbIndex getLastElement() {
			return INDEX_OUT_OF_INDEX;
		}

		@Override
		public boolean isTheSameAs(PkkbIndex other) {
			if (this.getValue() == other.getValue())
				return true;
			return false;
		}

		@Override
		public PkkbIndex tryMorph(PkkbIndex other) {
			return getElement(other.getValue());
		}

		@Override
		public String getDescr(byte index, PkkbDevice dev) {
			return "";
		}
	};

	/**
	 * String slots numbered 10 to 15, consecutive unlike the index table.
	 */
	public enum StringElement implements PkkbString {
		STR_SERIALNO(10),
		STR_CPUID(11),
		STR_USER(12),
		STR_CONFIGURATION(13),
		STR_CALIBRATION(14),
		STR_LAST_STRING(15);

		StringElement(int value) {
			this.value = (byte) value;
		}

		private byte value;
		@Override
		public byte getValue() {
			return value;
		}

		static StringElement[] map = null;

		@Override
		public StringElement[] getAllElements() {
			if (map == null)
				makeMap();
			return map;
		}

		@Override
		public StringElement getElement(byte value) {
			for (StringElement x : getAllElements())
				if (value == x.getValue())
					return x;
			return null;
		}

		@Override
		public StringElement getFirstElement() {
			return STR_SERIALNO;
		}

		private static void makeMap() {
			map = StringElement.values();
		}

		@Override
		public boolean isTheSameAs(PkkbString other) {
			if (this.getValue() == other.getValue())
				return true;
			return false;
		}

		@Override
		public PkkbString tryMorph(PkkbString other) {
			return getElement(other.getValue());
		}
	};
	
	/**
	 * Static, so every KbUnknown instance shares the same maps.
	 */
	public static IndexMap indexMap = new IndexMap(IndexElement.INDEX_DRATEVEX_STATUS);
	@Override
	public IndexMap getIndexMap() {
		return indexMap;
	}

	public static StringMap stringMap = new StringMap(StringElement.STR_SERIALNO);
	@Override
	public StringMap getStringMap() {
		return stringMap;
	}

	@Override
	public KabeDeviceType getDeviceType() {
		return KabeDeviceType.getEnum(konfig.getValue(Konfiguracja.KeyConfig.DeviceType));
	}

	/**
	 * The konfig field is initialised after super returns, so Konfiguracja first loads KBZB-38
	 * defaults and this line then replaces the device type with the unknown type.
	 */
	public KbUnknown(PkkbNode n) {
		super(n);
		konfig.setValue(Konfiguracja.KeyConfig.DeviceType, KabeDeviceType.KABE_TYP_NIEZNANY.getValue());
	}

public String getStatusDescription(String separator) {
	return "Status OK albo nie";
}

@Override
public String getMultilineString() {
	return "Multiline String - unknown";
}

@Override
public String getShortName() {
	return "KBZB??";
}

@Override
public String getSubName() {
	return "Model nieznany";
}

@Override
public String getSerialNr() {
	return getString(StringElement.STR_SERIALNO);
}

@Override
public String getCpuId() {
	return getString(StringElement.STR_CPUID);
}

@Override
public boolean isOK() {
	return true;
}

@Override
public boolean hasErrors() {
	return false;
}

@Override
public int getUserStringNr() {
	return StringElement.STR_USER.getValue();
}

/**
 * Only the calibration and configuration slots count as configuration strings; user, serial number
 * and CPU id do not.
 */
@Override
protected boolean isConfigString(PkkbString index) {
	if (index.isTheSameAs(StringElement.STR_CALIBRATION))
		return true;
	if (index.isTheSameAs(StringElement.STR_CONFIGURATION))
		return true;
	return false;
}
}
