/*
 * Represents one KBZB-39 power-supply device whose state sits in numbered byte registers and
 * strings handled by the Zasilacz base class. Status registers are decoded into EnumSets of flags,
 * paired low/high registers into readings, and the configuration string into a Konfiguracja object
 * that supplies capacity, models and voltage version. generateEvents compares each flag group with
 * the snapshot kept from its previous call, raises events for the flags it handles that appeared
 * or vanished, and then stores the new snapshot, so each call reports only what changed since the
 * last one. The text methods build status, error and parameter descriptions at three detail levels
 * through fall-through switches. The nested enums give the register and string numbers, the
 * bit-to-flag mappings and the model rating tables.
 */
package TORVAREN;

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

public class TORVAREN_2 extends Zasilacz {

	/**
	 * Returned by getShortName and printed at the start of the first line of getMultilineString.
	 */
	static final public String						nameShort		= "KBZB-39";
	/**
	 * Created in init and refilled by decodeConfigString each time the configuration string is
	 * set; it is the source of device type, battery capacity, models and voltage version.
	 */
	public Konfiguracja								konfig;
	/**
	 * Static, so every instance shares one index map and one string map, each built from the first
	 * element of its enum.
	 */
	public static IndexMap							indexMap		= new IndexMap(IndexElement.INDEX_TORVAREN_STATUS);
	public static StringMap							stringMap		= new StringMap(StringElement.STR_SERIALNO);

	/**
	 * Snapshots of the last flag sets seen by generateEvents. They start as the StanOK constants,
	 * which are never changed in place because every subtract clones its first argument before
	 * removing.
	 */
	EnumSet<ErrorFlag>		flagErrorLast	= ErrorFlag.StanOK;
	EnumSet<AkuFlag>		flagAkuLast		= AkuFlag.StanOK;
	EnumSet<ZasFlag>		flagZasLast		= ZasFlag.StanOK;
	EnumSet<MainFuseFlag>	flagMainFuseLast	= MainFuseFlag.StanOK;

	@Override
	public IndexMap getIndexMap() { return indexMap; }
	@Override
	public StringMap getStringMap() { return stringMap; }

	public TORVAREN_2( PkkbNode node) {
		super(node);
		// init runs only after super(node) returns, so konfig is still null during the base
		// constructor; getVersionVolt guards against that.
		init();
	}

	protected void init() {
		// The device type is written both into the configuration and into the device-type
		// register: isConfigured checks the register, while getDeviceType reads the configuration.
		konfig = new Konfiguracja( this);
		KabeDeviceType typ = KabeDeviceType.KABE_TYP_ZAS_KBZB_39;
		konfig.setValue( Konfiguracja.KeyConfig.DeviceType, typ.getValue());
		setIndex( PkkbIndexMap.INDEX_DEVICE_TYPE, (byte)typ.getValue());
	}

	public int getAkuCapacity_mAh() { return konfig.getAkuCapacity_mAh(); }

	/**
	 * Integer division drops the fraction, so 7200 mAh gives "7".
	 */
	public String getAkuCapacityAh() { return new Integer( konfig.getAkuCapacity_mAh() / 1000).toString(); }

	// ***********************************************************************************
	public int getAkuResistance_mOhm() { return get2IndexesLoHi( IndexElement.INDEX_AKU_REZYST_L); }
	// ***********************************************************************************
	@Override
	public KabeDeviceType getDeviceType() {
		// Uses the type held in konfig, which init sets, not the raw register byte.
		return KabeDeviceType.getEnum( konfig.getValue( Konfiguracja.KeyConfig.DeviceType));
	}

	public ModelMS getModelMS() { return konfig.getModelMS(); }

	public ModelMM getModelMM() { return konfig.getModelMM(); }

	/** * @return Prad ladowania akumulatorow */
	public int getChargeCurrent() {
		// Multiplies before dividing so small capacities are not truncated to zero: 7000 mAh gives
		// 7000 * 1120 = 7,840,000, then / 24000 = 326.
		int tmp = getAkuCapacity_mAh();
		tmp *= 1120;
		tmp /= 24000;
		return tmp;
	}

	/**
	 * @return napiecie nominalne zasilacza
	 */
	public int getMaxUFuse() {
		return konfig.getValue( Konfiguracja.KeyConfig.MaxUFuse);
	}

	
	/**
	 * Each flag getter decodes one raw status register into a new EnumSet; bits that have no flag
	 * constant are dropped.
	 */
	public EnumSet<ErrorFlag> getErrorFlags() {
		return ErrorFlag.makeFlagSet( getIndex( IndexElement.INDEX_TORVAREN_ERRORS));
	}

	public EnumSet<AkuFlag> getAkuFlags() {
		return AkuFlag.makeFlagSet( getIndex( IndexElement.INDEX_AKU_STATUS));
	}

	public EnumSet<ZasFlag> getZasFlags() {
		return ZasFlag.makeFlagSet( getIndex( IndexElement.INDEX_ZAS_STATUS));
	}

	/**
	 * Unlike the other groups, a set bit in this register marks a working fuse (see MainFuseFlag).
	 */
	public EnumSet<MainFuseFlag> getMainFuseFlags() {
		return MainFuseFlag.makeFlagSet( getIndex( IndexElement.INDEX_BEZP_STATUS));
	}

	
	/**
	 * Only the ErrorFlag register is consulted. Awarie is tested before Usterki, so a set holding
	 * flags of both kinds reports "AWARIA".
	 */
	@Override
	public String getStatusDescription() {
		String descr = "";
		EnumSet<ErrorFlag> err = getErrorFlags();
		if( ErrorFlag.haveIntersection( err, ErrorFlag.Awarie)) 
			return descr + "AWARIA";
		if( ErrorFlag.haveIntersection( err, ErrorFlag.Usterki))
			return descr + "Usterka";
		return descr + "OK";
	}

	//	***********************************************************************************************
	@Override
	public Fifo readBlock (PkkbIndex indeks, int length) {
		// Reads up to length consecutive registers into a new Fifo, one byte each, moving to the
		// next register number after each read.
		if( indeks == null)
			return null;
		Fifo result = new Fifo();
		while( true) {
			// Post-decrement, so a length of zero or less gives an empty Fifo and exactly length
			// bytes are read otherwise.
			if( length-- <= 0)
				break;
			byte result2 = getIndex( indeks);
			result.put( result2);
			// getIncremented gives null after the last register (0x2B), which ends the block
			// early: starting at 0x2A with length 5 yields only two bytes.
			indeks = indeks.getIncremented();
			if( indeks == null)
				break;
		} // while( TRUE)
		return result;
	} // readBlock(...)
	//	***********************************************************************************************
	@Override
	public boolean saveBlock (PkkbIndex indeks, Fifo fifo, int ilosc) {
		// Writes bytes from the Fifo into consecutive registers, starting at indeks.
		if( indeks == null || fifo == null)
			return false;
		while( true) {
			// Stops when the Fifo is empty or the count reaches zero; a negative count never
			// reaches zero, so in that case the whole Fifo is written.
			if( !fifo.isNotEmpty() || ilosc == 0)
				break;
			ilosc--;
			setIndex( indeks, (byte) fifo.get());
			indeks = indeks.getIncremented();
			// Writing to the last register leaves no next index, so the call returns false at that
			// point even if the Fifo has just become empty.
			if( indeks == null)
				return false;
		}
		return true;
	} // saveBlock(...)
	//	***********************************************************************************************

