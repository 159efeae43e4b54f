/*
 * Maintains a look-at camera in the scene graph and culls points and boxes against its six
 * view-frustum planes. The eye, target and up vectors are stored by setLookAt, setEye or
 * setTarget. setVisible turns them into the local transform and pushes it on SceneManager's view
 * stack while the children are traversed. It also keeps the inverse in viewMatrix and rebuilds the
 * planes from the transform combined with the bottom of that stack. The clip and side tests read
 * frustumPlanes and planeFlags, so they reflect the last setVisible or copy; update and
 * prepareRender push the same transform for drawing, and clearState pops it.
 */
package large.dk.progressivemedia.scene;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.geometry.Matrix4;
import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.mesh.GlState;
import large.dk.progressivemedia.engine.scene.SceneNode;
import large.dk.progressivemedia.engine.scene.BaseNode;

public final class CameraNode extends BaseNode
{
    /**
     * Frame number recorded by setVisible; -1 until the first call, and carried over by copy.
     */
    private int lastUpdateFrame;
    // Corner component order per normal-sign octant; each row holds six indices into the box bounds.
    static final int[] frustumIndices;
    /**
     * Type identifier hashed from a fixed tag string once at class load and returned by getTypeId.
     */
    private static int typeId3;
    /**
     * Static, so every camera shares it; prepareRender resets it to identity before handing it on
     * as the model-view.
     */
    static Matrix4 scratchMatrix;
    /**
     * Six planes: position holds the normal and scale the constant term, so a point p counts as
     * inside a plane when scale + position·p is not negative.
     */
    Transform[] frustumPlanes;
    /**
     * Per plane, the start of a six-entry row in frustumIndices (0, 6, ..., 42), chosen from the
     * signs of that plane's normal and rebuilt with the planes.
     */
    int[] planeFlags;
    /**
     * Inverse of localTransform, rebuilt in setVisible and copy.
     */
    Matrix4 viewMatrix;
    /**
     * These look-at inputs take effect only when setVisible or copy rebuilds the local transform
     * from them.
     */
    public Vector3 eyePoint;
    public Vector3 targetPoint;
    Vector3 upVector;
    
    public CameraNode(final SceneNode sceneNode) {
        super(sceneNode);
        // Plane objects and vectors are allocated once here and refilled in place afterwards, so
        // the array entries keep the same objects.
        this.frustumPlanes = new Transform[6];
        for (int i = 0; i < 6; ++i) {
            this.frustumPlanes[i] = new Transform();
        }
        this.planeFlags = new int[6];
        this.viewMatrix = new Matrix4();
        this.eyePoint = new Vector3();
        this.targetPoint = new Vector3();
        this.upVector = new Vector3();
        this.lastUpdateFrame = -1;
    }
    
    public static void clearState() {
        SceneManager.popView();
    }
    
    /**
     * Builds the six planes from the view-stack bottom (seeded by SceneManager.initialize with the
     * root node's transform) premultiplied onto this camera's local transform. Each plane is the
     * entries with second index 3 minus or plus those with second index 0, 2 or 1, giving the
     * pairs 0/1, 2/3 and 4/5. It must run after localTransform is set and while the view stack is
     * non-empty.
     */
    private void updateFrustumPlanes() {
        final Matrix4 peekViewBottom = SceneManager.peekViewBottom();
        final Matrix4 matrix4 = new Matrix4();
        matrix4.set(this.localTransform);
        matrix4.preMultiply(peekViewBottom);
        this.frustumPlanes[0].setScaled(matrix4.get(0, 3) - matrix4.get(0, 0), matrix4.get(1, 3) - matrix4.get(1, 0), matrix4.get(2, 3) - matrix4.get(2, 0), matrix4.get(3, 3) - matrix4.get(3, 0));
        this.frustumPlanes[1].setScaled(matrix4.get(0, 3) + matrix4.get(0, 0), matrix4.get(1, 3) + matrix4.get(1, 0), matrix4.get(2, 3) + matrix4.get(2, 0), matrix4.get(3, 3) + matrix4.get(3, 0));
        this.frustumPlanes[2].setScaled(matrix4.get(0, 3) + matrix4.get(0, 2), matrix4.get(1, 3) + matrix4.get(1, 2), matrix4.get(2, 3) + matrix4.get(2, 2), matrix4.get(3, 3) + matrix4.get(3, 2));
        this.frustumPlanes[3].setScaled(matrix4.get(0, 3) - matrix4.get(0, 2), matrix4.get(1, 3) - matrix4.get(1, 2), matrix4.get(2, 3) - matrix4.get(2, 2), matrix4.get(3, 3) - matrix4.get(3, 2));
        this.frustumPlanes[4].setScaled(matrix4.get(0, 3) + matrix4.get(0, 1), matrix4.get(1, 3) + matrix4.get(1, 1), matrix4.get(2, 3) + matrix4.get(2, 1), matrix4.get(3, 3) + matrix4.get(3, 1));
        this.frustumPlanes[5].setScaled(matrix4.get(0, 3) - matrix4.get(0, 1), matrix4.get(1, 3) - matrix4.get(1, 1), matrix4.get(2, 3) - matrix4.get(2, 1), matrix4.get(3, 3) - matrix4.get(3, 1));
        // Encode the sign of each plane normal as a row offset into frustumIndices.
        for (int i = 0; i < 6; ++i) {
            final float x = this.frustumPlanes[i].position.x;
            final float y = this.frustumPlanes[i].position.y;
            final float z = this.frustumPlanes[i].position.z;
            // Example: a normal of (-1, 2, -3) sets bit 1 here and bit 4 below, giving 5, which
            // the multiply turns into row offset 30.
            if (x < 0.0f) {
                this.planeFlags[i] = 1;
            }
            else {
                this.planeFlags[i] = 0;
            }
            if (y < 0.0f) {
                this.planeFlags[i] |= 0x2;
            }
            if (z < 0.0f) {
                this.planeFlags[i] |= 0x4;
            }
            // Rows of frustumIndices are six entries wide, so the sign code 0..7 becomes a row
            // start 0..42.
            this.planeFlags[i] *= 6;
        }
    }
    
