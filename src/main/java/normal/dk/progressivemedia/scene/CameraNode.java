/*
 * Turns a look-at camera into a view transform and six clip planes, then tests spheres and
 * axis-aligned boxes against those planes. setVisible rebuilds the transform from position, target
 * and up and pushes it on SceneManager's transform stack. It then refreshes the inverse in matrix
 * and the planes, calls BaseNode's setVisible, and pops the transform again. updateFrustum also
 * stores a sign-bit row offset per plane in planeFlags, which the box tests use to pick two
 * corners from cornerIndices, so planes and flags are always refreshed together. prepareDraw
 * pushes the camera transform, and clearCameraStack or reset pop it, so those calls come in pairs.
 */
package normal.dk.progressivemedia.scene;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.mesh.GlState;
import normal.dk.progressivemedia.math.Matrix2;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.engine.scene.SceneNode;
import normal.dk.progressivemedia.engine.scene.BaseNode;

public final class CameraNode extends BaseNode {
    // One row per sign combination of a plane normal: entries 0, 2 and 4 index the box corner
    // furthest along the normal, entries 1, 3 and 5 the opposite corner.
    static final int[] cornerIndices = new int[]{
        3, 0, 4, 1, 5, 2,
        0, 3, 4, 1, 5, 2,
        3, 0, 1, 4, 5, 2,
        0, 3, 1, 4, 5, 2,
        3, 0, 4, 1, 2, 5,
        0, 3, 4, 1, 2, 5,
        3, 0, 1, 4, 2, 5,
        0, 3, 1, 4, 2, 5
    };
    /**
     * Type tag returned by getType, computed once from the tag string by BundleReader.crc16.
     */
    private static int typeId = BundleReader.crc16("FFCameraNode");
    /**
     * Shared by every camera; prepareDraw resets it to identity before handing it to GlState as
     * the view matrix.
     */
    static Matrix2 scratchMatrix = new Matrix2();
    /**
     * Filled by updateFrustum. The point and box tests read normal and distance, and treat a point
     * as on the inner side when distance plus its dot product with normal is not negative.
     */
    Plane[] frustumPlanes = new Plane[6];
    /**
     * Per plane, the row offset into cornerIndices (0, 6, ... 42) derived from the signs of that
     * plane's normal.
     */
    int[] planeFlags;
    Matrix2 matrix;
    public Vector3 position;
    public Vector3 target;
    Vector3 up;
    /**
     * Frame number recorded by setVisible; it is -1 until the camera has been made visible or
     * copied from one that has.
     */
    private int frameStamp;

    public CameraNode(SceneNode parent) {
        super(parent);
        for (int i = 0; i < 6; ++i) {
            this.frustumPlanes[i] = new Plane();
        }

        this.planeFlags = new int[6];
        this.matrix = new Matrix2();
        this.position = new Vector3();
        this.target = new Vector3();
        this.up = new Vector3();
        this.frameStamp = -1;
    }

    /**
     * Pops the transform that prepareDraw pushed; render calls it after drawing the cull tree.
     */
    public static void clearCameraStack() {
        SceneManager.popTransform();
    }

