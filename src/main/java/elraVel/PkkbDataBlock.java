/*
 * Holds a device's 256-byte index table and 256-slot string table. Every index is taken as an
 * unsigned byte, and int overloads cast to byte first, so 256 wraps to slot 0 and -1 to slot 255.
 * Loaders fill the tables from arrays, hex text or a frame FIFO, and 16-bit values are stored low
 * byte first.
 */
package elraVel;

import SoldeNor.Fifo;
import SoldeNor.Log;
import SoldeNor.ParserException;
import SoldeNor.TextParser;
import SoldeNor.Utils;

import java.util.Arrays;

public class PkkbDataBlock {
	public static final int MAX_INDEX_VALUE = 256; 
	public static final int MAX_STRING_VALUE = 256;
	
	private byte[] indexTable = new byte[MAX_INDEX_VALUE];
	private String[] stringTable = new String[MAX_STRING_VALUE];
	
	public byte[] getIndexTable() {
		return indexTable;
	}
	public String[] getStringTable() {
		return stringTable;
	}
	
	public void setIndexTable( byte[] newTable ) {
		// Copies only as many entries as both arrays hold; slots beyond the input keep their old
		// values.
		for(int i=0; i<indexTable.length && i<newTable.length; ++i) {
			indexTable[i] = newTable[i];
		}
	}
	
	public void setIndexTable( String newTable ) {
		TextParser parser = new TextParser( newTable );
		parser.skipWhiteChars();
		try {
			// Stops at end of text or after 256 slots; on a parse error, slots already written
			// keep their new values.
			for(int i=0; i<indexTable.length; ++i) {
				if( parser.isEndOfString() )
					return;
				indexTable[i] = parser.getNextByteFrom2HexDigit();
			}
		} catch (ParserException e) {
			Log.outlnErr("PkkbDataBlock setIndexTable - parser problem!");
		}
	}
	
	public void setStringTable( String[] newTable ) {
		for(int i=0; i<stringTable.length && i<newTable.length; ++i) {
			stringTable[i] = newTable[i];
		}
	}

	private static int toUnsignedByte(byte val) {
		return Utils.toUnsignedByte(val);
	}
	
	public byte getIndex(byte val) {
		return indexTable[toUnsignedByte(val)];
	}

	public byte getIndex(int val) {
		return getIndex((byte)val);
	}

	@SuppressWarnings("unused")
	private int getIndexAsUInt( byte index ) {
		return 0xff & getIndex(index);
	}
	
	@SuppressWarnings("unused")
	private int getIndexAsUInt( int index ) {
		return 0xff & getIndex(index);
	}
	
	public void setIndex(byte inddexNr, byte val) {
		indexTable[toUnsignedByte(inddexNr)] = val;
	}
	public void setIndex(int inddexNr, byte val) {
		setIndex((byte)inddexNr, val);
	}

	public void saveBlock(byte index, Fifo frame) {
		int ind = toUnsignedByte(index);
		// Stops at slot 255 even if bytes remain; those stay in the frame.
		while( frame.isNotEmpty() && ind < MAX_INDEX_VALUE ) {
			setIndex(ind++, (byte)frame.get());
		}
	}
	
	public int getLoHi(byte ind_Lo) {
		return getLoHi( 0xff & ind_Lo );
	}
	
	public int getLoHi(int ind_Lo) {
		int lo = 0xff & getIndex(ind_Lo++);
		// Only the low byte is masked, so the high byte carries the sign: lo 0xFE, hi 0xFF gives
		// -2, while lo 0x34, hi 0x12 gives 0x1234.
		int hi = getIndex(ind_Lo);
		hi = hi << 8;
		return hi | lo;
	}

	public void setLoHi(byte ind_Lo, int val ) {
		setIndex(ind_Lo, (byte)val);
		int index = toUnsignedByte(ind_Lo);
		// Low byte goes to ind_Lo, high byte to the next slot, which wraps to 0 after 255.
		setIndex((byte)(index+1), (byte)(val>>8));
	}
	
	public void setLoHi(int ind_Lo, int val ) {
		setLoHi((byte) ind_Lo, val);
	}
	
	public String getString(byte strInd) {
		int nr = toUnsignedByte(strInd);
		String result = stringTable[nr];
		// A never-set slot reads as an empty string, never null.
		if( result == null )
			result = "";
		return result;
	}
	
	public String getString(int strInd) {
		return getString((byte) strInd);
	}
	
	public void setString(byte strInd, String val) {
		int nr = toUnsignedByte(strInd);
		stringTable[nr] = val;
	}

	public void setString(int strInd, String val) {
		setString((byte)strInd, val);
	}

	public String getIndexTableAsHexString(byte minIndex, byte maxIndex  ) {
		int min = toUnsignedByte(minIndex);
		int max = toUnsignedByte(maxIndex);
		// The range is inclusive of max.
		byte[] subarray = Arrays.copyOfRange(indexTable, min, max + 1); 
		return Utils.byteTabAsHexString(subarray);
	}
	
}
