/*
 * Holds the configuration of a ZENRIDEX unit as integers in a per-instance KbKonfigTable keyed by
 * the KeyConfig enum, and supplies built-in defaults. It builds the configuration frame sent to
 * KBZB with getConfigData and reads a received frame back with decodeConfigString, both in the
 * same fixed field order. Writes through setValue(KbKonfigIndex,int) can change other keys: a
 * model code loads its gains and resistance, and a capacity sets the charge current. The
 * constructor first loads defaults, then the models, then the capacity, and each step can
 * overwrite values set by the one before. The key-to-slot map is static and shared by all
 * instances.
 */
package ZENRIDEX;

import SoldeNor.Fifo;
import SoldeNor.Utils;

import elraVel.KabeDeviceType;
import elraVel.KbKonfigIndex;
import elraVel.KbKonfigMap;
import elraVel.KbKonfigTable;
import elraVel.KbzbKonfig;

//**********************************************************************
/** przechowuje dane konfiguracyjne ZENRIDEX
 * <br> dostarcza polecenie konfigurujace do KBZB
 */
public class Konfiguracja implements KbzbKonfig{
	
	static final long UCONST12V = 12000;   // mV
    static final long AKU_DEFAULT_MAX_RESISTANCE = 300;   // mOhm

    static final long AKU_IDOC = 1600;                      // mA // nominalny prad ladowania akumulatora
    static final long AKU_IDOC_DEVIATION = 500;             // mA // odchylenie od nominalnego prądu ładowania
    static final long AKU_CHARGE_CURRENT = 500;             // mA // prąd ładowania akumulatora
     
//	------------------------------------------------------------------

	static KbKonfigMap konfigMap = new KbKonfigMap(KeyConfig.getAllEnums());
	/**
	 * Per-instance value store; each KeyConfig's slot number in konfigMap selects its cell.
	 */
	private KbKonfigTable dane = new KbKonfigTable(konfigMap);
    
    public Konfiguracja(ZENRIDEX_2 zenridex ) {
    	// Leaves the table filled with defaults, the MidPower/M100W models and a 12000 mAh
    	// capacity.
    	initMap(); 
	}
    
// ------------------------------------------------------------------
	
	public static int getADCValue(String key, String adcInfo) {
		if( key == null ) {
			return 0;
		}
		if( adcInfo == null ) {
			return 0;
		}
	      int index = adcInfo.indexOf(key);
	      if( index < 0 ) {
	    	  return 0;
	      }
	      int index2 = adcInfo.indexOf(",", index+key.length() );
	      String digits = adcInfo.substring(index+key.length(), index2 );
	      int value = 0;
	      try {
	    	  // Text that is not a number leaves value at 0, so 0 is returned for a null argument,
	    	  // a missing key and bad digits alike.
	    	  value = Integer.parseInt(digits);
	      } catch( NumberFormatException e ) {
	      }
	      return value;
	}
	
	public static int getDefaultValue( KeyConfig key ) {
        // Gains, current factor and load resistance below take their defaults from the MidPower
        // model.
        ZENRIDEX_2.ModelMS model = ZENRIDEX_2.ModelMS.MODEL_MS_MidPower;
        switch( key ) {
            case DeviceType:     return  KabeDeviceType.KABE_TYP_ZAS_KBZB_40.getValue();   
            case Model_MS:       return model.getValue();
            // The model code sits in the high byte, which is where getModelMM and setValue read
            // it.
            case Model_MM_ML:    return ZENRIDEX_2.ModelMM.MODEL_M100W.getValue()<<8;   
            case NominalVoltage: return 24000;   
            case CurrentFactor:  return model.getCurrentAttenuation();   
            case Siec:           return 76;         
            case MaxUFuse:       return 200;   
            case IAkuGain:       return model.getIAkuGain();   
            case IZasGain:       return model.getIZasGain();   
            // ILadGain takes the IZasGain figure of the model, the same way the Model_MS branch of
            // setValue does it.
            case ILadGain:       return model.getIZasGain();   
            case RDociaz:        return model.getRDociaz();   
            case AkuResistMax:   return 300;             
            case AkuUMAX:        return 30000; 
            case AkuUMIN:        return 21000; 
            case AkuUNiski:      return 24000; 
            case AkuUKons:       return 27408; 
            case AkuIDoc:        return 1600; 
            case AkuIDocDeviation:return 500; 
            case AkuChargeCurrent:return 600;          //  12Ah/20 
            case AkuUCharge:     return 28008;
            case AkuCapacity:    return 12000;
            
            // KalibrLast and any key without a case here default to 0.
            default: return 0;
        }

	}
	
