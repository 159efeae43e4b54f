/*
 * Holds an empty int buffer and an empty boolean buffer as static state.
 */
package normal.dk.progressivemedia.input;

public final class InputBuffers {
    private static int[] intBuffer = new int[0];
    private static boolean[] boolBuffer = new boolean[0];

    public static void clear() {
    }
}
