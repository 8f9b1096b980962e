/*
 * String slot identifiers numbered 0 to 9. Lookup scans a lazily cached values() array and returns
 * null when no slot has the number. isTheSameAs and tryMorph compare by number alone, so they can
 * map elements of another PkkbString set onto this one.
 */
package PKKB;

public enum	PkkbStringMap implements PkkbString{
  STR_NAME			(0),
  STR_SUBNAME		(1),
  STR_DESCRIPTION	(2),
  STR_COMPANY		(3),
  STR_COMPANY2		(4),
  STR_VERSION		(5),
  STR_AUTHOR		(6),
  STR_UNUSED7		(7),
  STR_UNUSED8		(8),
  STR_UNUSED9		(9);

  private byte	value;
  static PkkbString[ ]	map = null;
  
  private PkkbStringMap (int defaultValue){value = (byte)defaultValue;}

  public byte			getValue(){return value;}
  public PkkbString[ ]	getAllElements(){
	if(map == null) makeMap();
	return map;
	}
  public PkkbString		getElement(byte value){
		for(PkkbString x : getAllElements()){
			if(value == x.getValue()) return x;
			}
		return null;
		}
  public PkkbString		getFirstElement(){return STR_NAME;}

  private static void	makeMap(){map = values();}

  public boolean isTheSameAs(PkkbString other){
	if(getValue() == other.getValue()) return true;
	return false;}
  
  public PkkbString	tryMorph(PkkbString other){
	return getElement(other.getValue());
	}
  } // public enum PkkbStringMap
