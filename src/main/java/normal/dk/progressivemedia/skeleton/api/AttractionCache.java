package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.xml.XmlElement;

/**
 * Collects attraction indexes from XML and resolves them to the names of the
 * matching AttractionInfo entries.
 */
public final class AttractionCache {
	/**
	 * Shared static state. Callers must call reset() before loadIndexes(), or the arrays are null.
	 */
	static int[] indexes = null;

	static int count = 0;
	static String[] names = null;

	/** Starts a fresh collection of attraction indexes. */
	public static void reset() {
		AttractionCache.names = new String[10];
		AttractionCache.indexes = new int[10];
		AttractionCache.count = 0;
	}

	/** Appends every <attractionIndex> value under the given element. */
	public static void loadIndexes(XmlElement xml) {
		// A null element adds nothing.
		if (xml == null) {
			return;
		}

		while (xml.parseNext()) {
			if (xml.getName().equals("attractionIndex")) {
				// Grow the backing array (doubling) when it is full.
				if (AttractionCache.count == AttractionCache.indexes.length) {
					// This check runs before each append. For example, a capacity of 10 doubles
					// to 20.
					int[] newIndexes = new int[Math.max(AttractionCache.indexes.length * 2, 1)];
					for (int j = 0; j < AttractionCache.indexes.length; ++j) {
						newIndexes[j] = AttractionCache.indexes[j];
					}
					AttractionCache.indexes = newIndexes;
				}
				// Each value must parse as an int, or NumberFormatException is thrown.
				AttractionCache.indexes[AttractionCache.count++] = Integer.parseInt(xml.getText());
			}
		}
	}

	/**
	 * Resolves the collected indexes into the names of the matching
	 * AttractionInfo entries and returns that name list.
	 */
	public static String[] resolveNames(AttractionInfo[] infos) {
		// Trim the index array down to the number actually collected.
		if (AttractionCache.count < AttractionCache.indexes.length) {
			// After this call the array length equals count, which sets the size of the names
			// array.
			int[] trimmed = new int[AttractionCache.count];
			for (int i = 0; i < AttractionCache.count; ++i) {
				trimmed[i] = AttractionCache.indexes[i];
			}
			AttractionCache.indexes = trimmed;
		}

		AttractionCache.names = new String[AttractionCache.indexes.length];
		for (int i = 0; i < AttractionCache.indexes.length; ++i) {
			for (int j = 0; j < infos.length; ++j) {
				// The first info with a matching index wins. An index with no match leaves a null in
				// names.
				if (infos[j].index == AttractionCache.indexes[i]) {
					AttractionCache.names[i] = infos[j].entityId;
					break;
				}
			}
		}
		return AttractionCache.names;
	}
}
