/*
 * Uses a bitmask to select which children take part in visibility, reset and lookup, with bit i
 * standing for child i. setVisible and reset forward the call only to children whose bit is set,
 * and getChild returns the first such child.
 */
package normal.dk.progressivemedia.scene;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.engine.scene.SceneNode;

public final class ChildLogic extends SceneNode {
    private static int typeId = BundleReader.crc16("FFChildLogic");
    /**
     * Bit i enables child i. Java masks int shift counts to five bits, so index 32 shares bit 0
     * with index 0 and only the first 32 children can be told apart.
     */
    private int enabledMask;

    public ChildLogic(SceneNode parent) {
        super(null);
        this.enabledMask = 0;
    }

    @Override
    public final int getType() {
        return typeId;
    }

    public final void enableChild(int index) {
        this.enabledMask |= 1 << index;
    }

    public final void setChildEnabled(int index, boolean enabled) {
        if (enabled) {
            this.enabledMask |= 1 << index;
        } else {
            this.enabledMask &= ~(1 << index);
        }
    }

    public final void setAllChildren(boolean enabled) {
        if (enabled) {
            // -1 sets all 32 bits, enabling every child index.
            this.enabledMask = -1;
        } else {
            this.enabledMask = 0;
        }

    }

    @Override
    public final void setVisible(boolean visible) {
        int count = this.children.size();

        for(int i = 0; i < count; ++i) {
            // Compares against the bit itself, which also works for bit 31, where 1 << 31 is
            // negative.
            if ((this.enabledMask & 1 << i) == 1 << i) {
                this.children.get(i).setVisible(visible);
            }
        }

    }

    /**
     * Returns the first child whose bit is set, or null when no child is enabled or there are
     * none.
     */
    @Override
    public final SceneNode getChild(int index) {
        if (!this.children.isEmpty()) {
            int count = this.children.size();

            for(int i = 0; i < count; ++i) {
                if ((this.enabledMask & 1 << i) == 1 << i) {
                    return this.children.get(i);
                }
            }
        }

        return null;
    }

    @Override
    public final void reset() {
        int count = this.children.size();

        for(int i = 0; i < count; ++i) {
            if ((this.enabledMask & 1 << i) == 1 << i) {
                this.children.get(i).reset();
            }
        }

    }

    @Override
    public final int getChildCount() {
        return this.children == null ? 0 : 1;
    }

    public final int getEnabledMask() {
        return this.enabledMask;
    }
}
