/*
 * Base motion for a ride building: update does nothing, step and speed factor are 0, and it never
 * reports active, so subclasses override these. reset() restarts motion from the building's
 * current looped frame and needs target to be set, since release() clears it.
 */
package normal.dk.progressivemedia.skeleton.effects;

import normal.dk.progressivemedia.skeleton.ai.RideBuilding;
import normal.dk.progressivemedia.skeleton.entity.RideItem;

public class ScaffoldMotion
{

    protected int index;
    protected float angle;
    protected float velocity;
    protected RideBuilding target;

    public ScaffoldMotion(RideBuilding _target)
    {
        target = _target;
    }

    public final void release()
    {
        target = null;
    }

    public void update(boolean isActive)
    {
    }

    public final int getIndex()
    {
        return index;
    }

    public void reset()
    {
        angle = 0.0F;
        index = 0;
        velocity = 0.0F;
        // Without a layer the index stays 0, so the animation restarts from frame 0.
        if(target.getSprite().getLayer() != null)
            index = target.getSprite().getLayer().getLoopedFrame();
        RideItem cfg = (RideItem)target.config;
        if(cfg.animId != -1)
            target.playAnimation(cfg.animId, index, true, true);
        target.requestState(29);
    }

    public int getStep()
    {
        return 0;
    }

    public float getSpeedFactor()
    {
        return 0.0F;
    }

    public boolean isActive()
    {
        return false;
    }
}