    private void setDefaultValue(KeyConfig conf ) {
        // Goes through setValue, so defaults for keys that trigger side effects would cascade the
        // same way as user writes.
        setValue( conf, getDefaultValue(conf));
    }
// ------------------------------------------------------------------

	/** ustawia domyslne wartosci konfiguracji
	 * 
	 */
    public void setDefaultKBZB40Data() {  // default values for ZENRIDEX    
        // Resets only the keys listed here; the models, gains, capacity and charge current keep
        // their current values.
        setDefaultValue( KeyConfig.DeviceType);
        setDefaultValue( KeyConfig.AkuResistMax);
        setDefaultValue( KeyConfig.MaxUFuse);
        setDefaultValue( KeyConfig.Siec);
        setDefaultValue( KeyConfig.NominalVoltage);
        setDefaultValue( KeyConfig.AkuUMAX);
        setDefaultValue( KeyConfig.AkuUMIN);
        setDefaultValue( KeyConfig.AkuUNiski);
        setDefaultValue( KeyConfig.AkuUKons);
        setDefaultValue( KeyConfig.AkuIDoc);
        setDefaultValue( KeyConfig.AkuIDocDeviation);
        setDefaultValue( KeyConfig.AkuUCharge);
        setDefaultValue( KeyConfig.KalibrLast);
    }
    
    public void setModelMS(ZENRIDEX_2.ModelMS ms ) {
        // Resetting to defaults comes first, so selecting a model also discards any custom
        // voltage, current and fuse settings. The low-byte write then reaches setValue, which
        // loads this model's gains and RDociaz.
        setDefaultKBZB40Data();
        setLoByteValue(KeyConfig.Model_MS, ms.getValue() );
    }
    public void setModelMM(ZENRIDEX_2.ModelMM model ) {
        // Goes through setValue, where the model in the high byte selects a ModelMS and so also
        // resets defaults and gains.
        setHiByteValue(KeyConfig.Model_MM_ML, model.getValue() );
    }
    
    public ZENRIDEX_2.ModelMM getModelMM( ) {
        byte val = getHiByteValue( KeyConfig.Model_MM_ML );
        return ZENRIDEX_2.ModelMM.getEnum( val );
    }
    public ZENRIDEX_2.ModelMS getModelMS( ) {
        byte val = getLoByteValue( KeyConfig.Model_MS );
        return ZENRIDEX_2.ModelMS.getEnum( val );
    }
    
    public String getOpisOznaczenia(KeyConfig key) {
    	// Model and device keys give a readable name of the stored code; a few other keys give
    	// their unit label, and the rest give an empty string.
    	if( key == null ) return "";
        switch( key ) {
            case DeviceType:     return KabeDeviceType.getEnum(this.getValue(key)).toString();
            case Model_MS:       return ZENRIDEX_2.ModelMS.getEnum(getLoByteValue(key)).toString();
            case Model_MM_ML:    return ZENRIDEX_2.ModelMM.getEnum(getHiByteValue(key)).toString() + ",";    
            case MaxUFuse:       return "Delta U[mV]";
            case RDociaz:        return "miliOhm";   
            case AkuResistMax:   return "miliOhm";   
            case AkuCapacity:    return "mAh";
            default: return "";
        }
    }
    
