/*
 * Scene container that pairs an AnimatedModel with a BoxTransformer and a byte of state bits. In
 * the visibility pass it pushes itself on SceneManager's group stack so descendants can find it
 * through peekGroup, queues its model when it is the outermost group, and refreshes the model's
 * bounds when marked active. The update pass runs only while bit 0x8 is set and may build a
 * wireframe first. lockNode and unlockNode detach and reattach the model's node through
 * SceneManager and switch the visibility pass off and on.
 */
package large.dk.progressivemedia.scene;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.engine.scene.SceneNode;
import large.dk.progressivemedia.skeleton.math.Vector2;

public final class GroupNode extends SceneNode
{
    private static int typeId4;
    public AnimatedModel node;
    public BoxTransformer boxTransformer;
    private int index;
    /**
     * Bits: 0x1 active (bounds refresh pending), 0x2 forces the wireframe build, 0x4 dirty, 0x8
     * allows update (set at construction), 0x10 locked, 0x20 skipped.
     */
    private byte flags;
    private int lastFrame;
    public Vector2 minBounds;
    public Vector2 maxBounds;
    
    public GroupNode(final SceneNode sceneNode) {
        super(null);
        this.boxTransformer = new BoxTransformer();
        this.boxTransformer.resetBounds();
        this.index = -1;
        this.flags = 8;
        this.lastFrame = -1;
        this.minBounds = new Vector2();
        this.maxBounds = new Vector2();
    }
    
    @Override
    public final int getTypeId() {
        return GroupNode.typeId4;
    }
    
    public final void setIndexAndNode(final int index, final AnimatedModel node) {
        this.index = index;
        this.node = node;
    }
    
    public final void setActive(final boolean b) {
        if (b) {
            this.flags |= 0x1;
        }
        else {
            // The int mask clears bit 0x1, and the compound assignment narrows the result back to
            // byte.
            this.flags &= 0xFFFFFFFE;
        }
    }
    
    @Override
    public final void dispose() {
        this.node = null;
        if (this.boxTransformer != null) {
            this.boxTransformer.reset();
            this.boxTransformer = null;
        }
        super.dispose();
    }
    
    @Override
    public final void setVisible(final boolean b) {
        if ((this.flags & 0x10) == 0x0) {
            // An empty group stack means no enclosing group, so only outermost groups queue their
            // model; renderFrame later calls lockNode on each queued model's node.
            if (SceneManager.groupStack.size() == 0) {
                SceneManager.pendingNodes.push(this.node);
            }
            SceneManager.pushGroup(this);
            super.setVisible(b);
            SceneManager.popGroup();
            // Runs after the children, so the bounds refresh sees their results, and then clears
            // the request.
            if ((this.flags & 0x1) != 0x0) {
                this.node.updateBounds();
                this.setActive(false);
            }
            this.boxTransformer.markClean(false);
        }
    }
    
    public final void markDirty(final boolean b) {
        this.flags |= 0x4;
    }
    
    @Override
    public final void update() {
        if ((this.flags & 0x8) != 0x0) {
            SceneManager.pushGroup(this);
            if (SceneManager.lightingEnabled || (this.flags & 0x2) != 0x0) {
                this.boxTransformer.buildWireframe(-1, SceneManager.peekView());
            }
            super.update();
            SceneManager.popGroup();
            // Records the frame count before renderFrame increments it.
            this.lastFrame = SceneManager.getFrameCount();
        }
    }
    
    public final void markSkipped() {
        this.flags |= 0x20;
    }
    
    public final void lockNode() {
        this.flags |= 0x10;
        // Detaches the model's node from its parent and keeps that parent for unlockNode; while
        // locked, setVisible does nothing.
        SceneManager.saveNodeState(this.node);
    }
    
    public final boolean isLocked() {
        return (this.flags & 0x10) != 0x0;
    }
    
    public final void unlockNode() {
        this.flags &= 0xFFFFFFEF;
        SceneManager.restoreNodeState(this.node);
    }
    
    public final AnimatedModel getNode() {
        return this.node;
    }
    
    public final boolean isActive() {
        return (this.flags & 0x1) != 0x0;
    }
    
    public final boolean isDirty() {
        return (this.flags & 0x4) != 0x0;
    }
    
    static {
        GroupNode.typeId4 = ResourceReader.crc16("FFGroupContainer");
    }
}
