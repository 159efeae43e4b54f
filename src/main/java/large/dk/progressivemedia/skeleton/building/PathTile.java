/*
 * Path tile on the map grid whose links to its four neighbours are kept as bits in pathFlags. The
 * low four bits are linked sides (1 west, 2 north, 4 east, 8 south, as tryPlace assigns them), and
 * the next four bits are the same sides shifted left by four, set through connectSide. tryPlace
 * creates a tile, links it to adjacent items through GameMap and calls updatePathType, which turns
 * the low four bits into pathType. pathType is the index of one of sixteen shared models that
 * placeMesh moves to the tile's cell. For tiles of type 1, a three- or four-way mask gets no
 * junction type; propagateFlags drops one marked side instead. The models are started once, by
 * whichever constructor runs first.
 */
package large.dk.progressivemedia.skeleton.building;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.scene.MeshNode;
import large.dk.progressivemedia.skeleton.actor.TiledEntity;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.math.Vector2;

public final class PathTile extends TiledEntity
{

    /**
     * Animation ids for the sixteen shared models, in pathType order; meshes[i] is started with
     * meshIds[i].
     */
    private static final int[] meshIds = new int[]
    {
      306 , 307 , 308 , 309 , 310 , 311 , 312 , 313 , 314 , 315 , 316 , 319 , 317 , 320 , 318 , 321
    };
    /**
     * One model per pathType, shared by all path tiles, so placeMesh moves the single model for a
     * shape to whichever tile calls it.
     */
    private static AnimatedModel[] meshes =
    {
        new AnimatedModel() , new AnimatedModel() , new AnimatedModel() , new AnimatedModel() , new AnimatedModel() ,
        new AnimatedModel() , new AnimatedModel() , new AnimatedModel() , new AnimatedModel() , new AnimatedModel() ,
        new AnimatedModel() , new AnimatedModel() , new AnimatedModel() , new AnimatedModel() , new AnimatedModel() ,
        new AnimatedModel()
    };
    private static int sharedIndex = -1;
    private static boolean meshesLoaded = false;
    /**
     * Set by the first constructor to run, so the sixteen models are started only once.
     */
    private static boolean initialized = false;
    /**
     * 0 and 2 are open tiles of kind 1, and 1 is a tile of kind 15 that sheds junctions; see
     * isOpenTile and getKind.
     */
    public byte tileType;
    public byte pathType;
    public int pathFlags;


    public PathTile()
    {
        // Starts at cell (0,0); tileType, pathType and pathFlags keep their default 0, so a tile
        // made this way counts as open.
        super(0 , 0);
        if (!initialized)
        {
            initialized = true;
            for (int i = 0; i < meshes.length; ++i)
            {
                meshes[i].startAnim(meshIds[i] , true);
            }
        }
        selected = false;
    }


    private PathTile( byte tileType , int col , int row )
    {
        super(col , row);
        if (!initialized)
        {
            initialized = true;
            for (int i = 0; i < meshes.length; ++i)
            {
                meshes[i].startAnim(meshIds[i] , true);
            }
        }
        this.tileType = tileType;
        pathType = 0;
        pathFlags = 0;
        selected = false;
    }


    /**
     * Places a path at (col, row) when the cell holds no item or force is set, and returns whether
     * it did. Each connectItems call passes the neighbour's side facing back (the west neighbour
     * gets 4, east), and a true result sets this tile's own bit for that side. For example, links
     * to the west and south give mask 1|8 = 9, which updatePathType turns into pathType 8.
     */
    public static boolean tryPlace( int col , int row , byte tileType , boolean force , boolean chunkCheck )
    {
        boolean success = false;
        if (GameMap.countItems(col , row) == 0 || force)
        {
            int mask = 0;
            PathTile newPath = new PathTile((byte) 2 , col , row);
            GameMap.addItem(col , row , (TiledEntity) newPath);
            GameMap.addRoadAt(col , row , newPath);
            if (GameMap.connectItems(col - 1 , row , 4 , (byte) 2 , newPath))
            {
                mask |= 1;
            }
            if (GameMap.connectItems(col + 1 , row , 1 , (byte) 2 , newPath))
            {
                mask |= 4;
            }
            if (GameMap.connectItems(col , row - 1 , 8 , (byte) 2 , newPath))
            {
                mask |= 2;
            }
            if (GameMap.connectItems(col , row + 1 , 2 , (byte) 2 , newPath))
            {
                mask |= 8;
            }
            // onStep only ORs bits, so the found links are added to the flags the constructor
            // cleared.
            newPath.onStep(mask);
            newPath.updatePathType(chunkCheck);
            newPath.checkNeighbours();
            // connectToNeighbours only adds bits above the low four on this tile, so it leaves
            // this tile's shape as just computed and recomputes only the neighbours'.
            newPath.connectToNeighbours();
            success = true;
        }
        return success;
    }


