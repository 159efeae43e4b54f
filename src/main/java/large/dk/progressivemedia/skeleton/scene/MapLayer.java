/*
 * Builds and draws an isometric overview map of the park inside a scrollable pane, and turns taps
 * on it into engine focus moves. Tile rectangles become SceneNodes whose corners are projected to
 * pixels by a 45-degree rotation with halved height. addObject keeps every node in one list,
 * ordered by its alpha band and then by screen depth, and tickChildren draws that list by
 * layerIndex before overlaying a pulsing cursor at the engine position. initialize must run first,
 * then buildBaseLayer lays the fixed frame and buildParkLayer adds themes, rides and moving
 * markers; clearParkLayer drops nodes without flag 1, and dispose empties everything.
 * handleMapInput reverses the projection to pick a tile, which is accepted only if it is in range
 * and has no theme slot or a built one.
 */
package large.dk.progressivemedia.skeleton.scene;

import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.engine.system.FrameClock;
import large.dk.progressivemedia.util.FixedMath;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.skeleton.button.ScrollPane;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.building.BlockSprite;
import large.dk.progressivemedia.skeleton.building.CarouselRide;
import large.dk.progressivemedia.skeleton.building.ShopTile;
import large.dk.progressivemedia.skeleton.building.StaffBuilding;
import large.dk.progressivemedia.skeleton.building.Structure;
import large.dk.progressivemedia.skeleton.building.Territory;
import large.dk.progressivemedia.skeleton.building.ThemeBuilding;
import large.dk.progressivemedia.skeleton.building.TrashBuilding;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.Vector2;

public final class MapLayer extends ScrollPane
{
    private static int halfWidth;
    private static int halfHeight;
    /**
     * Color values passed to TextRenderer.setColor, looked up by a node's layerIndex in the
     * outline branch (layers 3 and 4) and in the filled-diamond default branch of tickChildren;
     * any layerIndex reaching those branches must be below 19, the array length.
     */
    public static final int[] tileColors = {
            13421772, 2522880, 15455611, 16748544, 16777215, 16748544, 32768, 16711680, 16776960, 10706722,
            16777215, 16777215, 8421504, 16776960, 15455611, 15455611, 16776960, 255, 16711935
        };
    /**
     * Sine and cosine of plus and minus 45 degrees, filled in by the static block at the end of
     * the class and shared by the forward projection and the tap inverse.
     */
    private static final double sin45;
    private static final double cos45;
    private static final double negSin45;
    private static final double negCos45;

    public static void onPathPlaced()
    {
    }

    /**
     * Sets the pane scroll so the given tile projects to the middle of the pane. worldToScreenX
     * subtracts offsetX and offsetX2, so setting offsetX to pixX minus half the width minus
     * offsetX2 leaves that tile's screen x at half the width. The negated width is shifted, so an
     * odd width of 241 gives -121.
     */
    private void centerOn(int posX, int posY)
    {
        int pixX = tileToPixelX(posX, posY);
        int pixY = tileToPixelY(posX, posY);
        offsetX = (pixX + (-(getWidth()) >> 1)) - offsetX2;
        offsetY = (-(getHeight()) >> 1) + pixY - offsetY2;
    }

    /**
     * Adds a marker view to the draw list through addObject, then to sprites, and applies the same
     * backward insertion step to sprites so both lists share one order; handleMapInput scans
     * sprites in that order.
     */
    private void insertSorted(SceneNodeView node)
    {
        addObject(node);
        sprites.push(node);
        int pos = sprites.size() - 1;
        if(sprites.size() > 1)
        {
            int scanIdx;
            // The new entry moves toward the front while it sorts before its predecessor; the
            // comparison is strict, so entries with equal keys keep their arrival order.
            for(scanIdx = sprites.size() - 2; scanIdx >= 0 && isBefore(node, getSprite(scanIdx)); scanIdx--)
            {
                sprites.swap(scanIdx, pos);
                pos = scanIdx;
            }

        }
    }

    /**
     * Draw order: the lower alpha band comes first, and within one band the node whose projected
     * vertical midpoint (halfway between originY and height) is smaller. With equal alpha, a node
     * with originY 40 and height 60 (midpoint 50) goes before one with originY 48 and height 56
     * (midpoint 52). The shift binds after the subtraction.
     */
    private static boolean isBefore(SceneNode a, SceneNode b)
    {
        return a.alpha < b.alpha || a.alpha == b.alpha && a.originY + (a.height - a.originY >> 1) < b.originY + (b.height - b.originY >> 1);
    }

    /**
     * Inverse of worldToScreenX: adds back the truncated scroll offset and offsetX2, turning a
     * pane pixel into a projected map pixel.
     */
    private int fromWorldX(int worldX)
    {
        return worldX - toScreenX(offsetX);
    }

    /**
     * Inverse of worldToScreenY, used together with fromWorldX on the tap point.
     */
    private int fromWorldY(int worldY)
    {
        return worldY - getScreenOriginY();
    }

    /**
     * Sizes the scrollable content to the projected map diamond plus a 100-pixel margin on every
     * side. offsetX2 is the pixel x of the left corner (smallest x, largest y tile) and offsetY2
     * the pixel y of the top corner, both moved out by the margin; every screen conversion
     * subtracts them. For the 216 by 180 base map the width comes to 8 * (216 + 180) + 200 = 3368
     * pixels and the height to 4 * 396 + 200 = 1784.
     */
    private void getClipRect()
    {
        offsetX2 = tileToPixelX(originX, originY + mapHeight) - 100;
        offsetY2 = tileToPixelY(originX, originY) - 100;
        viewWidth = tileToPixelX(mapWidth, 0) - tileToPixelX(0, mapHeight) + 200;
        viewHeight = tileToPixelY(mapWidth, mapHeight) - tileToPixelY(0, 0) + 200;
        // The viewport child gives the pane its scroll extent, so layoutItems runs after it is
        // resized.
        viewport.setWidth(viewWidth);
        viewport.setHeight(viewHeight);
        layoutItems();
    }

