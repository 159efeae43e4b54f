/*
 * Parses text made of key=value items separated by semicolons into SimpleParseItem arrays. Block
 * comments are removed and escaped ampersands are decoded first. Parse sizes its array by counting
 * '=' characters, then splits the text on ';'. ParseAndFindResourceForKey searches the resulting
 * array. The two boolean helpers read yes/no/true/false text.
 */
package large.dk.progressivemedia.skeleton.ipsp;

public class SimpleParser
{
    /**
     * Case and surrounding whitespace are ignored, so " YES " counts. Null gives false.
     */
    public static boolean IsValueBoolean(String val)
    {
        boolean b = false;
        
        if (val != null)
        {
            val = val.toLowerCase().trim();

            if (val.equals("yes") || val.equals("no") || val.equals("true") || val.equals("false"))
            {
                b = true;
            }
        }
        
        return b;
    }
    
    /**
     * Returns defaultRes for null or any unrecognised text such as "maybe". Otherwise it matches
     * the same four words as IsValueBoolean, ignoring case.
     */
    public static boolean GetValueAsBoolean(String result, boolean defaultRes)
    {
        boolean b = defaultRes;
        
        if (result != null)
        {
            // strip whitespace
            result = result.toLowerCase().trim();

            if (result.equals("yes") || result.equals("true"))
            {
                b = true;
            }
            else if (result.equals("no") || result.equals("false"))
            {
                b = false;
            }
        }
        
        return b;
    }
    
    /**
     * For key "a" and res "1" this gives key = 'a' res = '1'. A null field prints as null through
     * string concatenation.
     */
    public static String Format(SimpleParseItem x)
    {
        String res = "";
        
        res += "key = '"+x.key+"'";
        res += " res = '"+x.res+"'";
        
        return res;
    }
    
    public static SimpleParseItem[] Parse(String input)
    {
        String xIn = input;
            
        // strip all comments
        xIn = stripComments(xIn);

        // strip special characters
        xIn = stripSpecialChars(xIn);

        final int MAX_ITEMS = 999;
        int numKeys = 0;

        // The array length is the number of '=' characters, and counting stops at 999. An item
        // holding two '=' fills one slot but is counted twice, so trailing slots can stay null.
        int p = -1;

        // count number of keys
        for (int i=0; i<MAX_ITEMS; i++)
        {
            int c = '=';
            p += 1;
            p = xIn.indexOf(c, p);
            if (p == -1)
            {
                // none left
                break;
            }
            else
            {
                numKeys++;
            }
        }

        // create results data items
        SimpleParseItem[] res = new SimpleParseItem[numKeys];

        // parse in all results
        int r = 0;

        // Each ';' ends an item. For "a=1;b=2" the loop parses "a=1" and leaves "b=2", and the
        // code after the loop parses that tail.
        p = xIn.indexOf(';');

        while (p != -1)
        {
            String resItem = xIn.substring(0, p);
            
            // parse out the key and resource
            SimpleParseItem si = parseItem(resItem);
            
            // An item without '=' gives null here; it is skipped and takes no slot.
            if (si != null)
            {
                res[r] = si;
                r++;
            }

            xIn = xIn.substring((p + 1));
            
            p = xIn.indexOf(';');
        }
        
        SimpleParseItem last = parseItem(xIn);
        
        if (last != null)
        {
            res[r] = last;
        }
        
        return res;
    }
    
    public static String ParseAndFindResourceForKey(String input, String findKey, int iAnswer)
    {
        SimpleParseItem[] parse = Parse(input);
        String res = null;
        int count =0;
        
        for(int i=0; i<parse.length; i++)
        {
            // Keys are compared exactly, with case. The null check skips slots that were never
            // filled.
            if (parse[i] != null && parse[i].key.equals(findKey))
            {
                count++;
                
                // iAnswer is a zero-based occurrence index. For "k=x;k=y", iAnswer 1 returns "y".
                // The result stays null when the key occurs fewer times.
                if (count == iAnswer+1)
                {
                    res = parse[i].res;
                    break;
                }
            }
        }
        
        return res;
    }
    
    private static SimpleParseItem parseItem(String s)
    {
        SimpleParseItem res = null;
        
        // Splits at the first '=' and trims nothing, so "a=1; b=2" yields key " b". For "x=y=z"
        // the key is "x" and res is "y=z".
        int p2 = s.indexOf('=');
        if (p2 != -1)
        {
            res = new SimpleParseItem();
            
            res.key = s.substring(0, p2);
            res.res = s.substring(p2+1);
        }
        
        return res;
    }
    
    public static String stripComments(String input)
    {
        String resStrip = input;
        int pComment = resStrip.indexOf("/*");
        while (pComment != -1)
        {
            int pCommentEnd = resStrip.indexOf("*/", pComment + 2);
            if (pCommentEnd == -1)
            {
                // an unclosed comment runs to the end of the input
                pCommentEnd = resStrip.length() - 2;
            }
            
            if (pComment > 0)
            {
                resStrip = resStrip.substring(0, pComment)+resStrip.substring(pCommentEnd+2);
            }
            else
            {
                resStrip = resStrip.substring(pCommentEnd+2);
            }

            pComment = resStrip.indexOf("/*");
        }
        return resStrip.trim();
    }
    
    /**
     * Only "&amp;" is decoded; "a&amp;b" becomes "a&b".
     */
    public static String stripSpecialChars(String inputStr)
    {
        // Replace escaped ampersands with a plain '&'
        int pos = inputStr.indexOf("&amp;");
        // The search restarts from the start after each replacement, so "&amp;amp;" is decoded
        // twice and ends as "&".
        while (pos != -1)
        {
            String lhs = inputStr.substring(0, pos);
            String rhs = inputStr.substring(pos+5);
            
            inputStr = lhs+"&"+rhs;
            
            pos = inputStr.indexOf("&amp;");
        }
        
        return inputStr.trim();
    }
}
