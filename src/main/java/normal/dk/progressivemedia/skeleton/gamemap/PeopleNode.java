/*
 * Draws a PeopleBody when setVisible runs, using the owner's mesh transform, body group, layer and
 * animation controller. It refreshes bounds when the group is enabled and advances a playing
 * animation by the frame delta. When forced or visible, it rebuilds localTransform from the world
 * transform, the animation pose, the view matrix and an optional colour scale. Transform children
 * from index 1 on render under that matrix, then the first enabled layer child renders with it;
 * setOwner must come before setVisible or reset.
 */
package normal.dk.progressivemedia.skeleton.gamemap;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.device.FrameClock;
import normal.dk.progressivemedia.math.Matrix2;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.scene.AnimController;
import normal.dk.progressivemedia.scene.ChildLogic;
import normal.dk.progressivemedia.scene.GroupContainer;
import normal.dk.progressivemedia.scene.SceneManager;
import normal.dk.progressivemedia.engine.scene.SceneNode;
import normal.dk.progressivemedia.engine.scene.BaseNode;
import normal.dk.progressivemedia.scene.TransformNode;

public final class PeopleNode extends BaseNode
{
    /**
     * Keeps the last chosen layer child across frames; if no bit of the enabled mask is set, the
     * previous choice is drawn again.
     */
    SceneNode visual;
    Vector3 color;
    
    PeopleBody owner;
    
    boolean hasColor;

    public PeopleNode(SceneNode parent)
    {
        super(null, BundleReader.crc16("PeopleNode"));
        BundleReader.crc16("PeopleNode");
        setColor(new Vector3(1F,1F,1F));
        // setColor turned hasColor on, so it is switched off here: the white default is never
        // applied, and tinting starts only after setColorRgb.
        hasColor = false;
    }

   private void setColor(Vector3 c)
    {
         this.color = c;
         hasColor = true;
    }
    
    /** The scene's bounding boxes are rebuilt on the next frame (a scaffold changed its overlays). */
    public static void markDirty()
    {
        SceneManager.dirty = true;
    }

    public final void setColorRgb(float r, float g, float b)
    {
        Vector3 c = new Vector3(r,g,b);
        setColor(c);
    }
    
    public final void setOwner(PeopleBody body)
    {
        owner = body;
    }
    
    @Override
    public final void release()
    {
        super.release();
        if (visual != null)
        {
            visual.release();
            visual = null;
        }
        color = null;
        owner = null;
    }
    
    /**
     * Updates the transform when forced or dirty, then renders the children
     * and the active layer child.
     * 
     * @param flag Forces the transform update
     */
    @Override
    public final void setVisible(boolean flag)
    {
        TransformNode transform = owner.mesh;
        GroupContainer group = owner.body;
        ChildLogic layer = owner.ensureLayer();
        
        if (group.isEnabled())
        {
            owner.updateBounds();
            // Clearing the flag means bounds are recomputed once per enabling, not on every draw.
            group.setFlag(false);
        }

        AnimController layerAni = owner.getLayer();
        boolean playingAnimation = (layerAni != null && layerAni.isPlaying());
        if (playingAnimation)
        {
            //update animation
            int timeMillis = FrameClock.getSmoothedDelta() >> 16;
            layerAni.advance(timeMillis);
        }

        if (flag || transform.visible)
        {
            Matrix2 viewMatrix = SceneManager.getViewMatrix();
            // Bit 0 of the transform flags asks for a fresh world matrix before it is used below.
            if ((transform.getFlags() & 1) == 1) 
            {
                transform.computeMatrix(worldTransform); 
            }
            if (playingAnimation)
            {
                layerAni.applyAnimation(transform.getIndex(), localTransform);
                // The animated pose for this transform's index is combined with the world matrix;
                // without animation, the world matrix is used directly.
                localTransform.multiply(worldTransform);
            }
            else
            {
                setTransform(worldTransform);
            }
            localTransform.multiply(viewMatrix);
            if(hasColor)localTransform.preMultiply(Matrix2.scale(color));               
        }
        
        // Render children
        if (transform.children.size() > 1)
        {
            SceneManager.pushMatrix(localTransform);
            for (int i = 1; i < transform.children.size(); ++i)
            {
                transform.children.get(i).setVisible(true);
            }
            SceneManager.popViewMatrix();
        }

        //determine which child is active
        int size = layer.children.size();
        for (int childIndex=0; childIndex < size; childIndex++)
        {
            // The lowest set bit wins: with mask 0b0110, child 1 is chosen and child 2 is never
            // checked.
            if ((layer.getEnabledMask() & (1<<childIndex)) == (1<<childIndex))
            {
                visual = layer.children.get(childIndex);
                break;
            }
        }
        
        if (visual != null)
        {
            visual.render(localTransform);
        }
    }
    
    @Override
    public final void reset()
    {
        owner.body.reset();
    }
}
