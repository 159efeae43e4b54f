/*
 * Holds one int in a public field that callers change in place; starts at 0 unless given.
 */
package xlarge.dk.progressivemedia.skeleton.util;

public final class MutableInt {
    public int value;

    public MutableInt() {
        this.value = 0;
    }

    public MutableInt(int i) {
        this.value = i;
    }
}
