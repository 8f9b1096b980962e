/*
 * Console logger whose single static threshold, INFO by default, decides which messages print.
 * Every helper passes its text on to out or outln with a level, and the error and warning helpers
 * first turn their argument into text.
 */
package SoldeNor;

public class Log
{
	public enum Level implements Comparable<Level>{
		QUIET(0),
		ERROR(1),
		WARNING(2),
		INFO(3); 
		private int value = 0;
		Level(int val){value = val;}
		public int getValue() {return value;}
	}
	
	private static Level logLevel = Level.INFO;
	
	public static void setLogLevel(Level lvl)
	{
		logLevel = lvl;
	}
	
	public static void setLogLevel(int lvl)
	{
		// An exact value match wins, and anything else is clamped: 7 becomes INFO and -3 becomes
		// QUIET.
		for(Level val: Level.values())
		{
			if(val.getValue() == lvl)
			{
				setLogLevel(val);
				return;
			}
		}
		if(lvl < Level.QUIET.getValue()) {setLogLevel(Level.QUIET);}
		if(lvl > Level.INFO.getValue()) {setLogLevel(Level.INFO);}
	}
	
	public static void out(String info, Level lvl)
	{
		// Enum comparison follows declaration order, which matches the numeric values, so a
		// message prints when its level is at or below the threshold. QUIET hides errors, warnings
		// and info.
		if(logLevel.compareTo(lvl) < 0) {return;}
		System.out.print(info);
	}
	
	public static void outln(String info, Level lvl)
	{
		if(logLevel.compareTo(lvl) < 0) {return;}
		System.out.println(info);
	}
	
	public static void out(String info)
	{
		out(info, Level.INFO);
	}
	
	public static void outln(String info)
	{
		outln(info, Level.INFO);
	}
	
	public static void outlnErr(Object object, String info)
	{
		outln(object.toString()+" >> "+info,Level.ERROR);
	}
	
	public static void outErr(Object object, String info)
	{
		out(object.toString()+" >> "+info,Level.ERROR);
	}
	
	public static void outlnErr(String info)
	{
		outln(info,Level.ERROR);
	}
	
	public static void outlnErr(Exception e)
	{
		outlnErr(e.toString());
	}
	
	public static void outlnWrn(String string)
	{
		outln(string, Level.WARNING);
	}
	
	public static void outlnWrn(Exception e)
	{
		outlnWrn(e.toString());
	}
}
