package SoldeNor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Statyczna klasa z pomocniczymi funkcjami, najczesciej
 * operujaca na typie byte...
 * 
 *
 */
public class Utils 
{
	/** Konwertuje znak (ASCII) '0'-'9','A'-'F','a'-'f' na wartosc 0x0-0xF
	 * dla innych wartosci zwraca 0
	 * @param asciiChar
	 * @return
	 */
	public static byte asciiToHexValue(char asciiChar)
	{
		return asciiToHexValue((byte)asciiChar);
	}

	/** Konwertuje znak (ASCII) '0'-'9','A'-'F','a'-'f' na wartosc 0x0-0xF
	 * dla innych wartosci zwraca 0
	* @param asciiChar
	* @return
	*/
	public static byte asciiToHexValue(byte asciiChar)
	{
		if (asciiChar >= '0' && asciiChar <= '9')
			return (byte)(asciiChar - '0');
		else	
			if (asciiChar >= 'a' && asciiChar <= 'f')
				{
					return (byte)((asciiChar - (byte)'a') + 10);
				}
			else
				if (asciiChar >= 'A' && asciiChar <= 'F')
					{
						return (byte)((asciiChar - (byte)'A') + 10);
					}
				else
					return 0;
	}
	
	/** Konwertuje znak (ASCII) '0'-'9','A'-'F','a'-'f' na wartosc 0x0-0xF
	* wyjatek gdy znak spoza tego zakresu
	 * @throws ParserException 
	 * @return
	 */
	public static byte asciiToHexValueExc(char asciiChar) throws ParserException
	{
		return asciiToHexValueExc((byte)asciiChar);
	}
	
	/** Konwertuje znak (ASCII) '0'-'9','A'-'F','a'-'f' na wartosc 0x0-0xF
	* wyjatek gdy znak spoza tego zakresu
	 * @throws ParserException 
	 * @return
	 */
	public static byte asciiToHexValueExc(byte asciiChar) throws ParserException
	{
		if (asciiChar >= '0' && asciiChar <= '9')
			return (byte)(asciiChar - '0');
		else	
			if (asciiChar >= 'a' && asciiChar <= 'f')
				{
					return (byte)((asciiChar - (byte)'a') + 10);
				}
			else
				if (asciiChar >= 'A' && asciiChar <= 'F')
					{
						return (byte)((asciiChar - (byte)'A') + 10);
					}
				else
					throw new ParserException("Cannot convert character: '" + asciiChar + "' into HEX value!");
	}
	
	
	/** Konwertuje bity 0-3 wartosci argumentu na znak ASCII wartosc HEX
	 * czyli dla argumentu <10 na 0-9, w pozostalych na A-F
	 * pozostale bity argumentu sa ignorowane!!!!!
	 * @param data
	 * @return
	 */
	public static char byteTo1HexChar(byte data)
	{
		byte tmp = (byte)(data & 0x0f);
		if (tmp < 10)
			tmp += '0';
		else
			tmp += ('A' - 10);
		
		return (char)(tmp);
	}

	/** Konwertuje bajt reprezentujacy dwie cyfry
	 * szesnastkowe 00 - FF na dwuznakowy String
	 * @param data
	 * @return
	 */
	public static String byteTo2HexChars(byte data)
	{
		return "" + byteTo1HexChar((byte) (data >> 4)) + byteTo1HexChar(data);
	}
	
	
	public static String intTo4HexChars(int data)
	{
		return byteTo2HexChars((byte)(data>>8)) + byteTo2HexChars((byte)data);
	}
	
	
	/** Konwertuje znak ASCII '0'-'9','A'-'F','a'-'f'
	 * na wartosc 0x0-0xF
	 * @param bcd
	 * @return wartosc byte dla poprawnego argumentu
	 * , -1 dla nie poprawnego
	 */
	static byte AsciiBCDtoByte(byte bcd)
	{
		if(bcd >= '0' && bcd <= '9')//0x30
		{
			bcd -= '0';
		}
		else if (bcd >= 'a' && bcd <= 'f')//0x61
		{
			bcd -= 'a' - 10;
		}
		else if (bcd >= 'A' && bcd <= 'F')//0x41
		{
			bcd -= 'A' - 10;
		}
		else
		{
			return -1;//nie poprawny znak
		}
		return bcd;
	}

