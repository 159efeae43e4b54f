/*
 * Multiplies and divides values scaled by ONE, widening to long so the intermediate product or
 * shifted dividend doesn't overflow.
 */
package xlarge.dk.progressivemedia.util;

// 16.16 fixed-point arithmetic
public final class FixedMath
{
	public final static int ONE = 1 << 16;

	public final static int multiply(final int a, final int b) {
		// Example: 1.5 (98304) times 2.0 (131072) is 12884901888, shifted right 16 to 196608,
		// which is 3.0.
		return (int)((long)a * (long)b >> 16);
	}

	public final static int divide(final int a, final int b) {
		return (b != 0) ? ((int)(((long)a << 16) / (long)b)) : Integer.MAX_VALUE;
	}
}
