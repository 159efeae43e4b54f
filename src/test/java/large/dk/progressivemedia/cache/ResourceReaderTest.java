package large.dk.progressivemedia.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dk.torlatro.android.PMActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The large copy's archive reader over a small archive of its own making: the index in head_large.bfc,
 * names keyed by CRC-16, 24-bit offsets, cached, shared and streamed entries.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceReaderTest
{
	/** CRC-16/CCITT-FALSE of the UTF-16BE bytes of "xp_table" (Python: binascii.crc_hqx(s.encode('utf-16-be'), 0xFFFF)). */
	static final int XP_TABLE = 0xFC16;

	final Map<String, byte[]> files = new HashMap<>();
	/**
	 * Every asset name opened, in order, so a test can tell whether a read went back to a file.
	 */
	final List<String> opened = new ArrayList<>();

	/**
	 * Packs one 10-byte index record: 2-byte id, flags byte, 3-byte offset, file byte, 3-byte
	 * length. For example, offset 0x010000 becomes the bytes 1, 0, 0.
	 */
	static byte[] entry(int id, int flags, int offset, int file, int length)
	{
		return new byte[] { (byte) (id >> 8), (byte) id, (byte) flags, (byte) (offset >> 16), (byte) (offset >> 8), (byte) offset,
				(byte) file, (byte) (length >> 16), (byte) (length >> 8), (byte) length };
	}

	/**
	 * Joins byte arrays in order, for example the count prefix followed by the records.
	 */
	static byte[] concat(byte[]... parts)
	{
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (byte[] p : parts) out.write(p, 0, p.length);
		return out.toByteArray();
	}

	@Before
	public void archive()
	{
		// The two bytes ahead of the records give the record count of 5 that indexAndNameHash
		// expects.
		files.put("head_large.bfc", concat(new byte[] { 0, 5 },
				entry(XP_TABLE, 0, 2, 0, 8),      // cached entry
				entry(5, 0, 2, 0, 8),             // same data as the first
				entry(6, 0x80, 10, 0, 4),         // streamed entry (flag's top bit)
				entry(7, 0, 0x010000, 1, 3),      // 24-bit offset in another file
				entry(8, 0, 14, 0, 10)));         // length not a multiple of 4
		// Data for the records with file 0. Offsets 2, 10 and 14 fall inside its 24 bytes, and the
		// last record (14 + 10) ends exactly at the array's end.
		files.put("0.bfc", new byte[] { 9, 9, 0, 0, 0, 1, 0, 1, 0x11, 0x70, (byte) 0xFF, (byte) 0xFE, 0, 1,
				0, 0, 0, 2, 0, 0, 0, 3, 0x7F, 0x7F });
		// The file is 0x010003 bytes long, so the record at 0x010000 only resolves if the reader
		// uses the offset's high byte. Its three bytes are the ones readChunk for id 7 expects.
		byte[] one = new byte[0x010003];
		one[0x010000] = 1;
		one[0x010001] = 2;
		one[0x010002] = 3;
		files.put("1.bfc", one);
		PMActivity.instance = new PMActivity()
		{
			@Override
			public synchronized InputStream openReadAsset(String name)
			{
				opened.add(name);
				return new ByteArrayInputStream(files.get(name));
			}
		};
		ResourceReader.init();
	}

	@After
	public void close()
	{
		// The reader's state is static, so any open stream is closed and the activity cleared
		// before the next test builds its own archive.
		ResourceReader.closeStream();
		PMActivity.instance = null;
	}

	@Test
	public void indexAndNameHash()
	{
		assertEquals(5, ResourceReader.count);
		assertEquals((short) 0x45EA, ResourceReader.crc16("A"));
		// XP_TABLE exceeds Short.MAX_VALUE, so it is compared as the negative short with the same
		// 16 bits that entry() wrote.
		assertEquals((short) XP_TABLE, ResourceReader.crc16("xp_table"));
		// Index 3 is the fourth record (id 7), so its three offset bytes 1, 0, 0 combine to
		// 0x010000.
		assertEquals(0x010000, ResourceReader.offsets[3]);
		// An unknown id gives -1 and a null array rather than an exception.
		assertEquals(-1, ResourceReader.indexOf((short) 99));
		assertNull(ResourceReader.readIntArray((short) 99));
	}

	@Test
	public void cachedSharedAndStreamedEntries()
	{
		// The lookup by name matches the record whose id is the crc16 of "xp_table".
		assertArrayEquals(new int[] { 1, 70000 }, ResourceReader.readIntsByName("xp_table"));
		// the entry with the same offset and file shares the loaded buffer, without a new read
		int opens = opened.size();
		// Ids XP_TABLE and 5 share offset 2, file 0 and length 8, so both return the same array
		// object.
		assertSame(ResourceReader.getChunk((short) XP_TABLE), ResourceReader.getChunk((short) 5));
		assertArrayEquals(new int[] { 1, 70000 }, ResourceReader.readIntArray((short) 5));
		// No asset was opened for the second id or its int read.
		assertEquals(opens, opened.size());

		// streamed entry: read from the file, never cached
		assertTrue(ResourceReader.seek((short) 6));
		// Flag 0x80 makes seek leave the data in the file, so the following reads come from the
		// stream, each advancing through the entry.
		assertFalse(ResourceReader.inMemory);
		assertEquals(-2, ResourceReader.readShort());
		assertEquals(1, ResourceReader.readUnsignedShort());
		// Every request for a streamed entry builds a new array.
		assertNotSame(ResourceReader.getChunk((short) 6), ResourceReader.getChunk((short) 6));

		assertArrayEquals(new byte[] { 1, 2, 3 }, ResourceReader.readChunk((short) 7));
		// a trailing part shorter than an int is dropped
		assertArrayEquals(new int[] { 2, 3 }, ResourceReader.readIntArray((short) 8));
		// reading the cached entry again goes through memory, big-endian
		assertTrue(ResourceReader.seek((short) 8));
		assertTrue(ResourceReader.inMemory);
		// seek puts the position at the entry's start, so skipping 4 bytes passes the first int.
		ResourceReader.skip(4);
		assertEquals(3, ResourceReader.readInt());
		// Direct reads still reach the two trailing bytes that the int array left out.
		assertEquals(0x7F7F, ResourceReader.readUnsignedShort());
	}
}