	public AkuMode getAkuMode() {
		// AkuMode.getEnum returns null for a code that is not listed, so getAkuModeString needs a
		// listed code because it calls name() on the result.
		int mode = getIndex( IndexElement.INDEX_AKU_MODE);
		return AkuMode.getEnum( mode);
	}
	public String getAkuModeString() { return getAkuMode().name(); }

	//	***********************************************************************************************
	@Override
	public String getMultilineString() {
		KabeDeviceType typ = getDeviceType();
		// A configuration for another device type yields only the type name with a marker instead
		// of readings.
		if( typ != KabeDeviceType.KABE_TYP_ZAS_KBZB_39)
			return typ.toString() + " ???";
		String serialNr = getString(StringElement.STR_SERIALNO);
		String opis = getString(StringElement.STR_USER);
		// Missing serial or user strings are shown as placeholders so the concatenation below
		// never prints "null".
		if( serialNr == null)
			serialNr = "??";
		if( opis == null)
			opis = "--";
		// Each reading is divided by 10 with integer division before Utils formats it, so its last
		// digit is dropped.
		String result = getShortName()
				+ " "
				+ getSubName()
				+ "\n"
				+ "Nr seryjny: " + serialNr + ", Opis: " + opis + "\n"
				+ "Napiecie wyjscia:" + Utils.getValueWithDot( get2IndexesLoHi( IndexElement.INDEX_OUT_U_L) / 10) + " V "
				+ "\n"
				+ "Prad wyjscia:" + Utils.getValueWithDot( get2IndexesLoHi( IndexElement.INDEX_OUT_I_L) / 10) + " A "
				+ "\n"
				+ "Napiecie akumulatora:" + Utils.getValueWithDot( get2IndexesLoHi( IndexElement.INDEX_AKU_U_L) / 10) + " V "
				+ "\n"
				+ "Prad akumulatora:" + Utils.getValueWithDot( get2IndexesLoHi( IndexElement.INDEX_AKU_I_L) / 10) + " A "
				+ "\n" + "Rezystancja obwodu akumulatora: " + getRAkuDescr() + "\n"
				+ "Siec 230V:" + (getErrorFlags().contains( ErrorFlag.U230V) ? "BRAK" : "OK") + "\n"
				+ "Adres Pkkb:" + getAdres()
				;
		// Appends the FULL error description, which is just "Brak usterek." whenever no ErrorFlag
		// is set.
		result += ("\n\n" + getErrorsDescr( PkkbDevice.DetailLevel.FULL));
		return result;
	}


	/**
	 * @return false jesli typ urzadzenia jest inny lub brak konfiguracji
	 */
	public boolean isConfigured() {
		// Both checks must pass: the device-type register must hold this type, and the
		// configuration string must be present and non-empty. getSubName relies on this before it
		// asks konfig for models.
		if( getIndex( PkkbIndexMap.INDEX_DEVICE_TYPE) != KabeDeviceType.KABE_TYP_ZAS_KBZB_39.getValue())
			return false;
		String config = getString( StringElement.STR_CONFIGURATION);
		if( config == null)
			return false;
		if( config.length() == 0)
			return false;
		return true;
	}

	@Override
	public String getShortName() {
		return nameShort;
	}
	@Override
	public String getSubName() {
		// For example MODEL_M50W, 24V and 7000 mAh give "1.8A 24V 7Ah"; an unconfigured device
		// gets the placeholder text.
		return isConfigured()
				? getModelMM().getShortDescr( getVersionVolt())
				+ " " + getVersionVolt().getShortDescr()
				+ " " + getAkuCapacityAh() + "Ah"
			: "??A+??A ??Ah"
		;
	}

	//	***********************************************************************************************
	@Override
	public void setString( PkkbString index, String txt) {
		// The base class stores the text first, and only then is the configuration slot decoded.
		// txt must be non-null for that slot because trim is called on it; the trimmed text is
		// copied into a Fifo for decodeConfigString.
		super.setString(index, txt);
		if( index == StringElement.STR_CONFIGURATION) {
			Fifo fifo = new Fifo();
			fifo.putString( txt.trim());
			konfig.decodeConfigString( fifo);
		} // if( index == StringElement.STR_CONFIGURATION)
		if( index == StringElement.STR_CALIBRATION) {
		} // if( index == StringElement.STR_CALIBRATION)
	}

	//	***********************************************************************************************
	@Override
	public String getSerialNr() {
		return getString( StringElement.STR_SERIALNO);
	}

	public ModelVersionVolt getVersionVolt() {
		// konfig is null until init has run, so the 24V version is used as the default.
		if( konfig == null)
			return ModelVersionVolt.WERSJA_24V;
		return konfig.getVersionVolt();
	}

	
	@Override
	public String getCpuId() {
		return getString(StringElement.STR_CPUID);
	}

	@Override
	public boolean isOK() {
		// Only the ErrorFlag register decides this result; hasErrors also looks at the battery,
		// supply and fuse groups.
		EnumSet<ErrorFlag> errs = getErrorFlags();
		if( errs.isEmpty())
			return true;
		return false;
	}

	@Override
	public void generateEvents() {
		// Order: error, battery, supply, fuse. Each step emits events only for its own group and
		// updates only its own snapshot.
		generateErrorEvents();
		generateAkuEvents();
		generateZasEvents();
		generateMainFuseEvents();
	}
	
	private void generateErrorEvents() {
		// subtract(actual, last) gives the newly raised flags and subtract(last, actual) the
		// cleared ones. Only TOR_POMIAROWY produces events here; the other flags are only tracked
		// in the snapshot.
		EnumSet<ErrorFlag> actual = getErrorFlags();
		EnumSet<ErrorFlag> flags;

		flags =ErrorFlag.subtract( actual, flagErrorLast);
		for( ErrorFlag flag : flags) {
			switch( flag) {
			case TOR_POMIAROWY:
				addEvent( flag.getFlagValue(), "Wystąpił błąd sprzętowy w torze pomiarowym!", EventPriority.IMPORTANT_FAILURE);
				break;
			default:
				break;
			}
		}
		flags =ErrorFlag.subtract( flagErrorLast, actual);
		for( ErrorFlag flag : flags) {
			switch( flag) {
			case TOR_POMIAROWY:
				addEvent( flag.getFlagValue(), "Tor pomiarowy wrócił do normy!", EventPriority.INFO);
				break;
			default:
				break;
			}
		}
		// The snapshot is stored after both loops so the next call compares against this poll.
		flagErrorLast = actual;
	}

