/*
 * Models one KBZB-40 buffered supply unit. It reads single-byte registers addressed by
 * IndexElement codes and text fields addressed by StringElement codes through the inherited
 * getIndex and getString, and turns them into flag sets, readable descriptions and events. Each
 * status byte is decoded bit by bit into an EnumSet in which a constant's ordinal equals its bit
 * number, so the order of constants in ErrorFlag, AkuFlag, ZasFlag and MainFuseFlag is part of the
 * register format. A configuration string written through setString is decoded into konfig, which
 * then supplies the battery capacity and module models used for naming and charge current. On each
 * call, generateEvents compares the current flag sets with those kept from the previous call and
 * raises an event for every flag that appeared or disappeared.
 */
package ZENRIDEX;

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

public class ZENRIDEX_2 extends  Zasilacz{

	/**
	 * Returned by getShortName only when isConfigured passes; otherwise a placeholder name is
	 * shown.
	 */
	public static final String nameShort="KBZB-40";
	public static final String descr="Zasilacz buforowy";
	
	/**
	 * Created in init and refilled by setString when the configuration string arrives; capacity,
	 * model and MaxUFuse getters all read from it.
	 */
	public Konfiguracja konfig;
	
	/**
	 * Static, so every instance shares the same map, built from the first register code of
	 * IndexElement.
	 */
	public static IndexMap indexMap= new IndexMap(IndexElement.INDEX_ZENRIDEX_STATUS);
	public static StringMap stringMap= new StringMap(StringElement.STR_SERIALNO);
	
	
	@Override
	public IndexMap getIndexMap() {
		return indexMap;
	}
	
	@Override
	public StringMap getStringMap() {
		return stringMap;
	}
	

	
	/**
	 * init must run after super(node), because it writes the device-type register through the base
	 * class.
	 */
	public ZENRIDEX_2(PkkbNode node) {
		super(node);
		init();
	}
	
	/**
	 * Stores the KBZB-40 type both in konfig and in the INDEX_DEVICE_TYPE register, so
	 * getDeviceType, getMultilineString and isConfigured see this type until the register is
	 * overwritten. The cast keeps only the low 8 bits of the type value.
	 */
	protected void init() {
		konfig=new Konfiguracja(this);
		KabeDeviceType typ=KabeDeviceType.KABE_TYP_ZAS_KBZB_40;
		konfig.setValue(Konfiguracja.KeyConfig.DeviceType, typ.getValue());
		setIndex(PkkbIndexMap.INDEX_DEVICE_TYPE, (byte) typ.getValue());
	}

	public int getAkuCapacity_mAh() {
		return konfig.getAkuCapacity_mAh();
	}
	
	/**
	 * Integer division truncates, so 2500 mAh gives "2" and 7000 mAh gives "7".
	 */
	public String getAkuCapacityAh() {
		return (new Integer(konfig.getAkuCapacity_mAh()/1000)).toString();
	}
	
	/**
	 * @return Rezystancja obwodu akumulatora w mOhm
	 */
	public int getAkuResistance_mOhm() {
		// The result is the value get2IndexesLoHi builds from the register pair that starts at
		// INDEX_AKU_REZYST_L.
		return get2IndexesLoHi(IndexElement.INDEX_AKU_REZYST_L);
	}
	
	@Override
	public KabeDeviceType getDeviceType() {
		// Reads the register, not konfig, so a type byte later written into INDEX_DEVICE_TYPE
		// replaces the one set in init.
		int devtype=getIndex(PkkbIndexMap.INDEX_DEVICE_TYPE);
		return KabeDeviceType.getEnum(devtype);
	}
	
	public ModelMS getModelMS() {
		return konfig.getModelMS();
	}
	
	public ModelMM getModelMM() {
		return konfig.getModelMM();
	}
	
	/**
	 * Multiplies before dividing so the integer result keeps precision. For example, 7000 mAh
	 * gives 7000*1120 = 7 840 000, and 7 840 000/24000 truncates to 326.
	 */
	public int getChargeCurrent() {
		int tmp=getAkuCapacity_mAh();
		tmp*=1120;
		tmp/=24000;
		return tmp;
	}
	
	public int getMaxUFuse() {
		return konfig.getValue(Konfiguracja.KeyConfig.MaxUFuse);
	}
	
	
	/**
	 * <p>
	 * Odczytuje flagi błędów urządzenia i
	 *  zwraca ich opis w formie zbioru enumeracji.
	 * @return zbiór zawierający flagi błędów
	 * </p>
	 */
	public EnumSet<ErrorFlag> getErrorFlags(){
		// Bit n of the register maps to the constant with ordinal n. For example, 0x48 has bits 3
		// and 6 set, which gives {U230V, TOR_POMIAROWY}.
		return ErrorFlag.makeFlagSet(getIndex(IndexElement.INDEX_ZENRIDEX_ERRORS));
	}
	
	/**
	 * <p>
	 * Odczytuje flagi błędów akumulatora i
	 *  zwraca ich opis w formie zbioru enumeracji.
	 * @return zbiór zawierający flagi błędów
	 * </p>
	 */
	public EnumSet<AkuFlag> getAkuFlags(){
		return AkuFlag.makeFlagSet(getIndex(IndexElement.INDEX_AKU_STATUS));
	}
	
	/**
	 * <p>
	 * Odczytuje flagi błędów zasilania i
	 *  zwraca ich opis w formie zbioru enumeracji.
	 * @return zbiór zawierający flagi błędów
	 * </p>
	 */
	public EnumSet<ZasFlag> getZasFlags(){
		return ZasFlag.makeFlagSet(getIndex(IndexElement.INDEX_ZAS_STATUS));
	}
	
	/**
	 * <p>
	 * Odczytuje stan bezpieczników
	 * głównych i zwraca ich opis w
	 * formie zbioru enumeracji.
	 * @return zbiór zawierający flagi bezpieczników
	 * </p>
	 */
	public EnumSet<MainFuseFlag> getMainFuseFlags(){
		return MainFuseFlag.makeFlagSet(getIndex(IndexElement.INDEX_BEZP_STATUS));
	}
	
	/**
	 * Only ErrorFlag bits are consulted, and Awarie take priority over Usterki. {U230V} gives
	 * "Usterka", {U230V, AKU} gives "AWARIA", and an empty set gives "OK".
	 */
	@Override
	public String getStatusDescription() {
		String descr="";
		EnumSet<ErrorFlag> err=getErrorFlags();
		if(ErrorFlag.haveIntersection(err, ErrorFlag.Awarie))
			return descr+"AWARIA";
		if(ErrorFlag.haveIntersection(err, ErrorFlag.Usterki))
			return descr+"Usterka";
		return descr+"OK";
	}