    /** zwraca pojemnosć znamionową akumulatora w mAh (np. 24000)
     * 
     * @return pojemnosć w mAh
     */
    public int getAkuCapacity_mAh() {
    	return this.getValue(KeyConfig.AkuCapacity);
    }
    /** ustawia pojemnosć znamionową akumulatora w mAh (np. 24000)
     * 
     * @param newCapacity pojemnosć w mAh
     */
    public void setAkuCapacity_mAh(int newCapacity) {
        // Through setValue this also sets AkuChargeCurrent to a twentieth of the capacity.
        this.setValue(KeyConfig.AkuCapacity, newCapacity);
    }
	/** zwraca gotowy frame z danymi konfiguracyjnymi
	 * @return  bufor z danymi konfiguracyjnymi
	 */
    public Fifo getConfigData( ) {
        // The field order must match decodeConfigString: three one-byte fields (DeviceType,
        // Model_MS, Siec) and eighteen two-byte fields. Reordering either method alone shifts
        // every later field on the receiving side.
        Fifo toSend = new Fifo();
        toSend.putByteAs2AsciiBCD( getLoByteValue(KeyConfig.DeviceType));
        toSend.putByteAs2AsciiBCD( getLoByteValue(KeyConfig.Model_MS));
        // The full 16-bit word is sent, model byte high and the other byte low.
        toSend.put2BytesAs4AsciiBCD( getValue(KeyConfig.Model_MM_ML));
        toSend.put2BytesAs4AsciiBCD( getValue(KeyConfig.AkuCapacity));
        toSend.put2BytesAs4AsciiBCD( getValue(KeyConfig.NominalVoltage));
        toSend.put2BytesAs4AsciiBCD( getValue(KeyConfig.CurrentFactor));
        toSend.put2BytesAs4AsciiBCD( getValue(KeyConfig.IAkuGain));
        toSend.put2BytesAs4AsciiBCD( getValue(KeyConfig.IZasGain));
        toSend.put2BytesAs4AsciiBCD( getValue(KeyConfig.RDociaz));

        toSend.put2BytesAs4AsciiBCD( getValue(KeyConfig.AkuResistMax));
        toSend.put2BytesAs4AsciiBCD( getValue(KeyConfig.AkuUMAX));
        toSend.put2BytesAs4AsciiBCD( getValue(KeyConfig.AkuUMIN));
        toSend.put2BytesAs4AsciiBCD( getValue(KeyConfig.AkuUNiski));
        toSend.put2BytesAs4AsciiBCD( getValue(KeyConfig.AkuUKons));

        toSend.put2BytesAs4AsciiBCD( getValue(KeyConfig.AkuIDoc));
        toSend.put2BytesAs4AsciiBCD( getValue(KeyConfig.AkuIDocDeviation));
        toSend.put2BytesAs4AsciiBCD( getValue(KeyConfig.AkuUCharge));
        toSend.put2BytesAs4AsciiBCD( getValue(KeyConfig.AkuChargeCurrent));
        toSend.put2BytesAs4AsciiBCD( getValue(KeyConfig.ILadGain));
        toSend.put2BytesAs4AsciiBCD( getValue(KeyConfig.MaxUFuse));
        toSend.putByteAs2AsciiBCD( getLoByteValue(KeyConfig.Siec));
        return toSend;
    }
//-------------------------------------------------------------------
    private void initMap(){
        // The order matters: setModelMS resets defaults again, and setModelMM then picks MidPower
        // a second time through the Model_MM_ML branch of setValue. The capacity comes last so
        // that its derived charge current of 12000/20 = 600 mA holds.
        setDefaultKBZB40Data();
        setModelMS(ZENRIDEX_2.ModelMS.MODEL_MS_MidPower);
        setModelMM(ZENRIDEX_2.ModelMM.MODEL_M100W);
		this.setValue(KeyConfig.AkuCapacity, 12000 );
    }    
    
    /** dekoduje ramke otrzymana z KB i inicjuje odpowiednie pola danymi
     *  
     * @param fifo  bufor z danymi ramki
     * @return zawsze true
     */
    public boolean decodeConfigString(Fifo fifo) {        
        // device type
        byte val;
        
        // Fields are read in the order getConfigData writes them, and this order also makes the
        // cascades harmless: values set as side effects by Model_MS and AkuCapacity are
        // overwritten afterwards by their own decoded fields.
        setValue( KeyConfig.DeviceType, fifo.getByteAs2HexAscii() );  // device type
        val = (byte) fifo.getByteAs2HexAscii();
        setValue( KeyConfig.Model_MS, val );

        // Written straight into the table, bypassing setValue, because the Model_MM_ML branch
        // there would call setModelMS and reset DeviceType, Model_MS and the voltage settings that
        // were just decoded.
        dane.set( KeyConfig.Model_MM_ML, fifo.get2BytesAs4HexAscii() );
   		setValue(KeyConfig.AkuCapacity, fifo.get2BytesAs4HexAscii());
        setValue( KeyConfig.NominalVoltage, fifo.get2BytesAs4HexAscii() );
        setValue( KeyConfig.CurrentFactor, fifo.get2BytesAs4HexAscii() );
        setValue( KeyConfig.IAkuGain, fifo.get2BytesAs4HexAscii() );
        setValue( KeyConfig.IZasGain, fifo.get2BytesAs4HexAscii() );
        setValue( KeyConfig.RDociaz, fifo.get2BytesAs4HexAscii() );

        setValue( KeyConfig.AkuResistMax, fifo.get2BytesAs4HexAscii() );
        setValue( KeyConfig.AkuUMAX, fifo.get2BytesAs4HexAscii() );
        setValue( KeyConfig.AkuUMIN, fifo.get2BytesAs4HexAscii() );
        setValue( KeyConfig.AkuUNiski, fifo.get2BytesAs4HexAscii() );
        setValue( KeyConfig.AkuUKons,  fifo.get2BytesAs4HexAscii());

        setValue( KeyConfig.AkuIDoc, fifo.get2BytesAs4HexAscii() );
        setValue( KeyConfig.AkuIDocDeviation, fifo.get2BytesAs4HexAscii() );
        setValue( KeyConfig.AkuUCharge, fifo.get2BytesAs4HexAscii() );
        setValue( KeyConfig.AkuChargeCurrent, fifo.get2BytesAs4HexAscii() );
        setValue( KeyConfig.ILadGain, fifo.get2BytesAs4HexAscii() );

        setValue( KeyConfig.MaxUFuse, fifo.get2BytesAs4HexAscii()  );
        setValue( KeyConfig.Siec, fifo.getByteAs2HexAscii()  );
        return true;
    }
//-------------------------------------------------------------------    
    public static enum KeyConfig implements KbKonfigIndex {
        DeviceType(2), 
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
         * Slot number of this key in the configuration table. It is mutable and belongs to the
         * enum constant, so changing it affects every instance and getEnum lookups.
         */
        private int val;