    @Override
    public final int getTypeId() {
        return CameraNode.typeId3;
    }
    
    /**
     * Tests point (n, n2, n3), with n4 added to each plane value, against plane n5 first and then
     * the others in index order. Returns the first plane whose value is negative shifted left by 8
     * (plane 3 gives 768), or 1 when none is negative, so result >> 8 can be passed back as n5 to
     * test that plane first next time. n5 must be 0..5.
     */
    public final int planeSideTest(final float n, final float n2, final float n3, final float n4, final int n5) {
        if (this.frustumPlanes[n5].scale + this.frustumPlanes[n5].position.x * n + this.frustumPlanes[n5].position.y * n2 + this.frustumPlanes[n5].position.z * n3 + n4 < 0.0f) {
            return n5 << 8;
        }
        for (int i = 0; i < 6; ++i) {
            if (i != n5 && this.frustumPlanes[i].scale + this.frustumPlanes[i].position.x * n + this.frustumPlanes[i].position.y * n2 + this.frustumPlanes[i].position.z * n3 + n4 < 0.0f) {
                return i << 8;
            }
        }
        return 1;
    }
    
    // Returns 0 when the box is outside a plane, 2 when it crosses a plane and 1 when it is fully inside.
    public final int clipAgainstFrustum(final BoxTransformer boxTransformer, final int planeMask) {
        // Despite its name this is the result code: it starts at 1, becomes 2 once a plane is
        // crossed, and 0 when a plane rejects the box.
        int keepInsideMask = 1;
        int mask = 0;
        // The tag is the plane that rejected the box last time; testing it first lets a box that
        // is still outside return after a single plane.
        final int n = 1 << boxTransformer.getTag();
        if ((n & 0x3F) != 0x0) {
            final int tag = boxTransformer.getTag();
            final float x = this.frustumPlanes[tag].position.x;
            final float y = this.frustumPlanes[tag].position.y;
            final float z = this.frustumPlanes[tag].position.z;
            // The first corner takes, per axis, the bound entry listed at offsets 0, 2 and 4 of
            // the plane's row; a negative value means the box is outside this plane, so the mask
            // is cleared and 0 returned.
            if (boxTransformer.bounds.values[CameraNode.frustumIndices[this.planeFlags[tag] + 0]] * x + this.frustumPlanes[tag].scale + boxTransformer.bounds.values[CameraNode.frustumIndices[this.planeFlags[tag] + 2]] * y + z * boxTransformer.bounds.values[CameraNode.frustumIndices[this.planeFlags[tag] + 4]] < 0.0f) {
                boxTransformer.setMask(0);
                boxTransformer.setTag(tag);
                return 0;
            }
            // The second corner uses offsets 1, 3 and 5; negative here but not above means the box
            // crosses the plane, so its bit goes into mask and the result becomes 2.
            if (this.frustumPlanes[tag].scale + x * boxTransformer.bounds.values[CameraNode.frustumIndices[this.planeFlags[tag] + 1]] + y * boxTransformer.bounds.values[CameraNode.frustumIndices[this.planeFlags[tag] + 3]] + z * boxTransformer.bounds.values[CameraNode.frustumIndices[this.planeFlags[tag] + 5]] < 0.0f) {
                mask |= n;
                keepInsideMask = 2;
            }
        }
        // Walks planes 0 to 5 with bit equal to 1 << plane; after plane 5 the bit reaches 64, the
        // loop ends and the crossing bits are stored on the box.
        int plane = 0;
        int bit = 1;
        while (true) {
            if (bit > 63) {
                boxTransformer.setMask(mask);
                break;
            }
            // The tag plane was already tested above, so it is skipped here.
            if ((bit & 0x3F) != 0x0 && plane != boxTransformer.getTag()) {
                final float x2 = this.frustumPlanes[plane].position.x;
                final float y2 = this.frustumPlanes[plane].position.y;
                final float z2 = this.frustumPlanes[plane].position.z;
                if (boxTransformer.bounds.values[CameraNode.frustumIndices[this.planeFlags[plane] + 0]] * x2 + this.frustumPlanes[plane].scale + boxTransformer.bounds.values[CameraNode.frustumIndices[this.planeFlags[plane] + 2]] * y2 + z2 * boxTransformer.bounds.values[CameraNode.frustumIndices[this.planeFlags[plane] + 4]] < 0.0f) {
                    // On rejection the bits gathered so far are stored and the tag moves to this
                    // plane, so the next call tests it first.
                    boxTransformer.setMask(mask);
                    boxTransformer.setTag(plane);
                    keepInsideMask = 0;
                    break;
                }
                if (x2 * boxTransformer.bounds.values[CameraNode.frustumIndices[this.planeFlags[plane] + 1]] + this.frustumPlanes[plane].scale + y2 * boxTransformer.bounds.values[CameraNode.frustumIndices[this.planeFlags[plane] + 3]] + z2 * boxTransformer.bounds.values[CameraNode.frustumIndices[this.planeFlags[plane] + 5]] < 0.0f) {
                    mask |= bit;
                    keepInsideMask = 2;
                }
            }
            ++plane;
            bit += bit;
        }
        return keepInsideMask;
    }
    
