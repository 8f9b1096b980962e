/*
 * Protocol constants: maximum frame size, address 0 for the interface, 1 to 253 for devices, 254
 * unused and 255 broadcast. Two enums map command names and assign parameters to byte codes, and
 * each looks a code up again by linear scan.
 */
package PKKB;

public class Pkkb 
{
	public static final int  MAXFRAMESIZE = 50; 
	public static final int PKKB_IFACE_ADRESS = 0;
	public static final int PKKB_BROADCAST_ADDRESS = 255;
	public static final int PKKB_UNUSED_ADDRESS = 254;
	public static final int PKKB_FIRST_ADRESS = 1;
	public static final int PKKB_LAST_ADRESS = 253;
	
	/**
	 * Codes run 1 to 7, then jump to 16 for ASSIGN.
	 */
	public enum PkkbCommand
	{
		READ(1),
		WRITE(2),
		READBLOCK(3),
		WRITEBLOCK(4),
		ANSWER(5),
		READSTRING(6),
		WRITESTRING(7),
		ASSIGN(16);
		
		int value;
		
		/**
		 * Returns null for a code with no constant, e.g. 8.
		 */
		public static PkkbCommand getEnum(byte value)
		{
			for(PkkbCommand x: PkkbCommand.values())
			{
				if(value == x.getValue())
				{
					return x;
				}
			}
			
			return null;
		}
		
		PkkbCommand(int defaultValue)
		{
			value = defaultValue;
		}
		
		/**
		 * Every listed code fits in a byte, so the cast keeps the value.
		 */
		public byte getValue()
		{
			return (byte) this.value;
		}
	};
	
	public enum PkkbAssignParam
	{
		CLEAR(34),
		START(36),
		STOP(37),
		SET(38),
		GET(39);
		
		private int value;
		
		/**
		 * For example, 38 gives SET and 35 gives null.
		 */
		public static PkkbAssignParam getEnum(byte value)
		{
			for(PkkbAssignParam x: PkkbAssignParam.values())
			{
				if(value == x.getValue())
				{
					return x;
				}
			}
			
			return null;
		}
		
		PkkbAssignParam(int defaultValue)
		{
			value = defaultValue;
		}
		
		public byte getValue()
		{
			return (byte) value;
		}
		
	};
	
	
}