	private void generateZasEvents() {
		EnumSet<ZasFlag> actual = getZasFlags();
		EnumSet<ZasFlag> flags;

		// Newly raised supply flags. BRAK_BEZPIECZNIKA falls to default and produces no event.
		flags =ZasFlag.subtract( actual, flagZasLast);
		for( ZasFlag flag : flags) {
			switch( flag) {
			case AWARIA_KLUCZA:
				addEvent( flag.getFlagValue(), "Awaria klucza akumulatora!", EventPriority.FAILURE);
				break;
			case AWARIA_MODULU_MM:
				addEvent( flag.getFlagValue(), "Awaria modułu mocy!", EventPriority.IMPORTANT_FAILURE);
				break;
			case NIEOKRESLONY_BLAD:
				addEvent( flag.getFlagValue(), "Błąd nieokreślony!", EventPriority.MALFUNCTION);
				break;
			case BRAK_NAPIECIA_230VAC:
				addEvent( flag.getFlagValue(), "Awaria zasilania 230VAC!", EventPriority.IMPORTANT_INFO);
				break;
			case NISKIE_NAPIECIE_NA_WYJSCIU:
				addEvent( flag.getFlagValue(), "Zbyt niskie napięcie wyjściowe!", EventPriority.FAILURE);
				break;
			case WYSOKI_PRAD_WYJSCIA:
				addEvent( flag.getFlagValue(), "Zbyt wysoki prąd wyjściowy!", EventPriority.MALFUNCTION);
				break;
			case WYSOKIE_NAPIECIE_NA_WYJSCIU:
				addEvent( flag.getFlagValue(), "Zbyt wysokie napięcie na wyjściu!", EventPriority.IMPORTANT_FAILURE);
				break;
			default:
				break;
			}
		}
		// Supply flags that were set last time and are now clear.
		flags =ZasFlag.subtract( flagZasLast, actual);
		for( ZasFlag flag : flags) {
			switch( flag) {
			case AWARIA_KLUCZA:
				addEvent( flag.getFlagValue(), "Klucz akumulatora działa", EventPriority.INFO);
				break;
			case AWARIA_MODULU_MM:
				addEvent( flag.getFlagValue(), "Moduł mocy działa", EventPriority.INFO);
				break;
			case NIEOKRESLONY_BLAD:
				addEvent( flag.getFlagValue(), "Zniknął błąd nieokreślony!", EventPriority.INFO);
				break;
			case BRAK_NAPIECIA_230VAC:
				addEvent( flag.getFlagValue(), "Powrót zasilania 230VAC!", EventPriority.INFO);
				break;
			case NISKIE_NAPIECIE_NA_WYJSCIU:
				addEvent( flag.getFlagValue(), "Napięcie wyjściowe wzrosło i jest w normie", EventPriority.INFO);
				break;
			case WYSOKI_PRAD_WYJSCIA:
				addEvent( flag.getFlagValue(), "Prąd wyjściowy zmalał i jest w normie!", EventPriority.INFO);
				break;
			case WYSOKIE_NAPIECIE_NA_WYJSCIU:
				addEvent( flag.getFlagValue(), "Napięcie wyjściowe zmalało i jest w normie!", EventPriority.INFO);
				break;
			default:
				break;
			}
		}
		flagZasLast = actual;
	}

	private void generateAkuEvents() {
		EnumSet<AkuFlag> actual = getAkuFlags();
		EnumSet<AkuFlag> flags;

		// EnumSet iterates in declaration order and BRAK_AKU is declared first, so brakAku is
		// already set before the dependent flags are reached, and their messages are suppressed in
		// the same poll.
		flags =AkuFlag.subtract( actual, flagAkuLast);
		boolean brakAku = false;
		for( AkuFlag flag : flags) {
			switch( flag) {
			case BRAK_AKU:
				brakAku = true;
				addEvent( flag.getFlagValue(), "Brak akumulatora lub uszkodzony obwód akumulatora!", EventPriority.FAILURE);
				break;
			case NISKIE_NAPIECIE_AKU:
				if( brakAku)
					break;
				addEvent( flag.getFlagValue(), "Napięcie akumulatora jest zbyt niskie!", EventPriority.IMPORTANT_INFO);
				break;
			case NISKI_PRAD_DOCIAZENIA:
				if( brakAku)
					break;
				addEvent( flag.getFlagValue(), "Niski prąd testu akumulatora. Awaria sprzętu!", EventPriority.FAILURE);
				break;
			case WYSOKI_PRAD_AKU:
				addEvent( flag.getFlagValue(), "Prąd akumulatora jest zbyt wysoki!", EventPriority.MALFUNCTION);
				break;
			case USZKODZENIE_CZUJNIKA_TEMPERATURY:
				addEvent( flag.getFlagValue(), "Uszkodzenie czujnika temperatury akumulatora!", EventPriority.MALFUNCTION);
				break;
			case WYSOKA_REZYSTANCJA_OBWODU:
				if( brakAku)
					break;
				addEvent( flag.getFlagValue(), "Rezystancja obwodu akumulatora jest zbyt wysoka!", EventPriority.FAILURE);
				break;
			case WYSOKI_PRAD_DOCIAZENIA:
				if( brakAku)
					break;
				addEvent( flag.getFlagValue(), "Wysoki prąd testu akumulatora. Awaria sprzętu!", EventPriority.FAILURE);
				break;
			case WYSOKIE_NAPIECIE_AKU:
				addEvent( flag.getFlagValue(), "Napięcie na akumulatorze jest zbyt wysokie!", EventPriority.IMPORTANT_FAILURE);
				break;
			default:
				break;
			}
		}
		// brakAku keeps its value from the first loop, and clearing BRAK_AKU also sets it. For
		// example, going from {BRAK_AKU, NISKIE_NAPIECIE_AKU} to {} reports only "Akumulator jest
		// podłączony!".
		flags =AkuFlag.subtract( flagAkuLast, actual);
		for( AkuFlag flag : flags) {
			switch( flag) {
			case BRAK_AKU:
				brakAku = true;
				addEvent( flag.getFlagValue(), "Akumulator jest podłączony!", EventPriority.INFO);
				break;
			case NISKIE_NAPIECIE_AKU:
				if( brakAku)
					break;
				addEvent( flag.getFlagValue(), "Napięcie akumulatora wzrosło i jest poprawne", EventPriority.INFO);
				break;
			case NISKI_PRAD_DOCIAZENIA:
				if( brakAku)
					break;
				addEvent( flag.getFlagValue(), "Niski prąd testu wrócił do normy.", EventPriority.INFO);
				break;
			case WYSOKI_PRAD_AKU:
				addEvent( flag.getFlagValue(), "Prąd akumulatora zmalał i jest w normie!", EventPriority.INFO);
				break;
			case USZKODZENIE_CZUJNIKA_TEMPERATURY:
				addEvent( flag.getFlagValue(), "Czujnik temperatury akumulatora działa.", EventPriority.INFO);
				break;
			case WYSOKA_REZYSTANCJA_OBWODU:
				if( brakAku)
					break;
				addEvent( flag.getFlagValue(), "Rezystancja obwodu akumulatora wróciła do normy", EventPriority.INFO);
				break;
			case WYSOKI_PRAD_DOCIAZENIA:
				if( brakAku)
					break;
				addEvent( flag.getFlagValue(), "Wysoki prąd testu wrócił do normy", EventPriority.INFO);
				break;
			case WYSOKIE_NAPIECIE_AKU:
				addEvent( flag.getFlagValue(), "Napięcie na akumulatorze zmalało i jest w normie", EventPriority.INFO);
				break;
			default:
				break;
			}
		}
		flagAkuLast = actual;
	}
	

