/*
 * Builds and parses link-layer frames. A frame is a header byte, an optional destination address,
 * an optional source address, an optional length byte, the data and an optional 1- or 4-byte
 * checksum; the header flags decide which fields are present. The checksum is a byte sum seeded
 * with 0x6A over every byte from the header up to the end of the data. Header and addresses live
 * in the instance, so encodeFrame and decodeFrame share them: decoding overwrites the header and
 * the peer address that the next encode will use.
 */
package PKKB;

import SoldeNor.Fifo;

public class PkkbL2 {
	//******************** 	Deklaracje 	*****************************************************************
	static final int	CRC_SEED = 0x6A;

	/**
	 * Running checksum: resetCRC starts it at CRC_SEED before each frame and dodajCRC adds every
	 * byte written or read.
	 */
	private int			crcChecksum;
	/**
	 * Used by encodeFrame and overwritten in place by each decodeFrame, so a frame encoded after
	 * decoding carries the received flags unless setHeader is called.
	 */
	private PkkbL2Header	header1		= new PkkbL2Header();
	/**
	 * Own address: decodeFrame accepts a frame only if its first address equals it, and
	 * encodeFrame sends it as the second address.
	 */
	private byte		adres;
	/**
	 * Peer address: encodeFrame sends it first, and decodeFrame replaces it with the received
	 * second address.
	 */
	private byte		adresat;
	private int			dlug;
	ACKstatus			ackStatus;
	
	public enum ACKstatus{ACK_POSITIVE, ACK_NEGATIVE, NO_ACK}
	
	//******************** 	Metody 

	class HeaderDescr{;
	
	
	}
	public PkkbL2Header getHeaderIn(){return header1;}
	public void setHeader(PkkbL2Header header){header1 = header;}
	public byte getAdresat(){return adresat;};
	public void setAdresat(byte adresat){ this.adresat = adresat;};
	//----------------------------------------------------------------------------------------------------
	byte getAdres(){return adres;}
	public void setAdres(byte newAdres){
		adres = newAdres;
	};
	//----------------------------------------------------------------------------------------------------
	void dodajCRC(byte znak){
		// With DL_CRC1 the sum is kept within 0..255 after each byte. With DL_CRC4 it grows freely
		// and only its low byte is used later. Other modes leave it unchanged.
		int zn = (int)znak & 0xFF;
		// A missing mode counts as no checksum, which also keeps the enum switch from throwing on
		// null.
		if(header1.DL_CRC == null) header1.DL_CRC = PkkbL2Header.PKKBH_DlCrc.NODL_NOCRC;
		
		switch(header1.DL_CRC){
		case DL_CRC1:
			crcChecksum = (crcChecksum + zn) & 0xFF;
			break;
		case DL_CRC4:
			crcChecksum += znak;
			break;
		default:
			break;
		}
	}
	//----------------------------------------------------------------------------------------------------
	void resetCRC(){
		
		crcChecksum = CRC_SEED;
	}
	//----------------------------------------------------------------------------------------------------
	boolean checkCRC(byte crc){
		// Only the low byte is compared in either mode; modes without a checksum always return
		// false.
		int val = (int)crc & 0xFF;
		switch(header1.DL_CRC){
		case DL_CRC1:
			if(crcChecksum == val) return true;
			break;
		case DL_CRC4:
			if((byte)crcChecksum == crc) return true;
			break;
		}
		return false;
	}
	//----------------------------------------------------------------------------------------------------
	public PkkbL2(){
		crcChecksum = 0;
		adresat = (byte)0;
		adres = (byte)0;
		dlug = (int)0;
	}
						
