/*
 * Splits a string into tokens separated by whitespace or a termination character, a space by
 * default, and converts each token on demand. All readers share one cursor, pos, so each
 * getNext-based call consumes one token, and hasNext also advances past separators.
 */
package SoldeNor;

public class CmdLineParser
{
	String txt;
	char termination = ' ';
	int pos = 0;
	
	public CmdLineParser(String input)
	    {txt = new String(input);}
	public CmdLineParser(String input, char znak)
	    {txt = new String(input); setTerminationChar(znak);}
	public void setTerminationChar(char znak)
	    {termination = znak;}
	
	/**
	 * Moves pos past any run of separators and returns it, which gives getNext the start of the
	 * next token.
	 */
	private int pominBialeZnaki()
	{
		while(pos<txt.length())
		{
			char znak = txt.charAt(pos);
			if(Character.isWhitespace(znak) || znak==termination)
			    {pos++;}
			else
			    {break;}
		}
		return pos;
	}
	private int znajdzBialeZnaki()
	{
		while(pos< txt.length())
		{
			char znak = txt.charAt(pos);
			if(Character.isWhitespace(znak) || znak==termination)
			    {break;}
			else
			    {pos++;}
		}
		return pos;
	}
	
	public String getNext() throws ParserException
	{
		try
		{
			if(txt==null && pos>=txt.length())
			    {return "";}
			int pos1 = pominBialeZnaki();
			int pos2 = znajdzBialeZnaki();
			// At the end of input both positions are equal, so this yields an empty token rather
			// than throwing.
			return txt.substring(pos1, pos2);
		}
		catch(Exception e)
		    {throw new ParserException("Parse: "+e.getMessage());}
	}
	
	public int getNextInteger() throws ParserException
	{
		try
		{
			String number = getNext();
			return Integer.parseInt(number);
		}
		catch(Exception e)
		    {throw new ParserException(e.getMessage());}
	}
	public long getNextLong() throws ParserException
	{
		try
		{
			String number = getNext();
			return Long.parseLong(number);
		}
		catch(Exception e)
		    {throw new ParserException(e.getMessage());}		
	}
	
	public boolean isNextSimilarTo(String pattern) throws ParserException
	    {return pattern.equalsIgnoreCase(getNext());}
	public String getRemainder()
    	{return txt.substring(pos, txt.length());}
	public boolean hasNext()
	{
		pominBialeZnaki();
		if(pos>=txt.length())
		    {return false;}
		return true;
	}
	public boolean getNextBoolean() throws ParserException
	{
		try
		{
			// Accepts true or false in any case, and otherwise any integer, where zero is false
			// and other values are true. So "2" gives true, while "yes" throws ParserException.
			String txt = getNext();
			if(txt.equalsIgnoreCase("false"))
			    {return false;}
			if(txt.equalsIgnoreCase("true"))
			    {return true;}
			int val = Integer.parseInt(txt);
			if(val == 0)
			    {return false;}
			return true;
		}
		catch (Exception e) {throw new ParserException(e.getMessage());}
	}
}