	/** przeksztalca 2 kolejne bajty postaci ascii w jedna liczbe
	 * np. '3' '4' (2 znaki) to 0x34 (jeden bajt)
	 * poprawny zakres wejsciowy to '0'-'9' lub 'A'-'F' lub 'a'-'f'
	 * w innym razie
	 * zwracanym wynikiem jest wartosc '0xFFFF'
	 * @param bcdHI
	 * @param bcdLO
	 * @return wartosc int, 0xffff dla nie poprawnego znaku
	 * , lub wynikowa wartosc liczby
	 */
	static int AsciiBcd2toByte(byte bcdHI, byte bcdLO)
	{
		int ret = 0;
		ret = AsciiBCDtoByte(bcdHI);
		byte lo = AsciiBCDtoByte(bcdLO);
		if(ret > 0xf || lo > 0xf || ret < 0 || lo < 0)//0-1111  0-1111
			return 0xffff;//nie poprawny zakres
		ret <<= 4;
		ret |= lo;
		return ret;
	}
	
	
	
	
	
	
	public static String byteListAsString(List<Byte> list)
	{
		String result = "";
		StringBuilder str = new StringBuilder("");
		
		if (list == null)
			return result;
			
		if (list.size() == 0)
			return result;
		
		for(Byte b: list)
		{
			str.append((char)(b & 0xFF));
		}

		return str.toString();		
	}
	
	public static String byteTabAsString(byte[] tab)
	{
		StringBuilder str = new StringBuilder("");
		
		if (tab == null)
			return "";
					
		for(Byte b: tab)
		{
			str.append((char)(b & 0xFF));
		}

		return str.toString();		
	}
	
	public static String byteTabAsHexString(byte[] tab)
	{
		StringBuilder str = new StringBuilder("");
		
		if (tab == null)
			return "";
					
		for(byte b: tab)
		{
			str.append(Utils.byteTo2HexChars(b));
		}

		return str.toString();		
	}
	
	
	
	/**
	 * 
	 * @param dateToChange data z data i czasem ktory bedzie zmodyfikowany
	 * @param hms data, z ktorej brane sa godziny, minuty i sekundy
	 * @return data wynikowa w milisekundach
	 */
	public static long changeHHMMSS(Date dateToChange, Date hms)
	{
		Calendar calendar	= Calendar.getInstance();
		Calendar dat2= Calendar.getInstance();
	    calendar.setTime(dateToChange);
	    dat2.setTime(hms);
		calendar.set(Calendar.HOUR_OF_DAY,dat2.get(Calendar.HOUR_OF_DAY)); 
		calendar.set(Calendar.MINUTE,dat2.get(Calendar.MINUTE)); 
		calendar.set(Calendar.SECOND,dat2.get(Calendar.SECOND)); 
	    long time = calendar.getTimeInMillis();	    
	    dateToChange.setTime(time);
		return time;
		
	}
	
	public static String getDateNowDescr()
	{
		return getDateDescr(new Date());
	}
	
	public static String getDateNowDescr(long datestamp)
	{
		return getDateDescr(new Date(datestamp));
	}
	
	public static String getDateDescr(Date data)
	{
		if(data == null)
			return "brak";
		Locale currentLocale = Locale.getDefault();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", currentLocale);
		return formatter.format(data);
	}
	
	/** Konwersja double na string ze specyficzna liczba
	 * miejsc po przecinku.
	 * @param value
	 * @param fraction
	 * @return
	 */
	public static String doubleToStrWDot(double value, int fraction)
	{
		String form = "%." + fraction + 'f';
		return (String.format(Locale.ROOT, form, value));
	}
	
