/*
 * Holds one device's configuration and calibration values in a table keyed by the two nested index
 * enums, and converts them to and from the module's wire formats. The constructor builds the table
 * from the shared static index map and fills it with defaults; callers then overwrite fields
 * through the model setters, the generic get/set methods or the decode methods. getConfigData and
 * decodeConfigString walk the same fields in the same order, so any field added to one must be
 * added to the other at the same position. KeyConfig and KeyKalibr provide the table indices,
 * default values and display texts.
 */
package RALSATRA;

import SoldeNor.Fifo;
import SoldeNor.Utils;

import java.util.ArrayList;
import java.util.List;

import elraVel.KabeDeviceType;
import elraVel.KbKonfigIndex;
import elraVel.KbKonfigMap;
import elraVel.KbKonfigTable;
import elraVel.KbzbKonfig;

public class Konfiguracja implements KbzbKonfig 
{
	/******************************************************************************
	 * 
	 * 			indeksy i nazwy konfiguracji modułu i kalibracji
	 * 
	 */

	static final long UCONST12V = 12000L;	
	/**
	 * Full-scale count of the ADC; the zero-current calibration default is half of this (4096/2 =
	 * 2048).
	 */
	static final long ADC_MAX_VAL = 4096L;
	static final long UREF = 3300L;	
	static final long Rdivider = 11L;
	static final long DEFAULT_CURRENT_GAIN = 11L;
	
	static final long R_SENSE_AKU_LO_POWER = 20L;
	static final long R_SENSE_ZAS_LO_POWER = R_SENSE_AKU_LO_POWER;
	static final long R_SENSE_LAD_POWER = R_SENSE_AKU_LO_POWER;
	static final long AKU_DEFAULT_MAX_RESISTANCE = 300L;
	
	static final long AKU_IDOC = 1500L;					// mA
	static final long AKU_IDOC_DEVIATION = 500L;		// mA
	static final long AKU_CHARGE_CURRENT = 500L;		// mA
	
	/**
	 * Built once when the class loads and shared by every instance. KeyConfig uses indices 2–8 and
	 * 18–32 and KeyKalibr fills 9–17, so the merged list has no duplicate index.
	 */
	static KbKonfigMap konfigMap = new KbKonfigMap(split2IndexTabs(KeyConfig.getAllEnums(), KeyKalibr.getAllEnums()));
	
	private KbKonfigTable dane = null;
	private RALSATRA_2 kbzb = null;
	/**
	 * Concatenates the two index arrays, first then second, into one array sized exactly for both.
	 */
	private static KbKonfigIndex[] split2IndexTabs(KbKonfigIndex[] first, KbKonfigIndex[] second)
	{
		List<KbKonfigIndex> tmp = new ArrayList<KbKonfigIndex>();
		for (KbKonfigIndex ind : first) 
			tmp.add( ind);
		for (KbKonfigIndex ind : second) 
			tmp.add(ind);
		return tmp.toArray(new KbKonfigIndex[first.length + second.length]);
	}

