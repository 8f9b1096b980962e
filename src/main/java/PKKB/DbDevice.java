/*
 * Holds one device record: id, parent, address, device type, active flag and a free-form config
 * tail. It has two text forms. getAsString and setAsString use "parent adres type active config"
 * with no id; getConfigKBM and setConfigKBM put the id first. The active flag is written as 1 or 0
 * and read back as true for any non-zero value. The type is written as its numeric value and
 * restored through KabeDeviceType.getEnum.
 */
package PKKB;

import SoldeNor.CmdLineParser;
import SoldeNor.ParserException;

import elraVel.KabeDeviceType;

public class DbDevice
{
	protected long id;
	protected int parent;
	protected int adres;
	protected KabeDeviceType type;
	/**
	 * Remainder of the text after the numeric fields; it may contain spaces.
	 */
	protected String config;
	protected boolean active;
	
	
	public DbDevice(int dbId,
					int dbparent,
					int pkkbAdres,
					KabeDeviceType kbtype,
					String configStr,
					boolean dbactive)
	{
		id = dbId;
		parent = dbparent;
		adres = pkkbAdres;
		type = kbtype;
		config = configStr;
		active = dbactive;
	}
	
	/**
	 * Copies every field except the type, which is replaced by newType.
	 */
	public DbDevice(DbDevice dbdev, KabeDeviceType newType)
	{
		this.id = dbdev.id;
		this.parent = dbdev.parent;
		this.adres = dbdev.adres;
		this.type = newType;
		this.config = dbdev.config;
		this.active = dbdev.active;
	}
	
	
	
	
	/**
	 * Parse errors from the KBM string propagate to the caller.
	 */
	public DbDevice(String kbmConfigString) throws NumberFormatException, ParserException 
	{
		this.setConfigKBM(kbmConfigString);
	}
	
	public KabeDeviceType getType()
	{
		return type;
	}
	
	public String getConfigString()
	{
		return config;
	}
	
	public void setConfigString(String newConfig)
	{
		config = newConfig;
	}

	public long getId() 
	{
		return id;
	}

	public int getParent() 
	{
		return parent;
	}

	public int getAdres() 
	{
		return adres;
	}

	public boolean isActive() 
	{
		return active;
	}

	public void setActive(boolean newState) 
	{
		this.active = newState;
	}
	
	
	/**
	 * Needs type to be set. Example: parent 2, adres 5, type value 3, active, config "x y" gives
	 * "2 5 3 1 x y".
	 */
	public String getAsString()
	{
		String result = "" + this.parent + ' '
							+	this.adres + ' '
							+ 	this.type.getValue() + ' '
							+ (this.active?1:0)+ ' '
							+ this.config;
		return result;
	}
	
	/**
	 * Leaves id unchanged. Fields are assigned in order, so a failure midway leaves the earlier
	 * ones updated.
	 */
	public void setAsString(String defs) throws NumberFormatException, ParserException 
	{
		CmdLineParser cp = new CmdLineParser(defs);
		this.parent = Integer.parseInt(cp.getNext());
		this.adres = Integer.parseInt(cp.getNext());
		this.type =  KabeDeviceType.getEnum(Integer.parseInt(cp.getNext()));
		// For example, "2" gives true.
		this.active = 0 != Integer.parseInt(cp.getNext());//0 false; else true

		this.config = cp.getRemainder();
	}
	
	
	/**
	 * Same layout as getAsString with the id in front, e.g. "7 2 5 3 1 x y".
	 */
	public String getConfigKBM()
	{
		return String.valueOf(this.id) + ' '
				+ String.valueOf(this.parent) + ' '
				+ String.valueOf(this.adres) + ' '
				+ String.valueOf(this.type.getValue()) + ' '
				+ String.valueOf(this.active?1:0) + ' '
				+ this.config;
	}
	
	/** Ustawia konfiguracje z ciagu w formacie KBM
	 * @param configStr
	 * @return zawsze false
	 * @throws ParserException 
	 * @throws NumberFormatException 
	 */
	public boolean setConfigKBM(String configStr) throws NumberFormatException, ParserException
	{
		// Fields are assigned in order, so a parse failure midway leaves the earlier fields
		// already changed.
		CmdLineParser parser = new CmdLineParser(configStr);
		this.id = parser.getNextInteger();
		this.parent = parser.getNextInteger();
		this.adres = parser.getNextInteger();
		this.type =  KabeDeviceType.getEnum(parser.getNextInteger());
		this.active = parser.getNextInteger()==0?false:true;
		this.config = parser.getRemainder();
		
		return false;
	}
	
	
	public void setType(KabeDeviceType newType)
	{
		type = newType;
	}
}