	/**
	 * Reads up to length consecutive registers and stops early once getIncremented returns null
	 * past the last code. Starting at INDEX_AKU_CAPACITY (42) with length 5, it reads 42 and 43,
	 * then finds no code 44 and returns 2 bytes. A length of zero or less returns an empty Fifo,
	 * and a null index returns null.
	 */
	@Override
	public Fifo readBlock(PkkbIndex indeks,int length) {
		if(indeks==null)
			return null;
		
		Fifo result=new Fifo();
		
		while(length-->0) {
			result.put(getIndex(indeks));
			indeks=indeks.getIncremented();
			if(indeks==null)
				break;
		}
		return result;
	}

	/**
	 * Writes bytes until the Fifo is empty or ilosc reaches zero; a negative ilosc never reaches
	 * zero, so writing continues until the Fifo is empty. Bytes already written stay written when
	 * false is returned. A write to the last code (43) returns false even if no bytes remain,
	 * because the increment after it yields null.
	 */
	@Override
	public boolean saveBlock(PkkbIndex indeks, Fifo fifo, int ilosc) {
		if (indeks==null)
			return false;
		if (fifo==null)
			return false;
		
		while(fifo.isNotEmpty() && ilosc!=0) {
			ilosc--;
			setIndex(indeks, (byte)fifo.get());
			indeks=indeks.getIncremented();
			if(indeks==null)
				return false;
		}
		return true;
	}

	public AkuMode getAkuMode() {
		// Returns null when the register holds a code with no AkuMode, such as 12 or 19. Callers
		// of getAkuModeString therefore need a known mode.
		int mode=getIndex(IndexElement.INDEX_AKU_MODE);
		return AkuMode.getEnum(mode);
	}
	
	public String getAkuModeString() {
		return getAkuMode().name();
	}
	
	@Override
	public String getMultilineString() {
		// Only the KBZB-40 layout is formatted; any other type returns its name followed by "
		// ???".
		KabeDeviceType typ=getDeviceType();
		
		//sprawdzenie bezpieczeństwa działania
		if(typ!=KabeDeviceType.KABE_TYP_ZAS_KBZB_40)
			return typ.toString()+" ???";
		
		String serialNr=getString(StringElement.STR_SERIALNO);
		String opis=getString(StringElement.STR_USER);
		
		// Missing strings are replaced with placeholders so the text can still be built.
		if(serialNr==null)
			serialNr="??";
		if(opis==null)
			opis="--";
	//@noformat:off	
		String result=
				getShortName()+" "+getSubName()+"\n"+
				"Nr seryjny: "+serialNr+", Opis: "+opis+"\n"+				
				"Napiecie wyjscia:"+Utils.getValueWithDot(get2IndexesLoHi(IndexElement.INDEX_OUT_U_L)/10)+" V "+"\n"+
				"Prad wyjscia:"+Utils.getValueWithDot(get2IndexesLoHi(IndexElement.INDEX_OUT_I_L)/10)+" A "+"\n"+
				"Napiecie akumulatora:"+Utils.getValueWithDot(get2IndexesLoHi(IndexElement.INDEX_AKU_U_L)/10)+" V "+"\n"+
				"Prad akumulatora:"+Utils.getValueWithDot(get2IndexesLoHi(IndexElement.INDEX_AKU_I_L)/10)+" A "+ "\n"+
				"Rezystancja obwodu akumulatora: "+ getRAkuDescr()+"\n"+
				"Siec 230V:"+(getErrorFlags().contains(ErrorFlag.U230V)?"BRAK":"OK")+"\n"+				
				"Adres Pkkb:"+getAdres();
	//@format:on
		result+="\n\n"+getErrorsDescr(PkkbDevice.DetailLevel.FULL);
		return result;
	}
	
	public boolean isConfigured() {
		// Both checks must pass: the type register must still hold KBZB-40 and the configuration
		// string must be non-empty. Until setString delivers a configuration, the names fall back
		// to placeholders.
		if(getIndex(PkkbIndexMap.INDEX_DEVICE_TYPE)!=KabeDeviceType.KABE_TYP_ZAS_KBZB_40.getValue())
			return false;
		String config=getString(StringElement.STR_CONFIGURATION);
		if(config==null)
			return false;
		if(config.length()==0)
			return false;
		return true;
	}
	
	@Override
	public String getShortName() {
		return isConfigured()?nameShort:"KBZB??";
	}
	
	@Override
	public String getSubName() {
		// For MODEL_M75W (2700) and a capacity of 7000 mAh, this gives "2.7A 7Ah".
		return isConfigured()?getModelMM().getShortDescr()+" "+getAkuCapacityAh()+"Ah":"??A+??A ??Ah"; 
	}
	
	@Override
	public void setString(PkkbString index,String txt) {
		// The base class stores the text first. Only STR_CONFIGURATION then triggers decoding: the
		// text is trimmed, loaded into a fresh Fifo and passed to konfig.decodeConfigString.
		super.setString(index, txt);
		if(index==StringElement.STR_CONFIGURATION) {								
			//utworzenie Fifo z ciągu tekstowego
			Fifo fifo=new Fifo();
			fifo.putString(txt.trim());
			//deserializacja konfiguracji
			konfig.decodeConfigString(fifo);
		}
		if(index==StringElement.STR_CALIBRATION)
			return;
	}
	@Override
	public String getSerialNr() {
		return getString(StringElement.STR_SERIALNO);
	}
	
	@Override
	public String getCpuId() {
		return getString(StringElement.STR_CPUID);
	}
	
	/**
	 * Last-seen flag sets, one per status register, that generateEvents compares against. They
	 * start as the StanOK sets, so the first call reports every flag already set as newly raised;
	 * for fuses, StanOK holds both fuse flags. The subtract helpers clone their first argument, so
	 * these shared static sets are never modified.
	 */
	EnumSet<ErrorFlag> flagErrorLast=ErrorFlag.StanOK;
	EnumSet<AkuFlag> flagAkuLast=AkuFlag.StanOK;
	EnumSet<ZasFlag> flagZasLast=ZasFlag.StanOK;
	EnumSet<MainFuseFlag> flagMainFuseLast=MainFuseFlag.StanOK;
	
	/**
	 * Looks only at the error register. hasErrors also considers the battery, supply and fuse
	 * registers.
	 */
	@Override
	public boolean isOK() {
		EnumSet<ErrorFlag> errs;
		errs=getErrorFlags();
		if(errs.isEmpty())
			return true;
		else
			return false;
	}