	/**
	 * Konstruktor, tworzy tabelę danych i ustawia wartości domyślne
	 * @param kbzb2
	 */
	public Konfiguracja (RALSATRA_2 kbzb2)
	{
		kbzb = kbzb2;
		// The table must exist before initMap runs, because every setter writes through it.
		dane = new KbKonfigTable(konfigMap);
		initMap();
	}
	/**
	 * 
	 * @param key
	 * @param strADC_INFO
	 * @return wartość ADC
	 */
	static public int getADCValue (String key, String strADC_INFO)
	{
		if ( key == null) return 0;
		if ( strADC_INFO == null) return 0;
		int index = strADC_INFO.indexOf(key);
		if (index < 0) return 0;
		String str = strADC_INFO.substring( index+key.length(), strADC_INFO.indexOf(",", index+key.length()));
		int value = 0;
		try	
		{	value = Integer.parseInt(str);
		}
		catch (NumberFormatException e)
		{ }
		return value;
	}
	/**
	 * Maps each calibration index to the label the module uses in its calibration reply. Indices
	 * without a label give 0.
	 */
	static public int getADCValue (KeyKalibr key, String strADC_INFO)
	{
		switch (key)
		{
		// z tych "indexów" pobiera wartości, które wysłał moduł po poleceniu kalibracji
		case UOut2R:		return getADCValue("Out2:", strADC_INFO );
		case UOut1R:		return getADCValue("Out1:", strADC_INFO );
		case UOutR:			return getADCValue("Out:", strADC_INFO );
		case UZasR:			return getADCValue("UZas:", strADC_INFO);
		case UAkuR:			return getADCValue("UAku:", strADC_INFO );
		case ULadR:			return getADCValue("ULad:", strADC_INFO );
		case IAkuZeroR:		return getADCValue("IAku:", strADC_INFO );
		case IZasZeroR:		return getADCValue("IZas:", strADC_INFO );
		case ILadZeroR:		return getADCValue("ILad:", strADC_INFO );
		default:			return 0;
		}
	}
	/**
	 * Funkcja zwraca wartości domyślne konkretnych parametrów
	 * @param key
	 * @return
	 */
	static public int getDefaultValue (KeyKalibr key)
	{
		// Every voltage calibration entry shares one default, and every zero-current entry
		// defaults to the middle of the ADC range.
		switch (key)
		{
		case UOut2R:
		case UOut1R:
		case UOutR:
		case UZasR:
		case UAkuR:
		case ULadR:		return	2708;
		case IAkuZeroR:
		case IZasZeroR:
		case ILadZeroR:	return	4096/2;
		default:		return 0;
		}
	}
	static public int getDefaultValue (KeyConfig key)
	{
		switch (key)
		{
		case DeviceType:	return KabeDeviceType.KABE_TYP_ZAS_KBZB_38.getValue();
		case Model_MS:		return RALSATRA_2.ModelMS.MODEL_MS_LowPower.getValue();
		// The MM model code goes in the high byte and the ML code in the low byte. getModelMM and
		// getModelML split them the same way.
		case Model_MM_ML:	return ( RALSATRA_2.ModelMM.MODEL_MM_2A5.getValue() <<8)
										|
								RALSATRA_2.ModelML.MODEL_ML_2A5.getValue();

		case NominalVoltage:return 24000;
		case CurrentFactor:	return 1000;
		case Siec:			return 76;
		case MaxUFuse:		return 200;
		case IAkuGain:
		case IZasGain:
		case ILadGain:		return 3662;
		case RDociaz:		return 1000;// miliOhm;
		case AkuResistMax:		return (int) AKU_DEFAULT_MAX_RESISTANCE ;// miliOhm
		case AkuUMAX:		return  30000;
		case AkuUMIN:		return	21000;
		case AkuUNiski:		return 23496;
		case AkuUKons:		return 27408;
		case AkuIDoc:		return (int) AKU_IDOC;
		case AkuIDocDeviation:return (int) AKU_IDOC_DEVIATION;
		case AkuChargeCurrent:return (int) AKU_CHARGE_CURRENT;
		case AkuUCharge:	return 28008;
		case AkuCapacity:	return 7000;
		default:			return 0;
		}
	}
	/**
	 * Writes the value from getDefaultValue(KeyConfig), so KalibrLast, which has no case there, is
	 * set to 0.
	 */
	private void setDefaultValue (KeyConfig conf)
	{	setValue(conf, getDefaultValue(conf));	}