    /**
     * Adds a layer 15 effect sprite with flag 1 over a tile rectangle; id picks the sprite, and
     * rotation 90 sets flag 2 so tickChildren draws it mirrored. Id 289 adds nothing, and id 293
     * adds two strips instead of one node.
     */
    public final void addEffect(int id, int tileX, int tileY, int stretchX, int stretchY, int rotation)
    {
        SceneNode node = null;
        int spriteId = -1;
        switch(id)
        {
        default:
            break;

        case 288: 
            spriteId = 1399;
            break;

        case 289: 
            return;

        case 290: 
            spriteId = 1400;
            break;

        case 291: 
            spriteId = 1401;
            break;

        case 292: 
            spriteId = 1402;
            break;

        // Two strips along opposite edges of the rectangle: sprite 1406 is two tiles deep at the
        // starting edge and 1407 three tiles deep near the far edge. Rotation 90 runs them along
        // x, otherwise along y. With tileY 10, stretchY 6 and rotation 90, the second strip starts
        // at row 14 and is 3 rows deep.
        case 293: 
            node = new SceneNode();
            node.setFlag(1);
            node.layerIndex = 15;
            node.clipIndex = 1406;
            if(rotation == 90)
            {
                node.setFlag(2);
                node.boundLeft = tileX;
                node.boundTop = tileY;
                node.boundRight = stretchX;
                node.boundBottom = 2;
            } else
            {
                node.boundLeft = tileX;
                node.boundTop = tileY;
                node.boundRight = 2;
                node.boundBottom = stretchY;
            }
            addObject(node);
            node = new SceneNode();
            node.setFlag(1);
            node.layerIndex = 15;
            node.clipIndex = 1407;
            if(rotation == 90)
            {
                node.setFlag(2);
                node.boundLeft = tileX;
                node.boundTop = (tileY + stretchY) - 3 + 1;
                node.boundRight = stretchX;
                node.boundBottom = 3;
            } else
            {
                node.boundLeft = (tileX + stretchX) - 3 + 1;
                node.boundTop = tileY;
                node.boundRight = 3;
                node.boundBottom = stretchY;
            }
            addObject(node);
            return;

        case 294: 
            spriteId = 1398;
            break;
        }
        // Ids 288, 290, 291, 292 and 294 reach this point with their sprite id and use the
        // rectangle as given; unlisted ids arrive with spriteId still -1.
        node = new SceneNode();
        node.setFlag(1);
        node.layerIndex = 15;
        node.clipIndex = spriteId;
        if(rotation == 90)
            node.setFlag(2);
        node.boundLeft = tileX + 0;
        node.boundTop = tileY + 0;
        node.boundRight = stretchX;
        node.boundBottom = stretchY;
        addObject(node);
    }

    /**
     * The left and top helpers use the near corner (originX, originY) and the right and bottom
     * helpers the far corner (width, height). Each is shifted by the per-node pixel offset that
     * addTile stores in frameIndex for x and frameCount for y.
     */
    private int getScreenLeft(SceneNode node)
    {
        return worldToScreenX(node.originX + node.frameIndex);
    }

    /**
     * A 1-by-1 layer 13 node with sprite 1408; flag 1 keeps it through clearParkLayer.
     */
    public final void addMarker(int tileX, int tileY)
    {
        SceneNode node = new SceneNode();
        node.boundLeft = tileX;
        node.boundTop = tileY;
        node.boundRight = 1;
        node.boundBottom = 1;
        node.setFlag(1);
        node.layerIndex = 13;
        node.clipIndex = 1408;
        addObject(node);
    }

    /**
     * Screen y of projected pixel 0, that is, minus the truncated scroll offset and the top
     * corner; worldToScreenY adds map pixels to it and fromWorldY subtracts them.
     */
    private int getScreenOriginY()
    {
        return -((int)offsetY + offsetY2);
    }

    // Lays a row or column of border tiles, using long pieces where the map is wide enough
    private void drawTileRow(int type, int gx, int gy, int length)
    {
        // step and count change only for short rows, where the remainder is placed one tile at a
        // time.
        int step = 8;
        int count = 1;
        int tileStep;
        int tileId;
        // Piece size follows mapWidth, not the row length; on a map under 8 tiles wide every tile
        // is laid singly and the remainder is always 0.
        if(mapWidth < 8)
        {
            tileStep = 1;
            tileId = 0;
        } else
        {
            tileStep = 8;
            tileId = 1;
        }
        int fullTiles = length / tileStep;
        int remainder = length % tileStep;
        boolean horizontal = type == 0 || type == 2;
        for(int k = 0; k < fullTiles; k++)
        {
            int x;
            int y;
            if(horizontal)
            {
                x = k * tileStep + gx;
                y = gy;
            } else
            {
                y = k * tileStep + gy;
                x = gx;
            }
            addTile(tileId, type, x, y);
        }

        // A row of 8 or more gets one more long piece aligned to the row's end, overlapping the
        // last full piece; a shorter row gets single tiles placed backward from the end. For
        // drawTileRow(2, 1, 145, 87), full pieces start at x 1, 9, ..., 73 and the end piece at 1
        // + 87 - 8 = 80.
        if(remainder != 0)
        {
            int endId;
            if(length >= 8)
            {
                endId = 1;
            } else
            {
                step = 1;
                endId = 0;
                count = remainder;
            }
            for(int k = 0; k < count; k++)
            {
                int x;
                int y;
                if(horizontal)
                {
                    x = gx + length - (k + 1) * step;
                    y = gy;
                } else
                {
                    y = gy + length - (k + 1) * step;
                    x = gx;
                }
                addTile(endId, type, x, y);
            }

        }
    }

