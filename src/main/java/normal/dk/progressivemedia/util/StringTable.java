/*
 * Loads every string from bundle resource 133 into an array of blocks of entries, then returns
 * them by packed id. loadStrings reads a character width, a block count and a skipped index area.
 * Then, for each block, it reads an entry count, a length table and the characters. A failed seek
 * leaves strings null.
 */
package normal.dk.progressivemedia.util;

import normal.dk.progressivemedia.cache.BundleReader;

public final class StringTable
{

    public StringTable()
    {
    }

    // upper 16 bits select the block, lower 16 bits the entry
    public static String getString(int id)
    {
        // For example, id 0x00020005 reads block 2, entry 5. This throws if no table is loaded or
        // the id is out of range.
        return strings[id >> 16][id & 0xffff];
    }

    // the table is always read from resource 133
    public static void loadStrings(short resourceId)
    {
        // A failed seek sets strings to null, which drops any table loaded before.
        if(!BundleReader.seekTo((short)133))
            strings = null;
        else
        {
            // A value of 1 means each character is one unsigned byte. Any other value reads
            // two-byte unsigned characters.
            int charSize = BundleReader.readUnsignedByte();
            int numBlocks = BundleReader.readUnsignedByte();
            // The int is read first, then that many bytes plus 4 for each block after the first
            // are skipped. With 3 blocks and an int of 10, 18 bytes are skipped.
            BundleReader.skipBytes((numBlocks - 1) * 4 + BundleReader.readInt());
            strings = new String[numBlocks][];
            int arrayLengths[][] = new int[numBlocks][];
            for(int i = 0; i < numBlocks; i++)
            {
                // The entry count is unsigned, so a block holds at most 65535 strings.
                int block = BundleReader.readUnsignedShort();
                arrayLengths[i] = new int[block];
                strings[i] = new String[block];
                for(int j = 0; j < block; j++)
                {
                    // Each entry gives its length in characters, followed by a second short that
                    // is read and thrown away.
                    arrayLengths[i][j] = BundleReader.readUnsignedShort();
                    BundleReader.readUnsignedShort();
                }

                for(int j = 0; j < block; j++)
                {
                    // All of a block's lengths come before any of its characters, so the text is
                    // read in a second pass.
                    char chars[] = new char[arrayLengths[i][j]];
                    if(charSize == 1)
                    {
                        for(int k = 0; k < arrayLengths[i][j]; k++)
                            chars[k] = (char)BundleReader.readUnsignedByte();

                    } else
                    {
                        for(int k = 0; k < arrayLengths[i][j]; k++)
                            chars[k] = (char)BundleReader.readUnsignedShort();

                    }
                    String text = new String(chars);
                    strings[i][j] = text;
                }

            }

            // Reached only after a successful seek, once every block has been read.
            BundleReader.release();
        }
    }

    public static String strings[][];
    private static short loadedId = -1;

}
