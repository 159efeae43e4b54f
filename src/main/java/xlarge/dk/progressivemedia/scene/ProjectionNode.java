/*
 * Scene node holding a perspective projection built from the values given to setFrustum. During
 * setVisible it rebuilds the matrix, pushes it as SceneManager's local transform for its children,
 * and pops it afterwards. tick and applyProjection hand the same matrix to GlState.
 */
package xlarge.dk.progressivemedia.scene;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.math.Matrix4;
import xlarge.dk.progressivemedia.gfx.cache.GlState;

public final class ProjectionNode extends TransformNode2
{
    private static int typeId15 = ArchiveReader.crc16("FFProjectionNode");
    private float focalLength;
    private float sensorSize;
    private float top;
    private float bottom;
    private float left;
    private float aspectRatio;

    public ProjectionNode(SceneNode parent)
    {
        super(parent);
    }

    @Override
    public final int getTypeId()
    {
        return typeId15;
    }

    public final void setFrustum(float f, float p, float t, float b, float l)
    {
        this.focalLength = f;
        this.sensorSize = p;
        this.top = t;
        this.bottom = b;
        this.left = l;
        // The aspect ratio is f divided by p, e.g. 640 and 480 give about 1.333.
        this.aspectRatio = this.focalLength / this.sensorSize;
        this.setWorldMatrix(Matrix4.perspective(this.left, this.aspectRatio, this.top, this.bottom));
    }

    @Override
    public final void setVisible(boolean visible)
    {
        this.setWorldMatrix(Matrix4.perspective(this.left, this.aspectRatio, this.top, this.bottom));
        // This push must be matched by the pop after super.setVisible, so children such as
        // MeshNode.tick see this matrix as the top local transform and the stack is left balanced.
        SceneManager.pushLocalTransform(this.worldMatrix, true);
        super.setVisible(visible);
        SceneManager.popLocalTransform();
    }

    public final void applyProjection()
    {
        GlState.setProjection(this.worldMatrix);
    }

    // Sets the 3D projection matrix before drawing the children
    @Override
    public final void tick()
    {
        GlState.setProjection(this.worldMatrix);
        super.tick();
    }
}
