package large.dk.progressivemedia.scene;

public class NodeRef
{
    public AnimTimeline node;
    public SceneNode parent;
    
    public NodeRef(final SceneNode parent) {
        this.parent = parent;
    }
    
    /**
     * Does nothing here; subclasses may override it.
     */
    public void release() {
    }
}