	//---------------------------------------------------------------------------------------------------
	private void generateMainFuseEvents() {
		// The direction is reversed here because bits mean a working fuse: a bit that vanished is
		// reported as damage and a new bit as a repair. The snapshot starts with both fuses
		// working, so a first poll with both fuses working emits nothing.
		EnumSet<MainFuseFlag> actual = getMainFuseFlags();
		EnumSet<MainFuseFlag> flags = MainFuseFlag.subtract( flagMainFuseLast, actual);
		for( MainFuseFlag flag : flags) {
			addEvent( flag.getFlagValue(), "Uszkodzenie: " + flag.toString(), EventPriority.MALFUNCTION);
		}
		flags = MainFuseFlag.subtract( actual, flagMainFuseLast);
		for( MainFuseFlag flag : flags) {
			addEvent( flag.getFlagValue(), "Naprawiono: " + flag.toString(), EventPriority.INFO);
		}
		flagMainFuseLast = actual;
	}

	
	@Override
	public String getUserString() {
		// Reads the user string straight from the data block by the raw number of STR_USER instead
		// of going through getString.
		return getDataBlock().getString( StringElement.STR_USER.getValue());
	}

	
	@Override
	public String getErrorsDescr( DetailLevel details) {
		// Builds the description from the status line plus fuse, battery and supply lines,
		// according to the detail level.
		String result = "";
		EnumSet<ErrorFlag> err = getErrorFlags();
		String errors = "Status: " + (err.isEmpty() ? "OK" : ("Błędy: " + err.toString()));
		EnumSet<AkuFlag> errAku = getAkuFlags();
		EnumSet<ZasFlag> errZas = getZasFlags();
		EnumSet<MainFuseFlag> mainFuse = getMainFuseFlags();
		// Returns early when the ErrorFlag register is clear, even if the battery, supply or fuse
		// groups hold flags.
		if( err.isEmpty())
			return "Brak usterek.";
		// The cases fall through and each piece is prepended, so the final order is status, fuses,
		// battery, supply. For example, FULL gives "Status: Błędy: [AKU]\nBezpieczniki:
		// Sprawne\nAku: …\nZasilanie 230VAC: …", while BRIEF gives the status line only.
		switch( details) {
		case FULL:
			String aku = "\nAku: " + (errAku.isEmpty() ? "OK" : ("Błędy: " + errAku.toString()));
			String zas = "\nZasilanie 230VAC: " + (errZas.isEmpty() ? "OK" : ("Błędy: " + errZas.toString()));
			result = zas + result;
			result = aku + result;
		case STANDARD:
			String fuseStr = "\nBezpieczniki: " + MainFuseFlag.getErrString( mainFuse);
			result = fuseStr + result;
		case BRIEF:
		default:
		}
		result = errors + result;
		return result;
	}

	
	@Override
	public String getParametersDescr( DetailLevel details) {
		String result = "";
		// The cases fall through and append: FULL adds the configuration and calibration strings
		// and then everything STANDARD adds, STANDARD adds currents, temperature and resistance
		// and then the BRIEF voltages, and BRIEF adds only the voltages.
		switch( details) {
		case FULL:
			// Both raw strings go through Utils.splitLongString with 8 and are prefixed with
			// "<br>", while each line still ends with the system line separator.
			String confStr = "<br>Konfig:" + Utils.splitLongString( getString( StringElement.STR_CONFIGURATION), 8);
			String calibStr = "<br>Kalibr:" + Utils.splitLongString( getString( StringElement.STR_CALIBRATION), 8);
			result = result + confStr + System.lineSeparator();
			result = result + calibStr + System.lineSeparator();
		case STANDARD:
			String iOut = Utils.miliValueWithDot( get2IndexesLoHi( IndexElement.INDEX_OUT_I_L));
			String iAku = Utils.miliValueWithDot( get2IndexesLoHi( IndexElement.INDEX_AKU_I_L));
			// The temperature is multiplied by 10 before it goes through the same milli formatter
			// used for currents and voltages.
			String tempAku = Utils.miliValueWithDot( 10 * get2IndexesLoHi( IndexElement.INDEX_AKU_TEMPERATURE_L));
			result = result + "Prąd wyj.: " + iOut + "A; Prąd aku.: " + iAku + "A;"
					+ " temp. aku: " + tempAku + " st.C;"
					+ " Rezyst. aku: " + getRAkuDescr()
					+ System.lineSeparator();
		case BRIEF:
			String uOut = Utils.miliValueWithDot( get2IndexesLoHi( IndexElement.INDEX_OUT_U_L));
			String uAku = Utils.miliValueWithDot( get2IndexesLoHi( IndexElement.INDEX_AKU_U_L));
			result = result + "Napięcie wyj.: " + uOut + "V; aku.: " + uAku + "V"
					+ System.lineSeparator();
		default:
		}
		return result;
	}

	private String getRAkuDescr() {
		// When the high-resistance flag is set, the number is replaced by text; otherwise a
		// reading of 45 gives "45mΩ".
		String rAku = getAkuFlags().contains( AkuFlag.WYSOKA_REZYSTANCJA_OBWODU)
				? "Poza zakresem! "
				: new StringBuilder().append( getAkuResistance_mOhm()).append( "m\u03a9").toString();
		return rAku;
	}
	
	@Override
	public boolean hasErrors() {
		// Any flag in the error, battery or supply groups counts; for fuses, a missing working bit
		// counts.
		if( !getErrorFlags().isEmpty())
			return true;
		if( !getAkuFlags().isEmpty())
			return true;
		if( !getZasFlags().isEmpty())
			return true;
		if( !MainFuseFlag.isOk( getMainFuseFlags()))
			return true;
		return false;
	}

	
	@Override
	public int getUserStringNr() {
		// The number of the user description string, 0x0C.
		return StringElement.STR_USER.getValue();
	}