	/**
	 * Each helper reads its own register and updates only its own last-seen field, so the four
	 * groups are independent.
	 */
	@Override
	public void generateEvents() {
		generateErrorEvents();
		generateAkuEvents();
		generateZasEvents();
		generateMainFuseEvents();
	}
	
	private void generateErrorEvents() {
		// actual minus last gives the flags just raised, and last minus actual gives the flags
		// just cleared. Only TOR_POMIAROWY produces events, with flag value 64; the other bits are
		// still saved in flagErrorLast, so they are tracked but stay silent.
		EnumSet<ErrorFlag> actual=getErrorFlags();
		
		EnumSet<ErrorFlag> flags=ErrorFlag.subtract(actual, flagErrorLast);
		for (ErrorFlag flag:flags) {
			switch (flag) {
			case TOR_POMIAROWY:
				addEvent(flag.getFlagValue(),"Wystąpił błąd sprzętowy w torze pomiarowym!",EventPriority.IMPORTANT_FAILURE);
				break;
			default:
				break;
			}
		}
		flags=ErrorFlag.subtract(flagErrorLast,actual);
		for (ErrorFlag flag:flags) {
			switch (flag) {
			case TOR_POMIAROWY:
				addEvent(flag.getFlagValue(),"Tor pomiarowy wrócił do normy!",EventPriority.INFO);
				break;
			default:
				break;
			}
		}
		
		flagErrorLast=actual;
	}
	
	
	/**
	 * Same raised/cleared diff as for the error flags. BRAK_BEZPIECZNIKA has no case, so changes
	 * in it produce no event but are still saved in flagZasLast.
	 */
	private void generateZasEvents() {
		EnumSet<ZasFlag> actual=getZasFlags();
		
		EnumSet<ZasFlag> flags=ZasFlag.subtract(actual, flagZasLast);
		for (ZasFlag flag:flags) {
			switch (flag) {
			case NISKIE_NAPIECIE_NA_WYJSCIU:
				addEvent(flag.getFlagValue(),"Zbyt niskie napięcie wyjściowe!",EventPriority.FAILURE);
				break;
			case WYSOKIE_NAPIECIE_NA_WYJSCIU:
				addEvent(flag.getFlagValue(),"Zbyt wysokie napięcie na wyjściu!",EventPriority.IMPORTANT_FAILURE);
				break;
			case WYSOKI_PRAD_WYJSCIA:
				addEvent(flag.getFlagValue(),"Zbyt wysoki prąd wyjściowy!",EventPriority.MALFUNCTION);
				break;
			case BRAK_NAPIECIA_230VAC:
				addEvent(flag.getFlagValue(),"Awaria zasilania 230VAC!",EventPriority.IMPORTANT_INFO);
				break;
			case AWARIA_KLUCZA:
				addEvent(flag.getFlagValue(),"Awaria klucza akumulatora!",EventPriority.FAILURE);
				break;
			case AWARIA_MODULU_MM:
				addEvent(flag.getFlagValue(),"Awaria modułu mocy!",EventPriority.IMPORTANT_FAILURE);
				break;
			case NIEOKRESLONY_BLAD:
				addEvent(flag.getFlagValue(),"Błąd nieokreślony!",EventPriority.MALFUNCTION);
				break;
			default:
				break;
			}
		}
		flags=ZasFlag.subtract(flagZasLast, actual);
		for (ZasFlag flag:flags) {
			switch (flag) {
			case NISKIE_NAPIECIE_NA_WYJSCIU:
				addEvent(flag.getFlagValue(),"Napięcie wyjściowe wzrosło i jest w normie",EventPriority.INFO);
				break;
			case WYSOKIE_NAPIECIE_NA_WYJSCIU:
				addEvent(flag.getFlagValue(),"Napięcie wyjściowe zmalało i jest w normie!",EventPriority.INFO);
				break;
			case WYSOKI_PRAD_WYJSCIA:
				addEvent(flag.getFlagValue(),"Prąd wyjściowy zmalał i jest w normie!",EventPriority.INFO);
				break;
			case BRAK_NAPIECIA_230VAC:
				addEvent(flag.getFlagValue(),"Powrót zasilania 230VAC!",EventPriority.INFO);
				break;
			case AWARIA_KLUCZA:
				addEvent(flag.getFlagValue(),"Klucz akumulatora działa",EventPriority.INFO);
				break;
			case AWARIA_MODULU_MM:
				addEvent(flag.getFlagValue(),"Moduł mocy działa",EventPriority.INFO);
				break;
			case NIEOKRESLONY_BLAD:
				addEvent(flag.getFlagValue(),"Zniknął błąd nieokreślony!",EventPriority.INFO);
				break;
			default:
				break;
			}
		}
		
		flagZasLast=actual;
	}
	
	
	/**
	 * EnumSet iterates in ordinal order and BRAK_AKU has ordinal 0, so it is handled first. Once
	 * it is seen, brakAku suppresses the low-voltage, resistance and test-current events that
	 * follow. For example, a change from {} to {BRAK_AKU, NISKIE_NAPIECIE_AKU} raises only the
	 * BRAK_AKU event.
	 */
	private void generateAkuEvents() {
		EnumSet<AkuFlag> actual=getAkuFlags();
		
		EnumSet<AkuFlag> flags=AkuFlag.subtract(actual, flagAkuLast);
		boolean brakAku=false;
		for (AkuFlag flag:flags) {
			switch (flag) {
			case BRAK_AKU:
				brakAku=true;
				addEvent(flag.getFlagValue(),"Brak akumulatora lub uszkodzony obwód akumulatora!",EventPriority.FAILURE);
				break;
			case NISKIE_NAPIECIE_AKU:
				if(brakAku)
					break;
				addEvent(flag.getFlagValue(),"Napięcie akumulatora jest zbyt niskie!",EventPriority.IMPORTANT_INFO);
				break;
			case WYSOKIE_NAPIECIE_AKU:
				addEvent(flag.getFlagValue(),"Napięcie na akumulatorze jest zbyt wysokie!",EventPriority.IMPORTANT_FAILURE);
				break;
			case WYSOKA_REZYSTANCJA_OBWODU:
				if(brakAku)
					break;
				addEvent(flag.getFlagValue(),"Rezystancja obwodu akumulatora jest zbyt wysoka!",EventPriority.FAILURE);
				break;
			case NISKI_PRAD_DOCIAZENIA:
				if(brakAku)
					break;
				addEvent(flag.getFlagValue(),"Niski prąd testu akumulatora. Awaria sprzętu!",EventPriority.FAILURE);
				break;
			case WYSOKI_PRAD_DOCIAZENIA:
				if(brakAku)
					break;
				addEvent(flag.getFlagValue(),"Wysoki prąd testu akumulatora. Awaria sprzętu!",EventPriority.FAILURE);
				break;
			case WYSOKI_PRAD_AKU:
				addEvent(flag.getFlagValue(),"Prąd akumulatora jest zbyt wysoki!",EventPriority.MALFUNCTION);
				break;
			case USZKODZENIE_CZUJNIKA_TEMPERATURY:
				addEvent(flag.getFlagValue(),"Uszkodzenie czujnika temperatury akumulatora!",EventPriority.MALFUNCTION);
				break;
			default:
				break;
			}
		}
		// brakAku carries over from the raise loop. Clearing BRAK_AKU also sets it, so the four
		// dependent "back to normal" events are suppressed whenever BRAK_AKU changed in this call.
		flags=AkuFlag.subtract(flagAkuLast, actual);
		for (AkuFlag flag:flags) {
			switch (flag) {
			case BRAK_AKU:
				brakAku=true;
				addEvent(flag.getFlagValue(),"Akumulator jest podłączony!",EventPriority.INFO);
				break;
			case NISKIE_NAPIECIE_AKU:
				if(brakAku)
					break;
				addEvent(flag.getFlagValue(),"Napięcie akumulatora wzrosło i jest poprawne",EventPriority.INFO);
				break;
			case WYSOKIE_NAPIECIE_AKU:
				addEvent(flag.getFlagValue(),"Napięcie na akumulatorze zmalało i jest w normie",EventPriority.INFO);
				break;
			case WYSOKA_REZYSTANCJA_OBWODU:
				if(brakAku)
					break;
				addEvent(flag.getFlagValue(),"Rezystancja obwodu akumulatora wróciła do normy",EventPriority.INFO);
				break;
			case NISKI_PRAD_DOCIAZENIA:
				if(brakAku)
					break;
				addEvent(flag.getFlagValue(),"Niski prąd testu wrócił do normy.",EventPriority.INFO);
				break;
			case WYSOKI_PRAD_DOCIAZENIA:
				if(brakAku)
					break;
				addEvent(flag.getFlagValue(),"Wysoki prąd testu wrócił do normy",EventPriority.INFO);
				break;
			case WYSOKI_PRAD_AKU:
				addEvent(flag.getFlagValue(),"Prąd akumulatora zmalał i jest w normie!",EventPriority.INFO);
				break;
			case USZKODZENIE_CZUJNIKA_TEMPERATURY:
				addEvent(flag.getFlagValue(),"Czujnik temperatury akumulatora działa.",EventPriority.INFO);
				break;
			default:
				break;
			}
		}
		
		flagAkuLast=actual;
	}
	
