/*
 * Keeps an optional Button sprite in step with a Building's effect progress. syncSprite creates,
 * re-images or disposes the sprite as getEffectProgress changes, treating -1 as no sprite, and
 * returns the sprite's event. setOffset positions and draws the sprite with a fixed vertical
 * offset added. update releases the sprite each time it runs, and the next syncSprite builds it
 * again.
 */
package large.dk.progressivemedia.skeleton.scene;

public final class SceneNodeView extends SceneNode
{

    public large.dk.progressivemedia.skeleton.actor.Building host;
    public large.dk.progressivemedia.skeleton.button.Button sprite;

    // Vertical sprite offset, computed from 16.16 fixed-point values
    public static final int baseOffset = -(large.dk.progressivemedia.util.FixedMath.multiply(3997696, 32768) >> 16);

    public SceneNodeView(large.dk.progressivemedia.skeleton.actor.Building host)
    {
        this.host = host;
        this.sprite = null;
    }

    private void releaseSprite()
    {
        sprite.dispose();
        sprite = null;
    }

    @Override
    public final void update()
    {
        if (sprite != null)
        {
            releaseSprite();
        }
    }

    public final void setOffset(int dx, int dy)
    {
        if (sprite != null)
        {
            sprite.setAbsolutePosition(dx, baseOffset + dy);
            sprite.renderTree();
        }
    }

    public final int syncSprite()
    {
        int progress = host.getEffectProgress();
        if (sprite == null)
        {
            if (progress != -1)
            {
                sprite = new large.dk.progressivemedia.skeleton.button.Button(false, null, progress, -1, 210, 210, 0, 0);
                sprite.setEvent(1, 0, 131);
                sprite.setScale(32768, 32768);
            }
        }
        else if (sprite.getBaseImage() != progress)
        {
            if (progress == -1)
            {
                releaseSprite();
            }
            else
            {
                sprite.setBaseImage(progress);
            }
        }
        // With no sprite, the fixed value 16777214 is returned instead of an event.
        return sprite != null ? sprite.updateAndGetEvent() : 16777214;
    }
}