    // Draws every map node according to its layer index, then the cursor
    @Override
    public final void tickChildren() {
        // The background texture is stretched to the pane: both sizes are multiplied by 65536
        // before FixedMath.divide, and the two quotients go to TextureManager.draw as the x and y
        // scale.
        int textureW = TextureManager.getWidth(1388) * 65536;
        int textureH = TextureManager.getHeight(1388) * 65536;
        int scaledW = getWidth() * 65536;
        int scaledH = getHeight() * 65536;

        int divX = FixedMath.divide(scaledW, textureW);
        int divY = FixedMath.divide(scaledH, textureH);

        TextureManager.draw(1388, getAbsoluteX(), getAbsoluteY(), divX, divY);
        // Nodes are drawn in list order, which addObject keeps sorted by isBefore, so later nodes
        // cover earlier ones.
        for(int i = 0; i < objects.size(); i++)
        {
            SceneNode node = (SceneNode)objects.get(i);
            // Layers 0, 6, 11, 12 and 14 draw one fixed sprite each and ignore clipIndex. Layers
            // 1, 7 to 10, 13, 15 and 17 draw the node's own clipIndex at its far corner, and layer
            // 2 draws it at its near corner; layers 2, 14 and 15 mirror when flag 2 is set.
            switch(node.layerIndex)
            {
            case 0: // '\0'
                drawSpriteNoFlip(1386, getScreenRight(node), getScreenBottom(node));
                break;

            case 1: // '\001'
            case 7: // '\007'
            case 8: // '\b'
            case 9: // '\t'
            case 10: // '\n'
            case 13: // '\r'
            case 17: // '\021'
                drawSpriteNoFlip(node.clipIndex, getScreenRight(node), getScreenBottom(node));
                break;

            case 2: // '\002'
                drawSprite(node.clipIndex, getScreenLeft(node), getScreenTop(node), node.hasFlag(2));
                break;

            case 14: // '\016'
                drawSprite(1391, getScreenRight(node), getScreenBottom(node), node.hasFlag(2));
                break;

            case 11: // '\013'
                drawSpriteNoFlip(1404, getScreenRight(node), getScreenBottom(node));
                drawSprite(1404, getScreenRight(node), getScreenBottom(node), true);
                break;

            // Outlines the footprint diamond in tileColors[layerIndex], with each corner pulled
            // one pixel toward the centre.
            case 3: // '\003'
            case 4: // '\004'
                int color = tileColors[node.layerIndex];
                int ox = node.boundLeft;
                int oy = node.boundTop;
                int width = node.boundRight;
                int depth = node.boundBottom;
                int ax = screenX(ox, oy);
                int ay = screenY(ox, oy) + 1;
                int bx = screenX(ox + width, oy) - 1;
                int by = screenY(ox + width, oy);
                int cx = screenX(ox + width, oy + depth);
                int cy = screenY(width + ox, oy + depth) - 1;
                int dx = screenX(ox, oy + depth) + 1;
                int dy = screenY(ox, depth + oy);
                TextRenderer.setColor(color);
                TextRenderer.drawLine(ax, ay, bx, by);
                TextRenderer.drawLine(bx, by, cx, cy);
                TextRenderer.drawLine(cx, cy, dx, dy);
                TextRenderer.drawLine(dx, dy, ax, ay);
                break;

            // Layer 5 nodes, the theme areas from buildParkLayer, take part in sorting but draw
            // nothing.
            case 5: // '\005'
                break;

            case 6: // '\006'
                drawSpriteNoFlip(1405, getScreenRight(node), getScreenBottom(node));
                break;

            case 12: // '\f'
                drawSpriteNoFlip(1389, getScreenRight(node), getScreenBottom(node));
                break;

            case 15: // '\017'
                drawSprite(node.clipIndex, getScreenRight(node), getScreenBottom(node), node.hasFlag(2));
                break;

            // Layer 16 views are only positioned here, at their near corner; this loop draws
            // nothing for them.
            case 16: // '\020'
                ((SceneNodeView)node).setOffset(getScreenLeft(node), getScreenTop(node));
                break;

            // Any other layer fills the footprint diamond in tileColors[layerIndex] with two
            // triangles split along the diagonal from the near corner to the far corner.
            default:
                int color2 = tileColors[node.layerIndex];
                int ox2 = node.boundLeft;
                int oy2 = node.boundTop;
                int width2 = node.boundRight;
                int depth2 = node.boundBottom;
                int ax2 = screenX(ox2, oy2);
                int ay2 = screenY(ox2, oy2);
                int bx2 = screenX(ox2 + width2, oy2);
                int by2 = screenY(ox2 + width2, oy2);
                int cx2 = screenX(ox2 + width2, oy2 + depth2);
                int cy2 = screenY(width2 + ox2, oy2 + depth2);
                int dx2 = screenX(ox2, oy2 + depth2);
                int dy2 = screenY(ox2, oy2 + depth2);
                TextRenderer.setColor(color2);
                TextRenderer.fillTriangle(ax2, ay2, bx2, by2, cx2, cy2);
                TextRenderer.fillTriangle(ax2, ay2, dx2, dy2, cx2, cy2);
                break;
            }
        }

        // World to tile is the reverse of tryFocusTile: divide by 32 and flip the sign of y.
        int cursorTileX = (int) StateInGame.engine.getPosition().x / 32;
        int cursorTileY = (int) -StateInGame.engine.getPosition().y / 32;
        int cursorScreenX = screenX(cursorTileX, cursorTileY);
        int cursorScreenY = screenY(cursorTileX, cursorTileY);
        // amp rises from 0 to 1 and back over each 1000 ms of active time. At 500 ms amp is 1, so
        // sprite 1382 has alpha 0 and 1381 is lifted 15 pixels; at 0 ms the alpha is 255 and there
        // is no lift.
        float amp = (float) Math.sin(FrameClock.getActiveTime() % 1000L / 1000F * 3.141592653589793D);
        int alpha = 255 - (int)(amp * 255F);
        TextureManager.draw(1382, cursorScreenX, cursorScreenY, false, 0, alpha);
        TextureManager.draw(1381, cursorScreenX, cursorScreenY - (int)(15F * amp));
        
        // While a touch is held (cursorState 1), sprite 1382 follows the finger, drawn 9 pixels
        // below it with the argument 131072, twice 65536.
        if(cursorState == 1)
        {
            Vector2 currentPos = TouchTracker.getCurrentPos();
            TextureManager.draw(1382, (int)currentPos.x, (int)currentPos.y + 9, 131072);
        }
        // Runs after the map, so anything the pane draws for its own children lands on top of it.
        super.tickChildren();
    }

    private SceneNodeView getSprite(int index)
    {
        return (SceneNodeView)sprites.get(index);
    }

