/*
 * Rounds a capacity in Ah to the closest value of a fixed ascending list of standard capacities,
 * also kept as strings.
 */
package elraVel;

public class Aku {

	/**
	 * Standard capacities of akumulators
	 */
	public final static int[] stdCapacities = {7,12,18,26,40,65};

	/**
	 * Standard capacities of akumulators as strings
	 */
	public static String[] stdCapaticitiesStr = Aku.getStdCapacities();
	
	/**
	 * Get nearest (or equal) standard capacity
	 */
	public static int getNearestCapacity(int capacityAh) {
		int mniej=0, wiecej=0;
		// Inputs outside the list clamp to its ends, so the loop below always finds a larger
		// entry.
		if( capacityAh <= stdCapacities[0] ) {
			return stdCapacities[0];
		}
		if( capacityAh >= stdCapacities[stdCapacities.length-1] ) {
			return stdCapacities[stdCapacities.length-1];
		}
		for(int i=0; i<stdCapacities.length; ++i) {
			if( stdCapacities[i] == capacityAh )
				return stdCapacities[i];
			if( stdCapacities[i] < capacityAh )
				mniej=i;
			if( stdCapacities[i] > capacityAh ) {
				wiecej=i;
				break;
			}
		}
		// Integer midpoint; a tie picks the lower: 15 gives (12+18)/2 = 15, not below 15, so 12.
		if( (stdCapacities[mniej] + stdCapacities[wiecej])/2 < capacityAh)
			return stdCapacities[wiecej];
		else
			return stdCapacities[mniej];
	};
	
	/**
	 * Runs in the static initializer; stdCapacities is declared earlier, so it is already filled.
	 */
	private static String[] getStdCapacities() {
		String [] result = new String[stdCapacities.length];
		int i = 0;
		for(int val : stdCapacities) {
			result[i++] = Integer.toString(val);
		}
		return result;
	}
	
}
