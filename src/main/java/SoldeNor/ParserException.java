/*
 * Checked exception carrying the message reported by both parsers.
 */
package SoldeNor;

public class ParserException extends Exception
{
	private static final long serialVersionUID = 1L;
	public ParserException(String txt)
	{
		super(txt);
	}
}
