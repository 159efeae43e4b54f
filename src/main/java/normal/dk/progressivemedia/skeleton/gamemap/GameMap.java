/*
 * Holds the park map as shared static state: a grid of per-cell tile chains with a parallel
 * bitmask of the types present, plus the ride slots, theme slots, decorations and territory
 * connectors. loadLevel sizes the grid and fills slots, paths, walls and decorations from named
 * integer bundles, each a count followed by records. buildMap then lays out the backdrop, border
 * roads, wall and entrance and builds idle theme slots; it reads themeSlots, which loadLevel
 * fills. Placement, lookup and removal all go through the cell chains. selectClickedSlot records a
 * selection in selectedSlot, which the send methods and id getters read, and clearMap releases all
 * of it.
 */
package normal.dk.progressivemedia.skeleton.gamemap;

import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.skeleton.sprites.SpriteLoader;
import normal.dk.progressivemedia.skeleton.ai.Creature;
import normal.dk.progressivemedia.skeleton.ai.FlowLevel;
import normal.dk.progressivemedia.skeleton.ai.MultiTileSprite;
import normal.dk.progressivemedia.skeleton.ai.PipeTile;
import normal.dk.progressivemedia.skeleton.ai.PropSprite;
import normal.dk.progressivemedia.skeleton.ai.Puke;
import normal.dk.progressivemedia.skeleton.ai.RoadTile;
import normal.dk.progressivemedia.skeleton.ai.Territory;
import normal.dk.progressivemedia.skeleton.ai.Wanderer;
import normal.dk.progressivemedia.skeleton.d.cache.ParkManager;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.skeleton.LoadingBar;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.skin.Building;
import normal.dk.progressivemedia.skeleton.skin.Tile;
import normal.dk.progressivemedia.skeleton.entity.Billboard;
import normal.dk.progressivemedia.skeleton.map.SceneState;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.Point2;

public final class GameMap {

    /**
     * Default size only; loadLevel replaces it with 182 by 150 before allocating the grid, and the
     * bounds checks below read these fields.
     */
    public static int mapWidth = 55;
    public static int mapHeight = 55;
    /**
     * Indexed [x][y]. Each cell holds the head of a chain of tiles linked through child and
     * parent, and one tile may be linked into several cells, as the office is in loadLevel.
     */
    public static Tile[][] objectGrid;
    /**
     * Per-cell type bitmask kept beside objectGrid: adding a tile of type t sets bit t - 1, so
     * type 3 sets the value 4, and hasFlag tests it without walking the chain.
     */
    public static long[][] objectMask;
    /**
     * Sorted by ascending energy in loadLevel, so indexes such as selectedSlot and
     * getRidePosition's argument refer to positions in that sorted order.
     */
    public static Creature[] rideSlots;
    /**
     * Slot 0 is set up apart from the others: loadLevel places the office over it, and buildMap
     * starts its build loop at 1.
     */
    public static Territory[] themeSlots;
    /**
     * Holds only the decorations with code 601 loaded by loadLevel.
     */
    public static ObjectList decorations;
    /**
     * Cell whose chain updateCursorObjects logs; buildMap sets it to (-1, -1), which lies off the
     * map and logs nothing.
     */
    public static Point2 hoverTile = null;
    /**
     * Created by buildMap and nulled by clearMap, which is what isLoaded tests. addObject puts
     * only selected tiles in it, once each, and refreshObjects ticks them.
     */
    public static ObjectList objectList;
    public static PropSprite mapCursor;
    /**
     * Same order as the direction bits 1, 2, 4 and 8 used by getDirectionOffset, so directions[i]
     * equals the offset for bit 1 << i.
     */
    public static Point2[] directions = new Point2[]{new Point2((float) -1, (float) 0), new Point2((float) 0, (float) -1), new Point2((float) 1, (float) 0), new Point2((float) 0, (float) 1)};
    /**
     * Read by getDirectionOffset as an (x, y) pair at index dir * 2, so only bit values have
     * nonzero pairs: 1 is (-1, 0), 2 is (0, -1), 4 is (1, 0) and 8 is (0, 1).
     */
    private static final int[] directionOffsets = new int[]{0, 0, -1, 0, 0, -1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1};
    /**
     * Indexed by a direction bit; gives the bit pointing back the other way, so 1 and 4 swap and 2
     * and 8 swap. tryBuildRoads adds it to the neighbour in that direction so the neighbour links
     * back to the new cell.
     */
    public static final int[] connectionBits = new int[]{0, 4, 8, 0, 1, 0, 0, 0, 2};
    /**
     * Turns a direction bit into 0 to 3 (1 to 0, 2 to 1, 4 to 2, 8 to 3); every other index gives
     * -1.
     */
    public static final int[] connectionIndex = new int[]{-1, 0, 1, -1, 2, -1, -1, -1, 3};
    /**
     * Steps each direction bit to the next one in the cycle 1, 2, 4, 8 and back to 1.
     */
    public static final int[] connectionBitsOpposite = new int[]{0, 2, 4, 0, 8, 0, 0, 0, 1};
    /**
     * Steps each direction bit the other way round that cycle: 1 to 8, 2 to 1, 4 to 2 and 8 to 4.
     */
    public static final int[] connectionBitsAlt = new int[]{0, 8, 1, 0, 2, 0, 0, 0, 4};
    /**
     * -1 means nothing is selected. selectClickedSlot stores an index into rideSlots or into
     * themeSlots, whichever it matched, so readers must know which kind was picked; the send
     * methods reset it.
     */
    public static int selectedSlot = -1;
    /**
     * Set by loadLevel when it creates the office over theme slot 0; cleared by clearMap.
     */
    public static FlowLevel parkOffice = null;
    /**
     * Lettered id tables A to K follow. Each letter has a six-entry edge table, an eight-entry
     * table, a three-entry corner table and a four-entry side table; K uses themeSlotSpecialIds as
     * its eight-entry table.
     */
    public static int[] themeSlotEdgeIdsA = new int[]{338, 337, 336, 339, 331, 332};
    public static int[] themeSlotEmptyIdsA = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
    public static int[] themeSlotCornerIdsA = new int[]{642, 643, 644};
    public static int[] themeSlotSideIdsA = new int[]{216, 217, 218, 219};
    public static int[] themeSlotEdgeIdsB = new int[]{343, 342, 341, 344, 331, 332};
    public static int[] themeSlotEmptyIdsB = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
    public static int[] themeSlotCornerIdsB = new int[]{648, 649, 650};
    public static int[] themeSlotSideIdsB = new int[]{220, 221, 222, 223};
    public static int[] themeSlotEdgeIdsC = new int[]{348, 347, 346, 349, 331, 332};
    public static int[] themeSlotEmptyIdsC = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
    public static int[] themeSlotCornerIdsC = new int[]{654, 655, 656};
    public static int[] themeSlotSideIdsC = new int[]{224, 225, 226, 227};
    public static int[] themeSlotEdgeIdsD = new int[]{353, 352, 351, 354, 331, 332};
    public static int[] themeSlotEmptyIdsD = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
    public static int[] themeSlotCornerIdsD = new int[]{636, 637, 638};
    public static int[] themeSlotSideIdsD = new int[]{212, 213, 214, 215};
    public static int[] themeSlotEdgeIdsE = new int[]{359, 356, 358, 357, 331, 332};
    public static int[] themeSlotEmptyIdsE = new int[]{20, 19, -1, -1, -1, -1, -1, -1};
    public static int[] themeSlotCornerIdsE = new int[]{630, 631, 632};
    public static int[] themeSlotSideIdsE = new int[]{208, 209, 210, 211};
    public static int[] themeSlotEdgeIdsF = new int[]{369, 366, 367, 368, 331, 332};
    public static int[] themeSlotEmptyIdsF = new int[]{-1, -1, 24, -1, -1, -1, -1, -1};
    public static int[] themeSlotCornerIdsF = new int[]{660, 661, 662};
    public static int[] themeSlotSideIdsF = new int[]{228, 229, 230, 231};
    public static int[] themeSlotEdgeIdsG = new int[]{364, 361, 363, 362, 331, 332};
    public static int[] themeSlotEmptyIdsG = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
    public static int[] themeSlotCornerIdsG = new int[]{682, 683, 684};
    public static int[] themeSlotSideIdsG = new int[]{232, 233, 234, 235};
    public static int[] themeSlotEdgeIdsH = new int[]{373, 372, 371, 374, 331, 332};
    public static int[] themeSlotEmptyIdsH = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
    public static int[] themeSlotCornerIdsH = new int[]{666, 667, 668};
    public static int[] themeSlotSideIdsH = new int[]{244, 245, 246, 247};
    public static int[] themeSlotEdgeIdsI = new int[]{378, 377, 376, 379, 331, 332};
    public static int[] themeSlotEmptyIdsI = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
    public static int[] themeSlotCornerIdsI = new int[]{672, 673, 674};
    public static int[] themeSlotSideIdsI = new int[]{240, 241, 242, 243};
    public static int[] themeSlotEdgeIdsJ = new int[]{382, 381, 349, 339, 331, 332};
    public static int[] themeSlotEmptyIdsJ = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
    public static int[] themeSlotCornerIdsJ = new int[]{678, 679, 680};
    public static int[] themeSlotSideIdsJ = new int[]{236, 237, 238, 239};
    public static int[] themeSlotEdgeIdsK = new int[]{386, 384, 385, 387, 333, 334};
    public static int[] themeSlotSpecialIds = new int[]{-1, 25, 26, 27, -1, -1, 15, 16};
    public static int[] themeSlotCornerIdsK = new int[]{688, 689, 690};
    public static int[] themeSlotSideIdsK = new int[]{248, 249, 250, 251};
    /**
     * Raised by addObject and lowered by removeObjectAt for every tile that isBlocking rejects.
     * buildMap resets it to zero, and removeObject leaves it as it is.
     */
    public static int blockedCount;

