/*
 * A byte-stuffing framing layer. encodeFrame wraps a payload between SOF 0xAA and EOF 0xAB. Any
 * control byte inside the payload becomes ESC 0xAC followed by a code from 0x01 to 0x03, so SOF
 * and EOF only ever mark frame edges. The static decodeFrame reverses this on a buffer that holds
 * a whole frame. The instance decodeFrame does the same incrementally: it keeps the partial frame
 * and the escape state in fields, so input can arrive in arbitrary chunks across calls.
 */
package PKKB;

import SoldeNor.Fifo;

public class PkkbL1 {
	//****************************************************************************************************		
	//********************	 Deklaracje  	*****************************************************************	
	//****************************************************************************************************	
	public enum PKKB_CtrlChar	{
		/**
		 * These three values never appear raw inside an encoded frame; the encoder replaces each
		 * one with ESC followed by the matching PKKB_EncodedChar code.
		 */
		PKKB_SOF	((byte)0xAA),
		PKKB_EOF	((byte)0xAB),
		PKKB_ESC	((byte)0xAC);

		private byte value;
		private PKKB_CtrlChar(byte newValue){value = newValue;}
		public byte getValue(){return value;}
	}
	public enum PKKB_EncodedChar	{
		/**
		 * Second byte of an escape pair: 0x01, 0x02 and 0x03 stand for SOF, EOF and ESC, so the
		 * pair AC 02 decodes to AB.
		 */
		PKKB_ESC_SOF	((byte)0x01),
		PKKB_ESC_EOF	((byte)0x02),
		PKKB_ESC_ESC	((byte)0x03);

		private byte value;
		private PKKB_EncodedChar(byte newValue){
			value = newValue;
		}
		public byte getValue(){return value;}
	}
	//****************************************************************************************************	
	//********************	 Metody statyczne	*****************************************************************
	//**************************************************************************************************** 
	private static byte esc_decode(final byte data){ 
		// Any byte other than the three codes passes through unchanged, so ESC followed by an
		// ordinary byte yields that byte.
		if(	data == PKKB_EncodedChar.PKKB_ESC_SOF.getValue()) return PKKB_CtrlChar.PKKB_SOF.getValue();
		if(	data == PKKB_EncodedChar.PKKB_ESC_EOF.getValue()) return PKKB_CtrlChar.PKKB_EOF.getValue();
		if(	data == PKKB_EncodedChar.PKKB_ESC_ESC.getValue()) return PKKB_CtrlChar.PKKB_ESC.getValue();
		return data;
	
	}
	//----------------------------------------------------------------------------------------------------
	private static byte esc_encode(final byte data){ 
		if(	data == PKKB_CtrlChar.PKKB_SOF.getValue()) return PKKB_EncodedChar.PKKB_ESC_SOF.getValue();
		if(	data == PKKB_CtrlChar.PKKB_EOF.getValue()) return PKKB_EncodedChar.PKKB_ESC_EOF.getValue();
		if(	data == PKKB_CtrlChar.PKKB_ESC.getValue()) return PKKB_EncodedChar.PKKB_ESC_ESC.getValue();
		return data;
	}
	//----------------------------------------------------------------------------------------------------
	private static boolean is_ctrl_code(final byte data){
		if((data == PKKB_CtrlChar.PKKB_SOF.getValue()) 
		|| (data == PKKB_CtrlChar.PKKB_EOF.getValue()) 
		|| (data == PKKB_CtrlChar.PKKB_ESC.getValue())) return true;
		else return false;
	}
	//----------------------------------------------------------------------------------------------------
	public static boolean encodeFrame(final Fifo frameIn, final Fifo frameOut){
		// Drains frameIn. It returns false as soon as frameOut refuses a byte, leaving a partial
		// frame there. Example: payload 10 AB 20 becomes AA 10 AC 02 20 AB.
		if(frameOut.put(PKKB_CtrlChar.PKKB_SOF.getValue()) == false) return false;
		byte znak;
		
		while(frameIn.isEmpty() == false){
			znak = (byte)frameIn.get();
			// jesli znak sterujacy, poprzedz go ESC i zakoduj
			if(is_ctrl_code(znak)){
				if(frameOut.put(PKKB_CtrlChar.PKKB_ESC.getValue()) == false) return false;
				znak = esc_encode(znak);
			}
			if(frameOut.put(znak) == false) return false;
		}
		if(frameOut.put(PKKB_CtrlChar.PKKB_EOF.getValue()) == false) return false;
		return true;
	}

