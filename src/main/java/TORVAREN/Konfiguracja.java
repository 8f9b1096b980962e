/*
 * Holds one device configuration as integers in a KbKonfigTable, with each entry keyed by a
 * KeyConfig constant whose number is its index. The constructor fills the table through initMap.
 * setModelMS then overwrites the gain and current factor entries from a ModelMS. The two model
 * enums are packed into bytes of entries: MS in the low byte of Model_MS and MM in the high byte
 * of Model_MM_ML. getConfigData writes the fields into a Fifo and decodeConfigString reads them
 * back in the same fixed order, so the two lists must be changed together.
 */
package TORVAREN;

import TORVAREN.TORVAREN_2.ModelMM;
import TORVAREN.TORVAREN_2.ModelMS;
import TORVAREN.TORVAREN_2.ModelVersionVolt;
import SoldeNor.Fifo;
import SoldeNor.Utils;

import elraVel.KabeDeviceType;
import elraVel.KbKonfigIndex;
import elraVel.KbKonfigMap;
import elraVel.KbKonfigTable;
import elraVel.KbzbKonfig;

public class Konfiguracja implements KbzbKonfig{

	/**
	 * UCONST12V serves two purposes: doubled it is the 24000 default for AkuUNiski, which getDescr
	 * shows as 24.00 V, and alone it is the 12000 default capacity, shown as 12.0 Ah.
	 */
	static final long UCONST12V  =  12000L;
	static final long ADC_MAX_VAL=   4096L; 
	static final long UREF       =   3300L;
	static final long Rdivider   =     11L;
	static final long DEFAULT_CURRENT_GAIN = 11L;
	static final long R_SENSE_AKU_LO_POWER= 20L;
	static final long R_SENSE_ZAS_LO_POWER= R_SENSE_AKU_LO_POWER;
	static final long R_SENSE_LAD_POWER   = 20L;
	
	/**
	 * Read by getDefaultValue: 300 is shown by getDescr as 0.30 Ohm, and AKU_IDOC 1500 as 1.500 A.
	 */
	static final long AKU_DEFAULT_MAX_RESISTANCE=300L; 
	static final long AKU_IDOC               =1500L;
	static final long AKU_IDOC_DEVIATION     = 500L;
	static final long AKU_CHARGE_CURRENT     = 500L;
	
	
	/**
	 * Each constant carries its table index as val, and getEnum turns an index number back into a
	 * constant. Indexes 0, 1 and 9 to 17 have no constant.
	 */
	public enum KeyConfig implements KbKonfigIndex  {
		DeviceType(2),
		Model_MS(  3),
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
		AkuCapacity(     31),
		KalibrLast(32),
		;
		private int val;
		KeyConfig(int defaultIndex){
		  val = defaultIndex;
		}
		@Override
		public int getValue() {
			return val;
		}
		/**
		 * Enum constants are shared by every Konfiguracja, so changing the number here changes it
		 * for all of them and changes which number getEnum resolves.
		 */
		public void setValue(int newValue) {
			val = newValue;
		}
		/**
		 * This is a linear search over all constants, and it returns null when no constant has
		 * that number, for example for 10.
		 */
		static public KeyConfig getEnum(int indexNr){
	    	for (KeyConfig x : values())
	    		if (indexNr==x.getValue()) return x;
           return null;
		}
	    static public KeyConfig[] getAllEnums(){
	    	return values();
	    }
		public int getDefaultValue() {
			return Konfiguracja.getDefaultValue(this);
		}
		@Override
		public KbKonfigIndex getElement(int nr) {
			return getEnum(nr);
		}
		@Override
		public String getDescr(int value) {
			switch (this) {
		 	  case  DeviceType : 
		 		  return (KabeDeviceType.getEnum(value)).toString();
	          case Model_MS:
	              // The cast keeps only the low 8 bits, which matches how setModelMS stores the MS
	              // model.
	              return ModelMS.getEnum((byte)value).toString();
	          case Model_MM_ML:
	        	  // model MM is kept in the high byte
	        	  return ModelMM.getEnum( (byte)(value >> 8) ).toString()+" ; ";
       	      case NominalVoltage:
	              return String.format("def. =24.000V"); 
              case CurrentFactor:
 	              return  String.format("def. =1000");
              case Siec:
	              return String.format("def. =76");
              case MaxUFuse:
            	  return String.format("def. =200");
              case IAkuGain:
              case IZasGain:
              case ILadGain: 
                  return String.format("def. =3662");  
              case RDociaz: 
                  return String.format("def. =1,000 Ohm");  
              case AkuResistMax: 
            	  return String.format("%.2f Ohm",value/1000.0);
              case AkuUMAX:
              case AkuUMIN:
              case AkuUNiski:
              case AkuUKons:
              case AkuUCharge:  
            	  return String.format("%.2f V",value/1000.0);
              case AkuIDoc:
              case AkuIDocDeviation:
              case AkuChargeCurrent:
            	  // For example, AkuIDoc 1500 gives "1.500 A" and AkuCapacity 12000 gives "12.0
            	  // Ah" two cases below.
            	  return String.format("%.3f A",value/1000.0);
              case AkuCapacity:
            	  return String.format("%.1f Ah",value/1000.0);
              case KalibrLast:
            	  return "--";
              default :
            	  return "??";
              
            }
		}


