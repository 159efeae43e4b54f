/*
 * Base state for an object placed in the scene: a root group node (skeleton), a transform node
 * that the world getters read, an animation controller and a screen rectangle. reset drops all of
 * these. The world getters dereference transform without a check, so they need a built model.
 */
package xlarge.dk.progressivemedia.scene;

import xlarge.dk.progressivemedia.math.Vector3;

public class Entity
{
    public float radius;
    public boolean useRadius;
    public boolean looping;
    boolean linked;
    public GroupNode skeleton;
    public TransformNode transform;
    AnimController blend;
    ScreenRect bounds;
    public int group = 0;
    public boolean visible = true;
    public SceneNode parentNode = null;
    private boolean dirty = false;

    public void reset()
    {
        if (this.skeleton != null)
        {
            this.skeleton.destroy();
            this.skeleton = null;
        }

        // Unlike skeleton, these references are only cleared and not destroyed.
        this.transform = null;
        this.blend = null;
        this.bounds = null;
        this.parentNode = null;
    }

    public void update()
    {
    }

    public final Vector3 getWorldPosition()
    {
        return this.transform.getPosition();
    }

    public final float getWorldX()
    {
        return this.transform.getPositionX();
    }

    public final float getWorldY()
    {
        return this.transform.getPositionY();
    }
}
