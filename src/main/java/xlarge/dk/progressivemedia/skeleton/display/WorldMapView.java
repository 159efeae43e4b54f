/*
 * Shows the park as a scrolling isometric overview map. The view collects drawable map items,
 * keeps them in depth order, paints them each frame and turns a tap on the map into a camera move.
 * initialize creates the item lists and the content node and must run first. isOverflowingX then
 * adds the fixed border, fence, gate and scenery items, marked persistent with flag 1.
 * isOverflowingY adds the per-session slot areas, buildings and actor markers, resizes the
 * scrollable content and centres the view on the camera. isOutOfBoundsX later drops the items that
 * lack flag 1, along with every marker, so the session part can be built again; destroy tears
 * everything down. Every item passes through addItem, which places it in the shared list by
 * priority and then by vertical centre, so renderTree can paint in list order.
 */
package xlarge.dk.progressivemedia.skeleton.display;

import xlarge.dk.progressivemedia.device.FrameTimer;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.util.FixedMath;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.territory.QueueRide;
import xlarge.dk.progressivemedia.skeleton.territory.ShopBuilding;
import xlarge.dk.progressivemedia.skeleton.territory.StaffBuilding;
import xlarge.dk.progressivemedia.skeleton.territory.ThemeStatue;
import xlarge.dk.progressivemedia.skeleton.territory.Territory;
import xlarge.dk.progressivemedia.skeleton.territory.TrashBin;
import xlarge.dk.progressivemedia.skeleton.territory.Unit;
import xlarge.dk.progressivemedia.skeleton.territory.Wall;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;
import xlarge.dk.progressivemedia.skeleton.widget.Node;
import xlarge.dk.progressivemedia.skeleton.widget.ScrollPanel;
import xlarge.dk.progressivemedia.gfx.Graphics;

/**
 * A scroll panel whose single content child is sized to the projected map, so scrolling moves over
 * isometric pixel space and not over tiles.
 */
public final class WorldMapView extends ScrollPanel {

    @Override
    public final int getScrollbarThickness() {
        // The shift doubles the inherited scrollbar thickness, for example from 4 to 8.
        return super.getScrollbarThickness() << 1;
    }

    /**
     * All drawable FlaggedObjects, markers included, kept sorted by sortsBefore so that index
     * order is paint order.
     */
    ObjectList items;
    /**
     * Only the ActorView markers, held in the same sort order so updateBounds can scan them from
     * the back.
     */
    ObjectList markers;
    /**
     * Counts the items added with flag 1. isOutOfBoundsX uses it as the starting capacity of the
     * list it keeps; destroy and initialize reset it.
     */
    int persistentCount;
    Node content;
    /**
     * Map rectangle in tile units, with the top corner at (mapX, mapY). getContentRect projects it
     * into pixels.
     */
    int mapX;
    int mapY;
    int mapWidth;
    int mapHeight;
    /**
     * Static, so each new instance overwrites these halves of the design resolution.
     */
    private static int halfScreenWidth;
    private static int halfScreenHeight;
    /**
     * Projected bounding box of the map with a 100-pixel margin on every side. contentLeft and
     * contentTop can be negative.
     */
    int contentWidth;
    int contentLeft;
    int contentTop;
    int contentHeight;
    /**
     * Pixels per tile before the 45-degree rotation. initialize sets it to 8 / cos 45, which makes
     * a one-tile step along X move 8 pixels sideways and 4 pixels down.
     */
    double scale;
    /**
     * Colour per item kind, read with item.kind as the index for outlined kinds 3 and 4 and for
     * filled kinds that reach the default branch. Its 19 entries cover kinds 0 to 18.
     */
    public static final int colorPalette[] =
    {
        13421772, 2522880, 15455611, 16748544, 16777215, 16748544, 32768, 16711680, 16776960, 10706722, 
        16777215, 16777215, 8421504, 16776960, 15455611, 15455611, 16776960, 255, 16711935
    };
    private static final double SIN_45;
    private static final double COS_45;
    private static final double SIN_NEG_45;
    private static final double COS_NEG_45;
    // 1 while a single touch is held outside of a gesture
    int touchState;
    /**
     * Returned by updateBounds when the map itself has handled the input. The constructor sets it
     * to 0.
     */
    int handledResult;

    /**
     * x, y and depth are not used. The panel is placed at 0,0 with the given size.
     */
    public WorldMapView(int x, int y, int depth, int width, int height)
    {
        super(0, 0, width, height);
        halfScreenWidth = Graphics.designWidth >> 1;
        halfScreenHeight = Graphics.designHeight >> 1;
        this.handledResult = 0;
    }

    /**
     * Projects the map rectangle's corners. Raising tileY lowers isoX, so the left edge comes from
     * the corner (mapX, mapY + mapHeight) and the top edge from (mapX, mapY). With initialize's
     * scale and a 216 by 180 map at (-17, -17): left = -1440 - 100 = -1540, top = -136 - 100 =
     * -236, width = 1728 + 1440 + 200 = 3368, height = 1584 + 200 = 1784.
     */
    private void getContentRect()
    {
        this.contentLeft = isoX(this.mapX, this.mapY + this.mapHeight) - 100;
        this.contentTop = isoY(this.mapX, this.mapY) - 100;
        this.contentWidth = isoX(this.mapWidth, 0) - isoX(0, this.mapHeight) + 200;
        this.contentHeight = isoY(this.mapWidth, this.mapHeight) - isoY(0, 0) + 200;
        this.content.setWidth(this.contentWidth);
        this.content.setHeight(this.contentHeight);
        // Lays the children out again so the panel picks up the new content size before the scroll
        // offsets are used.
        layoutChildren();
    }

    private int getScrollRangeX()
    {
        // Gives the screen Y at which projected y = 0 lands, found by removing the vertical scroll
        // offset and the content top.
        return -((int)this.offsetY + this.contentTop);
    }

    /**
     * Called with offsetX, this gives the screen X of projected x = 0. It is the horizontal
     * counterpart of getScrollRangeX.
     */
    private int toScreenY(float value)
    {
        return -((int)value + this.contentLeft);
    }

