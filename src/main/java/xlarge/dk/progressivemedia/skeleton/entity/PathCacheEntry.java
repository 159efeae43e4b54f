/*
 * Holds one id's step list, read at construction by seeking to the id, reading a count, reading
 * that many ints, then closing the stream.
 */
package xlarge.dk.progressivemedia.skeleton.entity;

import xlarge.dk.progressivemedia.cache.ArchiveReader;

public final class PathCacheEntry {
	public short id;

	public int[] steps;

	public PathCacheEntry(short id) {
		load(id);
	}

	private void load(short id) {
		this.id = id;
		ArchiveReader.seek(id);
		int count = ArchiveReader.readInt();
		this.steps = new int[count];
		for (int i = 0; i < count; i++) {
			this.steps[i] = ArchiveReader.readInt();
		}
		ArchiveReader.closeStream();
	}
}