	//----------------------------------------------------------------------------------------------------
	ACKstatus getLastACK(){
		return ackStatus;
	}
	//----------------------------------------------------------------------------------------------------
	public Fifo encodeFrame(final Fifo frameIn, final boolean ack){
		// Drains frameIn into header, adresat if ADRO, adres if ADRN, then length, data and
		// checksum. Example with the default header 0x10 and data 05: 0x6A+0x10+0x01+0x05 = 0x80,
		// giving 10 01 05 80.
		Fifo result = new Fifo();
		result.flush();
		resetCRC();

		// nagłówek
		dodajCRC(header1.getValue());
		result.put(header1.getValue());
		
		// adres docelowy
		if(header1.ADRO == true){
			dodajCRC(adresat);
			result.put(adresat);
		}
		if(header1.ADRN == true){
			dodajCRC(adres);
			result.put(adres);
		}
		// dlugosc i crc danych
		if (header1.DL_CRC != PkkbL2Header.PKKBH_DlCrc.NODL_NOCRC){
			// The length is the low 8 bits of the byte count.
			byte tmp = (byte)frameIn.get_count();
			dodajCRC(tmp);
			result.put(tmp);
		}
		// dane
		while(frameIn.isEmpty() == false){
			byte tmp = (byte)frameIn.get();
			dodajCRC(tmp);
			result.put(tmp);
		}
		if(	header1.DL_CRC == PkkbL2Header.PKKBH_DlCrc.DL_CRC1){
			result.put((byte)crcChecksum);
		} else 
		if(	header1.DL_CRC == PkkbL2Header.PKKBH_DlCrc.DL_CRC4){
			result.put((byte)crcChecksum);
			// DL_CRC4 sends the low byte of the sum followed by that value plus 1, 2 and 3, each
			// cut to a byte.
			result.put((byte)(crcChecksum+1));
			result.put((byte)(crcChecksum+2));
			result.put((byte)(crcChecksum+3));
		}
		return result;
	}
	//----------------------------------------------------------------------------------------------------
	public PkkbL2Header decodeFrame(final Fifo frameIn, final Fifo frameOut){
		// Returns the received header, or null for null or empty input. Data goes to frameOut only
		// when the address matches and, if the mode has a checksum, the checksum agrees.
		Fifo result = new Fifo();
        if (frameIn == null) return null;
    	if(frameIn.isEmpty() == true) return null;
    	
    	resetCRC();
		
		// nagłówek
		byte znak = (byte)frameIn.get();
		// A separate object, so the caller keeps this frame's header after header1 is overwritten
		// by a later frame.
		PkkbL2Header headerCopy = new PkkbL2Header(header1);
		headerCopy.setValue(znak);
		header1.setValue(znak);
		dodajCRC(znak);
		// A byte signalled by NEXT is counted in the checksum but otherwise skipped.
		if(header1.NEXT == true){
			znak = (byte)frameIn.get();
			dodajCRC(znak);
		}
		
		// adres docelowy
		if(header1.ADRO == true){
			znak = (byte)frameIn.get(); dodajCRC(znak);
			// Frame meant for another address: nothing is appended and ackStatus keeps its
			// previous value.
			if(znak != adres) {frameOut.putAll(result); return headerCopy;}
		
		}
		if(header1.ADRN == true){
			znak = (byte)frameIn.get(); dodajCRC(znak);
			adresat = znak;
		}

		//status ack
		if(header1.ACKEX == true){
			if(header1.POZ_NEG == true) ackStatus = ACKstatus.ACK_NEGATIVE;
			else ackStatus = ACKstatus.ACK_POSITIVE;
		} else ackStatus = ACKstatus.NO_ACK;
		
		// dlugosc i crc danych
	    if(header1.DL_CRC == PkkbL2Header.PKKBH_DlCrc.NODL_NOCRC){
	    	// With no length field, everything left in frameIn is taken as data.
	    	result.putAll(frameIn);
	    	frameOut.putAll(result);
	    	return headerCopy;
	    }

		// The length counts data bytes only, not the checksum that follows.
		dlug = frameIn.get();
		dodajCRC((byte)dlug);
		int ilosc = dlug;
		// dane
	    while(ilosc > 0){
	    	znak = (byte)frameIn.get();
	    	dodajCRC(znak);
	    	result.put(znak);
	    	ilosc--;
	    }
	    // crc danych
		if(	header1.DL_CRC == PkkbL2Header.PKKBH_DlCrc.DL_CRC1){
			znak = (byte)frameIn.get();
			// On a mismatch the data is dropped but the header is still returned.
			if(checkCRC(znak) == true){//sprawdzanie crc
		    	frameOut.putAll(result);
			}
		} else if(	header1.DL_CRC == PkkbL2Header.PKKBH_DlCrc.DL_CRC4){
			boolean crcOk = checkCRC((byte)frameIn.get());//sprawdzanie crc, 4 bajty: crc, crc+1, crc+2, crc+3
			for(int i = 1; i < 4; i++) crcOk &= ((byte)frameIn.get() == (byte)(crcChecksum + i));
			if(crcOk) frameOut.putAll(result);
		} else {
	    	// DL_NOCRC: the data is accepted unchecked.
	    	frameOut.putAll(result);
		}
	    return headerCopy;
	}
}