    public static int getPriority()
    {
        return 1;
    }


    /**
     * Counts the linked sides in the low four bits; marked sides above them are not counted.
     */
    private int countConnections()
    {
        int count = 0;
        for (int i = 0; i < 4; ++i)
        {
            if ((pathFlags & 1 << i) != 0)
            {
                ++count;
            }
        }
        return count;
    }


    /**
     * Acts only on tiles of type 1. It finds the first marked side (bit i+4) and, if a kind-1
     * neighbour sits there, clears that neighbour's facing link from connectionBits plus 240,
     * which wipes all of the neighbour's marked sides. It then clears both bits for that side on
     * this tile. One side is dropped per call; if any bit changed, updatePathType runs again and
     * can call back here until fewer than three links or no marked side is left.
     */
    private void propagateFlags()
    {
        if (tileType == 1)
        {
            int origFl = pathFlags;
            int i = 0;
            while (i < 4)
            {
                if ((pathFlags & 1 << i + 4) == 0)
                {
                    ++i;
                    continue;
                }
                Vector2 offset = GameMap.getDirectionOffset(1 << i);
                PathTile neighbour = (PathTile) GameMap.findItem(tileX + (int) offset.x , tileY + (int) offset.y , 1);
                if (neighbour != null)
                {
                    int bit = 1 << i;
                    neighbour.onFrame(GameMap.connectionBits[bit] | 240);
                    neighbour.updatePathType(true);
                }
                // Both the marked bit and the link bit for side i are cleared even when no
                // neighbour was found there.
                onFrame(1 << i + 4 | 1 << i);
                break;
            }
            if (pathFlags != origFl)
            {
                updatePathType(true);
            }
            return;
        }

    }


    @Override
    public void onPlaced()
    {
    }


    @Override
    public void detach()
    {
        super.detach();
    }


    /**
     * Maps the four link bits to a model index: west and east (1|4 = 5) give pathType 2, north and
     * south (2|8 = 10) give 1. Masks with three or four links get junction types 11 to 15 only on
     * open tiles; otherwise propagateFlags runs, and pathType keeps its value unless that
     * recursion changes it.
     */
    public final void updatePathType( boolean checkChunks )
    {
        // The mask keeps bit 31 as well; when it is set the value is negative, no case matches and
        // pathType is left unchanged.
        switch (pathFlags & 0x8000000f)
        {
            case 0:
            {
                pathType = 0;
                break;
            }
            case 1:
            {
                pathType = 5;
                break;
            }
            case 2:
            {
                pathType = 3;
                break;
            }
            case 3:
            {
                pathType = 10;
                break;
            }
            case 4:
            {
                pathType = 6;
                break;
            }
            case 5:
            {
                pathType = 2;
                break;
            }
            case 6:
            {
                pathType = 9;
                break;
            }
            case 7:
            {
                if (isOpenTile())
                {
                    pathType = 12;
                    break;
                }
                propagateFlags();
                break;
            }
            case 8:
            {
                pathType = 4;
                break;
            }
            case 9:
            {
                pathType = 8;
                break;
            }
            case 10:
            {
                pathType = 1;
                break;
            }
            case 11:
            {
                if (isOpenTile())
                {
                    pathType = 13;
                    break;
                }
                propagateFlags();
                break;
            }
            case 12:
            {
                pathType = 7;
                break;
            }
            case 13:
            {
                if (isOpenTile())
                {
                    pathType = 11;
                    break;
                }
                propagateFlags();
                break;
            }
            case 14:
            {
                if (isOpenTile())
                {
                    pathType = 14;
                    break;
                }
                propagateFlags();
                break;
            }
            case 15:
            {
                if (isOpenTile())
                {
                    pathType = 15;
                    break;
                }
                propagateFlags();
                break;
            }
        }
        // Whenever checkChunks is set, the theme slot covering this cell, if any, is marked dirty,
        // even when pathType did not change.
        if (checkChunks)
        {
            int slotIdx = GameMap.findThemeSlotAt(tileX , tileY);
            if (slotIdx != -1)
            {
                GameMap.themeSlots[slotIdx].dirty = true;
            }
        }
    }


