/*
 * Rectangle of one actor in a QuadTree, with the node that holds it and prev and next links within
 * that node's list.
 */
package normal.dk.progressivemedia.scene;

public final class QuadEntry {
    int left;
    int top;
    int width;
    int height;
    BaseActor owner;
    QuadTree quad;
    public QuadEntry prev;
    public QuadEntry next;

    public QuadEntry(BaseActor owner, int left, int top, int width, int height) {
        this.owner = owner;
        setBounds(left, top, width, height);
        this.quad = null;
        this.prev = null;
        this.next = null;
    }

    /**
     * Only stores the rectangle; the entry stays in its node until it is reinserted, as
     * Actor.updateBounds does.
     */
    public final void setBounds(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
