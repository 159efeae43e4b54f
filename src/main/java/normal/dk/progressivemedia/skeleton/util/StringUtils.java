/*
 * Cleans up text and splits it. normalizeText maps a few characters one for one to replacements,
 * then turns every hyphen into a space, keeping the length. splitString cuts on a whole separator
 * string in two identical passes: the first counts non-empty tokens to size the array, the second
 * fills it.
 */
package normal.dk.progressivemedia.skeleton.util;

public final class StringUtils {
	public static String poundSign = "\243";

	public static String normalizeText(String input) {
		char output[] = new char[input.length()];
		for (int i = 0; i < input.length(); i++) {
			char curChar = input.charAt(i);
			switch (curChar) {
				case 8211:
					curChar = ((char) 45);
					break;

				case 33:
					curChar = ((char) 33);
					break;

				case 163:
					curChar = (char) 163;
					break;

				case 8364:
					curChar = ((char) 177);
					break;

				case 8220:
				case 8221:
					curChar = ((char) 39);
					break;
			}
			output[i] = curChar;
			// This also catches the hyphens that case 8211 produced, so those characters come out
			// as spaces.
			if (output[i] == '-') {
				output[i] = ' ';
			}
		}

		return new String(output);
	}

	public static String[] splitString(String input, String separator) {
		int separatorLen = 0;
		int lastSplitPos = 0;
		int tokenCount = 0;
		// Empty tokens, whether between adjacent separators or at either end, are never counted.
		// Splitting a,,b on a comma gives a and b, and an empty input gives an empty array.
		for (int i = 0; i < input.length(); i++) {
			if (input.charAt(i) == separator.charAt(separatorLen)) {
				separatorLen++;
			} else {
				separatorLen = 0;
			}
			int splitTokenEnd = -1;
			if (separatorLen == separator.length()) {
				splitTokenEnd = (i - separatorLen) + 1;
			} else if (i == (input.length() - 1)) {
				splitTokenEnd = input.length();
			}
			if (splitTokenEnd != -1) {
				int checkLen = splitTokenEnd - lastSplitPos;
				if (checkLen > 0) {
					tokenCount++;
				}
				lastSplitPos = i + 1;
				separatorLen = 0;
			}
		}

		String tokens[] = new String[tokenCount];
		separatorLen = 0;
		lastSplitPos = 0;
		int tokenIdx = 0;
		for (int i = 0; i < input.length(); i++) {
			if (input.charAt(i) == separator.charAt(separatorLen)) {
				separatorLen++;
			} else {
				separatorLen = 0;
			}
			int splitTokenEnd = -1;
			if (separatorLen == separator.length()) {
				splitTokenEnd = (i - separatorLen) + 1;
			} else if (i == (input.length() - 1)) {
				splitTokenEnd = input.length();
			}
			if (splitTokenEnd != -1) {
				int checkLen = splitTokenEnd - lastSplitPos;
				if (checkLen > 0) {
					tokens[tokenIdx++] = input.substring(lastSplitPos, splitTokenEnd);
					if (tokenIdx >= tokenCount)
						break;
				}
				lastSplitPos = i + 1;
				separatorLen = 0;
			}
		}

		return tokens;
	}

}