	private void generateMainFuseEvents() {
		// In this register a set bit means the fuse is present, so the diff runs the opposite way
		// to the other groups: a bit that disappeared is reported as damage and a bit that
		// appeared as repaired. For example, a change from {B1, B2} to {B2} raises "Uszkodzenie:
		// BEZPIECZNIK_WYJSCIA1" with flag value 2. The UNUSED bit takes part in the diff too.
		EnumSet<MainFuseFlag> actual=getMainFuseFlags();
		EnumSet<MainFuseFlag> flags=MainFuseFlag.subtract(flagMainFuseLast, actual);
		for (MainFuseFlag flag : flags) {
			addEvent(flag.getFlagValue(),"Uszkodzenie: "+flag.toString(),EventPriority.MALFUNCTION);
		}
		
		flags=MainFuseFlag.subtract(actual, flagMainFuseLast);
		for (MainFuseFlag flag : flags) {
			addEvent(flag.getFlagValue(),"Naprawiono: "+flag.toString(),EventPriority.INFO);
		}
		
		flagMainFuseLast=actual;
	}
	
	
	@Override
	public String getUserString() {
		return getString(StringElement.STR_USER);
	}
	
	
	@Override
	public String getErrorsDescr(PkkbDevice.DetailLevel details) {
		String result="";
		EnumSet<ErrorFlag> err=getErrorFlags();
		String errors="Status: "+(err.isEmpty()?"OK":"Błędy: "+err.toString());
		
		EnumSet<AkuFlag> errAku=getAkuFlags();
		EnumSet<ZasFlag> errZas=getZasFlags();
		EnumSet<MainFuseFlag> mainFuse=getMainFuseFlags();
	
		if(err.isEmpty())
			return "Brak usterek.";
		
		// The cases fall through and each prepends its part. FULL produces errors, fuses, battery
		// and supply in that order; STANDARD produces errors and fuses; BRIEF produces the error
		// line alone.
		switch (details) {
		case FULL:
			String aku="\nAku: "+(errAku.isEmpty()?"OK":"Błędy: "+errAku.toString());
			String zas="\nZasilanie 230VAC: "+(errZas.isEmpty()?"OK":"Błędy: "+errZas.toString());
			result=zas+result;
			result=aku+result;
		case STANDARD:
			String fuseStr="\nBezpieczniki: "+MainFuseFlag.getErrString(mainFuse);
			result=fuseStr+result;
		case BRIEF:
			break;
		default:
			break;
		}		
		result=errors+result;
		return result;
	}
	
	
	@Override
	public String getParametersDescr(PkkbDevice.DetailLevel details) {
		String result="";
		// Cases fall through and append, so FULL contains configuration, calibration, currents and
		// voltages, while BRIEF contains only voltages. Configuration and calibration strings are
		// passed to Utils.splitLongString with 8.
		switch (details) {
		case FULL:
			String confStr="<br>Konfig:"+
					Utils.splitLongString(getString(StringElement.STR_CONFIGURATION), 8);
			String calibStr="<br>Kalibr:"+
					Utils.splitLongString(getString(StringElement.STR_CALIBRATION), 8);
			result+=confStr+System.lineSeparator();
			result+=calibStr+System.lineSeparator();
		case STANDARD:
			String iOut=Utils.miliValueWithDot(get2IndexesLoHi(IndexElement.INDEX_OUT_I_L));
			String iAku=Utils.miliValueWithDot(get2IndexesLoHi(IndexElement.INDEX_AKU_I_L));
			// The temperature reading is multiplied by 10 before the same formatting as the
			// currents; a raw 235 becomes 2350.
			String tempAku=Utils.miliValueWithDot(
					10*get2IndexesLoHi(IndexElement.INDEX_AKU_TEMPERATURE_L));
			
			result+="Prąd wyj.: "+iOut+"A; "
					+"Prąd aku.: "+iAku+"A"+
					"; temp. aku: "+tempAku+" st.C"+
					"; Rezyst. aku: "+getRAkuDescr()+System.lineSeparator();
			
		case BRIEF:			
			String uOut=Utils.miliValueWithDot(get2IndexesLoHi(IndexElement.INDEX_OUT_U_L));
			String uAku=Utils.miliValueWithDot(get2IndexesLoHi(IndexElement.INDEX_AKU_U_L));
			result+="Napięcie wyj.: "+uOut+"V; "
					+"aku.: "+uAku+"V"+System.lineSeparator();
		default:
			break;
		}
		return result;
	}
	
	
	
