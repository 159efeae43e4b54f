/*
 * Path pieces on the map grid: placePath creates a tile, works out which of its four sides join
 * other paths, then picks a shape and links to neighbouring tiles. pathFlag holds side bits in its
 * low four bits (1 for x-1, 2 for y-1, 4 for x+1, 8 for y+1) and a link bit for the same side four
 * places higher (16, 32, 64, 128). updateShape maps the side bits to pathType, which selects one
 * of sixteen models shared by every instance, and renderTile moves that shared model onto the
 * tile. Neighbours change each other's bits through handleEvent, addConnection, onTimeChanged and
 * onAnimate, then call updateShape again.
 */
package xlarge.dk.progressivemedia.skeleton.territory;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.scene.MeshNode;
import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.skeleton.entity.TileObject;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;

public final class PathTile extends TileObject {

    /**
     * Model ids for the shared meshes, indexed like meshes and so by pathType; the constructors
     * play entry i on meshes[i].
     */
    private static final int[] MESH_IDS = {306, 307, 308, 309, 310, 311, 312, 313, 314, 315, 316, 319, 317, 320, 318, 321};
    /**
     * 0 and 2 behave as ordinary path (getType 1, junction shapes kept); 1 gives getType 15 and
     * cannot keep three or four sides; other values match nothing.
     */
    public byte tileType;
    public byte pathType;
    public int pathFlag;
    /**
     * Sixteen models, one per pathType value 0 to 15, shared by all PathTiles; renderTile
     * repositions the one for the current shape.
     */
    private static Model[] meshes = {new Model(), new Model(), new Model(),
        new Model(), new Model(), new Model(), new Model(),
        new Model(), new Model(), new Model(), new Model(),
        new Model(), new Model(), new Model(), new Model(),
        new Model() };
    private static int lastIndex = -1;
    private static boolean ready = false;
    /**
     * Set by whichever constructor runs first, so the shared meshes start playing only once.
     */
    private static boolean initialized = false;
    
    /**
     * Builds a tile at (0, 0) with tileType 0 and no flags; it still starts the shared meshes if
     * no tile has done so yet.
     */
    public PathTile() {
        super(0, 0);
        if (!initialized) {
            initialized = true;

            for (int i = 0; i < meshes.length; i++) {
                meshes[i].playLooped(MESH_IDS[i], true);
            }
        }
                
        needsRedraw = false;
    }

    /**
     * Starts with no sides or links, so a shape only appears after a later updateShape.
     */
    private PathTile(byte tileType, int x, int y) {
        super(x, y);

        if (!initialized) {
            initialized = true;

            for (int i = 0; i < meshes.length; i++) {
                meshes[i].playLooped(MESH_IDS[i], true);
            }
        }

        this.tileType = tileType;
        pathType = 0;
        pathFlag = 0;
        needsRedraw = false;
    }

    /**
     * Places a tileType 2 path when the cell holds only terrain or applyCost is set, and returns
     * whether it did. The tile is registered on the map and in its path slot before the sides are
     * tested. Example: paths joining at x-1 and y+1 give neighborMask 1 | 8 = 9, which updateShape
     * turns into pathType 8.
     */
    public static boolean placePath(int x, int y, byte tileType, boolean applyCost, boolean redrawChunk) {
        boolean placed = false;
        int neighborMask = 0;

        if (GameMap.countNonTerrain(x, y) == 0 || applyCost) {
            PathTile pt = new PathTile((byte) 2, x, y);

            GameMap.addObject(x, y, pt);
            GameMap.addPathToSlot(x, y, pt);

            // Each mask bit follows the pathFlag side layout; the second argument is this tile's
            // side as seen from that neighbour, e.g. 4 for the tile at x-1.
            if (GameMap.connectPathSide(x - 1, y, 4, (byte) 2, pt)) {
                neighborMask |= 1;
            }

            if (GameMap.connectPathSide(x + 1, y, 1, (byte) 2, pt)) {
                neighborMask |= 4;
            }

            if (GameMap.connectPathSide(x, y - 1, 8, (byte) 2, pt)) {
                neighborMask |= 2;
            }

            if (GameMap.connectPathSide(x, y + 1, 2, (byte) 2, pt)) {
                neighborMask |= 8;
            }

            // Side bits must be set before updateShape reads them; linkNeighbours then adds link
            // bits toward single-sided or empty neighbours.
            pt.onTimeChanged(neighborMask);
            pt.updateShape(redrawChunk);
            pt.checkNeighbours();
            pt.linkNeighbours();
            placed = true;

        }

        return placed;
    }

