/*
 * A single-cell map tile holding two queues of Wanderer objects. The positioned constructor spawns
 * a marker actor at the cell centre and registers the tile in its cell, while the no-argument
 * constructor does neither. resetHighlights clears the waiting flag on every queued wanderer, and
 * when both queues are empty it asks CutsceneController to play its end clip.
 */
package normal.dk.progressivemedia.skeleton.ai;

import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.skin.Tile;

public final class PropSprite extends Tile
{
    boolean hasOccupants = true;
    ObjectList primaryQueue = new ObjectList();
    ObjectList secondaryQueue = new ObjectList();

    public PropSprite()
    {
        super(0, 0);
        selected = true;
    }

    public PropSprite(int i, int i1)
    {
        super(i, i1);
        selected = true;

        Actor proxy = new Actor();
        proxy.play(608, true);
        proxy.attachTo(GameConfig.rootNode);
        // Cell centre in pixels, with y negated, at depth 5.0.
        proxy.setPosition((tileX * 32) + 16, -((tileY * 32) + 16), 5.0f);

        GameMap.addObject(i, i1, this);
    }

    @Override
    public final void onTick()
    {
        super.onTick();
    }

    @Override
    public final void reset()
    {
        // Both queues are cleared and set to null, so resetHighlights must not run on this tile
        // after reset.
        if (primaryQueue != null)
        {
            primaryQueue.clear();
            primaryQueue = null;
        }

        if (secondaryQueue != null)
        {
            secondaryQueue.clear();
            secondaryQueue = null;
        }

        super.reset();
    }

    @Override
    public final boolean accepts(int i)
    {
        if (i == 23)
        {
            return true;
        }

        return super.accepts(i);
    }

    @Override
    public final int getTypeId()
    {
        return 23;
    }

    public final void resetHighlights()
    {
        // Both queues being empty means nobody is waiting, so the cutscene is sent to its exit
        // state and hasOccupants records this.
        if (primaryQueue.size() == 0 && secondaryQueue.size() == 0)
        {
            CutsceneController.requestExit();
            hasOccupants = false;
        }
        else
        {
            hasOccupants = true;
        }

        for (int i = 0; i < primaryQueue.size(); i++)
        {
            Wanderer npc = (Wanderer) primaryQueue.get(i);
            // x ^ 0xFFFFFFFF equals ~x, so this clears only FLAG_WAITING; every queued entry must
            // be a Wanderer or the cast fails.
            npc.flags &= Wanderer.FLAG_WAITING ^ 0xFFFFFFFF;
        }

        for (int i = 0; i < secondaryQueue.size(); i++)
        {
            Wanderer npc = (Wanderer) secondaryQueue.get(i);
            npc.flags &= Wanderer.FLAG_WAITING ^ 0xFFFFFFFF;
        }
    }
}
