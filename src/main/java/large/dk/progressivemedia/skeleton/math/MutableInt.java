/*
 * Wraps one int in an object so holders can share and change it.
 */
package large.dk.progressivemedia.skeleton.math;

public final class MutableInt {
	public int value;

	public MutableInt() {
		value = 0;
	}

	public MutableInt(int value) {
		this.value = value;
	}
}
