/*
 * Loads tables of strings from archive entry 133 and serves them by packed index. load reads a
 * header and skips ahead. For each table it then reads a string count, a pair of length values per
 * string and the characters, building strings[table][string]. If the entry cannot be found,
 * strings is set to null, so getString only works after a successful load.
 */
package xlarge.dk.progressivemedia.util;

import xlarge.dk.progressivemedia.cache.ArchiveReader;

public final class StringTable
{
	public static String[][] strings;
	private static short loadedLanguage;

	// The high 16 bits select the table, the low 16 bits the string within it
	public final static String getString(final int index) {
		return StringTable.strings[index >> 16][0xFFFF & index];
	}

	public final static void load(final short language) {
        if (!ArchiveReader.seek((short)133)) {
			StringTable.strings = null;
		}
		else {
            final int type = ArchiveReader.readUnsignedByte();
			final int numTables = ArchiveReader.readUnsignedByte();
			final int totalLength = ArchiveReader.readInt();
			// Example: with 3 tables and totalLength 100, 108 bytes are skipped before the first
			// table's count.
			final int skipBytes = totalLength + (numTables - 1) * 4;

            ArchiveReader.skip(skipBytes);

			StringTable.strings = new String[numTables][];

			int[][] stringLengths = new int[numTables][];

			for (int i = 0; i < numTables; ++i) {
                
				final int numStrings = ArchiveReader.readUnsignedShort4();
                
				stringLengths[i] = new int[numStrings];
				StringTable.strings[i] = new String[numStrings];

				// Each string has two length values; only the first sizes the string, and the
				// second is read just to move past it.
				for (int n = 0; n < numStrings; ++n) {
					stringLengths[i][n] = ArchiveReader.readUnsignedShort4();                    
					final int en_length = ArchiveReader.readUnsignedShort4();
				}
                
				for (int j = 0; j < numStrings; ++j) {
					final char[] tempString = new char[stringLengths[i][j]];
                    
                    // Type 1 stores one byte per character; any other type stores one unsigned
                    // short per character.
                    if (type == 1) {
                        for (int k = 0; k < stringLengths[i][j]; ++k) {
                            tempString[k] = (char)ArchiveReader.readUnsignedByte();
                        }                        
                    }
                     
					else {
						for (int k = 0; k < stringLengths[i][j]; ++k) {
                            tempString[k] = (char)ArchiveReader.readUnsignedShort4();
						}
					}
					StringTable.strings[i][j] = new String(tempString);
				}
			}
            ArchiveReader.nothing();
		}
	}

	static {
		StringTable.loadedLanguage = -1;
	}
}
