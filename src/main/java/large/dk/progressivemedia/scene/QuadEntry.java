/*
 * A rectangle kept in a QuadTree node. It holds the owning entity, the node that holds it, and
 * links in that node's doubly linked entry list. left and top give the corner.
 */
package large.dk.progressivemedia.scene;

public final class QuadEntry {
	int left;
	int top;
	int width;
	int height;
	SceneEntity owner;
	QuadTree tree;
	public QuadEntry prev;
	public QuadEntry next;

	public QuadEntry(SceneEntity entity, int left, int top, int width, int height) {
		owner = entity;
		setBounds(left, top, width, height);
		tree = null;
		prev = null;
		next = null;
	}

	public final void setBounds(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}
}