	/**
	 * Resets only the listed fields. Capacity, current factor, gains, RDociaz, the model fields
	 * and the charge current keep their values here; setModelMS and setModelML set most of them.
	 */
	public void setDefaultKBZB38Data ()
	{
		setDefaultValue(KeyConfig.DeviceType);
		setDefaultValue(KeyConfig.AkuResistMax);
		setDefaultValue(KeyConfig.MaxUFuse);
		setDefaultValue(KeyConfig.Siec);
		setDefaultValue(KeyConfig.NominalVoltage);
		setDefaultValue(KeyConfig.AkuUMAX);
		setDefaultValue(KeyConfig.AkuUMIN);
		setDefaultValue(KeyConfig.AkuUNiski);
		setDefaultValue(KeyConfig.AkuUKons);
		setDefaultValue(KeyConfig.AkuIDoc);
		setDefaultValue(KeyConfig.AkuIDocDeviation);
		setDefaultValue(KeyConfig.AkuUCharge);
		setDefaultValue(KeyConfig.KalibrLast);
		
	}
	/**
	 * Calls setDefaultKBZB38Data first, so choosing an MS model also discards earlier edits to the
	 * fields that method resets. Call this before adjusting those fields individually. The model
	 * code goes into the low byte of Model_MS, and the current factor, gains and RDociaz are taken
	 * from the enum constant.
	 */
	public void setModelMS (RALSATRA_2.ModelMS ms)
	{
		setDefaultKBZB38Data();
		setLoByteValue(KeyConfig.Model_MS, ms.getValue());
		setValue(KeyConfig.CurrentFactor, ms.getCurrentAttenuation());
		setValue(KeyConfig.IAkuGain, ms.getIAkuGain());
		setValue(KeyConfig.IZasGain, ms.getIZasGain());
		setValue(KeyConfig.ILadGain, ms.getILadGain());
		setValue(KeyConfig.RDociaz, ms.getRDociaz());		
	}
	public void setModelML (RALSATRA_2.ModelML model)
	{
		// Only the low byte of Model_MM_ML is replaced, so the MM code stored in the high byte
		// stays.
		setLoByteValue(KeyConfig.Model_MM_ML, model.getValue());
		setValue(KeyConfig.AkuChargeCurrent, model.getChargeCurrent());
	}
	public void setModelMM (RALSATRA_2.ModelMM model)
	{	setHiByteValue(KeyConfig.Model_MM_ML,  model.getValue());	}
	public RALSATRA_2.ModelMM getModelMM()
	{
		byte val = getHiByteValue(KeyConfig.Model_MM_ML);
		return RALSATRA_2.ModelMM.getEnum( val);		
	}
	public RALSATRA_2.ModelML getModelML()
	{
		byte val = getLoByteValue(KeyConfig.Model_MM_ML);
		return RALSATRA_2.ModelML.getEnum( val);
	}
	public RALSATRA_2.ModelMS getModelMS()
	{
		byte val = getLoByteValue(KeyConfig.Model_MS);
		return RALSATRA_2.ModelMS.getEnum( val);
	}
	/**
	 * For the three model or type fields the text is the decoded name of the stored value; for
	 * some others it is a unit label; all other keys, and null, give an empty string.
	 */
	public String getOpisOznaczenia(KeyConfig key)
	{
		if ( key == null) return "";
		switch (key)
		{
		case DeviceType:	return KabeDeviceType.getEnum( getValue(key)).toString();
		case Model_MS:		return RALSATRA_2.ModelMS.getEnum( getLoByteValue(key) ).toString();			
		case Model_MM_ML:	return RALSATRA_2.ModelMM.getEnum( getHiByteValue(key) ).toString() +"," 
											+ RALSATRA_2.ModelML.getEnum( getLoByteValue(key) ).toString();
		case MaxUFuse:		return "Delta U[mV]";
		case RDociaz:		return "miliOhm";
		case AkuResistMax:	return "miliOhm";
		case AkuCapacity:	return "mAh";
		default:			return "";
		}
	}
	public int getAkuCapacity_mAh ()
	{	return getValue(KeyConfig.AkuCapacity);}
	public void setAkuCapacity_mAh (int newCapacity)
	{	setValue(KeyConfig.AkuCapacity, newCapacity);	}
	
