/*
 * Holds one public int, 0 by default, which callers update in place.
 */
package normal.dk.progressivemedia.skeleton.util;

public final class MutableInt {
	public int value;

	public MutableInt() {
		value = 0;
	}

	public MutableInt(int v) {
		value = v;
	}
}
