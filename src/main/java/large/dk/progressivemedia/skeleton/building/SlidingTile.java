package large.dk.progressivemedia.skeleton.building;

import large.dk.progressivemedia.mesh.CurveCache;
import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.skeleton.actor.Walker;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.Vector2;

/**
 * Grid piece that slides from its origin to its target cell. When a move
 * ends it can take over the previous move of another tile.
 */
public final class SlidingTile extends Walker
{
    private AnimatedModel model;
    public Vector2 nextPos;
    public Vector2 lastPos;
    private int savedState;


    public SlidingTile()
    {
    }


    /**
     * Constructs a tile at grid position (col, row) using the given model id
     * and animation id.
     */
    public SlidingTile( int col , int row , int faceMeshId , int backMeshId )
    {
        CurveCache.setReady(backMeshId, true);

        AnimatedModel tileModel = new AnimatedModel();
        tileModel.startAt(faceMeshId , false , 64.0F);
        tileModel.attachTo(StateInGame.scene);
        // Grid cells are 32 units wide; the scene's y axis points the other way
        tileModel.translate(col * 32 , -row * 32 , 4.0F);
        // The x and y scale are zero, so the model is not visible until scaled again.
        tileModel.scale(0.0F , 0.0F , -90.0F);
        tileModel.playAnim(backMeshId);
        tileModel.node.update();

        model = tileModel;

        // Initialize walker coordinate state:
        //  origin = start, target = same, position = origin
        origin.set(col * 32 , row * 32);
        target.set(col * 32 , row * 32);
        position.set(col * 32 , row * 32);
        // Progress starts at 1, so the first advance ends at once and picks a move.
        progress = 1.0F;   // fully “arrived” immediately
    }


    @Override
    public void setSkeleton( AnimatedModel newModel )
    {
        model = newModel;
    }


    @Override
    public boolean accepts( int incomingID )
    {
        // Only accept our own type or base-class matches
        return incomingID == 5 || super.accepts(incomingID);
    }


    @Override
    public int getKind()
    {
        return 5;
    }


    @Override
    public AnimatedModel getSkeleton()
    {
        return model;
    }


    /**
     * Stops and releases the model, then chains to the base.
     */
    @Override
    public void release()
    {
        model.detach();
        model.clear();
        model = null;
        super.release();
    }


    /**
     * Called each frame to move from origin towards target.
     * When the move ends, its endpoints are saved and the tile either
     * recalculates its path or repeats the previous move of prevTile.
     */
    public final void advance( SlidingTile prevTile )
    {
        if (model != null)
        {
            model.node.update();
        }

        // Advance movement progress (0 → 1)
        progress += CommonUtils.scaleRateA(0.050000001F);
        // The clamp keeps the position from overshooting target on a long frame.
        progress = Math.min(progress , 1.0F);

        // Interpolate position between origin and target
        moveTo(origin.x + (target.x - origin.x) * progress ,
                origin.y + (target.y - origin.y) * progress , true);

        // Check if we've arrived at the target
        if (progress >= 1.0F)
        {
            // Reset progress for the next movement
            progress = 0.0F;

            // Save current endpoints for linking with the next tile
            lastPos = new Vector2(origin);
            nextPos = new Vector2(target);
            savedState = direction;

            // Snap final position to the target
            position.set(target);

            if (prevTile == null)
            {
                // If no tile to follow, recalculate our own path
                recalcPath();
            }
            else
            {
                // Otherwise, repeat the previous move of the followed tile
                origin = new Vector2(prevTile.lastPos);
                target = new Vector2(prevTile.nextPos);
                // Inherit the direction from the followed tile's saved state
                setDirection(prevTile.savedState);
            }
        }
    }
}