    @Override
    public boolean accepts( int kind )
    {
        // Open tiles accept kind 1, and type 1 accepts 15 or 1, matching getKind; any other
        // tileType accepts nothing, not even what the base class would.
        switch (tileType)
        {
            case 0:
            case 2:
            {
                if ((kind == 1 || super.accepts(kind)))
                {
                    return true;
                }
                break;
            }
            case 1:
            {
                if ((kind == 15 || super.accepts(kind) || kind == 1))
                {
                    return true;
                }
                break;
            }
        }
        return false;
    }


    /**
     * Returns true only when the call changed pathType. side is a low link bit, and side * 16 is
     * the marked bit for the same side, e.g. side 4 (east) becomes 64.
     */
    @Override
    public boolean canPlace( int side , int col , int row , int kind , PathTile other )
    {
        if (isOpenTile())
        {
            if (kind == 1)
            {
                // An open tile links to a kind-1 piece only while that piece has fewer than two
                // links, and then also marks the side on itself.
                if (other.countConnections() < 2)
                {
                    connectSide(side * 16);
                    onStep(side);
                    byte tp = pathType;
                    updatePathType(true);
                    if (tp != pathType)
                    {
                        return true;
                    }
                }
            }
            else
            {
                onStep(side);
                byte oldType = pathType;
                updatePathType(true);
                if (oldType != pathType)
                {
                    return true;
                }
            }
        }
        else
        {
            if (kind == 1)
            {
                boolean proceed = true;
                if (countConnections() >= 2)
                {
                    // A crowded tile only connects if a pending side already has a neighbour
                    proceed = false;
                    if (tileType == 1)
                    {
                        for (int i = 0; i < 4; ++i)
                        {
                            if ((pathFlags & 1 << i + 4) != 0)
                            {
                                Vector2 offset = GameMap.getDirectionOffset(1 << i);
                                if ((PathTile) GameMap.findItem(tileX + (int) offset.x , tileY + (int) offset.y , 1) != null)
                                {
                                    proceed = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (proceed)
                {
                    onStep(side);
                    byte oldType = pathType;
                    updatePathType(true);
                    if (oldType != pathType)
                    {
                        return true;
                    }
                }
            }
            else
            {
                // For other kinds the mark goes on the other tile, on the side facing back;
                // connectionBits[side] is shifted up by four into the marked range.
                other.connectSide(GameMap.connectionBits[side] * 16);
                onStep(side);
                byte tp = pathType;
                updatePathType(true);
                if (tp != pathType)
                {
                    return true;
                }
            }
            countConnections();
        }
        return false;
    }


    @Override
    public int getKind()
    {
        // Kind 1 for open tiles, 15 for type 1, and 0 for any other tileType.
        switch (tileType)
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
        }
        return 0;
    }


    /**
     * Sets a marked-side bit (16, 32, 64 or 128) and passes the opposite marked bit to the
     * neighbour on that side through updateTileItems, e.g. 16 (west) sends 64 to the tile at
     * tileX-1. Any other value skips the neighbour but is still ORed into pathFlags, and the
     * result is always true.
     */
    public final boolean connectSide( int bitmask )
    {
        switch (bitmask)
        {
            case 16:
            {
                GameMap.updateTileItems(tileX - 1 , tileY , 64 , 15);
                break;
            }
            case 32:
            {
                GameMap.updateTileItems(tileX , tileY - 1 , 128 , 15);
                break;
            }
            case 64:
            {
                GameMap.updateTileItems(tileX + 1 , tileY , 16 , 15);
                break;
            }
            case 128:
            {
                GameMap.updateTileItems(tileX , tileY + 1 , 32 , 15);
                break;
            }
        }
        pathFlags |= bitmask;
        return true;
    }


    /**
     * Type 1 tiles skip this. For each in-map neighbour of kind 15, it links when that neighbour
     * has no flags or exactly one link bit and nothing else set: this tile marks the side, and the
     * neighbour gets the facing link bit and a fresh pathType.
     */
    public final void connectToNeighbours()
    {
        if (tileType == 1)
        {
            return;
        }
        for (int dir = 0; dir < 4; ++dir)
        {
            Vector2 off = GameMap.getDirectionOffset(1 << dir);
            int tx = tileX + (int) off.x;
            int ty = tileY + (int) off.y;
            if (tx < 0 || tx >= GameMap.mapWidth || ty < 0 || ty >= GameMap.mapHeight)
            {
                // Neighbours off the map are skipped and the remaining directions are still tried.
                continue;
            }
            TiledEntity hit = GameMap.findItem(tx , ty , 15);
            if (hit == null)
            {
                continue;
            }
            PathTile neighbor = (PathTile) hit;
            boolean found = false;
            for (int k = 0; k < 4; ++k)
            {
                // Equality with 1<<k means pathFlags is a single link; any marked bit or a second
                // link makes the test fail.
                if (1 << k == neighbor.pathFlags)
                {
                    found = true;
                    break;
                }
            }
            if (found || neighbor.pathFlags == 0)
            {
                connectSide(16 << dir);
                // 16<<dir>>4 equals 1<<dir, so connectionBits maps this side's link bit to the
                // neighbour's facing side.
                neighbor.onStep(GameMap.connectionBits[16 << dir >> 4]);
                neighbor.updatePathType(true);
                onStep(16 << dir);
            }
        }
    }


    public final void placeMesh( int index )
    {
        // index -1 leaves the mesh node's index untouched; the node is looked up by
        // ResourceReader.crc16 of its type name.
        if (index != -1)
        {
            MeshNode node = (MeshNode) meshes[pathType].node.findByTypeId(ResourceReader.crc16("FFMeshNode"));
            if (node != null)
            {
                node.setIndex(index);
            }
        }
        // Cells are 32 units, so this centres the model in the cell with y negated for the scene:
        // tile (3,5) goes to (112, -176). Because the model is shared, this moves it away from any
        // tile that placed it before.
        meshes[pathType].translate(tileX * 32 + 16.0F , -(tileY * 32 + 16) , 0.0F);
        meshes[pathType].head.setVisible(true);
        meshes[pathType].head.postUpdate();
    }


    @Override
    public void onStep( int flags )
    {
        // Only adds bits; onFrame is the matching clear.
        pathFlags |= flags;
    }


    public final boolean isOpenTile()
    {
        return (tileType == 0 || tileType == 2);
    }


    public final void checkNeighbours()
    {
        for (int i = 0; i < 4; ++i)
        {
            Vector2 offset = GameMap.getDirectionOffset(1 << i);
            int tx = tileX + (int) offset.x;
            int ty = tileY + (int) offset.y;
            if (tx < 0 || tx >= GameMap.mapWidth || (ty < 0 || ty >= GameMap.mapHeight))
            {
                continue;
            }
        }
    }


    @Override
    public void onFrame( int flags )
    {
        // Clears the given bits; propagateFlags uses it for both link and marked bits.
        pathFlags &= ~flags;
    }


    @Override
    public int drawDebugInfo( int y )
    {
        // Draws the base info, then one line each for tileType, pathType and pathFlags, each
        // taking glyphHeight[12], and returns the y below the last line.
        int top = super.drawDebugInfo(y);
        y = top;
        TextRenderer.drawText(2 , y , "Path:" , 0);
        y += FontTable.glyphHeight[12];
        String name = String.valueOf(String.valueOf(""));
        name = String.valueOf(String.valueOf(name)).concat("tileType -> ");
        name = String.valueOf(String.valueOf(name)).concat(String.valueOf(String.valueOf(tileType)));
        TextRenderer.drawText(2 , y , String.valueOf(String.valueOf(name)) , 0);
        y += FontTable.glyphHeight[12];
        String status = String.valueOf(String.valueOf(""));
        status = String.valueOf(String.valueOf(status)).concat("pathType -> ");
        status = String.valueOf(String.valueOf(status)).concat(String.valueOf(String.valueOf(pathType)));
        TextRenderer.drawText(2 , y , String.valueOf(String.valueOf(status)) , 0);
        y += FontTable.glyphHeight[12];
        String line = String.valueOf(String.valueOf(""));
        line = String.valueOf(String.valueOf(line)).concat("pathFlag -> ");
        line = String.valueOf(String.valueOf(line)).concat(String.valueOf(String.valueOf(pathFlags)));
        TextRenderer.drawText(2 , y , String.valueOf(String.valueOf(line)) , 0);
        y += FontTable.glyphHeight[12];
        return y;
    }

}