    /**
     * Screen X of the item's near (top) diamond corner plus its pixel offset. Kinds 2 and 16 use
     * this corner as their anchor.
     */
    private int screenOriginX(FlaggedObject item)
    {
        return toScreenX(item.x + item.offsetX);
    }

    /**
     * Lays border pieces along a straight run of length tiles, along X for dir 0 and 2 and along Y
     * for dir 1 and 3. Maps at least 8 tiles wide use 8-tile pieces from tile set 1; narrower maps
     * use 1-tile pieces from set 0.
     */
    private void drawTiles(int dir, int x, int y, int length)
    {
        int tailStep = 8;
        int tailCount = 1;
        int step;
        int tileSet;
        if (this.mapWidth < 8)
        {
            step = 1;
            tileSet = 0;
        }
        else
        {
            step = 8;
            tileSet = 1;
        }
        // Example: drawTiles(0, 1, 1, 180) on a 216-wide map gives 22 full pieces covering tiles 1
        // to 176 and leaves a rest of 4.
        int fullCount = length / step;
        int rest = length % step;
        int alongX;
        if ((dir == 0) || (dir == 2))
            alongX = 1;
        else
            alongX = 0;
        int tile;
        for (tile = 0; tile < fullCount; tile++)
        {
            int tileX;
            int tileY;
            if (alongX != 0)
            {
            	 tileX = tile * step + x;	
				 tileY = y;
            }
            else {
            	tileY = tile * step + y;
            	tileX = x;
            }
            addTileItem(tileSet, dir, tileX, tileY);
        }
        if (rest != 0)
        {
            // A run of 8 tiles or more covers its remainder with one extra 8-tile piece that ends
            // exactly at the run's end and overlaps the one before. In the example it starts at 1
            // + 180 - 8 = 173. A shorter run fills its rest with that many 1-tile pieces.
            if (length >= 8)
            {
                tileSet = 1;
            }
            else
            {
                tailStep = 1;
                tailCount = rest;
                tileSet = 0;
            }
            // fill the remainder backwards from the end of the run
            for (tile = 0; tile < tailCount; tile++)
            {
                int tileX;
                int tileY;
                if (alongX != 0)
                {
					tileX = x + length - (tile + 1) * tailStep;	
					tileY = y;
                }
                else {
                	tileY = y + length - (tile + 1) * tailStep;
                	tileX = x;					
                }
                addTileItem(tileSet, dir, tileX, tileY);
            }
        }
    }

    /**
     * Culls against the design screen before drawing. The aux values are subtracted from the
     * position to give the image's top-left. When mirrored, the horizontal offset is measured from
     * the right edge (width - aux), so the culling box matches the flipped image.
     */
    private static void drawSprite(int spriteId, int x, int y, boolean mirrored)
    {
        int dy = y - TextureManager.getAuxB(spriteId);
        if ((TextureManager.getHeight(spriteId) + dy >= 0) && (dy <= Graphics.designHeight))
        {
            int dx;
            if (mirrored)
                dx = x - (TextureManager.getWidth(spriteId) - TextureManager.getAux(spriteId));
            else
                dx = x - TextureManager.getAux(spriteId);
            if ((TextureManager.getWidth(spriteId) + dx >= 0) && (dx <= Graphics.designWidth))
            	TextureManager.draw(spriteId, x, y, mirrored, 0);
        }
    }

    /**
     * Appends the marker to both lists and then moves it back in the markers list while it sorts
     * before its neighbour. This is one insertion-sort step, so the list stays ordered as long as
     * it was ordered before.
     */
    private void insertMarker(ActorView marker)
    {
        addItem(marker);
        this.markers.push(marker);
        int current = this.markers.size() - 1;
        if (this.markers.size() > 1)
            for (int index = this.markers.size() - 2; index >= 0; index--)
            {
                // sortsBefore is strict, so a marker with an equal key stops behind the earlier
                // ones, and markers with equal keys keep the order in which they were added.
                if (!sortsBefore(marker, getMarker(index)))
                    return;
                this.markers.swap(index, current);
                current = index;
            }
    }

    // orders by priority, then by the vertical centre on screen
    private static boolean sortsBefore(FlaggedObject first, FlaggedObject second)
    {
        return (first.priority < second.priority) || ((first.priority == second.priority) && (first.y + (first.height - first.y >> 1) < second.y + (second.height - second.y >> 1)));
    }

    /**
     * Despite its name, this returns the screen X of the item's far (bottom) corner, taken from
     * the projected value stored in width plus offsetX.
     */
    private int screenRight(FlaggedObject item)
    {
        return toScreenX(item.width + item.offsetX);
    }

    /**
     * The same screen cull as drawSprite, without mirroring.
     */
    private static void drawSimple(int spriteId, int x, int y)
    {
        int dy = y - TextureManager.getAuxB(spriteId);
        if ((TextureManager.getHeight(spriteId) + dy >= 0) && (dy <= Graphics.designHeight))
        {
            int dx = x - TextureManager.getAux(spriteId);
            if ((TextureManager.getWidth(spriteId) + dx >= 0) && (dx <= Graphics.designWidth))
            	TextureManager.draw(spriteId, x, y);
        }
    }

    /**
     * Screen Y of the near corner plus offsetY, paired with screenOriginX.
     */
    private int screenLeft(FlaggedObject item)
    {
        return toScreenYFromWorld(item.y + item.offsetY);
    }

