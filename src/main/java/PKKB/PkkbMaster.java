/*
 * Static builders for request payloads. Each payload starts with a command byte, then an index or
 * sub-operation byte, then any arguments. Every builder also stores the command and index in
 * static fields. A reply can then be matched against the most recent request.
 */
package PKKB;

import SoldeNor.Fifo;

import elraVel.PkkbDevice;

public class PkkbMaster {
	
	/**
	 * Shared by all callers and overwritten by every builder, so getLastCommand and getLastIndex
	 * describe only the most recent request.
	 */
	static byte cmdIndex;
	static Pkkb.PkkbCommand command;
	public static byte getLastIndex(){return cmdIndex;}
	public static Pkkb.PkkbCommand getLastCommand(){return command;}
	
	private PkkbMaster(){}
	
	/**
	 * Payload: READ, then the index.
	 */
	public static Fifo	readIndex1Byte(byte index){
		Fifo frame;
		frame = new Fifo();
		cmdIndex = index;
		command = Pkkb.PkkbCommand.READ;
		frame.put(command.getValue());
		frame.put(cmdIndex);
		return frame;
	}
	public static Fifo	readIndex2Bytes(byte index){
		Fifo frame;
		frame = new Fifo();
		cmdIndex = index;
		command = Pkkb.PkkbCommand.READBLOCK;
		frame.put(command.getValue());
		frame.put(cmdIndex);
		// Block read of two bytes starting at the index.
		frame.put((byte)2);
		return frame;
	}

	public static Fifo	writeIndex1Byte(byte index, byte value){
		Fifo jsbRamka;
		jsbRamka = new Fifo();
		cmdIndex = index;
		command = Pkkb.PkkbCommand.WRITE;
		jsbRamka.put(command.getValue());
		jsbRamka.put(cmdIndex);
		jsbRamka.put(value);
		return jsbRamka;
	}
	
	static Fifo	writeIndex2Bytes(byte index, int value){
		Fifo jsbRamka;
		jsbRamka = new Fifo();
		cmdIndex = index;
		command = Pkkb.PkkbCommand.WRITEBLOCK;
		jsbRamka.put(command.getValue());
		jsbRamka.put(cmdIndex);
		jsbRamka.put((byte)2);					// L
		// High byte first, keeping only the low 16 bits; 0x1234 yields 02 12 34 after the index.
		jsbRamka.put((byte)(value >> 8));	// D1
		jsbRamka.put((byte)value);		// D2
		return jsbRamka;
	}

 	public static Fifo	writeIndexString(byte index, Fifo data){
		Fifo jsbRamka;
		jsbRamka = new Fifo();
		cmdIndex = index;
		command = Pkkb.PkkbCommand.WRITESTRING;
		jsbRamka.put(command.getValue());
		jsbRamka.put(cmdIndex);
		jsbRamka.putAll(data);
		return jsbRamka;
	} 
 	
 	public static Fifo writeIndexString(byte index, String command){
 		Fifo frame = new Fifo();
 		for(int i = 0; i < command.length(); i++){
 			// Each char is cut to its low 8 bits, so characters above 0xFF do not survive intact.
 			frame.put((byte)command.charAt(i));
 		}
 		
 		return writeIndexString(index, frame);
 	}
 	
 	//******************** PKKBC_ReadString ********************
    public static Fifo	readIndexString(byte index){
		Fifo jsbRamka;
		jsbRamka = new Fifo();
		cmdIndex = index;
		command = Pkkb.PkkbCommand.READSTRING;
		jsbRamka.put(command.getValue());
		jsbRamka.put(cmdIndex);
		return jsbRamka;
	}
    
    //******************** PKKBC_ReadAll ********************
    public static Fifo	readAllIndexes(PkkbDevice dev){
		Fifo jsbRamka = new Fifo();
		cmdIndex = 0;
		command = Pkkb.PkkbCommand.READBLOCK;
		jsbRamka.put(command.getValue());
		jsbRamka.put(cmdIndex);
		// Reads from index 0 up to the device's highest index value.
		jsbRamka.put(dev.getIndexMap().getMaxIndex().getValue());

		return jsbRamka;
	}
    public static Fifo	readIndexesBlock(byte startIndex, byte blockLength){
		Fifo jsbRamka = new Fifo();
		cmdIndex = startIndex;
		command = Pkkb.PkkbCommand.READBLOCK;
		jsbRamka.put(command.getValue());
		jsbRamka.put(cmdIndex);
		jsbRamka.put(blockLength);
		
		return jsbRamka;
	}
 	//******************** PKKBC_Assign ********************
    public static Fifo	assignClear(){
		Fifo jsbRamka;
		jsbRamka = new Fifo();
		command = Pkkb.PkkbCommand.ASSIGN;
		// For ASSIGN the index slot carries the sub-operation from PkkbAssignParam.
		cmdIndex = Pkkb.PkkbAssignParam.CLEAR.getValue();
		jsbRamka.put(command.getValue());
		jsbRamka.put(cmdIndex);										// L1
		jsbRamka.put((byte)0x43);									// 'C'
		return jsbRamka;
	}
 
   public static Fifo	assignStart(){
		Fifo jsbRamka;
		jsbRamka = new Fifo();
		command = Pkkb.PkkbCommand.ASSIGN;
		cmdIndex = Pkkb.PkkbAssignParam.START.getValue();
		jsbRamka.put(command.getValue());
		jsbRamka.put(cmdIndex);										// L1
		return jsbRamka;
	}
 
   public static Fifo	assignStop(){
		Fifo jsbRamka;
		jsbRamka = new Fifo();
		cmdIndex = Pkkb.PkkbAssignParam.STOP.getValue();
		command = Pkkb.PkkbCommand.ASSIGN;
		jsbRamka.put(command.getValue());
		jsbRamka.put(cmdIndex);										// L1
		return jsbRamka;
	}
   
   public static Fifo	assignSet(byte newAddress, String cpuid){
		Fifo jsbRamka;
		jsbRamka = new Fifo();
		cmdIndex = Pkkb.PkkbAssignParam.SET.getValue();
		command = Pkkb.PkkbCommand.ASSIGN;
		jsbRamka.put(command.getValue());
		jsbRamka.put(cmdIndex);										// L1
		// The new address comes before the identifier string.
		jsbRamka.put(newAddress);
		jsbRamka.putString(cpuid);
		return jsbRamka;
	}

   public static Fifo	assignGet(String cpuid){
		Fifo jsbRamka;
		jsbRamka = new Fifo();
		cmdIndex = Pkkb.PkkbAssignParam.GET.getValue();
		command = Pkkb.PkkbCommand.ASSIGN;
		jsbRamka.put(command.getValue());
		jsbRamka.put(cmdIndex);										// L1
		jsbRamka.putString(cpuid);
		return jsbRamka;
	}

}