    /**
     * Matches only a tile whose own tileX and tileY are this cell, so tiles of a larger object
     * that merely cover the cell are skipped.
     */
    public static Tile getObjectAt(int x, int y, int typeId) {
        return findObjectAt(x, y, typeId, true);
    }

    /**
     * Returns null off the map. Otherwise it walks the cell's chain and returns the first tile
     * that accepts typeId. With exactPosition the tile's own tileX and tileY must also equal (x,
     * y), so a tile linked into several cells is found only at the cell those fields name.
     */
    public static Tile findObjectAt(int x, int y, int typeId, boolean exactPosition) {
        if (x < 0 || x >= mapWidth || y < 0 || y >= mapHeight) {
            return null;
        }
        for (Tile tile = objectGrid[x][y]; tile != null; tile = tile.child) {
            if (tile.accepts(typeId) && (!exactPosition || (exactPosition && (tile.tileX == x && tile.tileY == y)))) {
                return tile;
            }
        }
        return null;
    }

    /**
     * Converts world units to a tile by dividing by 32 and negating y, so (100, -70) becomes tile
     * (3, 2). Returns the first theme slot whose containsPoint accepts that tile, or null.
     */
    public static Territory getThemeSlotAtPoint(Vector3 point) {
        int tileX = (int) (point.x * 0.03125f);
        int tileY = (int) ((-point.y) * 0.03125f);
        for (int index = 0; index < themeSlots.length; index++) {
            if (themeSlots[index].containsPoint(tileX, tileY)) {
                return themeSlots[index];
            }
        }
        return null;
    }

    /**
     * dir must be a single direction bit no greater than 8. For example, dir 4 reads indexes 8 and
     * 9 and gives (1, 0); values above 8 run past the table.
     */
    public static Point2 getDirectionOffset(int dir) {
        return new Point2((float) directionOffsets[dir * 2], (float) directionOffsets[(dir * 2) + 1]);
    }

    /**
     * Returns null when screenToWorld gives no point. The tile is not clamped to the map, so
     * callers may get coordinates outside it.
     */
    public static Point2 worldToTile(Point2 screen) {
        Vector3 worldPos = GestureTracker.screenToWorld(screen);
        Point2 tile = null;
        if (worldPos != null) {
            int tileX = (int) (worldPos.x * 0.03125f);
            int tileY = (int) ((-worldPos.y) * 0.03125f);
            tile = new Point2((float) tileX, (float) tileY);
        }
        return tile;
    }

