/*
 * An axis-aligned box with its clip mask; 63 sets the low six bits, one bit per plane.
 */
package xlarge.dk.progressivemedia.scene;

/**
 * Six floats hold min x, y, z then max x, y, z; mask starts with all six clip planes set.
 */
public final class ClipBox
{
    public float[] vertices;
    int mask;
    int flags;
    
    public ClipBox() {
        vertices = new float[6];
        mask = 63;
        flags = 0;
    }
}