	private String getRAkuDescr() {
		// When the high-resistance flag is set, the numeric reading is replaced with an
		// out-of-range note.
		String rAku=getAkuFlags().contains(AkuFlag.WYSOKA_REZYSTANCJA_OBWODU)? "Poza zakresem! "
				:getAkuResistance_mOhm()+"mΩ";
		return rAku;
	}
	
	/**
	 * 
	 * @return prawda jeżeli wykryto jakieś błędy
	 */
	@Override
	public boolean hasErrors() {
		// Any flag in the error, battery or supply registers counts as an error. For fuses, an
		// error means a missing bit: 0x06 gives {B1, B2}, which is fine, while 0x02 gives {B1},
		// which is reported.
		if(!getErrorFlags().isEmpty())
			return true;
		if(!getAkuFlags().isEmpty())
			return true;
		if(!getZasFlags().isEmpty())
			return true;
		if(!MainFuseFlag.isOk(getMainFuseFlags()))
			return true;
		return false;		
	}
	
	@Override
	public int getUserStringNr() {
		return StringElement.STR_USER.getValue();
	}
	
	@Override
	protected boolean isConfigString(PkkbString index) {
		// The comparison uses byte codes only, so a PkkbString from another enum with code 17 or
		// 19 also counts as a config string.
		if(index.isTheSameAs(StringElement.STR_CALIBRATION))
			return true;
		if(index.isTheSameAs(StringElement.STR_CONFIGURATION))
			return true;
		return false;
	}
	
	
	//wyliczanki związane z urządzeniem	
		public enum IndexElement implements PkkbIndex{
		INDEX_ZENRIDEX_STATUS((byte)10),
		INDEX_ZENRIDEX_ERRORS((byte)11),
		INDEX_AKU_STATUS((byte)12),
		INDEX_ZAS_STATUS((byte)13),
		INDEX_BEZP_STATUS((byte)14),
		INDEX_RESERVED0((byte)15),
		INDEX_RESERVED1((byte)16),
		
		INDEX_SIEC230V((byte)17),
		
		INDEX_OUT_U_L((byte)18),
		INDEX_OUT_U_H((byte)19),
		INDEX_OUT_I_L((byte)20),
		INDEX_OUT_I_H((byte)21),		
		INDEX_AKU_U_L((byte)22),
		INDEX_AKU_U_H((byte)23),
		INDEX_AKU_I_L((byte)24),
		INDEX_AKU_I_H((byte)25),
		INDEX_AKU_REZYST_L((byte)26),
		INDEX_AKU_REZYST_H((byte)27),
		INDEX_AKU_TEMPERATURE_L((byte)28),
		INDEX_AKU_TEMPERATURE_H((byte)29),
		
		INDEX_RESERVED2((byte)30),
		
		INDEX_AKU_MODE((byte)31),		
		INDEX_FORCE_TEST((byte)32),
		INDEX_FORCE_RESET((byte)33),
		INDEX_INTERNAL_FLAG1((byte)34),
		INDEX_INTERNAL_FLAG2((byte)35),
		INDEX_CALIBRATION_START((byte)36),
		INDEX_CALIBRATION_ENABLE((byte)37),
		INDEX_USER_WRITE_ENABLE((byte)38),
		INDEX_MODEL_MS((byte)39),
		INDEX_RESERVED3((byte)40),
		INDEX_MODEL_MM((byte)41),
		INDEX_AKU_CAPACITY((byte)42),
		
		INDEX_OUT_OF_INDEX((byte)43);	
		
		private byte value;
		/**
		 * A cache of values(), filled on first use by getAllElements. The same array is returned
		 * to every caller, so it must not be modified.
		 */
		static IndexElement[] map=null;
		
		IndexElement(int defaultValue) {          
	        this.value = (byte) defaultValue;
	    }
		
		@Override
		public byte getValue() {
	        return value;
	    }    
		
		@Override
		public IndexElement[] getAllElements() {
			if(map == null) {
				makeMap();
			}
			return map;
		}
		
		@Override
		public IndexElement getElement(byte value) {
			// Linear search by code; returns null when nothing matches.
			for(IndexElement x : getAllElements()) {
				if(value == x.getValue()) {
					return x;
				}
			}
			return null;
		}
		
		@Override
		public IndexElement getFirstElement() {
			return INDEX_ZENRIDEX_STATUS;
		}
		
		@Override
		public IndexElement getIncremented() {
			// Adds 1 to the code; after 43 there is no element, so null is returned, and this is
			// what ends the block loops in readBlock and saveBlock.
			return getElement((byte) (getValue()+1));
		}
		
		private static void makeMap() {
			map=IndexElement.values();
		}

		@Override
		public PkkbIndex getLastElement() {
			return INDEX_OUT_OF_INDEX;
		}

		@Override
		public boolean isTheSameAs(PkkbIndex other) {
			// Equality is judged by byte code alone, so elements of different PkkbIndex enums with
			// the same code count as the same.
			if(this.getValue()==other.getValue())
				return true;
			return false;
		}

		@Override
		public PkkbIndex tryMorph(PkkbIndex other) {
			// Maps another index type onto this enum by code, or returns null when the code is not
			// defined here.
			return this.getElement(other.getValue());
		}

