/*
 * Unit tests of the util classes with exact expected values: 16.16 fixed-point arithmetic,
 * LcgRandom checked step by step against java.util.Random, ObjectStack growth, and how StringTable
 * splits an id.
 */
package xlarge.dk.progressivemedia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Random;

import org.junit.Test;

/** 16.16 fixed point, the 48-bit random generator, the growing stack and string-table ids. */
public class FixedMathTest
{
	@Test
	public void multiplyAndDivideInSixteenDotSixteen()
	{
		// 2.0 times 1.5 is 3.0, so 0x20000 times 0x18000 gives 0x30000.
		assertEquals(0x30000, FixedMath.multiply(0x20000, 0x18000));
		// 200.0 * 100.0 overflows 32 bits before the shift, not after
		assertEquals(20000 << 16, FixedMath.multiply(200 << 16, 100 << 16));
		assertEquals(-0x18000, FixedMath.multiply(-FixedMath.ONE, 0x18000));
		assertEquals(0x18000, FixedMath.divide(0x30000, 0x20000));
		assertEquals(-0x18000, FixedMath.divide(-0x30000, 0x20000));
		// 200.0 / 100.0: the dividend is widened before the shift
		assertEquals(0x20000, FixedMath.divide(200 << 16, 100 << 16));
		// Dividing by zero is expected to give Integer.MAX_VALUE, even for a negative dividend.
		assertEquals(Integer.MAX_VALUE, FixedMath.divide(-FixedMath.ONE, 0));
	}

	@Test
	public void randomTakesTheTopBitsOfA48BitSeed()
	{
		// Same recurrence as java.util.Random, whose constructor scrambles the seed it is given
		long seed = 123456789L;
		// XORing with 0x5DEECE66D cancels the XOR that Random's constructor applies, so both
		// generators start from the same internal seed.
		Random reference = new Random(seed ^ 0x5DEECE66DL);
		LcgRandom.seed = seed;
		for (int i = 0; i < 50; i++) {
			// A byte is the top 8 of Random's 32 bits and a short is the top 16; the calls
			// alternate, each advancing the seed one step.
			assertEquals(reference.nextInt() >>> 24, LcgRandom.nextByte());
			assertEquals(reference.nextInt() >>> 16, LcgRandom.nextShort());
		}
	}

	@Test
	public void stackGrowsByEightKeepingItems()
	{
		ObjectStack stack = new ObjectStack();
		Object[] items = new Object[9];
		for (int i = 0; i < items.length; i++) {
			items[i] = new Object();
			stack.push(items[i]);
		}
		assertEquals(9, stack.size());
		for (int i = 0; i < items.length; i++)
			assertSame(items[i], stack.get(i));
		// Nine pushes go past a first block of eight. Index 15, inside the grown array but never
		// filled, is expected to read null rather than throw.
		assertNull(stack.get(15));
	}

	@Test
	public void stringIdSelectsTableAndEntry()
	{
		StringTable.strings = new String[][] { {}, {}, { "a", "b", "c", "d", "e", "f" } };
		// The high 16 bits choose table 2 and the low 16 bits choose entry 5.
		assertEquals("f", StringTable.getString(0x00020005));
	}
}