    /**
     * Needs themeSlots loaded, because the last loop reads them; the objectList created here is
     * what isLoaded checks.
     */
    public static void buildMap() {
        hoverTile = null;
        objectList = new ObjectList();
        GameUtils.postMessage("GameMap: Start");
        // Only the outer ring of this 7 by 6 grid gets a backdrop, which makes 22 sprites. Each
        // step is 36 tiles of 32 units, or 1152 units: column 0 lands at x -544 and row 0 at y
        // 544, at z -5, behind the map.
        for (int column = 0; column < 7; column++) {
            for (int row = 0; row < 6; row++) {
                if (column == 0 || column == 6 || row == 0 || row == 5) {
                    Actor backdropSprite = new Actor();
                    backdropSprite.play(392, true);
                    backdropSprite.attachTo(GameConfig.rootNode);
                    backdropSprite.setPosition((float) ((((column - 1) * 32) * 36) + 576 + 32 + 0), (float) (-(((((row - 1) * 36) * 32) + 576) + 32)), -5.0f);
                }
            }
        }
        GameUtils.postMessage("\tGameMap: Grass");
        // (-1, -1) is off the map, so updateCursorObjects logs nothing until hoverTile is moved
        // onto it.
        hoverTile = new Point2(-1.0f, -1.0f);
        // With the 182 by 150 map from loadLevel, these are column 91 and row 145.
        int centerColumn = mapWidth / 2;
        int baseRow = mapHeight - 5;
        // Two pieces on each side of the centre, at centreColumn - 2 and + 2, on the base row and
        // on the row below it.
        RoadTile.create(centerColumn - 2, baseRow + 1, 1, true);
        RoadTile.create(centerColumn + 2, baseRow + 1, 1, true);
        RoadTile.create(centerColumn - 2, baseRow, 1, true);
        RoadTile.create(centerColumn + 2, baseRow, 1, true);
        // Runs left from centreColumn - 3 to column 0. A nonzero multiple of 8 gets a piece of
        // kind 8 and restarts segmentTimer at 8. Other columns pass true only once the timer has
        // dropped below zero. With centre 91 the run starts at 88, itself a marker, so columns 87
        // to 81 get false.
        int currentColumn = centerColumn - 3;
        int segmentTimer = 0;
        while (currentColumn >= 0) {
            if (((currentColumn & 7) == 0) && (currentColumn != 0)) {
                RoadTile.create(currentColumn, baseRow, 8, true);
                segmentTimer = 8;
            } else {
                segmentTimer--;
                if (segmentTimer < 0) {
                    RoadTile.create(currentColumn, baseRow, 1, true);
                } else {
                    RoadTile.create(currentColumn, baseRow, 1, false);
                }
            }
            currentColumn--;
        }
        // The loop leaves currentColumn at -1; this brings it back to column 0 for the run up the
        // left edge, which carries the timer on from the row run.
        currentColumn++;
        int currentRow = baseRow;
        // Same rhythm going up from baseRow. After column 0 the timer is 0, so row 145 drops it to
        // -1 and passes true, and row 144 is a marker.
        while (currentRow >= 0) {
            if (((currentRow & 7) == 0) && (currentRow != 0)) {
                RoadTile.create(currentColumn, currentRow, 8, true);
                segmentTimer = 8;
            } else {
                segmentTimer--;
                if (segmentTimer < 0) {
                    RoadTile.create(currentColumn, currentRow, 1, true);
                } else {
                    RoadTile.create(currentColumn, currentRow, 1, false);
                }
            }
            currentRow--;
        }
        // The right run uses another rule: a multiple of 8 below mapWidth - 8 only restarts the
        // timer, and the kind-8 piece lands seven columns later, when the timer reaches 1. For
        // example, 96 restarts it and 103 gets the piece.
        currentColumn = centerColumn + 3;
        while (currentColumn < mapWidth) {
            if (((currentColumn & 7) == 0) && (currentColumn < (mapWidth - 8))) {
                segmentTimer = 8;
            } else {
                segmentTimer--;
                if (segmentTimer < 0) {
                    RoadTile.create(currentColumn, baseRow, 1, true);
                } else if (segmentTimer == 1) {
                    RoadTile.create(currentColumn, baseRow, 8, true);
                } else {
                    RoadTile.create(currentColumn, baseRow, 1, false);
                }
            }
            currentColumn++;
        }
        // Steps back from mapWidth to the last column for the run up the right edge, which uses
        // the left-edge rule.
        currentColumn--;
        for (int row = baseRow; row >= 0; row -= 1) {
            if (((row & 7) == 0) && (row != 0)) {
                RoadTile.create(currentColumn, row, 8, true);
                segmentTimer = 8;
            } else {
                segmentTimer--;
                if (segmentTimer < 0) {
                    RoadTile.create(currentColumn, row, 1, true);
                } else {
                    RoadTile.create(currentColumn, row, 1, false);
                }
            }
        }
        // Top row across the whole width, using the right-run rule; column 0 is kept from being a
        // restart point by the column > 1 test.
        for (int column = 0; column < mapWidth; column++) {
            if (((column & 7) == 0) && (column > 1) && (column < (mapWidth - 8))) {
                segmentTimer = 8;
            } else {
                segmentTimer--;
                if (segmentTimer < 0) {
                    RoadTile.create(column, 0, 1, true);
                } else {
                    if (segmentTimer == 1) {
                        RoadTile.create(column, 0, 8, true);
                    } else {
                        RoadTile.create(column, 0, 1, false);
                    }
                }
            }
        }
        GameUtils.postMessage("\tGameMap: Walls");
        // 23 wall pieces, each 8 tiles (256 units) further along from x 112, placed 64 units below
        // the last row. The piece at (mapWidth >> 1) / 8, which is 11 on the 182-wide map, gets
        // neither a decal nor random decorations.
        for (int wallTile = 0; wallTile < 23; wallTile++) {
            Actor wallSprite = new Actor();
            wallSprite.play(607, true);
            wallSprite.attachTo(GameConfig.rootNode);
            wallSprite.setPosition((float) (((wallTile * 8) * 32) + 112 + 0), (float) ((-((mapHeight - 1) * 32)) - 64), 0.0f);
            Actor wallDecal = new Actor();
            if (((mapWidth >> 1) / 8) != wallTile) {
                // Even and odd pieces alternate between two decal sprites, 64 units above the
                // wall.
                if ((wallTile & 1) == 0) {
                    wallDecal.play(609, true);
                    wallDecal.attachTo(GameConfig.rootNode);
                    wallDecal.setPosition((float) (((wallTile * 8) * 32) + 112 + 0), (float) ((-((mapHeight - 1) * 32)) - 64) + 64.0f, 0.0f);
                } else {
                    wallDecal.play(610, true);
                    wallDecal.attachTo(GameConfig.rootNode);
                    wallDecal.setPosition((float) (((wallTile * 8) * 32) + 112 + 0), (float) ((-((mapHeight - 1) * 32)) - 64) + 64.0f, 0.0f);
                }
                // Runs once per decorated wall piece, 22 times on the 182-wide map, so the rows
                // mapHeight + 6, + 8 and + 10, past the last map row, are rolled again each time.
                // Each roll places a decoration only when randomRange(0, 10) yields 1.
                for (int column = 0; column < mapWidth; column += 2) {
                    if (GameUtils.randomRange(0, 10) == 1) {
                        addFixedDecoration(column, mapHeight + 6);
                    }
                    if (GameUtils.randomRange(0, 10) == 1) {
                        addFixedDecoration(column + 1, mapHeight + 8);
                    }
                    if (GameUtils.randomRange(0, 10) == 1) {
                        addFixedDecoration(column, mapHeight + 10);
                    }
                }
            }
        }
        // The cursor starts on the centre column of the last map row.
        int cursorTileX = mapWidth >> 1;
        int cursorTileY = mapHeight - 1;
        mapCursor = new PropSprite(cursorTileX, cursorTileY);
        int midColumn = mapWidth / 2;
        int entryRow = mapHeight - 2;
        GameUtils.postMessage("\tGameMap: Roads");
        // Lays path pieces at the centre column and its two neighbours on the row above the last
        // one. The loop below extends the two side columns five rows up, and its offset 0 repeats
        // this row.
        PipeTile.placeTile(midColumn, entryRow, (byte) 2, false, true);
        findObjectAt(midColumn, entryRow, PipeTile.getLayer(), true);
        PipeTile.placeTile((midColumn - 1), entryRow, (byte) 2, false, true);
        findObjectAt((midColumn - 1), entryRow, PipeTile.getLayer(), true);
        PipeTile.placeTile((midColumn + 1), entryRow, (byte) 2, false, true);
        findObjectAt((midColumn + 1), entryRow, PipeTile.getLayer(), true);
        for (int offset = 0; offset < 5; offset++) {
            PipeTile.placeTile((midColumn - 1), (entryRow - offset), (byte) 2, false, true);
            PipeTile.placeTile((midColumn + 1), (entryRow - offset), (byte) 2, false, true);
        }
        for (int rowOffset = 0; rowOffset < 5; rowOffset++) {
            if (rowOffset < 2) {
                findObjectAt((midColumn - 1), (entryRow - rowOffset), PipeTile.getLayer(), true);
                findObjectAt((midColumn + 1), (entryRow - rowOffset), PipeTile.getLayer(), true);
            }
        }
        GameUtils.postMessage("\tGameMap: Path");
        Actor entranceMarker = new Actor();
        entranceMarker.play(606, true);
        entranceMarker.attachTo(GameConfig.rootNode);
        // The marker sits one row above the pieces just placed, at the tile centre: tile (x, y)
        // maps to world (32x + 16, -(32y + 16)).
        entryRow--;
        entranceMarker.setPosition(((midColumn * 32) + 16.0f), (float) (-((entryRow * 32) + 16)), 0.0f);
        blockedCount = 0;
        // Starts at 1 because loadLevel builds slot 0 itself; only idle slots that are not yet
        // rendered are built here.
        for (int slot = 1; slot < themeSlots.length; slot++) {
            if (themeSlots[slot].isIdle() && !themeSlots[slot].isRendered()) {
                themeSlots[slot].build(0, false);
            }
        }
        GameUtils.postMessage("\tGameMap: Decs");
    }

    /**
     * Adds the connection bits in value to every tile in the cell that accepts type 15; x and y
     * are not range-checked.
     */
    public static void updateObjectsAt(int x, int y, int value, int z) {
        for (Tile tile = objectGrid[x][y]; tile != null; tile = tile.child) {
            if (tile.accepts(15)) {
                tile.addConnections(value);
            }
        }
    }

