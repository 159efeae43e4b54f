/*
 * Lays road pieces on the map grid and picks each piece's sprite from the neighbouring roads it is
 * joined to. create skips cells carrying flag 65536, asks each of the four neighbours to link
 * through connectNeighbour, registers the tile, stores the accepted links in connections and calls
 * updateFrame, which turns the four side bits into a frame index and, on redraw, rebuilds the
 * sprite. Bit 1 marks the x-1 side, 4 the x+1 side, 2 the y-1 side and 8 the y+1 side. A neighbour
 * always receives the opposite bit.
 */
package normal.dk.progressivemedia.skeleton.ai;

import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.skin.Tile;

public final class RoadTile extends Tile
{
    /**
     * Animation id for each frame index; updateFrame can produce every index from 0 to 16.
     */
    private static final int[] frameIds;
    private Actor sprite;
    public int frame;
    public int connections;
    
    static {
        frameIds = new int[] { 322, 322, 323, 322, 322, 323, 323, 324, 325, 326, 327, 328, 329, 328, 328, 329, 329 };
    }
    
    public RoadTile() {
        super(0, 0);
    }
    
    private RoadTile(final int x, final int y) {
        super(x, y);
        this.sprite = null;
        this.frame = 0;
        this.connections = 0;
    }
    
    /**
     * Returns null when the cell carries flag 65536, otherwise the placed tile; style 8 selects
     * the second set of straight and end frames.
     */
    public static RoadTile create(final int x, final int y, int style, final boolean redraw) {
        RoadTile roadTile = null;
        if (!GameMap.hasFlag(x, y, 65536L)) {
            roadTile = new RoadTile(x, y);
            // Only sides whose neighbour accepted the link are set here, so a refused side stays
            // unlinked on both tiles.
            int linked = 0;
            if (connectNeighbour(x - 1, y, 4, redraw)) {
                linked |= 0x1;
            }
            if (connectNeighbour(x + 1, y, 1, redraw)) {
                linked |= 0x4;
            }
            if (connectNeighbour(x, y - 1, 8, redraw)) {
                linked |= 0x2;
            }
            if (connectNeighbour(x, y + 1, 2, redraw)) {
                linked |= 0x8;
            }
            GameMap.addObject(x, y, roadTile);
            roadTile.addConnections(linked);
            roadTile.updateFrame(style, redraw);
        }
        return roadTile;
    }
    
    private void updateFrame(final int style, final boolean redraw) {
        // Only the four side bits and the sign bit survive the mask, so a negative connections
        // value matches no case.
        final int mask = 0x8000000F & this.connections;
        // Style 8 shifts straight and end pieces by 10; corners (masks 3, 6, 9, 12) ignore style.
        int frame = 0;
        if (style == 8) {
            frame += 10;
        }
        // Masks with no side, three sides or four sides match no case and leave this.frame
        // unchanged, so a tile with no links keeps frame 0. Example: links on x-1 and x+1 give
        // mask 5, frame 2 in style 1 or 12 in style 8; x-1 plus y-1 give mask 3 and always frame
        // 10.
        switch (mask) {
            case 1: {
                this.frame = frame + 5;
                break;
            }
            case 2: {
                this.frame = frame + 3;
                break;
            }
            case 3: {
                this.frame = 10;
                break;
            }
            case 4: {
                this.frame = frame + 6;
                break;
            }
            case 5: {
                this.frame = frame + 2;
                break;
            }
            case 6: {
                this.frame = 9;
                break;
            }
            case 8: {
                this.frame = frame + 4;
                break;
            }
            case 9: {
                this.frame = 8;
                break;
            }
            case 10: {
                this.frame = frame + 1;
                break;
            }
            case 12: {
                this.frame = 7;
                break;
            }
        }
        if (redraw) {
            if (this.sprite != null) {
                this.sprite.detach();
                this.sprite.dispose();
                this.sprite = null;
            }
            (this.sprite = new Actor()).play(RoadTile.frameIds[this.frame], true);
            this.sprite.attachTo(GameConfig.rootNode);
            // Centres the sprite on its 32-unit tile with y negated: tile (2, 3) sits at (80,
            // -112).
            this.sprite.setPosition(this.tileX * 32 + 16, (float)(-(this.tileY * 32 + 16)), 0.0f);
        }
    }
    
    // Links the neighbouring road tile; the link is kept only when it changes that tile's frame.
    private static boolean connectNeighbour(final int x, final int y, int bit, final boolean redraw) {
        boolean linked = false;
        if (x >= 0 && x < GameMap.mapWidth && y >= 0 && y < GameMap.mapHeight) {
            // Only objects of type 17, the id this class reports, are returned, which is what the
            // cast relies on.
            final Tile objectAt = GameMap.getObjectAt(x, y, 17);
            if (objectAt != null) {
                final RoadTile roadTile = (RoadTile)objectAt;
                roadTile.addConnections(bit);
                final int frame = roadTile.frame;
                // Frames of 11 and up use style 8 and keep their sprite, otherwise style 1 with a
                // redraw.
                if (frame < 11) {
                    roadTile.updateFrame(1, redraw);
                }
                else {
                    roadTile.updateFrame(8, false);
                }
                // Example: a straight neighbour with mask 5 that receives bit 2 reaches mask 7,
                // which has no frame, so the bit is taken back and the link refused.
                if (frame != roadTile.frame) {
                    linked = true;
                }
                else {
                    roadTile.removeConnections(bit);
                }
            }
        }
        return linked;
    }
    
    @Override
    public final void reset() {
        if (this.sprite != null) {
            this.sprite.detach();
            this.sprite.dispose();
            this.sprite = null;
        }
        super.reset();
    }
    
    @Override
    public final boolean accepts(final int objType) {
        return objType == 17 || super.accepts(objType);
    }
    
    @Override
    public final int getTypeId() {
        return 17;
    }
    
    @Override
    public final void addConnections(final int bits) {
        this.connections |= bits;
    }
    
    @Override
    public final void removeConnections(final int bits) {
        this.connections &= ~bits;
    }
    
    @Override
    public final int logTileInfo(final int y) {
        return super.logTileInfo(y);
    }
}
