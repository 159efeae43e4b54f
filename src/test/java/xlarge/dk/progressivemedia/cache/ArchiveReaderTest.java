/*
 * Tests ArchiveReader through its static state. init builds the CRC table, then the test fills in
 * the index arrays (ids, flags, offsets, file numbers, block sizes) and the stream by hand. seek
 * finds an id's entry and either leaves the stream at its offset for the read calls or loads the
 * whole block into blockData. readShortArray, readIntArray, readBlock and getBlock serve a loaded
 * block from memory.
 */
package xlarge.dk.progressivemedia.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * The archive reader's name hash and its index: seeking forward in one file, streamed reads,
 * whole-block loading shared by entries with the same data, and reads served from a loaded block.
 */
public class ArchiveReaderTest
{
	/** Bitwise CRC-16-CCITT from 0xFFFF over bytes, to check the table-driven hash against. */
	static int ccitt(byte[] bytes)
	{
		int crc = 0xFFFF;
		for (byte b : bytes) {
			// Each byte enters the high half, and each bit shifted out at 0x8000 folds in the
			// 0x1021 polynomial.
			crc ^= (b & 0xff) << 8;
			for (int i = 0; i < 8; i++)
				crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xFFFF;
		}
		return crc;
	}

	@Before
	public void setUp()
	{
		// Builds the CRC table; the header asset cannot be opened here, so the index is set below.
		ArchiveReader.init();
		ArchiveReader.updateHook = false;
	}

	@Test
	public void crc16FeedsEachCharHighByteFirst()
	{
		// 0x29B1 is the standard check value for 123456789, which confirms the bitwise helper
		// itself.
		assertEquals(0x29B1, ccitt("123456789".getBytes()));
		assertEquals((short) 0xFFFF, ArchiveReader.crc16(""));
		// Each char enters as two bytes, high byte first, so abc hashes like 0, a, 0, b, 0, c; an
		// empty string leaves the start value 0xFFFF.
		assertEquals((short) ccitt(new byte[] { 0, 'a', 0, 'b', 0, 'c' }), ArchiveReader.crc16("abc"));
		assertEquals((short) ccitt(new byte[] { 0x01, 0x02, 0, 'x' }), ArchiveReader.crc16("\u0102x"));
		assertEquals((short) 0x3412, ArchiveReader.swapBytes((short) 0x1234));
		assertEquals((short) 0xFF80, ArchiveReader.swapBytes((short) 0x80FF));
	}

	@Test
	public void seeksForwardStreamsAndCachesBlocks()
	{
		byte[] file = {
			9, 9,
			// id 10 at 2, streamed: int, short, two bytes
			1, 2, 3, 4, (byte) 0xFF, (byte) 0xFE, (byte) 0xF0, (byte) 0xF0,
			9, 9,
			// ids 20 and 30 at 12, loaded whole
			(byte) 0x80, 1, 0, 2, 0, 3,
		};
		ArchiveReader.count = 3;
		ArchiveReader.ids = new short[] { 10, 20, 30 };
		ArchiveReader.flags = new byte[] { -1, 0, 0 };
		ArchiveReader.offsets = new int[] { 2, 12, 12 };
		ArchiveReader.fileNos = new byte[] { 0, 0, 0 };
		ArchiveReader.blockSizes = new int[] { 8, 6, 6 };
		ArchiveReader.blockData = new byte[3][];
		ArchiveReader.stream = new DataInputStream(new ByteArrayInputStream(file));
		ArchiveReader.currentFile = 0;
		ArchiveReader.position = 0;

		assertTrue(ArchiveReader.seek((short) 10));
		assertFalse(ArchiveReader.cached);
		assertEquals(8, ArchiveReader.blockSize);
		assertEquals(0x01020304, ArchiveReader.readInt());
		// After 1, 2, 3, 4, the bytes 0xFF 0xFE read as -2; then 0xF0 reads as 240 unsigned and
		// -16 signed, leaving the position at 2 + 8 = 10.
		assertEquals(-2, ArchiveReader.readShort());
		assertEquals(0xF0, ArchiveReader.readUnsignedByte());
		assertEquals(-16, ArchiveReader.readByte());
		assertEquals(10, ArchiveReader.position);

		// Seeking on skips 9, 9 to reach offset 12 and loads 6 bytes, so the position is 18; ids
		// 20 and 30 have the same offset, file and size, and so share one array.
		assertTrue(ArchiveReader.seek((short) 20));
		assertTrue(ArchiveReader.cached);
		assertEquals(18, ArchiveReader.position);
		assertSame(ArchiveReader.blockData[1], ArchiveReader.blockData[2]);
		// 0x80, 0x01 read as 0x8001 unsigned, then 0, 2, 0, 3 read as one int.
		assertEquals(0x8001, ArchiveReader.readUnsignedShort4());
		assertEquals(0x00020003, ArchiveReader.readInt());

		// Served from memory: 6 bytes give 3 shorts and one int
		assertArrayEquals(new short[] { (short) 0x8001, 2, 3 }, ArchiveReader.readShortArray((short) 30));
		// Only whole ints are formed: the first four bytes give 0x80010002 and the last two are
		// dropped.
		assertArrayEquals(new int[] { 0x80010002 }, ArchiveReader.readIntArray((short) 30));
		// readBlock returns a copy, while getBlock returns the cached array itself.
		byte[] copy = ArchiveReader.readBlock((short) 30);
		assertArrayEquals(ArchiveReader.blockData[2], copy);
		assertNotSame(ArchiveReader.blockData[2], copy);
		assertSame(ArchiveReader.blockData[2], ArchiveReader.getBlock((short) 30));

		// An unknown id fails, sets currentBlock to -1, and has no block.
		assertFalse(ArchiveReader.seek((short) 99));
		assertEquals(-1, ArchiveReader.currentBlock);
		assertEquals(null, ArchiveReader.getBlock((short) 99));
	}
}
