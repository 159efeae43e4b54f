/*
 * A map tile whose placeAt spawns one scene actor at the centre of its footprint and registers the
 * same instance in every covered cell, while reset tears the actor down before the base reset
 * runs; it reports type 2 and accepts that type.
 */
package normal.dk.progressivemedia.skeleton.ai;

import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.skin.Tile;
import normal.dk.progressivemedia.skeleton.entity.Stall;

/**
 * Tile object spanning tileDef.scale by tileDef.multiplier map cells, all pointing to this instance.
 */
public final class MultiTileSprite extends Tile
{
    public Stall tileDef;
    protected Actor actor;
    public int id;

    @Override
    public final void reset()
    {
        if (actor != null)
        {
            actor.detach();
            actor.dispose();
            actor = null;
            // id is cleared only when an actor existed, so a sprite that was never placed keeps
            // its id.
            id = -1;
        }

        super.reset();
    }

    public final void setActor(Actor actor)
    {
        this.actor = actor;
    }

    public final void placeAt(Stall tileDef, int x, int y)
    {
        super.reposition(x, y);
        this.tileDef = tileDef;

        actor = new Actor();
        actor.play(tileDef.typeCode, true);
        actor.attachTo(GameConfig.rootNode);
        // The centre of the footprint in pixels, with y negated: tileX 3 with scale 2 gives 96+32
        // = 128, and tileY 4 with multiplier 3 gives -(128+48) = -176.
        actor.setPosition(
            (tileX * 32) + ((tileDef.scale * 32) >> 1),
            -((tileY * 32) + ((tileDef.multiplier * 32) >> 1)),
            0.1f);

        id = tileDef.typeCode;

        // Fills scale columns by multiplier rows, so a 2 by 3 stall writes this instance into six
        // cells.
        for (int i = 0; i < tileDef.scale; i++)
        {
            for (int j = 0; j < tileDef.multiplier; j++)
            {
                GameMap.addObject(tileX + i, tileY + j, this);
            }
        }
    }

    @Override
    public final boolean accepts(int i)
    {
        if (i == 2)
        {
            return true;
        }

        return super.accepts(i);
    }

    @Override
    public final int getTypeId()
    {
        return 2;
    }

    public final Actor getActor()
    {
        return actor;
    }
}