    /**
     * Converts a tile to engine world units (32 per tile, y negated). It moves the engine focus
     * only if the tile lies inside 1..180 by 1..148 and has no theme slot or a built one;
     * otherwise nothing moves and false is returned. Tile (10, 4) becomes world (320, -128).
     */
    private boolean tryFocusTile(int posX, int posY) {
        boolean accepted = true;
        short TILE_SIZE = 32;
        float vecX = posX * TILE_SIZE;
        float vecY = -posY * TILE_SIZE;
        Vector3 pos = new Vector3(vecX, vecY, 0.0F);
        Territory slot = GameMap.getThemeSlotAt(pos);
        if((posX > 0) && (posY > 0) && (posX < 181) && (posY < 149) && ((slot == null) || (slot.isBuilt()))) {
            StateInGame.engine.setFocus(pos);
        } else {
            accepted = false;
        }
        return accepted;
    }

    /**
     * Far-corner x of the node on screen, shifted by frameIndex.
     */
    private int getScreenRight(SceneNode node)
    {
        return worldToScreenX(node.width + node.frameIndex);
    }

    /**
     * Projects a tile corner to map pixels by multiplying by scale and rotating 45 degrees.
     * Because scale is 8 / cos45, x maps to about 8x - 8y and tileToPixelY to about 4x + 4y, the
     * halving giving the flattened diamond; tile (10, 4) lands near pixel (48, 56).
     */
    private int tileToPixelX(int x, int y)
    {
        double scaledX = x * scale;
        double scaledY = y * scale;
        return CommonUtils.roundToInt(scaledX * cos45 - scaledY * sin45);
    }

    private int tileToPixelY(int x, int y)
    {
        double scaledX = x * scale;
        double scaledY = y * scale;
        return CommonUtils.roundToInt((scaledX * sin45 + scaledY * cos45) * 0.5D);
    }

    /**
     * Near-corner y of the node on screen, shifted by frameCount.
     */
    private int getScreenTop(SceneNode node)
    {
        return worldToScreenY(node.originY + node.frameCount);
    }

    /**
     * Culls against the design screen before drawing: the sprite is skipped when, placed by its
     * offsets, it lies wholly above or to the left of the screen or starts past designHeight or
     * designWidth.
     */
    private static void drawSpriteNoFlip(int texId, int posX, int posY)
    {
        int y = posY - TextureManager.getOffsetY(texId);
        if(TextureManager.getHeight(texId) + y >= 0 && y <= TextRenderer.designHeight)
        {
            int x = posX - TextureManager.getOffsetX(texId);
            if(TextureManager.getWidth(texId) + x >= 0 && x <= TextRenderer.designWidth)
                TextureManager.draw(texId, posX, posY);
        }
    }

    /**
     * Builds one border piece. id picks the row in localSizes and the group of four entries in ids
     * and flip; type 0 to 3 picks the side, meaning the pair of columns in localOffsets and the
     * entry within the group. The negated offsets become pixel shifts in frameIndex and
     * frameCount. For addTile(1, 0, 9, 1), sizes {1, 8} become an 8-by-1 footprint because type 0
     * is horizontal, offsets (0, 6) give frameIndex 0 and frameCount -6, and ids[4] selects 1393.
     */
    private void addTile(int id, int type, int gx, int gy)
    {
        int localOffsets[][] = {
            {
                0, 6, -3, 4, 3, 4, 0, 6
            }, {
                0, 6, -3, 4, 3, 4, 0, 6
            }, {
                7, 7, -6, 8, 7, 6, 6, 8
            }, {
                7, 4, 0, 8, 7, 3, 0, 8
            }
        };
        // For types 0 and 2 the two values are swapped into boundRight and boundBottom, so the
        // longer span runs along x.
        int localSizes[][] = {
            {
                1, 1
            }, {
                1, 8
            }, {
                1, 1
            }, {
                1, 1
            }
        };
        float posX = -localOffsets[id][type * 2];
        float posY = -localOffsets[id][type * 2 + 1];
        SceneNode node = new SceneNode();
        node.layerIndex = 2;
        int ids[] = {
            1394, 1394, 1394, 1394, 1393, 1393, 1393, 1393, 1395, 1397, 
            1396, 1397, 1395, 1397, 1396, 1397
        };
        node.clipIndex = ids[id * 4 + type];
        int flip[] = {
            0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 
            0, 0, 0, 2, 0, 0
        };
        // Flip value 2 mirrors the sprite. Flag 1 is always set, so border tiles survive
        // clearParkLayer.
        node.flags = flip[id * 4 + type] | 1;
        int sx = gx;
        int sy = gy;
        int depthX = localSizes[id][0];
        int depthY = localSizes[id][1];
        if(type == 0 || type == 2)
        {
            node.boundLeft = sx;
            node.boundTop = sy;
            node.boundRight = depthY;
            node.boundBottom = depthX;
        } else
        {
            node.boundLeft = sx;
            node.boundTop = sy;
            node.boundRight = depthX;
            node.boundBottom = depthY;
        }
        node.frameIndex = (short)(int)posX;
        node.frameCount = (short)(int)posY;
        // Sides 1 and 2 sort in band 256, after nodes in bands 0 to 4; sides 0 and 3 sort in band
        // 4.
        if(type == 1 || type == 2)
            node.alpha = 256;
        else
            node.alpha = 4;
        addObject(node);
    }

    /**
     * Sets up only the pane, at (0, 0) with the given size; initialize must run before any build
     * or draw call, because the lists and scale are created there.
     */
    public MapLayer(int i, int j, int k, int width, int height)
    {
        super(0, 0, width, height);
        halfWidth = TextRenderer.designWidth >> 1;
        halfHeight = TextRenderer.designHeight >> 1;
        lastPick = 0;
    }

    /**
     * Converts a projected map pixel to a pane pixel by subtracting the truncated scroll offset
     * and offsetX2.
     */
    private int worldToScreenX(int x)
    {
        return toScreenX(offsetX) + x;
    }

