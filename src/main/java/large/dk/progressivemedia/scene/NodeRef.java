/*
 * Holds a parent scene node and an AnimTimeline; release does nothing here.
 */
package large.dk.progressivemedia.scene;

import large.dk.progressivemedia.engine.scene.SceneNode;

public class NodeRef
{
    public AnimTimeline node;
    public SceneNode parent;
    
    public NodeRef(final SceneNode parent) {
        this.parent = parent;
    }
    
    public void release() {
    }
}
