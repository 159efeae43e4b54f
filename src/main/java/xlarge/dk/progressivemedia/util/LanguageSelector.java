/*
 * Picks a language index and loads the matching string table through StringTable.load; 0 is the
 * only index setLanguage acts on.
 */
package xlarge.dk.progressivemedia.util;

import java.util.Locale;

public final class LanguageSelector
{
	private static int currentLanguage;

	public static int detectLanguage() {
		int lang = 0;
		final Locale locale = Locale.getDefault();
		final String country = locale.getCountry();
		final String language = locale.getLanguage();
		final String key = (language + "_" + country).toLowerCase();
		// "en" and languages starting with "en" map to 0, and every other language falls back to
		// lang, which is also 0, so the result is always 0.
		final int index = (language.equals("en")) ? 0 : (language.startsWith("en".substring(0, 2)) ? 0 : -1);
		return (index >= 0) ? index : lang;
	}

	public static void setLanguage(final int language) {
        // currentLanguage starts at -1, so the first call with 0 loads the table, while a repeat
        // call with 0 does nothing and any other value changes nothing.
        if (language != LanguageSelector.currentLanguage) {
            switch (language) {
		        case 0:
                    StringTable.load((short)133);
                    LanguageSelector.currentLanguage = language;
		    		break;
		    	default:
		    		break;
		    }
		}
	}
    
    public static int getLanguage() {
        return LanguageSelector.currentLanguage;
    }

	static {
		LanguageSelector.currentLanguage = -1;
	}
}
