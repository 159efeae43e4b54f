/*
 * Holds six floats and a clip mask that starts at 63, and serves as each QuadTree node's box.
 */
package large.dk.progressivemedia.scene;

public final class BoundingBox {
    public float[] values;
    int mask;
    int flags;

    public BoundingBox() {
        this.values = new float[6];
        this.mask = 63;
        this.flags = 0;
    }
}