	//----------------------------------------------------------------------------------------------------
	public static boolean decodeFrame(final Fifo frameIn, final Fifo frameOut){
	    // FIND 1st 0xAA (SOF)
		while(frameIn.isEmpty() == false){
			// Bytes before the first SOF are discarded.
			byte znak = (byte)frameIn.get();
	    	if(znak == PKKB_CtrlChar.PKKB_SOF.getValue()){
	    		break;
	    	}
	    }
		// Fails both when no SOF exists and when SOF was the last byte available.
		if(frameIn.isEmpty() == true) return false;
	    
	    byte znak;
	    while(frameIn.isEmpty() == false){
	    	znak = (byte)frameIn.get();
	    	// jesli obecny jest znak ESC
	    	if(PKKB_CtrlChar.PKKB_ESC.getValue() == znak){
	    		// The byte after ESC is always consumed and decoded, even if it is itself a
	    		// control byte.
	    		znak = esc_decode((byte)frameIn.get());
	    		if(frameOut.put(znak) == false) return false;
	    		continue;
	    	}
	    	// jesli nastepny jest EOF
	    	if(PKKB_CtrlChar.PKKB_EOF.getValue() == znak){
	    		// EOF completes the frame; any bytes after it stay in frameIn.
	    		return true;
	    	}
	    	// jesli nastepny jest SOF
	    	if(PKKB_CtrlChar.PKKB_SOF.getValue() == znak){
	    		// A second SOF before EOF means the frame was cut short; the call fails with the
	    		// partial data already written to frameOut.
	    		return false;
	    	}
	    	if(frameOut.put(znak) == false) return false;
	    }
		// Input ended without an EOF.
		return false;
	}
	//**************************************************************************************************** 
	//********************			 Pola			*****************************************************
	//**************************************************************************************************** 
	Fifo 	data 			= new Fifo();
	/**
	 * State of the instance decoder, kept across calls: data holds the frame so far, isCollecting
	 * is true between SOF and EOF, and isEscaped records that the last byte was ESC.
	 */
	boolean 		isCollecting	= false;
	boolean 		isEscaped		= false;
	
	//**************************************************************************************************** 
	//*********************  	Metody			*****************************************************
	//**************************************************************************************************** 

	public Fifo decodeFrame(final Fifo frameIn){
		// Returns the completed frame at the first EOF. It returns null when the input runs out
		// first; the partial frame and the escape state then wait for the next call.
		byte sof = PKKB_CtrlChar.PKKB_SOF.getValue();
	    byte eof = PKKB_CtrlChar.PKKB_EOF.getValue();
	    byte esc = PKKB_CtrlChar.PKKB_ESC.getValue();

	    byte znak;
	    Fifo result = null;
	    
	    while(frameIn.isNotEmpty()){
	    	znak = (byte)frameIn.get();
	    	if(znak == sof){
	    		// Each SOF restarts collection and drops any unfinished frame.
	    		data.flush();
	    		isCollecting = true;
	    		isEscaped = false;
	    		continue;
	    	}
	    	if(znak == eof){
	    		// The collected Fifo passes to the caller and a fresh one replaces it, so later
	    		// input cannot alter the returned frame. An EOF with no preceding SOF returns an
	    		// empty Fifo, since data only fills while collecting.
	    		result = data;
	    		data = new Fifo();
	    		isCollecting = false;
	    		// Bytes after this EOF remain in frameIn for the next call.
	    		return result;
	    	}
	    	// Bytes outside a frame are ignored.
	    	if(isCollecting){
	    		// An escape pair may be split between two calls, because isEscaped survives the
	    		// return.
	    		if(isEscaped) {znak = esc_decode(znak); isEscaped = false;}
	    		else if(znak == esc) {isEscaped = true; continue;}
	    		data.put(znak);
	    	}
	    }
		return result;
	}
}