		@Override
		public String getDescr(byte value,PkkbDevice dev) {			
			
			// value is a signed byte. Flag registers are decoded as sets; SIEC230V and
			// AKU_CAPACITY are masked with 0xFF, so (byte)-56 shows as 200. Low halves show the
			// combined dev.getLoHi value and high halves a placeholder. INDEX_RESERVED0, 2 and 3
			// fall through to "?". For AKU_MODE, String.valueOf prints "null" when the code is
			// unknown.
			switch(this) {
			case INDEX_ZENRIDEX_STATUS:
				return ErrorFlag.makeFlagSet(value).toString();
			case INDEX_ZENRIDEX_ERRORS:
				return ErrorFlag.makeFlagSet(value).toString();
			case INDEX_AKU_STATUS:
				return AkuFlag.makeFlagSet(value).toString();
			case INDEX_ZAS_STATUS:
				return ZasFlag.makeFlagSet(value).toString();
			case INDEX_BEZP_STATUS:
				return MainFuseFlag.makeFlagSet(value).toString();
			case INDEX_SIEC230V:
				return (new Integer(value&0xFF)).toString();
			case INDEX_OUT_U_L:
			case INDEX_OUT_I_L:
			case INDEX_AKU_U_L:
			case INDEX_AKU_I_L:
			case INDEX_AKU_REZYST_L:
			case INDEX_AKU_TEMPERATURE_L:
				return (new Integer(dev.getLoHi(this))).toString();
			
			case INDEX_OUT_U_H:
			case INDEX_OUT_I_H:
			case INDEX_AKU_U_H:
			case INDEX_AKU_I_H:
			case INDEX_AKU_REZYST_H:
			case INDEX_AKU_TEMPERATURE_H:
				return " --||-- ";
			case INDEX_AKU_MODE:
				return String.valueOf(AkuMode.getEnum(value));
			case INDEX_MODEL_MS:
				return ModelMS.getEnum(value).toString();
			case INDEX_MODEL_MM:
				return ModelMM.getEnum(value).toString();
			case INDEX_CALIBRATION_START:
				return "S/X";
			case INDEX_CALIBRATION_ENABLE:
				return "W/X";
			case INDEX_RESERVED1:
			case INDEX_FORCE_TEST:
			case INDEX_FORCE_RESET:
			case INDEX_INTERNAL_FLAG1:
			case INDEX_INTERNAL_FLAG2:
			case INDEX_USER_WRITE_ENABLE:
				return " - ";
			case INDEX_AKU_CAPACITY:{
				return (new Integer(value&0xFF)).toString()+" Ah";
			}
			case INDEX_OUT_OF_INDEX:
			default:
				return "?";
			}
	}
	
}
		
		/**
		 * String codes run from 10 to 20 without gaps; lookup and comparison work on these codes
		 * in the same way as IndexElement.
		 */
		public enum StringElement implements PkkbString{		
		STR_SERIALNO((byte)10),
		STR_CPUID((byte)11),
		STR_USER((byte)12),
		STR_OUT((byte)13),
		STR_AKU((byte)14),
		STR_INTERNAL((byte)15),
		STR_RESERVED((byte)16),
		STR_CONFIGURATION((byte)17),
		STR_ADC_INFO((byte)18),
		STR_CALIBRATION((byte)19),
		STR_LAST_STRING((byte)20);
		
		private byte value;
		static StringElement[] map=null;
		
		StringElement(int defaultValue) {          
	        this.value = (byte) defaultValue;
	    }
		
		@Override
		public byte getValue() {
	        return value;
	    }    
		
		@Override
		public StringElement[] getAllElements() {
			// Lazily cached values() array shared by all callers.
			if(map == null) {
				makeMap();
			}
			return map;
		}
		
		@Override
		public StringElement getElement(byte value) {
			for(StringElement x : getAllElements()) {
				if(value == x.getValue()) {
					return x;
				}
			}
			return null;
		}
		
		@Override
		public StringElement getFirstElement() {
			return STR_SERIALNO;
		}
		
		/**
		 * utworzenie mapy na podstawie values
		 */
		private static void makeMap() {
			StringElement[] v=StringElement.values();			
			map=v;
		 
		}
		
		/**
		 * Sprawdza czy parametr jest taki sam jak ten element
		 * @param other - inny element tego typu
		 * @return prawda jeżeli oba znaczą to samo
		 */
		@Override
		public boolean isTheSameAs(PkkbString other) {
			if(this.getValue()==other.getValue())
				return true;
			return false;
		}
		
		/**
		 * Próbuje przekonwertować PkkbString na StringElement
		 * @param other
		 * @return element o tej samej wartości, a jeżeli takiego nie ma to null
		 */
		@Override
		public PkkbString tryMorph(PkkbString other) {
			return this.getElement(other.getValue());
		}

	}
		
	
	
	
	/**
	 * Flagi stanu akumulatora.
	 */
	public enum AkuFlag
	{
		/**
		 * Bit order of the battery status register: ordinal n is bit n, from BRAK_AKU (1) to
		 * USZKODZENIE_CZUJNIKA_TEMPERATURY (128). Reordering the constants changes how device
		 * bytes are decoded.
		 */
		BRAK_AKU,
		NISKIE_NAPIECIE_AKU,
		WYSOKIE_NAPIECIE_AKU,
		WYSOKA_REZYSTANCJA_OBWODU,
		NISKI_PRAD_DOCIAZENIA,
		WYSOKI_PRAD_DOCIAZENIA,
		WYSOKI_PRAD_AKU,
		USZKODZENIE_CZUJNIKA_TEMPERATURY;
			
		public final static EnumSet<AkuFlag> Awarie=EnumSet.of(
							BRAK_AKU,
							WYSOKIE_NAPIECIE_AKU,
							WYSOKA_REZYSTANCJA_OBWODU,
							NISKI_PRAD_DOCIAZENIA,
							WYSOKI_PRAD_DOCIAZENIA,
							WYSOKI_PRAD_AKU);
		public final static EnumSet<AkuFlag> Usterki=EnumSet.of(
							NISKIE_NAPIECIE_AKU,
							USZKODZENIE_CZUJNIKA_TEMPERATURY);
		public final static EnumSet<AkuFlag> StanOK=EnumSet.noneOf(AkuFlag.class);
		public int getFlagValue(){
			return (1<<ordinal());
		}
		public boolean containsFlag(int value) {
			if((this.getFlagValue()&value)!=0)
				return true;
			return false;
		}
		static public EnumSet<AkuFlag> makeFlagSet(int flags){
			EnumSet<AkuFlag> result=EnumSet.noneOf(AkuFlag.class);
			for(AkuFlag flag : EnumSet.allOf(AkuFlag.class)) {
				if(flag.containsFlag(flags))
					result.add(flag);
			}
			return result;
		}
		
