/*
 * Per-handle state for AssetCache: entry id, data length, offset, file number and open stream.
 */
package large.dk.progressivemedia.cache;

import java.io.DataInputStream;

final class CacheEntry {

    public short id;
    public int size;
    public int marker = -1;
    public int position = -1;
    public int fileIndex = -1;
    public DataInputStream stream = null;

    CacheEntry() {
    }
}
