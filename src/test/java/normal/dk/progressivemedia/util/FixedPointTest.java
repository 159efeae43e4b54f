/*
 * Checks FixedPoint's 16.16 multiply and divide, where 0x10000 is 1.0, and checks LcgRandom's
 * static generator against java.util.Random.
 */
package normal.dk.progressivemedia.util;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

/** 16.16 fixed-point arithmetic and the game's 48-bit random generator. */
public class FixedPointTest
{
	@Test
	public void multipliesAndDividesIn16Dot16()
	{
		// The worked example: 2.0 times 1.5 is 3.0.
		assertEquals(0x30000, FixedPoint.multiply(0x20000, 0x18000));
		assertEquals(-0x30000, FixedPoint.multiply(-0x20000, 0x18000));
		// The 64-bit product keeps values whose 32-bit product would overflow: 300.0 times 300.0.
		assertEquals(90000 << 16, FixedPoint.multiply(300 << 16, 300 << 16));
		// 3.0 / 2.0 = 1.5 (0x18000) and 1.0 / -2.0 = -0.5; a zero divisor gives Integer.MAX_VALUE
		// instead of throwing.
		assertEquals(0x18000, FixedPoint.divide(0x30000, 0x20000));
		assertEquals(-0x8000, FixedPoint.divide(0x10000, -0x20000));
		assertEquals(Integer.MAX_VALUE, FixedPoint.divide(0x10000, 0));
	}

	@Test
	public void randomFollowsThe48BitGenerator()
	{
		// The same multiplier, increment and 48-bit state as java.util.Random, whose constructor
		// scrambles the seed with the multiplier.
		LcgRandom.seed = 12345L;
		Random reference = new Random(12345L ^ 0x5DEECE66DL);
		for (int i = 0; i < 50; i++)
		{
			int top = reference.nextInt();
			// nextInt returns the top 32 of the 48 state bits, so >>> 24 and >>> 16 keep the top 8
			// and 16 bits. Alternating the two calls tests both on one shared sequence, with each
			// call advancing the state once.
			if (i % 2 == 0)
				assertEquals(top >>> 24, LcgRandom.nextByte());
			else
				assertEquals(top >>> 16, LcgRandom.nextShort());
		}
	}
}