		/**
		 * Returns flags1 without the members of flags2 as a new set; neither argument is changed.
		 */
		static public EnumSet<AkuFlag> subtract(EnumSet<AkuFlag> flags1,EnumSet<AkuFlag> flags2) {
			EnumSet<AkuFlag> fl1=flags1.clone();
			fl1.removeAll(flags2);
			return fl1;
		}
	};
	
	
	/**
	 * Bit order of the error register: ordinal n is bit n, so AKU is 1, U230V is 8 and INNY is
	 * 128. getStatusDescription reads the Awarie and Usterki groupings.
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
		
		public final static EnumSet<ErrorFlag> Awarie=EnumSet.of(
				AKU,OUT,LADOWARKA,DOCIAZENIE,TOR_POMIAROWY,INNY);
		public final static EnumSet<ErrorFlag> Usterki=EnumSet.of(BEZPIECZNIKI,U230V);
		public final static EnumSet<ErrorFlag> StanOK=EnumSet.noneOf(ErrorFlag.class);

		public int getFlagValue(){
			return (1<<ordinal());
		}
		
		public boolean containsFlag(int value) {
			if((this.getFlagValue()&value)!=0)
				return true;
			return false;
		}
		
		static public EnumSet<ErrorFlag> makeFlagSet(int flags){
			EnumSet<ErrorFlag> result=EnumSet.noneOf(ErrorFlag.class);
			for(ErrorFlag flag : EnumSet.allOf(ErrorFlag.class))
				if(flag.containsFlag(flags))
					result.add(flag);
			return result;
		}		
		
		
		/**
		 * <p>
		 * Sprawdza czy zbiory mają wspólne elementy.
		 * </p>
		 * @param set1 pierwszy zbiór
		 * @param set2 drugi zbiór
		 * @return prawda, jeżeli zbiory mają 
		 * choć jeden wspólny element
		 */
		static public boolean haveIntersection(EnumSet<ErrorFlag> set1, EnumSet<ErrorFlag> set2) {
			// Works on a copy, so set1 is left unchanged.
			EnumSet<ErrorFlag> tmp=EnumSet.copyOf(set1);
			tmp.retainAll(set2);
			return !tmp.isEmpty();
		}
		
		/**
		 * klasowa metoda sumująca wartości binarne
		 * elementów tego zbioru
		 * @param set
		 * @return suma bitów flag
		 */
		static public int getFlagsValue(EnumSet<ErrorFlag> set) {
			int result=0;
			for(ErrorFlag flag : set)
				result|=flag.getFlagValue();
			return result;
		}
			/**
			 * sprawdza czy obydwa zbiory mają dokładnie te same elementy
			 * @param set1
			 * @param set2
			 * @return
			 */
		static public boolean isEqual(EnumSet<ErrorFlag> set1,EnumSet<ErrorFlag> set2) {
			// Because each flag has its own bit, equal bit sums mean equal sets; {AKU, OUT} and
			// {OUT, AKU} both sum to 3.
			if (getFlagsValue(set1)==getFlagsValue(set2))
				return true;
			return false;
		}
		
