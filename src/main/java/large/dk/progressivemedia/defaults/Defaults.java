/*
 * Holds one mutable static integer setting, which starts at 2.
 */
package large.dk.progressivemedia.defaults;

public final class Defaults {
    public static int level = 2;
}
