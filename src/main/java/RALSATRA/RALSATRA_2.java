/*
 * Models one kind of power supply on a PKKB network by decoding the byte registers (indexes) and
 * text strings that the base Zasilacz class holds for the device. Nested enums map register values
 * to battery modes, hardware models and bit-flag sets. The outer class reads registers through
 * getIndex and get2IndexesLoHi and builds status, parameter and error text from them. setString
 * passes configuration and calibration strings to a Konfiguracja object. generateEvents compares
 * each current flag set with the set kept from the previous call, adds events for flags that
 * changed, and then stores the current sets for the next call.
 */
package RALSATRA;

import SoldeNor.Fifo;
import SoldeNor.Utils;

import PKKB.PkkbIndex;
import PKKB.PkkbIndexMap;
import PKKB.PkkbString;

import events.EventPriority;

import java.util.EnumSet;

import elraVel.IndexMap;
import elraVel.KabeDeviceType;
import elraVel.PkkbDevice;
import elraVel.PkkbNode;
import elraVel.StringMap;
import elraVel.Zasilacz;

public class RALSATRA_2 extends Zasilacz {

	/**
	 * Returned by getShortName, so it opens the header line of getMultilineString and appears in
	 * getSubName's caller text.
	 */
	public static final String nameShort="KBZB-38";
	

	/**
	 * Battery mode as read from the INDEX_AKU_MODE register; each constant's number is the raw
	 * register value, not its ordinal.
	 */
	public enum AkuMode
	{
		AKU_START(0),
		AKU_LADOWANIE(1),
		AKU_KONSERWACJA(2),
		AKU_OCZEKIWANIE(3),
		AKU_PRZED_TESTEM(4),
		AKU_TEST(5),
		AKU_PO_TESCIE(6),
		AKU_POWROT_PO_TESCIE(7),
		AKU_PRACA_Z_AKU(8),
		AKU_ODLACZENIE(9),
		AKU_DIAGNOSTYKA(10);


		private int value;

		private AkuMode(int defaultValue) {
			this.value = defaultValue;
		}

		public int getValue() {
			return this.value;
		}                     

		/**
		 * Linear search by register value; an unlisted value gives null, unlike the model enums
		 * below, which fall back to an "unknown" constant.
		 */
		public static AkuMode getEnum(int value)
		{
			for (AkuMode x : AkuMode.values())
			{
				if (value == x.getValue()) return x;
			}
			return null;
		}                     

	}



	/**
	 * Power-supply model read from INDEX_MODEL_MS; the constructor picks the sense resistances
	 * that scale the current gains below.
	 */
	public enum ModelMS

	{
		MODEL_MS_LowPower(0),
		MODEL_MS_HiPower(1),

		MODEL_MS_unknown(255);

		/**
		 * Sense resistances for battery and supply paths, low- and high-power variants; the gain
		 * methods divide getIGain by the chosen one.
		 */
		public static final int rSenseAkuLP_mOhm = 20;
		public static final int rSenseAkuHP_mOhm = 5;

		public static final int rSenseZasLP_mOhm = 20;
		public static final int rSenseZasHP_mOhm = 5;

		public static final double amplifierCurentGain = 11.0;
		public static final double curentAttenuation = 1000.0;
		public static final double voltageDivider = 11.0;
		public static final double uReference = 3.3;
		public static final int MAX_ADC = 4096;
		public static final int rDociaz=1000;

		private byte value;
		private int rSenseAku;
		private int rSenseZas;

		/**
		 * The value is narrowed to byte before the switch, so MODEL_MS_unknown stores -1; only
		 * value 1 (HiPower) takes the 5 values, while LowPower and unknown both take 20.
		 */
		private ModelMS(int defaultValue) {
			this.value = (byte)defaultValue;
			switch (value)
			{
				case 1: rSenseAku = rSenseAkuHP_mOhm; rSenseZas = rSenseZasHP_mOhm; break;  
				default: rSenseAku = rSenseAkuLP_mOhm; rSenseZas = rSenseZasLP_mOhm; break;   
			}

		}

		public byte getValue() {
			return this.value;
		}                     

		/**
		 * Any byte other than 0 or 1 ends at MODEL_MS_unknown; passing 0xFF also matches it
		 * directly, because the stored value is (byte)255 == -1.
		 */
		public static ModelMS getEnum(byte value)
		{
			for (ModelMS x : ModelMS.values())
			{
				if (value == x.getValue()) return x;
			}
			return MODEL_MS_unknown;
		}                     

		/**
		 * Fixed base gain; each path gain is this number integer-divided by a sense resistance.
		 */
		public int getIGain()
		{
			return 73242;
		}
		/**
		 * Example: LowPower gives 73242 / 20 = 3662, HiPower gives 73242 / 5 = 14648; fractions
		 * are dropped.
		 */
		public int getIAkuGain()
		{
			return getIGain() / rSenseAku;
		}
		public int getIZasGain()
		{
			return getIGain() / rSenseZas;
		}

		/**
		 * Uses the charge module's fixed sense resistance of 20 whatever this model is, so the
		 * result is always 3662.
		 */
		public int getILadGain()
		{
			return getIGain() / ModelML.getRSense();
		}
		/**
		 * Truncates the 1000.0 attenuation constant to int.
		 */
		public int getCurrentAttenuation()
		{
			return (int) curentAttenuation; 
		}

		/**
		 * Returns a constant 0 for every model; getRDociaz likewise returns the fixed 1000
		 * regardless of model.
		 */
		public int getIDocGain()
		{
			return 0; 
		}
		public int getRDociaz()
		{
			return rDociaz;
		}
	; 
	}                     



	/**
	 * Charge-module model from INDEX_MODEL_ML; each constant holds its charge current, e.g. 2500
	 * for the 2A5 variant.
	 */
	public enum ModelML
	{
		MODEL_ML_1A(0,1000),
		MODEL_ML_2A5(1,2500),

		/**
		 * The unknown variant still carries 1000 as its current, so getChargeCurrent returns 1000
		 * for an unrecognised register value.
		 */
		MODEL_ML_unknown(255,1000);

		private byte value;
		private int current;
		/**
		 * Shared by all constants and read through the static getRSense, so every charge model
		 * uses the same resistance.
		 */
		private static final int rSenseLad_mOhm = 20;

		private ModelML(int defaultValue, int defaultCurrent) {
			this.value = (byte)defaultValue;
			this.current = defaultCurrent;
		}

		public byte getValue() {
			return this.value;
		}
		/**
		 * Bytes other than 0 and 1 map to MODEL_ML_unknown rather than null, so getDescr and
		 * getSubName can call methods on the result.
		 */
		public static ModelML getEnum(byte value)
		{
			for (ModelML x : ModelML.values())
			{
				if (value == x.getValue()) return x;
			}
			return MODEL_ML_unknown;
		}

		public static int getRSense()
		{
			return rSenseLad_mOhm;
		}

		public int getChargeCurrent()
		{
			return current;
		}
		/**
		 * Formats the current as amps with at most one decimal digit; the unknown variant returns
		 * "XXA" instead of its stored 1000.
		 */
		public String getShortDescr()
		{
			String jedn;
			String dzie;
			if (this.equals(MODEL_ML_unknown) == true)
			{
				return "XXA";
			}
			else
			{
				jedn = Integer.toString(this.current / 1000);
				// Only the tenths digit survives: 2500 gives "2" + ".5" + "A" = "2.5A", 1000 gives
				// "1A", and 1050 would give "1.0A" because 50 / 100 is 0.
				dzie = ((this.current % 1000) != 0) ? "." + Integer.toString((this.current % 1000)/100) : "";
				return jedn + dzie + 'A';
			}
		}
	}