    /**
     * Extracts the planes from the camera transform combined with the bottom of the transform
     * stack. Each plane is the fourth column of the product plus or minus its first, third or
     * second column.
     */
    private void updateFrustum() {
        // Uses the bottom entry rather than the top. After SceneManager.init this is the
        // projection node's transform, whatever cameras or groups have been pushed above it.
        Matrix2 baseTransform = SceneManager.peekTransform();
        Matrix2 clip = new Matrix2();
        clip.copyFrom(this.localTransform);
        clip.multiply(baseTransform);
        // Planes 0 and 1 come from the first column, 2 and 3 from the third, and 4 and 5 from the
        // second. This order fixes which bit in the clip masks means which plane.
        this.frustumPlanes[0].setPlane(clip.get(0, 3) - clip.get(0, 0), clip.get(1, 3) - clip.get(1, 0), clip.get(2, 3) - clip.get(2, 0), clip.get(3, 3) - clip.get(3, 0));
        this.frustumPlanes[1].setPlane(clip.get(0, 3) + clip.get(0, 0), clip.get(1, 3) + clip.get(1, 0), clip.get(2, 3) + clip.get(2, 0), clip.get(3, 3) + clip.get(3, 0));
        this.frustumPlanes[2].setPlane(clip.get(0, 3) + clip.get(0, 2), clip.get(1, 3) + clip.get(1, 2), clip.get(2, 3) + clip.get(2, 2), clip.get(3, 3) + clip.get(3, 2));
        this.frustumPlanes[3].setPlane(clip.get(0, 3) - clip.get(0, 2), clip.get(1, 3) - clip.get(1, 2), clip.get(2, 3) - clip.get(2, 2), clip.get(3, 3) - clip.get(3, 2));
        this.frustumPlanes[4].setPlane(clip.get(0, 3) + clip.get(0, 1), clip.get(1, 3) + clip.get(1, 1), clip.get(2, 3) + clip.get(2, 1), clip.get(3, 3) + clip.get(3, 1));
        this.frustumPlanes[5].setPlane(clip.get(0, 3) - clip.get(0, 1), clip.get(1, 3) - clip.get(1, 1), clip.get(2, 3) - clip.get(2, 1), clip.get(3, 3) - clip.get(3, 1));

        // Encode the normal's sign bits as a row offset into cornerIndices
        for (int i = 0; i < 6; ++i) {
            float normalX = this.frustumPlanes[i].normal.x;
            float normalY = this.frustumPlanes[i].normal.y;
            float normalZ = this.frustumPlanes[i].normal.z;
            if (normalX < 0.0F) {
                this.planeFlags[i] = 1;
            } else {
                this.planeFlags[i] = 0;
            }

            if (normalY < 0.0F) {
                this.planeFlags[i] |= 2;
            }

            if (normalZ < 0.0F) {
                this.planeFlags[i] |= 4;
            }

            // Example: normal (-1, 0.5, -2) sets bits 1 and 4, giving 5, so the offset is 30 and
            // cornerIndices row 5 ({0, 3, 4, 1, 2, 5}) is used.
            this.planeFlags[i] *= 6;
        }

    }

    @Override
    public final int getType() {
        return typeId;
    }

    /**
     * Sphere test: returns 1 when the sphere at (x, y, z) with the given radius is not wholly
     * behind any plane. Otherwise it returns the index of the first rejecting plane shifted left
     * by 8, so plane 3 gives 768 and plane 0 gives 0. startPlane is checked before the rest, so
     * callers can pass the plane that rejected last time.
     */
    public final int classifyPoint(float x, float y, float z, float radius, int startPlane) {
        if (!(this.frustumPlanes[startPlane].distance + this.frustumPlanes[startPlane].normal.x * x + this.frustumPlanes[startPlane].normal.y * y + this.frustumPlanes[startPlane].normal.z * z + radius < 0.0F)) {
            for (int plane = 0; plane < 6; ++plane) {
                if (plane != startPlane && this.frustumPlanes[plane].distance + this.frustumPlanes[plane].normal.x * x + this.frustumPlanes[plane].normal.y * y + this.frustumPlanes[plane].normal.z * z + radius < 0.0F) {
                    return plane << 8;
                }
            }

            return 1;
        } else {
            return startPlane << 8;
        }
    }