        KeyConfig( int defaultIndex ){
            this.val = defaultIndex;
        }

        @Override 
        public int getValue(){ return val; }
        public void setValue( int newValue ){ val = newValue; }
        
        /**
         * Linear search by slot number. A number with no key, such as 9 to 17, gives null.
         */
        public static KeyConfig getEnum( int indexNr ){
            for( KeyConfig x: KeyConfig.values() ){
                if( indexNr == x.getValue() )
                    return x;
            }
            return null;
        }        
        public static KeyConfig[] getAllEnums( ){
            return KeyConfig.values();
        }    	
        
        public int getDefaultValue() { 
        	// Same value as the static Konfiguracja.getDefaultValue for this key.
        	return Konfiguracja.getDefaultValue(this);
        }
		@Override
		public KbKonfigIndex getElement(int nr) {
			return getEnum(nr);
		}
		@Override
		public String getDescr( int value ) {
	        // Keys whose values are only numbers to the device give a fixed text with their
	        // default. The mV and mA keys are scaled to volts and amperes, for example AkuUKons
	        // 27408 gives "27.41 V" and AkuCapacity 12000 gives "12.0 Ah". String.format uses the
	        // default locale, so the decimal separator may differ.
	        switch( this ) {
	            case DeviceType: return KabeDeviceType.getEnum(value).toString();
	            case Model_MS: return ZENRIDEX_2.ModelMS.getEnum( (byte)value ).toString();
	            case Model_MM_ML: return ZENRIDEX_2.ModelMM.getEnum( (byte)(value>>8) ).toString() + " ; ";

	            case CurrentFactor:  return String.format("def. =1000");
	            case NominalVoltage: return String.format("def. =24.000V");
	            case Siec:           return String.format("def. =76");
	            case MaxUFuse:       return String.format("def. =200");


	            case IAkuGain: case IZasGain: case ILadGain:   return String.format("def. =3662");
	            case RDociaz:        return String.format("def. =1,000 Ohm"); 

	            case AkuResistMax:   return String.format("%.2f Ohm", value/1000.0 );       
	            case AkuUMAX: case AkuUMIN: case AkuUNiski: case AkuUKons: case AkuUCharge:   return String.format("%.2f V", value/1000.0 );
	            case AkuIDoc: case AkuIDocDeviation: case AkuChargeCurrent:   return String.format("%.3f A", value/1000.0 );
	            case AkuCapacity:   return String.format("%.1f Ah", value/1000.0 );
	            case KalibrLast: return "--" ;
	            default: return "??";
	        }


		}
		
		public String toString(){
			// Gives for example "AkuUMAX(23)", the name with the current slot number.
			return name() + '(' + val + ')'; 
		}
        
    	
    };

//-------------------------------------------------------------------    
	@Override
	public KbKonfigMap getKonfigMap() {
		return Konfiguracja.konfigMap;
	}

//-------------------------------------------------------------------    
	@Override
	public KbKonfigIndex getIncremented( KbKonfigIndex index ) {
		return konfigMap.getIncremented( index );
	}

//-------------------------------------------------------------------    
 
