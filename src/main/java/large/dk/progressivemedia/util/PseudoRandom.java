package large.dk.progressivemedia.util;

public final class PseudoRandom {
	
	public static long seed;
	
	/**
	 * A 48-bit linear congruential step; the top 24 bits of the new seed are returned.
	 */
	public static final int nextBits24() {
		long c = ((25214903917L * seed) & 281474976710655L) + 11;
		return (int)((seed = (c & 281474976710655L)) >>> 40);
	}
	
	//Allows the use of pseudo-random numbers with 16 bit accuracy.
	public static final int nextBits16() {
		// Same step as nextBits24 but shifted by 32, so the result holds the top 16 bits.
		long c = ((25214903917L * seed) & 281474976710655L) + 11;
		return (int)((seed = (c & 281474976710655L)) >>> 32);
	}
	
}