	/**
	 * Power-module model from INDEX_MODEL_MM, with the same value-to-constant lookup and amp
	 * formatting as ModelML; 10000 formats as "10A".
	 */
	public enum ModelMM
{
	MODEL_MM_1A(0,1000), 
	MODEL_MM_2A5(1,2500),
	MODEL_MM_5A(2,5000), 
	MODEL_MM_10A(3,10000), 

	/**
	 * Falls back to a 1000 current, like the charge model's unknown variant.
	 */
	MODEL_MM_unknown(255,1000);



	private byte value;
	private int current;

	private ModelMM(int defaultValue, int defaultCurrent) {
		this.value = (byte)defaultValue;
		this.current = defaultCurrent;
	}
	;

	public byte getValue() {
		return this.value;
	}                     
	/**
	 * Bytes outside 0..3 give MODEL_MM_unknown.
	 */
	public static ModelMM getEnum(byte value)
	{
		for (ModelMM x : ModelMM.values())
		{
			if (value == x.getValue()) return x;
		}
		return MODEL_MM_unknown;
	}                     

	public int getMaxCurrent()
	{
		return current;
	}
	public String getShortDescr()
	{
		String jedn;
		String dzie;
		if (this.equals(MODEL_MM_unknown) == true)
		{
			return "XXA";
		}
		else
		{
			jedn = Integer.toString(this.current / 1000);
			dzie = ((this.current % 1000) != 0) ? "." + Integer.toString((this.current % 1000)/100) : "";
			return jedn + dzie + 'A';
		}
	}                     
}


	
	/**
	 * Register numbers 10..43 used by this device; each _L/_H pair holds the low and high byte of
	 * one 16-bit measurement read through the LoHi helpers.
	 */
	public enum IndexElement implements PkkbIndex
	{

		INDEX_RALSATRA_STATUS(10),
		INDEX_RALSATRA_ERRORS(11),
		
		INDEX_AKU_STATUS(12),
		INDEX_ZAS_STATUS(13),
		INDEX_BEZP_STATUS(14),
		INDEX_BEZP_ROZBICIE(15),
		INDEX_RESERVED1(16),

		INDEX_SIEC230V(17),


		INDEX_OUT_U_L(18),
		INDEX_OUT_U_H(19),
		INDEX_OUT_I_L(20),
		INDEX_OUT_I_H(21),

		INDEX_AKU_U_L(22),
		INDEX_AKU_U_H(23),
		INDEX_AKU_I_L(24),
		INDEX_AKU_I_H(25),
		INDEX_AKU_REZYST_L(26),
		INDEX_AKU_REZYST_H(27),

		INDEX_AKU_TEMPERATURE_L(28),
		INDEX_AKU_TEMPERATURE_H(29),

		INDEX_DS18B20Status(30),
		INDEX_AKU_MODE(31),
		INDEX_FORCE_TEST(32),
		INDEX_FORCE_RESET(33),
		INDEX_INTERNAL_FLAG1(34),
		INDEX_INTERNAL_FLAG2(35),
		INDEX_CALIBRATION_START(36),
		INDEX_CALIBRATION_ENABLE(37),
		INDEX_USER_WRITE_ENABLE(38),
		INDEX_MODEL_MS(39),
		INDEX_MODEL_ML(40),
		INDEX_MODEL_MM(41),
		INDEX_AKU_CAPACITY(42),
		
		/**
		 * Sentinel returned by getLastElement; it has no register meaning and getDescr falls to
		 * "?" for it.
		 */
		INDEX_OUT_OF_INDEX(43);

		private byte value;

		IndexElement(int defaultValue){
			this.value = (byte)defaultValue;
		}

		@Override
		public byte getValue() {
			return this.value;
		}

		/**
		 * Filled lazily from values() on first use; values() returns a fresh array on each call,
		 * so caching avoids copying it on every lookup.
		 */
		static IndexElement[] map = null;
		@Override
		public IndexElement[] getAllElements() {
			if ( map == null )
			{
				makeMap();
			}
			return map;
		}

		/**
		 * Linear search over the cached array; returns null when no constant has the given
		 * register number.
		 */
		@Override
		public IndexElement getElement(byte value) {
			for (IndexElement x : getAllElements())
			{
				if (value == x.getValue()) return x;
			}
			return null;
		}

		@Override
		public IndexElement getFirstElement() {
			return INDEX_RALSATRA_STATUS;
		}

		/**
		 * Steps by register number rather than ordinal: INDEX_AKU_MODE (31) gives INDEX_FORCE_TEST
		 * (32), while INDEX_OUT_OF_INDEX (43) gives null because 44 is not defined.
		 */
		@Override
		public IndexElement getIncremented() {
			return getElement((byte) (getValue()+1));
		}

		private static void makeMap() {
			map = values();
		}

		@Override
		public PkkbIndex getLastElement() {
			return INDEX_OUT_OF_INDEX;
		}

		/**
		 * Compares only the register numbers, so constants of different PkkbIndex enums with equal
		 * numbers count as the same.
		 */
		@Override
		public boolean isTheSameAs(PkkbIndex other) {
			if (this.getValue()==other.getValue()) return true;
			return false;
		}

		/**
		 * Converts an index from another PkkbIndex enum into this one by register number,
		 * returning null when this enum lacks that number.
		 */
		@Override
		public PkkbIndex tryMorph(PkkbIndex other) {
			return getElement(other.getValue());
		}

		/**
		 * Turns one raw register byte into display text: flag registers become the names of the
		 * set bits, model and mode registers become constant names, and 16-bit pairs are read as a
		 * whole from the device.
		 */
		@Override
		public String getDescr(byte value, PkkbDevice dev) {
			switch (this)
			{
			case INDEX_RALSATRA_STATUS: return RALSATRA_2.ErrorFlag.makeFlagSet((int)value).toString();
			case INDEX_RALSATRA_ERRORS: return RALSATRA_2.ErrorFlag.makeFlagSet((int)value).toString();
			case INDEX_AKU_STATUS: return RALSATRA_2.AkuFlag.makeFlagSet((int)value).toString(); 
			case INDEX_ZAS_STATUS: return RALSATRA_2.ZasFlag.makeFlagSet((int)value).toString();
			case INDEX_BEZP_STATUS: return RALSATRA_2.MainFuseFlag.makeFlagSet((int)value).toString();
			case INDEX_BEZP_ROZBICIE: return RALSATRA_2.XFuseFlag.makeFlagSet((int)value).toString();
			case INDEX_RESERVED1: 
			case INDEX_DS18B20Status: 
			case INDEX_FORCE_TEST:     
			case INDEX_FORCE_RESET:    
			case INDEX_INTERNAL_FLAG1: 
			case INDEX_INTERNAL_FLAG2:
			case INDEX_USER_WRITE_ENABLE:
				return " - ";

			// Masking with 0xff makes the byte unsigned, so a stored -26 is shown as 230.
			case INDEX_SIEC230V:   return (new Integer(0xff&value).toString());

			case INDEX_OUT_U_L:
			case INDEX_OUT_I_L:
			case INDEX_AKU_U_L:
			case INDEX_AKU_I_L:
			case INDEX_AKU_REZYST_L:
			case INDEX_AKU_TEMPERATURE_L:
			{
				// The low entry of each pair shows the full 16-bit value, assembled by the device
				// from both bytes.
				return (new Integer(dev.getLoHi(this)).toString());
			}
			case INDEX_OUT_U_H:
			case INDEX_OUT_I_H:
			case INDEX_AKU_U_H:
			case INDEX_AKU_I_H:
			case INDEX_AKU_REZYST_H:
			case INDEX_AKU_TEMPERATURE_H:
				// High entries only show a placeholder, because their value is already shown on
				// the matching low entry.
				return (" --||-- ");

			// String.valueOf turns the null that AkuMode.getEnum returns for an unlisted mode into
			// the text "null".
			case INDEX_AKU_MODE:   return String.valueOf(RALSATRA_2.AkuMode.getEnum(value));

			case INDEX_CALIBRATION_START: return "S/X";
			case INDEX_CALIBRATION_ENABLE: return "W/X";
			
			case INDEX_MODEL_MS: return (RALSATRA_2.ModelMS.getEnum(value).toString());
			case INDEX_MODEL_ML: return (RALSATRA_2.ModelML.getEnum(value).toString());
			case INDEX_MODEL_MM: return (RALSATRA_2.ModelMM.getEnum(value).toString());

			// Unsigned byte with "Ah" appended; for example, a stored -56 is shown as "200 Ah".
			case INDEX_AKU_CAPACITY: return (new Integer(0xff&value).toString() + " Ah");

			default: return "?";
			}
		}	

	}


