/*
 * Gives a scene node a local and a world transform matrix and its own type id, so findByTypeId can
 * single it out. setLocalTransform copies into the existing matrix through set, while both getters
 * hand out the live instances.
 */
package large.dk.progressivemedia.engine.scene;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.geometry.Matrix4;

public class BaseNode extends SceneNode
{

    private static int transformTypeId = ResourceReader.crc16("FFSceneNodeTransform");
    public Matrix4 localTransform;
    public Matrix4 worldTransform;

    /**
     * The inherited one-argument constructor tags the node with getTypeId(), which here already
     * resolves to the transform type id.
     */
    public BaseNode(SceneNode sceneNode)
    {
        super(sceneNode);
        worldTransform = new Matrix4();
        localTransform = new Matrix4();
    }

    public BaseNode(SceneNode sceneNode, int nodeTag)
    {
        super(sceneNode, nodeTag);
        worldTransform = new Matrix4();
        localTransform = new Matrix4();
    }

    @Override
    public int getTypeId()
    {
        return transformTypeId;
    }

    public final void setLocalTransform(Matrix4 transform)
    {
        localTransform.set(transform);
    }

    public final Matrix4 getLocalTransform()
    {
        return localTransform;
    }

    public final Matrix4 getWorldTransform()
    {
        return worldTransform;
    }
}
