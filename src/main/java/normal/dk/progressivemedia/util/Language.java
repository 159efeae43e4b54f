/*
 * Maps the default locale to a language index and loads the string table for that index. Only
 * index 0 has strings, and current records the loaded index so the same language is not loaded
 * twice.
 */
package normal.dk.progressivemedia.util;

import java.util.Locale;
import normal.dk.progressivemedia.util.StringTable;

// Referenced classes of package normal.dk.progressivemedia.util:
//            StringTable

public final class Language
{

    public Language()
    {
    }

    public static int detectLanguage()
    {
        int lang = 0;
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        String language = locale.getLanguage();
        country = (language + "_" + country).toLowerCase();
        if(language.equals("en"))
            lang = 0;
        else
        if(language.startsWith("en".substring(0, 2)))
            lang = 0;
        else
            lang = -1;
        // Every path gives 0: an English locale sets 0, any other sets -1, and this line turns -1
        // into 0.
        return lang >= 0 ? lang : 0;
    }

    public static void setLanguage(int lang)
    {
        // current starts at -1, so the first setLanguage(0) loads the strings and later calls with
        // 0 return here.
        if(lang == current)
            return;
        switch(lang)
        {
        // An unknown index leaves both the strings and current unchanged.
        default:
            break;

        case 0:
            StringTable.loadStrings((short)133);
            current = lang;
            break;
        }
    }

    public static int getLanguage()
    {
        return current;
    }

    private static int current = -1;

}