    /**
     * Projects the node's near corner (boundLeft, boundTop) into originX and originY and its far
     * corner into width and height. It then appends the node, counts it in visibleCount when flag
     * 1 is set, and moves it forward past every node it sorts before. Each add costs up to one
     * swap per node already present.
     */
    private void addObject(SceneNode object)
    {
        object.originX = tileToPixelX(object.boundLeft, object.boundTop);
        object.originY = tileToPixelY(object.boundLeft, object.boundTop);
        object.width = tileToPixelX(object.boundLeft + object.boundRight, object.boundTop + object.boundBottom);
        object.height = tileToPixelY(object.boundLeft + object.boundRight, object.boundTop + object.boundBottom);
        objects.push(object);
        if(object.hasFlag(1))
            visibleCount++;
        int pos = objects.size() - 1;
        if(objects.size() > 1)
        {
            int scanIdx;
            for(scanIdx = objects.size() - 2; scanIdx >= 0 && isBefore(object, getObject(scanIdx)); scanIdx--)
            {
                objects.swap(scanIdx, pos);
                pos = scanIdx;
            }

        }
    }

    /**
     * Shared by worldToScreenX and fromWorldX: returns the negative of the truncated x plus
     * offsetX2.
     */
    private int toScreenX(float x)
    {
        return -((int)x + offsetX2);
    }

    private int worldToScreenY(int y)
    {
        return getScreenOriginY() + y;
    }

    /**
     * Same culling as drawSpriteNoFlip, but a mirrored sprite is anchored from its other side, so
     * its left edge is posX minus (width - offsetX). With width 20, offsetX 5 and posX 100, the
     * left edge is 95 unmirrored and 85 mirrored.
     */
    private static void drawSprite(int texId, int posX, int posY, boolean flip)
    {
        int y = posY - TextureManager.getOffsetY(texId);
        if(TextureManager.getHeight(texId) + y >= 0 && y <= TextRenderer.designHeight)
        {
            int x;
            if(flip)
                x = posX - (TextureManager.getWidth(texId) - TextureManager.getOffsetX(texId));
            else
                x = posX - TextureManager.getOffsetX(texId);
            if(TextureManager.getWidth(texId) + x >= 0 && x <= TextRenderer.designWidth)
                TextureManager.draw(texId, posX, posY, flip, 0);
        }
    }

    /**
     * Far-corner y of the node on screen, shifted by frameCount.
     */
    private int getScreenBottom(SceneNode node)
    {
        return worldToScreenY(node.height + node.frameCount);
    }

    private SceneNode getObject(int i)
    {
        return (SceneNode)objects.get(i);
    }

    /**
     * Full tile-to-pane conversions, used by the outline and fill branches and by the cursor.
     */
    private int screenY(int x, int y)
    {
        return worldToScreenY(tileToPixelY(x, y));
    }

    private int screenX(int x, int y)
    {
        return worldToScreenX(tileToPixelX(x, y));
    }

    /**
     * Runs once per input update. cursorState follows the touch only while GameConfig.inputClaimed
     * is false, going from 0 to 1 on a new touch and back to 0 when no touch is active. Views are
     * then asked to syncSprite from the end of sprites backward. The first one that returns 0 has
     * its tile tried with tryFocusTile, and lastPick is returned at once whatever that decides, so
     * views nearer the front are not synced that time. Otherwise the pane's own event is returned.
     */
    public final int handleMapInput()
    {
        if(!GameConfig.inputClaimed)
        {
            if(cursorState == 0)
            {
                if(TouchTracker.isTouchStarted())
                    cursorState = 1;
            } else
            if(cursorState == 1 && !TouchTracker.isTouchActive())
                cursorState = 0;
        }
        int result;
        for(int i = sprites.size() - 1; i >= 0; i--)
        {
            SceneNodeView view = getSprite(i);
            if(view.syncSprite() == 0)
            {
                tryFocusTile(view.boundLeft, view.boundTop);
                result = lastPick;
                return result;
            }
        }

        result = super.updateAndGetEvent();
        // A tile pick happens only when the pane result is 16777215 or 16777214 and a tap was
        // detected.
        if((result == 16777215 || result == 16777214) && TouchTracker.isTapDetected())
        {
            // Turns the touch point back into tile coordinates
            int touchX = (int)TouchTracker.getStartPos().x;
            int touchY = (int)TouchTracker.getStartPos().y;
            int localX = fromWorldX(touchX);
            int localY = fromWorldY(touchY);
            // Inverse of the projection. With cos45 equal to sin45 and scale at 8 / cos45, tileX
            // works out to about (localX + 2 * localY) / 16 and tileY to (2 * localY - localX) /
            // 16; pixel (48, 56) gives back tile (10, 4).
            int tileX = CommonUtils.roundToInt((localX * negCos45 - localY * 2D * negSin45) / scale);
            int touchX2 = (int)TouchTracker.getStartPos().x;
            int touchY2 = (int)TouchTracker.getStartPos().y;
            int localX2 = fromWorldX(touchX2);
            int localY2 = fromWorldY(touchY2);
            double rotatedX = localX2 * negSin45;
            // When the tile is accepted, tryFocusTile has already moved the engine there, and
            // lastPick is reported instead of the pane result.
            if(tryFocusTile(tileX, CommonUtils.roundToInt((localY2 * 2D * negCos45 + rotatedX) / scale)))
                result = lastPick;
        }
        return result;
    }

    @Override
    public final int getScrollbarThickness()
    {
        // Twice the parent's thickness.
        return super.getScrollbarThickness() << 1;
    }

    /**
     * Must run first. It resets the counts, sets scale so one tile step is 8 pixels along each
     * rotated axis, creates both lists and a viewport the size of the design screen, sizes the
     * scroll area for a zero-sized map (just the 200-pixel margins) and centres on tile (0, 0).
     */
    public final void initialize()
    {
        mapWidth = 0;
        mapHeight = 0;
        visibleCount = 0;
        scale = 8D / cos45;
        objects = new ObjectList();
        sprites = new ObjectList();
        viewport = new large.dk.progressivemedia.skeleton.button.SceneNode(0, 0, TextRenderer.designWidth, TextRenderer.designHeight);
        addItem(viewport, false);
        getClipRect();
        scrollbarColor = 0x808080;
        centerOn(0, 0);
    }