    // Same test as above, limited to the planes whose bits are set in n.
    public final int clipAgainstFrustum(final BoundingBox boundingBox, final int n) {
        int keepInsideMask = 1;
        int mask = 0;
        // flags is used as a plane index, so whenever its bit is present in n it must be 0..5.
        final int n2 = 1 << boundingBox.flags;
        // Example: n = 5 (binary 101) tests only planes 0 and 2; n = 0 skips every test and
        // returns 1 with mask 0.
        if ((n2 & n) != 0x0) {
            final int flags = boundingBox.flags;
            final float x = this.frustumPlanes[flags].position.x;
            final float y = this.frustumPlanes[flags].position.y;
            final float z = this.frustumPlanes[flags].position.z;
            if (boundingBox.values[CameraNode.frustumIndices[this.planeFlags[flags] + 0]] * x + this.frustumPlanes[flags].scale + boundingBox.values[CameraNode.frustumIndices[this.planeFlags[flags] + 2]] * y + z * boundingBox.values[CameraNode.frustumIndices[this.planeFlags[flags] + 4]] < 0.0f) {
                boundingBox.mask = 0;
                boundingBox.flags = flags;
                return 0;
            }
            if (this.frustumPlanes[flags].scale + x * boundingBox.values[CameraNode.frustumIndices[this.planeFlags[flags] + 1]] + y * boundingBox.values[CameraNode.frustumIndices[this.planeFlags[flags] + 3]] + z * boundingBox.values[CameraNode.frustumIndices[this.planeFlags[flags] + 5]] < 0.0f) {
                mask |= n2;
                keepInsideMask = 2;
            }
        }
        int plane = 0;
        int bit = 1;
        while (true) {
            // Ends the walk after the highest requested plane: with n = 5 the loop sees bits 1, 2
            // and 4 and stops at 8.
            if (bit > n) {
                boundingBox.mask = mask;
                break;
            }
            if ((bit & n) != 0x0 && plane != boundingBox.flags) {
                final float x2 = this.frustumPlanes[plane].position.x;
                final float y2 = this.frustumPlanes[plane].position.y;
                final float z2 = this.frustumPlanes[plane].position.z;
                if (boundingBox.values[CameraNode.frustumIndices[this.planeFlags[plane] + 0]] * x2 + this.frustumPlanes[plane].scale + boundingBox.values[CameraNode.frustumIndices[this.planeFlags[plane] + 2]] * y2 + z2 * boundingBox.values[CameraNode.frustumIndices[this.planeFlags[plane] + 4]] < 0.0f) {
                    boundingBox.mask = mask;
                    boundingBox.flags = plane;
                    keepInsideMask = 0;
                    break;
                }
                if (x2 * boundingBox.values[CameraNode.frustumIndices[this.planeFlags[plane] + 1]] + this.frustumPlanes[plane].scale + y2 * boundingBox.values[CameraNode.frustumIndices[this.planeFlags[plane] + 3]] + z2 * boundingBox.values[CameraNode.frustumIndices[this.planeFlags[plane] + 5]] < 0.0f) {
                    mask |= bit;
                    keepInsideMask = 2;
                }
            }
            ++plane;
            bit += bit;
        }
        return keepInsideMask;
    }
    
