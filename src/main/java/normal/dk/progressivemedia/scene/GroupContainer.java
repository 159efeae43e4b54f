/*
 * Wraps an Actor in a scene-graph group, tracking visibility and bounds work through bit flags. It
 * pushes itself on SceneManager's group stack while its children are visited. Unless hidden,
 * setVisible queues the actor on SceneManager.objectList when the group is outermost, visits the
 * children and runs any pending bounds update. When enabled, reset rebuilds the box corners from
 * the current transform as needed and resets the children.
 */
package normal.dk.progressivemedia.scene;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.engine.scene.SceneNode;

public final class GroupContainer extends SceneNode {
    private static int typeId = BundleReader.crc16("FFGroupContainer");
    public Actor node;
    public BoundingBoxBuilder state = new BoundingBoxBuilder();
    private int index;
    /**
     * Bits: 1 pending bounds update, 2 rebuild corners on every reset, 4 marked, 8 reset allowed
     * (set at construction), 16 hidden, 32 ignored.
     */
    private byte flags;
    private int lastStamp;
    public Point2 localBounds;
    public Point2 worldBounds;

    public GroupContainer(SceneNode parent) {
        super(null);
        this.state.reset();
        this.index = -1;
        this.flags = 8;
        this.lastStamp = -1;
        this.localBounds = new Point2();
        this.worldBounds = new Point2();
    }

    @Override
    public final int getType() {
        return typeId;
    }

    public final void setNode(int index, Actor node) {
        this.index = index;
        this.node = node;
    }

    public final void setFlag(boolean enabled) {
        if (enabled) {
            this.flags |= 1;
        } else {
            // -2 clears only the value-1 bit; the byte cast is needed because the int result does
            // not narrow to byte implicitly.
            this.flags = (byte)(this.flags & -2);
        }

    }

    @Override
    public final void release() {
        this.node = null;
        // state is null after release, so a released container must not be visited again.
        if (this.state != null) {
            this.state.clear();
            this.state = null;
        }

        super.release();
    }

    @Override
    public final void setVisible(boolean visible) {
        if ((this.flags & 16) == 0) {
            // Only the outermost group of a traversal queues its actor. render later hides the
            // body of each queued actor and clears the list.
            if (SceneManager.groupStack.size() == 0) {
                SceneManager.objectList.add(this.node);
            }

            SceneManager.pushGroup(this);
            super.setVisible(visible);
            SceneManager.popGroup();
            // The pending-bounds bit is consumed here, once per visit that finds it set.
            if ((this.flags & 1) != 0) {
                this.node.updateBounds();
                this.setFlag(false);
            }

            this.state.invalidate(false);
        }

    }

    public final void markDirty(boolean dirty) {
        this.flags = (byte)(this.flags | 4);
    }

    public final void markIgnored() {
        this.flags |= 32;
    }

    /**
     * Sets the hidden bit, which makes setVisible skip this group. It also detaches the actor's
     * body from its parent through attachNode, which keeps that parent on the actor.
     */
    public final void hide() {
        this.flags |= 16;
        SceneManager.attachNode(this.node);
    }

    /**
     * Clears the hidden bit and puts the body back under the parent saved by hide.
     */
    public final void show() {
        this.flags &= -17;
        SceneManager.detachNode(this.node);
    }

    public final Actor getNode() {
        return this.node;
    }

    public final boolean isEnabled() {
        return (this.flags & 1) != 0;
    }

    public final boolean isMarked() {
        return (this.flags & 4) != 0;
    }

    @Override
    public final void reset() {
        if ((this.flags & 8) != 0) {
            SceneManager.pushGroup(this);
            // Corners are rebuilt from the top transform when SceneManager.dirty is set, or every
            // time when bit 2 is set.
            if (SceneManager.dirty || (this.flags & 2) != 0) {
                this.state.buildCorners(-1, SceneManager.getTopTransform());
            }

            super.reset();
            SceneManager.popGroup();
            this.lastStamp = SceneManager.getFrameCount();
        }

    }

    public final boolean isHidden() {
        return (this.flags & 16) != 0;
    }
}