    /**
     * Builds one kind-2 border piece. Sprite, mirror flag and pixel offset come from tables
     * indexed by tile set and direction: sprites and flags by tileSet * 4 + dir, offsets by
     * tileSet * 8 + dir * 2. The offsets are negated. Example: tileSet 1, dir 0 reads offsets 8
     * and 9, which are 0 and 6, giving offsetX 0 and offsetY -6. It also reads sizes 2 and 3,
     * which are 1 and 8, so spanX = 8 and spanY = 1.
     */
    private void addTileItem(int tileSet, int dir, int x, int y)
    {
        int[] offsets =
        {
            0, 6, -3, 4, 3, 4, 0, 6, 0, 6, 
            -3, 4, 3, 4, 0, 6, 7, 7, -6, 8, 
            7, 6, 6, 8, 7, 4, 0, 8, 7, 3, 
            0, 8
        };
        int[] sizes =
        {
            1, 1, 1, 8, 1, 1, 1, 1
        };
        short dx = (short)(int)(-1.0F * offsets[(tileSet * 4 * 2 + dir * 2 + 0)]);
        short dy = (short)(int)(-1.0F * offsets[(tileSet * 4 * 2 + dir * 2 + 1)]);
        FlaggedObject item = new FlaggedObject();
        item.kind = 2;
        item.spriteId = (new int[]
        {
            1394, 1394, 1394, 1394, 1393, 1393, 1393, 1393, 1395, 1397, 
            1396, 1397, 1395, 1397, 1396, 1397
        })[(tileSet * 4 + dir)];
        // Bit 2 from the table makes drawSprite mirror the piece. Bit 1 is always ORed in, so
        // border pieces survive isOutOfBoundsX.
        item.flags = ((new int[]
        {
            0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 
            0, 0, 0, 2, 0, 0
        })[(tileSet * 4 + dir)] | 0x1);
        item.tileX = x;
        item.tileY = y;
        int sizeA = sizes[(tileSet * 2 + 0)];
        int sizeB = sizes[(tileSet * 2 + 1)];
        // The second size is the length along the run. It goes to spanX for runs along X and to
        // spanY for runs along Y.
        if ((dir == 0) || (dir == 2))
        {
            item.spanX = sizeB;
            item.spanY = sizeA;
        }
        else
        {
            item.spanX = sizeA;
            item.spanY = sizeB;
        }
        item.offsetX = dx;
        item.offsetY = dy;
        // Directions 1 and 2 get priority 256, which sorts them after almost every other item, so
        // they are painted over them. Directions 0 and 3 use 4.
        if ((dir == 1) || (dir == 2))
            item.priority = 256;
        else
            item.priority = 4;
        addItem(item);
    }

    private int screenBottom(FlaggedObject item)
    {
        return toScreenYFromWorld(item.height + item.offsetY);
    }

    /**
     * Stores the projected near corner in x and y and the projected far corner in width and
     * height, appends the item, then moves it back past every item it sortsBefore. Items with
     * equal keys keep the order in which they were added.
     */
    private void addItem(FlaggedObject item)
    {
        item.x = isoX(item.tileX, item.tileY);
        item.y = isoY(item.tileX, item.tileY);
        item.width = isoX(item.tileX + item.spanX, item.tileY + item.spanY);
        item.height = isoY(item.tileX + item.spanX, item.tileY + item.spanY);
        this.items.push(item);
        if (item.hasFlag(1))
            this.persistentCount += 1;
        int current = this.items.size() - 1;
        if (this.items.size() > 1)
            for (int index = this.items.size() - 2; index >= 0; index--)
            {
                if (!sortsBefore(item, getItem(index)))
                    break;
                this.items.swap(index, current);
                current = index;
            }
    }

    /**
     * Inverse of toScreenX: turns a screen X back into projected map space.
     */
    private int toLocalX(int value)
    {
        return value - toScreenY(this.offsetX);
    }

    /**
     * Inverse of toScreenYFromWorld, used to project taps back onto the map.
     */
    private int toLocalY(int value)
    {
        return value - getScrollRangeX();
    }

    private int toScreenX(int value)
    {
        return toScreenY(this.offsetX) + value;
    }

    private int toScreenYFromWorld(int value)
    {
        return getScrollRangeX() + value;
    }

    private FlaggedObject getItem(int index)
    {
        return (FlaggedObject)this.items.get(index);
    }

    /**
     * Sets the scroll offsets so that the tile's projected point lands at the centre of the view.
     * contentLeft and contentTop are removed because offsets count from the content's top-left
     * corner.
     */
    private void centerOn(int tileX, int tileY)
    {
        int worldX = isoX(tileX, tileY);
        int worldY = isoY(tileX, tileY);
        this.offsetX = (worldX + (-getWidth() >> 1) - this.contentLeft);
        this.offsetY = (worldY + (-getHeight() >> 1) - this.contentTop);
    }

    private ActorView getMarker(int index)
    {
        return (ActorView)this.markers.get(index);
    }

    /**
     * Maps a tile to a world point at 32 units per tile with Y negated, the same mapping
     * renderTree uses for the camera. Tiles strictly inside 1 to 180 by 1 to 148 whose theme slot
     * is absent or active move the engine camera there as a side effect and return true. Any other
     * tile leaves the camera alone and returns false.
     */
    private boolean isWalkable(int tileX, int tileY)
    {
        boolean walkable = true;
        Vector3 point = new Vector3(tileX * 32, -tileY * 32, 0.0F);
        Territory territory = GameMap.themeSlotAt(point);
        if ((tileX > 0) && (tileY > 0) && (tileX < 181) && (tileY < 149) && ((territory == null) || (territory.isActive())))
            ParkSession.engine.setPosition(point);
        else
            walkable = false;
        return walkable;
    }

    // isometric projection of tile coordinates
    private int isoX(int tileX, int tileY)
    {
        double scaledX = tileX * this.scale;
        double scaledY = tileY * this.scale;
        return MathUtils.roundToInt(scaledX * COS_45 - scaledY * SIN_45);
    }

    private int isoY(int tileX, int tileY)
    {
        double scaledX = tileX * this.scale;
        double scaledY = tileY * this.scale;
        return MathUtils.roundToInt((scaledX * SIN_45 + scaledY * COS_45) * 0.5D);
    }

    private int screenXOf(int tileX, int tileY)
    {
        return toScreenX(isoX(tileX, tileY));
    }

    private int screenYOf(int tileX, int tileY)
    {
        return toScreenYFromWorld(isoY(tileX, tileY));
    }