	/**
	 * String slot numbers 10..20 for this device, looked up the same way as IndexElement;
	 * getElement returns null for an unknown slot.
	 */
	public enum StringElement implements PkkbString 
	{
		STR_SERIALNO(10),
		STR_CPUID(11),
		STR_USER(12),
		STR_OUT(13),
		STR_AKU(14),
		STR_INTERNAL(15),
		STR_RESERVED(16),
		STR_CONFIGURATION(17),
		STR_ADC_INFO(18),
		STR_CALIBRATION(19),
		STR_LAST_STRING(20);

		private byte value;

		StringElement(int defaultValue){
			this.value = (byte)defaultValue;
		}

		@Override
		public byte getValue() {
			return this.value;
		}
		@Override
		public StringElement[] getAllElements() {
			if ( map == null )
			{
				makeMap();
			}
			return map;
		}
		@Override
		public StringElement getElement(byte value) {
			for (StringElement x : getAllElements())
			{
				if (value == x.getValue()) return x;
			}
			return null;
		}
		@Override
		public StringElement getFirstElement() {
			return STR_SERIALNO;
		}
		/**
		 * Lazy cache of values(), declared after its first use; static fields are resolved
		 * regardless of their position in the source.
		 */
		static StringElement[] map = null;
		private static void makeMap() {
			map = values();
		}
		@Override
		public boolean isTheSameAs(PkkbString other) {
			if (this.getValue()==other.getValue()) return true;
			return false;
		}
		@Override
		public PkkbString tryMorph(PkkbString other) {
			return getElement(other.getValue());
		}
	}



	/**
	 * Error bits of INDEX_RALSATRA_ERRORS; each flag's bit is 1 shifted by its ordinal (AKU 1, OUT
	 * 2, ... TOR_POMIAROWY 64, INNY 128), so reordering constants changes the register mapping.
	 */
	public enum ErrorFlag
	{
		AKU,
		OUT,
		BEZPIECZNIKI,
		U230V,
		LADOWARKA,
		DOCIAZENIE,
		TOR_POMIAROWY,
		INNY;

		public int getFlagValue()
		{
			return (0x01)<<this.ordinal(); 
		}
		public boolean containsFlag(int value)
		{
			if ((0x00 != ( (this.getFlagValue()) & value) )) return true;
			return false;
		}

		/**
		 * Builds the set of flags whose bit is set; for example, 0x48 gives {U230V,
		 * TOR_POMIAROWY}, and bits above bit 7 are ignored.
		 */
		public static EnumSet<ErrorFlag> makeFlagSet(int flags)
		{
			EnumSet<ErrorFlag> result = EnumSet.noneOf(ErrorFlag.class);
			for (ErrorFlag flag : EnumSet.allOf(ErrorFlag.class))
			{
				if (flag.containsFlag(flags)) result.add(flag);
			}
			return result;
		}
		/**
		 * The Awarie and Usterki sets between them hold all eight flags, so any nonzero register
		 * counts as at least one of the two. StanOK is the shared empty set that flagErrorLast
		 * starts with.
		 */
		public static final EnumSet<ErrorFlag> Awarie      =  EnumSet.of(AKU,OUT,LADOWARKA,DOCIAZENIE,TOR_POMIAROWY,INNY);
		public static final EnumSet<ErrorFlag> Usterki     =  EnumSet.of(BEZPIECZNIKI,U230V);
		public static final EnumSet<ErrorFlag> StanOK      =  EnumSet.noneOf(ErrorFlag.class);

		/**
		 * Copies set1 before retainAll so neither argument changes; an empty set1 yields false.
		 */
		public static boolean haveIntersection(EnumSet<ErrorFlag> set1, EnumSet<ErrorFlag> set2)
		{
			EnumSet<ErrorFlag> tmp = EnumSet.copyOf(set1);
			tmp.retainAll(set2);
			return (tmp.isEmpty() == false);
		}

		/**
		 * Inverse of makeFlagSet: ORs the bits back together, so {AKU, U230V} gives 9.
		 */
		public static int getFlagsValue(EnumSet<ErrorFlag> set)
		{
			int result = 0;
			for (ErrorFlag flag : set)
			{
				result |= flag.getFlagValue();
			}
			return result;
		}
		static public boolean isEqual(EnumSet<ErrorFlag> set1, EnumSet<ErrorFlag> set2)
		{
			if ((getFlagsValue(set1))==(getFlagsValue(set2)) ) return true;
			return false;
		}
		/**
		 * Returns a new set holding flags1 minus flags2 and leaves both inputs unchanged. Called
		 * with the current set first, it gives the flags that appeared; with the last set first,
		 * it gives the flags that cleared.
		 */
		public static EnumSet<ErrorFlag> subtract(EnumSet<ErrorFlag> flags1, EnumSet<ErrorFlag> flags2)
		{
			EnumSet<ErrorFlag> fl1 = flags1.clone();
			fl1.removeAll(flags2);
			return fl1;
		}

	}

	/**
	 * Supply-status bits of INDEX_ZAS_STATUS, 1 shifted by ordinal (low output voltage 1 up to
	 * undefined error 128); Awarie and Usterki together cover all eight.
	 */
	public enum ZasFlag
	{
		NISKIE_NAPIECIE_NA_WYJSCIU,
		WYSOKIE_NAPIECIE_NA_WYJSCIU,
		WYSOKI_PRAD_WYJSCIA,
		BRAK_NAPIECIA_230VAC,
		BRAK_BEZPIECZNIKA,
		AWARIA_MODULU_ML,
		AWARIA_MODULU_MM,
		NIEOKRESLONY_BLAD;

		public int getFlagValue()
		{
			return (0x01)<<this.ordinal(); 
		}
		public boolean containsFlag(int value)
		{
			if ((0x00 != ( (this.getFlagValue()) & value) )) return true;
			return false;
		}