    @Override
    public final void dispose()
    {
        visibleCount = 0;
        for(int i = 0; i < objects.size(); i++)
            getObject(i).update();

        objects.clear();
        sprites.clear();
        objects = null;
        sprites = null;
        viewport = null;
        super.dispose();
    }

    /**
     * Lays the fixed frame of the map, and every node added here carries flag 1, so clearParkLayer
     * keeps it. It sets the tile rectangle to 216 by 180 starting at (-17, -17) but does not
     * resize the scroll area; buildParkLayer does that.
     */
    public final void buildBaseLayer()
    {
        mapWidth = 216;
        mapHeight = 180;
        originX = -17;
        originY = -17;
        // 12 columns, at x = -17, 1, ..., 181. h is 145, so the bottom blocks sit at rows 145 and
        // 127, and the layer 14 edge strip sits at row 162, the last row of the rectangle.
        for(int x = originX; x < originX + mapWidth; x += 18)
        {
            int y = originY;
            int h = (originY + mapHeight) - 18;
            SceneNode node = new SceneNode();
            node.layerIndex = 1;
            node.alpha = 0;
            node.clipIndex = 1494;
            node.setFlag(1);
            node.boundLeft = x;
            node.boundTop = y;
            node.boundRight = 18;
            node.boundBottom = 18;
            addObject(node);
            for(int i = 0; i < 2; i++)
            {
                SceneNode bottomBlock = new SceneNode();
                bottomBlock.layerIndex = 1;
                bottomBlock.alpha = 0;
                bottomBlock.clipIndex = 1494;
                bottomBlock.setFlag(1);
                bottomBlock.boundLeft = x;
                bottomBlock.boundTop = h - i * 18;
                bottomBlock.boundRight = 18;
                bottomBlock.boundBottom = 18;
                addObject(bottomBlock);
            }

            SceneNode edgeStrip = new SceneNode();
            edgeStrip.layerIndex = 14;
            edgeStrip.alpha = 2;
            edgeStrip.setFlag(1);
            edgeStrip.boundLeft = x;
            edgeStrip.boundTop = (h + 18) - 1;
            edgeStrip.boundRight = 18;
            edgeStrip.boundBottom = 1;
            addObject(edgeStrip);
        }

        // Blocks for rows 1 through 127, in steps of 18, in the left column at x -17 and the right
        // column at x 181.
        for(int y = originY + 18; y < (originY + mapHeight) - 18; y += 18)
        {
            int x = originX;
            int w = (originX + mapWidth) - 18;
            SceneNode node = new SceneNode();
            node.layerIndex = 1;
            node.alpha = 0;
            node.clipIndex = 1494;
            node.setFlag(1);
            node.boundLeft = x;
            node.boundTop = y;
            node.boundRight = 18;
            node.boundBottom = 18;
            addObject(node);
            SceneNode rightBlock = new SceneNode();
            rightBlock.layerIndex = 1;
            rightBlock.alpha = 0;
            rightBlock.clipIndex = 1494;
            rightBlock.setFlag(1);
            rightBlock.boundLeft = w;
            rightBlock.boundTop = y;
            rightBlock.boundRight = 18;
            rightBlock.boundBottom = 18;
            addObject(rightBlock);
        }

        // Ten strips at x 198, the last column, mirrored through flag 2.
        for(int yy = originY; yy < originY + mapHeight; yy += 18)
        {
            SceneNode node = new SceneNode();
            node.layerIndex = 14;
            node.alpha = 2;
            node.setFlag(1);
            node.boundLeft = (originX + mapWidth) - 1;
            node.boundTop = yy;
            node.boundRight = 1;
            node.boundBottom = 18;
            node.setFlag(2);
            addObject(node);
        }

        // Pieces around columns 87 to 96, in rows 145 to 147, frame a gap that the layer 13 strip
        // fills at columns 89 to 94; the bottom border below is split at the same gap.
        addTile(3, 1, 87, 145);
        addTile(0, 3, 87, 146);
        addTile(2, 3, 87, 147);
        addTile(0, 2, 87, 147);
        addTile(0, 2, 88, 147);
        addTile(3, 0, 96, 145);
        addTile(0, 1, 96, 146);
        addTile(2, 2, 96, 147);
        addTile(0, 2, 95, 147);
        SceneNode gapStrip = new SceneNode();
        gapStrip.layerIndex = 13;
        gapStrip.alpha = 256;
        gapStrip.clipIndex = 1390;
        gapStrip.setFlag(1);
        gapStrip.boundLeft = 89;
        gapStrip.boundTop = 146;
        gapStrip.boundRight = 6;
        gapStrip.boundBottom = 1;
        addObject(gapStrip);
        // Id 2 pieces sit at the four corners, (1, 1), (181, 1), (1, 145) and (181, 145). Runs of
        // 180 go along the top and 144 down each side, and the bottom is laid in two runs, 1 to 87
        // and 97 to 180, around the gap.
        addTile(2, 0, 1, 1);
        drawTileRow(0, 1, 1, 180);
        addTile(2, 1, 0xb5, 1);
        drawTileRow(1, 0xb5, 1, 144);
        addTile(2, 3, 1, 145);
        drawTileRow(3, 1, 1, 144);
        addTile(2, 2, 0xb5, 145);
        drawTileRow(2, 1, 145, 87);
        drawTileRow(2, 97, 145, 84);
        // One 8-by-4 strip every 8 columns, 27 across the 216 tiles, along row GameMap.mapHeight -
        // 1, sorted in band 1.
        for(int tx = originX; tx < originX + mapWidth; tx += 8)
        {
            int ty = GameMap.mapHeight - 1;
            SceneNode strip = new SceneNode();
            strip.layerIndex = 12;
            strip.alpha = 1;
            strip.setFlag(1);
            strip.boundLeft = tx;
            strip.boundTop = ty;
            strip.boundRight = 8;
            strip.boundBottom = 4;
            addObject(strip);
        }

        // Decoration footprints start 8 tiles up and to the left of the root tile. Only subObjects
        // 601 sets a layer (6, drawn with sprite 1405) and an 8-by-8 size; other kinds get neither
        // here.
        for(int i = 0; i < GameMap.decorations.size(); i++)
        {
            BlockSprite deco = (BlockSprite)GameMap.decorations.get(i);
            SceneNode node = new SceneNode();
            switch(deco.block.subObjects)
            {
            case 601: 
                node.layerIndex = 6;
                node.boundRight = 8;
                node.boundBottom = 8;
                break;
            }
            node.boundLeft = deco.getRootX() - 8;
            node.boundTop = deco.getRootY() - 8;
            node.setFlag(1);
            addObject(node);
        }
    }