    /**
     * Handles input for the frame and returns the focus result. When GameConfig.inputConsumed is false,
     * touchState tracks whether a single touch is held, so renderTree can draw the touch cursor.
     */
    public final int updateBounds()
    {
        // Input is tracked only while no earlier handler has consumed it that frame. A press
        // starts state 1, and state 1 ends once the touch is neither pressed nor held.
        if (!GameConfig.inputConsumed)
        {
            if (this.touchState == 0)
            {
                if (GestureTracker.isPressed())
                    this.touchState = 1;
            }
            else if ((this.touchState == 1) && (!GestureTracker.isPressedOrHeld()))
                this.touchState = 0;
        }
        int result;
        // If any marker reports a sprite handle of 0, the camera moves to the first such marker
        // found from the back of the list. The method then returns handledResult at once and skips
        // panel focus and tap handling, ignoring whether the move succeeded.
        for (int index = this.markers.size() - 1; index >= 0; index--)
        {
            ActorView marker = getMarker(index);
            if (marker.getSpriteHandle() == 0)
            {
                isWalkable(marker.tileX, marker.tileY);
                result = this.handledResult;
                return result;
            }
        }
        result = super.computeFocus();
        // Only a tap that arrives when computeFocus returns one of these two values is projected
        // onto the map. Other focus results pass through unchanged.
        if (((result == 16777215) || (result == 16777214)) && GestureTracker.isTapped())
        {
            // project the tap back from screen space into tile coordinates
            int localX = toLocalX((int)GestureTracker.getStartPoint().x);
            int localY = toLocalY((int)GestureTracker.getStartPoint().y);
            // Undoes isoX and isoY: doubling localY removes the vertical halving, rotating by -45
            // degrees undoes the rotation, and dividing by scale returns tile units. Example:
            // local (16, 16) gives tileX = (16c + 32c) / (8 / c) = 3 and tileY = (32c - 16c) / (8
            // / c) = 1, where c = cos 45, matching isoX(3, 1) = isoY(3, 1) = 16.
            int tileX = MathUtils.roundToInt((localX * COS_NEG_45 - localY * 2.0D * SIN_NEG_45) / this.scale);
            localX = toLocalX((int)GestureTracker.getStartPoint().x);
            localY = toLocalY((int)GestureTracker.getStartPoint().y);
            int tileY = MathUtils.roundToInt((localY * 2.0D * COS_NEG_45 + localX * SIN_NEG_45) / this.scale);
            // The result becomes handledResult only when the tapped tile was accepted and the
            // camera moved. Otherwise the focus result is returned.
            if (isWalkable(tileX, tileY))
            	result = this.handledResult;
        }
        return result;
    }

    /**
     * Prepares for another isOverflowingY pass by keeping only flag-1 items, in their sorted
     * order, and calling update on each item it drops. The markers list is cleared as well.
     */
    public final void isOutOfBoundsX()
    {
        ObjectList kept = new ObjectList(this.persistentCount);
        for (int index = 0; index < this.items.size(); index++)
            if (getItem(index).hasFlag(1))
                kept.push(getItem(index));
            else
                getItem(index).update();
        this.items.clear();
        this.markers.clear();
        this.items = kept;
        // Textures 1381 onward, 190 of them, are released on every rebuild.
        TextureManager.unloadRange(1381, 190);
    }

    @Override
    public final void destroy()
    {
        // Every remaining item gets update before the lists are dropped. Afterwards the lists and
        // content are null, so the view cannot be used until initialize runs again.
        this.persistentCount = 0;
        for (int index = 0; index < this.items.size(); index++)
            getItem(index).update();
        this.items.clear();
        this.markers.clear();
        this.items = null;
        this.markers = null;
        this.content = null;
        super.destroy();
    }

    public static void isOutOfBoundsY()
    {
    }

    /**
     * Adds one persistent kind-15 structure, anchored at its far corner when drawn. Type 289 adds
     * nothing. Types without a case keep spriteId -1 and are still added. Rotation 90 sets flag 2,
     * so the sprite is drawn mirrored.
     */
    public final void addStructureItem(int type, int tileX, int tileY, int spanX, int spanY, int rotation)
    {
        int spriteId = -1;
        switch (type)
        {
        case 290:
            spriteId = 1400;
            break;
        case 288:
            spriteId = 1399;
            break;
        case 291:
            spriteId = 1401;
            break;
        case 292:
            spriteId = 1402;
            break;
        // Type 293 adds two pieces: a 2-tile start at the footprint origin and a 3-tile end placed
        // by tileX + spanX - 3 + 1. With tileX 10 and spanX 12, the end starts at 20. With
        // rotation 90 both pieces lie along Y.
        case 293:
        	FlaggedObject startPiece = new FlaggedObject();
            startPiece.addFlag(1);
            startPiece.kind = 15;
            startPiece.spriteId = 1406;
            if (rotation == 90)
            {
                startPiece.addFlag(2);
                startPiece.tileX = tileX;
                startPiece.tileY = tileY;
                startPiece.spanX = spanX;
                startPiece.spanY = 2;
            }
            else
            {
                startPiece.tileX = tileX;
                startPiece.tileY = tileY;
                startPiece.spanX = 2;
                startPiece.spanY = spanY;
            }
            addItem(startPiece);
            FlaggedObject endPiece = new FlaggedObject();
            endPiece.addFlag(1);
            endPiece.kind = 15;
            endPiece.spriteId = 1407;
            if (rotation == 90)
            {
                endPiece.addFlag(2);
                endPiece.tileX = tileX;
                endPiece.tileY = (tileY + spanY - 3 + 1);
                endPiece.spanX = spanX;
                endPiece.spanY = 3;
            }
            else
            {
                endPiece.tileX = (tileX + spanX - 3 + 1);
                endPiece.tileY = tileY;
                endPiece.spanX = 3;
                endPiece.spanY = spanY;
            }
            addItem(endPiece);
            return;
        case 289:
        	return; 
        case 294:
            spriteId = 1398;
        }
        FlaggedObject structure = new FlaggedObject();
        structure.addFlag(1);
        structure.kind = 15;
        structure.spriteId = spriteId;
        if (rotation == 90)
            structure.addFlag(2);
        structure.tileX = (tileX + 0);
        structure.tileY = (tileY + 0);
        structure.spanX = spanX;
        structure.spanY = spanY;
        addItem(structure);
    }

