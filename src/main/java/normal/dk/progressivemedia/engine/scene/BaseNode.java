/*
 * A scene node that carries two Matrix2 transforms, local and world, and reports a type id hashed
 * from its own type string. Nothing here fills in worldTransform, so it is left to callers or
 * subclasses.
 */
package normal.dk.progressivemedia.engine.scene;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.math.Matrix2;

public class BaseNode extends SceneNode {

    private static int TYPE_ID;

    static {

        TYPE_ID = BundleReader.crc16("FFSceneNodeTransform");
    }
    public Matrix2 worldTransform = new Matrix2();
    public Matrix2 localTransform = new Matrix2();

    public BaseNode(SceneNode parent) {
        super(parent);
    }

    public BaseNode(SceneNode parent, int nodeType) {
        super(parent, nodeType);
    }

    @Override
    public int getType() {
        return TYPE_ID;
    }

    /**
     * Writes into the existing localTransform through copyFrom, so the field keeps the same
     * object.
     */
    public final void setTransform(Matrix2 m) {
        localTransform.copyFrom(m);
    }

    /**
     * Both getters hand out the live matrices, so changes made by callers go straight into this
     * node.
     */
    public final Matrix2 getLocalTransform() {
        return localTransform;
    }

    public final Matrix2 getWorldTransform() {
        return worldTransform;
    }
}
