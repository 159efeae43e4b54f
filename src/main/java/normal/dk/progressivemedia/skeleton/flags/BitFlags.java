/*
 * A stateless static helper that tests bits of an int holding several flags.
 */
package normal.dk.progressivemedia.skeleton.flags;

/**
 * Tests flags packed into an int.
 */
public final class BitFlags {
    /**
     * True when any bit of flag is set in value, e.g. isSet(5, 1) is true and isSet(4, 1) false.
     */
    public static boolean isSet(int value, int flag) {
        return (value & flag) != 0;
    }
}