		@Override
		public String toString() {
		 	return   name()+'('+val+')' ;
		}
		
	 };
	 
	/**
	 * The map is static, so all instances share one index layout; only the dane table is per
	 * instance.
	 */
	static KbKonfigMap konfigMap = new KbKonfigMap(KeyConfig.getAllEnums());
	 
	private KbKonfigTable dane = new KbKonfigTable(konfigMap);
	private TORVAREN_2 kbzb;

	// Reads the integer that follows the key in a comma separated ADC info text
    static public int getADCValue(String key, String strADC_INFO){
    	
    	// A null key, null text or missing key all return 0, which cannot be told apart from a
    	// real 0.
    	if ( key==null ) return 0;
		if (strADC_INFO==null) return 0;
		int index = strADC_INFO.indexOf(key );
		if (index <0) return 0;
		
		// The number runs up to the first comma after the key, so "U=" in "U=123,I=5," yields 123.
		// A value with no comma after it makes substring throw, and the key is also matched inside
		// a longer key name.
		String numberText = strADC_INFO.substring(index+key.length() , strADC_INFO.indexOf(",",index+key.length() ) );
		int value=0;
		// Text that is not an integer, such as "12.5" or " 7", is left as 0.
		try{ value=Integer.parseInt(numberText);}
		catch(NumberFormatException nfe){ }
		return value;			
    }