    public final void setEye(final Vector3 vector3) {
        this.eyePoint.copy(vector3);
    }
    
    public final void setLookAt(final Vector3 vector3, final Vector3 vector4, final Vector3 vector5) {
        this.eyePoint.copy(vector3);
        this.targetPoint.copy(vector4);
        this.upVector.copy(vector5);
    }
    
    public final void setTarget(final Vector3 vector3) {
        this.targetPoint.copy(vector3);
    }
    
    @Override
    public final void setVisible(final boolean b) {
        // The transform is rebuilt from the stored look-at vectors on each call, so changes made
        // through setEye, setTarget or setLookAt show up here.
        this.setLocalTransform(Matrix4.lookAt(this.eyePoint, this.targetPoint, this.upVector));
        // Pushed before the children are traversed so they see this view through peekView;
        // SceneManager.viewMatrix is refreshed only for the current camera. The popView below must
        // stay paired with this push.
        SceneManager.pushViewMatrix(this.localTransform, SceneManager.getCurrentCamera() == this);
        this.viewMatrix.set(this.localTransform);
        this.viewMatrix.invert();
        // Must follow the transform update above, because the planes are built from
        // localTransform.
        this.updateFrustumPlanes();
        super.setVisible(b);
        SceneManager.popView();
        // Stores the value frameCount will hold once the next renderFrame increments it.
        this.lastUpdateFrame = SceneManager.getFrameCount() + 1;
    }
    
    @Override
    public final void update() {
        // Pushes the view for the drawing pass; the pop below undoes it once the children have
        // updated.
        this.prepareRender();
        super.update();
        SceneManager.popView();
    }
    
    public final void prepareRender() {
        // Drawing starts from an identity model-view.
        CameraNode.scratchMatrix.setIdentity();
        GlState.setModelView(CameraNode.scratchMatrix);
        // Leaves one entry on the view stack that the caller must pop, as update does directly and
        // renderFrame does through clearState.
        SceneManager.pushViewMatrix(this.localTransform, SceneManager.getCurrentCamera() == this);
    }
    
    /**
     * Builds a camera with no parent and the same look-at vectors, transform, inverse and planes,
     * without pushing onto the view stack; SceneManager.update stores it as the per-frame
     * snapshot. Its planes use whatever the view stack bottom is at the time of the call.
     */
    public final CameraNode copy() {
        final CameraNode cameraNode = new CameraNode(null);
        cameraNode.setLookAt(this.eyePoint, this.targetPoint, this.upVector);
        cameraNode.setLocalTransform(Matrix4.lookAt(this.eyePoint, this.targetPoint, this.upVector));
        cameraNode.updateFrustumPlanes();
        cameraNode.viewMatrix.set(cameraNode.localTransform);
        cameraNode.viewMatrix.invert();
        cameraNode.lastUpdateFrame = this.lastUpdateFrame;
        return cameraNode;
    }
    
    static {
        // Eight rows of six entries, one row per sign code stored in planeFlags.
        frustumIndices = new int[] { 3, 0, 4, 1, 5, 2, 0, 3, 4, 1, 5, 2, 3, 0, 1, 4, 5, 2, 0, 3, 1, 4, 5, 2, 3, 0, 4, 1, 2, 5, 0, 3, 4, 1, 2, 5, 3, 0, 1, 4, 2, 5, 0, 3, 1, 4, 2, 5 };
        CameraNode.typeId3 = ResourceReader.crc16("FFCameraNode");
        CameraNode.scratchMatrix = new Matrix4();
    }
}