    // Returns 0 when the box is outside, 1 when inside and 2 when it crosses a plane.
    // The plane that rejected the box last time is tested first.
    public final int clipFrustum(BoundingBoxBuilder box, int planeMask) {
        // result becomes 2 as soon as any tested plane cuts the box. clipMask gathers one bit per
        // cutting plane (bit 1 for plane 0 up to bit 32 for plane 5) and is stored in the box
        // through setMask.
        int result = 1;
        int clipMask = 0;
        // getRejectPlane returns the plane that rejected the box last time; a plane outside 0..5 fails
        // the 63 test and the early check is skipped.
        int lastBit = 1 << box.getRejectPlane();
        if ((lastBit & 63) != 0) {
            int lastPlane = box.getRejectPlane();
            float normalX = this.frustumPlanes[lastPlane].normal.x;
            float normalY = this.frustumPlanes[lastPlane].normal.y;
            float normalZ = this.frustumPlanes[lastPlane].normal.z;
            // Corner furthest along the normal: if even this corner is behind the plane, the whole
            // box is outside.
            float px = box.bounds.values[cornerIndices[this.planeFlags[lastPlane] + 0]];
            float py = box.bounds.values[cornerIndices[this.planeFlags[lastPlane] + 2]];
            float pz = box.bounds.values[cornerIndices[this.planeFlags[lastPlane] + 4]];
            if (px * normalX + this.frustumPlanes[lastPlane].distance + py * normalY + normalZ * pz < 0.0F) {
                box.setMask(0);
                box.setRejectPlane(lastPlane);
                return 0;
            }

            // Corner least far along the normal: if this one is behind while the far corner is
            // not, the plane cuts through the box.
            float qx = box.bounds.values[cornerIndices[this.planeFlags[lastPlane] + 1]];
            float qy = box.bounds.values[cornerIndices[this.planeFlags[lastPlane] + 3]];
            float qz = box.bounds.values[cornerIndices[this.planeFlags[lastPlane] + 5]];
            if (this.frustumPlanes[lastPlane].distance + normalX * qx + normalY * qy + normalZ * qz < 0.0F) {
                clipMask = 0 | lastBit;
                result = 2;
            }
        }

        // Walks the six planes with bit doubling alongside plane, skipping the plane already
        // tested above.
        int plane = 0;
        int bit = 1;

        while (true) {
            // After plane 5, bit reaches 64 and the loop ends with the accumulated mask.
            if (bit > 63) {
                box.setMask(clipMask);
                return result;
            }

            if ((bit & 63) != 0 && plane != box.getRejectPlane()) {
                float normalX = this.frustumPlanes[plane].normal.x;
                float normalY = this.frustumPlanes[plane].normal.y;
                float normalZ = this.frustumPlanes[plane].normal.z;
                float px = box.bounds.values[cornerIndices[this.planeFlags[plane] + 0]];
                float py = box.bounds.values[cornerIndices[this.planeFlags[plane] + 2]];
                float pz = box.bounds.values[cornerIndices[this.planeFlags[plane] + 4]];
                // An outside result stores the partial mask gathered so far and remembers this
                // plane, so the next call tests it first.
                if (px * normalX + this.frustumPlanes[plane].distance + py * normalY + normalZ * pz < 0.0F) {
                    box.setMask(clipMask);
                    box.setRejectPlane(plane);
                    return 0;
                }

                float qx = box.bounds.values[cornerIndices[this.planeFlags[plane] + 1]];
                float qy = box.bounds.values[cornerIndices[this.planeFlags[plane] + 3]];
                float qz = box.bounds.values[cornerIndices[this.planeFlags[plane] + 5]];
                if (normalX * qx + this.frustumPlanes[plane].distance + normalY * qy + normalZ * qz < 0.0F) {
                    clipMask |= bit;
                    result = 2;
                }
            }

            ++plane;
            bit += bit;
        }
    }

    // Same test as clipFrustum, limited to the planes set in planeMask.
    public final int clipFrustumState(BoundingBox box, int planeMask) {
        // Uses the same result codes, reading and writing the last rejecting plane in box.state
        // and the mask in box.visibleMask. The loop ends once bit exceeds planeMask, so planes
        // above its highest set bit are never reached. planeMask 5 tests planes 0 and 2 and stops
        // at bit 8; planeMask 0 returns 1 at once with visibleMask 0.
        int result = 1;
        int clipMask = 0;
        int lastBit = 1 << box.state;
        // The remembered plane is only tested early when planeMask includes it.
        if ((lastBit & planeMask) != 0) {
            int lastPlane = box.state;
            float normalX = this.frustumPlanes[lastPlane].normal.x;
            float normalY = this.frustumPlanes[lastPlane].normal.y;
            float normalZ = this.frustumPlanes[lastPlane].normal.z;
            float px = box.coords[cornerIndices[this.planeFlags[lastPlane] + 0]];
            float py = box.coords[cornerIndices[this.planeFlags[lastPlane] + 2]];
            float pz = box.coords[cornerIndices[this.planeFlags[lastPlane] + 4]];
            if (px * normalX + this.frustumPlanes[lastPlane].distance + py * normalY + normalZ * pz < 0.0F) {
                box.visibleMask = 0;
                box.state = lastPlane;
                return 0;
            }

            float qx = box.coords[cornerIndices[this.planeFlags[lastPlane] + 1]];
            float qy = box.coords[cornerIndices[this.planeFlags[lastPlane] + 3]];
            float qz = box.coords[cornerIndices[this.planeFlags[lastPlane] + 5]];
            if (this.frustumPlanes[lastPlane].distance + normalX * qx + normalY * qy + normalZ * qz < 0.0F) {
                clipMask = 0 | lastBit;
                result = 2;
            }
        }

        int plane = 0;
        int bit = 1;

        while (true) {
            if (bit > planeMask) {
                box.visibleMask = clipMask;
                return result;
            }

            if ((bit & planeMask) != 0 && plane != box.state) {
                float normalX = this.frustumPlanes[plane].normal.x;
                float normalY = this.frustumPlanes[plane].normal.y;
                float normalZ = this.frustumPlanes[plane].normal.z;
                float px = box.coords[cornerIndices[this.planeFlags[plane] + 0]];
                float py = box.coords[cornerIndices[this.planeFlags[plane] + 2]];
                float pz = box.coords[cornerIndices[this.planeFlags[plane] + 4]];
                if (px * normalX + this.frustumPlanes[plane].distance + py * normalY + normalZ * pz < 0.0F) {
                    box.visibleMask = clipMask;
                    box.state = plane;
                    return 0;
                }

                float qx = box.coords[cornerIndices[this.planeFlags[plane] + 1]];
                float qy = box.coords[cornerIndices[this.planeFlags[plane] + 3]];
                float qz = box.coords[cornerIndices[this.planeFlags[plane] + 5]];
                if (normalX * qx + this.frustumPlanes[plane].distance + normalY * qy + normalZ * qz < 0.0F) {
                    clipMask |= bit;
                    result = 2;
                }
            }

            ++plane;
            bit += bit;
        }
    }