	/**
	 * Defaults are always taken from the MidPower model. ILadGain reuses the IZasGain figure, and
	 * the MM model is shifted into the high byte, matching setModelMS and setModelMM.
	 */
	static public int getDefaultValue(KeyConfig conf){
	      ModelMS model   = ModelMS.MODEL_MS_MidPower;
		  switch( conf ){
		  case  DeviceType :  return KabeDeviceType.KABE_TYP_ZAS_KBZB_40.getValue();    
		  case Model_MS:       return model.getValue();
		  case Model_MM_ML:    return ModelMM.MODEL_M100W.getValue()<<8;
		  case NominalVoltage: return (int)( model.getNominalVoltage()*1000.0)  ;   
		  case CurrentFactor:  return model.getCurrentAttenuation();
	      case Siec:           return  76;
	      case MaxUFuse:       return 200;
	      case IAkuGain:       return model.getIAkuGain();
	      case IZasGain:       return model.getIZasGain();  
	      case ILadGain:       return model.getIZasGain();  
	      case RDociaz:        return model.getRDociaz();
	      case AkuResistMax:   return (int)AKU_DEFAULT_MAX_RESISTANCE;
  	      case AkuUMAX:        return 30000;
	      case AkuUMIN:        return 21000;
	      // 2 × 12000 gives 24000.
	      case AkuUNiski:      return (int)(2.0*UCONST12V);
	      case AkuUKons:       return 27408;
	      case AkuIDoc:        return (int)AKU_IDOC;
	      case AkuIDocDeviation:return (int)AKU_IDOC_DEVIATION; 
	      case AkuChargeCurrent:return 600;  
	      case AkuUCharge:     return 28008;     
	      case AkuCapacity:    return (int)(UCONST12V); 
		  default: return 0;
		  }
	  }
	  private void setDefaultValue( KeyConfig conf){
	    setValue( conf, getDefaultValue(conf)  );	    
	  }
  /**
   * This resets only the battery, fuse, network, voltage, resistance and calibration entries. The
   * models, gains, CurrentFactor, RDociaz, AkuChargeCurrent and AkuCapacity keep their current
   * values.
   */
  public void setDefaultKBZB39Data(){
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
   * After initMap the table holds the defaults, the MidPower gains, the M100W high byte and a
   * 12000 capacity.
   */
  public Konfiguracja( TORVAREN_2 kbzb ){  
	  this.kbzb = kbzb;
      dane=new KbKonfigTable(  konfigMap );
	  initMap();
	   
	  }
  
  
  /**
   * This calls setDefaultKBZB39Data first, so choosing a model discards custom battery limits such
   * as AkuUMAX. Only the low byte of Model_MS is written.
   */
  public void setModelMS(ModelMS ms)
  {
    setDefaultKBZB39Data();
	setLoByteValue(KeyConfig.Model_MS,ms.getValue());
	setValue(  KeyConfig.CurrentFactor,ms.getCurrentAttenuation());

	setValue( KeyConfig.IAkuGain,ms.getIAkuGain() );
	setValue( KeyConfig.IZasGain,ms.getIZasGain() );
	setValue( KeyConfig.ILadGain,ms.getIZasGain() );
	setValue( KeyConfig.RDociaz,ms.getRDociaz() );
	
  }
    
  /**
   * Only the high byte changes, and the low byte of Model_MM_ML is kept.
   */
  public void setModelMM(ModelMM model){
      setHiByteValue(KeyConfig.Model_MM_ML, model.getValue() );
  }
 
  public ModelMM  getModelMM(){
      // The byte is signed, so stored values of 128 to 255 reach ModelMM.getEnum as negative
      // numbers.
      byte val = getHiByteValue(KeyConfig.Model_MM_ML);
      return ModelMM.getEnum( val );
  }
  public ModelMS getModelMS()
  {
    byte val=getLoByteValue(KeyConfig.Model_MS);
    return ModelMS.getEnum( val );
  }  
  
  /**
   * This returns the model or device name for the model entries, a unit label for a few others,
   * and "" for the rest or for null.
   */
  public   String getOpisOznaczenia( KeyConfig key){
		if ( key==null ) return "";
		switch ( key){
		case  DeviceType :     return (KabeDeviceType.getEnum((int)getValue(key))).toString();
        case Model_MS :        return ModelMS.getEnum( getLoByteValue(key) ).toString();  
        case Model_MM_ML:      return ModelMM.getEnum( getHiByteValue(key) ).toString()  +  ",";
        case MaxUFuse:         return "Delta U[mV]";
        case RDociaz:          return   "miliOhm";
  	    case AkuResistMax :    return "miliOhm";
  	    case AkuCapacity:      return "mAh";
        default:  return  "";
		}
	}
  
    public int getAkuCapacity_mAh(){
    	return getValue(KeyConfig.AkuCapacity);
    }
    public void setAkuCapacity_mAh(int newCapacity){
    	setValue(KeyConfig.AkuCapacity,newCapacity);
    }

  /**
   * The order below is the message layout and must match decodeConfigString. ILadGain, MaxUFuse
   * and Siec are placed after the charge current rather than with the other gains.
   */
  public Fifo getConfigData(){
	  Fifo toSend=new Fifo();
      // Only the low byte is sent: getLoByteValue masks with 0xFF, so a DeviceType of 300 would go
      // out as 44.
      toSend.putByteAs2AsciiBCD( getLoByteValue( KeyConfig.DeviceType) ); 
	  toSend.putByteAs2AsciiBCD( getLoByteValue( KeyConfig.Model_MS) );
	  toSend.put2BytesAs4AsciiBCD( getValue( KeyConfig.Model_MM_ML) );
	  
	  toSend.put2BytesAs4AsciiBCD( getValue( KeyConfig.AkuCapacity) );
	  
	  toSend.put2BytesAs4AsciiBCD( getValue( KeyConfig.NominalVoltage));
	  toSend.put2BytesAs4AsciiBCD( getValue( KeyConfig.CurrentFactor));
	  
	  toSend.put2BytesAs4AsciiBCD( getValue( KeyConfig.IAkuGain) );
	  toSend.put2BytesAs4AsciiBCD( getValue( KeyConfig.IZasGain) );
	  toSend.put2BytesAs4AsciiBCD( getValue( KeyConfig.RDociaz) );
	  
	  toSend.put2BytesAs4AsciiBCD( getValue( KeyConfig.AkuResistMax) );
	  toSend.put2BytesAs4AsciiBCD( getValue( KeyConfig.AkuUMAX) );
	  toSend.put2BytesAs4AsciiBCD( getValue( KeyConfig.AkuUMIN) );
	  toSend.put2BytesAs4AsciiBCD( getValue( KeyConfig.AkuUNiski) );
	  toSend.put2BytesAs4AsciiBCD( getValue( KeyConfig.AkuUKons) );
	  toSend.put2BytesAs4AsciiBCD( getValue( KeyConfig.AkuIDoc) );
	  toSend.put2BytesAs4AsciiBCD( getValue( KeyConfig.AkuIDocDeviation) );
	  toSend.put2BytesAs4AsciiBCD( getValue( KeyConfig.AkuUCharge) );
	  
	  toSend.put2BytesAs4AsciiBCD( getValue( KeyConfig.AkuChargeCurrent) );
	  toSend.put2BytesAs4AsciiBCD( getValue( KeyConfig.ILadGain) );
	  toSend.put2BytesAs4AsciiBCD( getValue( KeyConfig.MaxUFuse) );
	  toSend.putByteAs2AsciiBCD(   getLoByteValue( KeyConfig.Siec) );
	  
	  return toSend;
  }
  /**
   * setModelMS runs setDefaultKBZB39Data again, so the first call is repeated. None of these calls
   * sets AkuChargeCurrent, which keeps the table's starting value.
   */
  private void initMap(){
	  
	  setDefaultKBZB39Data();  
	  setModelMS(ModelMS.MODEL_MS_MidPower);
      setModelMM( ModelMM.MODEL_M100W);
	  setValue( KeyConfig.AkuCapacity, (int)UCONST12V); 
	  
  }
  
  // Fields are read in the same order as getConfigData writes them
  public boolean decodeConfigString(  Fifo fifo  ){
	  
	  setValue( KeyConfig.DeviceType, fifo.getByteAs2HexAscii() );
	  // Unlike setModelMS, this replaces the whole Model_MS entry with one byte, so any high-byte
	  // content is cleared.
	  setValue( KeyConfig.Model_MS  , fifo.getByteAs2HexAscii() );
	  setValue( KeyConfig.Model_MM_ML,fifo.get2BytesAs4HexAscii());
	  
	  setValue( KeyConfig.AkuCapacity,fifo.get2BytesAs4HexAscii());
	  
	  setValue( KeyConfig.NominalVoltage,fifo.get2BytesAs4HexAscii() );
	  setValue( KeyConfig.CurrentFactor , fifo.get2BytesAs4HexAscii() );
	  
	  
 	  setValue( KeyConfig.IAkuGain , fifo.get2BytesAs4HexAscii() );  
 	  setValue( KeyConfig.IZasGain , fifo.get2BytesAs4HexAscii() ); 
 	  setValue( KeyConfig.RDociaz  , fifo.get2BytesAs4HexAscii() );
 	  
 	 
 	  setValue( KeyConfig.AkuResistMax, fifo.get2BytesAs4HexAscii()  );  
	  setValue( KeyConfig.AkuUMAX,      fifo.get2BytesAs4HexAscii()  ); 
	  setValue( KeyConfig.AkuUMIN,      fifo.get2BytesAs4HexAscii()  );
	  
	  setValue( KeyConfig.AkuUNiski,     fifo.get2BytesAs4HexAscii() );
	  setValue( KeyConfig.AkuUKons,      fifo.get2BytesAs4HexAscii() );
	  setValue( KeyConfig.AkuIDoc ,      fifo.get2BytesAs4HexAscii() );
	  
	  
	  setValue( KeyConfig.AkuIDocDeviation , fifo.get2BytesAs4HexAscii() );
	  setValue( KeyConfig.AkuUCharge,        fifo.get2BytesAs4HexAscii() );
	  
	  setValue( KeyConfig.AkuChargeCurrent,  fifo.get2BytesAs4HexAscii() );
	  setValue( KeyConfig.ILadGain,          fifo.get2BytesAs4HexAscii() );
	  setValue( KeyConfig.MaxUFuse,          fifo.get2BytesAs4HexAscii() );
	  setValue( KeyConfig.Siec,              fifo.getByteAs2HexAscii() );
	
	  return true;
  }
  
  @Override
  public KbKonfigMap getKonfigMap() {
  	return konfigMap;
  }
  /**
   * Stepping between indexes is delegated to the shared map.
   */
  public KbKonfigIndex getIncremented(KbKonfigIndex index) {
  	return konfigMap.getIncremented(index);
  }
  
  public int getValue(KbKonfigIndex index) {
  	return dane.get(index);
  }
  public String getValueDescr(KbKonfigIndex index,int value) {
  	return index.getDescr(value);
  }
  public int getIndex(KbKonfigIndex index) {
  	return  index.getValue();
  }
  @Override
	public int getValue(int indexNr) {
	   return dane.get( konfigMap.getEnum( indexNr ) );
	}


	@Override
	public boolean setValue(  KbKonfigIndex index, int value) {
		return dane.set(index, value);
	}
	@Override
	public boolean setValue(int index, int value) {
		return dane.set(this.konfigMap.getEnum(index), value);
	}
	
	  /**
	   * The masked value is cast to a signed byte, so a stored 200 comes back as -56.
	   */
	  public byte getLoByteValue(  KbKonfigIndex key){
		  return (byte) (dane.get(key) & 0xFF);			
	  }
	  
	  public byte getHiByteValue(  KbKonfigIndex key){
		  return (byte) ((dane.get(key)>>8) & 0xFF);			
	  }
	  
	  /**
	   * This is a read-modify-write, so the other byte of the entry is preserved by
	   * Utils.setLoByte.
	   */
	  public boolean setLoByteValue(  KbKonfigIndex key,byte value) {
		  int val = dane.get(key);
		  return dane.set( key , Utils.setLoByte(val, value) ); 
		
	  }
	  public boolean setHiByteValue( KbKonfigIndex key, byte value) {
		 int val = dane.get(key);
		 return dane.set( key , Utils.setHiByte(val, value) ); 
		}

    /**
     * Any NominalVoltage at or below the 12V variant's millivolts gives WERSJA_12V, and anything
     * higher gives WERSJA_24V, so only these two results occur.
     */
    public ModelVersionVolt getVersionVolt(){
    	return dane.get( KeyConfig.NominalVoltage ) <= ModelVersionVolt.WERSJA_12V.getVoltage_mV() ? ModelVersionVolt.WERSJA_12V : ModelVersionVolt.WERSJA_24V;
    }
  
    /**
     * Only NominalVoltage is written; gains and battery limits are left as they were.
     */
    public void setVersionVolt( ModelVersionVolt newVersion ){
    	dane.set( KeyConfig.NominalVoltage, newVersion.getVoltage_mV() );
    
    
    }
	  
}