		public static EnumSet<ZasFlag> makeFlagSet(int flags)
		{
			EnumSet<ZasFlag> result = EnumSet.noneOf(ZasFlag.class);
			for (ZasFlag flag : EnumSet.allOf(ZasFlag.class))
			{
				if (flag.containsFlag(flags)) result.add(flag);
			}
			return result;
		}

		static public final EnumSet<ZasFlag> Awarie  =  EnumSet.of(NISKIE_NAPIECIE_NA_WYJSCIU,
																	WYSOKIE_NAPIECIE_NA_WYJSCIU,
																	AWARIA_MODULU_ML,
																	AWARIA_MODULU_MM,
																	NIEOKRESLONY_BLAD);
		static public final EnumSet<ZasFlag> Usterki =  EnumSet.of(WYSOKI_PRAD_WYJSCIA,BRAK_NAPIECIA_230VAC,BRAK_BEZPIECZNIKA);
		static public final EnumSet<ZasFlag> StanOK  =  EnumSet.noneOf(ZasFlag.class);
		
		public static int getFlagsValue(EnumSet<ZasFlag> set)
		{
			int result = 0;
			for (ZasFlag flag : set)
			{
				result |= flag.getFlagValue();
			}
			return result;
		}
		
		static public boolean isEqual(EnumSet<ZasFlag> set1, EnumSet<ZasFlag> set2)
		{
			if ((getFlagsValue(set1))==(getFlagsValue(set2)) ) return true;
			return false;
		}
		
		public static EnumSet<ZasFlag> subtract(EnumSet<ZasFlag> flags1, EnumSet<ZasFlag> flags2)
		{
			EnumSet<ZasFlag> fl1 = flags1.clone();
			fl1.removeAll(flags2);
			return fl1;
		}


	}

	/**
	 * Battery-status bits of INDEX_AKU_STATUS, 1 shifted by ordinal with BRAK_AKU as bit 0; Awarie
	 * holds six flags and Usterki the other two.
	 */
	public enum AkuFlag
	{
		BRAK_AKU,
		NISKIE_NAPIECIE_AKU,
		WYSOKIE_NAPIECIE_AKU,
		WYSOKA_REZYSTANCJA_OBWODU,
		NISKI_PRAD_DOCIAZENIA,
		WYSOKI_PRAD_DOCIAZENIA,
		WYSOKI_PRAD_AKU,
		USZKODZENIE_CZUJNIKA_TEMPERATURY;

	
		public int getFlagValue()
		{
			return (0x01)<<this.ordinal(); 
		}
		public boolean containsFlag(int value)
		{
			if ((0x00 != ( (this.getFlagValue()) & value) )) return true;
			return false;
		}

		public static EnumSet<AkuFlag> makeFlagSet(int flags)
		{
			EnumSet<AkuFlag> result = EnumSet.noneOf(AkuFlag.class);
			for (AkuFlag flag : EnumSet.allOf(AkuFlag.class))
			{
				if (flag.containsFlag(flags)) result.add(flag);
			}
			return result;
		}

		static public final EnumSet<AkuFlag> Awarie  = EnumSet.of(BRAK_AKU, 
															      WYSOKIE_NAPIECIE_AKU, 
															      WYSOKA_REZYSTANCJA_OBWODU, 
															      NISKI_PRAD_DOCIAZENIA, 
															      WYSOKI_PRAD_DOCIAZENIA,
																  WYSOKI_PRAD_AKU);

		static public final EnumSet<AkuFlag> Usterki = EnumSet.of(NISKIE_NAPIECIE_AKU,
				                                                  USZKODZENIE_CZUJNIKA_TEMPERATURY);
		
		static public final EnumSet<AkuFlag> StanOK  =  EnumSet.noneOf(AkuFlag.class);
				

		public static EnumSet<AkuFlag> subtract(EnumSet<AkuFlag> flags1, EnumSet<AkuFlag> flags2)
		{
			EnumSet<AkuFlag> fl1 = flags1.clone();
			fl1.removeAll(flags2);
			return fl1;
		}

	}

	/**
	 * Main-fuse register INDEX_BEZP_STATUS; here a set bit means the fuse is intact and bit 0
	 * (value 1) marks an installed extra fuse module. The OK state is therefore both fuse bits
	 * set, not an empty set.
	 */
	public enum MainFuseFlag
	{
		JEST_MODUL_BEZPIECZNIKOW,
		BEZPIECZNIK_WYJSCIA1,
		BEZPIECZNIK_WYJSCIA2;

		public static final EnumSet<MainFuseFlag> StanOK = EnumSet.of(BEZPIECZNIK_WYJSCIA1,BEZPIECZNIK_WYJSCIA2);

		public int getFlagValue()
		{
			return (0x01)<<this.ordinal(); 
		}
		public boolean containsFlag(int value)
		{
			if ((0x00 != ( (this.getFlagValue()) & value) )) return true;
			return false;
		}

		public static EnumSet<MainFuseFlag> makeFlagSet(int flags)
		{
			EnumSet<MainFuseFlag> result = EnumSet.noneOf(MainFuseFlag.class);
			for (MainFuseFlag flag : EnumSet.allOf(MainFuseFlag.class))
			{
				if (flag.containsFlag(flags)) result.add(flag);
			}
			return result;
		}

		public static EnumSet<MainFuseFlag> subtract(EnumSet<MainFuseFlag> flags1, EnumSet<MainFuseFlag> flags2)
		{
			EnumSet<MainFuseFlag> fl1 = flags1.clone();
			fl1.removeAll(flags2);
			return fl1;
		}

		/**
		 * Ignores the module bit: 0x06 and 0x07 are both OK, while 0x03 is not.
		 */
		public static boolean isOk(EnumSet<MainFuseFlag> flagSet)
		{
			if ((flagSet.contains(BEZPIECZNIK_WYJSCIA1))&&
				(flagSet.contains(BEZPIECZNIK_WYJSCIA2)))
				return true;
			else
				return false;
		}
		/**
		 * Lists each main fuse whose bit is clear; for example, 0x03 gives "Uszkodzone:B2 " with a
		 * trailing space, and 0x06 gives "Sprawne".
		 */
		public static String getErrString(EnumSet<MainFuseFlag> flagSet)
		{
			if (isOk(flagSet)) return "Sprawne";
			String result = "Uszkodzone:";
			result += flagSet.contains(BEZPIECZNIK_WYJSCIA1) ? "" : "B1 ";
			result += flagSet.contains(BEZPIECZNIK_WYJSCIA2) ? "" : "B2 ";
			return result;
		}

	}

	/**
	 * Eight fuses of the extra module from INDEX_BEZP_ROZBICIE; as with the main fuses, a set bit
	 * means intact, so StanOK holds all eight.
	 */
	public enum XFuseFlag
	{
		BEZPIECZNIK1,
		BEZPIECZNIK2,
		BEZPIECZNIK3,
		BEZPIECZNIK4,
		BEZPIECZNIK5,
		BEZPIECZNIK6,
		BEZPIECZNIK7,
		BEZPIECZNIK8;

		/**
		 * Holds the same eight constants as StanOK; getErrorsDescr compares against this set with
		 * equals.
		 */
		public static EnumSet<XFuseFlag> sprawne = EnumSet.allOf(XFuseFlag.class);
		public static final EnumSet<XFuseFlag> StanOK = EnumSet.allOf(XFuseFlag.class);
		
		public int getFlagValue()
		{
			return (0x01)<<this.ordinal(); 
		}
		public boolean containsFlag(int value)
		{
			if ((0x00 != ( (this.getFlagValue()) & value) )) return true;
			return false;
		}

