/*
 * Packs the given enum constants into an int bitmask by ordinal.
 */
package SoldeNor;

public class EnumFlag <E extends Enum<E>>
{
	int value = 0;
	EnumFlag(Enum<?>[] flags)
	{
		for(Enum<?> enumValue : flags)
		{
			value |= (1 << enumValue.ordinal());
		}
	}
	
}