    /**
     * Appends the tile at the end of the cell's chain, or makes it the head and records the cell
     * as its root. Selected tiles join objectList once, compared by identity, and the cell's mask
     * gains bit typeId - 1.
     */
    public static void addObject(int x, int y, Tile tile) {
        Tile head = objectGrid[x][y];
        if (head != null) {
            while (head.child != null) {
                head = head.child;
            }
            head.addChild(tile);
        } else {
            objectGrid[x][y] = tile;
            objectGrid[x][y].setRootX(x);
            objectGrid[x][y].setRootY(y);
        }
        boolean contains = false;
        if (tile.selected) {
            for (int i = 0; i < objectList.size(); i++) {
                if (objectList.get(i) == tile) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                objectList.add(tile);
            }
        }
        objectMask[x][y] |= (1 << (tile.getTypeId() - 1));
        if (!isBlocking(tile)) {
            blockedCount++;
        }
    }

    /**
     * Hands the pipe to the first theme slot whose containsPoint accepts the cell; when none does,
     * the pipe joins no slot.
     */
    public static void addPathToSlot(int x, int y, PipeTile pipe) {
        for (int i = 0; i < themeSlots.length; i++) {
            if (themeSlots[i].containsPoint(x, y)) {
                themeSlots[i].addUnit(pipe);
                return;
            }
        }
    }

    /**
     * selectedSlot must hold a ride index set by selectClickedSlot; it is reset to -1 afterwards.
     */
    public static void sendToRideSlot(Building creature) {
        rideSlots[selectedSlot].enterCell(creature);
        selectedSlot = -1;
    }

    /**
     * Unlinks the tile from its chain, making its child the cell head when it has no parent, and
     * clears its type bit at its own tileX and tileY. Unlike removeObjectAt, it does not reset the
     * tile or touch objectList or blockedCount.
     */
    public static void removeObject(Tile tile) {
        Tile previous = tile.parent;
        Tile next = tile.child;
        if (previous != null) {
            previous.child = next;
        } else {
            objectGrid[tile.tileX][tile.tileY] = next;
        }
        if (next != null) {
            next.parent = previous;
        }
        objectMask[tile.tileX][tile.tileY] = objectMask[tile.tileX][tile.tileY] & (long) (~(1 << (tile.getTypeId() - 1)));
    }

    /**
     * Adds the creature to every theme slot whose start state equals type. If several match, its
     * world ends up as the last of them.
     */
    public static void assignRideSlot(Creature creature, int type) {
        for (int i = 0; i < themeSlots.length; i++) {
            if (themeSlots[i].getStartState() == type) {
                creature.world = themeSlots[i];
                themeSlots[i].addChild(creature);
            }
        }
    }

    /**
     * After building the slot, sends a share of the wanderers to it: StoreDefaults.priority
     * divided by the territory count plus one, so 12 with 2 territories gives 4. Each picked
     * wanderer walks from its position to a random unit of the slot, so the slot's units must be
     * PipeTile.
     */
    public static void initThemeSlot(Territory slot) {
        slot.build(0, false);
        slot.playTerritorySound();
        int worldCount = GameConfig.territoryCount() + 1;
        int researchSteps = StoreDefaults.priority / worldCount;
        ObjectList assignedWanderers = new ObjectList(researchSteps);
        if (researchSteps != 0) {
            // Each pick draws random wanderers and rejects any that are busy, chasing or already
            // picked, for up to 1002 draws; a null entry also counts as a miss. One failed pick
            // ends the gathering and leaves fewer walkers.
            while (assignedWanderers.size() < researchSteps) {
                int attempt = 1000;
                Wanderer candidate;
                do {
                    int candidateIndex = GameUtils.randomRange(0, GameConfig.wanderers.length - 1);
                    candidate = GameConfig.wanderers[candidateIndex];
                    if (candidate != null && (candidate.isBusy()
                            || ((candidate.statusFlags & Wanderer.FLAG_CHASING) != 0)
                            || assignedWanderers.indexOf(candidate) != -1)) {
                        candidate = null;
                    }
                } while (candidate == null && attempt-- >= 0);
                if (candidate == null) {
                    break;
                }
                assignedWanderers.add(candidate);
            }
        }
        if (assignedWanderers.size() != 0) {
            ObjectList territoryUnits = slot.getUnits();
            for (int slotIndex = 0; slotIndex < assignedWanderers.size(); slotIndex++) {
                PipeTile targetTile = (PipeTile) territoryUnits.get(GameUtils.randomRange(0, territoryUnits.size() - 1));
                Wanderer worker = (Wanderer) assignedWanderers.get(slotIndex);
                Point2 position = worker.getPosition();
                worker.startPath((int) position.x, (int) position.y, targetTile.tileX, targetTile.tileY);
            }
        }
    }