		public static EnumSet<XFuseFlag> makeFlagSet(int flags)
		{
			EnumSet<XFuseFlag> result = EnumSet.noneOf(XFuseFlag.class);
			for (XFuseFlag flag : EnumSet.allOf(XFuseFlag.class))
			{
				if (flag.containsFlag(flags)) result.add(flag);
			}
			return result;
		}

		/**
		 * Lists the 1-based numbers of the fuses whose bits are clear; for example, a register of
		 * 0xFB leaves only BEZPIECZNIK3 in the complement and gives "3 ", while 0xFF gives "brak".
		 */
		public static String getUszkodzone(EnumSet<XFuseFlag> flags)
		{
			StringBuilder result = new StringBuilder();
			// complementOf builds a new set, so reassigning the parameter leaves the caller's set
			// untouched.
			flags = EnumSet.complementOf(flags);
			if (flags.isEmpty())
			{
				return "brak";      
			}
			for (XFuseFlag xFuseFlag : flags)
			{
				result.append("" + ((xFuseFlag.ordinal())+1) + ' ');
			}
			return result.toString();
		}

		public static EnumSet<XFuseFlag> subtract(EnumSet<XFuseFlag> flags1, EnumSet<XFuseFlag> flags2)
		{
			EnumSet<XFuseFlag> fl1 = flags1.clone();
			fl1.removeAll(flags2);
			return fl1;
		}

		/**
		 * True only when all eight fuses are present in the set.
		 */
		public static boolean isOk(EnumSet<XFuseFlag> fuses)
		{
			return fuses.equals(StanOK);
		}

	}


	
	/**
	 * Last seen flag sets, starting at each enum's OK state so that the first generateEvents call
	 * reports anything that differs from OK. They share the static StanOK instances, which is why
	 * subtract works on clones and never changes them.
	 */
	EnumSet<RALSATRA_2.ErrorFlag> flagErrorLast = ErrorFlag.StanOK;  
	EnumSet<RALSATRA_2.AkuFlag> flagAkuLast = AkuFlag.StanOK;
	EnumSet<RALSATRA_2.ZasFlag> flagZasLast = ZasFlag.StanOK;
	EnumSet<RALSATRA_2.MainFuseFlag> flagMainFuseLast = MainFuseFlag.StanOK;
	EnumSet<RALSATRA_2.XFuseFlag> flagXFuseLast = XFuseFlag.StanOK;
	
	/**
	 * Created in init; holds the decoded configuration and calibration values that the model and
	 * capacity getters read.
	 */
	public Konfiguracja konfig;
	
	/**
	 * Static, so every instance of this class shares one index map and one string map, each set up
	 * from its enum's first element.
	 */
	public static IndexMap indexMap = new IndexMap(IndexElement.INDEX_RALSATRA_STATUS);
	public static StringMap stringMap = new StringMap(StringElement.STR_SERIALNO);	
	


	@Override
	public IndexMap getIndexMap()
	{
		return indexMap;
	}

	@Override
	public StringMap getStringMap()
	{
		return stringMap;
	}
	
	
	public RALSATRA_2(PkkbNode pkkbNode) {
		super(pkkbNode);
		// init runs after the base constructor, so the node is already attached when the device
		// type is written.
		init();
	}

	
	/**
	 * Writes the device type both to the configuration, which getDeviceType reads back, and to the
	 * common device-type register, which isConfigured checks.
	 */
	protected void init()
	{
		konfig = new Konfiguracja(this);

		KabeDeviceType typ = KabeDeviceType.KABE_TYP_ZAS_KBZB_38;

		this.konfig.setValue(Konfiguracja.KeyConfig.DeviceType, typ.getValue());
		setIndex(PkkbIndexMap.INDEX_DEVICE_TYPE, (byte)typ.getValue());

	};


	public int getAkuCapacity_mAh()
	{
		return this.konfig.getAkuCapacity_mAh();
	}
	
	/**
	 * Whole amp-hours only: 7200 mAh gives "7" because the division truncates.
	 */
	public String getAkuCapacityAh()
	{
		return (new Integer(konfig.getAkuCapacity_mAh() / 1000)).toString();
	}
	
	/**
	 * 16-bit value assembled from the INDEX_AKU_REZYST_L/H pair.
	 */
	public int getAkuResistance_mOhm()  
	{
		return get2IndexesLoHi(IndexElement.INDEX_AKU_REZYST_L);
	}

	@Override
	public KabeDeviceType getDeviceType()  
	{
		return KabeDeviceType.getEnum(konfig.getValue(Konfiguracja.KeyConfig.DeviceType));
	}

	public ModelMS getModelMS()
	{
		return konfig.getModelMS();
	}
	public ModelML getModelML()
	{
		return konfig.getModelML();
	}
	public ModelMM getModelMM()
	{
		return konfig.getModelMM();
	}
	/**
	 * Scales capacity by 1120 / 24000: 7000 mAh gives 7,840,000 / 24000 = 326 after truncation.
	 * The intermediate product exceeds int range above about 1,917,396 mAh.
	 */
	public int getChargeCurrent()
	{
		int tmp = getAkuCapacity_mAh();
		tmp *= 1120;
		tmp /= (12*1000*2);
		return tmp;
	}

	public int getMaxUFuse() 
	{
		return konfig.getValue(Konfiguracja.KeyConfig.MaxUFuse);
	}  

	public EnumSet<ErrorFlag> getErrorFlags()
	{
		return ErrorFlag.makeFlagSet(getIndex(IndexElement.INDEX_RALSATRA_ERRORS));
	}

	public EnumSet<AkuFlag> getAkuFlags()
	{
		return AkuFlag.makeFlagSet(getIndex(IndexElement.INDEX_AKU_STATUS));
	}

	public EnumSet<ZasFlag> getZasFlags()
	{
		return ZasFlag.makeFlagSet(getIndex(IndexElement.INDEX_ZAS_STATUS));
	}

	public EnumSet<MainFuseFlag> getMainFuseFlags()
	{
		return MainFuseFlag.makeFlagSet(getIndex(IndexElement.INDEX_BEZP_STATUS));
	}

	public EnumSet<XFuseFlag> getXFuseFlags()
	{
		return XFuseFlag.makeFlagSet(getIndex(IndexElement.INDEX_BEZP_ROZBICIE));
	}

	/**
	 * Awarie is checked before Usterki, so a register with both kinds of bits reads "AWARIA".
	 */
	@Override
	public String getStatusDescription()
	{
		String descr="";		
		EnumSet<ErrorFlag> err;
		err = getErrorFlags();
		if (ErrorFlag.haveIntersection(err, ErrorFlag.Awarie)) return descr+"AWARIA";
		if (ErrorFlag.haveIntersection(err, ErrorFlag.Usterki)) return descr+"Usterka";
		return descr+"OK";
	}

	
	/**
	 * Returns null when the register holds a value with no AkuMode constant.
	 */
	public RALSATRA_2.AkuMode getAkuMode()
	{
		int mode = getIndex(IndexElement.INDEX_AKU_MODE);
		return RALSATRA_2.AkuMode.getEnum(mode);
	}
	
	/**
	 * Needs a listed mode, because name() is called directly on getAkuMode's result.
	 */
	public String getAkuModeString()
	{
		return getAkuMode().name();
	}
	
