/*
 * Growable array of scene nodes whose removal shifts later entries down; topIndex always equals
 * count - 1.
 */
package large.dk.progressivemedia.scene;

import large.dk.progressivemedia.engine.scene.SceneNode;

public final class NodeList
{
    static int initialCapacity;
    static int growSize;
    private SceneNode[] nodes;
    private int topIndex;
    private int count;
    
    public NodeList() {
        this.nodes = new SceneNode[NodeList.initialCapacity];
        this.topIndex = -1;
        this.count = 0;
    }
    
    /**
     * Example: with three nodes, removeAt(0) moves entries 1 and 2 down to 0 and 1, then clears
     * slot 2; n must be below count.
     */
    public final void removeAt(int n) {
        this.nodes[n] = null;
        while (n < this.count - 1) {
            this.nodes[n] = this.nodes[n + 1];
            ++n;
        }
        this.nodes[this.topIndex] = null;
        --this.topIndex;
        --this.count;
    }
    
    public final void add(final SceneNode sceneNode) {
        ++this.topIndex;
        ++this.count;
        // Capacity grows by growSize (1), so each add past capacity copies the whole array,
        // clearing the old array's slots as it goes.
        if (this.topIndex >= this.nodes.length) {
            final SceneNode[] nodes = new SceneNode[this.nodes.length + NodeList.growSize];
            for (int i = 0; i < this.nodes.length; ++i) {
                nodes[i] = this.nodes[i];
                this.nodes[i] = null;
            }
            this.nodes = nodes;
        }
        this.nodes[this.topIndex] = sceneNode;
    }
    
    public final boolean isEmpty() {
        return this.count == 0;
    }
    
    public final int size() {
        return this.count;
    }
    
    public final SceneNode get(final int n) {
        return this.nodes[n];
    }
    
    static {
        NodeList.initialCapacity = 1;
        NodeList.growSize = 1;
    }
}
