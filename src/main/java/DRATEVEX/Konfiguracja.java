/*
 * Holds integer configuration values for a device, keyed by the KeyConfig enum through a value
 * table built on a static key map shared by all instances. Construction fills KBZB-38 defaults.
 * getConfigData packs device type and nominal voltage into a Fifo, and decodeConfigString reads
 * the same two fields back in that order. Byte-level accessors split a stored value into its low
 * and high bytes.
 */
package DRATEVEX;

import SoldeNor.Fifo;
import SoldeNor.Utils;

import elraVel.KabeDeviceType;
import elraVel.KbKonfigIndex;
import elraVel.KbKonfigMap;
import elraVel.KbKonfigTable;
import elraVel.KbzbKonfig;

public class Konfiguracja implements KbzbKonfig {
	public Konfiguracja(KbUnknown ralsatra) {
		kbzb = ralsatra;
		initMap();
	}
	
	/**
	 * Defaults are device type KBZB-38 and nominal voltage 24000; any other key, KalibrLast
	 * included, gets 0.
	 */
	public static int getDefaultValue(KeyConfig key) {
		switch (key) {
		case DeviceType: return KabeDeviceType.KABE_TYP_ZAS_KBZB_38.getValue();
		case NominalVoltage: return 24000;
		
		default: break;
		}
		return 0;
	}

	private void setDefaultValue(KeyConfig key) {
		setValue(key, getDefaultValue(key));
	}

	public void setDefaultKBZB38Data() {
		setDefaultValue(KeyConfig.DeviceType);
		setDefaultValue(KeyConfig.NominalVoltage);
		setDefaultValue(KeyConfig.KalibrLast);
	}

	public String getOpisOznaczenia(KeyConfig key) {
		if (key == null)
			return "";
		
		switch (key) {
		case DeviceType: return KabeDeviceType.getEnum(getValue(key)).toString();
		default: return "";
		}
	}

	/**
	 * Fields go out in the order decodeConfigString reads them: the device type low byte as two
	 * characters, then the nominal voltage as four.
	 */
	public Fifo getConfigData() {
		Fifo toSend = new Fifo();
			toSend.putByteAs2AsciiBCD(getLoByteValue(KeyConfig.DeviceType));
			toSend.put2BytesAs4AsciiBCD(getValue(KeyConfig.NominalVoltage));
		return toSend;
	} 

	private void initMap() {
		setDefaultKBZB38Data();
	}

	/**
	 * Reads the fields in the same order getConfigData writes them; it returns true whatever the
	 * setValue calls report.
	 */
	public boolean decodeConfigString(Fifo str) {
			setValue(KeyConfig.DeviceType, str.getByteAs2HexAscii());
			setValue(KeyConfig.NominalVoltage, str.get2BytesAs4HexAscii());
			return true;
	}


	public enum KeyConfig implements KbKonfigIndex {
		DeviceType(2),
		NominalVoltage(3),
		KalibrLast(4);
		
		private int val;
		KeyConfig(int defaultIndex) {
			val = defaultIndex;
		}

		@Override
		public int getValue() {
			return val;
		}

		/**
		 * Changes the index held by the enum constant itself, so every Konfiguracja and every
		 * getEnum lookup sees the new value.
		 */
		public void setValue(int newValue) {
			val = newValue;
		}

		public static KeyConfig getEnum(int val) {
			for (KeyConfig x: KeyConfig.values() ) 
				if (val == x.getValue())
					return x;
			return null;
		}

		@Override
		public String toString() {
			return name() + "(" + val + ")";
		}
		
		public static KeyConfig[] getAllEnums() {
			return KeyConfig.values();
		}
		
		public int getDefaultValue(){
			return Konfiguracja.getDefaultValue(this);
		}
		
		@Override
		public KbKonfigIndex getElement(int nr) {
			return getEnum(nr);
		}

		@Override
		public String getDescr(int value) {
			return null;
		}

	}

	private KbUnknown kbzb;

	/**
	 * Static, so the key layout is shared by every instance, while each instance keeps its own
	 * value table below.
	 */
	static KbKonfigMap konfigMap = new KbKonfigMap(KeyConfig.getAllEnums());
	@Override
	public KbKonfigMap getKonfigMap() {
		return konfigMap;
	}

	@Override
	public KbKonfigIndex getIncremented(KbKonfigIndex idx) {
		return konfigMap.getIncremented(idx);
	}

	private KbKonfigTable dane = new KbKonfigTable(konfigMap);
	@Override
	public int getValue(KbKonfigIndex key) {
		return dane.get(key);
	}

	@Override
	public String getValueDescr(KbKonfigIndex key, int value) {
		return key.getDescr(value);
	}

	@Override
	public int getIndex(KbKonfigIndex index) {
		return index.getValue();
	}

	@Override
	public int getValue(int indexNr) {
		return dane.get(konfigMap.getEnum(indexNr));
	}

	@Override
	public boolean setValue(KbKonfigIndex key, int value) {
		return dane.set(key, value);
	}

	@Override
	public boolean setValue(int indexNr, int value) {
		return dane.set(konfigMap.getEnum(indexNr), value);
	}

	@Override
	public byte getLoByteValue(KbKonfigIndex key) {
		// Example: nominal voltage 24000 is 0x5DC0, so the low byte is 0xC0 and the high byte is
		// 0x5D.
		return (byte) (dane.get(key) & 0xff);
	}

	@Override
	public byte getHiByteValue(KbKonfigIndex key) {
		return (byte) ((dane.get(key) >> 8) & 0xff);
	}

	@Override
	public boolean setLoByteValue(KbKonfigIndex key, byte value) {
		int val = dane.get(key);
		// Reads the current value and stores the result of merging the new low byte into it.
		return dane.set(key, Utils.setLoByte(val, value));
	}

	@Override
	public boolean setHiByteValue(KbKonfigIndex key, byte value) {
		int val = dane.get(key);
		return dane.set(key, Utils.setHiByte(val, value));
	}

}
