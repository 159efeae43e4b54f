package xlarge.dk.progressivemedia.skeleton.ipsp;

public class SimpleParser
{

	public SimpleParser()
	{
	}
		
	public static String Format(SimpleParseItem item)
	{
		return "key = '" + item.key + "' res = '" + item.res + "'";
	}

	/**
	 * Matching ignores case and surrounding spaces. Any other value, or null, returns the default.
	 */
	public static boolean GetValueAsBoolean(String value, boolean defaultValue) {
		if (value != null)
		{
			value = value.toLowerCase().trim();
			if (value.equals("yes") || value.equals("true")) {
				defaultValue = true;
			}
			else if (value.equals("no") || value.equals("false")) {
				defaultValue = false;
			}
		}
		return defaultValue;
	}
	
	public static boolean IsValueBoolean(String value)
	{
		boolean result = false;
		if (value != null)
		{
			value = value.toLowerCase().trim();
			if (value.equals("yes") || value.equals("no") || value.equals("true") || value.equals("false")) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Splits "key=value;key=value" text into items. The array is sized by the count of '=' signs;
	 * an entry with no '=' takes no slot, and a value holding a second '=' leaves a null slot at
	 * the end.
	 */
	public static SimpleParseItem[] Parse(String rawData_)
	{
		int numItems = 0;
		int pos = -1;
	
		String rawData = stripSpecialChars(stripComments(rawData_));
		
		// count the '=' signs (at most 999) to size the array
		while (true)
		{
			// Stops counting at 999 items.
			if (numItems > 998)
				break;
			pos++;
			pos = rawData.indexOf('=', pos);
			
			if (pos == -1)			
				break;
			numItems++;
		}

		
		// create the actual array
		SimpleParseItem items[] = new SimpleParseItem[numItems];
	
		// parse
		pos = 0;
		int iter = 0;
		while (true)
		{
			pos = rawData.indexOf(';');
			if (pos == -1)
				break;

			// Entries are cut at every ';' in turn; the text after the last ';' is parsed on its
			// own below. An entry without '=' is skipped.
			SimpleParseItem item = parseItem(rawData.substring(0, pos));
			if (item != null)
				items[iter++] = item;
			rawData = rawData.substring(pos+1);
		}		
		SimpleParseItem thisItem = parseItem(rawData);
		if (thisItem != null)			
			items[iter] = thisItem;
				
		return items;
	}
	
	// Searches through `parserData` for the given occurrence of key `key`
	// Returns value of said key or null if the key is not found
	public static String ParseAndFindResourceForKey(String parserData, String key, int occurance)
	{
		SimpleParseItem items[] = Parse(parserData);
		int oc = 0;
		for (int i = 0; i < items.length; i++)
		{		
			if (items[i] != null && items[i].key.equals(key)) 
			{
				oc++;
				// The occurrence index starts at zero: 0 returns the first match.
				if (oc == (occurance+1))
					return items[i].res;
			}
		}
		return null;
	}
	
	private static SimpleParseItem parseItem(String data)
	{
		SimpleParseItem res = null;
		// Splits at the first '=', so "a=b=c" gives the key "a" and the value "b=c".
		int pos = data.indexOf('=');
		if (pos != -1)
		{
			res = new SimpleParseItem();
			res.key = data.substring(0, pos);
			res.res = data.substring(pos+1);					
		}	
		return res;
	}
	
	public static String stripComments(String input)
	{
		String source = input;
		int pos = source.indexOf("/*");
		if (pos != -1){
			do
			{
				 // strip out the comments straight away so we don't have to check for them later.
				int pos2 = source.indexOf("*/", pos + 2);
				// an unclosed comment runs to the end of the input
				if (pos2 == -1)
					pos2 = source.length() - 2;
				if (pos > 0) // comment after other text
				{
					String part1 = source.substring(0, pos);
					part1 += source.substring(pos2+2);		
					source = part1;
				}
				else // comment at the start
					source = source.substring(pos2 + 2);
				
				pos = source.indexOf("/*");
			
			}while (pos != -1);
		}
		
		return source.trim();
	}

	public static String stripSpecialChars(String input)
	{
		String result = input;
		// this will convert any instances of &amp; back to just a single &
		int pos = result.indexOf("&amp;");	
		if (pos != -1)
		{
			String finaltext = "";		
			while (true)
			{
				if (pos > 0)
				{
					String firsthalf = result.substring(0, pos);
					String lasthalf = result.substring(pos + 5);
					finaltext = firsthalf + "&" + lasthalf;
				}
				else
				{
					finaltext = "&" + result.substring(5);			
				}
			
				pos = finaltext.indexOf("&amp;");
				if (pos == -1)
					break;
				
				result = finaltext;
				
			}
			result = finaltext;
		}

		return result.trim();
	}

}
