/*
 * Normalises single characters of a string into a copy of the same length, and splits a string on
 * a multi-character delimiter. splitByDelimiter scans the string twice with identical matching
 * logic, first to size the result array and then to fill it, so the two loops must stay in step.
 */
package xlarge.dk.progressivemedia.skeleton.util;

/*
 *  Purpose: Helpers for normalising and splitting text
 */

public final class TextUtils2
{
	public static String poundSign = "\u00a3";

	public static String normalizeText(String phrase)
	{
		char[] normalText = new char[phrase.length()];

		for(int count = 0; count < phrase.length(); count++)
		{
			normalText[count] = phrase.charAt(count);

			switch(normalText[count])
			{
				case '!':
				{
					normalText[count] = '!';
					break;
				}

				case 8364:
				{
					normalText[count] = 177;
					break;
				}

				case 8211:
				{
					normalText[count] = '-';
					break;
				}

				case 8220:
				case 8221:
				{
					normalText[count] = '\'';
					break;
				}

				case 163:
				{
					normalText[count] = 163;
					break;
				}

				default:
				{
					break;
				}
			}

			// Runs after the switch, so both a plain '-' and code 8211 end as a space; a, char
			// 8211, b gives "a b".
			if(normalText[count] == 45)
			{
				normalText[count] = ' ';
			}

		}

		String normalString = new String(normalText);

		return normalString;
	}

	public static String[] splitByDelimiter(String mainString, String stringToFind)
	{
		String returnString[] = null;

		int numberOfStrings = 0;

		int startIndex = 0;
		int initialIndex = 0;
		int count = 0;

		int targetCount = 0;

		// First pass: count the non-empty pieces
		for(int i = 0; i < mainString.length(); i++)
		{
			// targetCount holds how many delimiter chars have matched in a row; a mismatch resets
			// it to zero.
			if(mainString.charAt(i) == stringToFind.charAt(targetCount))
			{
				targetCount++;
			}
			else
			{
				targetCount = 0;
			}

			if(targetCount == stringToFind.length())
			{
				initialIndex = i - targetCount + 1;
			}
			else if(i == mainString.length() - 1)
			{
				// On the last char, without a full match the piece runs to the string end and
				// keeps any trailing partial delimiter; "ab:" split on "::" gives "ab:".
				initialIndex = mainString.length();
			}
			else
			{
				initialIndex = -1;
			}

			if(initialIndex != -1)
			{
				// Empty pieces are skipped; "a,,b" split on "," counts only "a" and "b" and gives
				// a two-element array, and an empty mainString gives a zero-length array.
				if(initialIndex - startIndex > 0)
				{
					count++;
				}

				startIndex = i + 1;
				targetCount = 0;
			}
		}

		numberOfStrings = count;

		returnString = new String[numberOfStrings];

		startIndex = 0;
		count = 0;
		targetCount = 0;

		// Second pass: fill in the pieces
		for(int i = 0; i < mainString.length(); i++)
		{
			if(mainString.charAt(i) == stringToFind.charAt(targetCount))
			{
				targetCount++;
			}
			else
			{
				targetCount = 0;
			}

			if(targetCount == stringToFind.length())
			{
				initialIndex = i - targetCount + 1;
			}
			else if(i == mainString.length() - 1)
			{
				initialIndex = mainString.length();
			}
			else
			{
				initialIndex = -1;
			}

			if(initialIndex != -1)
			{
				if(initialIndex - startIndex > 0)
				{
					returnString[count] = mainString.substring(startIndex, initialIndex);

					count++;

					if(count >= numberOfStrings)
					{
						return returnString;
					}
				}

				startIndex = i + 1;
				targetCount = 0;
			}
		}

		return returnString;
	}
}