	@Override
	protected boolean isConfigString( PkkbString index) {
		// Compares by number through isTheSameAs, so any PkkbString numbered 0x13 or 0x11 matches,
		// not only these constants.
		if( index.isTheSameAs( StringElement.STR_CALIBRATION))
			return true;
		if( index.isTheSameAs( StringElement.STR_CONFIGURATION))
			return true;
		return false;
	}

	
	//-----------------------------------------------------------------------------------------------------
		public enum AkuFlag {
			/**
			 * Each constant's bit is 1 << ordinal, matching the trailing comments, so reordering
			 * the constants changes how register bits map to flags.
			 */
			BRAK_AKU, 												// 0x01
			NISKIE_NAPIECIE_AKU, 								// 0x02
			WYSOKIE_NAPIECIE_AKU, 								// 0x04
			WYSOKA_REZYSTANCJA_OBWODU, 							// 0x08
			NISKI_PRAD_DOCIAZENIA, 								// 0x10 - prąd testu akumulatora
			WYSOKI_PRAD_DOCIAZENIA, 							// 0x20 - prąd testu akumulatora
			WYSOKI_PRAD_AKU, // 0x40
			USZKODZENIE_CZUJNIKA_TEMPERATURY; // 0x80

			/**
			 * Awarie (six flags) and Usterki (two flags) together cover all eight flags.
			 */
			public static final EnumSet<AkuFlag> Awarie = EnumSet.of( BRAK_AKU, WYSOKIE_NAPIECIE_AKU,
					WYSOKA_REZYSTANCJA_OBWODU, NISKI_PRAD_DOCIAZENIA, WYSOKI_PRAD_DOCIAZENIA,
					WYSOKI_PRAD_AKU);
			public static final EnumSet<AkuFlag> Usterki= EnumSet.of( NISKIE_NAPIECIE_AKU, USZKODZENIE_CZUJNIKA_TEMPERATURY);
			public static final EnumSet<AkuFlag> StanOK = EnumSet.noneOf( AkuFlag.class);
			public int getFlagValue() {
				return 1 << ordinal();
			}

			public boolean containsFlag( int value) {
				if( (getFlagValue() & value) != 0)
					return true;
				return false;
			}

			/**
			 * Tests every constant's bit against the value: 0x09 gives {BRAK_AKU,
			 * WYSOKA_REZYSTANCJA_OBWODU}, and bits above 0x80 are ignored.
			 */
			public static EnumSet<AkuFlag> makeFlagSet( int flags) {
				EnumSet<AkuFlag> result = EnumSet.noneOf( AkuFlag.class);
				for( AkuFlag flag : EnumSet.allOf( AkuFlag.class)) {
					if( flag.containsFlag( flags))
						result.add( flag);
				}
				return result;
			}
			public static EnumSet<AkuFlag> subtract( EnumSet<AkuFlag> flags1, EnumSet<AkuFlag> flags2) {
				// Works on a clone so the caller's sets, including the shared StanOK constants,
				// stay unchanged.
				EnumSet<AkuFlag> fl1 = flags1.clone();
				fl1.removeAll( flags2);
				return fl1;
			}

		} // enum AkuFlag

		//	********************************************************************************************
		public enum AkuMode {
			// Statusy akumulatorów
			AKU_INIT( 0x00),
			/**
			 * Codes run 0x00–0x0B for normal states and 0x14–0x17 for special ones; getEnum finds
			 * a mode by linear search over values().
			 */
			AKU_LADOWANIE( 0x01),
			AKU_KONSERWACJA( 0x02),
			AKU_OCZEKIWANIE( 0x03),
			AKU_PRZED_TESTEM( 0x04),
			AKU_TEST( 0x05),
			AKU_PO_TESCIE( 0x06),
			AKU_POWROT_PO_TESCIE( 0x07),
			AKU_PRACA_Z_AKU( 0x08),
			AKU_ODLACZENIE( 0x09),
			AKU_DIAGNOSTYKA( 0x0A),
			AKU_RESTART( 0x0B),
			// Specjalne:
			AKU_BEZ_AKU( 0x14),
			AKU_MM_TEST( 0x15),
			AKU_PO_TESCIE_MM( 0x16),
			AKU_AWARIA( 0x17);

			private int value;

			private AkuMode( int defaultValue) { value = defaultValue; }

			public int getValue() { return value; }

			public static AkuMode getEnum( int value) {
				for( AkuMode x : values()) {
					if( value == x.getValue())
						return x;
				}
				// Any code outside the listed values, for example 0x0C, gives null.
				return null;
			}
		}//enum AkuMode

		//-----------------------------------------------------------------------------------------------------
		public enum ErrorFlag {
			/**
			 * The bit is 1 << ordinal, as in AkuFlag; the register value 0x48 decodes to {U230V,
			 * TOR_POMIAROWY}.
			 */
			AKU, 																// 0x0001
			OUT, 																// 0x0002
			BEZPIECZNIKI, 												// 0x0004
			U230V, 																// 0x0008
			LADOWARKA, 															// 0x0010
			DOCIAZENIE, 														// 0x0020
			TOR_POMIAROWY, 														// 0x0040
			INNY; 																// 0x0080
			/**
			 * Awarie and Usterki together cover all eight flags; getStatusDescription uses them to
			 * rank the register's state.
			 */
			public static final EnumSet<ErrorFlag> Awarie = EnumSet.of( AKU, OUT, LADOWARKA, DOCIAZENIE, TOR_POMIAROWY, INNY);
			public static final EnumSet<ErrorFlag> Usterki= EnumSet.of( BEZPIECZNIKI, U230V);
			public static final EnumSet<ErrorFlag> StanOK = EnumSet.noneOf( ErrorFlag.class);
			public int getFlagValue() {
				return 1 << ordinal();
			}

			public boolean containsFlag( int value) {
				if( (getFlagValue() & value) != 0)
					return true;
				return false;
			}

			public static EnumSet<ErrorFlag> makeFlagSet( int flags) {
				EnumSet<ErrorFlag> result = EnumSet.noneOf( ErrorFlag.class);
				for( ErrorFlag flag : EnumSet.allOf( ErrorFlag.class)) {
					if( flag.containsFlag( flags))
						result.add( flag);
				}
				return result;
			}

			public static boolean haveIntersection( EnumSet<ErrorFlag> set1, EnumSet<ErrorFlag> set2) {
				// Intersects a copy so set1 is not modified; EnumSet.copyOf of an EnumSet also
				// accepts an empty set.
				EnumSet<ErrorFlag> tmp = EnumSet.copyOf( set1);
				tmp.retainAll( set2);
				return !tmp.isEmpty();
			}

			/**
			 * The inverse of makeFlagSet: {AKU, U230V} gives 0x01 | 0x08 = 0x09.
			 */
			public static int getFlagsValue( EnumSet<ErrorFlag> set) {
				int result = 0;
				for( ErrorFlag flag : set) {
					result |= flag.getFlagValue();
				}
				return result;
			}

			public static boolean isEqual( EnumSet<ErrorFlag> set1, EnumSet<ErrorFlag> set2) {
				// Each flag has its own bit, so two sets of this type have equal values exactly
				// when they hold the same flags.
				if( getFlagsValue( set1) == getFlagsValue( set2))
					return true;
				return false;
			}

			public static EnumSet<ErrorFlag> subtract( EnumSet<ErrorFlag> flags1, EnumSet<ErrorFlag> flags2) {
				EnumSet<ErrorFlag> fl1 = flags1.clone();
				fl1.removeAll( flags2);
				return fl1;
			}
		} // enum ErrorFlag

