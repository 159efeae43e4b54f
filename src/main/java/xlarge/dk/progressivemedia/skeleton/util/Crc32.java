/*
 * Computes a 32-bit checksum of a string through a 256-entry table; buildTable must run before
 * checksum, or the null table throws a NullPointerException.
 */
package xlarge.dk.progressivemedia.skeleton.util;

/*
 *  Purpose: Computes a 32 bit crc of a string
 */

public final class Crc32
{
	private static int[] table;

	private static int crc;

	public static int checksum(String lookupKey)
	{
		char currentChar;

		int crcLookup;

		crc = 0XFFFFFFFF;

		for(int i = 0; i < lookupKey.length(); i++)
		{
			currentChar = lookupKey.charAt(i);

			// Only each char's low 8 bits reach the index, so chars with the same low byte give
			// the same result.
			crcLookup = (crc ^ currentChar) & 0XFF;

			crc = (crc >> 8) ^ table[crcLookup];
		}

		return crc;
	}

	public static void buildTable()
	{
		int crc;

		table = new int[256];

		for(int i = 0; i <= 0XFF; i++)
		{
			crc = i;

			for(int j = 8; j > 0; j--)
			{
				if((crc & 1) == 1)
				{
					crc = (crc >> 1) ^ 0XEDB88320;
				}
				else
				{
					crc = crc >> 1;
				}
			}

			table[i] = crc;
		}
	}
}