    /**
     * Adds the park contents: theme slots, ride slots, building footprints and SceneNodeView
     * markers. None of them get flag 1 here, so clearParkLayer can remove them. It needs the lists
     * from initialize, and calling it twice without clearParkLayer adds every park node a second
     * time.
     */
    public final void buildParkLayer()
    {
        cursorState = 0;
        for(int i = 0; i < GameMap.themeSlots.length; i++)
        {
            SceneNode node = new SceneNode();
            node.boundRight = GameMap.themeSlots[i].getWidth();
            node.boundBottom = GameMap.themeSlots[i].getHeight();
            node.boundLeft = GameMap.themeSlots[i].getX();
            node.boundTop = GameMap.themeSlots[i].getY();
            // Slot 0 gets sprite 1392 on layer 9, moved one tile up and to the left; every other
            // slot that is not idle is outlined on layer 3.
            if(i == 0)
            {
                node.layerIndex = 9;
                node.clipIndex = 1392;
                node.boundLeft--;
                node.boundTop--;
                addObject(node);
            } else
            if(!GameMap.themeSlots[i].isIdle())
            {
                node.layerIndex = 3;
                node.clipIndex = 1383;
                addObject(node);
            }
            // Each slot also gets an undrawn layer 5 area from its min/max extent and four layer 1
            // quadrants. The quadrants use the owning ThemeBuilding's theme sprite, or 1494 when
            // there is no owner. Their size is half the area rounded down, so a 9-wide area gives
            // 4-wide quadrants at offsets 0 and 4.
            SceneNode area = new SceneNode();
            area.boundRight = (int)(GameMap.themeSlots[i].maxX - GameMap.themeSlots[i].minX);
            area.boundBottom = (int)(GameMap.themeSlots[i].maxY - GameMap.themeSlots[i].minY);
            area.boundLeft = (int)GameMap.themeSlots[i].minX;
            area.boundTop = (int)GameMap.themeSlots[i].minY;
            area.layerIndex = 5;
            addObject(area);
            ThemeBuilding owner = (ThemeBuilding)GameMap.themeSlots[i].getOwnerRef();
            for(int ty = 0; ty < 2; ty++)
            {
                for(int tx = 0; tx < 2; tx++)
                {
                    SceneNode quadrant = new SceneNode();
                    quadrant.boundRight = area.boundRight >> 1;
                    quadrant.boundBottom = area.boundBottom >> 1;
                    quadrant.boundLeft = area.boundLeft + quadrant.boundRight * tx;
                    quadrant.boundTop = area.boundTop + quadrant.boundBottom * ty;
                    quadrant.layerIndex = 1;
                    quadrant.alpha = 0;
                    if(owner != null)
                    {
                        quadrant.clipIndex = owner.getTheme().openedBy;
                    } else
                    {
                        quadrant.clipIndex = 1494;
                    }
                    addObject(quadrant);
                }

            }

            // Slots that are not built get the layer 11 overlay in band 257, which sorts after all
            // border pieces.
            if(!GameMap.themeSlots[i].isBuilt())
            {
                SceneNode lockedOverlay = new SceneNode();
                lockedOverlay.layerIndex = 11;
                lockedOverlay.alpha = 257;
                lockedOverlay.boundRight = area.boundRight;
                lockedOverlay.boundBottom = area.boundBottom;
                lockedOverlay.boundLeft = area.boundLeft;
                lockedOverlay.boundTop = area.boundTop;
                addObject(lockedOverlay);
            }
        }

        // Ride slots that are not idle are outlined on layer 4; the width (16, 6 or 4) selects
        // clipIndex.
        for(int i = 0; i < GameMap.rideSlots.length; i++)
        {
            if(!GameMap.rideSlots[i].isIdle())
            {
                SceneNode node = new SceneNode();
                node.boundRight = GameMap.rideSlots[i].getWidth();
                node.boundBottom = GameMap.rideSlots[i].getHeight();
                node.boundLeft = GameMap.rideSlots[i].getX();
                node.boundTop = GameMap.rideSlots[i].getY();
                node.layerIndex = 4;
                switch(node.boundRight)
                {
                case 16: // '\020'
                    node.clipIndex = 1385;
                    break;

                case 6: // '\006'
                    node.clipIndex = 1384;
                    break;

                case 4: // '\004'
                    node.clipIndex = 1383;
                    break;
                }
                addObject(node);
            }
        }

        // Footprints for guests, shops, staff and triggers are placed so the root tile is their
        // last tile: root 20 with anchor 4 gives boundLeft 17 and a span of 4, covering tiles 17
        // to 20. Each kind has its own layer: 7, 8, 17 and 10.
        for(int i = 0; i < StateInGame.getGuestCount(); i++)
        {
            CarouselRide ride = StateInGame.getGuest(i);
            SceneNode node = new SceneNode();
            node.layerIndex = 7;
            node.clipIndex = ride.refreshFootprint().mapModel;
            node.boundRight = (int)(ride.getAnchor().x);
            node.boundBottom = (int)(ride.getAnchor().y);
            node.boundLeft = (ride.getRootX() - node.boundRight) + 1;
            node.boundTop = (ride.getRootY() - node.boundBottom) + 1;
            addObject(node);
        }

        for(int i = 0; i < StateInGame.getObjectCount(); i++)
        {
            ShopTile shop = StateInGame.getObject(i);
            SceneNode node = new SceneNode();
            node.layerIndex = 8;
            node.clipIndex = shop.getAttraction().mapModel;
            node.boundRight = (int)(shop.getAnchor().x);
            node.boundBottom = (int)(shop.getAnchor().y);
            node.boundLeft = (shop.getRootX() - node.boundRight) + 1;
            node.boundTop = (shop.getRootY() - node.boundBottom) + 1;
            addObject(node);
        }

        for(int i = 0; i < StateInGame.getPersonCount(); i++)
        {
            StaffBuilding person = StateInGame.getPerson(i);
            SceneNode node = new SceneNode();
            node.layerIndex = 17;
            node.clipIndex = person.refreshFootprint().mapModel;
            node.boundRight = (int)(person.getAnchor().x);
            node.boundBottom = (int)(person.getAnchor().y);
            node.boundLeft = (person.getRootX() - node.boundRight) + 1;
            node.boundTop = (person.getRootY() - node.boundBottom) + 1;
            addObject(node);
        }

        for(int i = 0; i < StateInGame.getTriggerCount(); i++)
        {
            ThemeBuilding trigger = StateInGame.getTrigger(i);
            SceneNode node = new SceneNode();
            node.layerIndex = 10;
            node.clipIndex = trigger.getTheme().closedBy;
            node.boundRight = (int)(trigger.getAnchor().x);
            node.boundBottom = (int)(trigger.getAnchor().y);
            node.boundLeft = (trigger.getRootX() - node.boundRight) + 1;
            node.boundTop = (trigger.getRootY() - node.boundBottom) + 1;
            addObject(node);
        }

        // Layer 16 markers go into both lists through insertSorted. Ride and shop markers sit at
        // their slot's centre (half the slot size, rounded down, added to the tile); signs and
        // staff sit on their own tile.
        for(int i = 0; i < StateInGame.getGuestCount(); i++)
        {
            CarouselRide ride = StateInGame.getGuest(i);
            Structure slot = GameMap.getRideSlotById(ride.slot);
            SceneNodeView node = new SceneNodeView(ride);
            node.layerIndex = 16;
            node.boundLeft = ride.tileX + (slot.getWidth() >> 1);
            node.boundTop = ride.tileY + (slot.getHeight() >> 1);
            node.boundRight = 1;
            node.boundBottom = 1;
            insertSorted(node);
        }

        for(int i = 0; i < StateInGame.getObjectCount(); i++)
        {
            ShopTile shop = StateInGame.getObject(i);
            Structure slot = GameMap.getRideSlotById(shop.slot);
            SceneNodeView view = new SceneNodeView(shop);
            view.layerIndex = 16;
            view.boundLeft = shop.tileX + (slot.getWidth() >> 1);
            view.boundTop = shop.tileY + (slot.getHeight() >> 1);
            view.boundRight = 1;
            view.boundBottom = 1;
            insertSorted(view);
        }

        for(int i = 0; i < StateInGame.getSignCount(); i++)
        {
            TrashBuilding trash = StateInGame.getSign(i);
            SceneNodeView view = new SceneNodeView(trash);
            view.layerIndex = 16;
            view.boundLeft = trash.tileX;
            view.boundTop = trash.tileY;
            view.boundRight = 1;
            view.boundBottom = 1;
            insertSorted(view);
        }

        for(int i = 0; i < StateInGame.getPersonCount(); i++)
        {
            StaffBuilding person = StateInGame.getPerson(i);
            SceneNodeView view = new SceneNodeView(person);
            view.layerIndex = 16;
            view.boundLeft = person.tileX;
            view.boundTop = person.tileY;
            view.boundRight = 1;
            view.boundBottom = 1;
            insertSorted(view);
        }

        // Resizes the scroll area for the tile rectangle from buildBaseLayer, then centres on the
        // engine position, converted to tiles the same way as the cursor.
        getClipRect();
        float targetPosX = StateInGame.engine.getPosition().x;
        float targetPosY = StateInGame.engine.getPosition().y;
        centerOn((int)targetPosX / 32, (int)-targetPosY / 32);
    }

