/*
 * Passes the visibility and update passes on only to the children whose bit is set in a 32-bit
 * enable mask indexed by child position. The mask starts at 0, so no child is reached until
 * enableChild, setChildEnabled or setAllChildren sets bits.
 */
package large.dk.progressivemedia.scene;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.engine.scene.SceneNode;

public final class ChildLogicNode extends SceneNode
{
    private static int typeId;
    /**
     * Bit i enables child i; Java keeps only the low five bits of a shift count, so child 32
     * shares bit 0 with child 0.
     */
    private int enabledMask;
    
    public ChildLogicNode(final SceneNode sceneNode) {
        super(null);
        this.enabledMask = 0;
    }
    
    @Override
    public final int getTypeId() {
        return ChildLogicNode.typeId;
    }
    
    public final void enableChild(final int n) {
        this.enabledMask |= 1 << n;
    }
    
    public final void setChildEnabled(final int n, final boolean b) {
        if (b) {
            this.enabledMask |= 1 << n;
        }
        else {
            this.enabledMask &= ~(1 << n);
        }
    }
    
    public final void setAllChildren(final boolean b) {
        if (b) {
            // -1 sets all 32 bits, enabling every child index up to 31.
            this.enabledMask = -1;
        }
        else {
            this.enabledMask = 0;
        }
    }
    
    @Override
    public final SceneNode getChild(final int n) {
        // Returns the lowest-index enabled child, or null when there are no children or none is
        // enabled.
        if (!this.children.isEmpty()) {
            for (int size = this.children.size(), i = 0; i < size; ++i) {
                if ((this.enabledMask & 1 << i) == 1 << i) {
                    return this.children.get(i);
                }
            }
        }
        return null;
    }
    
    @Override
    public final void setVisible(final boolean b) {
        // Disabled children receive no call at all.
        for (int size = this.children.size(), i = 0; i < size; ++i) {
            if ((this.enabledMask & 1 << i) == 1 << i) {
                this.children.get(i).setVisible(b);
            }
        }
    }
    
    @Override
    public final void update() {
        for (int size = this.children.size(), i = 0; i < size; ++i) {
            if ((this.enabledMask & 1 << i) == 1 << i) {
                this.children.get(i).update();
            }
        }
    }
    
    @Override
    public final int getChildCount() {
        return (this.children != null) ? 1 : 0;
    }
    
    public final int getEnabledMask() {
        return this.enabledMask;
    }
    
    static {
        ChildLogicNode.typeId = ResourceReader.crc16("FFChildLogic");
    }
}
