/*
 * A path tile on the map grid that links to adjacent path tiles. create() examines the four
 * neighbours, sets the matching direction bit on both tiles when a link takes, and then picks a
 * model frame from the resulting mask. Direction bits are 1 left, 2 up, 4 right and 8 down;
 * onTimeChanged ORs bits into connections and onAnimate clears them. updateFrame maps the mask to
 * an index into tileFrames and, when finished is true, replaces the scene model with a looped one
 * at the tile's pixel centre. Tiles find each other through GameMap by type 17, which getType and
 * matchesType report.
 */
package xlarge.dk.progressivemedia.skeleton.territory;

import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.skeleton.entity.TileObject;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;

public final class PavingTile
extends TileObject
{

    /**
     * The scene model currently shown for this tile; null until the first finished updateFrame and
     * again after detach.
     */
    private Model overlay;

    // MODEL IDS PER PATH FRAME
    private static final int[] tileFrames = {
     	322,
     	322,
     	323,
     	322,
     	322,
     	323,
     	323,
     	324,
     	325,
     	326,
     	327,
     	328,
     	329,
     	328,
     	328,
     	329,
     	329};


    /**
     * Index into tileFrames, 0 to 16. It keeps its previous value when the mask matches no case,
     * so a new tile with an unmatched mask stays at 0.
     */
    public int frame;
    /**
     * Mask of linked neighbours; updateFrame reads only the four direction bits and the sign bit.
     */
    public int connections;

    /**
     * Builds a tile at grid 0,0 with overlay, frame and connections at their defaults; create()
     * uses the private constructor instead.
     */
    public PavingTile()
    {
        super(0, 0);
    }

    private PavingTile(int canX, int canY)
    {
        super(canX, canY);
        overlay = null;
        frame = 0;
        connections = 0;
    }


	private void updateFrame(int type, boolean finished)
	{
		// Keeps the four direction bits plus the sign bit; a set sign bit matches no case, so the
		// frame stays unchanged.
		final int con = connections & 0x8000000f;
		// Type 8 shifts the single-link and straight frames by 10; corner frames are fixed
		// whatever the type.
		int basekey = ( type == 8 ) ? 10 : 0;

    	// For example, mask 5 (left and right) with type 8 gives frame 12, and with any other type
    	// gives frame 2. Mask 7 (three links) matches no case and leaves the frame as it was.
    	switch ( con )
    	{
    		case 1: // left
    			frame = basekey + 5;
    			break;

    		case 8: // down
    			frame = basekey + 4;
    			break;

    		case 4: // right
    			frame = basekey + 6;
    			break;

    		case 2: // up
    			frame = basekey + 3;
    			break;

    		case 3: // left, up
    			frame = 10;
    			break;

    		case 12: // right, down
    			frame = 7;
    			break;

    		case 5: // left, right
    			frame = basekey + 2;
    			break;

    		case 10: // up, down
    			frame = basekey + 1;
    			break;

    		case 6: // up, right
    			frame = 9;
    			break;

    		case 9: // left, down
    			frame = 8;
    			break;

    		default:
    			break;
    	}

		// The model is only rebuilt when finished; otherwise only the frame index changes.
		if (finished == true)
		{
            // The old model is detached and reset first, so each tile owns at most one model in
            // the scene.
            if ( overlay != null )
            {
                // REMOVE FROM SCENE
                overlay.detach();
                overlay.reset();
                overlay = null;
            }

            // INITIAL LOOP SCENE
            overlay = new Model();
            overlay.playLooped(tileFrames[frame], true);
            overlay.attachTo(ParkSession.cameraController);
			// Tile centre in pixels, with 32-pixel tiles and y negated: tile (2,3) sits at (80,
			// -112).
			overlay.setPosition((tileX * 32) + 16.0f, -(tileY * 32 + 16), 0.0f);
		}
	}


    /**
     * direction picks the frame set (8 for the offset set). initialSpread decides whether models
     * are built, both for this tile and, through connectNeighbor, for the neighbours whose frame
     * changes.
     */
    public static PavingTile create( int canX, int canY, int direction, boolean initialSpread )
    {
        PavingTile paving = null;

        // Creates nothing if the tile has that flag, and then returns null.
        if ( !GameMap.hasFlag( canX, canY, 65536L ) )
        {
            paving = new PavingTile(canX, canY);

            // shape gathers this tile's own bits, while each neighbour is offered the opposite
            // bit. For example, the left neighbour is offered 4 (right), and on success this tile
            // takes 1 (left).
            int shape = 0;

            // CONNECT TO NEIGHBOURING PATHS
            if (connectNeighbor(canX - 1, canY, 4, initialSpread))
            {
                shape |= 1;
            }

            if (connectNeighbor(canX + 1, canY, 1, initialSpread))
            {
                shape |= 4;
            }

            if (connectNeighbor(canX, canY - 1, 8, initialSpread))
            {
                shape |= 2;
            }

            if (connectNeighbor(canX, canY + 1, 2, initialSpread))
            {
                shape |= 8;
            }

            // Registered before its frame is set, so neighbour lookups already find it.
            GameMap.addObject( canX, canY, paving);

            // connections is 0 on a new tile, so after this call it equals shape, which
            // updateFrame then reads.
            paving.onTimeChanged( shape );

            paving.updateFrame( direction, initialSpread );
        }

        return paving;
    }




    /**
     * Returns true only when an in-bounds path tile exists and adding mod changed its frame.
     * Example: a neighbour already linked left and right (mask 5) that is offered up gets 7, which
     * matches no case. Its frame stays, the bit is taken back, and the two tiles remain unlinked.
     */
    private static boolean connectNeighbor(int canX, int canY, int mod, boolean finished)
    {
        // Cells outside the map never link.
        if (canX >= 0 && (canX < GameMap.mapWidth))
        {
            if (canY >= 0 && (canY < GameMap.mapHeight))
            {
            	// The cast below relies on findObject returning only objects that match type 17.
            	final TileObject slot = GameMap.findObject(canX, canY, 17);
                if ( slot != null )
                {
                	final PavingTile building = (PavingTile)slot;

                    building.onTimeChanged(mod);

                    final int oldFrame = building.frame;

                    // Frames 11 and above keep their type-8 offset and stay out of the construction
                    // animation: updateFrame is called with finished false, so no model is rebuilt.
                    if ( oldFrame < 11 )
                    {
                        // Frames below 11 are redrawn from the unshifted set, and their model is
                        // rebuilt when finished is true.
                        building.updateFrame( 1, finished);
                    }
                    else //DONT MODIFY FINISHED PATHS WITH CONSTRUCTION ANIMATION
                    {
                        building.updateFrame( 8, false );
                    }

                    // If the frame did not change, the added bit is removed again, so the link
                    // only counts when it changed the shape.
                    if ( oldFrame != building.frame)
                    {
                        return true;
                    }
                    else
                    {
                        building.onAnimate(mod);
                    }
                }
            }
        }

        return false;
    }




    /**
     * The model is released before the base detach, so no model stays attached to the camera
     * controller after the tile is gone.
     */
    @Override
    public final void detach()
    {
        if ( overlay != null )
        {
            overlay.detach();
            overlay.reset();
            overlay = null;
        }

        super.detach();
    }



	@Override
	public final boolean matchesType(int type)
	{
		// Also answers to any type the base class matches.
		return type == 17 || super.matchesType( type );
	}


	@Override
	public final int getType()
	{
		return 17;
	}

    @Override
    public final void onTimeChanged(int update)
    {
        // Bits are only added here; onAnimate is the only place that clears them.
        connections = connections | update;
    }


    @Override
    public final void onAnimate(int update)
    {
        connections = connections & ~update;
    }


    @Override
    public final int computeTileOffset(int canX)
    {
        return super.computeTileOffset(canX);
    }
}
