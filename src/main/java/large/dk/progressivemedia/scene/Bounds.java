/*
 * Axis-aligned box stored as min x, y, z followed by max x, y, z.
 */
package large.dk.progressivemedia.scene;

public final class Bounds {
    public float[] values;

    public Bounds() {
        values = new float[6];
    }
}
