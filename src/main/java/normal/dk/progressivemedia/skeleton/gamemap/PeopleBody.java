/*
 * Represents an animated figure as an Actor that is placed in the scene through a PeopleNode and
 * keeps its mesh variants as children of one ChildLogic. The first playBlended builds that
 * ChildLogic from the parent of the mesh node typed "FFMeshNode". Each later call plays through a
 * temporary copy that shares the same nodes, moves the copy's new mesh nodes under the ChildLogic,
 * and then strips the copy. setFrame and setEnabled choose which children are enabled, and
 * PeopleNode draws the first enabled one.
 */
package normal.dk.progressivemedia.skeleton.gamemap;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.scene.ChildLogic;
import normal.dk.progressivemedia.engine.scene.SceneNode;

public final class PeopleBody extends Actor
{
    /**
     * Components of the body
     */
    PeopleNode people;
    /**
     * Null until the first playBlended; setFrame and setEnabled use it without a check, so
     * playBlended must run first.
     */
    ChildLogic meshNode;
    boolean cloned;
 
    
    public PeopleBody()
    {
        people = new PeopleNode(null);
        // PeopleNode reads the mesh, body and layer through its owner while drawing, so the owner
        // link is set at once.
        people.setOwner(this);
        meshNode = null;
        cloned = false;
    }

    
    /*
     * Creates a copy sharing the source's people node and mesh node
     */
    private PeopleBody(PeopleBody source)
    {
        cloned = true;
        // A copy gets no PeopleNode of its own; it shares these nodes with the instance it was
        // made from.
        people = source.people;
        meshNode = source.meshNode;
    }
    
    @Override
    public final void dispose()
    {
        super.dispose();
        people.release();
        people = null;
        // meshNode is still null if playBlended never ran.
        if (meshNode != null)
            meshNode.release();
        meshNode = null;
    }
    
    @Override
    public final void playBlended(int index, boolean loop, float blend)
    {
        short nodeType = BundleReader.crc16("FFMeshNode");
        if (meshNode == null)
        {
            super.playBlended(index, loop, blend);
            SceneNode visuals = new SceneNode(null);
            meshNode = new ChildLogic(null);
            SceneNode source = mesh.findNodeByType(nodeType).getParent();
            visuals.absorb(source);
            meshNode.absorb(source);
            // Child 0 is enabled, so the first variant is the one drawn.
            meshNode.enableChild(0);
        }
        else
        {
            //clone the mesh
            PeopleBody body = new PeopleBody(this);
            // The copy's shared meshNode is non-null, so calling body.playBlended would take this
            // else branch again and recurse without end; playBlendedBase reaches the inherited
            // version directly.
            body.playBlendedBase(index, loop, blend);
            SceneNode nodes = new SceneNode(null);
            nodes.absorb(body.mesh.findNodeByType(nodeType).getParent());
            nodes.setParent(meshNode);
            
            //and destroy the clone's own nodes
            body.mesh.removeAllChildren();
            // Only the copy's own body is released; the copy is not disposed, because dispose
            // would release the people and meshNode it shares.
            body.body.release();
        }
    }

    @Override
    public final void attachTo(SceneNode source)
    {
        // The body is added to people only on the first attach, so attaching again just moves
        // people to a new parent.
        if (people.getChildCount() == 0)
        {
            people.addChild(body);
        }
        people.setParent(source);
    }
    
    /**
     * Enables or disables every mesh child according to the flag.
     */
    public final void setEnabled(boolean flag)
    {
        meshNode.setAllChildren(flag);
    }
    
    @Override
    public final void rotate(float r, float g, float b)
    {
        // The three values become an RGB tint that PeopleNode applies as a scale when drawing.
        people.setColorRgb(r, g, b);
    }
    
    @Override
    public final SceneNode getParent()
    {
        return people.getParent();
    }
    
    public final void setFrame(int index)
    {
        meshNode.enableChild(index);
    }
    
    @Override
    public final void detach()
    {
        people.setParent(null);
        super.detach();
    }
    
    @Override
    public final void update()
    {
        people.reset();
    }
    
    public final ChildLogic ensureLayer()
    {
        return meshNode;
    }

    //runs the inherited playBlended on this instance (used on clones)
    private void playBlendedBase(int index, boolean loop, float blend)
    {
        super.playBlended(index, loop, blend);
    }
}