	public static byte charToASCII(char znak)
	{
		return (byte)znak;
	}
	
	public static byte[] stringToBytesASCII(String str) 
	{
		byte[] b = new byte[str.length()];
		char[] buffer = str.toCharArray();
	   
		for (int i = 0; i < b.length; i++) 
	    {
	    	b[i] = (byte) buffer[i];
	    }
	   
	    return b;
	}
	
	/** Zwraca wartosc opcji optionName z linii strLine,
	 *  pomijajac separator '=', '-' lub ':' po nazwie opcji;
	 *  wartosc konczy sie na bialym znaku lub ';'
	 * @param optionName
	 * @param strLine
	 * @return wartosc opcji, "" gdy brak opcji, null dla argumentu null
	 */
	public static String parseOption(String optionName, String strLine)
	{
		String result = null;
		
		if(optionName == null || strLine == null)
			return null;
		
		int len = optionName.length();
		int pos = strLine.indexOf(optionName);
		if(pos == -1)
			return "";
		//aby wejsc w parsowana zmienna w strLine
		result = strLine.substring(len + pos).trim();
		if(result.length() == 0)
			return result;
		//wylucz roznego rodzaju separatory
		int beginIndex = 0;
		if(result.charAt(0) == '=')
		{
			beginIndex++;
		}
		else if(result.charAt(0) == '-')
		{
			beginIndex++;
		}
		else if(result.charAt(0) == ':')
		{
			beginIndex++;
		}
		result = result.substring(beginIndex).trim();
		
		for(int i = 0; i<result.length();++i)
		{
			char znak = result.charAt(i);
			if(Character.isWhitespace(znak)
					|| znak == ';')
			{
				result = result.substring(0, i);
			}
		}
		
		return result;
	}

	/** Zwraca wartosc opcji optionName z linii strLine jako int,
	 *  0 gdy wartosc nie jest liczba
	 * @param optionName Nazwa opcji rozpoczynajacej wartosc
	 * @param strLine
	 */
	public static int parseOptionInt(String optionName, String strLine)
	{
		int result = 0;
		try
		{
			String opt = parseOption(optionName, strLine);
			result = Integer.parseInt(opt);
			
		}
		catch(NumberFormatException exc)
		{
		}
		
		return result;
	}

	/** zamienia wejsciowa wartosc (w setnych czesciach) na postac z kropka
	 * @param value
	 * @return
	 */
	public static String getValueWithDot(int value)
	{
		String kropka = (value < 0)?"-":"";
		if(value < 0)
			value = -value;

		return kropka + (value/100) + '.' + ((value%100) < 10 ? "0" : "") + (value%100);
	}
	
	/** zamienia wejsciowa wartosc (w tysiecznych czesciach) na postac z kropka
	 * z dokladnoscia do setnych
	 * @param val
	 * @return
	 */
	public static String miliValueWithDot(int val)
	{
		String znak = (val < 0)?"-":"";
		if(val < 0)
			val = -val;
		int frac = (val%1000)/10;
		return znak + (val/1000) + "." + ((frac >= 0 && frac < 10) ? "0" : "") + frac;
	}

	public static int setLoByte(int value, byte bajt)
	{
		value &= ~0x00ff;
		value |= bajt & 0xff;
		
		return value;
	}
	
	public static int setHiByte(int value, byte bajt)
	{
		int tmp = (bajt << 8) & 0xff00;
		value &= ~0xff00;
		value |= tmp;
		
		return value;
	}
	
	public static int toUnsignedByte(byte val)
	{
		return val & 0xff;
	}
	
    public static String splitLongString(String str, int maxChunkLength) {
        StringBuilder result = new StringBuilder();
        int i = 0, chunk = 0;
        char znak;
        while (i < str.length()) {
            znak = str.charAt(i++);
            result.append(znak);
            if(znak == ' ') {
                chunk = 0;
            }
            if (++chunk >= maxChunkLength) {
                chunk = 0;
                result.append(' ');
            }
        }
        return result.toString();
    }
}
