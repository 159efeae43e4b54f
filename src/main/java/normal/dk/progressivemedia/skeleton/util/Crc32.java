/*
 * Computes a table-driven 32-bit checksum of a string from each char's low byte; initTable must
 * run first to fill the 256-entry table that checksum reads.
 */
package normal.dk.progressivemedia.skeleton.util;

public final class Crc32
{
	private static int[] table;

	private static int crc;

	public static int checksum(final String text)
	{
		crc = -1;

		for (int n = 0; n < text.length(); n++)
		{
			final char temp = text.charAt(n);
			crc = crc >> 8 ^ table[(temp ^ crc) & 0xFF];
		}

		return crc;
	}

	public static void initTable()
	{
		table = new int[256];

		int l;
		int n;
		int c;

		for (n = 0; n <= 255; n++)
		{
			c = n;
			for (l = 8; l > 0; --l)
			{
				if ((c & 1) == 1)
				{
					c = 0xEDB88320 ^ c >> 1;
				} else
				{
					c = c >> 1;
				}

			}
			table[n] = c;
		}
	}
}
