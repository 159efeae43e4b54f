/*
 * A tree of nodes, each holding a parent link and a NodeList of children. Linking always goes
 * through addChild, setParent and removeChild, which call one another to keep the parent field and
 * the parent's list in step. render, tick and reset walk the tree depth first. release, remove and
 * absorb tear down or rearrange whole subtrees, and after release the child list is null.
 */
package normal.dk.progressivemedia.engine.scene;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.math.Matrix2;
import normal.dk.progressivemedia.scene.NodeList;

public class SceneNode {

    private static int TYPE_ID;

    static {
        TYPE_ID = BundleReader.crc16("FFSceneNode");
    }

    SceneNode parent;
    public NodeList children;
    private int nodeId;
    public boolean visible;

    /**
     * getType() is dispatched to the subclass, so a BaseNode built this way gets its own hashed
     * type as its node id.
     */
    public SceneNode(SceneNode parent) {
        setup(parent, getType());
    }

    public SceneNode(SceneNode parent, int nodeId) {
        setup(parent, nodeId);
    }

    private void setup(SceneNode p, int id) {
        this.parent = p;
        this.children = new NodeList();
        if (this.parent != null) {
            // The parent field is already set here, so addChild takes its else branch and only
            // appends this node to the list.
            this.parent.addChild(this);
        }
        this.nodeId = id;
        this.visible = true;
    }

    public int getType() {
        return TYPE_ID;
    }

    /**
     * For an orphan, setParent sets the parent field and then calls back here, and the second call
     * appends the node. A node that already has a parent is appended without its parent field
     * being changed.
     */
    public final void addChild(SceneNode sceneNode) {
        if (sceneNode != null) {
            if (sceneNode.parent == null) {
            
                sceneNode.setParent(this);

            } else {   
                children.add(sceneNode);
            }
        }
    }

    public void render(Matrix2 m2) {

        // The child count is read once, before any child runs.
        int count = children.size();


        for (int i = 0; i < count; i++) {
            children.get(i).render(m2);
        }

    }

    /**
     * After release the child list is null. Only getChildCount tolerates that. A released node is
     * taken out of its parent's list.
     */
    public void release() {
        if (children != null && !children.isEmpty()) {
            // Each child's release removes it from this list, so walking backwards keeps the lower
            // indices valid.
            for (int i = children.size() - 1; i >= 0; i--) {
                if (children.get(i) != null) {
                    children.get(i).release();
                }
            }
        }
        if (parent != null) {
            parent.removeChild(this);
        }
        parent = null;
        children = null;
        nodeId = 0;
    }

    public void setVisible(boolean value) {
        int count = children.size();

        if (value) {
            visible = value;
        }

        for (int i = 0; i < count; i++) {
            children.get(i).setVisible(visible);
        }
        visible = false;
    }

    public final boolean removeChild(SceneNode sceneNode) {

        boolean removed = false;


        if (sceneNode != null && !children.isEmpty()) {

            // Children are compared by identity and only the first match is removed. The child's
            // parent field is cleared only if it still points to this node.
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) == sceneNode) {
                    children.removeAt(i);
                    if (sceneNode.parent == this) {
                        sceneNode.parent = null;
                    }
                    removed = true;
                    break;
                }
            }
        }

        return removed;
    }

    /**
     * Searches depth first: each child is tested before its own subtree, and the first match is
     * returned.
     */
    public final SceneNode findNodeById(int id) {

        SceneNode c = null;
        if (!children.isEmpty()) {

            for (int i = 0; i < children.size(); i++) {

                c = children.get(i);

                if (id == c.getNodeId()) {
                    return c;
                }

                if (c != null) {
                    c = c.findNodeById(id);

                    if (c != null) {
                        return c;
                    }
                }
            }
        }

        return null;
    }

    public final void setParent(SceneNode parentNode) {

        if (this.parent != null) {
            this.parent.removeChild(this);
        }

        this.parent = parentNode;

        if (this.parent != null) {
            this.parent.addChild(this);
        }
    }

    public int getNodeId() {
        return nodeId;
    }

    public final SceneNode findNodeByType(int type) {

        SceneNode c = null;

        if (!children.isEmpty()) {

            for (int i = 0; i < children.size(); i++) {

                c = children.get(i);

                if (type == c.getType()) {
                    return c;
                }

                if (c != null) {
                    c = c.findNodeByType(type);

                    if (c != null) {
                        return c;
                    }
                }
            }
        }

        return null;
    }

    public final void absorb(SceneNode sceneNode) {

        // Move children from given node to this one
        for (int i = 0; i < sceneNode.children.size(); i++) {
            // Each child still has sceneNode as its parent, so addChild only appends it here. Its
            // parent field is then set by hand.
            addChild(sceneNode.children.get(i));
            sceneNode.children.get(i).parent = this;
        }

        // Clear the given node's child list
        sceneNode.removeAllChildren();

        // Make this node a child of the given one
        setParent(sceneNode);
    }

    public void tick() {
        int count = children.size();

        for (int i = 0; i < count; i++) {
            children.get(i).tick();
        }

    }

    public SceneNode getChild(int i) {
        if (!children.isEmpty()) {
            return children.get(i);
        } else {
            return null;
        }
    }

    public final void removeAllChildren() {

        // Goes backwards for the same reason as in release.
        for (int i = children.size() - 1; i >= 0; i--) {
            removeChild(children.get(i));
        }
    }

    public final void remove() {

        for (int i = children.size() - 1; i >= 0; i--) {
            // setParent takes each child out of this list and hands it to this node's parent, or
            // leaves it with no parent if there is none.
            children.get(i).setParent(this.parent);
        }

        removeAllChildren();

        if (this.parent != null) {
            this.parent.removeChild(this);
            this.parent = null;
        }
    }

    public final SceneNode getParent() {
        return this.parent;
    }

    public void reset() {
        int count = children.size();

        for (int i = 0; i < count; i++) {
            children.get(i).reset();
        }

    }

    public int getChildCount() {
        // Returns 0 after release, when children is null.
        return children == null ? 0 : children.size();
    }
}
