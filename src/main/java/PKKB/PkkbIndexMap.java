/*
 * Implements the index set as ten fixed constants with values 0 to 9. Lookups scan the values()
 * array, which is cached on first use. Stepping adds one and looks the result up again, so
 * stepping past the last constant yields null. Comparison and conversion go by byte value only, so
 * an index from another set with the same value matches.
 */
package PKKB;

import elraVel.KabeDeviceType;
import elraVel.PkkbDevice;

public enum PkkbIndexMap implements PkkbIndex {
	
	INDEX_PKKB_STATUS(0),
	INDEX_ERROR(1),
	INDEX_PKKB_MODE(2),
	INDEX_ADRES(3),
	INDEX_DEVICE_TYPE(4),
	INDEX_DEVICE_SUBTYPE(5),
	INDEX_HEADER_COPY(6),
	INDEX_UNUSED7(7),
	INDEX_UNUSED8(8),
	INDEX_UNUSED9(9);
	
	private byte	value;
	
	/**
	 * Filled lazily by getAllElements and shared by all constants.
	 */
	static PkkbIndexMap[] map = null;
	
	PkkbIndexMap(int defaultValue)
	{
		value = (byte)defaultValue;
	}
	
	
	public byte getValue()
	{
		return value;
	}
	
	public PkkbIndexMap[] getAllElements()
	{
		if(map == null)
			makeMap();
		return map;
	}

	public PkkbIndexMap getElement(byte value)
	{
		PkkbIndexMap x;
		// Linear scan; returns null when no constant has the value, e.g. 10.
		for (PkkbIndexMap x1 : getAllElements()) 
		{
		    x = x1;
			if(value == x.getValue())
			{
				return x;
			}
		}
		
		return null;
	}

	public PkkbIndexMap getFirstElement() 
	{
		return INDEX_PKKB_STATUS;
	}
	
	public PkkbIndexMap getIncremented()
	{
		// INDEX_ADRES (3) gives INDEX_DEVICE_TYPE (4); INDEX_UNUSED9 (9) gives null.
		return getElement((byte)(this.getValue()+1));
	}

	private static void makeMap()
	{
		map = PkkbIndexMap.values();
	}

	public boolean isTheSameAs(PkkbIndex other)
	{
		if(this.getValue() == other.getValue())
			return true;
		return false;
	}

	/**
	 * Returns null when other's value has no constant here.
	 */
	public PkkbIndex tryMorph(PkkbIndex other)///konwertuj wywolywany na interfejs wzgledem other
	{
		return this.getElement(other.getValue());
	}

	public String getDescr(byte value, PkkbDevice dev) 
	{
		// The description depends on this index, not on value. For INDEX_ADRES, %d on a byte
		// prints it signed, so 200 shows as -56.
		switch(this)
		{
			case INDEX_PKKB_STATUS:
			case INDEX_ERROR:
			case INDEX_PKKB_MODE:
			case INDEX_DEVICE_SUBTYPE:
			case INDEX_HEADER_COPY:
			case INDEX_UNUSED7:
			case INDEX_UNUSED8:
			case INDEX_UNUSED9:
				return " -- ";
			case INDEX_ADRES:
				return String.format("%d", value);
			case INDEX_DEVICE_TYPE:
				return KabeDeviceType.getEnum(value).toString();
			default:
				return "??";
		}
	}


	@Override
	public PkkbIndex getLastElement() {
		return INDEX_UNUSED9;
	}
}
