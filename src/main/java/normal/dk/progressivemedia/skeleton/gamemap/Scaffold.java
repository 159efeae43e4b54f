/*
 * Places a three-tile blocking piece on the game map as an overlay actor and steps it through
 * stages that switch its two overlay animations. The constructor registers the BlockTile objects
 * in GameMap, and both setStage(2) and dispose() take them out again. A separate side actor, made
 * by showOverlay() and released by clearOverlay(), sits beside the piece; in stage 2 none is made.
 */
package normal.dk.progressivemedia.skeleton.gamemap;

import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.scene.OverlayActor;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.ai.Territory;
import normal.dk.progressivemedia.skeleton.script.ScriptQueue;

public final class Scaffold extends OverlayActor
{
    private int stage = -1;
    public boolean flipped;
    private Actor overlayActor;
    private BlockTile[] segments;
    public Territory startTile;
    public Territory endTile;

    public Scaffold(Territory start, Territory end, int x, int y, boolean flipped)
    {
        int k;
        int j;
        this.flipped = flipped;
        segments = new BlockTile[3];
        // three tiles centred on (x, y), laid along y when flipped, else along x
        if(flipped)
        {
            j = 0;
            k = y - 1;
        } else
        {
            j = 0;
            k = x - 1;
        }
        // Covers k from centre-1 to centre+1 inclusive, so three tiles fill segments[0..2]; with x
        // 5 and y 7 unflipped they go to (4,7), (5,7) and (6,7).
        do
        {
            if(k > (flipped ? y + 1 : x + 1))
                break;
            BlockTile tile;
            if(flipped)
                tile = new BlockTile(x, k);
            else
                tile = new BlockTile(k, y);
            GameMap.addObject(flipped ? x : k, flipped ? k : y, tile);
            segments[j] = tile;
            j++;
            k++;
        } while(true);
        startTile = start;
        endTile = end;
        play(10, true);
        play(9, true);
        setStage(0);
        attachTo(GameConfig.rootNode);
        // Centre of tile (x, y) in world units, with y negated; flipped pieces are turned 90
        // degrees through the offset.
        setPosition(x * 32 + 16, -y * 32 - 16, 2.0F);
        setOffset(new Vector3(0.0F, 0.0F, flipped ? 90F : 0.0F));
    }

    @Override
    public final void dispose()
    {
        for(int i = 0; i < segments.length; i++)
            if(segments[i] != null)
            {
                GameMap.removeObject(segments[i]);
                segments[i].reset();
                segments[i] = null;
            }

        segments = null;
        clearOverlay();
        startTile = null;
        endTile = null;
        super.dispose();
    }

    public final void setStage(int newStage)
    {
        switch(newStage)
        {
        // Any other value is only recorded in stage, and overlays and tiles stay as they are.
        default:
            break;

        case 0:
            playOverlay(0, true);
            playOverlay(1, false);
            PeopleNode.markDirty();
            break;

        case 1:
            playOverlay(0, false);
            playOverlay(1, true);
            PeopleNode.markDirty();
            break;

        // Each of cases 0 to 2 marks PeopleNode dirty after changing overlays; stage 2 also drops
        // the side actor and frees the map tiles.
        case 2:
            playOverlay(0, false);
            playOverlay(1, false);
            PeopleNode.markDirty();
            clearOverlay();
            // Tiles already nulled by an earlier stage 2 or by dispose are skipped.
            for(int j = 0; segments != null && j < segments.length; j++)
                if(segments[j] != null)
                {
                    GameMap.removeObject(segments[j]);
                    segments[j].reset();
                    segments[j] = null;
                }

            break;
        }
        stage = newStage;
    }

    /**
     * Returns the current stage, which is 0 after construction.
     */
    public final int ensureLayer()
    {
        return stage;
    }

    public final void clearOverlay()
    {
        // ScriptQueue.releaseAll() runs only when an actor was present, so a second call does
        // nothing.
        if(overlayActor != null)
        {
            overlayActor.detach();
            overlayActor.dispose();
            overlayActor = null;
            ScriptQueue.releaseAll();
        }
    }

    public final void showOverlay()
    {
        // The side actor is placed 32 right and 16 down from the piece, at z 32; in stage 2 no
        // actor is made and the queue is released instead.
        if(stage != 2)
        {
            overlayActor = new Actor();
            overlayActor.play(681, false);
            overlayActor.attachTo(GameConfig.rootNode);
            overlayActor.playLoop(166);
            Vector3 vec = getPosition();
            overlayActor.setPosition(vec.x + 32F, vec.y - 16F, 32F);
        } else
        {
            ScriptQueue.releaseAll();
        }
    }
}
