/*
 * Model that can hold several built animations under one ChildLogic node and switch which of them
 * is enabled. The first playWithBlend builds the model normally and sets up the overlay with child
 * 0 enabled. Each later call builds a throwaway Model, moves its root transform under a new
 * SceneNode parented to the overlay, and destroys the rest. play and playLooped both go through
 * playWithBlend with no radius.
 */
package xlarge.dk.progressivemedia.scene;

public class OverlayModel extends Model
{
    ChildLogic overlay = null;

    @Override
    public void reset()
    {
        super.reset();
        this.overlay = null;
    }

    @Override
    public final void play(int animId)
    {
        playWithBlend(animId, false, 0.0f);
    }

    @Override
    public final void playLooped(int animId, boolean looping)
    {
        playWithBlend(animId, looping, 0.0f);
    }

    // The first call builds the model and its overlay director; later calls build
    // a temporary model and move its nodes under the overlay
    @Override
    public final void playWithBlend(int animId, boolean looping, float blend)
    {
        if (this.overlay == null)
        {
            super.playWithBlend(animId, looping, blend);
            SceneNode loc = new SceneNode(null);
            this.overlay = new ChildLogic(null);
            loc.absorb(this.transform);
            this.overlay.absorb(this.transform);
            this.overlay.enableChild(0);
        }
        else
        {
            Model current = new Model();
            current.playWithBlend(animId, looping, blend);
            SceneNode loc = new SceneNode(null);
            loc.absorb(current.transform);
            loc.setParent(this.overlay);
            current.transform.removeAllChildren();
            current.skeleton.destroy();
        }
    }

    public final void playOverlay(int animId, boolean looping)
    {
        this.overlay.setChildEnabled(animId, looping);
    }
}
