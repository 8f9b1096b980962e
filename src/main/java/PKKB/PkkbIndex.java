/*
 * Describes an index set of byte values: lookup by value, first and last element, stepping,
 * listing, comparison, conversion to another set and a text description of a value for a device.
 */
package PKKB;

import elraVel.PkkbDevice;

public interface PkkbIndex 
{
	
	public byte getValue();
	
	public PkkbIndex getElement(byte value);
	
	public PkkbIndex getFirstElement();
	
	public PkkbIndex getLastElement();
	
	public PkkbIndex getIncremented();
	
	public PkkbIndex[] getAllElements();
	
	public boolean isTheSameAs(PkkbIndex other);
	
	public PkkbIndex tryMorph(PkkbIndex other);
	
	public String getDescr(byte value, PkkbDevice dev);

}