	@Override
	public int getValue(KbKonfigIndex key) {
		// Reads the table cell for key without any conversion.
		return (int)dane.get( key );
	}

//-------------------------------------------------------------------    
	@Override
	public String getValueDescr( KbKonfigIndex index, int value ) {
		return index.getDescr( value );
	}

//-------------------------------------------------------------------    
	@Override
	public int getIndex( KbKonfigIndex index ) {
		return index.getValue();
	}
	
//-------------------------------------------------------------------    
	@Override
	public int getValue(int index ) {
		// Slot number is turned into its key through the shared konfigMap before the lookup.
		return dane.get(konfigMap.getEnum(index));
	}
	
//-------------------------------------------------------------------    

	@Override
	public boolean setValue(KbKonfigIndex index, int value) {
    	// Only KeyConfig keys may be passed; any other KbKonfigIndex fails this cast.
    	KeyConfig kc = (KeyConfig)index;
        switch( kc ) {
            case Model_MS:
                // The low byte of value selects the model. An unknown code loads no gains but is
                // still stored below.
                ZENRIDEX_2.ModelMS modelS = ZENRIDEX_2.ModelMS.getEnum( (byte)value );
                if (modelS == null )  break;
                // Each of these nested calls lands in the default branch, so it stores the value
                // without any further side effects.
                setValue( KeyConfig.CurrentFactor, modelS.getCurrentAttenuation() );
                setValue( KeyConfig.IAkuGain,      modelS.getIAkuGain() );
                setValue( KeyConfig.IZasGain,      modelS.getIZasGain() ); 
                setValue( KeyConfig.ILadGain,      modelS.getIZasGain());     
                setValue( KeyConfig.RDociaz,       modelS.getRDociaz() );
                break;

                
            case Model_MM_ML: 
                // The model is taken from the high byte, for example MODEL_M100W.getValue()<<8
                // gives MODEL_M100W back. Each case returns directly, so the store at the end of
                // the method is not reached for this key.
                ZENRIDEX_2.ModelMM modelL = ZENRIDEX_2.ModelMM.getEnum( (byte)(value >> 8) );
                switch( modelL ) {
                    case MODEL_M35W:
                    case MODEL_M50W:
                    case MODEL_M75W:
                        // setModelMS resets defaults and gains before the new value is stored in
                        // the next line.
                        setModelMS(ZENRIDEX_2.ModelMS.MODEL_MS_LowPower);
                        return  dane.set( index, value );
                    case MODEL_M100W:
                    case MODEL_M150W:
                        setModelMS(ZENRIDEX_2.ModelMS.MODEL_MS_MidPower);
                        return  dane.set( index, value );
                    case MODEL_M240W:
                        setModelMS(ZENRIDEX_2.ModelMS.MODEL_MS_HiPower);
                        return  dane.set( index, value );
                    default: 
                    	return  dane.set( index, value );
                }

            case AkuCapacity:
            	// prad ladowania = pojemnosc / 20
            	setValue( KeyConfig.AkuChargeCurrent, value/20 );
        		break;
            	
            default:
        }

        // Final store for every key except Model_MM_ML, including those whose side effects ran
        // above.
        return dane.set( index, value );
	}

//-------------------------------------------------------------------    
	@Override
	public boolean setValue(int index, int data) {
		// Writes directly by slot number, with none of the cascades of
		// setValue(KbKonfigIndex,int).
		return dane.set( konfigMap.getEnum(index), data );
	}
//-------------------------------------------------------------------    

	@Override
	public byte getLoByteValue(KbKonfigIndex key) {
		// For a stored 0x01C8 this gives 0xC8, which as a Java byte is -56.
		return (byte)(dane.get(key)&0xFF);
	}

//-------------------------------------------------------------------    
	@Override
	public byte getHiByteValue(KbKonfigIndex key) {
		// For a stored 0x01C8 this gives 0x01; the shift happens before the mask.
		return (byte)(dane.get(key)>>8&0xFF);
	}
	
//-------------------------------------------------------------------    
	@Override
	public boolean setLoByteValue(KbKonfigIndex key, byte newLoByte) {
		int val = dane.get(key);
		// Merges the new low byte into the stored value and stores it through setValue, so the
		// side effects for Model_MS apply.
		return setValue( key, Utils.setLoByte(val, newLoByte) );
	}
//-------------------------------------------------------------------    
	@Override
	public boolean setHiByteValue(KbKonfigIndex key, byte newHiByte) {
		int val = dane.get(key);
		// Same as setLoByteValue but for the high byte; for Model_MM_ML this triggers model
		// selection.
		return setValue( key, Utils.setHiByte(val, newHiByte) );
	}
    
}