    /**
     * preview skips unlock tasks, territory refresh, the office and overlays, but still loads the
     * map data. Every bundle keeps its record count at index 0 and its records from index 1.
     */
    public static void loadLevel(boolean preview) {
        GameUtils.postMessage("\tloadRideSlots: Start");
        mapWidth = 182;
        mapHeight = 150;
        // Camera bounds in world units: 182 * 32 = 5824 across, and 150 * 32 = 4800 down as a
        // negative y.
        CameraRig.maxX = mapWidth * 32;
        CameraRig.minY = -mapHeight * 32;
        // Columns come first, so cells are objectGrid[x][y] with y below mapHeight; masks start at
        // zero.
        objectGrid = new Tile[mapWidth][];
        objectMask = new long[mapWidth][];
        for (int column = 0; column < objectGrid.length; column++) {
            objectGrid[column] = new Tile[mapHeight];
            objectMask[column] = new long[mapHeight];
        }
        GameUtils.postMessage("\t\tloadRideSlots: InitMap");
        int[] themeSlotData = BundleReader.readIntsByName("themeSlots");
        int dataIndex = 1;
        int themeSlotCount = themeSlotData[0];
        themeSlots = new Territory[themeSlotCount];
        // Theme slot records vary in length, so loadFromArray returns the index where the next
        // record starts.
        for (int slotIndex = 0; slotIndex < themeSlotCount; ++slotIndex) {
            themeSlots[slotIndex] = new Territory();
            dataIndex = themeSlots[slotIndex].loadFromArray(themeSlotData, dataIndex);
            if (!preview && !GameConfig.inMenu && (themeSlots[slotIndex].unlockTask != null)) {
                QuestManager.activate(themeSlots[slotIndex].unlockTask, false);
            }
        }
        GameUtils.postMessage("\t\tloadRideSlots: Load theme slots");
        int[] guidelineData = BundleReader.readIntsByName("guidelines");
        dataIndex = 1;
        int guidelineCount = guidelineData[0];
        // Five ints per record: left, top, right, bottom and a theme id. The id must match a
        // loaded slot's start state, because the result is used without a null check.
        for (int guidelineIndex = 0; guidelineIndex < guidelineCount; ++guidelineIndex) {
            int left = guidelineData[dataIndex];
            int top = guidelineData[dataIndex + 1];
            int right = guidelineData[dataIndex + 2];
            int bottom = guidelineData[dataIndex + 3];
            Territory themeSlot = getThemeSlotById(guidelineData[dataIndex + 4]);
            dataIndex += 5;
            themeSlot.setBounds(left, top, right, bottom);
            themeSlot.clearDeathModel();
        }
        GameUtils.postMessage("\t\tloadRideSlots: Load territory zones");
        int[] entranceData = BundleReader.readIntsByName("entrances_b");
        ContactManager.pairs = new ObjectList();
        int entranceCount = entranceData[0];
        dataIndex = 1;
        // Four ints per record: start id, end id, x and y. An id of -1 matches no slot. The start
        // slot must resolve because its bounds are read, while the end slot may stay null.
        for (int entranceIndex = 0; entranceIndex < entranceCount; ++entranceIndex) {
            int startThemeId = entranceData[dataIndex];
            int endThemeId = entranceData[dataIndex + 1];
            int entranceX = entranceData[dataIndex + 2];
            int entranceY = entranceData[dataIndex + 3];
            dataIndex += 4;
            Territory startTheme = null;
            Territory endTheme = null;
            for (int themeIndex = 0; themeIndex < themeSlotCount; ++themeIndex) {
                if ((startThemeId != -1) && (themeSlots[themeIndex].getStartState() == startThemeId)) {
                    startTheme = themeSlots[themeIndex];
                }
                if ((endThemeId != -1) && (themeSlots[themeIndex].getStartState() == endThemeId)) {
                    endTheme = themeSlots[themeIndex];
                }
            }
            float startCenterX = startTheme.minX + ((startTheme.maxX - startTheme.minX) / 2.0f);
            float startCenterY = startTheme.minY + ((startTheme.maxY - startTheme.minY) / 2.0f);
            // True when the entrance is further from the start slot's centre sideways than up or
            // down. For example, centre (15, 5) and entrance (21, 6) give 6 against 1, so the
            // result is true.
            boolean verticalLayout = Math.abs((entranceX - startCenterX)) > Math.abs((entranceY - startCenterY));
            Scaffold connector = new Scaffold(startTheme, endTheme, entranceX, entranceY, verticalLayout);
            connector.setStage(0);
            ContactManager.pairs.add(connector);
        }
        GameUtils.postMessage("\t\tloadRideSlots: Load territory entrances");
        if (!preview) {
            for (int slotIndex = 0; slotIndex < themeSlotCount; ++slotIndex) {
                themeSlots[slotIndex].refresh();
            }
        }
        GameUtils.postMessage("\t\tloadRideSlots: ThemeSlots.init()");
        int[] slotData = BundleReader.readIntsByName("slotData");
        dataIndex = 1;
        rideSlots = new Creature[slotData[0]];
        // Ride slot records are also self-sized; each one is loaded and then has its state
        // updated.
        for (int slotIndex = 0; slotIndex < rideSlots.length; ++slotIndex) {
            rideSlots[slotIndex] = new Creature();
            dataIndex = rideSlots[slotIndex].loadFromArray(slotData, dataIndex);
            rideSlots[slotIndex].updateState();
        }
        GameUtils.postMessage("\t\tloadRideSlots: RideSlots init");
        // Bubble sort by ascending energy. sorted means a swap happened on this pass, and each
        // pass is one shorter. Equal energies keep their order because only a strict greater-than
        // swaps.
        boolean sorted = true;
        int sortOffset = 0;
        while (sorted) {
            sorted = false;
            sortOffset++;
            for (int slotIndex = 0; slotIndex < (rideSlots.length - sortOffset); slotIndex++) {
                if (rideSlots[slotIndex].energy > rideSlots[slotIndex + 1].energy) {
                    Creature temp = rideSlots[slotIndex];
                    rideSlots[slotIndex] = rideSlots[slotIndex + 1];
                    rideSlots[slotIndex + 1] = temp;
                    sorted = true;
                }
            }
        }
        GameUtils.postMessage("\t\tloadRideSlots: RideSlots sorted");
        // Progress is advanced and an idle callback run between the heavier steps of loading.
        LoadingBar.setProgress(LoadingBar.getProgress() + 1.0f);
        GameMain.onIdle();
        int[] pathData = BundleReader.readIntsByName("paths");
        dataIndex = 1;
        int pathCount = pathData[0];
        // Two ints per path, tile x and tile y; each piece is placed and counted in the current
        // scene.
        for (int pathIndex = 0; pathIndex < pathCount; ++pathIndex) {
            int tileX = pathData[dataIndex++];
            int tileY = pathData[dataIndex++];
            PipeTile.placeTile(tileX, tileY, (byte) 2, true, false);
            SceneState.currentScene.updateCount();
        }
        LoadingBar.setProgress(LoadingBar.getProgress() + 1.0f);
        GameMain.onIdle();
        GameUtils.postMessage("\t\tloadRideSlots: Paths added to world and minimap");
        int[] wallData = BundleReader.readIntsByName("dividerWalls");
        int wallCount = wallData[0];
        int wallIndex = 0;
        int wallOffset = 1;
        // Seven ints per wall. The sprite is centred on the segment, so start (10, 4) with width 2
        // and height 6 gives world (352, -224). The trailing increment combined with the
        // pre-increments steps over each record's first value.
        while (wallIndex < wallCount) {
            // the first value of each wall record is skipped
            int fixtureId = wallData[++wallOffset];
            float segmentStartX = (float) wallData[++wallOffset];
            float segmentStartY = (float) wallData[++wallOffset];
            float segmentWidth = (float) wallData[++wallOffset];
            float segmentHeight = (float) wallData[++wallOffset];
            float degrees = (float) wallData[++wallOffset];
            Actor wallSprite = new Actor();
            wallSprite.play(fixtureId, true);
            wallSprite.attachTo(GameConfig.rootNode);
            wallSprite.setPosition((((segmentWidth / (float) 2) + segmentStartX) * (float) 32), (float) (-(((segmentHeight / (float) 2) + segmentStartY) * (float) 32)), 0.0f);
            wallSprite.translate((float) 0, (float) 0, degrees);
            SceneState.currentScene.addEffect(fixtureId, (int) segmentStartX, (int) segmentStartY, (int) segmentWidth, (int) segmentHeight, (int) degrees);
            wallIndex++;
            wallOffset++;
        }
        GameUtils.postMessage("\t\tloadRideSlots: Divider walls");
        int[] decorData = BundleReader.readIntsByName("decorations");
        dataIndex = 1;
        int decorCount = decorData[0];
        decorations = new ObjectList();
        for (int decorIndex = 0; decorIndex < decorCount; ++decorIndex) {
            int decorCode = decorData[dataIndex++];
            int decorTileX = decorData[dataIndex++];
            int decorTileY = decorData[dataIndex++];
            // the fourth value of each decoration record is not used
            dataIndex++;
            MultiTileSprite decoration = new MultiTileSprite();
            decoration.placeAt(ParkManager.findStallByKey(decorCode), decorTileX, decorTileY);
            // Code 601 decorations get a rotation rate of 1.0 plus a tenth of randomRange(0, 12),
            // so a roll of 7 gives 1.7, and are kept in decorations. Code 602 adds a scene marker
            // at its tile.
            if (decorCode == 601) {
                float wanderSpeed = GameUtils.randomRange(0, 12) / 10.0f;
                decoration.getActor().rotate(1.0f, 1.0f, wanderSpeed + 1.0f);
                decorations.add(decoration);
            } else if (decorCode == 602) {
                SceneState.currentScene.addMarker(decorTileX, decorTileY);
            }
        }
        GameUtils.postMessage("\t\tloadRideSlots: Fixed Decorations");
        int[] themedDecData = BundleReader.readIntsByName("themedDecData");
        int themedDecCount = themedDecData[0];
        dataIndex = 1;
        int themedDecIndex = 0;
        // Seven ints per record: type code, start x, start y, scale, multiplier, an active flag
        // where only 1 counts as true, and a theme id. The id must resolve, because the decoration
        // is added to that slot at once.
        while (themedDecIndex < themedDecCount) {
            Billboard themedDecoration = new Billboard();
            themedDecoration.typeCode = themedDecData[dataIndex++];
            themedDecoration.startX = themedDecData[dataIndex++];
            themedDecoration.startY = themedDecData[dataIndex++];
            themedDecoration.scale = themedDecData[dataIndex++];
            themedDecoration.multiplier = themedDecData[dataIndex++];
            themedDecoration.active = themedDecData[dataIndex++] == 1;
            themedDecoration.target = getThemeSlotById(themedDecData[dataIndex++]);
            themedDecoration.target.addTile(themedDecoration);
            ++themedDecIndex;
        }
        GameUtils.postMessage("\t\tloadRideSlots: Themed Decorations");
        // Rebuilds each slot's effect. Progress grows by the slot index, so slot 0 adds nothing
        // and slots 0 to 3 add 6 in total.
        for (int slotIndex = 0; slotIndex < themeSlots.length; ++slotIndex) {
            themeSlots[slotIndex].rebuildEffect(true);
            LoadingBar.setProgress(LoadingBar.getProgress() + (float) slotIndex);
            GameMain.onIdle();
        }
        GameUtils.postMessage("\t\tloadRideSlots: Theme slot paths");
        // With any slots loaded, slot 0 is revived, entered with null and built with 1, and
        // selectedSlot ends at -1. Outside preview the office comes first: it is created at the
        // slot's tile while selectedSlot is 0, linked into every cell of the slot's width by
        // height area, and saved to the session.
        if (themeSlotCount != 0) {
            if (!preview) {
                FlowLevel officeStorage = new FlowLevel();
                officeStorage.initialize(ParkManager.officeItems[0], themeSlots[0].getTileX(), themeSlots[0].getTileY());
                selectedSlot = 0;
                officeStorage.updateCursor();
                parkOffice = officeStorage;
                for (int tileX = 0; tileX < themeSlots[0].getWidth(); ++tileX) {
                    for (int tileY = 0; tileY < themeSlots[0].getHeight(); ++tileY) {
                        addObject(themeSlots[0].getTileX() + tileX, themeSlots[0].getTileY() + tileY, officeStorage);
                    }
                }
                TaskQueue.getSession().modifyParkOffice(TaskQueue.getSessionState(), officeStorage.encodeState());
                GameUtils.postMessage("\t\tloadRideSlots: ParkOfficeStarted");
            }
            themeSlots[0].revive();
            themeSlots[0].enterCell((Building) null);
            themeSlots[0].build(1, false);
            selectedSlot = -1;
            GameUtils.postMessage("\t\tloadRideSlots: ThemeSlots initialised");
        }
        if (!preview) {
            for (int slotIndex = 0; slotIndex < themeSlotCount; ++slotIndex) {
                themeSlots[slotIndex].buildOverlays();
            }
            GameUtils.postMessage("\t\tloadRideSlots: Clouds created");
        }
    }

