/*
 * Keeps a tree of nodes, each with a parent link and an ordered child list, and runs render,
 * update and postUpdate recursively over the children in list order. setParent, addChild and
 * removeChild call one another to keep both sides of each link in step. dispose, detach and absorb
 * restructure the tree through those calls.
 */
package large.dk.progressivemedia.engine.scene;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.geometry.Matrix4;
import large.dk.progressivemedia.scene.NodeList;

public class SceneNode
{

    SceneNode parent;
    public NodeList children;
    private int tag;
    /**
     * Type id for plain nodes; the one-argument constructor also uses getTypeId() as the tag,
     * which dispatches to a subclass override.
     */
    private static int typeId = ResourceReader.crc16("FFSceneNode");
    public boolean visible;

    public SceneNode(SceneNode sceneNode)
    {
        init(sceneNode, getTypeId());
    }

    public SceneNode(SceneNode sceneNode, int nodeTag)
    {
        init(sceneNode, nodeTag);
    }

    /**
     * parent is assigned before parent.addChild(this), so addChild sees a non-null parent and
     * appends directly instead of calling setParent again.
     */
    private void init(SceneNode sceneNode, int nodeTag)
    {
        parent = sceneNode;
        children = new NodeList();
        if(parent != null)
            parent.addChild(this);
        tag = nodeTag;
        visible = true;
    }

    public int getTypeId()
    {
        return typeId;
    }

    /**
     * A null argument is ignored. A node without a parent is routed through setParent, which sets
     * the link and calls back here to append it. A node that already has a parent is appended as
     * is, and nothing stops the same node being listed twice.
     */
    public final void addChild(SceneNode sceneNode)
    {
        if(sceneNode == null)
            return;
        if(sceneNode.parent == null)
            sceneNode.setParent(this);
        else
            children.add(sceneNode);
    }

    public void render(Matrix4 matrix4)
    {
        int i;
        i = children.size();
        for(int j = 0; j < i; j++)
            children.get(j).render(matrix4);
    }

    /**
     * Returns null only when the list is empty; otherwise the index goes straight to NodeList.get.
     */
    public SceneNode getChild(int i)
    {
        SceneNode scenenode;
        if(!children.isEmpty())
            scenenode = children.get(i);
        else
            scenenode = null;
        return scenenode;
    }

    /**
     * Children are disposed from last to first because each child's dispose removes it from this
     * list, shifting later entries down. Afterwards children is null, which getChildCount reports
     * as zero.
     */
    public void dispose()
    {
        if(children != null && !children.isEmpty())
        {
            for(int i = children.size() - 1; i >= 0; i--)
            {
                if(children.get(i) != null)
                    children.get(i).dispose();
            }

        }
        if(parent != null)
            parent.removeChild(this);
        parent = null;
        children = null;
        tag = 0;
    }

    public void setVisible(boolean val)
    {
        int i;
        i = children.size();
        if(val)
            visible = val;
        for(int j = 0; j < i; j++)
            children.get(j).setVisible(visible);

        visible = false;
    }

    public final boolean removeChild(SceneNode sceneNode)
    {
        boolean b = false;
        if(sceneNode != null) {
            if (!children.isEmpty()) {
                // Only the first matching entry is removed; the removed child's parent field is
                // cleared if it still points here.
                for (int i = 0; i < children.size(); i++) {
                    if (children.get(i) == sceneNode) {
                        children.removeAt(i);
                        if (sceneNode.parent == this)
                            sceneNode.parent = null;
                        b = true;
                        break;
                    }
                }
            }
        }
        return b;
    }

    // Depth-first search through all descendants.
    public final SceneNode findByTag(int id)
    {
        // Each child's tag is tested before its subtree, in list order, so the first match in
        // pre-order is returned; this node's own tag is never tested.
        if(!children.isEmpty())
            for(int i = 0; i < children.size(); i++)
            {
                SceneNode sceneNode = children.get(i);
                if(id == sceneNode.getTag())
                {
                    return sceneNode;
                }
                if(sceneNode != null)
                {
                    sceneNode = sceneNode.findByTag(id);
                    if(sceneNode != null)
                        return sceneNode;
                }
            }
      return null;
    }

    /**
     * The node leaves its old parent first, so it is listed under one parent at a time; passing
     * null just detaches it.
     */
    public final void setParent(SceneNode sceneNode)
    {
        if(parent != null)
            parent.removeChild(this);
        parent = sceneNode;
        if(parent != null)
            parent.addChild(this);
    }

    public int getTag()
    {
        return tag;
    }

    // Depth-first search through all descendants.
    public final SceneNode findByTypeId(int _typeId)
    {
        // Same pre-order walk as findByTag, comparing getTypeId() instead, so a subclass
        // overriding it is found by its own id.
        if(!children.isEmpty())
            for(int i = 0; i < children.size(); i++)
            {
                SceneNode sceneNode = children.get(i);
                if(_typeId == sceneNode.getTypeId())
                {
                    return sceneNode;
                }
                if(sceneNode != null)
                {
                    sceneNode = sceneNode.findByTypeId(_typeId);
                    if(sceneNode != null)
                        return sceneNode;
                }
            }
        return null;
    }

    /**
     * Moves every child of sceneNode into this node, then hangs this node under sceneNode. Each
     * moved child's parent field points here before sceneNode.removeAllChildren runs, so
     * removeChild empties sceneNode's list without clearing those links. Example: S with children
     * A and B becomes S with one child, this node, which holds A and B.
     */
    public final void absorb(SceneNode sceneNode)
    {
         for(int i = 0; i < sceneNode.children.size(); i++)
        {
            addChild(sceneNode.children.get(i));
            sceneNode.children.get(i).parent = this;
        }
        sceneNode.removeAllChildren();
        setParent(sceneNode);
    }

    public void update()
    {
        int i;
        i = children.size();
        for(int j = 0; j < i; j++)
            children.get(j).update();
    }

    public void postUpdate()
    {
        int i;
        i = children.size();
        for(int j = 0; j < i; j++)
            children.get(j).postUpdate();
    }

    public int getChildCount()
    {
        int i;
        if(children == null)
            i = 0;
        else
            i = children.size();
        return i;
    }

    public final void removeAllChildren()
    {
        // Walks backwards because removeChild shifts later entries down; a removed child's parent
        // link is cleared when it points here.
        for(int i = children.size() - 1; i >= 0; i--)
            removeChild(children.get(i));
    }

    /**
     * Splices this node out: each child is handed to this node's parent, or left parentless when
     * there is none, and is appended there last child first; then this node leaves its parent.
     */
    public final void detach()
    {
        for(int i = children.size() - 1; i >= 0; i--)
            children.get(i).setParent(parent);
        removeAllChildren();
        if(parent != null)
        {
            parent.removeChild(this);
            parent = null;
        }
    }

    public final SceneNode getParent()
    {
        return parent;
    }
}
