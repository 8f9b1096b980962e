/*
 * Keeps the PkkbL2 reference passed to the constructor; it has no other members.
 */
package PKKB;

public class PkkbDataFrame 
{
	private PkkbL2 level2;
	
	public PkkbDataFrame(PkkbL2 level2Pkkb)
	{
		level2 = level2Pkkb;
		
	}	
}