	/**
	 * Builds a multi-line summary; a device whose configured type is not this model only gets its
	 * type name followed by " ???".
	 */
	@Override
	public String getMultilineString()
	{
		KabeDeviceType typ = getDeviceType();
		
		if (typ != KabeDeviceType.KABE_TYP_ZAS_KBZB_38)
		return typ.toString() + " ???";
		
		String serialNr = getString(StringElement.STR_SERIALNO);
		String opis = getString(StringElement.STR_USER);
		
		// Missing strings are replaced with placeholders so the concatenation below never prints
		// "null".
		if (serialNr == null) serialNr = "??";
		if (opis == null) opis = "--";
		
		// Measurements are integer-divided by 10 before formatting, so a raw 13805 becomes 1380
		// and its last digit is lost.
		String result =  getShortName() + " " + getSubName() + "\n"
						 + "Nr seryjny: " + serialNr + ", Opis: " + opis + "\n" 
						 + "Napiecie wyjscia:" + Utils.getValueWithDot(get2IndexesLoHi(IndexElement.INDEX_OUT_U_L)/10)  + " V " +"\n"
						 + "Prad wyjscia:"     + Utils.getValueWithDot(get2IndexesLoHi(IndexElement.INDEX_OUT_I_L)/10)  + " A " +"\n"
						 + "Napiecie akumulatora:" + Utils.getValueWithDot(get2IndexesLoHi(IndexElement.INDEX_AKU_U_L)/10)  + " V " +"\n"
						 + "Prad akumulatora:"     + Utils.getValueWithDot(get2IndexesLoHi(IndexElement.INDEX_AKU_I_L)/10)  + " A " +"\n"
						 + "Rezystancja obwodu akumulatora: " + getRAkuDescr() + "\n"			
						 + "Siec 230V:" + (getErrorFlags().contains(ErrorFlag.U230V) ? "BRAK" : "OK") + "\n"			 
						 + "Adres Pkkb:" + getAdres()
						 ;

			
	// The full error detail is appended; when the error register is zero it is only "Brak
	// usterek.".
	result += "\n\n" + getErrorsDescr(DetailLevel.FULL);
	
	return result;
	}

	
	/**
	 * Configured means the common type register matches this model and a non-empty configuration
	 * string has been received; both null and "" count as not configured.
	 */
	public boolean isConfigured()
	{
		if (getIndex(PkkbIndexMap.INDEX_DEVICE_TYPE)!=KabeDeviceType.KABE_TYP_ZAS_KBZB_38.getValue()) return false;
		
		String config = getString(StringElement.STR_CONFIGURATION);
		if (config == null) return false;
		if (config.length() == 0) return false;

		return true;
	}
	
	@Override
	public String getShortName()
	{
		return nameShort;
	}

	/**
	 * For example, power model 5A, charge model 1A and 17000 mAh give "5A+1A 17Ah"; before
	 * configuration, a fixed placeholder is shown.
	 */
	@Override
	public String getSubName()
	{
		return isConfigured() ? getModelMM().getShortDescr()+"+"+getModelML().getShortDescr()+" "+getAkuCapacityAh()+"Ah" : "??A+??A ??Ah";
	}


	/**
	 * The base class stores the string first; only the configuration and calibration slots are
	 * then parsed into konfig through a Fifo.
	 */
	@Override
	public void setString(PkkbString index, String txt)
	{
		super.setString(index, txt);
		
		if (index==StringElement.STR_CONFIGURATION)
		{
			Fifo fifo = new Fifo(); 
			// The configuration text is trimmed before parsing while calibration text is passed as
			// is; trim also requires txt to be non-null for this slot.
			fifo.putString(txt.trim());	
			konfig.decodeConfigString(fifo);
		}
		if (index==StringElement.STR_CALIBRATION)
		{
			Fifo fifo = new Fifo(); 
			fifo.putString(txt);	
			konfig.decodeCalibrString(fifo);
		}
			
		
	}                   

	
	@Override
	public String getSerialNr()
	{
		return getString(StringElement.STR_SERIALNO);
	}

	@Override
	public String getCpuId()
	{
		return getString(StringElement.STR_CPUID);
	};


	/**
	 * Looks only at the main error register; hasErrors also checks the battery, supply and fuse
	 * registers.
	 */
	@Override
	public boolean isOK()
	{
		EnumSet<ErrorFlag> errs = getErrorFlags();
		if (errs.isEmpty()) return true;
		return false;
	}

