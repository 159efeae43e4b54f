/*
 * Keeps up to 50 separate read handles on archive assets, each with its own stream, so an asset
 * can be read without moving ArchiveReader's shared cursor. open looks the id up in
 * ArchiveReader's index, which init must have loaded, opens the archive file and skips to the
 * asset's offset. readFloat and readShort then pull big-endian values from that handle, and close
 * releases it. Handles are found by id, so a repeated id resolves to the first matching slot.
 */
package xlarge.dk.progressivemedia.cache;

import dk.torlatro.android.PMActivity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;

import xlarge.dk.progressivemedia.util.IdleTask;

public final class AssetCache {

    private static short lastId = -1;
    private static CacheEntry entries[] = new CacheEntry[50];

    /**
     * Returns the id on success, or 0 when the id is unknown or opening fails; the entry stays in
     * the table either way, and it is not stored at all if all 50 slots are taken.
     */
    public static short open(short id) {
        CacheEntry entry = new CacheEntry();
        entry.id = id;

        for (int i = 0; i < entries.length + 0; i++) {
            if (entries[i] == null) {
                entries[i] = entry;
                break;
            }
        }

        lastId = id;

        if (ArchiveReader.updateHook) {
            IdleTask.reset();
        }

        try {
            int tmp = ArchiveReader.indexOf(id);

            if (tmp != -1) {
                entry.size = ArchiveReader.blockSizes[tmp];

                if (entry.input != null) {
                    close(lastId);
                }

                entry.input = new DataInputStream(
                        new BufferedInputStream(PMActivity.instance.openReadAsset((ArchiveReader.fileNos[tmp] & 0xff) + ".bfc"), 8192));

                // Move the fresh stream forward to the start of the asset's data
                int len;

                for (len = ArchiveReader.offsets[tmp]; len > 0; len -= entry.input.skip(len)) {
                }
                entry.fileNo = ArchiveReader.fileNos[tmp];
                entry.position = ArchiveReader.offsets[tmp];
                return id;
            }
        } catch (Exception ex) {
        }
        return 0;
    }

    public static float readFloat(short id) {
        CacheEntry entry = findEntry(id);
        if (entry != null) {
            entry.position += 4;

            try {
                return Float.intBitsToFloat(entry.input.readInt());
            } catch (Exception ex) {
            }
        }

        // NaN signals a missing handle or a failed read.
        return Float.NaN;
    }

    public static int readShort(short id) {
        CacheEntry entry = findEntry(id);

        if (entry != null) {
            entry.position += 2;
            try {
                return entry.input.readShort();
            } catch (Exception ex) {
            }
        }
        return -1;
    }

    public static void close(short id) {
        CacheEntry entry = findEntry(id);

        if (entry != null) {
            try {
                entry.input.close();
            } catch (Exception ex) {
            }
            entry.input = null;

            // Frees the slot so a later open can reuse it.
            for (int i = 0; i < entries.length + 0; i++) {
                if (entries[i] != null && entries[i] == entry) {
                    entries[i] = null;
                    return;
                }
            }
        }
    }

    private static CacheEntry findEntry(short id) {
        CacheEntry tmp;

        for (int i = 0; i < entries.length + 0; i++) {
            tmp = entries[i];
            if (tmp != null && tmp.id == id) {
                return tmp;
            }
        }

        return null;
    }
}
