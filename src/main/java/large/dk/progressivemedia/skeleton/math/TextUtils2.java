package large.dk.progressivemedia.skeleton.math;

public final class TextUtils2 {

	public static String POUND_SIGN = "\u00A3";

	public static String normalizeText(String rawText) {
		// Replaces typographic characters with displayable ones; dashes end up as spaces
		char[] cString = new char[rawText.length()];
		for (int i = 0; i < rawText.length(); i++) {
			char c = rawText.charAt(i);
			switch (c) // normalize quotes
			{
				case '\u201C' : // left double quotation mark
				case '\u201D' : // right double quotation mark
					c = '\'';
					break;
				// Mapping the euro sign to plus/minus implies the font stores that glyph in this
				// slot.
				case '\u20AC' : // euro sign, mapped to the plus/minus symbol
					c = '\u00B1';
					break;
				case '\u2013' : // en dash
					c = '-';
					break;
				case '\u00A3' : // pound sign
					c = '\u00A3';
					break;
				case '!' : // exclamation mark
					c = '!';
					break;
			}

			cString[i] = c;
			// Runs after the switch, so en dashes mapped to '-' also become spaces.
			if (cString[i] == '-') cString[i] = ' ';
		}
		return new String(cString);
	}

	/**
	 * The delimiter must be non-empty; matching restarts without backtracking, so overlapping
	 * prefixes such as "aab" with delimiter "ab" can be missed.
	 */
	public static String[] splitOnDelimiter(String haystack, String delimiter) {
		// Splits haystack on delimiter, skipping empty parts
		int last = 0;
		int count = 0;
		int matchOffset = 0;

		for (int i = 0; i < haystack.length(); i++) {
			if (haystack.charAt(i) == delimiter.charAt(matchOffset)) {
				++matchOffset;
			} else {
				matchOffset = 0;
			}
			int foundStart = matchOffset == delimiter.length()
					? i - matchOffset + 1
					: i == haystack.length() - 1
					? haystack.length()
					: -1;
			if (foundStart != -1) {
				if (foundStart-last > 0) {
					++count;
				}
				last = i + 1;
				matchOffset = 0;
			}
		}

		// The second pass repeats the first exactly, so the array holds exactly count parts.
		String[] rv = new String[count];
		last = 0;
		matchOffset = 0;
		int rvPtr = 0;
		for (int i = 0; i < haystack.length(); i++) {
			if (haystack.charAt(i) == delimiter.charAt(matchOffset)) {
				++matchOffset;
			} else {
				matchOffset = 0;
			}
			int foundStart = matchOffset == delimiter.length()
					? i - matchOffset + 1
					: i == haystack.length() - 1
					? haystack.length() 
					: -1;
			if (foundStart != -1) {
				if (foundStart-last > 0) {
					String item = haystack.substring(last, foundStart);
					rv[rvPtr++] = item;
					if (rvPtr >= count) {
						return rv;
					}
				}
				last = i + 1;
				matchOffset = 0;
			}
		}
		return rv;
	}

}
