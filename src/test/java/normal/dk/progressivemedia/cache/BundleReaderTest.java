/*
 * Builds a small bundle in memory: a header of 10-byte records and two data files. It installs
 * them behind a PMActivity subclass whose openReadAsset serves the byte arrays, then reads entries
 * through BundleReader's static methods. install must run before any read, because
 * BundleReader.initialize reads the header through PMActivity.instance. The @After method clears
 * that instance for the next test.
 */
package normal.dk.progressivemedia.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import dk.torlatro.android.PMActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import normal.dk.progressivemedia.util.StringTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The archive reader over a small bundle built here: head_normal.bfc (10-byte records: key, flag,
 * offset, file id, size) and the data files 0.bfc and 1.bfc, served by the activity's openReadAsset;
 * the game's text table is read through it.
 */
@RunWith(RobolectricTestRunner.class)
public class BundleReaderTest
{
	/**
	 * Asset name to bytes; a name that is absent makes openReadAsset throw IOException.
	 */
	final Map<String, byte[]> assets = new HashMap<String, byte[]>();

	@After
	public void clear()
	{
		PMActivity.instance = null;
	}

	/**
	 * Writes one big-endian record: a 2-byte key, a 1-byte flag, a 3-byte offset, a 1-byte file id
	 * and a 3-byte size, 10 bytes in all; only the low 24 bits of offset and size are kept.
	 */
	static void entry(DataOutputStream d, int key, int flag, int offset, int file, int size) throws IOException
	{
		d.writeShort(key);
		d.writeByte(flag);
		d.writeByte(offset >> 16); d.writeByte(offset >> 8); d.writeByte(offset);
		d.writeByte(file);
		d.writeByte(size >> 16); d.writeByte(size >> 8); d.writeByte(size);
	}

	void install() throws IOException
	{
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(head);
		// The record count, read back as BundleReader.count.
		d.writeShort(6);
		// CRC-16/CCITT (init 0xFFFF) of the UTF-16BE bytes of "model.bin": above 0x7FFF.
		entry(d, 0xEC2A, 0, 0, 0, 8);     // kept in memory
		entry(d, 0x1234, 0, 0, 0, 8);     // same data as the first entry
		entry(d, 0x2222, -1, 8, 0, 4);    // read from the stream
		entry(d, 0x4444, -1, 20, 0, 4);   // further on in the same file
		entry(d, 0x3333, -1, 2, 1, 4);    // in the other file
		entry(d, 133, 0, 6, 1, 35);       // the string table
		assets.put("head_normal.bfc", head.toByteArray());

		ByteArrayOutputStream f0 = new ByteArrayOutputStream();
		DataOutputStream d0 = new DataOutputStream(f0);
		// 0.bfc is 24 bytes. Bytes 0-7 hold the in-memory block, 8-11 the 0x2222 entry, 12-19
		// padding and 20-23 the 0x4444 entry.
		d0.writeInt(0x01020304); d0.writeInt(-2);
		d0.writeInt(0x0A0B0C0D);
		d0.writeInt(0); d0.writeInt(0);
		d0.writeInt(0x11223344);
		assets.put("0.bfc", f0.toByteArray());
		ByteArrayOutputStream f1 = new ByteArrayOutputStream();
		DataOutputStream d1 = new DataOutputStream(f1);
		// 1.bfc starts with 6 bytes; the 0x3333 entry at offset 2 reads the shorts 0xFFFE and 7.
		d1.write(new byte[] { 9, 9, (byte)0xFF, (byte)0xFE, 0x00, 0x07 });
		// One byte a character, two blocks, a header of 0 + 4 bytes to skip.
		d1.writeByte(1); d1.writeByte(2); d1.writeInt(0); d1.writeInt(-1);
		// Counting the string table from offset 6: 2 + 8 header bytes, 10 bytes of shorts, "OKYes"
		// 5, 6 more bytes of shorts and "Park" 4 make the 35 bytes its record declares.
		d1.writeShort(2); d1.writeShort(2); d1.writeShort(0); d1.writeShort(3); d1.writeShort(0);
		d1.writeBytes("OKYes");
		d1.writeShort(1); d1.writeShort(4); d1.writeShort(0);
		d1.writeBytes("Park");
		assets.put("1.bfc", f1.toByteArray());

		// Only openReadAsset is overridden, so all asset reads come from the assets map.
		PMActivity.instance = new PMActivity()
		{
			@Override
			public synchronized InputStream openReadAsset(String fileName) throws IOException
			{
				byte[] b = assets.get(fileName);
				if (b == null)
					throw new IOException(fileName);
				return new ByteArrayInputStream(b);
			}
		};
		BundleReader.initialize();
	}

	@Test
	public void hashesNamesAndReadsEntriesFromMemoryAndStreams() throws IOException
	{
		install();
		assertEquals(6, BundleReader.count);
		// The name's hash equals the key of the first record, which is how readIntsByName finds
		// it.
		assertEquals((short)0xEC2A, BundleReader.crc16("model.bin"));

		// Found by name, through the key hash and the index; the block is kept in memory.
		assertArrayEquals(new int[] { 0x01020304, -2 }, BundleReader.readIntsByName("model.bin"));
		// An entry pointing at the same data shares the block read for the first.
		assertSame(BundleReader.getBlock((short)0xEC2A), BundleReader.getBlock((short)0x1234));

		// Stream entries: the data after the shared block, then further on in the same file.
		assertArrayEquals(new byte[] { 0x0A, 0x0B, 0x0C, 0x0D }, BundleReader.readBlock((short)0x2222));
		assertArrayEquals(new int[] { 0x11223344 }, BundleReader.readInts((short)0x4444));
		// After the last read the stream stands at offset 20 + 4 = 24, the end of 0.bfc.
		assertEquals(24, BundleReader.position);

		// Another file is opened and skipped to the entry's offset.
		assertArrayEquals(new short[] { (short)0xFFFE, 7 }, BundleReader.readShorts((short)0x3333));
		// Reading the 0x3333 entry switches the open file to 1.bfc.
		assertEquals(1, BundleReader.currentFile);

		// Back to an in-memory block after the stream moved on.
		assertArrayEquals(new int[] { 0x01020304, -2 }, BundleReader.readInts((short)0x1234));

		// Text ids: the upper 16 bits pick the block, the lower the entry.
		StringTable.loadStrings((short)133);
		assertEquals("Yes", StringTable.getString(1));
		// 0x10000 has upper half 1 and lower half 0: the first entry of the second block.
		assertEquals("Park", StringTable.getString(0x10000));

		// An unknown key gives -1 from indexOf, false from seekTo and null from readBlock.
		assertEquals(-1, BundleReader.indexOf((short)0x5555));
		assertFalse(BundleReader.seekTo((short)0x5555));
		assertNull(BundleReader.readBlock((short)0x5555));
	}

	@Test
	public void swapsTheTwoBytes()
	{
		// Only the two bytes of the short trade places: 0x12 0x34 becomes 0x34 0x12.
		assertEquals((short)0x3412, BundleReader.swapBytes((short)0x1234));
		assertEquals((short)0xCDAB, BundleReader.swapBytes((short)0xABCD));
	}
}
