/*
 * Scene node holding a perspective projection. setFrustum stores the parameters and builds the
 * local transform with Matrix2.perspective. setVisible rebuilds it each time and keeps it pushed
 * on SceneManager's transform stack only while its children are visited. reset and applyProjection
 * pass the local transform to GlState.setModelMatrix.
 */
package normal.dk.progressivemedia.scene;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.math.Matrix2;
import normal.dk.progressivemedia.mesh.GlState;
import normal.dk.progressivemedia.engine.scene.SceneNode;
import normal.dk.progressivemedia.engine.scene.BaseNode;

public final class ProjectionNode extends BaseNode {
    private static int typeId = BundleReader.crc16("FFProjectionNode");
    private float fov;
    private float height;
    private float nearPlane;
    private float farPlane;
    private float zoom;
    private float aspect;

    public ProjectionNode(SceneNode parent) {
        super(parent);
    }

    @Override
    public final int getType() {
        return typeId;
    }

    /**
     * aspect is fov divided by height, so 320 and 240 give about 1.333; zoom, not fov, is the
     * first perspective argument.
     */
    public final void setFrustum(float fov, float height, float nearPlane, float farPlane, float zoom) {
        this.fov = fov;
        this.height = height;
        this.nearPlane = nearPlane;
        this.farPlane = farPlane;
        this.zoom = zoom;
        this.aspect = this.fov / this.height;
        setTransform(Matrix2.perspective(this.zoom, this.aspect, this.nearPlane, this.farPlane));
    }

    @Override
    public final void setVisible(boolean visible) {
        setTransform(Matrix2.perspective(this.zoom, this.aspect, this.nearPlane, this.farPlane));
        SceneManager.pushTransform(this.localTransform, true);
        super.setVisible(visible);
        SceneManager.popTransform();
    }

    public final void applyProjection() {
        GlState.setModelMatrix(this.localTransform);
    }

    @Override
    public final void reset() {
        GlState.setModelMatrix(this.localTransform);
        super.reset();
    }
}
