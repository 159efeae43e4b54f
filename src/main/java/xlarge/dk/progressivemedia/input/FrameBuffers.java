/*
 * Holds two empty static scratch arrays, one int and one boolean, and an empty clear method.
 */
package xlarge.dk.progressivemedia.input;

/**
 * Scratch arrays (currently empty).
 */
public final class FrameBuffers {

    private static int[] intBuffer = new int[0];

    private static boolean[] flagBuffer = new boolean[0];

    public static void clear() {
    }

}
