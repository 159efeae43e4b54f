/*
 * Represents one pipe piece on the map and keeps its links in pathFlags: the low four bits are
 * connected sides (left 1, up 2, right 4, down 8) and the next four are pending sides (16 <<
 * direction). placeTile creates a fixed piece, links it to existing neighbours and reaches out to
 * nearby type-15 pieces through connectNeighbors, while onEvent lets a neighbour's placement add
 * links to this piece. refreshPathType turns the connection bits into one of sixteen path types,
 * and rotateMesh draws the piece through a static mesh shared by every tile of that type. Movable
 * pieces drop a pending link in propagateFlow when they would hold three or more connections.
 */
package normal.dk.progressivemedia.skeleton.ai;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.scene.MeshNode;
import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.util.Point2;
import normal.dk.progressivemedia.skeleton.skin.Tile;

public final class PipeTile extends Tile
{
    /**
     * Animation ids indexed by pathType, one for each of the sixteen shared meshes.
     */
    private static final int[] TILE_MAP =
    {
        306, 307, 308, 309, 310, 311, 312, 313, 314, 315,
        316, 319, 317, 320, 318, 321
    };
    /**
     * One Actor per pathType, shared by all tiles; the first constructed PipeTile starts each one
     * on its TILE_MAP animation.
     */
    private static Actor[] tileMeshes;
    private static int lastTile;
    private static boolean pathsEnabled;
    /**
     * 0 and 2 are fixed pieces reported as type 1, 1 is a movable piece reported as type 15, and
     * any other value accepts nothing and reports 0.
     */
    public byte tileType;
    /**
     * Index into tileMeshes and TILE_MAP, set by refreshPathType from the connection bits.
     */
    public byte pathType;
    public int pathFlags;
    private static boolean initialized;
    public PipeTile()
    {
        super(0, 0);
        // The shared meshes are started once, by whichever constructor runs first.
        if (!PipeTile.initialized)
        {
            PipeTile.initialized = true;
            for (int i = 0; i < PipeTile.tileMeshes.length; ++i)
            {
                PipeTile.tileMeshes[i].play(PipeTile.TILE_MAP[i], true);
            }
        }
        // tileType and pathFlags keep their default of 0, so this tile counts as fixed with no
        // links.
        this.selected = false;
    }
    private PipeTile(final byte tileType, final int x, final int y)
    {
        super(x, y);
        if (!PipeTile.initialized)
        {
            PipeTile.initialized = true;
            for (int i = 0; i < PipeTile.tileMeshes.length; ++i)
            {
                PipeTile.tileMeshes[i].play(PipeTile.TILE_MAP[i], true);
            }
        }
        this.tileType = tileType;
        this.pathType = 0;
        this.pathFlags = 0;
        this.selected = false;
    }
    /**
     * Refuses an occupied tile unless force forces it. Each successful neighbour placement sets the
     * bit for that side: left 1, up 2, right 4, down 8.
     */
    public static boolean placeTile(final int tileX, final int tileY, final byte b, final boolean force, final boolean refresh)
    {
        boolean placed = false;
        if (GameMap.countVisibleObjects(tileX, tileY) == 0 || force)
        {
            // The new piece is always fixed, type 2, and starts with no links.
            final PipeTile pipeTile = new PipeTile((byte)2, tileX, tileY);
            GameMap.addObject(tileX, tileY, pipeTile);
            GameMap.addPathToSlot(tileX, tileY, pipeTile);
            int neighbours = 0;
            // Each neighbour is told the side from its own view: the left neighbour gets 4, its
            // right side, and the upper one gets 8.
            if (GameMap.tryPlaceAt(tileX - 1, tileY, 4, (byte)2, pipeTile))
            {
                neighbours |= 0x1;
            }
            if (GameMap.tryPlaceAt(tileX + 1, tileY, 1, (byte)2, pipeTile))
            {
                neighbours |= 0x4;
            }
            if (GameMap.tryPlaceAt(tileX, tileY - 1, 8, (byte)2, pipeTile))
            {
                neighbours |= 0x2;
            }
            if (GameMap.tryPlaceAt(tileX, tileY + 1, 2, (byte)2, pipeTile))
            {
                neighbours |= 0x8;
            }
            // Example: neighbours accepting on the left and below give 1 | 8 = 9, which
            // refreshPathType maps to pathType 8.
            pipeTile.addConnections(neighbours);
            // refresh only decides whether the containing theme slot's mesh is marked dirty.
            pipeTile.refreshPathType(refresh);
            pipeTile.scanNeighbors();
            // connectNeighbors adds only pending bits to this piece, which leave the pathType set
            // above unchanged.
            pipeTile.connectNeighbors();
            placed = true;
        }
        return placed;
    }
    public static int getLayer()
    {
        return 1;
    }
    private int countConnections()
    {
        int count = 0;
        for (int i = 0; i < 4; ++i)
        {
            if ((this.pathFlags & 1 << i) != 0x0)
            {
                ++count;
            }
        }
        return count;
    }
    private void propagateFlow()
    {
        // Only movable pieces give up a link; fixed pieces return unchanged.
        if (this.tileType == 1)
        {
            final int pathFlags = this.pathFlags;
            for (int i = 0; i < 4; ++i)
            {
                // Takes the first pending side, in the order left, up, right, down, and unlinks
                // both ends: the neighbour on layer 1 loses its connection bit toward this piece
                // and all its pending bits, and this piece loses that side's connection and
                // pending bit.
                if ((this.pathFlags & 1 << i + 4) != 0x0)
                {
                    final Point2 directionOffset = GameMap.getDirectionOffset(1 << i);
                    final PipeTile pipeTile = (PipeTile)GameMap.getObjectAt(this.tileX + (int)directionOffset.x, this.tileY + (int)directionOffset.y, 1);
                    if (pipeTile != null)
                    {
                        pipeTile.removeConnections(GameMap.connectionBits[1 << i] | 0xF0);
                        pipeTile.refreshPathType(true);
                    }
                    this.removeConnections(1 << i + 4 | 1 << i);
                    break;
                }
            }
            // Example: flags 7 with left pending (23) drop to 6, and the second refresh gives
            // pathType 9. With no pending bit nothing changes and the previous pathType stays.
            if (this.pathFlags != pathFlags)
            {
                this.refreshPathType(true);
            }
        }
    }
    @Override
    public final void onTick()
    {
    }
    @Override
    public final void reset()
    {
        super.reset();
    }
    public final void refreshPathType(final boolean b)
    {
        // the low four bits hold the connected directions
        switch (this.pathFlags & 0x8000000F)
        {
            // The mask also keeps bit 31, so a negative pathFlags matches no case and keeps the
            // old pathType. Example: left and right (5) give 2, up and down (10) give 1.
            case 0:
            {
                this.pathType = 0;
                break;
            }
            case 1:
            {
                this.pathType = 5;
                break;
            }
            case 2:
            {
                this.pathType = 3;
                break;
            }
            case 3:
            {
                this.pathType = 10;
                break;
            }
            case 4:
            {
                this.pathType = 6;
                break;
            }
            case 5:
            {
                this.pathType = 2;
                break;
            }
            case 6:
            {
                this.pathType = 9;
                break;
            }
            case 7:
            {
                // Three or four connections get a path type only on a fixed piece; a movable piece
                // first drops a pending link and is refreshed again from fewer bits.
                if (this.isFixed())
                {
                    this.pathType = 12;
                    break;
                }
                this.propagateFlow();
                break;
            }
            case 8:
            {
                this.pathType = 4;
                break;
            }
            case 9:
            {
                this.pathType = 8;
                break;
            }
            case 10:
            {
                this.pathType = 1;
                break;
            }
            case 11:
            {
                if (this.isFixed())
                {
                    this.pathType = 13;
                    break;
                }
                this.propagateFlow();
                break;
            }
            case 12:
            {
                this.pathType = 7;
                break;
            }
            case 13:
            {
                if (this.isFixed())
                {
                    this.pathType = 11;
                    break;
                }
                this.propagateFlow();
                break;
            }
            case 14:
            {
                if (this.isFixed())
                {
                    this.pathType = 14;
                    break;
                }
                this.propagateFlow();
                break;
            }
            case 15:
            {
                if (this.isFixed())
                {
                    this.pathType = 15;
                    break;
                }
                this.propagateFlow();
                break;
            }
            default:
            {
                break;
            }
        }
        if (b)
        {
            // Marks the theme slot holding this tile so its mesh is rebuilt with the new pathType.
            final int findThemeSlotAt = GameMap.findThemeSlotAt(this.tileX, this.tileY);
            if (findThemeSlotAt != -1)
            {
                GameMap.themeSlots[findThemeSlotAt].meshDirty = true;
            }
        }
    }
    @Override
    public final boolean accepts(final int objType)
    {
        // Fixed pieces accept type 1, movable ones type 1 or 15, both besides whatever Tile
        // accepts; any other tileType accepts nothing.
        switch (this.tileType)
        {
            case 0:
            case 2:
            {
                break;
            }
            case 1:
            {
                if (objType == 15 || super.accepts(objType))
                {
                    return true;
                }
                break;
            }
            default:
            {
                return false;
            }
        }
        return objType == 1 || super.accepts(objType);
    }
    @Override
    public final boolean onEvent(final int direction, final int x, final int y, final int placedType, final PipeTile pipeTile)
    {
        // Returns true only when the new link changed this piece's pathType, so callers can tell
        // whether the neighbour actually joined.
        if (this.isFixed())
        {
            if (placedType == 1)
            {
                // A fixed piece takes a type-1 link only while the placed piece has fewer than two
                // connections; direction * 16 is the pending bit for that side, so 4 becomes 64.
                if (pipeTile.countConnections() < 2)
                {
                    this.addPath(direction * 16);
                    this.addConnections(direction);
                    final byte previousPathType = this.pathType;
                    this.refreshPathType(true);
                    if (previousPathType != this.pathType)
                    {
                        return true;
                    }
                }
            }
            else
            {
                this.addConnections(direction);
                final byte previousPathType = this.pathType;
                this.refreshPathType(true);
                if (previousPathType != this.pathType)
                {
                    return true;
                }
            }
        }
        else
        {
            if (placedType == 1)
            {
                boolean joins = true;
                // A movable piece with two or more connections still joins when a pending side
                // leads to a piece on layer 1, which propagateFlow can then drop.
                if (this.countConnections() >= 2)
                {
                    int linked = 0;
                    if (this.tileType == 1)
                    {
                        for (int i = 0; i < 4; ++i)
                        {
                            if ((this.pathFlags & 1 << i + 4) != 0x0)
                            {
                                final Point2 directionOffset = GameMap.getDirectionOffset(1 << i);
                                if ((PipeTile)GameMap.getObjectAt(this.tileX + (int)directionOffset.x, this.tileY + (int)directionOffset.y, 1) != null)
                                {
                                    linked = 1;
                                    break;
                                }
                            }
                        }
                    }
                    if (linked == 0)
                    {
                        joins = false;
                    }
                }
                if (joins)
                {
                    this.addConnections(direction);
                    final byte previousPathType = this.pathType;
                    this.refreshPathType(true);
                    if (previousPathType != this.pathType)
                    {
                        return true;
                    }
                }
            }
            else
            {
                // The placed piece is marked pending on the side connectionBits gives for
                // direction, before this piece adds its own connection.
                pipeTile.addPath(GameMap.connectionBits[direction] * 16);
                this.addConnections(direction);
                final byte previousPathType = this.pathType;
                this.refreshPathType(true);
                if (previousPathType != this.pathType)
                {
                    return true;
                }
            }
            this.countConnections();
        }
        return false;
    }
    @Override
    public final int getTypeId()
    {
        switch (this.tileType)
        {
            case 0:
            case 2:
            {
                return 1;
            }
            case 1:
            {
                return 15;
            }
            default:
            {
                return 0;
            }
        }
    }
    /**
     * pendingBit is 16 << direction. The neighbour on that side gets the opposite pending
     * bit on layer 15: left 16 pairs with 64, up 32 with 128.
     */
    public final boolean addPath(final int pendingBit)
    {
        // Any other value only sets the bits without touching a neighbour, and the result is true
        // in every case.
        switch (pendingBit)
        {
            case 16:
            {
                GameMap.updateObjectsAt(this.tileX - 1, this.tileY, 64, 15);
                break;
            }
            case 32:
            {
                GameMap.updateObjectsAt(this.tileX, this.tileY - 1, 128, 15);
                break;
            }
            case 64:
            {
                GameMap.updateObjectsAt(this.tileX + 1, this.tileY, 16, 15);
                break;
            }
            case 128:
            {
                GameMap.updateObjectsAt(this.tileX, this.tileY + 1, 32, 15);
                break;
            }
        }
        this.pathFlags |= pendingBit;
        return true;
    }
    public final void connectNeighbors()
    {
        // A direction that falls off the map is skipped. Later directions are still
        // checked.
        if (this.tileType != 1)
        {
            // Only fixed pieces reach out to type-15 neighbours.
            for (int i = 0; i < 4; ++i)
            {
                final Point2 directionOffset = GameMap.getDirectionOffset(1 << i);
                final int x = this.tileX + (int)directionOffset.x;
                final int y = this.tileY + (int)directionOffset.y;
                if (x < 0 || x >= GameMap.mapWidth || y < 0 || y >= GameMap.mapHeight)
                {
                    continue;
                }
                final Tile object = GameMap.getObjectAt(x, y, 15);
                if (object != null)
                {
                    final PipeTile pipeTile = (PipeTile)object;
                    boolean singleLink = false;
                    // a neighbour with a single connection or none can be joined
                    for (int j = 0; j < 4; ++j)
                    {
                        // The test compares all of pathFlags, so a neighbour with any pending bit
                        // or with two sides, such as 5, is not joined, while flags 4 is.
                        if (1 << j == pipeTile.pathFlags)
                        {
                            singleLink = true;
                            break;
                        }
                    }
                    if (singleLink || pipeTile.pathFlags == 0)
                    {
                        // This piece marks the side pending, and the neighbour gains the
                        // connection back toward it and refreshes its own path type.
                        this.addPath(16 << i);
                        pipeTile.addConnections(GameMap.connectionBits[16 << i >> 4]);
                        pipeTile.refreshPathType(true);
                        this.addConnections(16 << i);
                    }
                }
            }
        }
    }
    public final void rotateMesh(final int frame)
    {
        if (frame != -1)
        {
            // The frame goes to the shared mesh's FFMeshNode slot; -1 leaves the slot as it was.
            final MeshNode meshNode = (MeshNode)PipeTile.tileMeshes[this.pathType].body.findNodeByType(BundleReader.crc16("FFMeshNode"));
            if (meshNode != null)
            {
                meshNode.setSlot(frame);
            }
        }
        // The mesh is shared by every tile with this pathType, so it is moved to this tile's
        // centre and ticked for each draw: tile (3, 2) puts it at (112, -80).
        PipeTile.tileMeshes[this.pathType].setPosition(this.tileX * 32 + 16.0f, (float)(-(this.tileY * 32 + 16)), 0.0f);
        PipeTile.tileMeshes[this.pathType].body.setVisible(true);
        PipeTile.tileMeshes[this.pathType].body.tick();
    }
    @Override
    public final void addConnections(final int bits)
    {
        this.pathFlags |= bits;
    }
    public final boolean isFixed()
    {
        return this.tileType == 0 || this.tileType == 2;
    }
    public final void scanNeighbors()
    {
        for (int i = 0; i < 4; ++i)
        {
            final Point2 directionOffset = GameMap.getDirectionOffset(1 << i);
            final int x = this.tileX + (int)directionOffset.x;
            final int y = this.tileY + (int)directionOffset.y;
            if (x >= 0 && x < GameMap.mapWidth && y >= 0)
            {
                final int mapHeight = GameMap.mapHeight;
            }
        }
    }
    @Override
    public final void removeConnections(final int bits)
    {
        // Clears every bit given, connection or pending alike.
        this.pathFlags &= ~bits;
    }
    @Override
    public final int logTileInfo(int y)
    {
        // Draws three lines below Tile's own lines, each lineHeight[12] apart, and returns the y
        // for the next line.
        y = super.logTileInfo(y);
        GraphicsCanvas.drawString(2, y, "Path:", 0);
        final int tileTypeY = y + FontMetrics.lineHeight[12];
        GraphicsCanvas.drawString(2, tileTypeY, "tileType -> " + this.tileType, 0);
        final int pathTypeY = tileTypeY + FontMetrics.lineHeight[12];
        GraphicsCanvas.drawString(2, pathTypeY, "pathType -> " + this.pathType, 0);
        final int pathFlagY = pathTypeY + FontMetrics.lineHeight[12];
        GraphicsCanvas.drawString(2, pathFlagY, "pathFlag -> " + this.pathFlags, 0);
        return pathFlagY + FontMetrics.lineHeight[12];
    }
    static
    {
        // Sixteen shared meshes, one for each TILE_MAP entry and pathType 0 to 15.
        PipeTile.tileMeshes = new Actor[]
        {
            new Actor(), new Actor(), new Actor(), new Actor(), new Actor(), new Actor(), new Actor(), new Actor(), new Actor(), new Actor(),
            new Actor(), new Actor(), new Actor(), new Actor(), new Actor(), new Actor()
        };
        PipeTile.lastTile = -1;
        PipeTile.pathsEnabled = false;
        PipeTile.initialized = false;
    }
}