    /**
     * Each generator compares against its own last set and then replaces it, so a change is
     * reported once per transition if this is called after every register refresh.
     */
    @Override
    public void generateEvents()  
    {
    	generateErrorEvents();
    	generateAkuEvents();
    	generateZasEvents();
    	generateMainFuseEvents();
    	generateXFuseEvents();
    }
    
	
	/**
	 * Only TOR_POMIAROWY produces events here, with its bit value 64 as the event id; the other
	 * flags are still stored in flagErrorLast.
	 */
	private void generateErrorEvents()
    {
		EnumSet<ErrorFlag> actual = getErrorFlags(); 
		
		EnumSet<ErrorFlag> flags = ErrorFlag.subtract(actual, flagErrorLast);
		for (RALSATRA_2.ErrorFlag flag : flags)
		{
			switch (flag)
			{
			case TOR_POMIAROWY:                addEvent(flag.getFlagValue(),"Wystąpił błąd sprzętowy w torze pomiarowym!",EventPriority.IMPORTANT_FAILURE); break;
			default: 
				break;				
			}
		}
		flags = ErrorFlag.subtract(flagErrorLast,actual);
		for (RALSATRA_2.ErrorFlag flag : flags)
		{
			switch (flag)
			{
			case TOR_POMIAROWY:                addEvent(flag.getFlagValue(),"Tor pomiarowy wrócił do normy!",EventPriority.INFO); break;
			default: 
				break;
			}
		}
		
		flagErrorLast = actual;
    }

	
	/**
	 * Every supply flag has a message in both directions. For example, last {} and current
	 * {BRAK_NAPIECIA_230VAC} give the 230VAC failure event, and the next call with {} gives the
	 * return event.
	 */
	private void generateZasEvents()
    {
		EnumSet<ZasFlag> actual = getZasFlags(); 
		
		EnumSet<ZasFlag> flags = ZasFlag.subtract(actual, flagZasLast);
		for (RALSATRA_2.ZasFlag flag : flags)
		{
			switch (flag)
			{
			case NISKIE_NAPIECIE_NA_WYJSCIU:  addEvent(flag.getFlagValue(),"Zbyt niskie napięcie wyjściowe!",EventPriority.FAILURE); break;
			case WYSOKIE_NAPIECIE_NA_WYJSCIU: addEvent(flag.getFlagValue(),"Zbyt wysokie napięcie na wyjściu!",EventPriority.IMPORTANT_FAILURE); break;
			case WYSOKI_PRAD_WYJSCIA:         addEvent(flag.getFlagValue(),"Zbyt wysoki prąd wyjściowy!",EventPriority.MALFUNCTION); break;
			case BRAK_NAPIECIA_230VAC:        addEvent(flag.getFlagValue(),"Awaria zasilania 230VAC!",EventPriority.IMPORTANT_INFO); break;
			case AWARIA_MODULU_ML:            addEvent(flag.getFlagValue(),"Awaria modułu Ładowania!",EventPriority.IMPORTANT_FAILURE); break;
			case AWARIA_MODULU_MM:            addEvent(flag.getFlagValue(),"Awaria modułu mocy!",EventPriority.IMPORTANT_FAILURE); break;
			case NIEOKRESLONY_BLAD:           addEvent(flag.getFlagValue(),"Błąd nieokreślony!",EventPriority.MALFUNCTION); break;  
			}
		}
		
		flags = ZasFlag.subtract(flagZasLast,actual);
		for (RALSATRA_2.ZasFlag flag : flags)
		{
			switch (flag)
			{
			case NISKIE_NAPIECIE_NA_WYJSCIU:  addEvent(flag.getFlagValue(),"Napięcie wyjściowe wzrosło i jest w normie",EventPriority.INFO); break;
			case WYSOKIE_NAPIECIE_NA_WYJSCIU: addEvent(flag.getFlagValue(),"Napięcie wyjściowe zmalało i jest w normie!",EventPriority.INFO); break;
			case WYSOKI_PRAD_WYJSCIA:         addEvent(flag.getFlagValue(),"Prąd wyjściowy zmalał i jest w normie!",EventPriority.INFO); break;
			case BRAK_NAPIECIA_230VAC:        addEvent(flag.getFlagValue(),"Powrót zasilania 230VAC!",EventPriority.INFO); break;
			case AWARIA_MODULU_ML:            addEvent(flag.getFlagValue(),"Moduł ładowania działa",EventPriority.INFO); break;
			case AWARIA_MODULU_MM:            addEvent(flag.getFlagValue(),"Moduł mocy działa",EventPriority.INFO); break;
			case NIEOKRESLONY_BLAD:           addEvent(flag.getFlagValue(),"Zniknął błąd nieokreślony!",EventPriority.INFO); break;  
		    default: break;
			}
		}
		
		flagZasLast = actual;
    }

	
	/**
	 * EnumSet iterates in ordinal order and BRAK_AKU is ordinal 0, so brakAku is set before the
	 * dependent flags are seen. Low voltage, resistance and test-current events are then
	 * suppressed in the same call.
	 */
	private void generateAkuEvents()
    {
		boolean brakAku=false;
		EnumSet<AkuFlag> actual = getAkuFlags(); 
		
		EnumSet<AkuFlag> flags = AkuFlag.subtract(actual, flagAkuLast);
		for (RALSATRA_2.AkuFlag flag : flags)
		{
			switch (flag)
			{
			case BRAK_AKU:         brakAku=true; addEvent(flag.getFlagValue(),"Brak akumulatora lub uszkodzony obwód akumulatora!",EventPriority.FAILURE); break;
			case NISKIE_NAPIECIE_AKU:          if (brakAku == false) addEvent(flag.getFlagValue(),"Napięcie akumulatora jest zbyt niskie!",EventPriority.IMPORTANT_INFO); break;
			case WYSOKIE_NAPIECIE_AKU:         addEvent(flag.getFlagValue(),"Napięcie na akumulatorze jest zbyt wysokie!",EventPriority.IMPORTANT_FAILURE); break;
			case WYSOKA_REZYSTANCJA_OBWODU:    if (brakAku == false) addEvent(flag.getFlagValue(),"Rezystancja obwodu akumulatora jest zbyt wysoka!",EventPriority.FAILURE); break;
			case NISKI_PRAD_DOCIAZENIA:        if (brakAku == false) addEvent(flag.getFlagValue(),"Niski prąd testu akumulatora. Awaria sprzętu!",EventPriority.FAILURE); break;
			case WYSOKI_PRAD_DOCIAZENIA:       if (brakAku == false) addEvent(flag.getFlagValue(),"Wysoki prąd testu akumulatora. Awaria sprzętu!",EventPriority.FAILURE); break;
			case WYSOKI_PRAD_AKU:               addEvent(flag.getFlagValue(),"Prąd akumulatora jest zbyt wysoki!",EventPriority.MALFUNCTION); break;
			case USZKODZENIE_CZUJNIKA_TEMPERATURY:  addEvent(flag.getFlagValue(),"Uszkodzenie czujnika temperatury akumulatora!",EventPriority.MALFUNCTION); break;
			}
		}
		
		// brakAku keeps its value from the first loop, and the loop below also sets it when
		// BRAK_AKU clears. In both cases, recovery messages for the dependent flags are suppressed
		// while the battery state itself changes.
		flags = AkuFlag.subtract(flagAkuLast,actual);
		for (RALSATRA_2.AkuFlag flag : flags)
		{
			switch (flag)
			{
				case BRAK_AKU:          brakAku=true; addEvent(flag.getFlagValue(),"Akumulator jest podłączony!",EventPriority.INFO); break;
				case NISKIE_NAPIECIE_AKU:           if (brakAku == false) addEvent(flag.getFlagValue(),"Napięcie akumulatora wzrosło i jest poprawne",EventPriority.INFO); break;
				case WYSOKIE_NAPIECIE_AKU:          addEvent(flag.getFlagValue(),"Napięcie na akumulatorze zmalało i jest w normie",EventPriority.INFO); break;
				case WYSOKA_REZYSTANCJA_OBWODU:     if (brakAku == false) addEvent(flag.getFlagValue(),"Rezystancja obwodu akumulatora wróciła do normy",EventPriority.INFO); break;
				case NISKI_PRAD_DOCIAZENIA:         if (brakAku == false) addEvent(flag.getFlagValue(),"Niski prąd testu wrócił do normy.",EventPriority.INFO); break;
				case WYSOKI_PRAD_DOCIAZENIA:        if (brakAku == false) addEvent(flag.getFlagValue(),"Wysoki prąd testu wrócił do normy",EventPriority.INFO); break;
				case WYSOKI_PRAD_AKU:               addEvent(flag.getFlagValue(),"Prąd akumulatora zmalał i jest w normie!",EventPriority.INFO); break;
				case USZKODZENIE_CZUJNIKA_TEMPERATURY: addEvent(flag.getFlagValue(),"Czujnik temperatury akumulatora działa.",EventPriority.INFO); break;
			}
		}
		
		flagAkuLast = actual;
    }
	
	
	/**
	 * Main-fuse bits mean intact, so the subtraction order is the reverse of the other generators:
	 * a bit present last time but absent now is a failure.
	 */
	private void generateMainFuseEvents()
    {
		EnumSet<MainFuseFlag> actual = getMainFuseFlags();
		EnumSet<MainFuseFlag> flags;
		
		flags = MainFuseFlag.subtract(flagMainFuseLast, actual);
		for (RALSATRA_2.MainFuseFlag flag : flags)
		{
			// The module-present bit is not a fuse, so it produces no event in either loop.
			if (flag.equals(MainFuseFlag.JEST_MODUL_BEZPIECZNIKOW)) continue;
			addEvent(flag.getFlagValue(), "Uszkodzenie: " + flag.toString(), EventPriority.MALFUNCTION);
		}

		flags = MainFuseFlag.subtract(actual, flagMainFuseLast);
		for (RALSATRA_2.MainFuseFlag flag : flags)
		{
			if (flag.equals(MainFuseFlag.JEST_MODUL_BEZPIECZNIKOW)) continue;
			addEvent(flag.getFlagValue(), "Naprawiono: " + flag.toString(), EventPriority.INFO);
		}
		
		flagMainFuseLast = actual;
    }
	
	
	/**
	 * When the extra module is not reported present, no comparison happens and flagXFuseLast keeps
	 * the last set seen while it was present.
	 */
	private void generateXFuseEvents()
    {
		EnumSet<MainFuseFlag> mfuse = getMainFuseFlags();
		if (!mfuse.contains(MainFuseFlag.JEST_MODUL_BEZPIECZNIKOW)) return;
		
		EnumSet<XFuseFlag> actual = getXFuseFlags();
		EnumSet<XFuseFlag> flags;
		
		flags = XFuseFlag.subtract(flagXFuseLast, actual);
		for (RALSATRA_2.XFuseFlag flag : flags)
		{
			addEvent(flag.getFlagValue(), "Uszkodzenie: " + flag.toString(), EventPriority.MALFUNCTION);
		}

		flags = XFuseFlag.subtract(actual, flagXFuseLast);
		for (RALSATRA_2.XFuseFlag flag : flags)
		{
			addEvent(flag.getFlagValue(), "Naprawiono: " + flag.toString(), EventPriority.INFO);
		}
		
		flagXFuseLast = actual;
    }
	
	
	/**
	 * Reads the user slot straight from the data block by slot number instead of going through
	 * getString.
	 */
	@Override
	public String getUserString()
	{
		return getDataBlock().getString(StringElement.STR_USER.getValue());
	}
	
