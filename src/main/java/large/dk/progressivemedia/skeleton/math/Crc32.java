/*
 * Hashes a string with a table-driven CRC loop over the low byte of each char. buildTable must run
 * first to fill the shared 256-entry table. The running value lives in a static field that all
 * callers share.
 */
package large.dk.progressivemedia.skeleton.math;

public final class Crc32
{
    private static int[] table;
    private static int crc;

    public static int compute(String str)
    {
        crc = -1;

        for (int i = 0; i < str.length(); ++i)
        {
            char ch = str.charAt(i);
            int index = crc >> 8;
            // Only the low 8 bits of the char mixed with the register pick the table entry, so
            // chars above 255 share entries with their low byte.
            int value = table[(ch ^ crc) & 0xFF];
            crc = value ^ index;
        }

        return crc;
    }

    public static void buildTable()
    {
        table = new int[256];
        int i = 0;

        for (i = 0; i <= 255; ++i)
        {
            int crc = i;

            for (int j = 8; j > 0; --j)
            {
                if ((crc & 1) == 1)
                {
                    crc = (crc >> 1) ^ 0xEDB88320;
                }
                else
                {
                    crc >>= 1;
                }
            }

            table[i] = crc;
        }
    }
}