    /**
     * Checks the four neighbours by direction bit, taking a pipe-layer tile first and a type-15
     * tile second, which is cast to PipeTile. When this cell accepts the neighbour's path type,
     * the neighbour gains the bit pointing back and refreshes its links; bit 4, the right
     * neighbour, gains bit 1. Returns true if any direction succeeded.
     */
    public static boolean tryBuildRoads(int tileX, int tileY) {
        boolean placed = false;
        for (int dir = 0; dir < 4; dir++) {
            Point2 offset = getDirectionOffset(1 << dir);
            PipeTile pipe = (PipeTile) findObjectAt((int) offset.x + tileX, (int) offset.y + tileY, PipeTile.getLayer(), true);
            if (pipe == null) {
                pipe = (PipeTile) findObjectAt((int) offset.x + tileX, (int) offset.y + tileY, 15, true);
            }
            if ((pipe != null) && tryPlaceAt(tileX, tileY, 1 << dir, pipe.pathType, pipe)) {
                pipe.addConnections(connectionBits[1 << dir]);
                pipe.refreshPathType(true);
                pipe.scanNeighbors();
                pipe.connectNeighbors();
                placed = true;
            }
        }
        return placed;
    }

    /**
     * Offers the event to every tile in the cell instead of stopping at the first that accepts, so
     * each tile gets it; off the map it returns false.
     */
    public static boolean tryPlaceAt(int tileX, int tileY, int direction, byte tileType, PipeTile pipe) {
        boolean placed = false;
        if (!(tileX < 0 || tileX >= mapWidth || tileY < 0 || tileY >= mapHeight)) {
            for (Tile tile = objectGrid[tileX][tileY]; tile != null; tile = tile.child) {
                if (tile.onEvent(direction, tileX, tileY, tileType, pipe)) {
                    placed = true;
                }
            }
        }
        return placed;
    }

    /**
     * No bounds check. The mask uses the same bits as objectMask, so testing for type 3 means
     * passing 4.
     */
    public static boolean hasFlag(int tileX, int tileY, long mask) {
        return (objectMask[tileX][tileY] & mask) != 0;
    }

    /**
     * Takes world units, not tiles, and clamps the converted cell to the range 0 to the last cell.
     */
    public static Tile findObjectClamped(int x, int y, int typeId) {
        // For example, x -40 gives (int) -1.25, which is -1 and clamps to 0, and x 6000 gives 187,
        // which clamps to 181 on the 182-wide map. y is used without negation, and unlike
        // findObjectAt no tileX or tileY check is made.
        x = GameUtils.clampInt((int) (0.03125f * x), 0, mapWidth - 1);
        y = GameUtils.clampInt((int) (0.03125f * y), 0, mapHeight - 1);
        for (Tile tile = objectGrid[x][y]; tile != null; tile = tile.child) {
            if (tile.accepts(typeId)) {
                return tile;
            }
        }
        return null;
    }

    /**
     * Returns the first ride slot whose start state equals rideId, or null.
     */
    public static Creature getRideSlotById(int rideId) {
        for (int i = 0; i < rideSlots.length; i++) {
            if (rideSlots[i].getStartState() == rideId) {
                return rideSlots[i];
            }
        }
        return null;
    }

    /**
     * Needs ContactManager.pairs and both slot arrays set by loadLevel.
     */
    public static void updateThemeSlots() {
        for (int i = 0; i < themeSlots.length; i++) {
            themeSlots[i].buildOverlays();
        }
        for (int i = 0; i < ContactManager.pairs.size(); i++) {
            Scaffold pair = (Scaffold) ContactManager.pairs.get(i);
            ContactManager.refreshPair(pair, true);
        }
        for (int i = 0; i < rideSlots.length; i++) {
            rideSlots[i].startWalkAnimation(false);
        }
        ParkManager.refreshView();
    }

    /**
     * Removes, from each neighbouring pipe-layer tile, the bit that pointed back at this cell,
     * which reverses what tryBuildRoads adds; type-15 neighbours are left alone.
     */
    public static void clearRoadConnection(int tileX, int tileY) {
        for (int dir = 0; dir < 4; dir++) {
            Point2 offset = getDirectionOffset(1 << dir);
            PipeTile pipe = (PipeTile) findObjectAt((int) offset.x + tileX, (int) offset.y + tileY, PipeTile.getLayer(), true);
            if (pipe != null) {
                pipe.pathFlags &= ~connectionBits[1 << dir];
                pipe.refreshPathType(true);
            }
        }
    }

    /**
     * Removes only the first tile in the cell that accepts typeId. Its child stays in the chain
     * only if the child lies on this same cell; otherwise the chain ends at the previous tile.
     */
    public static void removeObjectAt(int tileX, int tileY, int typeId, boolean reset) {
        Tile current = objectGrid[tileX][tileY];
        Tile previous = null;
        while (current != null) {
            boolean matches = current.accepts(typeId);
            if (matches) {
                if (reset) {
                    current.reset();
                }
                if (current.child != null) {
                    if ((current.child.tileX == tileX) && (current.child.tileY == tileY)) {
                        if (previous != null) {
                            previous.child = current.child;
                        } else {
                            objectGrid[tileX][tileY] = current.child;
                        }
                    } else if (previous != null) {
                        previous.child = null;
                    } else {
                        objectGrid[tileX][tileY] = null;
                    }
                } else if (previous != null) {
                    previous.child = null;
                } else {
                    objectGrid[tileX][tileY] = null;
                }
                // Repairs the back link only if the child still pointed at the removed tile.
                if ((current.child != null) && (current.child.parent == current)) {
                    current.child.parent = previous;
                }
                if (!isBlocking(current)) {
                    blockedCount--;
                }
                for (int index = 0; index < objectList.size(); index++) {
                    if (objectList.get(index) == current) {
                        objectList.removeAt(index);
                        break;
                    }
                }
                // Clears the bit of the requested typeId, not the bit of the tile's own type.
                objectMask[tileX][tileY] = objectMask[tileX][tileY] & (long) (~(1 << (typeId - 1)));
                return;
            }

            Tile next = current.child;
            previous = current;
            current = next;
        }
    }

