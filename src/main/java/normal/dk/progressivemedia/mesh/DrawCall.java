package normal.dk.progressivemedia.mesh;

import normal.dk.progressivemedia.math.Matrix2;

/*
 * Part of the Batch Rendering pipeline. Represents a single 
 * transform and mesh combination to be drawn.
 */
public final class DrawCall {
    /**
     * Holds the mesh index passed to MeshCache.draw.
     */
    public int meshIndex;
    public Matrix2 transform;
    public int slot;
    public float offsetX;
    public float offsetY;
    public int flags;
    /**
     * A value of 0 means the default blend. Any other value selects additive blending through
     * blendFunc(1, 1).
     */
    public int state;
    
    public DrawCall() {
        this.transform = new Matrix2();
    }
}
