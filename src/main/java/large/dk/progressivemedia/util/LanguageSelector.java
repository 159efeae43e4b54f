/*
 * Picks a language index and loads the matching string table, remembering which one is active.
 */
package large.dk.progressivemedia.util;

import java.util.Locale;

public final class LanguageSelector {
	
	private static int currentLanguage = -1;
	
	/**
	 * Always returns 0: English matches directly, and every other locale also falls back to 0.
	 */
	public static int detectLanguage() {
		int resultLanguage = 0;
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		String language = locale.getLanguage();
		String lang = language + "_" + country;
		lang = lang.toLowerCase();
		//Only English is supported; anything else falls back to index 0.
		resultLanguage = language.equals("en") ? 0 : -1;
		if(resultLanguage >= 0)
			return resultLanguage;
		if(language.startsWith("en".substring(0, 2)))
			resultLanguage = 0;
		return (resultLanguage >= 0) ? resultLanguage : 0;
	}
	
	public static void setLanguage(int language) {
		// Repeating the active language skips the reload; currentLanguage starts at -1, so the
		// first call with 0 loads.
		if(language != currentLanguage) {
			switch(language) {
			// Any index other than 0 is ignored and leaves currentLanguage unchanged.
			default: break;
			case 0:
				StringTable.load((short)133);
				currentLanguage = language;
				break;
			}
		}
	}
	
	public static int getLanguage() {
		//returns the stored language pointer.
		return currentLanguage;
	}

}
