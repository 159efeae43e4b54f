package xlarge.dk.progressivemedia.skeleton.particle;

import xlarge.dk.progressivemedia.skeleton.entity.GameObject;

/**
 * Score fields are static, so every instance shares them.
 */
public final class Scores extends GameObject {

    public static int points = 0;
    public static int bonus = 0;
    public static int combo = 0;
    public static float scale = 0;
    public static float offset = 0;
    public static boolean enabled = true;
    public static short mode = 0;
    public static int maxScore = 500;

    /**
     * Each construction resets the shared counters. scale, offset and maxScore are kept.
     */
    public Scores() {
        points = 0;
        bonus = 0;
        combo = 0;
        enabled = true;
        mode = 0;
    }
}
