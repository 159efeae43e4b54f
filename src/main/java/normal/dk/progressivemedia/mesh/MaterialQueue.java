package normal.dk.progressivemedia.mesh;

import normal.dk.progressivemedia.util.ObjectList;

/*
 * Part of the Batch Rendering pipeline. Groups the draw calls that share
 * one render slot to minimize state changes.
 */
public final class MaterialQueue {
    /**
     * Holds the RenderState slot index.
     */
    public int slotIndex;
    public int count;
    /**
     * capacity is the number of DrawCall objects allocated in items, while count is how many are
     * used this frame.
     */
    public int capacity;
    public boolean dirty;
    // List of DrawCall objects that share this slot.
    public ObjectList items;
    
    public MaterialQueue() {
        this.items = new ObjectList();
    }
}