    /**
     * Same layer number that linkToNeighbour and handleEvent pass to GameMap.findObject when
     * looking for neighbouring paths.
     */
    public static int getLayer() {
        return 1;
    }

    /**
     * Counts side bits only (bits 0 to 3) and ignores link bits, so pathFlag 0x35 has sides 1 and
     * 4 and gives 2.
     */
    private int countFlags() {
        int total = 0;

        for (int bit = 0; bit < 4; bit++) {
            if ((pathFlag & 1 << bit) != 0) {
                total++;
            }
        }

        return total;
    }

    /**
     * Only tileType 1 is trimmed: the first set link bit picks a side, the layer-1 neighbour there
     * loses its links and its side facing here, and this tile loses that link and side. One link
     * is undone per call; the repeated updateShape handles any further excess and stops because
     * each pass either clears bits or leaves pathFlag unchanged.
     */
    private void linkToNeighbour() {
        if (tileType == 1) {
            int flagsBefore = pathFlag;

            for (int i = 0; i < 4; i++) {
                if ((pathFlag & 1 << 4 + i) != 0) {
                    Vector2 offset = GameMap.directionOffset(1 << i);
                    int nx = tileX + (int) offset.x;
                    int ny = tileY + (int) offset.y;
                    PathTile neighbour = (PathTile) GameMap.findObject(nx, ny, 1);

                    if (neighbour != null) {
                        // drop the neighbour's link bits and its side facing this tile
                        neighbour.onAnimate(GameMap.oppositeDirectionBits[1 << i] | 0xf0);
                        neighbour.updateShape(true);
                    }

                    // Clears both the link bit (16 << i) and the side bit (1 << i); for i = 2 that
                    // is 64 | 4.
                    onAnimate(1 << 4 + i | 1 << i);
                    break;
                }
            }

            if (pathFlag != flagsBefore) {
                updateShape(true);
            }
        }
    }

    @Override
    public final void onReset() {
    }

    @Override
    public final void detach() {
        super.detach();
    }

    /**
     * Reads only side bits, so links never change the shape. Two or fewer sides map straight to a
     * pathType, e.g. 5 (x-1 and x+1) gives 2 and 10 (y-1 and y+1) gives 1; three or four sides
     * keep a junction shape only for path tiles, otherwise linkToNeighbour removes a side. With
     * redrawChunk the theme slot covering the tile is flagged for highlight redraw.
     */
    public final void updateShape(boolean redrawChunk) {
        // The mask keeps the sign bit, so a negative pathFlag matches no case and pathType stays
        // as it was.
        switch (pathFlag & 0x8000000f) {
            case 0:
                pathType = 0;
                break;
            case 1:
                pathType = 5;
                break;
            case 2:
                pathType = 3;
                break;
            case 3:
                pathType = 10;
                break;
            case 4:
                pathType = 6;
                break;
            case 5:
                pathType = 2;
                break;
            case 6:
                pathType = 9;
                break;
            case 7:
                if (isPathTile()) {
                    pathType = 12;
                } else {
                    linkToNeighbour();
                }
                break;
            case 8:
                pathType = 4;
                break;
            case 9:
                pathType = 8;
                break;
            case 10:
                pathType = 1;
                break;
            case 11:
                if (isPathTile()) {
                    pathType = 13;
                } else {
                    linkToNeighbour();
                }
                break;
            case 12:
                pathType = 7;
                break;
            case 13:
                if (isPathTile()) {
                    pathType = 11;
                } else {
                    linkToNeighbour();
                }
                break;
            case 14:
                if (isPathTile()) {
                    pathType = 14;
                } else {
                    linkToNeighbour();
                }
                break;
            case 15:
                if (isPathTile()) {
                    pathType = 15;
                } else {
                    linkToNeighbour();
                }
        }

        if (redrawChunk) {
            int slot = GameMap.findThemeSlotAt(tileX, tileY);

            // -1 means no theme slot covers this tile, so nothing is flagged.
            if (slot != -1) {
                GameMap.themeSlots[slot].highlightDirty = true;
            }
        }
    }