		//	********************************************************************************************

		public enum IndexElement implements PkkbIndex {
			/**
			 * The values run without gaps from 0x0A to 0x2B, so getIncremented steps through every
			 * constant in turn; readBlock and saveBlock rely on this.
			 */
			INDEX_TORVAREN_STATUS( 0x0A), INDEX_TORVAREN_ERRORS( 0x0B),
			// Status akumulatora
			INDEX_AKU_STATUS( 0x0C),
			// Status z modułu mocy - uszkodzeń
			INDEX_ZAS_STATUS( 0x0D),
			INDEX_BEZP_STATUS( 0x0E),
			INDEX_RESERVED0( 0x0F),
			INDEX_RESERVED1( 0x10),
			// Status bieżący z modułu sterującego - monitoring
			INDEX_SIEC230V( 0x11), INDEX_OUT_U_L( 0x12), INDEX_OUT_U_H( 0x13), INDEX_OUT_I_L( 0x14),
			INDEX_OUT_I_H( 0x15), INDEX_AKU_U_L( 0x16), INDEX_AKU_U_H( 0x17), INDEX_AKU_I_L( 0x18),
			INDEX_AKU_I_H( 0x19), INDEX_AKU_REZYST_L( 0x1A), INDEX_AKU_REZYST_H( 0x1B),
			INDEX_AKU_TEMPERATURE_L( 0x1C), INDEX_AKU_TEMPERATURE_H( 0x1D),
			INDEX_RESERVED2( 0x1E),
			// Pola informacyjne i rozkazowe
			INDEX_AKU_MODE( 0x1F),
			/**
			 * Znacznik obciążeniowego testu akumulatora
			 */
			INDEX_FORCE_TEST( 0x20),
			// Komenda resetu modułu
			INDEX_FORCE_RESET( 0x21),
			/**
			 * Pole komunikacyjne z modułu mocy do sterującego
			 */
			INDEX_INTERNAL_FLAG1( 0x22),
			/**
			 * Pole komunikacyjne z modułu sterującego do mocy
			 */
			INDEX_INTERNAL_FLAG2( 0x23),
			/**
			 * Pole komendy uruchomienia procedury kalibracji
			 */
			INDEX_CALIBRATION_START( 0x24),
			/**
			 * Sygnalizator kalibracji
			 */
			INDEX_CALIBRATION_ENABLE( 0x25),
			INDEX_USER_WRITE_ENABLE( 0x26),
			INDEX_MODEL_MS( 0x27),
			INDEX_VERSION_V( 0x28),
			INDEX_MODEL_MM( 0x29),
			INDEX_AKU_CAPACITY( 0x2A),
			INDEX_OUT_OF_INDEX( 0x2B);
			private byte value;

			private IndexElement( int defaultValue) { value = (byte) defaultValue; }

			@Override
			public byte getValue() { return value; }

			@Override
			public IndexElement[] getAllElements() {
				// values() is cached in the static array on first use, and callers receive that
				// same array.
				if( map == null)
					makeMap();
				return map;
			}

			@Override
			public IndexElement getElement( byte value) {
				for( IndexElement x : getAllElements()) {
					if( value == x.getValue())
						return x;
				}
				return null;
			}

			@Override
			public IndexElement getFirstElement() {
				return INDEX_TORVAREN_STATUS;
			}

			@Override
			public IndexElement getIncremented() {
				// Byte arithmetic on the number: 0x2B + 1 = 0x2C matches no constant, so the walk
				// ends with null.
				return getElement( (byte) ( getValue() + 1));
			}

			static IndexElement[] map = null;

			private static void makeMap() {
				map = values();
			}

			@Override
			public PkkbIndex getLastElement() {
				return INDEX_OUT_OF_INDEX;
			}
			@Override
			public boolean isTheSameAs( PkkbIndex other) {
				if( getValue() == other.getValue())
					return true;
				return false;
			}

			@Override
			public PkkbIndex tryMorph( PkkbIndex other) {
				// Maps any PkkbIndex to the constant of this enum that has the same number, or to
				// null when none matches.
				return getElement( other.getValue());
			}

			
			@Override
			public String getDescr( byte value, PkkbDevice dev) {
				// High-byte registers show a placeholder, because their value is shown together
				// with the low byte through dev.getLoHi on the matching _L register.
				switch( this) {
				case INDEX_AKU_I_H:
				case INDEX_AKU_REZYST_H:
				case INDEX_AKU_TEMPERATURE_H:
				case INDEX_AKU_U_H:
				case INDEX_OUT_I_H:
				case INDEX_OUT_U_H:
					return " --||-- ";
					
				case INDEX_AKU_CAPACITY:
					// & 0xFF reads the byte as unsigned, so a byte of -56 shows as "200 Ah".
					return new Integer( value & 0xFF).toString() + " Ah";
				case INDEX_AKU_MODE:
					// String.valueOf prints "null" for an unlisted mode instead of throwing.
					return String.valueOf( AkuMode.getEnum( value));
				case INDEX_AKU_REZYST_L:
				case INDEX_AKU_I_L:
				case INDEX_AKU_U_L:
				case INDEX_AKU_TEMPERATURE_L:
				case INDEX_OUT_I_L:
				case INDEX_OUT_U_L:
					return new Integer( dev.getLoHi( this)).toString();
				case INDEX_BEZP_STATUS:
					return  MainFuseFlag.makeFlagSet( value).toString();
				case INDEX_CALIBRATION_ENABLE:
					return "W/X";
				case INDEX_CALIBRATION_START:
					return "S/X";
				case INDEX_TORVAREN_ERRORS:
					return ErrorFlag.makeFlagSet( value).toString();
				case INDEX_TORVAREN_STATUS:
					return ErrorFlag.makeFlagSet( value).toString();
				case INDEX_MODEL_MM:
					// ModelMM.getEnum and ModelMS.getEnum fall back to their unknown constant and
					// never return null, so toString can be called on the result.
					return ModelMM.getEnum( value).toString();
				case INDEX_MODEL_MS:
					return ModelMS.getEnum( value).toString();
				case INDEX_RESERVED1:
				case INDEX_INTERNAL_FLAG1:
				case INDEX_INTERNAL_FLAG2:
				case INDEX_FORCE_RESET:
				case INDEX_FORCE_TEST:
				case INDEX_USER_WRITE_ENABLE:
					return  " - ";
				case INDEX_SIEC230V:
					return new Integer( value & 0xFF).toString();
					
				case INDEX_ZAS_STATUS:
					return ZasFlag.makeFlagSet( value).toString();
				default:
					break;
				}
				// Registers without a case, such as INDEX_AKU_STATUS, INDEX_VERSION_V or the
				// reserved numbers 0x0F and 0x1E, are shown as "?".
				return "?";
			}




		}

