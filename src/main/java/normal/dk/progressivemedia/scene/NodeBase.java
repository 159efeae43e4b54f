/*
 * Minimal node holding a parent and an AnimTimer handler, with a no-op reset for subclasses to
 * override.
 */
package normal.dk.progressivemedia.scene;

import normal.dk.progressivemedia.engine.scene.SceneNode;

public class NodeBase {
    public AnimTimer handler;
    public SceneNode parent;

    public NodeBase(SceneNode parent) {
        this.parent = parent;
    }

    public void reset() {
    }
}