    public final void setPosition(Vector3 newPosition) {
        this.position.copyFrom(newPosition);
    }

    public final void setLookAt(Vector3 newPosition, Vector3 newTarget, Vector3 newUp) {
        this.position.copyFrom(newPosition);
        this.target.copyFrom(newTarget);
        this.up.copyFrom(newUp);
    }

    public final void setTarget(Vector3 newTarget) {
        this.target.copyFrom(newTarget);
    }

    /** The view matrix: the inverse of the camera transform, refreshed by setVisible. */
    public final Matrix2 getMatrix() {
        return this.matrix;
    }

    /**
     * Per-frame refresh and traversal step. The order matters because updateFrustum reads
     * localTransform, which setTransform has just replaced.
     */
    @Override
    public final void setVisible(boolean visible) {
        this.setTransform(Matrix2.lookAt(this.position, this.target, this.up));
        boolean isActive = SceneManager.getCamera() == this;
        // Only the active camera also recomputes SceneManager's frame matrix from this transform.
        SceneManager.pushTransform(this.localTransform, isActive);
        // matrix becomes the inverse of the look-at transform.
        this.matrix.copyFrom(this.localTransform);
        this.matrix.invert();
        this.updateFrustum();
        super.setVisible(visible);
        // Pops the transform pushed above, leaving the stack as it was before the call.
        SceneManager.popTransform();
        // Stamped one ahead of the frame counter, which render increments after drawing.
        this.frameStamp = SceneManager.getFrameCount() + 1;
    }

    /**
     * Builds a detached camera (no parent) with the same look-at vectors, transform, planes,
     * inverse and frame stamp; SceneManager.update stores one as the snapshot each frame. Nothing
     * is pushed on the transform stack, but updateFrustum still reads its bottom entry.
     */
    public final CameraNode copy() {
        CameraNode copy = new CameraNode(null);
        copy.setLookAt(this.position, this.target, this.up);
        copy.setTransform(Matrix2.lookAt(this.position, this.target, this.up));
        copy.updateFrustum();
        copy.matrix.copyFrom(copy.localTransform);
        copy.matrix.invert();
        copy.frameStamp = this.frameStamp;
        return copy;
    }

    @Override
    public final void reset() {
        // prepareDraw pushes this camera's transform for the children's reset, and the pop after
        // super.reset removes it.
        this.prepareDraw();
        super.reset();
        SceneManager.popTransform();
    }

    /**
     * Resets the GL view matrix to identity and pushes this camera's transform. Callers must pop
     * it afterwards, as reset and SceneManager.render do.
     */
    public final void prepareDraw() {
        scratchMatrix.setIdentity();
        GlState.setViewMatrix(scratchMatrix);
        boolean isActive = SceneManager.getCamera() == this;
        SceneManager.pushTransform(this.localTransform, isActive);
    }
}
