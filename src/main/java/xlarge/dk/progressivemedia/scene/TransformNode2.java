/*
 * Adds a local and a world Matrix4 to a scene node and gives the class its own type id, a CRC16 of
 * a fixed name. setWorldMatrix passes the given matrix to set on the held world matrix, and the
 * getters return the held objects themselves.
 */
package xlarge.dk.progressivemedia.scene;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.math.Matrix4;

public class TransformNode2 extends SceneNode
{
    private static int transformTypeId;
    
    public Matrix4 localMatrix;
    public Matrix4 worldMatrix;
    
    public TransformNode2(final SceneNode sceneNode) {
        super(sceneNode);
        this.localMatrix = new Matrix4();
        this.worldMatrix = new Matrix4();
    }
    
    public TransformNode2(final SceneNode sceneNode, final int n) {
        super(sceneNode, n);
        this.localMatrix = new Matrix4();
        this.worldMatrix = new Matrix4();
    }
    
    @Override
    public int getTypeId() {
        return TransformNode2.transformTypeId;
    }
    
    public final void setWorldMatrix(final Matrix4 matrix4) {
        this.worldMatrix.set(matrix4);
    }
    
    public final Matrix4 getWorldMatrix() {
        return this.worldMatrix;
    }
    
    public final Matrix4 getLocalMatrix() {
        return this.localMatrix;
    }
    
    static {
        TransformNode2.transformTypeId = ArchiveReader.crc16("FFSceneNodeTransform");
    }
}