	/**
	 * Builds the error text by prepending sections. FULL falls through into STANDARD, so FULL ends
	 * as status + main fuses + extra fuses + battery + supply, STANDARD gives status + both fuse
	 * lines, and other levels give the status line alone.
	 */
	@Override
	public String getErrorsDescr(DetailLevel level)
	{
		String result;
		result = "";
		String errors;
		String aku ;
		String zas;
		String fuseStr;
		String xfuse;

		EnumSet<RALSATRA_2.ErrorFlag> err;
		err = getErrorFlags();
		errors = "Status: ";
		errors+= err.isEmpty() ? "OK" : ("Błędy: " + err.toString());
		errors+= '\n';
		
		EnumSet<RALSATRA_2.AkuFlag> errAku;
		errAku = getAkuFlags();

		EnumSet<RALSATRA_2.ZasFlag> errZas;
		errZas = getZasFlags();
		
		EnumSet<MainFuseFlag> mainFuse = getMainFuseFlags();
		
		// An empty main error register returns early, even if the battery, supply or fuse
		// registers have bits set.
		if ((err.isEmpty()))
			return "Brak usterek.";
		
		
		switch (level)
		{
		case FULL:
		{
			aku =  "\nAku: ";
			aku += errAku.isEmpty() ? "OK" : ("Błędy: " + errAku.toString());
			aku += ' ';
			zas =  "\nZasilanie 230VAC: ";
			zas += errZas.isEmpty() ? "OK" : ("Błędy: " + errZas.toString());
			zas += ' ';
			result= zas + result;
			result= aku + result;		
		}
		case STANDARD:
		{	               
			fuseStr = "\nBezp. Główne.: " + MainFuseFlag.getErrString(mainFuse) + ' ';
			
			EnumSet<XFuseFlag> errXFuse = getXFuseFlags();
			xfuse = "\nMod.Wyj.Dod.: ";
			if (mainFuse.contains(MainFuseFlag.JEST_MODUL_BEZPIECZNIKOW))
			{
				// The extra-fuse line is OK only when all eight bits are set; otherwise the
				// numbers of the fuses whose bits are clear are listed.
				xfuse += errXFuse.equals(XFuseFlag.sprawne)? "OK." 
					: (" niesprawne:" + XFuseFlag.getUszkodzone(errXFuse));
			}
			else
			{
				xfuse += "niezainstalowany;";						
			}
			                                                     
			result= xfuse + result;		
			result= fuseStr + result;
			
			break; 
		}
		default: break;
		}
		result= errors  + result;
		
		return result;
	}

	// raw sensor value is in 1/16 degree steps, result in thousandths of a degree
	private int getTemperature()
	{
		// Example: a raw value of 400 gives 400000 >> 4 = 25000, that is 25 degrees.
		return ((1000 * get2IndexesLoHi(IndexElement.INDEX_AKU_TEMPERATURE_L)) >> 4); 
	}

	/**
	 * Cases fall through: FULL adds the raw configuration and calibration strings, STANDARD adds
	 * currents, temperature and resistance, and BRIEF adds voltages. Raw register values go to
	 * miliValueWithDot without the division by 10 used in getMultilineString.
	 */
	@Override
	public String getParametersDescr(DetailLevel level)
	{
		String result;
		result = "";
		String confStr;
		String calibStr;
		String result2;
		String iOut;
		String iAku;

		switch (level)
		{ 
		case FULL: 
		{                             
			confStr = "<br>Konfig:" + Utils.splitLongString(getString(StringElement.STR_CONFIGURATION),8);
			calibStr = "<br>Kalibr:" + Utils.splitLongString(getString(StringElement.STR_CALIBRATION),8);
			result+=confStr + System.lineSeparator();
			result+=calibStr + System.lineSeparator();
		}
		case STANDARD:       
		{
			iOut = Utils.miliValueWithDot(get2IndexesLoHi(IndexElement.INDEX_OUT_I_L));
			iAku = Utils.miliValueWithDot(get2IndexesLoHi(IndexElement.INDEX_AKU_I_L));
			String tempAku =  Utils.miliValueWithDot(getTemperature());
			result2 = "Prąd wyj.: " + iOut + "A; " + "Prąd aku.: " + iAku+"A;"
					+ " temp. aku: " + tempAku + " st.C;"
					+ " Rezyst. aku: " + getRAkuDescr()
					+ System.lineSeparator();
			result = result + result2;
		}
		case BRIEF:       
		{
			String uOut = Utils.miliValueWithDot(get2IndexesLoHi(IndexElement.INDEX_OUT_U_L));
			String uAku = Utils.miliValueWithDot(get2IndexesLoHi(IndexElement.INDEX_AKU_U_L));

			result2 = "Napięcie wyj.: " + uOut + "V; " + "aku.: " + uAku+"V"
					+ System.lineSeparator();
			result = result + result2;
			break;
		}
		default: break;
		}

		return result;
	}


	/**
	 * When the high-resistance flag is set, the number is replaced by an out-of-range note.
	 */
	private String getRAkuDescr()
	{
		String rAku=getAkuFlags().contains(AkuFlag.WYSOKA_REZYSTANCJA_OBWODU) ? "Poza zakresem! " :
			   (""+getAkuResistance_mOhm()+"mΩ"); 
		return rAku;
	}

	/**
	 * True when any error, battery or supply bit is set, when either main fuse bit is clear, or
	 * when an installed extra module lacks any of its eight fuse bits.
	 */
	@Override
	public boolean hasErrors()
	{
		EnumSet err;
				
		err = getErrorFlags();
		if (err.isEmpty() == false) return true;
		
		err = getAkuFlags();
		if (err.isEmpty() == false) return true;

		err = getZasFlags();
		if (err.isEmpty() == false) return true;

		if (MainFuseFlag.isOk(getMainFuseFlags()) == false) return true;
		if (getMainFuseFlags().contains(MainFuseFlag.JEST_MODUL_BEZPIECZNIKOW)
				&& XFuseFlag.isOk(getXFuseFlags()) == false) return true;
		
		return false;
	}


	@Override
	public int getUserStringNr()
	{
		return StringElement.STR_USER.getValue();
	}

	
	/**
	 * Marks the two slots whose contents setString decodes into konfig.
	 */
	@Override
	protected boolean isConfigString(PkkbString index)
	{
		if (index.isTheSameAs(StringElement.STR_CALIBRATION)) return true;
		if (index.isTheSameAs(StringElement.STR_CONFIGURATION)) return true;
		return false;
	}
	

}
