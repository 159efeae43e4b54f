/*
 * Builds a tree of nodes in which each node holds its parent and a NodeList of children, and
 * passes render, update and tick down the tree depth first. Linking goes through adopt and
 * setParent, which call each other until the child points at the parent and sits in its list.
 * removeChild, detach and absorb undo or move those links. By default a node's id is its type id,
 * a CRC16 of a fixed name computed once per class.
 */
package xlarge.dk.progressivemedia.scene;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.math.Matrix4;

public class SceneNode
{
    private static int typeId;
    
    SceneNode parent;
    public NodeList children;
    private int nodeId;
    public boolean visible;
    
    public SceneNode(final SceneNode sceneNode) {
        // getTypeId is virtual, so a subclass override decides the id; an override that returns a
        // static set in a static initializer already has its value here.
        this.attach(sceneNode, this.getTypeId());
    }
    
    public SceneNode(final SceneNode sceneNode, final int n) {
        this.attach(sceneNode, n);
    }
    
    /**
     * The parent field is set before parent.adopt runs, so adopt sees a non-null parent and pushes
     * this node straight into the list.
     */
    private void attach(final SceneNode parent, final int nodeId) {
        this.parent = parent;
        this.children = new NodeList();
        if (this.parent != null) {
            this.parent.adopt(this);
        }
        this.nodeId = nodeId;
        this.visible = true;
    }
    
    public int childCount() {
        // Returns zero after destroy has nulled children.
        return (this.children == null) ? 0 : this.children.size();
    }
    
    public int getTypeId() {
        return SceneNode.typeId;
    }
    
    /**
     * A node with no parent is routed through setParent(this), which sets its parent and calls
     * adopt again, now taking the push branch. A node that already has a parent is pushed without
     * changing that field.
     */
    public final void adopt(final SceneNode parent) {
        if (parent != null) {
            if (parent.parent == null) {
                parent.setParent(this);
            }
            else {
                this.children.push(parent);
            }
        }
    }
    
    public void render(final Matrix4 matrix4) {
        // The size is read once, so children added during the pass are not visited.
        for (int i = this.children.size(), n = 0; n < i; ++n) {
            this.children.get(n).render(matrix4);
        }
    }
    
    /**
     * Recurses before clearing the links; this node stays in its parent's list.
     */
    public void destroy() {
        if (this.children != null && !this.children.isEmpty()) {
            for (int i = 0; i < this.children.size(); ++i) {
                if (this.children.get(i) != null) {
                    this.children.get(i).destroy();
                }
            }
        }
        this.parent = null;
        this.children = null;
        this.nodeId = 0;
    }
    
    public void setVisible(final boolean b) {
        for (int i = this.children.size(), n = 0; n < i; ++n) {
            if (b) {
                this.visible = b;
            }
            this.children.get(n).setVisible(this.visible);
        }
        this.visible = false;
    }
    
    /**
     * Only the first matching entry is removed. Returns false for null, for an empty list, or when
     * the node is not found.
     */
    public final boolean removeChild(final SceneNode sceneNode) {
        if (sceneNode != null && !this.children.isEmpty()) {
            for (int i = 0; i < this.children.size(); ++i) {
                if (this.children.get(i) == sceneNode) {
                    this.children.removeAt(i);
                    // The removed child's parent link is cleared if it still points here.
                    if (sceneNode.parent == this) {
                        sceneNode.parent = null;
                    }
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Searches depth first: each child is checked, then its subtree, before the next child.
     */
    public final SceneNode findById(final int n) {
        if (!this.children.isEmpty()) {
            for (int i = 0; i < this.children.size(); ++i) {
                final SceneNode sceneNode = this.children.get(i);
                if (n == sceneNode.getId()) {
                    return sceneNode;
                }
                if (sceneNode != null) {
                    final SceneNode byId;
                    if ((byId = sceneNode.findById(n)) != null) {
                        return byId;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Leaves the old parent's list first; passing null only detaches.
     */
    public final void setParent(final SceneNode parent) {
        if (this.parent != null) {
            this.parent.removeChild(this);
        }
        this.parent = parent;
        if (this.parent != null) {
            this.parent.adopt(this);
        }
    }
    
    public int getId() {
        return this.nodeId;
    }
    
    public final SceneNode findByType(final int n) {
        if (!this.children.isEmpty()) {
            for (int i = 0; i < this.children.size(); ++i) {
                final SceneNode sceneNode = this.children.get(i);
                if (n == sceneNode.getTypeId()) {
                    return sceneNode;
                }
                if (sceneNode != null) {
                    final SceneNode byType;
                    if ((byType = sceneNode.findByType(n)) != null) {
                        return byType;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Moves every child of the given node under this one, then makes this node the given node's
     * only child. removeAllChildren on the source keeps the moved children's parent links, because
     * removeChild clears a parent only while it still points at the source.
     */
    public final void absorb(final SceneNode sceneNode) {
        for (int i = 0; i < sceneNode.children.size(); ++i) {
            this.adopt(sceneNode.children.get(i));
            sceneNode.children.get(i).parent = this;
        }
        sceneNode.removeAllChildren();
        this.setParent(sceneNode);
    }
    
    public void update() {
        for (int i = this.children.size(), n = 0; n < i; ++n) {
            this.children.get(n).update();
        }
    }
    
    public SceneNode getChild(final int n) {
        return this.children.isEmpty() ? null : this.children.get(n);
    }
    
    /**
     * Walks from the last index down to 0.
     */
    public final void removeAllChildren() {
        int n = this.children.size() - 1;
        while (n >= 0) {
            this.removeChild(this.children.get(n));
            --n;
        }
    }
    
    /**
     * Children are handed to this node's parent back to front, since each setParent removes the
     * child from this list; when there is no parent they become roots.
     */
    public final void detach() {
        for (int i = this.children.size() - 1; i >= 0; --i) {
            this.children.get(i).setParent(this.parent);
        }
        this.removeAllChildren();
        if (this.parent != null) {
            this.parent.removeChild(this);
            this.parent = null;
        }
    }
    
    public final SceneNode getParent() {
        return this.parent;
    }
    
    public void tick() {
        for (int i = this.children.size(), n = 0; n < i; ++n) {
            this.children.get(n).tick();
        }
    }
    
    static {
        SceneNode.typeId = ArchiveReader.crc16("FFSceneNode");
    }
}