	/**
	 * Serialises 21 fields in a fixed order: 3 single-byte values and 18 two-byte values. Only the
	 * low byte of DeviceType, Model_MS and Siec is sent. KalibrLast and the calibration entries
	 * are not included.
	 */
	public Fifo getConfigData()
	{
		Fifo toSend = new Fifo();
		toSend.putByteAs2AsciiBCD(getLoByteValue(KeyConfig.DeviceType ));
		toSend.putByteAs2AsciiBCD(getLoByteValue(KeyConfig.Model_MS ));
		toSend.put2BytesAs4AsciiBCD(getValue(KeyConfig.Model_MM_ML ));
		toSend.put2BytesAs4AsciiBCD(getValue(KeyConfig.AkuCapacity));
		toSend.put2BytesAs4AsciiBCD(getValue(KeyConfig.NominalVoltage));
		toSend.put2BytesAs4AsciiBCD(getValue(KeyConfig.CurrentFactor));
		toSend.put2BytesAs4AsciiBCD(getValue(KeyConfig.IAkuGain));
		toSend.put2BytesAs4AsciiBCD(getValue(KeyConfig.IZasGain));
		toSend.put2BytesAs4AsciiBCD(getValue(KeyConfig.RDociaz));
		toSend.put2BytesAs4AsciiBCD(getValue(KeyConfig.AkuResistMax));
		toSend.put2BytesAs4AsciiBCD(getValue(KeyConfig.AkuUMAX));
		toSend.put2BytesAs4AsciiBCD(getValue(KeyConfig.AkuUMIN));
		toSend.put2BytesAs4AsciiBCD(getValue(KeyConfig.AkuUNiski));
		toSend.put2BytesAs4AsciiBCD(getValue(KeyConfig.AkuUKons));
		toSend.put2BytesAs4AsciiBCD(getValue(KeyConfig.AkuIDoc));
		toSend.put2BytesAs4AsciiBCD(getValue(KeyConfig.AkuIDocDeviation));
		toSend.put2BytesAs4AsciiBCD(getValue(KeyConfig.AkuUCharge));
		toSend.put2BytesAs4AsciiBCD(getValue(KeyConfig.AkuChargeCurrent));
		toSend.put2BytesAs4AsciiBCD(getValue(KeyConfig.ILadGain));
		toSend.put2BytesAs4AsciiBCD(getValue(KeyConfig.MaxUFuse));
		toSend.putByteAs2AsciiBCD(getLoByteValue(KeyConfig.Siec));

		return toSend;
	}
	/**
	 * Order matters: setModelMS resets the default subset, so the ML, MM and capacity values must
	 * be written after it or they could be overwritten.
	 */
	private void initMap ()
	{
		setDefaultKBZB38Data();
		setModelMS(RALSATRA_2.ModelMS.MODEL_MS_LowPower);
		setModelML(RALSATRA_2.ModelML.MODEL_ML_1A);
		setModelMM(RALSATRA_2.ModelMM.MODEL_MM_2A5);
		setValue(KeyConfig.AkuCapacity , 7000);
	}
	/**
	 * Reads the fields in exactly the order getConfigData writes them. It checks neither the
	 * remaining length nor the results of setValue, and it always returns true.
	 */
	public boolean decodeConfigString( Fifo fifo)
	{
		setValue(KeyConfig.DeviceType,	fifo.getByteAs2HexAscii());
		setValue(KeyConfig.Model_MS,	fifo.getByteAs2HexAscii());
		setValue(KeyConfig.Model_MM_ML,	fifo.get2BytesAs4HexAscii());
		setValue(KeyConfig.AkuCapacity,	fifo.get2BytesAs4HexAscii());
		setValue(KeyConfig.NominalVoltage,fifo.get2BytesAs4HexAscii());
		setValue(KeyConfig.CurrentFactor,fifo.get2BytesAs4HexAscii());
		setValue(KeyConfig.IAkuGain,	fifo.get2BytesAs4HexAscii());
		setValue(KeyConfig.IZasGain,	fifo.get2BytesAs4HexAscii());
		setValue(KeyConfig.RDociaz,		fifo.get2BytesAs4HexAscii());
		setValue(KeyConfig.AkuResistMax,fifo.get2BytesAs4HexAscii());
		setValue(KeyConfig.AkuUMAX,		fifo.get2BytesAs4HexAscii());
		setValue(KeyConfig.AkuUMIN,		fifo.get2BytesAs4HexAscii());
		setValue(KeyConfig.AkuUNiski,	fifo.get2BytesAs4HexAscii());
		setValue(KeyConfig.AkuUKons,	fifo.get2BytesAs4HexAscii());
		setValue(KeyConfig.AkuIDoc,		fifo.get2BytesAs4HexAscii());
		setValue(KeyConfig.AkuIDocDeviation,fifo.get2BytesAs4HexAscii());
		setValue(KeyConfig.AkuUCharge,	fifo.get2BytesAs4HexAscii());
		setValue(KeyConfig.AkuChargeCurrent,fifo.get2BytesAs4HexAscii());
		setValue(KeyConfig.ILadGain,	fifo.get2BytesAs4HexAscii());
		setValue(KeyConfig.MaxUFuse,	fifo.get2BytesAs4HexAscii());
		setValue(KeyConfig.Siec,		fifo.getByteAs2HexAscii());
		return true;		
	}
	/**
	 * Moduł zwraca 9 kolejnych wartości 
	 * @param fifo
	 * @return
	 */
	public boolean decodeCalibrBytes ( Fifo fifo)
	{	if ( fifo.get_count() < (9*2)) return false;
		setValue (KeyKalibr.UOut2R, fifo.get2BytesAsInt());
		setValue (KeyKalibr.UOut1R, fifo.get2BytesAsInt());
		setValue (KeyKalibr.UOutR, fifo.get2BytesAsInt());
		setValue (KeyKalibr.UZasR, fifo.get2BytesAsInt());
		setValue (KeyKalibr.UAkuR, fifo.get2BytesAsInt());
		setValue (KeyKalibr.ULadR, fifo.get2BytesAsInt());
		setValue (KeyKalibr.IAkuZeroR, fifo.get2BytesAsInt());
		setValue (KeyKalibr.IZasZeroR, fifo.get2BytesAsInt());
		setValue (KeyKalibr.ILadZeroR, fifo.get2BytesAsInt());
		return true;
	}

