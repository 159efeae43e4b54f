/*
 * Holds two zero-length buffers and a reset with no body.
 */
package large.dk.progressivemedia.input;

public final class ReservedBuffers {

    private static int[] intBuffer = new int[0];
    private static boolean[] flagBuffer = new boolean[0];

    public static void reset() {
    }
}
