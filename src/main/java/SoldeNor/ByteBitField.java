/*
 * Holds one byte as eight bits that callers can read or write by index 0 to 7 or by name.
 * Name-based calls resolve the index through searchBitNrByName and then reuse the index methods.
 * Both toString forms walk all eight positions to report names with their current states.
 * Out-of-range indices and unknown names surface as the checked BitNotDefinedException.
 */
package SoldeNor;

public class ByteBitField
{
	protected byte value;
	protected String[] bitNames;
	protected boolean[] bitValues;
	protected String objectName = "unnamed";
	public final String undefinedBitName = "undef";
	
	public byte getByte() {return value;}
	public void setByte(byte newValue){value = newValue;}
	
	public boolean getBit(byte position) throws BitNotDefinedException
	{
        if((position>=0)&&(position<=7))
        {	int bit_value;

            // Masks the chosen bit: value 0x05 and position 2 give 5 & 4 = 4, so the bit reads
            // true. Positions outside 0 to 7, including negative bytes, fall through to the
            // exception.
            if( ( value & (1<<position) ) != 0 )
            {bit_value = 1;} //bit is set
        	else 
            {bit_value = 0;} //bit is unset
        	if(bit_value==1) {return true;}
        	else {return false;}
        }
        throw new BitNotDefinedException("Bit index out of byte!");
	}
	public boolean getBit(String name) throws BitNotDefinedException
	{return getBit(searchBitNrByName(name));}
	
	public void setBit(byte position, boolean newValue) throws BitNotDefinedException
	{
        if((position>=0)&&(position<=7))
        {
        	if(newValue)
        	{
        		value |= (1<<position);
        	}
        	else
        	{
        		// The compound assignment narrows back to byte, so clearing bit 7 with the int
        		// mask ~0x80 still leaves the other seven bits unchanged.
        		value &= (~(1<<position));
        	}
        	return;
        }
        throw new BitNotDefinedException("Bit index out of byte!");
	}
	public void setBit(String name, boolean newValue) throws BitNotDefinedException
	{setBit(searchBitNrByName(name),newValue);}
	
	public String getBitName(byte position) throws BitNotDefinedException
	{
        if((position>=0)&&(position<=7))
        {	return bitNames[position];}
        throw new BitNotDefinedException("Bit index out of byte!");
	}

	

	public ByteBitField(String name, String[] bitfieldNames)
	{
		if(name != null) {objectName = name;}
		// Slots with no supplied name keep the placeholder, and names past the eighth are ignored,
		// so arrays of any length are accepted.
		bitNames = new String[]{"undef","undef","undef","undef","undef","undef","undef","undef"};
		for(int i=0; i<8; i++)
		{
			if(i<bitfieldNames.length) {bitNames[i] = bitfieldNames[i];}
		}
		value = 0;
	}
	public ByteBitField(String name)
	{
		if(name != null) {objectName = name;}
		bitNames = new String[]{"bit0","bit1","bit2","bit3","bit4","bit5","bit6","bit7"};
		value = 0;
	}
	public byte searchBitNrByName(String name) throws BitNotDefinedException
	{
		try
		{
			// If names repeat, the first matching index wins. A null name makes equals throw,
			// which is reported as an undefined name rather than as not found.
			for(byte i=0; i<8; i++) //search for the index of the named bit
	        {	if(name.equals(bitNames[i])) {return i;}}
		}
		catch (Exception e) 
		{
			throw new BitNotDefinedException("Undefined bit name detected!");
		}
		throw new BitNotDefinedException("Bit name not found!");
	}
	public class BitNotDefinedException extends Exception
	{
		private static final long serialVersionUID = 1L;
		public BitNotDefinedException() {super();}
		public BitNotDefinedException(String text) {super(text);}
	}
	@Override
	public String toString()
	{
		String result = objectName +": ";

		for(byte i=0; i<8; i++)
		{
	        String bitname;
	        try {bitname = getBitName(i);}
	        catch (BitNotDefinedException e) {bitname = undefinedBitName;}
	        // Bits still carrying the placeholder name are left out, giving output such as "flags:
	        // ready:1, busy:0, " with a trailing separator.
	        if(!bitname.equals(undefinedBitName))
	        {
	        	try
	        	{
	        		result += bitname + ":";
		        	int val;
		        	if(getBit(i)){val = 1;}
		        	else{val = 0;}
	        		result += val + ", ";
	        	}
	        	catch (BitNotDefinedException e){result += undefinedBitName + ", ";}		        	
	        }
		}
		return result;
	}
	public String toString(boolean oneState)
	{
		String result = objectName;
        
        if(oneState) {result += " SET:";}
        else	{result += " UNSET:";}
        for(byte i=0; i<8; i++)
        {
        	boolean bit;
        	try 
        	{
        		bit = getBit(i);
        		// Only bits whose state equals oneState are listed, each prefixed with a comma, as
        		// in "obj SET:,bit0,bit3". Placeholder names are not filtered out here.
        		if(bit != oneState) {continue;}
        	} 
        	catch (BitNotDefinedException e1) {}
	        String bitname;
	        try 
	        {
	        	bitname = getBitName(i);
	        	result = result + ',' + bitname;
	        } 
	        catch (BitNotDefinedException e) {}
        }
		return result;		
	}	
}