    /**
     * tileType 0 and 2 match 1, tileType 1 matches 15 or 1, and both also accept what TileObject
     * matches; any other tileType matches nothing.
     */
    @Override
    public final boolean matchesType(int supportType) {
        switch (tileType) {
            case 0:
            case 2:
                break;
            case 1:
                if (supportType == 15 || super.matchesType(supportType)) {
                    return true;
                }
                break;
            default:
                return false;
        }
        return supportType == 1 || super.matchesType(supportType);
    }

    /**
     * dir is a single side bit, and the result is true only when the new bits changed pathType.
     * For a path tile an eventType 1 request is refused once the trigger already has two sides;
     * otherwise this tile takes link dir << 4, which also notifies the neighbour, plus side dir.
     * Other event types only add the side.
     */
    @Override
    public final boolean handleEvent(int dir, int hasMoreFlags, int targetType, int eventType, PathTile trigger) {
        if (isPathTile()) {
            if (eventType == 1) {
                if (trigger.countFlags() >= 2) {
                    return false;
                }

                addConnection(dir << 4);
                onTimeChanged(dir);

                byte shapeBefore = pathType;

                updateShape(true);
                if (shapeBefore != pathType) {
                    return true;
                }
            } else {
                onTimeChanged(dir);

                byte shapeBefore = pathType;

                updateShape(true);
                if (shapeBefore != pathType) {
                    return true;
                }
            }
        } else {
            // A non-path tile with two or more sides accepts eventType 1 only if it is tileType 1
            // and one of its linked sides still has a neighbour on layer 1.
            if (eventType == 1) {
                if (countFlags() >= 2) {
                    boolean hasLeafDwellerNeighbour = false;

                    if (tileType == 1) {
                        for (int i = 0; i < 4; i++) {
                            if ((pathFlag & 1 << 4 + i) != 0) {
                                Vector2 offset = GameMap.directionOffset(1 << i);
                                int nx = tileX + (int) offset.x;
                                int ny = tileY + (int) offset.y;
                                PathTile neighbour = (PathTile) GameMap.findObject(nx, ny, 1);

                                if (neighbour != null) {
                                    hasLeafDwellerNeighbour = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (!hasLeafDwellerNeighbour) {
                        return false;
                    }
                }

                onTimeChanged(dir);

                byte shapeBefore = pathType;

                updateShape(true);
                if (shapeBefore != pathType) {
                    return true;
                }
            } else {
                // The trigger, not this tile, records the link, using the opposite side's bit
                // shifted into the link range.
                trigger.addConnection(GameMap.oppositeDirectionBits[dir] << 4);
                onTimeChanged(dir);

                byte shapeBefore = pathType;

                updateShape(true);
                if (shapeBefore != pathType) {
                    return true;
                }
            }

            countFlags();
        }

        return false;
    }

    /**
     * Mirrors matchesType: 1 for tileType 0 or 2, 15 for tileType 1, 0 otherwise; linkNeighbours
     * searches for type 15.
     */
    @Override
    public final int getType() {
        switch (tileType) {
            case 0:
            case 2:
                return 1;
            case 1:
                return 15;
            default:
                return 0;
        }
    }

    /**
     * For a single link bit it passes the opposite link and type 15 to GameMap.updateObjectsAt for
     * the adjacent cell (64 for the tile at x-1 when direction is 16); any other value is only
     * ORed into pathFlag. Always returns true.
     */
    public final boolean addConnection(int direction) {
        switch (direction) {
            case 16:
                GameMap.updateObjectsAt(tileX - 1, tileY, 64, 15);
                break;
            case 32:
                GameMap.updateObjectsAt(tileX, tileY - 1, 128, 15);
                break;
            case 64:
                GameMap.updateObjectsAt(tileX + 1, tileY, 16, 15);
                break;
            case 128:
                GameMap.updateObjectsAt(tileX, tileY + 1, 32, 15);
        }

        pathFlag |= direction;
        return true;
    }

    /**
     * Skipped for tileType 1. Each in-bounds side is linked only when the type-15 object there has
     * pathFlag zero or exactly one side bit with no links: 4 qualifies, 5 or 20 do not. The
     * neighbour then gains its side facing this tile and is reshaped.
     */
    public final void linkNeighbours() {
        if (tileType != 1) {
            for (int i = 0; i < 4; i++) {
                Vector2 offset = GameMap.directionOffset(1 << i);
                int nx = tileX + (int) offset.x;
                int ny = tileY + (int) offset.y;

                // An out-of-map side is skipped; the remaining directions are still checked.
                if (nx < 0 || nx >= GameMap.mapWidth || ny < 0 || ny >= GameMap.mapHeight) {
                    continue;
                }

                // The result is cast to PathTile below, so any type-15 object found here must be a
                // PathTile.
                TileObject te = GameMap.findObject(nx, ny, 15);

                if (te != null) {
                    boolean simple = false;

                    for (int j = 0; j < 4; j++) {
                        if (1 << j == ((PathTile) te).pathFlag) {
                            simple = true;
                            break;
                        }
                    }

                    if (simple || ((PathTile) te).pathFlag == 0) {
                        // 16 << i is the link bit for side i, and 16 << i >> 4 is that side's bit
                        // 1 << i, which indexes the opposite side for the neighbour.
                        addConnection(16 << i);
                        ((PathTile) te).onTimeChanged(GameMap.oppositeDirectionBits[16 << i >> 4]);
                        ((PathTile) te).updateShape(true);
                        onTimeChanged(16 << i);
                    }
                }
            }
        }
    }

    /**
     * Because the model is shared, each call moves it to this tile's centre with y negated: tile
     * (2, 3) goes to (80, -112). A slot of -1 leaves the mesh node's slot as it was.
     */
    public final void renderTile(int slot) {
        if (slot != -1) {
            // The mesh node is looked up by the CRC16 of its type name.
            MeshNode node = (MeshNode) meshes[pathType].skeleton.findByType(ArchiveReader.crc16("FFMeshNode"));

            if (node != null) {
                node.setSlot(slot);
            }
        }

        meshes[pathType].setPosition(tileX * 32 + 16.0F, -(tileY * 32 + 16), 0.0F);
        meshes[pathType].transform.setVisible(true);
        meshes[pathType].transform.update();
    }

    /**
     * Only sets bits; onAnimate is the clearing counterpart.
     */
    @Override
    public final void onTimeChanged(int direction) {
        pathFlag |= direction;
    }

    /**
     * These are the tile types allowed to keep three- or four-sided shapes.
     */
    public final boolean isPathTile() {
        return tileType == 0 || tileType == 2;
    }

    public final void checkNeighbours() {
        for (int i = 0; i < 4; i++) {
            Vector2 offset = GameMap.directionOffset(1 << i);
            int nx = tileX + (int) offset.x;
            int ny = tileY + (int) offset.y;

            if (nx >= 0 && nx < GameMap.mapWidth && ny >= 0) {
                int height = GameMap.mapHeight;
            }
        }
    }

    /**
     * Clears every bit that is set in flag.
     */
    @Override
    public final void onAnimate(int flag) {
        pathFlag &= ~flag;
    }

    /**
     * Draws the path lines below the base class's lines, moving y down one line height each time,
     * and returns the y just below the last line.
     */
    @Override
    public final int computeTileOffset(int y) {
        y = super.computeTileOffset(y);
        Graphics.drawText(2, y, "Path:", 0);
        y += Font.ascent[12];
        Graphics.drawText(2, y, "tileType -> " + tileType, 0);
        y += Font.ascent[12];
        Graphics.drawText(2, y, "pathType -> " + pathType, 0);
        y += Font.ascent[12];
        Graphics.drawText(2, y, "pathFlag -> " + pathFlag, 0);
        return y + Font.ascent[12];
    }

}