    /**
     * selectedSlot must hold a theme slot index set by selectClickedSlot; it is reset to -1
     * afterwards.
     */
    public static void sendToThemeSlot(Building creature) {
        themeSlots[selectedSlot].enterCell(creature);
        selectedSlot = -1;
    }

    /**
     * When the primary touch is within 80 pixels of any edge of the design area, pans by twice the
     * tile difference between the view centre and the touch. For example, centre tile (40, 30) and
     * touch tile (45, 30) give (-10, 0).
     */
    public static void clampCamera(Point2 cameraAim) {
        Point2 touchPoint = GestureTracker.getPrimaryPoint();
        if ((touchPoint != null) && ((touchPoint.x > (GraphicsCanvas.designWidth - 80)) || (touchPoint.x < 80) || (touchPoint.y > (GraphicsCanvas.designHeight - 80)) || (touchPoint.y < 80))) {
            Point2 viewCenter = new Point2((float) (GraphicsCanvas.designWidth / 2), (float) (GraphicsCanvas.designHeight / 2));
            Point2 tappedTile = worldToTile(touchPoint);
            Point2 centerTile = worldToTile(viewCenter);
            if ((tappedTile == null) || (centerTile == null)) {
                return;
            }
            centerTile = new Point2(centerTile);
            centerTile.subtract(tappedTile);
            centerTile.x *= 2.0f;
            centerTile.y *= 2.0f;
            // When both points fall on the same tile, a fixed step of 5 is used instead. Its axis
            // and sign come from the first edge found in the order right, left, bottom, top.
            if ((centerTile.x == 0.0f) && (centerTile.y == 0.0f)) {
                if (touchPoint.x > (GraphicsCanvas.designWidth - 80)) {
                    centerTile.x = -5.0f;
                } else if (touchPoint.x < 80) {
                    centerTile.x = 5.0f;
                } else if (touchPoint.y > (GraphicsCanvas.designHeight - 80)) {
                    centerTile.y = -5.0f;
                } else {
                    centerTile.y = 5.0f;
                }
            }
            GameConfig.cameraRig.pan(centerTile.x, centerTile.y);
        }
    }

    /**
     * True for AttributeTile and Puke types; blockedCount counts the tiles for which this is
     * false.
     */
    private static boolean isBlocking(Tile tile) {
        return tile.accepts(AttributeTile.typeId()) || tile.accepts(Puke.staticTypeId());
    }

    /**
     * Counts the tiles in the cell that are not AttributeTile types; returns 0 off the map.
     */
    public static int countVisibleObjects(int tileX, int tileY) {
        int visibleCount = 0;
        if (!(tileX < 0 || tileX >= mapWidth || tileY < 0 || tileY >= mapHeight)) {
            for (Tile tile = objectGrid[tileX][tileY]; tile != null; tile = tile.child) {
                if (!tile.accepts(AttributeTile.typeId())) {
                    visibleCount++;
                }
            }
        }
        return visibleCount;
    }

    /**
     * Returns the first slot whose start state equals themeId, or null; loadLevel relies on a
     * match being found.
     */
    public static Territory getThemeSlotById(int themeId) {
        for (int i = 0; i < themeSlots.length; i++) {
            if (themeSlots[i].getStartState() == themeId) {
                return themeSlots[i];
            }
        }
        return null;
    }

    public static void removeObjectDefault(int tileX, int tileY, int typeId) {
        removeObjectAt(tileX, tileY, typeId, true);
    }

    /**
     * True between buildMap and clearMap.
     */
    public static boolean isLoaded() {
        return objectList != null;
    }

