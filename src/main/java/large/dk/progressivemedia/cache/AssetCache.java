/*
 * Opens separate read handles onto entries of the resource index that ResourceReader holds, so an
 * entry can be read while ResourceReader's own shared stream is elsewhere. open looks the id up in
 * ResourceReader's header arrays, stores a new CacheEntry in a fixed 50-slot table, opens the
 * numbered .bfc asset and skips to the entry's offset. readFloat and readShort then find the entry
 * by id and read big-endian values from its own stream, and close releases the stream and the
 * slot. open depends on the arrays that ResourceReader.init fills.
 */
package large.dk.progressivemedia.cache;

import dk.torlatro.android.PMActivity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;

public final class AssetCache {

    /**
     * Slots are filled first-free and searched by id; when all 50 are taken a new entry is not
     * stored, so find cannot return it later.
     */
    private static CacheEntry[] entries = new CacheEntry[50];
    private static short lastId = -1;

    public static short open(short addr) {
        CacheEntry ce = new CacheEntry();
        ce.id = addr;
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] == null) {
                entries[i] = ce;
                break;
            }
        }
        lastId = addr;
        if (ResourceReader.verbose) {
            large.dk.progressivemedia.util.EmptyTask.idle();
        }

        // On success the id itself is returned; 0 means the id is not in the header or the asset
        // could not be opened.
        int idx = ResourceReader.indexOf(addr);
        if (idx != -1) {
            ce.size = ResourceReader.lengths[idx];
            try {
                if (ce.stream != null) {
                    close(lastId);
                }
                // The file number byte is read unsigned, so a stored byte of -2 names 254.bfc.
                String filename = (ResourceReader.fileNumbers[idx] & 0xff) + ".bfc";
                ce.stream = new DataInputStream(new BufferedInputStream(
                        PMActivity.instance.openReadAsset(filename), 8192));

                int toSkip = ResourceReader.offsets[idx];
                // skip may move fewer bytes than asked, so it repeats until the entry's offset is
                // reached.
                while (toSkip > 0) {
                    toSkip -= (int) ce.stream.skip(toSkip);
                }

                ce.fileIndex = ResourceReader.fileNumbers[idx];
                ce.position = ResourceReader.offsets[idx];
                return addr;
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public static float readFloat(short addr) {
        CacheEntry ce = find(addr);
        if (ce != null) {
            // position is advanced before the read, so it moves even when the read fails.
            ce.position += 4;
            try {
                return Float.intBitsToFloat(ce.stream.readInt());
            } catch (Exception e) {
            }
        }
        // NaN marks an id with no open entry or a failed read.
        return Float.NaN;
    }

    public static int readShort(short addr) {
        CacheEntry ce = find(addr);
        if (ce != null) {
            ce.position += 2;
            try {
                return ce.stream.readShort();
            } catch (Exception e) {
            }
        }
        // -1 is returned when the id has no open entry or the read fails.
        return -1;
    }

    public static void close(short addr) {
        CacheEntry ce = find(addr);
        if (ce != null) {
            try {
                ce.stream.close();
            } catch (Exception e) {
            }
            ce.stream = null;
            // Clearing the slot by identity lets a later open reuse it.
            for (int i = 0; i < entries.length; i++) {
                if (entries[i] != null && entries[i] == ce) {
                    entries[i] = null;
                    break;
                }
            }
        }
    }

    private static CacheEntry find(short addr) {
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] != null && entries[i].id == addr) {
                return entries[i];
            }
        }
        return null;
    }
}
