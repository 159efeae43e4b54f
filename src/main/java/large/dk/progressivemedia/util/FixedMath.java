/*
 * Multiplies and divides 16.16 fixed-point ints through long intermediates; 0x18000 times 0x20000
 * gives 0x30000.
 */
package large.dk.progressivemedia.util;

public final class FixedMath {
	
	public static final int multiply(int a, int b) {
		return (int)(((long)a * b) >> 16);
	}
	
	public static final int divide(int a, int b) {
		// Division by zero returns Integer.MAX_VALUE whatever the sign of a.
		if(b == 0)
			return 0x7FFFFFFF;
		return (int)(((long)a << 16) / b);
	}

}
