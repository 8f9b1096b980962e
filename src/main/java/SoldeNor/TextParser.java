/*
 * Walks a string with a cursor, pos, skipping whitespace and reading single characters or
 * hex-encoded bytes. The reading methods skip leading whitespace before testing for the end, so
 * hasNext also moves pos.
 */
package SoldeNor;

public class TextParser
{
	String txt;
	int pos = 0;
	
	public TextParser(String input)
	    {txt = new String(input);}

	public int skipWhiteChars()
	{
		int pos1 = pos;
		while(pos<txt.length())
		{
			char znak = txt.charAt(pos);
			if(Character.isWhitespace(znak))
			    {pos++;}
			else
			    {break;}
		}
		// Returns how many characters were skipped, not the new position.
		return pos - pos1;
	}
	
	public int searchForWhiteChars()
	{
		int pos1 = pos;
		while(pos< txt.length())
		{
			char znak = txt.charAt(pos);
			if(Character.isWhitespace(znak))
			    {break;}
			else
			    {pos++;}
		}
		return (pos - pos1);
	}
	public boolean isEndOfString()
	{
		skipWhiteChars();
		if(pos>=txt.length())
			return true;
		return false;		
	}
	public char getNextChar() throws ParserException
	{
		if(isEndOfString())
			{throw new ParserException("No more characters");}
		char result = txt.charAt(pos);
		pos++;
		return result;
	}
	public String getRemainder()
    	{return txt.substring(pos, txt.length());}
	public boolean hasNext()
	{return !isEndOfString();	}
	
	public byte getNextByteFrom2HexDigit() throws ParserException
	{
		try
		{
			skipWhiteChars();
			byte hiVal = Utils.asciiToHexValueExc(getNextChar());
			// getNextChar skips whitespace again, so "A 5" still reads as two digits. The high
			// digit is shifted four bits before the low digit is OR'd in.
			byte loVal = Utils.asciiToHexValueExc(getNextChar());
			return (byte)((hiVal << 4) | loVal);
		}
		catch (Exception e) {throw new ParserException(e.getMessage());}
	}
	
}
