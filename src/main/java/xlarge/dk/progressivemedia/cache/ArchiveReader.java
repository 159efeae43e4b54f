/*
 * Reads game assets out of packed .bfc archives. init loads an index from head_xlarge.bfc that
 * gives each asset a 16-bit id, a flag byte, an offset, an archive file number and a size. seek
 * then makes one asset current by id. After seek, the typed readers take bytes from an in-memory
 * block when cached is true, advancing cursor, or otherwise from the open stream, advancing
 * position. All state is static and shared, so only one asset is read at a time, and seek must
 * come before any read; readInts derives the id from a name with crc16.
 */
package xlarge.dk.progressivemedia.cache;

import dk.torlatro.android.PMActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import xlarge.dk.progressivemedia.skeleton.GameMain;

public final class ArchiveReader {

    /**
     * When true, reads come from blockData[currentBlock] at cursor instead of from stream; seek
     * clears it, then sets it again when the asset is already in memory or loadBlock fills it.
     */
    public static boolean cached;
    public static short ids[];
    public static byte flags[];
    public static int offsets[];
    public static byte fileNos[];
    public static int blockSizes[];
    /**
     * Size of the asset last chosen by seek; loadBlock and the array readers rely on seek having
     * set it first.
     */
    public static int blockSize;
    public static int count;
    public static byte blockData[][];
    public static DataInputStream stream = null;
    public static boolean updateHook = false;
    /**
     * Byte offset of stream within archive file currentFile, which lets seek skip forward instead
     * of reopening the file.
     */
    public static int position = -1;
    public static int currentFile = -1;
    public static int currentBlock = -1;
    public static int cursor = 0;
    /**
     * 0x1021, the CRC-16-CCITT polynomial; crc16 depends on init having filled crcTable with it.
     */
    private static int crcPoly = 4129;
    private static int crcTable[] = new int[256];

    /**
     * Linear search that returns the first matching entry, or -1 when the id is absent, which
     * includes the case where no index is loaded and count is 0.
     */
    public static int indexOf(short id) {
        for (int i = 0; i < count; i++) {
            if (ids[i] == id) {
                return i;
            }
        }

        return -1;
    }

    /**
     * CRC-16 with initial value 0xFFFF, feeding each char through the table as two bytes, high
     * byte first, so "A" is processed as 0x00 and then 0x41.
     */
    public static short crc16(String s) {
        int crc = 65535;

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            crc = ((crc << 8) ^ crcTable[((byte) (c >> 8) ^ (crc >> 8)) & 0xff]) & 0xffff;
            crc = ((crc << 8) ^ crcTable[((byte) (c & 0xff) ^ (crc >> 8)) & 0xff]) & 0xffff;
        }

