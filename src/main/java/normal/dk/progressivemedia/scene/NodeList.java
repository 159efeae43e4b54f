/*
 * Growable array of SceneNodes that starts with one slot and grows by one slot whenever full;
 * lastIndex always equals size minus one.
 */
package normal.dk.progressivemedia.scene;

import normal.dk.progressivemedia.engine.scene.SceneNode;

public final class NodeList {
    static int initialCapacity = 1;
    static int growthSize = 1;
    private SceneNode[] items = new SceneNode[initialCapacity];
    private int lastIndex = -1;
    private int size = 0;

    /**
     * Shifts later entries down one place and clears the old last slot; index must be below size.
     */
    public final void removeAt(int index) {
        this.items[index] = null;

        for(int i = index; i < this.size - 1; ++i) {
            this.items[i] = this.items[i + 1];
        }

        this.items[this.lastIndex] = null;
        --this.lastIndex;
        --this.size;
    }

    public final void add(SceneNode node) {
        ++this.lastIndex;
        ++this.size;
        if (this.lastIndex >= this.items.length) {
            // Growing by one means every add past capacity copies the whole array; for example,
            // the fourth add copies three entries.
            SceneNode[] grown = new SceneNode[this.items.length + growthSize];

            for(int i = 0; i < this.items.length; ++i) {
                grown[i] = this.items[i];
                this.items[i] = null;
            }

            this.items = grown;
        }

        this.items[this.lastIndex] = node;
    }

    public final boolean isEmpty() {
        return this.size == 0;
    }

    public final int size() {
        return this.size;
    }

    public final SceneNode get(int index) {
        return this.items[index];
    }
}