		static public EnumSet<ErrorFlag> subtract(EnumSet<ErrorFlag> flags1,EnumSet<ErrorFlag> flags2) {
			EnumSet<ErrorFlag> fl1=flags1.clone();
			fl1.removeAll(flags2);
			return fl1;
		}
	
			
	}
	
	/**
	 * Flagi stanu zasilania.
	 */
	public enum ZasFlag
	{
		/**
		 * Bit order of the supply register, ordinal n being bit n. BRAK_BEZPIECZNIKA (bit 4) is
		 * listed in Usterki but produces no event in generateZasEvents.
		 */
		NISKIE_NAPIECIE_NA_WYJSCIU,
		WYSOKIE_NAPIECIE_NA_WYJSCIU,
		WYSOKI_PRAD_WYJSCIA,
		BRAK_NAPIECIA_230VAC,
		BRAK_BEZPIECZNIKA,
		AWARIA_KLUCZA,
		AWARIA_MODULU_MM,

		
		NIEOKRESLONY_BLAD;
		
		public final static EnumSet<ZasFlag> Awarie=EnumSet.of(
				NISKIE_NAPIECIE_NA_WYJSCIU,
				WYSOKIE_NAPIECIE_NA_WYJSCIU,
				AWARIA_KLUCZA,
				AWARIA_MODULU_MM,
				NIEOKRESLONY_BLAD);
		
		public final static EnumSet<ZasFlag> Usterki=EnumSet.of(
				WYSOKI_PRAD_WYJSCIA,
				BRAK_NAPIECIA_230VAC,
				BRAK_BEZPIECZNIKA);
		public final static EnumSet<ZasFlag> StanOK=EnumSet.noneOf(ZasFlag.class);

		public int getFlagValue(){
			return (1<<ordinal());
		}
		
		public boolean containsFlag(int value) {
			if((this.getFlagValue()&value)!=0)
				return true;
			return false;
		}

		static public EnumSet<ZasFlag> makeFlagSet(int flags){
			EnumSet<ZasFlag> result=EnumSet.noneOf(ZasFlag.class);
			for(ZasFlag flag : EnumSet.allOf(ZasFlag.class))
				if(flag.containsFlag(flags))
					result.add(flag);
			return result;
		}
		
		static public int getFlagsValue(EnumSet<ZasFlag> set) {
			int result=0;
			for(ZasFlag flag : set)
				result|=flag.getFlagValue();
			return result;
		}
			/**
			 * sprawdza czy obydwa zbiory mają dokładnie te same elementy
			 * @param set1
			 * @param set2
			 * @return
			 */
		static public boolean isEqual(EnumSet<ZasFlag> set1,EnumSet<ZasFlag> set2) {
			if (getFlagsValue(set1)==getFlagsValue(set2))
				return true;
			return false;
		}

		static public EnumSet<ZasFlag> subtract(EnumSet<ZasFlag> flags1,EnumSet<ZasFlag> flags2) {
			EnumSet<ZasFlag> fl1=flags1.clone();
			fl1.removeAll(flags2);
			return fl1;
		}
	}
	/**
	 * Pairs the module code stored in the register with its current value, which getShortDescr
	 * turns into text.
	 */
	public enum ModelMM {
		MODEL_M35W(  1,1200),
		MODEL_M50W(  2,1800),
		MODEL_M75W(  3,2700),
		MODEL_M100W( 4,3700),
		MODEL_M150W( 5,5500),
		MODEL_M240W( 6,8800),
		MODEL_MM_unknown(255,1000);
	
		private byte value;
		private int current;
	
	    ModelMM(int defaultValue,int defaultCurrent) {          
	        this.value = (byte) defaultValue;
	        this.current=defaultCurrent;
	    }
	    
	    public byte getValue() {
	        return value;
	    }
	
	    /**
	     * A code not in the list, including 0, falls back to MODEL_MM_unknown. The byte cast turns
	     * 255 into -1, so a register byte 0xFF also maps to unknown.
	     */
	    public static ModelMM getEnum(byte value) {
	        for(ModelMM x : ModelMM.values()) {
	            if(value == x.getValue()) {
	                return x;
	            }
	        }
	        return MODEL_MM_unknown;
	    }
	    
	    public int getMaxCurrent() {
	    	return current;
	    }
	    
	    /**
	     * Only the hundreds digit of the remainder is kept: 1200 gives "1.2A", 8800 gives "8.8A",
	     * 1250 gives "1.2A", and 2000 gives "2A".
	     */
	    public String getShortDescr() {
	    	if (this.equals(MODEL_MM_unknown))
	    		return "XXA";
	    	String jedn=Integer.toString(current/1000);
	    	String dzie=(current%1000)!=0?"."+Integer.toString(current%1000/100):"" ;
	    	return jedn+dzie+'A';
	    	
	    }
	}	
	
	/**
	 * zbiera informacje o typie modułu MS
	 * 
	 */
	public enum ModelMS {
		/**
		 * The constructor takes the code, then the supply sense value, then the battery sense
		 * value. Code 255 is stored as the byte -1.
		 */
		MODEL_MS_LowPower((byte) 0,20.,20.),
		MODEL_MS_MidPower((byte) 1,10.,10.),
		MODEL_MS_HiPower( (byte) 2,5.,5.),
		MODEL_MS_unknown( (byte) 255,10.,10.);
		
		
		public static final double amplifierCurentGain=10;
		public static final double curentAttenuation=1000;
		public static final double voltageDivider=11;
		public static final double uReference=3.30;
		public static final int MAX_ADC=0xFFF+1;
		public static final int rDociaz=2000;
		
		private byte value;
		
		private double rSenseAku;
		private double rSenseZas;
		
		ModelMS(int defaultValue,double rSenseZasMohm,double rSenseAkuMohm) {          
	        this.value = (byte) defaultValue;
	        rSenseZas=rSenseZasMohm;
	        rSenseAku=rSenseAkuMohm;
	    }
	    
	    public byte getValue() {
	        return value;
	    }

	    /**
	     * Unknown codes fall back to MODEL_MS_unknown, whose sense values are 10.
	     */
	    public static ModelMS getEnum(byte value) {
	        for(ModelMS x : ModelMS.values()) {
	            if(value == x.getValue()) {
	                return x;
	            }
	        }
	        return MODEL_MS_unknown;
	    }
	    
	    private static int getIGain() { 
	    	return 80566;
	    }
	    
	    /**
	     * Integer truncation of the division: LowPower gives 80566/20 = 4028, MidPower 8056,
	     * HiPower 16113.
	     */
	    public int getIAkuGain() {
	    	return (int) (getIGain()/rSenseAku);
	    }
	    
	    public int getIZasGain() {
	    	return (int) (getIGain()/rSenseZas);
	    }
	    
	    public int getCurrentAttenuation() {
	    	return (int) curentAttenuation;
	    }
	    
	    public int getRDociaz() {
	    	return (int) rDociaz;
	    }
	}
	

	
	/**
	 * Mode codes are 0 to 11 and 20 to 23; getEnum returns null for any code in the gaps.
	 */
	public enum AkuMode
	{
		AKU_INIT(0),
        AKU_LADOWANIE(1),
        AKU_KONSERWACJA(2),
        AKU_OCZEKIWANIE(3),
        AKU_PRZED_TESTEM(4),
        AKU_TEST(5),
        AKU_PO_TESCIE(6),
        AKU_POWROT_PO_TESCIE(7),
        AKU_PRACA_Z_AKU(8),
        AKU_ODLACZENIE(9),
		AKU_DIAGNOSTYKA(10),
        AKU_RESTART(11),
        AKU_BEZ_AKU(20),
        AKU_MM_TEST(21),
        AKU_PO_TESCIE_MM(22),
        AKU_AWARIA(23);
		
		private int value;
		
		private AkuMode(int defaultValue) {
			this.value=defaultValue;
		}
		
		public int getValue() {
			return value;
		}

		public static AkuMode getEnum(int value){
			for(AkuMode x : AkuMode.values())
				if(value==x.getValue())
					return x;
			return null;
		}
	}
	
	/**
	 * Typ reprezentujący flagi dotyczące bezpieczników głównych.
	 *
	 */
	public enum MainFuseFlag
	{
		/**
		 * A set bit means the fuse is present: UNUSED is 1, BEZPIECZNIK_WYJSCIA1 is 2 and
		 * BEZPIECZNIK_WYJSCIA2 is 4. isOk ignores UNUSED.
		 */
		UNUSED,
		BEZPIECZNIK_WYJSCIA1,
		BEZPIECZNIK_WYJSCIA2;
		
		public final static EnumSet<MainFuseFlag> StanOK=EnumSet.of(
				BEZPIECZNIK_WYJSCIA1,
				BEZPIECZNIK_WYJSCIA2);		;
		
		public int getFlagValue(){
			return (1<<ordinal());
		}
		
		public boolean containsFlag(int value) {
			if((this.getFlagValue()&value)!=0)
				return true;
			return false;
		}
		static public EnumSet<MainFuseFlag> makeFlagSet(int flags){
			EnumSet<MainFuseFlag> result=EnumSet.noneOf(MainFuseFlag.class);
			for(MainFuseFlag flag : EnumSet.allOf(MainFuseFlag.class))
				if(flag.containsFlag(flags))
					result.add(flag);
			return result;
		}		
		
		/**
		 * True only when both output fuses are present; a byte of 0x06 or 0x07 passes, while 0x02
		 * fails.
		 */
		static public boolean isOk(EnumSet<MainFuseFlag> flagSet) {
			if(flagSet.contains(BEZPIECZNIK_WYJSCIA1)&&flagSet.contains(BEZPIECZNIK_WYJSCIA2))
				return true;
			return false;
		}
		
		static public EnumSet<MainFuseFlag> subtract(EnumSet<MainFuseFlag> flags1,EnumSet<MainFuseFlag> flags2) {
			EnumSet<MainFuseFlag> fl1=flags1.clone();
			fl1.removeAll(flags2);
			return fl1;
		}	
		
		/**
		 * Lists the fuses whose bits are missing: {B1} gives "Uszkodzone:B2 ", and an empty set
		 * gives "Uszkodzone:B1 B2 ".
		 */
		static public String getErrString(EnumSet<MainFuseFlag> flagSet) {
			if(isOk(flagSet))
				return "Sprawne";
			String result="Uszkodzone:";
			result+=flagSet.contains(BEZPIECZNIK_WYJSCIA1)?"":"B1 ";
			result+=flagSet.contains(BEZPIECZNIK_WYJSCIA2)?"":"B2 ";
			return result;
		}
	}
}