    /**
     * A one-tile, persistent kind-13 item, so it survives isOutOfBoundsX and is drawn by its far
     * corner.
     */
    public final void addMarker(int tileX, int tileY)
    {
        FlaggedObject item = new FlaggedObject();
        item.tileX = tileX;
        item.tileY = tileY;
        item.spanX = 1;
        item.spanY = 1;
        item.addFlag(1);
        item.kind = 13;
        item.spriteId = 1408;
        addItem(item);
    }

    /**
     * Paints the stretched background first, then every item in list order, so later
     * (higher-priority or lower-on-screen) items cover earlier ones. The camera pulse and the
     * touch cursor come next, and the panel's own drawing runs last.
     */
    @Override
    public final void renderTree()
    {
        // Sizes are shifted into 16.16 fixed point before FixedMath.divide gives the stretch
        // factors that fit texture 1388 to the view.
        int textureWidth = TextureManager.getWidth(1388) << 16;
        int textureHeight = TextureManager.getHeight(1388) << 16;
        int viewWidth = getWidth() << 16;
        int viewHeight = getHeight() << 16;
        int scaleX = FixedMath.divide(viewWidth, textureWidth);
        int scaleY = FixedMath.divide(viewHeight, textureHeight);
        TextureManager.draw(1388, getAbsoluteX(), getAbsoluteY(), scaleX, scaleY);
        for (int index = 0; index < this.items.size(); index++)
        {
            FlaggedObject item = (FlaggedObject)this.items.get(index);
            int spanX;
            int spanY;
            int x0;
            int y0;
            int x1;
            int y1;
            int x2;
            int y2;
            int x3;
            int fromX;
            int fromY;
            int toX;
            int toY;
            int side;
            switch (item.kind)
            {
            // Kind 2 border pieces and kind 16 actors anchor at the near corner plus offset. The
            // other sprite kinds anchor at the far corner.
            case 2:
                drawSprite(item.spriteId, screenOriginX(item), screenLeft(item), item.hasFlag(2));
                break;
            case 15:
                drawSprite(item.spriteId, screenRight(item), screenBottom(item), item.hasFlag(2));
                break;
            case 1:
            case 7:
            case 8:
            case 9:
            case 10:
            case 13:
            case 17:
                drawSimple(item.spriteId, screenRight(item), screenBottom(item));
                break;
            case 12:
                drawSimple(1389, screenRight(item), screenBottom(item));
                break;
            case 6:
                drawSimple(1405, screenRight(item), screenBottom(item));
                break;
            case 0:
                drawSimple(1386, screenRight(item), screenBottom(item));
                break;
            // Kind 11 draws the same sprite twice, once plain and once mirrored, at the same
            // anchor.
            case 11:
                drawSimple(1404, screenRight(item), screenBottom(item));
                drawSprite(1404, screenRight(item), screenBottom(item), true);
                break;
            case 14:
                drawSprite(1391, screenRight(item), screenBottom(item), item.hasFlag(2));
                break;
            // Kind 16 items are ActorViews. This only moves their sprite to the projected anchor
            // and does not draw them here.
            case 16:
                ((ActorView)item).moveSprite(screenOriginX(item), screenLeft(item));
                break;
            // Kinds 3 and 4 outline the footprint diamond. Its corners are the top (origin), right
            // (+spanX), bottom (+spanX, +spanY) and left (+spanY). Each corner is pulled 1 pixel
            // inward so that neighbouring outlines do not overlap.
            case 3:
            case 4:
            {
                int color = colorPalette[item.kind];
                int tileX = item.tileX;
                int tileY = item.tileY;
                spanX = item.spanX;
                spanY = item.spanY;
                x0 = screenXOf(tileX, tileY);
                y0 = screenYOf(tileX, tileY) + 1;
                x1 = screenXOf(tileX + spanX, tileY) - 1;
                y1 = screenYOf(tileX + spanX, tileY);
                x2 = screenXOf(tileX + spanX, tileY + spanY);
                y2 = screenYOf(spanX + tileX, tileY + spanY) - 1;
                x3 = screenXOf(tileX, tileY + spanY) + 1;
                int y3 = screenYOf(tileX, spanY + tileY);
                Graphics.setColorRgb(color);
                fromX = x0;
                fromY = y0;
                toX = x1;
                toY = y1;
                // outline the slot one edge at a time
                for (side = 0; side < 4; side++)
                {
                    Graphics.drawLine(fromX, fromY, toX, toY);
                    fromX = toX;
                    fromY = toY;
                    // After each edge, the end point becomes the next start. The targets go right,
                    // then bottom, then left, then back to the top, so four passes close the
                    // diamond.
                    switch (side)
                    {
                    case 0:
                        toX = x2;
                        toY = y2;
                        break;
                    case 1:
                        toX = x3;
                        toY = y3;
                        break;
                    case 2:
                        toX = x0;
                        toY = y0;
                    }
                }
                break;
            }
            // Kind 5 areas are added for sorting but never painted.
            case 5:
                break;
            // Any kind without a case is filled in its palette colour as two triangles that share
            // the top-to-bottom diagonal. Such a kind must be below 19 to index colorPalette.
            default:
            {
            	int color = colorPalette[item.kind];
                int tileX = item.tileX;
                int tileY = item.tileY;
                spanX = item.spanX;
                spanY = item.spanY;
                x0 = screenXOf(tileX, tileY);
                y0 = screenYOf(tileX, tileY);
                x1 = screenXOf(tileX + spanX, tileY);
                y1 = screenYOf(tileX + spanX, tileY);
                x2 = screenXOf(tileX + spanX, tileY + spanY);
                y2 = screenYOf(spanX + tileX, tileY + spanY);
                x3 = screenXOf(tileX, tileY + spanY);
                int y3 = screenYOf(tileX, tileY + spanY);
                Graphics.setColorRgb(color);
                Graphics.fillTriangle(x0, y0, x1, y1, x2, y2);
                Graphics.fillTriangle(x0, y0, x3, y3, x2, y2);
            	}
            }
        }
        // Converts the engine eye position to tiles with the same 32-unit, Y-negated mapping as
        // isWalkable, so the pulse sits on the tile last chosen by a tap.
        int cameraTileX = (int)ParkSession.engine.getEyePosition().x / 32;
        int cameraTileY = (int)-ParkSession.engine.getEyePosition().y / 32;
        int cameraX = screenXOf(cameraTileX, cameraTileY);
        int cameraY = screenYOf(cameraTileX, cameraTileY);
        // phase runs from 0 to 1 each second, and sin(phase * pi) rises from 0 to 1 and back to 0.
        // At 500 ms, bounce is 1, so texture 1382 has alpha 0 and texture 1381 is raised 15
        // pixels.
        float phase = FrameTimer.getElapsed() % 1000L / 1000.0F;
        float bounce = (float)Math.sin(phase * 3.141592653589793D);
        TextureManager.draw(1382, cameraX, cameraY, false, 0, 255 - (int)(255.0F * bounce));
        TextureManager.draw(1381, cameraX, cameraY - (int)(15.0F * bounce));
        // The touch cursor is drawn 9 pixels below the current primary touch point for as long as
        // updateBounds keeps touchState at 1.
        if (this.touchState == 1)
        {
            Vector2 touchPoint = GestureTracker.getPrimaryPoint();
            TextureManager.draw(1382, (int)touchPoint.x, 9 + (int)touchPoint.y, 131072);
        }
        super.renderTree();
    }