    /**
     * Bounds are inclusive at both ends, so a slot from minX 10 to maxX 20 contains x 20. Returns
     * the first matching index, or -1.
     */
    public static int findThemeSlotAt(int tileX, int tileY) {
        for (int i = 0; i < themeSlots.length; i++) {
            if (!((tileX < themeSlots[i].minX) || (tileX > themeSlots[i].maxX) || (tileY < themeSlots[i].minY) || (tileY > themeSlots[i].maxY))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns slot 0 whatever the argument is.
     */
    public static Territory getFirstThemeSlot(int unused) {
        return themeSlots[0];
    }

    /**
     * Resets every tile in every chain, children first and then the head, and zeroes the masks but
     * keeps the grid arrays. It then disposes the slots and connectors and nulls the shared lists.
     * objectList must be non-null here, so this call follows buildMap.
     */
    public static void clearMap() {
        if (objectGrid != null) {
            for (int column = 0; column < objectGrid.length; column++) {
                for (int row = 0; row < objectGrid[column].length; row++) {
                    if (objectGrid[column][row] != null) {
                        Tile next;
                        for (Tile tile = objectGrid[column][row].getChild(); tile != null; tile = next) {
                            next = tile.getChild();
                            tile.reset();
                        }
                        objectGrid[column][row].reset();
                        objectGrid[column][row] = null;
                    }
                    objectMask[column][row] = 0;
                }
            }
        }
        if (rideSlots != null) {
            for (int rideIndex = 0; rideIndex < rideSlots.length; rideIndex++) {
                rideSlots[rideIndex].disposeModels();
                rideSlots[rideIndex] = null;
            }
            rideSlots = null;
        }
        if (themeSlots != null) {
            for (int slotIndex = 0; slotIndex < themeSlots.length; slotIndex++) {
                themeSlots[slotIndex].disposeModels();
                themeSlots[slotIndex] = null;
            }
            themeSlots = null;
        }
        if (decorations != null) {
            for (int decorIndex = 0; decorIndex < decorations.size(); decorIndex++) {
                decorations.set(decorIndex, null);
            }
            decorations = null;
        }
        if (mapCursor != null) {
            mapCursor.reset();
            mapCursor = null;
        }
        objectList.clear();
        objectList = null;
        Creature.activeCount = 0;
        parkOffice = null;
        if (ContactManager.pairs != null) {
            for (int pairIndex = 0; pairIndex < ContactManager.pairs.size(); pairIndex++) {
                Scaffold scaffold = (Scaffold) ContactManager.pairs.get(pairIndex);
                scaffold.dispose();
                scaffold.dispose();
            }
            ContactManager.pairs.clear();
        }
        ContactManager.pairs = null;
    }

    /**
     * objectList holds only selected tiles, so only those tick; each theme slot's effect is then
     * rebuilt with false.
     */
    public static void refreshObjects() {
        for (int i = 0; i < objectList.size(); i++) {
            Tile tile = (Tile) objectList.get(i);
            tile.onTick();
        }
        for (int i = 0; i < themeSlots.length; i++) {
            themeSlots[i].rebuildEffect(false);
        }
    }

    /**
     * The sprite and the scene marker use the same tile coordinates; buildMap passes rows below
     * the last map row.
     */
    private static void addFixedDecoration(int x, int y) {
        Actor actor = new Actor();
        actor.play(0x25a, true);
        actor.attachTo(GameConfig.rootNode);
        actor.setPosition(((x * 32) - 16), (float) (-((y * 32) - (mapHeight >> 1))), 0.0f);
        SceneState.currentScene.addMarker(x, y);
    }

    /**
     * Counts the matches first so the result is exactly sized; when nothing matches, it returns an
     * empty array.
     */
    public static Creature[] getRideSlotsByType(int type) {
        int count = 0;
        for (int i = 0; i < rideSlots.length; i++) {
            if (rideSlots[i].getTypeIndex() == type) {
                count++;
            }
        }
        Creature[] result = new Creature[count];
        int index = 0;
        for (int i = 0; i < rideSlots.length; i++) {
            if (rideSlots[i].getTypeIndex() == type) {
                result[index] = rideSlots[i];
                index++;
            }
        }
        return result;
    }

    /**
     * slotIndex is a position in the energy-sorted array.
     */
    public static Point2 getRidePosition(int slotIndex) {
        return rideSlots[slotIndex].getTilePos();
    }

    /**
     * Logs each tile in the hover cell; logTileInfo takes the running line offset, starting at 0,
     * and returns the next one.
     */
    public static void updateCursorObjects() {
        int lineOffset = 0;
        if ((hoverTile != null) && !(hoverTile.x < 0) && !(hoverTile.x >= mapWidth) && !(hoverTile.y < 0) && !(hoverTile.y >= mapHeight)) {
            GraphicsCanvas.setColor(0);
            for (Tile tile = objectGrid[(int) hoverTile.x][(int) hoverTile.y]; tile != null; tile = tile.child) {
                lineOffset = tile.logTileInfo(lineOffset);
            }
        }
    }

    public static Point2 getThemeSlotPosition(int index) {
        return themeSlots[index].getTilePos();
    }

    /**
     * Ride slots are checked first. The first ride whose isArrived holds and whose world is alive
     * gets the camera zoomed to its tile, mode 2, purchase mode when the ride itself is not alive,
     * and becomes selectedSlot. Only when no ride matches is the first alive, arrived, non-idle
     * theme slot selected, with mode 12.
     */
    public static void selectClickedSlot() {
        if (GameConfig.inMenu) {
            return;
        }
        for (int slotIndex = 0; slotIndex < rideSlots.length; slotIndex++) {
            if (rideSlots[slotIndex].isArrived() && rideSlots[slotIndex].world.isAlive()) {
                Point2 slotPosition = rideSlots[slotIndex].getTilePos();
                CameraRig cameraRig = GameConfig.cameraRig;
                // Tile to world: times 32, with y negated.
                float targetX = slotPosition.x * 32.0f;
                float targetY = -(slotPosition.y * 32.0f);
                cameraRig.zoomTo(targetX, targetY, (float) 0, CameraRig.zoomDistance, true);
                GameConfig.setMode(2);
                PMiPSP.EventVisitedStore("Build slot clicked", "Ride/Shop Menu");
                if (rideSlots[slotIndex].isAlive()) {
                    ParkManager.inPurchaseMode = false;
                } else {
                    ParkManager.inPurchaseMode = true;
                }
                SpriteLoader.playSound(85);
                selectedSlot = slotIndex;
                return;
            }
        }
        for (int slotIndex = 0; slotIndex < themeSlots.length; slotIndex++) {
            if (themeSlots[slotIndex].isAlive() && (themeSlots[slotIndex].isArrived() && (themeSlots[slotIndex].isAlive() && !themeSlots[slotIndex].isIdle()))) {
                Point2 slotPosition = themeSlots[slotIndex].getTilePos();
                CameraRig cameraRig = GameConfig.cameraRig;
                float targetX = slotPosition.x * 32.0f;
                float targetY = -(slotPosition.y * 32.0f);
                cameraRig.zoomTo(targetX, targetY, (float) 0, CameraRig.zoomDistance, true);
                GameConfig.setMode(12);
                PMiPSP.EventVisitedStore("Theme slot clicked", "Theme Statue Menu");
                selectedSlot = slotIndex;
                return;
            }
        }
    }

    /**
     * Meaningful only after a ride was selected; a theme index held in selectedSlot would be read
     * against rideSlots.
     */
    public static int getSelectedRideId() {
        return selectedSlot != -1 ? rideSlots[selectedSlot].getStartState() : -1;
    }

    /**
     * Compares the type field, whereas getRideSlotsByType compares getTypeIndex.
     */
    public static void markRideSlotsByKind(int kindIndex) {
        for (int slotIndex = 0; slotIndex < rideSlots.length; slotIndex++) {
            if (rideSlots[slotIndex].type == kindIndex) {
                rideSlots[slotIndex].startWalkAnimation(false);
            }
        }
    }

    public static int getSelectedThemeId() {
        return selectedSlot != -1 ? themeSlots[selectedSlot].getStartState() : -1;
    }

    /**
     * Every matching slot leaves its cell, not just the first one.
     */
    public static void updateRideSlotsById(int rideId) {
        for (int slotIndex = 0; slotIndex < rideSlots.length; slotIndex++) {
            if (rideSlots[slotIndex].getStartState() == rideId) {
                rideSlots[slotIndex].leaveCell();
            }
        }
    }

    /**
     * Acts only on a pinch tap in mode 1, outside menus, with input not consumed; inputConsumed is
     * read from the other GameConfig class, the one in the skeleton package.
     */
    public static void updateOfficeEntrances() {
        Point2 worldPoint = null;
        Territory selectedTerritory = null;
        Territory adjacentTerritory = null;
        if (GestureTracker.isPinchTap() && (!normal.dk.progressivemedia.skeleton.GameConfig.inputConsumed && (GameConfig.getMode() == 1) && !GameConfig.inMenu)) {
            worldPoint = worldToTile(GestureTracker.getSecondaryPoint());
        }
        if (worldPoint != null) {
            // The hit box is 3 by 3 tiles around the connector and half-open: a connector at world
            // (320, -480) sits on tile (10, 15) and takes taps from 8.5 up to, but not including,
            // 11.5 in x. At least one side must have a nonzero state, and connectors at layer 2
            // are skipped.
            for (int pairIndex = 0; pairIndex < ContactManager.pairs.size(); pairIndex++) {
                Scaffold scaffold = (Scaffold) ContactManager.pairs.get(pairIndex);
                if (scaffold.ensureLayer() != 2) {
                    float pairX = scaffold.getPosition().x / 32.0f;
                    float pairY = -scaffold.getPosition().y / 32.0f;
                    if ((worldPoint.x >= (pairX - 1.5f)) && (worldPoint.x < (pairX + 1.5f)) && (worldPoint.y >= (pairY - 1.5f)) && (worldPoint.y < (pairY + 1.5f)) && ((scaffold.startTile.getState() != 0) || ((scaffold.endTile != null) && (scaffold.endTile.getState() != 0)))) {
                        selectedTerritory = scaffold.startTile;
                        adjacentTerritory = scaffold.endTile;
                        scaffold.startTile.onInteract();
                        if (scaffold.endTile != null) {
                            scaffold.endTile.onInteract();
                        }
                        break;
                    }
                }
            }
            // Clears the overlay of every connector that joins the same two territories, in either
            // order.
            for (int pairIndex = 0; pairIndex < ContactManager.pairs.size(); pairIndex++) {
                Scaffold scaffold = (Scaffold) ContactManager.pairs.get(pairIndex);
                if ((((scaffold.startTile != selectedTerritory) || (scaffold.endTile != adjacentTerritory)) && ((scaffold.endTile != selectedTerritory) || (scaffold.startTile != adjacentTerritory)))) {
                    continue;
                }
                scaffold.clearOverlay();
            }
        }
        // Runs on every call, whether or not a tap was handled.
        for (int slotIndex = 0; slotIndex < themeSlots.length; slotIndex++) {
            themeSlots[slotIndex].refreshUnlockState();
        }
    }

    /**
     * Stops at the first slot with this id: true if that slot is alive or idle, false otherwise,
     * even if a later slot shares the id.
     */
    public static boolean hasThemeSlot(int themeId) {
        boolean found = false;
        for (int i = 0; i < themeSlots.length; i++) {
            if (themeSlots[i].getStartState() == themeId) {
                if (themeSlots[i].isAlive() || themeSlots[i].isIdle()) {
                    found = true;
                }
                break;
            }
        }
        return found;
    }
}
