/*
 * Box coordinates with a mask and a state, used by QuadTree culling.
 */
package normal.dk.progressivemedia.scene;

public final class BoundingBox {
    public float[] coords = new float[6];
    int visibleMask = 63;
    int state = 0;
}