    public final void clearParkLayer()
    {
        // Keeps only flag-1 nodes, in a new list sized by visibleCount, and copies them in their
        // existing order, so the list stays sorted without a resort. The other nodes get update(),
        // sprites is emptied, and textures are released through TextureManager.unloadRange(1381,
        // 190). visibleCount stays valid because every kept node has flag 1.
        ObjectList pushVisibleNodeInstead = new ObjectList(visibleCount);
        for(int i = 0; i < objects.size(); i++)
        {
            if(getObject(i).hasFlag(1))
                pushVisibleNodeInstead.push(getObject(i));
            else
                getObject(i).update();
        }

        objects.clear();
        sprites.clear();
        objects = pushVisibleNodeInstead;
        TextureManager.unloadRange(1381, 190);
    }

    /**
     * Every map node, in draw order as maintained by addObject.
     */
    ObjectList objects;
    /**
     * Only the SceneNodeView markers, kept in the same order by insertSorted and scanned by
     * handleMapInput.
     */
    ObjectList sprites;
    /**
     * Number of flag-1 nodes added since initialize; it sets the capacity of the list
     * clearParkLayer keeps.
     */
    int visibleCount;
    /**
     * Content child of the pane; its size, set in getClipRect, is the scroll extent.
     */
    large.dk.progressivemedia.skeleton.button.SceneNode viewport;
    /**
     * 1 while a touch that started on the map is still held, otherwise 0.
     */
    int cursorState;
    /**
     * Tile rectangle of the base map, set by buildBaseLayer and read by getClipRect and
     * drawTileRow.
     */
    int originX;
    int originY;
    int mapWidth;
    int mapHeight;
    /**
     * Pixel positions of the map's left and top corners, less the 100-pixel margin; every
     * world-to-screen conversion subtracts them.
     */
    int offsetX2;
    int offsetY2;
    int viewWidth;
    int viewHeight;
    /**
     * 8 / cos45, so each tile step is 8 pixels along the rotated axes.
     */
    double scale;
    /**
     * Value handleMapInput returns after a pick; the constructor sets it to 0.
     */
    int lastPick;

    /**
     * 0.78539816339744828 is pi/4; the negative-angle values are read only by the tap inverse in
     * handleMapInput.
     */
    static
    {
        sin45 = Math.sin(0.78539816339744828D);
        cos45 = Math.cos(0.78539816339744828D);
        negSin45 = Math.sin(-0.78539816339744828D);
        negCos45 = Math.cos(-0.78539816339744828D);
    }


}
