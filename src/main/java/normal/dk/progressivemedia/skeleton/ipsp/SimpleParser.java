/*
 * Parse cleans the input by cutting block comments and decoding ampersands, then splits it at
 * semicolons and hands each piece to parseItem, which splits at the first '='.
 * ParseAndFindResourceForKey runs Parse and walks the result for matches of a key. The class keeps
 * no state, so every call reparses the whole input.
 */
package normal.dk.progressivemedia.skeleton.ipsp;

/**
 * Parses the store's item data: a semicolon-separated list of key=value items, from which block
 * comments are removed and escaped ampersands decoded first.
 */
public class SimpleParser
{
    public static String Format(SimpleParseItem x)
    {
        return "key = '" + x.key + "'" + " res = '" + x.res + "'";
    }

    /**
     * The array has one slot per '=' in the input, so a value holding another '=' leaves a
     * trailing null; an item without '=' is not stored.
     */
    public static SimpleParseItem[] Parse(String input)
    {
        String xIn = stripSpecialChars(stripComments(input));

        int numKeys = 0;
        // An item needs at least one '=', so this count never falls below the number of items
        // stored and the array cannot overflow.
        for (int p = xIn.indexOf('='); p != -1; p = xIn.indexOf('=', p + 1))
        {
            numKeys++;
        }

        SimpleParseItem[] res = new SimpleParseItem[numKeys];
        int r = 0;
        int p = xIn.indexOf(';');
        while (p != -1)
        {
            // Trace for "a=1;x;b=2": "a=1" is stored in slot 0, "x" gives null and is skipped, and
            // the loop leaves "b=2" for the final item.
            SimpleParseItem item = parseItem(xIn.substring(0, p));
            if (item != null)
            {
                res[r++] = item;
            }
            xIn = xIn.substring(p + 1);
            p = xIn.indexOf(';');
        }

        // The text after the last semicolon is the final item; an empty one is not stored.
        SimpleParseItem last = parseItem(xIn);
        if (last != null)
        {
            res[r] = last;
        }
        return res;
    }

    /**
     * iAnswer is zero-based: 0 returns the first value for findKey, 1 the second; null if there
     * are not that many.
     */
    public static String ParseAndFindResourceForKey(String input, String findKey, int iAnswer)
    {
        SimpleParseItem[] parse = Parse(input);
        int count = 0;
        for (int i = 0; i < parse.length; i++)
        {
            // Null slots, left when fewer items than '=' signs were stored, are skipped before key
            // is read.
            if (parse[i] != null && parse[i].key.equals(findKey) && ++count == iAnswer + 1)
            {
                return parse[i].res;
            }
        }
        return null;
    }

    /**
     * Splits at the first '=', so for "a=b=c" the key is "a" and the value "b=c"; null without '='.
     */
    private static SimpleParseItem parseItem(String s)
    {
        int p = s.indexOf('=');
        if (p == -1)
        {
            return null;
        }
        SimpleParseItem res = new SimpleParseItem();
        res.key = s.substring(0, p);
        res.res = s.substring(p + 1);
        return res;
    }

    private static String stripComments(String input)
    {
        String res = input;
        int start = res.indexOf("/*");
        while (start != -1)
        {
            int end = res.indexOf("*/", start + 2);
            if (end == -1)
            {
                // an unclosed comment runs to the end of the input
                end = res.length() - 2;
            }
            res = res.substring(0, start) + res.substring(end + 2);
            start = res.indexOf("/*");
        }
        // Trimming here and again in stripSpecialChars removes outer whitespace only. Spaces
        // around '=' or ';' inside the text stay in keys and values.
        return res.trim();
    }

    /**
     * Only "&amp;" is decoded: "a&amp;b" becomes "a&b".
     */
    private static String stripSpecialChars(String input)
    {
        String res = input;
        int pos = res.indexOf("&amp;");
        while (pos != -1)
        {
            // The search restarts from the start of the result, so "&amp;amp;" is decoded twice,
            // down to "&".
            res = res.substring(0, pos) + "&" + res.substring(pos + 5);
            pos = res.indexOf("&amp;");
        }
        return res.trim();
    }
}
