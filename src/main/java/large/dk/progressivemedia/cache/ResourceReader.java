/*
 * Reads game resources described by the index in head_large.bfc. init builds the CRC table and
 * fills the parallel per-entry arrays; seek then points the shared state at one entry, either by
 * skipping forward on the single shared stream over a numbered .bfc file or by selecting a cached
 * byte buffer. The scalar read methods consume from whichever source seek chose, advancing
 * position for the stream or memoryPos for the buffer, and the array methods pair seek with those
 * reads. Entries whose flag byte is not negative are loaded whole into memory on first seek, and
 * names map to ids through crc16.
 */
package large.dk.progressivemedia.cache;

import dk.torlatro.android.PMActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ResourceReader {

    /**
     * The arrays below are parallel, indexed by entry number 0..count-1 in header order.
     */
    public static int count;
    public static short ids[];
    public static byte flags[];
    public static int offsets[];
    public static byte fileNumbers[];
    public static int lengths[];
    public static DataInputStream stream = null;
    public static boolean verbose = false;
    /**
     * Byte offset of the shared stream within file currentFile; seek compares it with entry
     * offsets to decide whether skipping forward is enough.
     */
    public static int position = -1;
    public static int currentFile = -1;
    private static int crcPoly = 0x1021;
    private static int crcTable[] = new int[256];
    /**
     * Length of the entry chosen by the last seek; the array readers size their results from it.
     */
    public static int chunkLength;
    /**
     * Cached contents by entry number; null means not loaded, and several slots may hold the same
     * array.
     */
    public static byte chunks[][];
    public static boolean inMemory = false;
    /**
     * While inMemory is true, currentIndex selects the cached buffer and memoryPos the read offset
     * in it.
     */
    public static int currentIndex = -1;
    public static int memoryPos = 0;

    public static int indexOf(short id) {
        // Linear scan returning the first entry with this id, or -1.
        for (int i = 0; i < count; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }

    // CRC-16 (poly 0x1021, init 0xFFFF) over the high and low byte of each char
    public static short crc16(String s) {
        // Uses crcTable, so init must run first; each char feeds its high byte, then its low byte.
        int crc = 0xffff;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int crc1 = ((crc << 8) ^ crcTable[((byte) (c >> 8) ^ (crc >> 8)) & 0xff]) & 0xffff;
            crc = ((crc1 << 8) ^ crcTable[((byte) (c & 0xff) ^ (crc1 >> 8)) & 0xff]) & 0xffff;
        }
        return (short) (crc & 0xffff);
    }

    public static void init() {
        // A currentFile of -1 matches no file number 0..255, so the first seek always opens a data
        // file in place of the header stream.
        currentFile = -1;
        position = 0;
        // For i = 1, tmp reaches 0x8000 only on the eighth step, which XORs in the polynomial, so
        // crcTable[1] is 0x1021.
        for (int i = 0; i < 256; i++) {
            int tmp = i << 8;
            int crc = 0;
            for (int j = 0; j < 8; j++) {
                int mj = crc ^ tmp;
                crc = (mj & 0x8000) != 0 ? (crc << 1 ^ crcPoly) : (crc << 1);
                tmp <<= 1;
                crc &= 0xffff;
            }
            crcTable[i] = crc;
        }
        try {
            // Header: entry count, then per entry id, flags, 24-bit offset, file number, 24-bit length
            stream = new DataInputStream(new BufferedInputStream(PMActivity.instance.openReadAsset("head_large.bfc"), 8192));
            count = stream.readUnsignedShort();
            ids = new short[count];
            flags = new byte[count];
            offsets = new int[count];
            fileNumbers = new byte[count];
            lengths = new int[count];
            for (int i = 0; i < count; i++) {
                ids[i] = (short) stream.readUnsignedShort();
                flags[i] = stream.readByte();
                // Offsets and lengths are 24-bit big-endian: bytes 0x01 0x02 0x03 give 66051.
                offsets[i] = (stream.readUnsignedByte() << 16) | (stream.readUnsignedByte() << 8) | stream.readUnsignedByte();
                fileNumbers[i] = (byte) stream.readUnsignedByte();
                lengths[i] = (stream.readUnsignedByte() << 16) | (stream.readUnsignedByte() << 8) | stream.readUnsignedByte();
                // Each pass overwrites chunkLength, so it holds the last entry's length until a
                // seek sets it.
                chunkLength = lengths[i];
            }
        } catch (Exception e) {
        }
        // Allocated after the try, so it exists even if reading the header fails part way.
        chunks = new byte[count][];
        inMemory = false;
    }

    public static void skip(int amount) {
        // position takes the full amount up front; the loop repeats because skip may move fewer
        // bytes than asked.
        if (!inMemory) {
            position += amount;
            while (amount > 0) {
                try {
                    amount -= (int) stream.skip(amount);
                } catch (Exception e) {
                    return;
                }
            }
        } else {
            memoryPos += amount;
        }
    }

    public static byte[] readBytes(byte[] b, int off, int len) {
        if (!inMemory) {
            position += len;
            // read can return fewer bytes than requested, so off and len advance until all are
            // read; null signals an exception.
            while (len > 0) {
                try {
                    int n = stream.read(b, off, len);
                    len -= n;
                    off += n;
                } catch (Exception e) {
                    return null;
                }
            }
        } else {
            // Copying past the end of the cached chunk makes arraycopy throw.
            System.arraycopy(chunks[currentIndex], memoryPos, b, off, len);
            memoryPos += len;
        }
        return b;
    }

    public static int readUnsignedShort() {
        int value = -1;
        if (!inMemory) {
            position += 2;
            try {
                value = stream.readUnsignedShort();
            } catch (Exception e) {
            }
        } else {
            // Big-endian with both bytes masked, giving 0..65535.
            value = ((chunks[currentIndex][memoryPos] & 0xff) << 8) | (chunks[currentIndex][memoryPos + 1] & 0xff);
            memoryPos += 2;
        }
        return value;
    }

    public static int[] readIntsByName(String name) {
        // The name is hashed to the 16-bit id used in the header.
        return readIntArray(crc16(name));
    }

    private static void loadChunk(int idx) {
        try {
            // Called by seek with the stream already at the entry's offset; it reads chunkLength
            // bytes and switches to memory mode at offset 0.
            currentIndex = idx;
            inMemory = true;
            memoryPos = 0;
            chunks[idx] = new byte[chunkLength];
            int len = chunkLength;
            int off = 0;
            while (len > 0) {
                int n = stream.read(chunks[idx], off, len);
                len -= n;
                off += n;
            }
            // Entries sharing the same data share the loaded buffer
            for (int i = 0; i < count; i++) {
                if (i != idx && offsets[i] == offsets[idx]
                        && fileNumbers[i] == fileNumbers[idx]) {
                    chunks[i] = chunks[idx];
                }
            }
            // The bytes came from the stream, so position moves by the same amount to stay in
            // step.
            position += chunkLength;
        } catch (Exception e) {
        }
    }

    public static byte[] readChunk(short id) {
        byte[] tmp = null;
        if (seek(id)) {
            // Always a new array, copied from the cached buffer in memory mode or read from the
            // stream otherwise; null when seek fails.
            tmp = new byte[chunkLength];
            readBytes(tmp, 0, chunkLength);
        }
        return tmp;
    }

    public static int[] readIntArray(short id) {
        int[] tmp = null;
        if (seek(id)) {
            // Trailing bytes are dropped: a length of 10 gives two ints.
            tmp = new int[chunkLength / 4];
            try {
                if (inMemory) {
                    // A separate stream over the buffer starts at memoryPos, which afterwards
                    // moves past the whole chunk.
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(chunks[currentIndex], memoryPos, chunkLength));
                    for (int i = 0; i < tmp.length; i++) {
                        tmp[i] = dis.readInt();
                    }
                    dis.close();
                    memoryPos += chunkLength;
                } else {
                    for (int i = 0; i < tmp.length; i++) {
                        tmp[i] = stream.readInt();
                    }
                    position += chunkLength;
                }
            } catch (Exception e) {
            }
        }
        // On a read error the partly filled array is still returned.
        return tmp;
    }

    public static short readShort() {
        short value = -1;
        if (!inMemory) {
            position += 2;
            try {
                value = stream.readShort();
            } catch (Exception e) {
            }
        } else {
            // The high byte is not masked, so it sign-extends: bytes 0xFF 0xFE give -2, where
            // readUnsignedShort gives 65534.
            value = (short) ((chunks[currentIndex][memoryPos] << 8) | (chunks[currentIndex][memoryPos + 1] & 0xff));
            memoryPos += 2;
        }
        return value;
    }

    public static byte[] getChunk(short id) {
        int idx = indexOf(id);
        if (idx < 0) {
            return null;
        } else {
            // A cached entry returns the shared buffer itself; otherwise readChunk returns a copy,
            // and its seek may cache the entry for later calls.
            return chunks[idx] != null ? chunks[idx] : readChunk(id);
        }
    }

    public static int readUnsignedByte() {
        int value = -1;
        if (!inMemory) {
            position++;
            try {
                value = stream.readUnsignedByte();
            } catch (Exception e) {
            }
        } else {
            value = chunks[currentIndex][memoryPos] & 0xff;
            memoryPos++;
        }
        return value;
    }

    public static short[] readShortArray(short id) {
        short[] tmp = null;
        if (seek(id)) {
            tmp = new short[chunkLength / 2];
            try {
                if (inMemory) {
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(chunks[currentIndex], memoryPos, chunkLength));
                    for (int i = 0; i < tmp.length; i++) {
                        tmp[i] = dis.readShort();
                    }
                    memoryPos += chunkLength;
                    dis.close();
                } else {
                    for (int i = 0; i < tmp.length; i++) {
                        tmp[i] = stream.readShort();
                    }
                    position += chunkLength;
                }
            } catch (Exception e) {
            }
        }
        return tmp;
    }

    public static void reset() {
    }

    public static byte readByte() {
        byte value = -1;
        if (!inMemory) {
            position++;
            try {
                value = stream.readByte();
            } catch (Exception e) {
            }
        } else {
            // Returns the signed byte; readUnsignedByte masks it to 0..255.
            value = chunks[currentIndex][memoryPos];
            memoryPos++;
        }
        return value;
    }

    public static int readInt() {
        int value = -1;
        if (!inMemory) {
            position += 4;
            try {
                value = stream.readInt();
            } catch (Exception e) {
            }
        } else {
            // Assembled big-endian, matching DataInputStream.readInt in stream mode.
            value = ((chunks[currentIndex][memoryPos] & 0xff) << 24);
            value |= ((chunks[currentIndex][memoryPos + 1] & 0xff) << 16);
            value |= ((chunks[currentIndex][memoryPos + 2] & 0xff) << 8);
            value |= (chunks[currentIndex][memoryPos + 3] & 0xff);
            memoryPos += 4;
        }
        return value;
    }

    public static boolean seek(short addr) {
        boolean tmp = true;
        if (verbose) {
            large.dk.progressivemedia.skeleton.GameMain.onUpdateHook();
        }
        int idx = indexOf(addr);
        // Every seek resets the buffer offset and leaves memory mode unless the entry turns out to
        // be cached.
        currentIndex = idx;
        memoryPos = 0;
        inMemory = false;
        if (idx >= 0 && chunks[idx] != null) {
            chunkLength = lengths[idx];
            inMemory = true;
            return tmp;
        } else if (idx != -1) {
            chunkLength = lengths[idx];

            // Reopen the data file unless the entry lies ahead in the already open one
            if (currentFile != (fileNumbers[idx] & 0xff) || (position >= offsets[idx])) {
                try {
                    if (stream != null) {
                        // closeStream also sets currentIndex to -1, so it stays -1 for streamed
                        // entries; only memory-mode reads use it, and loadChunk sets it again.
                        closeStream();
                    }
                    stream = new DataInputStream(
                            new BufferedInputStream(PMActivity.instance.openReadAsset((fileNumbers[idx] & 0xff) + ".bfc"), 8192));
                    skip(offsets[idx]);
                    currentFile = (fileNumbers[idx] & 0xff);
                    // skip added the offset to the old position, so it is set outright here.
                    position = offsets[idx];
                    // A negative flag keeps the entry on the stream; otherwise it is read into
                    // memory at once.
                    if (flags[idx] < 0 || chunks[idx] != null) {
                        return tmp;
                    }
                    loadChunk(idx);
                    return tmp;
                } catch (Exception e) {
                }
            } else {
                // The stream only moves forward: with position 100 and offset 300, 200 bytes are
                // skipped; an entry at or behind position takes the reopen path instead.
                skip(offsets[idx] - position);
                if (flags[idx] < 0 || chunks[idx] != null) {
                    return tmp;
                }
                loadChunk(idx);
                return tmp;
            }
        }
        // Reached for an unknown id or when opening the data file throws.
        tmp = false;
        return tmp;
    }

    public static float readFloat() {
        // -1 is returned when the stream read fails.
        float value = -1;
        if (!inMemory) {
            position += 4;
            try {
                value = stream.readFloat();
            } catch (Exception e) {
            }
        } else {
            int val = ((chunks[currentIndex][memoryPos] & 0xff) << 24);
            val |= ((chunks[currentIndex][memoryPos + 1] & 0xff) << 16);
            val |= ((chunks[currentIndex][memoryPos + 2] & 0xff) << 8);
            val |= (chunks[currentIndex][memoryPos + 3] & 0xff);
            value = Float.intBitsToFloat(val);
            memoryPos += 4;
        }
        return value;
    }

    public static float[] readFloatArray(short id) {
        float[] tmp = null;
        if (seek(id)) {
            tmp = new float[chunkLength / 4];
            // readFloat follows whichever mode seek chose, so cached and streamed entries both
            // work.
            for (int i = 0; i < tmp.length; i++) {
                tmp[i] = readFloat();
            }
        }
        return tmp;
    }

    public static short swapBytes(short val) {
        // Exchanges the two bytes: 0x1234 becomes 0x3412.
        return (short) (((val & 0xff) << 8) + ((val & 0xff00) >>> 8));
    }

    public static void closeStream() {
        try {
            // currentFile is reset only if close succeeds, while stream is cleared in every case;
            // with currentFile at -1 the next seek reopens a file.
            stream.close();
            currentIndex = -1;
            currentFile = -1;
        } catch (Exception e) {
        }
        stream = null;
    }
}
