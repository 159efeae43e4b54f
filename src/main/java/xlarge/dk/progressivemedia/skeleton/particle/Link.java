/*
 * Links are overlay models that join two territories. Construction puts three BlockTile objects in
 * a row on the GameMap, centred on the anchor cell, and places the link at the centre of that
 * cell. The integer state (0, 1 or 2) chooses which of two overlay animations plays, and state 2
 * also takes the tiles off the map. A separate floating Model is built by createOverlay and
 * discarded by clearOverlay, which then updates ScriptManager. reset releases the tiles, the
 * floating model and the room references before handing over to the superclass.
 */
package xlarge.dk.progressivemedia.skeleton.particle;

import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.scene.OverlayModel;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.territory.Territory;
import xlarge.dk.progressivemedia.skeleton.tutorial.ScriptManager;

public final class Link extends OverlayModel
{
    /**
     * Stays -1 only until the constructor calls setState(0); ensureController returns this value.
     */
    private int state = -1;
    /**
     * Three tiles: index 0 is one cell before the anchor, index 1 is the anchor and index 2 is one
     * cell after it.
     */
    private BlockTile[] tiles;
    public boolean vertical;
    private Model overlayModel;
    public Territory startRoom;
    public Territory endRoom;


    public Link(Territory startRoom, Territory endRoom, int anchorX, int anchorY, boolean vertical) {

        this.vertical = vertical;
        tiles = new BlockTile[3];

        // Vertical links run along y and horizontal ones along x, so anchor (5,7) vertical gives
        // tiles at (5,6), (5,7) and (5,8).
        if (vertical) {
            int col = 0;
            for (int y = anchorY - 1; y <= anchorY + 1; y++, col++) {
                BlockTile tile = new BlockTile(anchorX, y);
                GameMap.addObject(anchorX, y, tile);
                tiles[col] = tile;
            }
        } else {
            int col = 0;
            for (int x = anchorX - 1; x <= anchorX + 1; x++, col++) {
                BlockTile block = new BlockTile(x, anchorY);
                GameMap.addObject(x, anchorY, block);
                tiles[col] = block;
            }
        }

        this.startRoom = startRoom;
        this.endRoom = endRoom;
        playLooped(10, true);
        playLooped(9, true);
        setState(0);
        attachTo(ParkSession.cameraController);
        // Cells are 32 units wide, and +16 moves to the cell centre; y is negated, so anchor (3,2)
        // becomes world (112, -80, 2).
        setPosition(anchorX * 32 + 16, -anchorY * 32 - 16, 2.0f);
        // Turning 90 degrees about z lines the horizontal art up with a vertical run of tiles.
        setRotation(new Vector3(0.0f, 0.0f, vertical ? 90.0f : 0.0f));
    }

  @Override
    public void reset()
    {
        // Each tile is removed from the map and detached before the array is dropped; setState(2)
        // later checks tiles for null and so skips the loop.
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i] != null) {
                GameMap.removeObject(tiles[i]);
                tiles[i].detach();
                tiles[i] = null;
            }
        }
        tiles = null;

        // The floating model goes before the room references are cleared.
        clearOverlay();

        startRoom = null;
        endRoom = null;
        super.reset();
    }

    /**
     * State 2 removes the tiles but does not null the array. Calling it again, or calling it after
     * reset, skips tiles that are already removed. The state is stored even for values the switch does
     * not handle.
     */
    public void setState(int newState) {


        switch (newState)
        {
            case 0:
                playOverlay(0, true);
                playOverlay(1, false);
                PeopleNode.refresh();
                break;
            case 1:
                playOverlay(0, false);
                playOverlay(1, true);
                PeopleNode.refresh();
                break;
            case 2:
                playOverlay(0, false);
                playOverlay(1, false);
                PeopleNode.refresh();
                clearOverlay();
                for (int i = 0; tiles != null && i < tiles.length; i++) {
                    if (tiles[i] != null) {
                        GameMap.removeObject(tiles[i]);
                        tiles[i].detach();
                        tiles[i] = null;
                    }
                }
                break;
        }
        state = newState;
    }

    public int ensureController() {
        return state;
    }

    /**
     * Does nothing when no floating model exists, so ScriptManager.updateAll runs only after one
     * is actually removed.
     */
    public void clearOverlay() {
        if (overlayModel != null) {
            overlayModel.detach();
            overlayModel.reset();
            overlayModel = null;
            ScriptManager.updateAll();
        }
    }

    /**
     * In state 2 no model is made, but scripts are still updated. Otherwise a new model is placed
     * 32 units right of the link, 16 units down and at z 32.
     */
    public void createOverlay() {
        if (state != 2) {
            overlayModel = new Model();
            overlayModel.playLooped(681, false);
            overlayModel.attachTo(ParkSession.cameraController);
            overlayModel.startAnimation(166);
            Vector3 position = getWorldPosition();
            overlayModel.setPosition(position.x + 32.0f, position.y - 16.0f, 32.0f);
            return;
        }
        ScriptManager.updateAll();
    }
}
