/*
 * Packs the link-layer header flags into a single byte and unpacks them again. getValue and
 * setValue round-trip exactly: each boolean owns one bit and the DL_CRC mode owns two bits.
 */
package PKKB;

public class PkkbL2Header{
	//********************	 Deklaracje		*****************************************************************
	public enum PKKBH_DlCrc{
		/**
		 * Two-bit field at bits 4..3 that says whether a length byte and a 1- or 4-byte checksum
		 * follow the addresses.
		 */
		NODL_NOCRC	((byte)0),
		DL_NOCRC		((byte)1),
		DL_CRC1		((byte)2),
		DL_CRC4		((byte)3);
		
		byte value;
		private PKKBH_DlCrc(byte defaultValue){value = (byte)(defaultValue & 0x03);}
		byte getValue(){return value;}
		
		public static PKKBH_DlCrc getEnum(byte value){
			// After masking to two bits every input matches one of the four constants, so the loop
			// always returns.
			value &= 0x03;
			for(PKKBH_DlCrc x : values()){
				if(value == x.getValue()) return x;
			}
			return NODL_NOCRC;
		}
		@Override 
		public String toString(){
			switch (value){
			case 0:
				return "0b00 Bez dlugosci, bez CRC";
			case 1:
				return "0b01 Dlugosc, bez CRC";
			case 2:
				return "0b10 Dlugosc, z CRC 1 bajt";
			case 3:
				return "0b11 Dlugosc, z CRC 4 bajty";
			default:
				return "BLAD DL_CRC!!!";
			}
		}
		
	}
	/**
	 * Bit of each flag: NEXT 0x80, ADRO 0x40, ADRN 0x20, KONTYN 0x04, ACKEX 0x02, POZ_NEG 0x01;
	 * DL_CRC occupies 0x18.
	 */
	public boolean		NEXT;
	public boolean		ADRO;
	public boolean		ADRN;
	public PKKBH_DlCrc	DL_CRC;
	public boolean		KONTYN;
	public boolean		ACKEX;
	public boolean		POZ_NEG;
	//********************	 Metody			*****************************************************************
	public PkkbL2Header(){
		setDefaultValue();
	}
	//----------------------------------------------------------------------------------------------------
	public PkkbL2Header(PkkbL2Header copy){
		// Copies by packing to a byte and unpacking it, so the new header shares no state with the
		// source.
		int val = copy.getValue();
		setValue((byte)val);
	}
	
	//----------------------------------------------------------------------------------------------------
	public byte getValue(){
		int value = 0;
		if(NEXT == true) 	value |= 0x80;
		if(ADRO == true) 	value |= 0x40;
		if(ADRN == true)	value |= 0x20;
		value |= (int)DL_CRC.getValue()<<3;
		if(KONTYN == true)	value |= 0x04;
		if(ACKEX == true)	value |= 0x02;
		if(POZ_NEG == true) value |= 0x01;
		return (byte)value;
	}
	//----------------------------------------------------------------------------------------------------
	public void setValue(byte value){
		NEXT 	= (value & 0x80) != 0;
		ADRO	= (value & 0x40) != 0;
		ADRN	= (value & 0x20) != 0;
		// Sign extension from the shift does no harm because getEnum keeps two bits; for example
		// 0x98 sets NEXT and DL_CRC4.
		DL_CRC	= PKKBH_DlCrc.getEnum((byte)(value>>3));
		KONTYN = (value & 0x04) != 0;
		ACKEX 	= (value & 0x02) != 0;
		POZ_NEG	= (value & 0x01) != 0;
	}
	//----------------------------------------------------------------------------------------------------
	public void setDefaultValue(){
		NEXT 	= false;
		ADRO	= false;
		ADRN	= false;
		// Defaults pack to 0x10: no addresses, a length byte and a 1-byte checksum.
		DL_CRC	= PKKBH_DlCrc.DL_CRC1;
		KONTYN	= false;
		ACKEX 	= false;
		POZ_NEG	= false;
	}
}
