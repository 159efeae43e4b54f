package xlarge.dk.progressivemedia.scene;

/**
 * Six floats hold min x, y, z then max x, y, z; mask starts with all six clip planes set.
 */
public final class BoundsData2
{
    public float[] vertices;
    int mask;
    int flags;
    
    public BoundsData2() {
        vertices = new float[6];
        mask = 63;
        flags = 0;
    }
}
