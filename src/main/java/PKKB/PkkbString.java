/*
 * Numbered string identifiers that can be looked up by byte value and mapped between sets.
 */
package PKKB;

public interface PkkbString
  {
  public byte			getValue();

  public PkkbString	getElement(byte value);
  public PkkbString	getFirstElement();
  public PkkbString[]	getAllElements();

  public boolean		 isTheSameAs(PkkbString other);
  public PkkbString	 tryMorph(PkkbString other);
  }