    /**
     * Must run before the builders and the input and draw methods, since they all use the lists,
     * content and scale set here. With the map still empty, getContentRect gives a 200 by 200
     * content that isOverflowingY later replaces.
     */
    public final void initialize()
    {
        this.mapWidth = 0;
        this.mapHeight = 0;
        this.persistentCount = 0;
        this.scale = (8.0D / COS_45);
        this.items = new ObjectList();
        this.markers = new ObjectList();
        this.content = new Node(0, 0, Graphics.designWidth, Graphics.designHeight);
        addChild(this.content, false);
        getContentRect();
        this.backColor = 8421504;
        centerOn(0, 0);
    }

    /**
     * Fixes the map at 216 by 180 tiles starting at (-17, -17) and surrounds the park with 18-tile
     * ground blocks. Each of the 12 columns, from -17 to 181, gets one block on the top row and
     * two on the bottom rows (145 and 127), plus a kind-14 edge strip on row 162. All of these are
     * persistent.
     */
    public final void isOverflowingX()
    {
        int index = 0;
        this.mapWidth = 216;
        this.mapHeight = 180;
        this.mapX = -17;
        this.mapY = -17;
        for (int column = this.mapX; column < this.mapX + this.mapWidth; column += 18)
        {
            int top = this.mapY;
            int bottom = this.mapY + this.mapHeight - 18;
            FlaggedObject tile = new FlaggedObject();
            tile.kind = 1;
            tile.priority = 0;
            tile.spriteId = 1494;
            tile.addFlag(1);
            tile.tileX = column;
            tile.tileY = top;
            tile.spanX = 18;
            tile.spanY = 18;
            addItem(tile);
            for (int row = 0; row < 2; row++)
            {
                FlaggedObject lowerTile = new FlaggedObject();
                lowerTile.kind = 1;
                lowerTile.priority = 0;
                lowerTile.spriteId = 1494;
                lowerTile.addFlag(1);
                lowerTile.tileX = column;
                lowerTile.tileY = (bottom - row * 18);
                lowerTile.spanX = 18;
                lowerTile.spanY = 18;
                addItem(lowerTile);
            }
            FlaggedObject edge = new FlaggedObject();
            edge.kind = 14;
            edge.priority = 2;
            edge.addFlag(1);
            edge.tileX = column;
            // bottom moves from 145 to 163, so the strip lands on row 162, the last map row.
            bottom += 18;
            edge.tileY = (bottom - 1);
            edge.spanX = 18;
            edge.spanY = 1;
            addItem(edge);
        }
        // Fills the side blocks for rows 1 to 127, 8 rows in all, at columns -17 and 181. The top
        // and bottom rows were already placed by the column loop.
        for (int row = this.mapY + 18; row < this.mapY + this.mapHeight - 18; row += 18)
        {
            int left = this.mapX;
            int right = this.mapX + this.mapWidth - 18;
            FlaggedObject leftTile = new FlaggedObject();
            leftTile.kind = 1;
            leftTile.priority = 0;
            leftTile.spriteId = 1494;
            leftTile.addFlag(1);
            leftTile.tileX = left;
            leftTile.tileY = row;
            leftTile.spanX = 18;
            leftTile.spanY = 18;
            addItem(leftTile);
            FlaggedObject rightTile = new FlaggedObject();
            rightTile.kind = 1;
            rightTile.priority = 0;
            rightTile.spriteId = 1494;
            rightTile.addFlag(1);
            rightTile.tileX = right;
            rightTile.tileY = row;
            rightTile.spanX = 18;
            rightTile.spanY = 18;
            addItem(rightTile);
        }
        // Ten kind-14 strips, mirrored by flag 2, run down column 198, the last map column.
        for (int row = this.mapY; row < this.mapY + this.mapHeight; row += 18)
        {
            FlaggedObject edge = new FlaggedObject();
            edge.kind = 14;
            edge.priority = 2;
            edge.addFlag(1);
            edge.tileX = (this.mapX + this.mapWidth - 1);
            edge.tileY = row;
            edge.spanX = 1;
            edge.spanY = 18;
            edge.addFlag(2);
            addItem(edge);
        }
        // Entrance pieces around tiles 87 to 96 on rows 145 to 147. The 6-tile gate between them
        // covers columns 89 to 94 and has priority 256, so it is painted over lower-priority
        // items.
        addTileItem(3, 1, 87, 145);
        addTileItem(0, 3, 87, 146);
        addTileItem(2, 3, 87, 147);
        addTileItem(0, 2, 87, 147);
        addTileItem(0, 2, 88, 147);
        addTileItem(3, 0, 96, 145);
        addTileItem(0, 1, 96, 146);
        addTileItem(2, 2, 96, 147);
        addTileItem(0, 2, 95, 147);
        FlaggedObject gate = new FlaggedObject();
        gate.kind = 13;
        gate.priority = 256;
        gate.spriteId = 1390;
        gate.addFlag(1);
        gate.tileX = 89;
        gate.tileY = 146;
        gate.spanX = 6;
        gate.spanY = 1;
        addItem(gate);
        // The fence has corner pieces at (1, 1), (181, 1), (1, 145) and (181, 145), joined by
        // straight runs. The bottom run is split into 1 to 87 and 97 to 180, leaving the entrance
        // columns to the pieces above.
        addTileItem(2, 0, 1, 1);
        drawTiles(0, 1, 1, 180);
        addTileItem(2, 1, 181, 1);
        drawTiles(1, 181, 1, 144);
        addTileItem(2, 3, 1, 145);
        drawTiles(3, 1, 1, 144);
        addTileItem(2, 2, 181, 145);
        drawTiles(2, 1, 145, 87);
        drawTiles(2, 97, 145, 84);
        // One 8 by 4 kind-12 scenery strip every 8 columns along the row GameMap.mapHeight - 1,
        // which is 27 strips for a 216-tile width.
        for (int column = this.mapX; column < this.mapX + this.mapWidth; column += 8)
        {
            int row = GameMap.mapHeight - 1;
            FlaggedObject scenery = new FlaggedObject();
            scenery.kind = 12;
            scenery.priority = 1;
            scenery.addFlag(1);
            scenery.tileX = column;
            scenery.tileY = row;
            scenery.spanX = 8;
            scenery.spanY = 4;
            addItem(scenery);
        }
        for (; index < GameMap.decorations.size(); index++)
        {
            Wall wall = (Wall)GameMap.decorations.get(index);
            FlaggedObject item = new FlaggedObject();
            // Only template 601 sets a kind and span here: an 8 by 8 kind-6 block ending one tile
            // before the wall's root tile. Other walls are added with the kind and spans the new
            // object starts with.
            switch (wall.template.subObjects)
            {
            case 601:
                item.kind = 6;
                item.spanX = 8;
                item.spanY = 8;
                break;
            }
            item.tileX = (wall.getRootTileX() - 8);
            item.tileY = (wall.getRootTileY() - 8);
            item.addFlag(1);
            addItem(item);
        }
    }