        return (short) (crc & 0xffff);
    }

    public static void init() {
        currentFile = -1;
        position = 0;

        // Builds the MSB-first lookup table: each entry is its index byte shifted through eight
        // polynomial steps.
        for (int i = 0; i < 256; i++) {
            int crc = 0;
            int c = i << 8;
            for (int j = 0; j < 8; j++) {
                if (((crc ^ c) & 32768) != 0) {
                    crc = (crc << 1) ^ crcPoly;
                } else {
                    crc <<= 1;
                }
                c <<= 1;
                crc &= 65535;
            }
            crcTable[i] = crc;
        }

        try {
            // Index layout: an unsigned 16-bit count, then 10 bytes per entry: a 2-byte id, 1 flag
            // byte, a 3-byte big-endian offset, a 1-byte file number and a 3-byte big-endian size.
            stream = new DataInputStream(new BufferedInputStream(PMActivity.instance.openReadAsset("head_xlarge.bfc"), 8192));
            count = stream.readUnsignedShort();
            ids = new short[count];
            flags = new byte[count];
            offsets = new int[count];
            fileNos = new byte[count];
            blockSizes = new int[count];

            for (int i = 0; i < count; i++) {

                ids[i] = (short) stream.readUnsignedShort();
                flags[i] = stream.readByte();
                // Example: the bytes 0x01 0x02 0x03 give offset 66051.
                offsets[i] = (stream.readUnsignedByte() << 16 | stream.readUnsignedByte() << 8 | stream.readUnsignedByte());
                fileNos[i] = (byte) stream.readUnsignedByte();
                // blockSize is left holding the last entry's size; seek overwrites it for each
                // asset.
                blockSizes[i] = blockSize = stream.readUnsignedByte() << 16 | stream.readUnsignedByte() << 8 | stream.readUnsignedByte();
            }
        } catch (Exception ex) {
        }


        // One in-memory slot per index entry, filled lazily by loadBlock.
        blockData = new byte[count][];
        cached = false;
    }

    /**
     * In stream mode position grows by the full size up front, and stream.skip is looped because a
     * single call may skip fewer bytes; in cached mode only cursor moves.
     */
    public static void skip(int size) {
        if (!cached) {
            position += size;

            while (size > 0) {
                try {
                    size -= stream.skip(size);
                } catch (Exception ex) {
                    return;
                }
            }

            return;
        }

        cursor += size;
    }

    /**
     * Fills dst from start for length bytes and returns it, or returns null if a stream read
     * throws; in cached mode System.arraycopy throws if the range runs past the block.
     */
    public static byte[] readBytes(byte[] dst, int start, int length) {
        if (!cached) {
            position += length;

            while (length > 0) {
                try {
                    int read = stream.read(dst, start, length);
                    length -= read;
                    start += read;
                } catch (Exception ex) {
                    dst = null;
                    break;
                }
            }

            return dst;
        }

        System.arraycopy(blockData[currentBlock], cursor, dst, start, length);
        cursor += length;
        return dst;
    }

    /**
     * Big-endian unsigned 16-bit read giving 0..65535, or -1 when the stream read fails.
     */
    public static int readUnsignedShort4() {
        int result = -1;

        if (cached) {
            result = (blockData[currentBlock][cursor] & 0xff) << 8 | blockData[currentBlock][cursor + 1] & 0xff;
            cursor += 2;
        } else {
            position += 2;

            try {
                result = stream.readUnsignedShort();
            } catch (Exception ex) {
            }
        }

        return result;
    }

    public static int[] readInts(String s) {
        short id = crc16(s);
        return readIntArray(id);
    }

    /**
     * Reads blockSize bytes into a new array from the stream, which seek has already placed at the
     * asset, and switches to cached mode at cursor 0.
     */
    private static void loadBlock(int idx) {
        try {
            currentBlock = idx;
            cached = true;
            cursor = 0;
            blockData[idx] = new byte[blockSize];

            int size = blockSize;
            int start = 0;

            while (size > 0) {
                int read = stream.read(blockData[idx], start, size);
                size -= read;
                start += read;
            }

            // Entries pointing at the same data share the loaded block
            for (int i = 0; i < count; i++) {
                // Both offset and file number must match, because offsets are only meaningful
                // within one archive file.
                if (i != idx && offsets[i] == offsets[idx] && fileNos[i] == fileNos[idx]) {
                    blockData[i] = blockData[idx];
                }
            }

            // Keeps position in step with the bytes the stream has consumed.
            position += blockSize;
        } catch (Exception _ex) {
        }
    }

    /**
     * Returns a fresh copy of the asset's bytes, or null if seek fails; readBytes copies from
     * memory or from the stream, depending on the mode seek left.
     */
    public static byte[] readBlock(short id) {
        byte[] result = null;

        if (!seek(id)) {
        } else {
            result = new byte[blockSize];
            readBytes(result, 0, blockSize);
        }

        return result;
    }

    /**
     * Signed big-endian read in which the high byte keeps its sign, so 0xFF 0xFE gives -2; a
     * failed stream read also returns -1.
     */
    public static short readShort() {
        short result = -1;

        if (cached) {
            result = (short) (blockData[currentBlock][cursor] << 8 | blockData[currentBlock][cursor + 1] & 0xff);
            cursor += 2;
        } else {
            position += 2;

            try {
                result = stream.readShort();
            } catch (Exception ex) {
            }
        }

        return result;
    }

    /**
     * Returns the stored block itself when it is loaded, so callers share the array with
     * blockData; otherwise it falls back to a copying readBlock.
     */
    public static byte[] getBlock(short id) {
        int idx = indexOf(id);

        if (idx < 0) {
            return null;
        }

        if (blockData[idx] != null) {
            return blockData[idx];
        }

        return readBlock(id);
    }

    public static int readUnsignedByte() {
        int result = -1;

        if (cached) {
            result = blockData[currentBlock][cursor] & 0xff;
            cursor++;
        } else {
            position++;

            try {
                result = stream.readUnsignedByte();
            } catch (Exception ex) {
            }
        }

        return result;
    }

    /**
     * Reads blockSize/2 big-endian shorts, so a 10-byte asset yields 5 and an odd trailing byte is
     * not read; if a read fails, the array is returned partly filled.
     */
    public static short[] readShortArray(short id) {
        short result[] = null;

        if (!seek(id)) {
        } else {
            result = new short[blockSize / 2];

            try {
                if (cached) {
                    DataInputStream input = new DataInputStream(new ByteArrayInputStream(blockData[currentBlock], cursor, blockSize));
                    for (int i = 0; i < result.length; i++) {
                        result[i] = input.readShort();
                    }
                    cursor += blockSize;
                    input.close();
                } else {
                    for (int i = 0; i < result.length; i++) {
                        result[i] = stream.readShort();
                    }
                    position += blockSize;
                }
            } catch (Exception ex) {
            }
        }
        return result;
    }

    public static byte readByte() {
        byte result = -1;

        if (cached) {
            result = blockData[currentBlock][cursor];
            cursor++;
        } else {
            position++;

            try {
                result = stream.readByte();
            } catch (Exception ex) {
            }
        }

        return result;
    }

    /**
     * Same pattern with 4-byte ints, so a 12-byte asset gives 3 values.
     */
    public static int[] readIntArray(short id) {
        int result[] = null;

        if (!seek(id)) {
        } else {
            result = new int[blockSize / 4];
            try {
                if (cached) {
                    DataInputStream input = new DataInputStream(new ByteArrayInputStream(blockData[currentBlock], cursor, blockSize));
                    for (int i = 0; i < result.length; i++) {
                        result[i] = input.readInt();
                    }
                    input.close();
                    cursor += blockSize;
                } else {
                    for (int i = 0; i < result.length; i++) {
                        result[i] = stream.readInt();
                    }
                    position += blockSize;
                }
            } catch (Exception ex) {
            }
        }

        return result;
    }

    public static int readInt() {
        int result = -1;

        if (cached) {
            result = ((blockData[currentBlock][cursor] & 0xff) << 24 | (blockData[currentBlock][cursor + 1] & 0xff) << 16
                    | (blockData[currentBlock][cursor + 2] & 0xff) << 8 | blockData[currentBlock][cursor + 3] & 0xff);
            cursor += 4;
        } else {
            position += 4;

            try {
                result = stream.readInt();
            } catch (Exception ex) {
            }
        }

        return result;
    }

    /**
     * Returns whether the asset could be made current. If its block is already in memory, seek
     * only switches to cached mode. Otherwise it reuses the open stream when the asset lies ahead
     * in the same file, or reopens "<fileNo>.bfc" and skips to the offset. Entries with a
     * non-negative flag byte are then loaded whole into memory, and the rest are left for
     * streaming reads.
     */
    public static boolean seek(short id) {
        boolean result = true;
        if (updateHook) {
            // Calls GameMain.onTick before each lookup when updateHook is set.
            GameMain.onTick();
        }

        int idx = indexOf(id);
        currentBlock = idx;
        cursor = 0;
        cached = false;

        if (idx < 0 || blockData[idx] == null) {
            if (idx != -1) {
                blockSize = blockSizes[idx];
                // Same archive file and still ahead of the current position: just skip forward
                if (currentFile == (fileNos[idx] & 0xff) && position < offsets[idx]) {
                    // Example: with currentFile 3 and position 100, an asset at offset 250 in file
                    // 3 skips 150 bytes; an offset equal to position takes the reopen path.
                    skip(offsets[idx] - position);

                    if (flags[idx] >= 0 && blockData[idx] == null) {
                        loadBlock(idx);
                    }
                    return result;
                }
                try {
                    if (stream != null) {
                        closeStream();
                    }
                    // The file number is read unsigned, so a stored byte of -1 opens "255.bfc".
                    stream = new DataInputStream(new BufferedInputStream(PMActivity.instance.openReadAsset((fileNos[idx] & 0xff) + ".bfc"), 8192));
                    skip(offsets[idx]);
                    currentFile = (fileNos[idx] & 0xff);
                    // skip added offsets[idx] to the old position, so position is reset here to
                    // the true offset in the new file.
                    position = offsets[idx];

                    if (flags[idx] >= 0 && blockData[idx] == null) {
                        loadBlock(idx);
                    }
                    return result;

                } catch (Exception _ex) {
                }
            }
            // Reached when the id is unknown or the archive could not be opened.
            return false;

        }
        // Already in memory: no stream access is needed, and reads start at cursor 0 of the stored
        // block.
        blockSize = blockSizes[idx];
        cached = true;
        return result;
    }

    /**
     * Big-endian IEEE-754 float, or -1.0F when a stream read fails.
     */
    public static float readFloat() {
        float result = -1.0F;

        if (cached) {
            int tmp = ((blockData[currentBlock][cursor] & 0xff) << 24 | (blockData[currentBlock][cursor + 1] & 0xff) << 16
                    | (blockData[currentBlock][cursor + 2] & 0xff) << 8 | blockData[currentBlock][cursor + 3] & 0xff);
            cursor += 4;
            result = Float.intBitsToFloat(tmp);
        } else {
            position += 4;

            try {
                result = stream.readFloat();
            } catch (Exception ex) {
            }
        }

        return result;
    }

    /**
     * Goes element by element through readFloat, so it works in either mode and advances cursor or
     * position as it reads.
     */
    public static float[] readFloatArray(short id) {
        float[] result = null;

        if (!seek(id)) {
        } else {
            result = new float[blockSize / 4];

            for (int i = 0; i < result.length; i++) {
                result[i] = readFloat();
            }
        }

        return result;
    }

    public static void nothing() {
    }

    /**
     * Reverses the two bytes, e.g. 0x1234 becomes 0x3412.
     */
    public static short swapBytes(short n) {
        return (short) (((n & 0xff) << 8) + ((0xff00 & n) >>> 8));
    }

    /**
     * Clearing currentFile forces the next seek to reopen an archive rather than skip; if close
     * throws, currentBlock and currentFile keep their values, but stream is still dropped.
     */
    public static void closeStream() {
        try {
            stream.close();
            currentBlock = -1;
            currentFile = -1;

        } catch (Exception ex) {
        }

        stream = null;
    }
}
