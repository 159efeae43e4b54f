/*
 * Holds the state of one AssetCache read handle: its asset id, size, archive file number, byte
 * position and open stream.
 */
package xlarge.dk.progressivemedia.cache;

import java.io.DataInputStream;

final class CacheEntry {

    public short id;
    public int size;
    public int blockSize = -1;
    public int position = -1;
    public int fileNo = -1;
    public DataInputStream input = null;
}
