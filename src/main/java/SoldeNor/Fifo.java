/*
 * Bounded byte queue for building and taking apart byte streams, with put-based writers and
 * get-based readers that decode integers, hex ASCII pairs and text. Every insertion path checks
 * the size against maxSize, and multi-byte writes emit the high byte first. Int readers signal an
 * empty queue with sentinels, while getAsByte and peek return zero.
 */
package SoldeNor;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class Fifo {
  
    public static enum Endianess {BIG_ENDIAN, LITTLE_ENDIAN};

    protected int maxSize;
    protected Queue<Byte> bufor = new LinkedList<Byte>();

    /**
     * Each sentinel lies outside the range of the reader that returns it: get yields 0 to 255, and
     * get2BytesAs4HexAscii yields at most 0xFFFF.
     */
    static final int BUFFER_EMPTY_FLAG_U16 = 0xff00;
    static final int BUFFER_EMPTY_FLAG_U32 = 0xffffff00;
    static final int DEFAULT_FIFO_SIZE = 500;

    public Fifo(int size)
    {
	maxSize = size;
    }

    public Fifo()
    {
	maxSize = DEFAULT_FIFO_SIZE;
    }

    public Fifo(String userString)
    {
	maxSize = DEFAULT_FIFO_SIZE;
	putString(userString);
    }	

    public boolean put(byte bajt)
    {
	if(bufor.size() >= maxSize)
	    {return false;}
	return bufor.add(bajt);
    }
    public boolean putUint16(int value)
    {
	// Writes the high byte first. If the second put fails, the first byte stays queued.
	if(!put((byte)(value >> 8))) {return false;}
	if(!put((byte)(value))) {return false;}
	return true;
    }
    public boolean putUint32(long value)
    {
	if(!putUint16((int)(value >> 16))) {return false;}
	if(!putUint16((int)value)) {return false;}
	return true;
    }
    public boolean putByteArray(byte[] tab, int length)
    {
	for(int i=0; i<length; i++)
	{
	    if(bufor.size() >= maxSize) {return false;}
	    bufor.add(tab[i]);
	}
	return true;
    }
    public boolean putByteList(List<Byte> list)
    {
	for(Byte b: list)
	{
	    if(bufor.size() >= maxSize) {return false;}
	    bufor.add(b);
	}
	return true;
    }

    public int get()
    {
	Byte tmp = bufor.poll();
	if (tmp == null) {return BUFFER_EMPTY_FLAG_U16;}
	return (int)(0xff&tmp);
    }
    public byte getAsByte()
    {
	Byte tmp = bufor.poll();
	if (tmp == null) {return 0x00;}
	return tmp;
    }
    public int get2BytesAsInt() {return get2BytesAsInt(Endianess.BIG_ENDIAN);}
    public int get2BytesAsInt(Endianess order)
    {
	// Bytes are sign-extended, so the high-order byte carries the sign. Big-endian 0x80, 0x01
	// gives -32768 | 1 = -32767, and an empty queue reads as zero.
	int b1 = getAsByte();
	int b2 = getAsByte();
	switch(order)
	{
	case LITTLE_ENDIAN:
	    return (b2<<8|(b1&0xff));
	case BIG_ENDIAN:
	default:
	    return (b1<<8|(b2&0xff));
	}
    }
    public long get4BytesAsLong() {return get4BytesAsLong(Endianess.BIG_ENDIAN);}
    public long get4BytesAsLong(Endianess order)
    {
	// Both halves are read with the same byte order, and for little-endian the second half is the
	// high one. Big-endian 00 01 00 02 yields 0x10002.
	long b1 = get2BytesAsInt(order);
	long b2 = get2BytesAsInt(order);
	switch(order)
	{
	case LITTLE_ENDIAN:
	    return (b2<<16|(b1&0xffff));
	case BIG_ENDIAN:
	default:
	    return (b1<<16|(b2&0xffff));
	}
    }

    public byte[] getAsByteTab()
    {
	byte[] result = new byte[get_count()];
	int i = 0;
	while(isNotEmpty())
	{result[i++] = getAsByte();}
	return result;
    }

    public int getByteAs2HexAscii()
    {
	// Both bytes are consumed before the check, so a lone remaining byte is dropped. A conversion
	// result above 255 also maps to the empty sentinel.
	int val1 = get(), val2 = get();
	if((val1 == BUFFER_EMPTY_FLAG_U16) || (val2 == BUFFER_EMPTY_FLAG_U16))
	{return BUFFER_EMPTY_FLAG_U16;}
	val1 = Utils.AsciiBcd2toByte((byte)val1, (byte)val2);
	if(val1>255)
	{return BUFFER_EMPTY_FLAG_U16;}
	return val1;
    }

    public int get2BytesAs4HexAscii()
    {
	int val1 = getByteAs2HexAscii(), val2 = getByteAs2HexAscii();
	if((val1 == BUFFER_EMPTY_FLAG_U16) || (val2 == BUFFER_EMPTY_FLAG_U16))
	{return BUFFER_EMPTY_FLAG_U32;}
	return (val1<<8)|val2;
    }

    public boolean putAll(Fifo src)
    {
	boolean result = true;
	while(! src.isEmpty())
	{
	    // Drains src completely even after this queue is full, so the overflow bytes are lost and
	    // the result becomes false.
	    Integer tmp = src.get();
	    if(! put(tmp.byteValue()))
	    {result = false;}
	}
	return result;
    }

    public boolean putByteAs2AsciiBCD(byte inValue)
    {
	put((byte) Utils.byteTo1HexChar((byte) (inValue >> 4)));
	return put((byte) Utils.byteTo1HexChar(inValue));
    }

    public boolean put2BytesAs4AsciiBCD(int inValue)
    {
	putByteAs2AsciiBCD((byte)(inValue >> 8));
	return putByteAs2AsciiBCD((byte)inValue);
    }

    public boolean putHexString(String data)
    {
	byte bajt;
	int i=0;
	while(i<data.length())
	{
	    bajt = Utils.asciiToHexValue(data.charAt(i++));
	    // An odd-length string returns false here: earlier pairs are already queued, and the last
	    // character is not queued.
	    if(i>=data.length()) {return false;}
	    bajt <<= 4;
	    bajt |= Utils.asciiToHexValue(data.charAt(i++));
	    put(bajt);
	}
	return true;
    }
    public boolean putString(String linia) //wsadzenie stringa do kolejki
    {
	if(linia == null) // zabezpieczenie przed wstawianie nulla
	    {return false;}

	byte[] bajty = linia.getBytes();
	for(int i=0; i<bajty.length; i++)
	    {if(!put(bajty[i])) {return false;}}

	return true;
    }

    @Override
    public Fifo clone()
    {
	Fifo dolly1 = new Fifo(maxSize);
	Fifo dolly2 = new Fifo(maxSize);

	// Copying drains this queue, so its storage is replaced by one copy while the other copy is
	// returned. Both queues end with the same bytes and the same maxSize.
	while(!isEmpty())
	{
	    byte bajt = (byte)get();
	    dolly1.put(bajt);
	    dolly2.put(bajt);
	}

	bufor = dolly1.bufor;
	return dolly2;
    }

    public char getAsChar()
    {
	return (char) get();
    }

    public String getAsHexCharacter()
    {
	String result = Integer.toHexString(get() & 0xff);    		    
	if(result.length() == 1)
	    {result = '0' + result;}
	return result;
    }
    public String getAsString(){return getAsString(-1);}
    public String getAsString(int maxIlosc)
    {
	if(maxIlosc < 0)
	    {maxIlosc = get_count();}
	StringBuilder result = new StringBuilder();		    
	char znak = 0;
	// A zero byte ends the text and is consumed but not appended. A negative maxIlosc means every
	// byte currently queued.
	while(!isEmpty() && ((maxIlosc--)>0))
	{
	    znak = getAsChar();
	    if(znak==0) // zero konczy napis
		{break;}
	    result.append(znak);
	}		    
	return result.toString();
    }

    public String getAsHexString()
    {
	String result = "[";
	while(!isEmpty())
	    {result += ' ' + getAsHexCharacter();}
	return result + " ]";
    }

    public int get_count()
	{return bufor.size();}
    public int countFree()
	{return maxSize-get_count();}
    public boolean isEmpty()
	{return bufor.isEmpty();}
    public boolean isNotEmpty()
	{return !bufor.isEmpty();}
    public boolean is_full()
    {	
	if(bufor.size() >= maxSize) 
	    {return true;}
	return false;
    }
    public boolean skip(int ilosc)
    {
	// Removes up to ilosc bytes and returns false as soon as the queue runs out. A count of zero
	// or less removes nothing and returns true.
	while(ilosc>0)
	{
	    if(--ilosc>=0)
		{if(!isNotEmpty()) {return false;}}
	    get();
	}
	return true;
    }
    public void flush() {bufor.clear();}
    public byte peek()
    {
	Byte result = bufor.peek();
	if(result == null) {return 0;}
	return result;
    }
    public void skipToValue(byte value)
    {
	while(true)
	{
	    if(bufor.isEmpty()) {return;}
	    // The matching byte is left at the head. Bytes before it are discarded, or all bytes if
	    // none match.
	    if(bufor.peek() == value) {return;}
	    get();
	}
    }
}