	/**
	 * Same nine calibration fields and order as decodeCalibrBytes, read as text. There is no
	 * length check and it always returns true.
	 */
	public boolean decodeCalibrString ( Fifo fifo)
	{
		setValue (KeyKalibr.UOut2R, fifo.get2BytesAs4HexAscii());
		setValue (KeyKalibr.UOut1R, fifo.get2BytesAs4HexAscii());
		setValue (KeyKalibr.UOutR, fifo.get2BytesAs4HexAscii());
		setValue (KeyKalibr.UZasR, fifo.get2BytesAs4HexAscii());
		setValue (KeyKalibr.UAkuR, fifo.get2BytesAs4HexAscii());
		setValue (KeyKalibr.ULadR, fifo.get2BytesAs4HexAscii());
		setValue (KeyKalibr.IAkuZeroR, fifo.get2BytesAs4HexAscii());
		setValue (KeyKalibr.IZasZeroR, fifo.get2BytesAs4HexAscii());
		setValue (KeyKalibr.ILadZeroR, fifo.get2BytesAs4HexAscii());
		return true;
	}
	
	@Override
	public KbKonfigMap getKonfigMap()
	{	return konfigMap;	}
	
	@Override
	public KbKonfigIndex getIncremented(KbKonfigIndex index)	
	{	return konfigMap.getIncremented(index);}

	@Override
	public int getValue(KbKonfigIndex index) 	{	return dane.get(index);	}
	@Override
	public String getValueDescr(KbKonfigIndex index, int value)	
	{	return index.getDescr(value);	}

	@Override
	public int getIndex(KbKonfigIndex index) 	{	return index.getValue();}
	
	@Override
	public int getValue(int indexNr)			{	return dane.get(konfigMap.getEnum(indexNr));}
	
	@Override
	public boolean setValue(KbKonfigIndex index, int value)
	{	return dane.set(index, value);	}
	@Override
	public 	boolean setValue(int index, int value)
	{	return dane.set(konfigMap.getEnum(index), value);	}


	@Override
	public byte getLoByteValue(KbKonfigIndex key)
	{	return (byte) (dane.get(key) & 0xff);	}	
	@Override
	public byte getHiByteValue (KbKonfigIndex key)
	{	return (byte) ((dane.get(key)>> 8)& 0xff);	}	
	@Override
	public boolean setLoByteValue(KbKonfigIndex key, byte value)
	{	int val = dane.get(key); 
		return dane.set(key, Utils.setLoByte(val, value)); 
	}
	@Override
	public boolean setHiByteValue(KbKonfigIndex key, byte value)
	{	int val = dane.get(key); 
		return dane.set(key, Utils.setHiByte(val, value)); 
	}

////////////////////////////////////////////////////////////////////////////////////////////
//
//				klasa zawierająca indeksy keyConfig (do komunikacji z modułem)
//
////////////////////////////////////////////////////////////////////////////////////////////
	public static enum KeyConfig implements KbKonfigIndex 
	{
		// wartości to domyślny index w bazie danych
		DeviceType(2),		// typ urządzenia
		Model_MS(3),
		Model_MM_ML(4),
		
		NominalVoltage(5),
		CurrentFactor(6),
		Siec(7),
		MaxUFuse(8),
		IAkuGain(18),
		IZasGain(19),
		ILadGain(20),
		RDociaz(21),
		AkuResistMax(22),
		
		AkuUMAX(23),
		AkuUMIN(24),
		AkuUNiski(25),
		AkuUKons(26),
		AkuIDoc(27),
		AkuIDocDeviation(28),
		AkuChargeCurrent(29),
		AkuUCharge(30),
		AkuCapacity(31),
		
		KalibrLast(32)
		;
		/**
		 * Enum constants are singletons, so setValue changes the index for every instance in the
		 * program. konfigMap was built earlier, and getEnum looks up by the current value, so the
		 * two can disagree after a change.
		 */
		private int val;		// index w bazie danych
		private KeyConfig(int defaultIndex){	
			val = defaultIndex;		}
		