		public enum MainFuseFlag {
				/**
				 * Bits use 1 << ordinal; here a set bit marks a working fuse, and the first bit is
				 * not used.
				 */
				UNUSED, 												// 0x0001 - nieużywany
				BEZPIECZNIK_WYJSCIA1, 													// 0x0002 - sprawny bezpiecznik 1
				BEZPIECZNIK_WYJSCIA2; 													// 0x0004 - sprawny bezpiecznik 2
				public static final EnumSet<MainFuseFlag> StanOK = EnumSet.of( BEZPIECZNIK_WYJSCIA1, BEZPIECZNIK_WYJSCIA2);

				public int getFlagValue() {
					return 1 << ordinal();
				}

				public boolean containsFlag( int value) {
					if( (getFlagValue() & value) != 0)
						return true;
					return false;
				}

				public static EnumSet<MainFuseFlag> makeFlagSet( int flags) {
					EnumSet<MainFuseFlag> result = EnumSet.noneOf( MainFuseFlag.class);
					for( MainFuseFlag flag : EnumSet.allOf( MainFuseFlag.class)) {
						if( flag.containsFlag( flags))
							result.add( flag);
					}
					return result;
				}

				/**
				 * Only the two fuse bits matter; UNUSED is ignored.
				 */
				public static boolean isOk( EnumSet<MainFuseFlag> flagSet) {
						if( flagSet.contains( BEZPIECZNIK_WYJSCIA1) && flagSet.contains( BEZPIECZNIK_WYJSCIA2))
							return true;
						return false;
				}
				public static EnumSet<MainFuseFlag> subtract( EnumSet<MainFuseFlag> flags1, EnumSet<MainFuseFlag> flags2) {
					EnumSet<MainFuseFlag> fl1 = flags1.clone();
					fl1.removeAll( flags2);
					return fl1;
				}

				/**
				 * Lists each fuse whose bit is missing: {BEZPIECZNIK_WYJSCIA1} gives
				 * "Uszkodzone:B2 " and an empty set gives "Uszkodzone:B1 B2 ".
				 */
				public static String getErrString( EnumSet<MainFuseFlag> flagSet) {
					if( isOk( flagSet))
						return "Sprawne";
					String result = "Uszkodzone:";
						result = result
								+ (flagSet.contains( BEZPIECZNIK_WYJSCIA1) ? "" : "B1 ")
								+ (flagSet.contains( BEZPIECZNIK_WYJSCIA2) ? "" : "B2 ")
								;
					return result;
				}
		}
		//	********************************************************************************************
		public enum ModelMM {
			/**
			 * Each constant holds its code and its maximum current for the 24V and 12V versions,
			 * in units that getShortDescr turns into amps by dividing by 1000.
			 */
			MODEL_M35W(1, 1200, 2500), MODEL_M50W(2, 1800, 3500),
			MODEL_M75W(3, 2700, 5300), MODEL_M100W(4, 3700, 7400),
			MODEL_M150W(5, 5500, 10500),
			MODEL_M240W(6, 8800, 17500),
			/**
			 * 255 is stored as the byte -1; getEnum compares bytes, so a raw register byte 0xFF
			 * also matches this constant.
			 */
			MODEL_MM_unknown(255, 1800, 3500), // zastępczy
			;

			private byte	value;
			private int			current24V;
			private int			current12V;

			private ModelMM( int defaultValue, int defaultCurrent24V, int defaultCurrent12V) {
				value = (byte) defaultValue;
				current24V = defaultCurrent24V;
				current12V = defaultCurrent12V;
			}

			public byte getValue() { return value; }

			static public ModelMM getEnum( byte value) {
				for( ModelMM x : values()) {
					if( value == x.getValue())
						return x;
				}
				// Unknown codes map to the unknown model, whose ratings match MODEL_M50W but whose
				// short description is "XXA".
				return MODEL_MM_unknown;
			}

			public int getMaxCurrent24V() {
				return current24V;
			}
			public int getMaxCurrent12V() {
				return current12V;
			}
			public String getShortDescr( ModelVersionVolt volt) {
				if( this.equals( MODEL_MM_unknown))
					return "XXA";
				// The initial 1000 is always overwritten, because default shares the 24V branch.
				int current = 1000;
				switch( volt) {
				case WERSJA_12V:
					current = getMaxCurrent12V();
					break;
				case WERSJA_24V:
				default:
					current = getMaxCurrent24V();
					break;
				}
				// Only the tenths digit is kept: 1800 gives "1.8A", 5000 gives "5A", and 1250
				// gives "1.2A".
				String jedn = Integer.toString( current / 1000);
				String dzie = (current % 1000) != 0
						? ("." + Integer.toString( (current % 1000) / 100)) 
						: ("");
				return jedn + dzie + 'A';
			}

		}
		
	//	********************************************************************************************

			public enum ModelMS {

				/**
				 * The sense-resistance constants are compile-time constants, so the constants may
				 * name them by qualified name in their constructor arguments even though they are
				 * declared further down.
				 */
				MODEL_MS_LowPower(0, ModelMS.rSenseZasLP_mOhm, ModelMS.rSenseAkuLP_mOhm), MODEL_MS_MidPower(1, ModelMS.rSenseZasMP_mOhm,
						ModelMS.rSenseAkuMP_mOhm), MODEL_MS_HiPower(2, ModelMS.rSenseZasHP_mOhm, ModelMS.rSenseAkuHP_mOhm),
				MODEL_MS_unknown(255, ModelMS.rSenseZasMP_mOhm, ModelMS.rSenseAkuMP_mOhm), // zastępczy
				;
				public static final double	rSenseAkuLP_mOhm	= 20;
				public static final double	rSenseZasLP_mOhm	= 20;
				public static final double	rSenseAkuMP_mOhm	= 10;
				public static final double	rSenseZasMP_mOhm	= 10;
				public static final double	rSenseAkuHP_mOhm	= 5;
				public static final double	rSenseZasHP_mOhm	= 5;
				public static final double amplifierCurentGain = 10.0; // wzmocnienie dla prądu ładowania i odbioru
				public static final double curentAttenuation = 1000.0; // tłumienie prądu ładowania i odbioru
				public static final double voltageDivider = 11.0;

				public static final double	uReference		= 3.3; // napiecie odniesienia przetwornika AC
				/**
				 * The 12-bit converter range: 2^12 = 4096 steps.
				 */
				public static final int MAX_ADC = 4096;// (2 ^ 12) - zakres przetwornika

				public static final int		rDociaz			= 2000;
				
				private byte	value;
				private double	rSenseAku;
				private double	rSenseZas;

				private ModelMS( int defaultValue, double rSenseZasMohm, double rSenseAkuMohm) {
					value = (byte) defaultValue;
					rSenseZas = rSenseZasMohm;
					rSenseAku = rSenseAkuMohm;
				}
				public byte getValue() { return value; }

				static public ModelMS getEnum( byte value) {
					for( ModelMS x : values()) {
						if( value == x.getValue())
							return x;
					}
					return MODEL_MS_unknown;
				}

				private static int getIGain() {
					return 80566;
				}

