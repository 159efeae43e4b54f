/*
 * Projection node for the camera. configure stores focal length, sensor width, offsets and depth,
 * derives ratio, and builds a perspective matrix from depth, ratio and offsets. During the
 * visibility pass the matrix is rebuilt and pushed as the view for this node's children, then
 * popped. update and flush hand the matrix to the GL state as the view matrix.
 */
package large.dk.progressivemedia.scene;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.geometry.Matrix4;
import large.dk.progressivemedia.mesh.GlState;
import large.dk.progressivemedia.engine.scene.SceneNode;
import large.dk.progressivemedia.engine.scene.BaseNode;

public final class ProjectionNode extends BaseNode {
    private static int typeId = ResourceReader.crc16("FFProjectionNode");
    private float focalLength;
    private float sensorWidth;
    private float offsetX;
    private float offsetY;
    private float depth;
    private float ratio;

    public ProjectionNode(SceneNode parent) {
        super(parent);
    }

    @Override
    public final int getTypeId() {
        return typeId;
    }

    public final void configure(float focalLength, float sensorWidth, float offsetX, float offsetY, float depth) {
        this.focalLength = focalLength;
        this.sensorWidth = sensorWidth;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.depth = depth;
        // For example, focal length 35 and sensor width 36 give a ratio of about 0.972. A sensor
        // width of 0 makes the ratio infinite, or NaN when the focal length is also 0.
        this.ratio = this.focalLength / this.sensorWidth;
        setLocalTransform(Matrix4.perspective(this.depth, this.ratio, this.offsetX, this.offsetY));
    }

    @Override
    public final void setVisible(boolean visible) {
        setLocalTransform(Matrix4.perspective(this.depth, this.ratio, this.offsetX, this.offsetY));
        // The push and pop wrap super.setVisible, so the view applies only to this node's subtree.
        SceneManager.pushViewMatrix(this.localTransform, true);
        super.setVisible(visible);
        SceneManager.popView();
    }

    @Override
    public final void update() {
        GlState.setViewMatrix(this.localTransform);
        super.update();
    }

    public final void flush() {
        GlState.setViewMatrix(this.localTransform);
    }
}