		public int getValue()				{	return val;}
		public void setValue(int newValue)	{	val = newValue;}
		/**
		 * Linear search by table index. It returns null if no constant has that index.
		 */
		public static KeyConfig getEnum (int indexNr)
		{
			for (KeyConfig x : KeyConfig.values())
			{ if (indexNr == x.getValue())
				return x;
			}
			return null;
		}
		public static KeyConfig[] getAllEnums ()
		{	return KeyConfig.values();}
		public int getDefaultValue()	{	return Konfiguracja.getDefaultValue(this); }
		@Override
		public KbKonfigIndex getElement(int nr)		{	return getEnum(nr);	}
		/**
		 * Renders the name and the current index, for example AkuCapacity(31).
		 */
		public String toString()	{	return name() +'(' +val+ ')';	}
		@Override
		public String getDescr(int value)	
		{	
			// Some cases describe the stored value and others return fixed text that ignores it.
			// Scaled cases divide by 1000, so 27408 gives "27.41 V", 1500 gives "1.500 A" and 7000
			// gives "7.0 Ah". The decimal separator follows the default locale.
			switch (this)
			{
			case DeviceType:	return KabeDeviceType.getEnum( value).toString();
			case Model_MS:		return RALSATRA_2.ModelMS.getEnum( (byte) value).toString();
			// The value is split like the Model_MM_ML field: the high byte goes to ModelMM and the
			// low byte to ModelML.
			case Model_MM_ML:	return RALSATRA_2.ModelMM.getEnum( (byte) (value>>8)).toString()
										+ " ; " 
						+RALSATRA_2.ModelML.getEnum( (byte) (value&0xff)).toString();
			case NominalVoltage:return String.format("def. =" +24 +".000V");
			case CurrentFactor:	return String.format("def. =" +1000);
			case Siec:			return String.format("def. =" +76);
			case MaxUFuse:		return String.format("def. =" +200);
			case IAkuGain:
			case IZasGain:
			case ILadGain:		return String.format("def. =" +3662);
			case RDociaz:		return String.format("def. =1,000 Ohm");
			case AkuResistMax:	return String.format("%.2f Ohm", (double)( value/1000.0));
			case AkuUMAX:		
			case AkuUMIN:		
			case AkuUNiski:		
			case AkuUKons:		
			case AkuUCharge:	return String.format("%.2f V", (double)( value/1000.0));
			case AkuIDoc:		
			case AkuIDocDeviation:
			case AkuChargeCurrent: return String.format("%.3f A", (double)( value/1000.0));
			case AkuCapacity:	return String.format("%.1f Ah", (double)( value/1000.0));
			case KalibrLast:	return "--";
			default:			return "??";
			} 
		}
	}
	
////////////////////////////////////////////////////////////////////////////////////////////
//
//				klasa zawierająca indeksy keyKalibr (do komunikacji z modułem)
//
////////////////////////////////////////////////////////////////////////////////////////////
	public static enum KeyKalibr implements KbKonfigIndex 
	{
		// wartości to domyślny index w bazie danych
		UOut2R(9),
		UOut1R(10),
		UOutR(11),
		UZasR(12),
		UAkuR(13),
		ULadR(14),
		IAkuZeroR(15),
		IZasZeroR(16),
		ILadZeroR(17)
		;
		private int val;		// index w bazie danych
		private KeyKalibr(int defaultIndex){val = defaultIndex;}
		public int getValue()				{	return val;}
		public void setValue(int newValue)	{	val = newValue;}
		public static KeyKalibr getEnum (int indexNr)
		{
			for (KeyKalibr x : KeyKalibr.values())
			{ if (indexNr == x.getValue() ) return x;
			}
			return null;
		}
		public String toString()	{	return name() +'(' +val+ ')';	}
		public static KeyKalibr[] getAllEnums ()
		{	return KeyKalibr.values();}
		public int getDefaultValue()	{	return Konfiguracja.getDefaultValue(this); }
		/**
		 * Parses this entry's labelled value from the module's calibration text, using the label
		 * mapping in Konfiguracja.getADCValue.
		 */
		public int getADCValue (String strADC_INFO)
		{	return Konfiguracja.getADCValue (this, strADC_INFO);	}
		@Override
		public KbKonfigIndex getElement(int nr)	{	return getEnum( nr);}
		@Override
		public String getDescr(int value)	{	return null;}
		
		
	}
}
