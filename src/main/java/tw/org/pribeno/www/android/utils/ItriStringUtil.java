/*
 * Small string helpers: an emptiness test, Taiwan phone-number normalisation and separator
 * insertion.
 */
package tw.org.pribeno.www.android.utils;

public class ItriStringUtil {
	public static boolean isNullOrEmpty(String v)
	{
		if (v == null || v.length() <= 0){
			return true;
		}else
		{
			return false;
		}
	}
	
	public static String getTWPhoneNumber(String v)
	{
		String result = v;
		
		// "+886912345678" becomes "0912345678". The two prefix checks never both match, and a null
		// input throws NullPointerException.
		if(v.startsWith("+886"))
		{
			String tmp = v.substring(4, v.length());
			result = "0" + tmp;
		}
		
		if(v.startsWith("886"))
		{
			String tmp = v.substring(3, v.length());
			result = "0" + tmp;			
		}
		
		return result;
	}
	
	public static String insertAt(int pos, String text, String seperator)
	{
		String result = null;
		// pos must lie from 0 to the text length. insertAt(2, "ABCD", "-") gives "AB - CD".
		result = text.substring(0, pos) + " " + seperator + " " + text.substring(pos);
		
		return result;
	}
}
