/*
 * Loads strings from a resource into a table indexed by language, then by string, and looks them
 * up by a packed index.
 */
package large.dk.progressivemedia.util;

import large.dk.progressivemedia.cache.ResourceReader;

public final class StringTable {

	private static short version = -1;

	public static String[][] table;

	/**
	 * The high 16 bits select the language row and the low 16 bits the string, so 0x00010005 reads
	 * table[1][5].
	 */
	public static String getString(int index) {
		return table[index >> 16][0xFFFF & index];
	}

	public static void load(short file) {
		// If the resource cannot be found, table becomes null and any getString call throws
		// NullPointerException.
		if (!ResourceReader.seek((short)133)) {
			table = null;
			return;
		}
		int stringFormat = ResourceReader.readUnsignedByte();
		int langCount = ResourceReader.readUnsignedByte();
		int startOfData = ResourceReader.readInt();
		// Skips from the header to the per-language records using the stored offset plus four
		// bytes per extra language.
		ResourceReader.skip(startOfData + (langCount - 1) * 4);
		table = new String[langCount][];
		int[][] stringLengths = new int[langCount][];
		for (int i = 0; i < langCount; i++) {
			int numStrings = ResourceReader.readUnsignedShort();
			stringLengths[i] = new int[numStrings];
			table[i] = new String[numStrings];
			for (int j = 0; j < numStrings; j++) {
				stringLengths[i][j] = ResourceReader.readUnsignedShort();
				// The second short of each entry is read only to move the reader forward.
				ResourceReader.readUnsignedShort();
			}
			for (int j = 0; j < numStrings; j++) {
				char[] chars = new char[stringLengths[i][j]];
				// Format 1 stores one byte per character; any other format uses two.
				if (stringFormat != 1) {
					for (int k = 0; k < stringLengths[i][j]; k++) {
						chars[k] = (char)ResourceReader.readUnsignedShort();
					}
				} else {
					for (int k = 0; k < stringLengths[i][j]; k++) {
						chars[k] = (char)ResourceReader.readUnsignedByte();
					}
				}
				String s = new String(chars);
				table[i][j] = s;
			}
		}
		ResourceReader.reset();
	}

}