				public int getIAkuGain() {
					// Integer part of the fixed gain divided by the battery sense resistance:
					// LowPower 80566 / 20 gives 4028, MidPower gives 8056, HiPower gives 16113;
					// getIZasGain works the same way with the supply sense resistance.
					return (int) (getIGain() / rSenseAku);
				}

				public int getIZasGain() {
					return (int) (getIGain() / rSenseZas);
				}

				public int getCurrentAttenuation() {
					return (int) (curentAttenuation);
				}

				public int getRDociaz() {
					return rDociaz;
				}

				/**
				 * An instance field on an enum constant is shared by every user of that constant,
				 * and it stays 0.0 until setNominalVoltage is called.
				 */
				private double nominalVoltage;

				public double getNominalVoltage() {
					return nominalVoltage;
				}

				public boolean setNominalVoltage( double voltage) {
					// Accepts 10 to 30 inclusive; any other value stores 24 and returns false.
					if( (voltage < 10) || (voltage > 30)) {
						nominalVoltage = 24;
						return false;
					}
					nominalVoltage = voltage;
					return true;
				}
			}

			//	********************************************************************************************

				public enum ModelVersionVolt {
					/**
					 * Each constant holds its code and nominal voltage in millivolts.
					 */
					WERSJA_24V(0, 24000),
					WERSJA_12V(1, 12000);
					private byte		value;
					private int			volt;

					private ModelVersionVolt( int defaultValue, int defaultVolt) {
						value = (byte) defaultValue;
						volt = defaultVolt;
					}

					public byte getValue() { return value; }

					static public ModelVersionVolt getEnum( byte value) {
						for( ModelVersionVolt x : values()) {
							if( value == x.getValue())
								return x;
						}
						// Unknown codes fall back to the 24V version.
						return WERSJA_24V;
					}

					public int getVoltage_mV() {
						return volt;
					}

					public String getShortDescr() {
						if( this.equals( WERSJA_24V))
							return "24V";
						if( this.equals( WERSJA_12V))
							return "12V";
						return "??V";
					}

				}
		//	********************************************************************************************
		public enum StringElement implements PkkbString {

			/**
			 * Pole tekstowe zawierające nr seryjny urządzenia
			 */
			STR_SERIALNO( 0x0A),
			/**
			 * Identyfikator CPU urządzenia
			 */
			STR_CPUID( 0x0B),
			/**
			 * Opis urządzenia wpisany przez użytkownika
			 */
			STR_USER( 0x0C),
			/**
			 * String numbers run without gaps from 0x0A to 0x14; lookup works the same way as in
			 * IndexElement.
			 */
			STR_OUT( 0x0D),
			STR_AKU( 0x0E),
			STR_INTERNAL( 0x0F),
			STR_RESERVED( 0x10),
			/**
			 * Parametry konfiguracyjne modułu
			 */
			STR_CONFIGURATION( 0x11),
			/**
			 * Opisowe pola opisujące stan kalibracji
			 */
			STR_ADC_INFO( 0x12),
			/**
			 * Parametry kalibracji
			 */
			STR_CALIBRATION( 0x13), 
			STR_LAST_STRING( 0x14);

			private byte value;

			private StringElement( int defaultValue) { value = (byte) defaultValue; }

			@Override
			public byte getValue() { return value; } 

			@Override
			public StringElement[] getAllElements() {
				// values() is cached in the static array on first use, and callers receive that
				// same array.
				if( map == null)
					makeMap();
				return map;
			}

			@Override
			public StringElement getElement( byte value) {
				for( StringElement x : getAllElements()) {
					if( value == x.getValue())
						return x;
				}
				return null;
			}

			@Override
			public StringElement getFirstElement() {
				return STR_SERIALNO;
			}

			static StringElement[] map = null;

			private static void makeMap() {
				map = values();
			}
			@Override
			public boolean isTheSameAs( PkkbString other) {
				if( getValue() == other.getValue()) return true;
				return false;
			}
			@Override
			public PkkbString tryMorph( PkkbString other) {
				// Maps any PkkbString to the constant of this enum that has the same number, or to
				// null when none matches.
				return getElement( other.getValue());
			}
		}

	//-----------------------------------------------------------------------------------------------------
		public enum ZasFlag {

			// SEKCJA I:
			NISKIE_NAPIECIE_NA_WYJSCIU, // 0x01
			/**
			 * The bit is 1 << ordinal: the register value 0x48 decodes to {BRAK_NAPIECIA_230VAC,
			 * AWARIA_MODULU_MM}.
			 */
			WYSOKIE_NAPIECIE_NA_WYJSCIU, // 0x02
			WYSOKI_PRAD_WYJSCIA, // 0x04
			// SEKCJA II:
			BRAK_NAPIECIA_230VAC, // 0x08
			// SEKCJA III:
			BRAK_BEZPIECZNIKA, // 0x10
			// SEKCJA IV:
			AWARIA_KLUCZA, // 0x20
			AWARIA_MODULU_MM, // 0x40
			NIEOKRESLONY_BLAD, // 0x80 - błąd nieokreślony
			;

			/**
			 * Awarie (five flags) and Usterki (three flags) together cover all eight flags.
			 */
			public static final EnumSet<ZasFlag> Awarie = EnumSet.of( NISKIE_NAPIECIE_NA_WYJSCIU, WYSOKIE_NAPIECIE_NA_WYJSCIU,
					AWARIA_KLUCZA, AWARIA_MODULU_MM, NIEOKRESLONY_BLAD);
			public static final EnumSet<ZasFlag> Usterki = EnumSet.of( WYSOKI_PRAD_WYJSCIA, BRAK_NAPIECIA_230VAC,
					BRAK_BEZPIECZNIKA);
			public static final EnumSet<ZasFlag> StanOK = EnumSet.noneOf( ZasFlag.class);
			public int getFlagValue() {
				return 1 << ordinal();
			}

			public boolean containsFlag( int value) {
				if( (getFlagValue() & value) != 0)
					return true;
				return false;
			}

			public static EnumSet<ZasFlag> makeFlagSet( int flags) {
				EnumSet<ZasFlag> result = EnumSet.noneOf( ZasFlag.class);
				for( ZasFlag flag : EnumSet.allOf( ZasFlag.class)) {
					if( flag.containsFlag( flags))
						result.add( flag);
				}
				return result;
			}

			public static int getFlagsValue( EnumSet<ZasFlag> set) {
				int result = 0;
				for( ZasFlag flag : set) {
					result |= flag.getFlagValue();
				}
				return result;
			}
			public static boolean isEqual( EnumSet<ZasFlag> set1, EnumSet<ZasFlag> set2) {
				if( getFlagsValue( set1) == getFlagsValue( set2))
					return true;
				return false;
			}
			public static EnumSet<ZasFlag> subtract( EnumSet<ZasFlag> flags1, EnumSet<ZasFlag> flags2) {
				EnumSet<ZasFlag> fl1 = flags1.clone();
				fl1.removeAll( flags2);
				return fl1;
			}

		}

}