    /**
     * Builds the session-dependent part of the map and resets the touch cursor state. Run it after
     * isOverflowingX and clear it with isOutOfBoundsX before running it again, since none of the
     * items set flag 1 here.
     */
    public final void isOverflowingY()
    {
        int index = 0;
        this.touchState = 0;
        for (int slot = 0; slot < GameMap.themeSlots.length; slot++)
        {
            FlaggedObject item = new FlaggedObject();
            item.spanX = GameMap.themeSlots[slot].getWidth();
            item.spanY = GameMap.themeSlots[slot].getHeight();
            item.tileX = GameMap.themeSlots[slot].getX();
            item.tileY = GameMap.themeSlots[slot].getY();
            // Slot 0 is drawn as kind 9, shifted one tile up and left. Other slots get an outline
            // only when they are not previewing.
            if (slot == 0)
            {
                item.kind = 9;
                item.spriteId = 1392;
                item.tileX -= 1;
                item.tileY -= 1;
                addItem(item);
            }
            else if (!GameMap.themeSlots[slot].isPreviewing())
            {
                item.kind = 3;
                item.spriteId = 1383;
                addItem(item);
            }
            // The unpainted kind-5 area covers the slot's min to max bounds, and the four ground
            // quarters below are cut from it. An odd span loses a tile: a span of 9 gives two
            // quarters of 4.
            FlaggedObject area = new FlaggedObject();
            area.spanX = ((int)(GameMap.themeSlots[slot].maxX - GameMap.themeSlots[slot].minX));
            area.spanY = ((int)(GameMap.themeSlots[slot].maxY - GameMap.themeSlots[slot].minY));
            area.tileX = ((int)GameMap.themeSlots[slot].minX);
            area.tileY = ((int)GameMap.themeSlots[slot].minY);
            area.kind = 5;
            addItem(area);
            ThemeStatue statue = (ThemeStatue)GameMap.themeSlots[slot].getOwner();
            for (int row = 0; row < 2; row++)
                for (int column = 0; column < 2; column++)
                {
                    FlaggedObject ground = new FlaggedObject();
                    ground.spanX = (area.spanX >> 1);
                    ground.spanY = (area.spanY >> 1);
                    ground.tileX = (area.tileX + ground.spanX * column);
                    ground.tileY = (area.tileY + ground.spanY * row);
                    ground.kind = 1;
                    ground.priority = 0;
                    // Ground quarters take their sprite from the owning statue's theme when one
                    // exists. Otherwise they use 1494, the same sprite as the border blocks.
                    if (statue != null)
                        ground.spriteId = statue.getTheme().textIndex;
                    else
                        ground.spriteId = 1494;
                    addItem(ground);
                }
            // Inactive slots get a kind-11 cover of priority 257, one above the fence and gate, so
            // it is painted over everything else on that slot.
            if (!GameMap.themeSlots[slot].isActive())
            {
                FlaggedObject lock = new FlaggedObject();
                lock.kind = 11;
                lock.priority = 257;
                lock.spanX = area.spanX;
                lock.spanY = area.spanY;
                lock.tileX = area.tileX;
                lock.tileY = area.tileY;
                addItem(lock);
            }
        }
        for (int slot = 0; slot < GameMap.rideSlots.length; slot++)
            if (!GameMap.rideSlots[slot].isPreviewing())
            {
                FlaggedObject item = new FlaggedObject();
                item.spanX = GameMap.rideSlots[slot].getWidth();
                item.spanY = GameMap.rideSlots[slot].getHeight();
                item.tileX = GameMap.rideSlots[slot].getX();
                item.tileY = GameMap.rideSlots[slot].getY();
                item.kind = 4;
                // Ride-slot outline sprites depend on width. Widths other than 4, 6 or 16 keep the
                // new object's spriteId.
                switch (item.spanX)
                {
                case 4:
                    item.spriteId = 1383;
                    break;
                case 6:
                    item.spriteId = 1384;
                    break;
                case 16:
                    item.spriteId = 1385;
                    break;
                }
                addItem(item);
            }
        for (int i = 0; i < ParkSession.getRideCount(); i++)
        {
            QueueRide guest = ParkSession.getRide(i);
            FlaggedObject item = new FlaggedObject();
            item.kind = 7;
            item.spriteId = guest.refreshTiles().mapModel;
            item.spanX = (int)guest.getAnchor().x;
            item.spanY = (int)guest.getAnchor().y;
            // Backs the footprint off from the root tile so it ends on it. With root 50 and anchor
            // span 4, tileX = 47, covering 47 to 50. The shop, staff and statue loops use the same
            // rule.
            item.tileX = (guest.getRootTileX() - item.spanX + 1);
            item.tileY = (guest.getRootTileY() - item.spanY + 1);
            addItem(item);
        }
        for (int i = 0; i < ParkSession.getShopCount(); i++)
        {
        	ShopBuilding building = ParkSession.getShop(i);
            FlaggedObject item = new FlaggedObject();
            item.kind = 8;
            item.spriteId = building.getTrack().mapModel;
            item.spanX = (int)building.getAnchor().x;
            item.spanY = (int)building.getAnchor().y;
            item.tileX = (building.getRootTileX() - item.spanX + 1);
            item.tileY = (building.getRootTileY() - item.spanY + 1);
            addItem(item);
        }
        for (int i = 0; i < ParkSession.getStaffCount(); i++)
        {
            StaffBuilding person = ParkSession.getStaff(i);
            FlaggedObject item = new FlaggedObject();
            item.kind = 17;
            item.spriteId = person.getQueue().mapModel;
            item.spanX = (int)person.getAnchor().x;
            item.spanY = (int)person.getAnchor().y;
            item.tileX = (person.getRootTileX() - item.spanX + 1);
            item.tileY = (person.getRootTileY() - item.spanY + 1);
            addItem(item);
        }
        for (int i = 0; i < ParkSession.getStatueCount(); i++)
        {
        	ThemeStatue ride = ParkSession.getStatue(i);
            FlaggedObject item = new FlaggedObject();
            item.kind = 10;
            item.spriteId = ride.getTheme().fontIndex;
            item.spanX = (int)ride.getAnchor().x;
            item.spanY = (int)ride.getAnchor().y;
            item.tileX = (ride.getRootTileX() - item.spanX + 1);
            item.tileY = (ride.getRootTileY() - item.spanY + 1);
            addItem(item);
        }
        // Ride and shop markers sit at the centre of their ride slot, using half its width and
        // height. Trash-bin and staff markers sit on their own tile.
        for (int i = 0; i < ParkSession.getRideCount(); i++)
        {
            QueueRide guest = ParkSession.getRide(i);
            Unit rideSlot = GameMap.findRideSlotById(guest.slot);
            ActorView marker = new ActorView(guest);
            marker.kind = 16;
            marker.tileX = (guest.tileX + (rideSlot.getWidth() >> 1));
            marker.tileY = (guest.tileY + (rideSlot.getHeight() >> 1));
            marker.spanX = 1;
            marker.spanY = 1;
            insertMarker(marker);
        }
        for (int i = 0; i < ParkSession.getShopCount(); i++)
        {
        	ShopBuilding building = ParkSession.getShop(i);
            Unit rideSlot = GameMap.findRideSlotById(building.slot);
            ActorView marker = new ActorView(building);
            marker.kind = 16;
            marker.tileX = (building.tileX + (rideSlot.getWidth() >> 1));
            marker.tileY = (building.tileY + (rideSlot.getHeight() >> 1));
            marker.spanX = 1;
            marker.spanY = 1;
            insertMarker(marker);
        }
        for (int i = 0; i < ParkSession.getTrashBinCount(); i++)
        {
        	TrashBin bin = ParkSession.getTrashBin(i);
            ActorView marker = new ActorView(bin);
            marker.kind = 16;
            marker.tileX = bin.tileX;
            marker.tileY = bin.tileY;
            marker.spanX = 1;
            marker.spanY = 1;
            insertMarker(marker);
        }
        for (; index < ParkSession.getStaffCount(); index++)
        {
            StaffBuilding person = ParkSession.getStaff(index);
            ActorView marker = new ActorView(person);
            marker.kind = 16;
            marker.tileX = person.tileX;
            marker.tileY = person.tileY;
            marker.spanX = 1;
            marker.spanY = 1;
            insertMarker(marker);
        }
        // The content size is recalculated only after every item exists, and the view then centres
        // on the tile under the engine eye.
        getContentRect();
        float cameraX = ParkSession.engine.getEyePosition().x;
        float cameraY = ParkSession.engine.getEyePosition().y;
        centerOn((int)cameraX / 32, (int)-cameraY / 32);
    }

    /**
     * The angle is pi / 4. With it, the sine and cosine of 45 degrees are equal, which is what
     * makes isoX and isoY reduce to the simple 8(a - b) and 4(a + b) forms.
     */
    static
    {
        double angle = 0.7853981633974483D;
        SIN_45 = Math.sin(angle);
        COS_45 = Math.cos(angle);
        SIN_NEG_45 = Math.sin(-angle);
        COS_NEG_45 = Math.cos(-angle);
    }
}
