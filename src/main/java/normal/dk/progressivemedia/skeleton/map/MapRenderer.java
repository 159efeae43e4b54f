/*
 * Builds and draws a scrollable isometric map of the park from a depth-sorted list of Sprite draw
 * commands, and turns taps on it into camera moves. initState creates the lists and the projection
 * scale, so it must run before any add or build method. buildBaseLayer adds border and ground
 * sprites, and buildParkLayer adds the slot, building and label sprites and then resizes and
 * recentres the view. clearParkLayer keeps only flag-1 sprites, and dispose frees everything.
 * update draws the sorted commands through tileToIsoX/tileToIsoY and the camera offset, and
 * updateBounds maps a tap back through the inverse projection to a tile for the camera rig.
 */
package normal.dk.progressivemedia.skeleton.map;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.device.FrameClock;
import normal.dk.progressivemedia.util.FixedPoint;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.ai.Creature;
import normal.dk.progressivemedia.skeleton.ai.MultiTileSprite;
import normal.dk.progressivemedia.skeleton.ai.RideBuilding;
import normal.dk.progressivemedia.skeleton.ai.ShopBuilding;
import normal.dk.progressivemedia.skeleton.ai.StaffBuilding;
import normal.dk.progressivemedia.skeleton.ai.Territory;
import normal.dk.progressivemedia.skeleton.ai.TerritoryBuilding;
import normal.dk.progressivemedia.skeleton.ai.TrashBin;
import normal.dk.progressivemedia.skeleton.button.Node;
import normal.dk.progressivemedia.skeleton.button.ScrollContainer;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.Point2;

public final class MapRenderer extends ScrollContainer {
    /**
     * Every sprite to draw, kept in draw order by addCommand's insertion sort (isBefore), so
     * update can walk it front to back.
     */
    ObjectList commands;
    /**
     * AnimatedSprite labels, which are also in commands, kept in the same isBefore order so
     * updateBounds can scan them from the front-most entry.
     */
    ObjectList labels;
    /**
     * Count of sprites in commands that carried flag 1 when added; it is not reset by
     * clearParkLayer because exactly those sprites survive it.
     */
    int blockingCount;
    /**
     * Child node whose size is set to the projected map extent in updateViewSize, which gives the
     * scroll container its scrollable area.
     */
    Node viewport;
    /**
     * Touch state driven by updateBounds: 0 idle, 1 while a single touch is held; update draws the
     * grab marker at the pointer only in state 1.
     */
    int mouseState;
    /**
     * Tile origin of the map rectangle; buildBaseLayer sets it to -17, so tile coordinates below
     * zero are valid here.
     */
    int originX;
    int originY;
    int mapWidth;
    int mapHeight;
    /**
     * Projected left edge and top edge of the map minus a 100-pixel margin; worldToScreenX/Y
     * subtract them so the map starts inside the viewport.
     */
    int offsetX3;
    int offsetY3;
    int viewWidth;
    int viewHeight;
    /**
     * Tile-to-pixel scale before rotation; initState sets 4 / cos 45°, which makes one tile step 4
     * pixels across and 2 pixels down after projection.
     */
    double zoom;
    /**
     * Value updateBounds returns when a label or a tap moved the camera, in place of the child hit
     * from updateTree.
     */
    int defaultHit;

    private static final double SIN_45 = Math.sin((Math.PI / 4));
    private static final double COS_45 = Math.cos((Math.PI / 4));
    private static final double SIN_NEG_45 = Math.sin(-(Math.PI / 4));
    private static final double COS_NEG_45 = Math.cos(-(Math.PI / 4));
    /**
     * Colours indexed directly by a sprite's group number in update, for the outlined groups 3 and
     * 4 and the filled default case.
     */
    public static final int[] PALETTE = {13421772, 2522880, 15455611, 16748544, 16777215, 16748544, 32768, 16711680, 16776960, 10706722, 16777215, 16777215, 8421504, 16776960, 15455611, 15455611, 16776960, 255, 16711935};
    private static int halfWidth;
    private static int halfHeight;

    /**
     * Only commandCount and labelCount reach the superclass, and the container is placed at 0,0;
     * the static half sizes are half the design screen.
     */
    public MapRenderer(int parentId, int someX, int someY, int commandCount, int labelCount) {
        super(0, 0, commandCount, labelCount);
        halfWidth = GraphicsCanvas.designWidth >> 1;
        halfHeight = GraphicsCanvas.designHeight >> 1;
        defaultHit = 0;
    }

    /**
     * Recomputes the margins and viewport size from the projected map corners; with a 216 by 180
     * map the width is 864 + 720 + 200 = 1784 and the height is 792 + 200 = 992. It then calls
     * updateBounds, so labels must already exist.
     */
    private void updateViewSize() {
        offsetX3 = tileToIsoX(originX, originY + mapHeight) - 100;
        offsetY3 = tileToIsoY(originX, originY) - 100;
        viewWidth = tileToIsoX(mapWidth, 0) - tileToIsoX(0, mapHeight) + 200;
        viewHeight = tileToIsoY(mapWidth, mapHeight) - tileToIsoY(0, 0) + 200;
        viewport.setWidth(viewWidth);
        viewport.setHeight(viewHeight);
        updateBounds();
    }

    /**
     * This reads offsetY. worldToScreenY and screenToWorldY both depend on it as the vertical
     * camera offset.
     */
    private int maxScrollX() {
        return -((int) offsetY + offsetY3);
    }

    /**
     * Horizontal counterpart of maxScrollX: the negated sum of the scroll value and the left
     * margin, added to a projected x to get a screen x.
     */
    private int toCameraX(float screenX) {
        return -((int) screenX + offsetX3);
    }

    /**
     * The four edge helpers add the sprite's own pixel offset to its projected clip box and shift
     * the result to the screen; update anchors most images at the right/bottom pair.
     */
    private int getCommandLeft(Sprite sprite) {
        return worldToScreenX(sprite.clipLeft + sprite.offsetX);
    }

    private int getCommandRight(Sprite sprite) {
        return worldToScreenX(sprite.clipRight + sprite.offsetX);
    }

    private int getCommandTop(Sprite sprite) {
        return worldToScreenY(sprite.clipTop + sprite.offsetY);
    }

    private int getCommandBottom(Sprite sprite) {
        return worldToScreenY(sprite.clipBottom + sprite.offsetY);
    }

    /**
     * Exact inverse of worldToScreenX, used when a tap is mapped back to projected map space.
     */
    private int screenToWorldX(int screenX) {
        return screenX - toCameraX(offsetX);
    }

    private int screenToWorldY(int screenY) {
        return screenY - maxScrollX();
    }

    // Translate map coordinates to screen positions.
    private int worldToScreenX(int worldX) {
        // The offset is recomputed on every call, so a scroll change between calls is picked up at
        // once.
        int cameraOffsetX = toCameraX(offsetX);
        return cameraOffsetX + worldX;
    }

    private int worldToScreenY(int worldY) {
        return maxScrollX() + worldY;
    }

    private Sprite getCommand(int index) {
        return (Sprite) commands.get(index);
    }

    /**
     * Sets the scroll so the tile lands at the container centre: worldToScreenX then yields
     * -(-width >> 1), for example 51 for a width of 101. The unary minus binds before the shift.
     */
    private void centerOn(int tileX, int tileY) {
        int centeredX = -getWidth() >> 1;
        int centeredY = -getHeight() >> 1;
        int isoX = tileToIsoX(tileX, tileY);
        int isoY = tileToIsoY(tileX, tileY);
        offsetX = isoX + centeredX - offsetX3;
        offsetY = isoY + centeredY - offsetY3;
    }

    /**
     * Adds the label to the draw list (sorted there by addCommand) and to labels, then bubbles it
     * backward past every earlier label that isBefore says should come after it; equal labels keep
     * insertion order.
     */
    private void insertLabel(AnimatedSprite label) {
        addCommand(label);
        labels.add(label);
        int insertIndex = labels.size() - 1;
        if (labels.size() > 1) {
            for (int i = labels.size() - 2; i >= 0 && isBefore(label, getLabel(i)); i--) {
                labels.swap(i, insertIndex);
                insertIndex = i;
            }
        }
    }

    private AnimatedSprite getLabel(int index) {
        return (AnimatedSprite) labels.get(index);
    }

    private boolean isWalkable(int tileX, int tileY) {
        boolean walkable = true;
        Vector3 tilePosition = new Vector3((float) (tileX * 32), (float) (-tileY * 32), 0.0F);
        Territory territory = GameMap.getThemeSlotAtPoint(tilePosition);
        // Tiles on or beyond the map edge, or inside a territory that is not accessible, are
        // rejected. Only an accepted tile moves the camera. The position uses -tileY * 32, which
        // matches the way update and buildParkLayer turn the camera position back into tiles.
        if (tileX <= 0 || tileY <= 0 || tileX >= 181 || tileY >= 149 || territory != null && !territory.isAlive()) {
            walkable = false;
        } else {
            GameConfig.cameraRig.setPosition(tilePosition);
        }
        return walkable;
    }

    // Isometric projection: rotate by 45 degrees and halve the vertical axis.
    private int tileToIsoX(int tileX, int tileY) {
        // With zoom * cos 45° = 4 this is 4 * (tileX - tileY); tile (10, 5) gives 20.
        double scaledX = (double) tileX * zoom;
        double scaledY = (double) tileY * zoom;
        return GameUtils.roundToInt(scaledX * COS_45 - scaledY * SIN_45);
    }

    /**
     * This is 2 * (tileX + tileY) because of the 0.5 factor; tile (10, 5) gives 30, so tiles
     * further down either axis sort later in isBefore.
     */
    private int tileToIsoY(int tileX, int tileY) {
        double scaledX = (double) tileX * zoom;
        double scaledY = (double) tileY * zoom;
        return GameUtils.roundToInt((scaledX * SIN_45 + scaledY * COS_45) * (double) 0.5F);
    }

    /**
     * Projects a tile corner and shifts it to screen space; update uses these to outline and fill
     * slot rectangles.
     */
    private int tileScreenX(int tileX, int tileY) {
        return worldToScreenX(tileToIsoX(tileX, tileY));
    }

    private int tileScreenY(int tileX, int tileY) {
        return worldToScreenY(tileToIsoY(tileX, tileY));
    }

    public static void reset() {
    }

    // Draw order: lower layer first, then by the vertical midpoint on screen.
    private static boolean isBefore(Sprite a, Sprite b) {
        // The midpoint is the top plus half the height, e.g. clipTop 10 and clipBottom 30 give 20;
        // a lower layer always wins, whatever the midpoints.
        return a.layer < b.layer || a.layer == b.layer && a.clipTop + (a.clipBottom - a.clipTop >> 1) < b.clipTop + (b.clipBottom - b.clipTop >> 1);
    }

    /**
     * Adds one border piece. Here section selects a row of the tables (0 to 3): its anchor pair is
     * halved, negated and truncated into a pixel offset, e.g. anchors -3, 4 give offsets 1, -2.
     * Its step pair is the tile size, swapped for corners 0 and 2, so those pieces run along x.
     * Flag 1 is always set so the piece survives clearParkLayer. Corners 1 and 2 go on layer 256,
     * above most content, and the others on layer 4.
     */
    private void addCorner(int section, int corner, int x, int y) {
        int[] cornerAnchors = {0, 6, -3, 4, 3, 4, 0, 6, 0, 6, -3, 4, 3, 4, 0, 6, 7, 7, -6, 8, 7, 6, 6, 8, 7, 4, 0, 8, 7, 3, 0, 8};
        int[] cornerSteps = {1, 1, 1, 8, 1, 1, 1, 1};
        float anchorWidth = (float) cornerAnchors[section * 4 * 2 + corner * 2];
        float anchorHeight = (float) cornerAnchors[section * 4 * 2 + corner * 2 + 1];
        anchorWidth *= -0.5F;
        anchorHeight *= -0.5F;
        short mapOffsetX = (short) ((int) anchorWidth);
        short mapOffsetY = (short) ((int) anchorHeight);
        Sprite command = new Sprite();
        command.group = 2;
        command.tag = (new int[]{1394, 1394, 1394, 1394, 1393, 1393, 1393, 1393, 1395, 1397, 1396, 1397, 1395, 1397, 1396, 1397})[section * 4 + corner];
        command.flags = (new int[]{0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 0, 0, 2, 0, 0})[section * 4 + corner] | 1;
        command.posX = x;
        command.posY = y;
        int stepWidth = cornerSteps[section * 2 + 0];
        int stepHeight = cornerSteps[section * 2 + 1];
        if (corner == 0 || corner == 2) {
            command.width = stepHeight;
            command.height = stepWidth;
        } else {
            command.width = stepWidth;
            command.height = stepHeight;
        }
        command.offsetX = mapOffsetX;
        command.offsetY = mapOffsetY;
        if (corner == 1 || corner == 2) {
            command.layer = 256;
        } else {
            command.layer = 4;
        }
        addCommand(command);
    }

    // Lays a border edge from pieces, in 8-tile segments when the map is at least 8 wide.
    private void drawRepeated(int section, int startX, int startY, int length) {
        // When the map is narrower than 8, span 1 with step 0 gives 1-tile pieces; otherwise span
        // 8 with step 1 gives 8-tile pieces, matching addCorner's step table.
        int tailSpan = 8;
        int tailCount = 1;
        int span;
        int step;
        if (mapWidth < 8) {
            span = 1;
            step = 0;
        } else {
            span = 8;
            step = 1;
        }
        int fullCount = length / span;
        int remainder = length % span;
        // Sections 0 and 2 advance along x and sections 1 and 3 along y.
        boolean verticalFirst = section == 0 || section == 2;
        for (int i = 0; i < fullCount; i++) {
            int x = verticalFirst ? startX + i * span : startX;
            int y = verticalFirst ? startY : startY + i * span;
            addCorner(step, section, x, y);
        }
        // A leftover shorter than a piece is covered by one more 8-tile piece placed to end
        // exactly at start + length, overlapping the previous one. For length 180 that is 22 full
        // pieces plus one at offset 172. When the whole length is under 8, unit pieces are laid
        // instead, one per remaining tile, from the end backward.
        if (remainder != 0) {
            int tailStep;
            if (length >= 8) {
                tailStep = 1;
            } else {
                tailSpan = 1;
                tailStep = 0;
                tailCount = remainder;
            }
            for (int i = 0; i < tailCount; i++) {
                int x = verticalFirst ? startX + length - (i + 1) * tailSpan : startX;
                int y = verticalFirst ? startY : startY + length - (i + 1) * tailSpan;
                addCorner(tailStep, section, x, y);
            }
        }
    }

    /**
     * Caches the projected box of the sprite's tile rectangle for sorting and drawing, so posX,
     * posY, width and height must be final before this call. It then insertion-sorts the new
     * sprite back through commands; a sprite equal under isBefore stays after earlier ones.
     */
    private void addCommand(Sprite command) {
        command.clipLeft = tileToIsoX(command.posX, command.posY);
        command.clipTop = tileToIsoY(command.posX, command.posY);
        command.clipRight = tileToIsoX(command.posX + command.width, command.posY + command.height);
        command.clipBottom = tileToIsoY(command.posX + command.width, command.posY + command.height);
        commands.add(command);
        // blockingCount tracks how many sprites carry flag 1. clearParkLayer uses it to size the
        // list of kept sprites.
        if (command.hasFlag(1)) {
            blockingCount++;
        }
        int insertIndex = commands.size() - 1;
        if (commands.size() > 1) {
            for (int i = commands.size() - 2; i >= 0 && isBefore(command, getCommand(i)); i--) {
                commands.swap(i, insertIndex);
                insertIndex = i;
            }
        }
    }

    /**
     * Tracks touch state, then gives labels priority: the last label in labels whose animation
     * frame is 0 sends its tile to isWalkable and ends the call with defaultHit. Otherwise it
     * takes the child hit from updateTree, and when that is either of two reserved values and a
     * tap was detected, it converts the tap point to a tile. If isWalkable accepts the tile it
     * moves the camera, and the result becomes defaultHit.
     */
    public final int updateBounds() {
        Point2 currentPoint;
        int nearestX;
        int nearestY;
        // Touch state only changes while the global input-consumed flag is clear, so a touch taken
        // by another control does not start a grab.
        if (!normal.dk.progressivemedia.skeleton.GameConfig.inputConsumed) {
            if (mouseState == 0) {
                if (GestureTracker.isSingleTouch()) {
                    mouseState = 1;
                }
            } else if (mouseState == 1 && !GestureTracker.isTouchActive()) {
                mouseState = 0;
            }
        }
        for (int i = labels.size() - 1; i >= 0; i--) {
            AnimatedSprite currentLabel = getLabel(i);
            if (currentLabel.getAnimFrame() == 0) {
                isWalkable(currentLabel.posX, currentLabel.posY);
                return defaultHit;
            }
        }
        int collisionTile = super.updateTree();
        if ((collisionTile == 16777215 || collisionTile == 16777214) && GestureTracker.isTapDetected()) {
            currentPoint = GestureTracker.getCurrentPoint();
            nearestX = (int) currentPoint.x;
            nearestY = (int) currentPoint.y;
            int localX = screenToWorldX(nearestX);
            int localY = screenToWorldY(nearestY);
            // Inverse isometric projection back to tile coordinates.
            double tileXValue = (localX * COS_NEG_45 - localY * 2.0 * SIN_NEG_45) / zoom;
            int tileX = GameUtils.roundToInt(tileXValue);
            currentPoint = GestureTracker.getCurrentPoint();
            nearestX = (int) currentPoint.x;
            nearestY = (int) currentPoint.y;
            localX = screenToWorldX(nearestX);
            localY = screenToWorldY(nearestY);
            // Likewise (2 * localY - localX) / 8; projected (20, 30) gives (60 - 20) / 8 = 5,
            // recovering tile (10, 5).
            double tileYValue = (localY * 2.0 * COS_NEG_45 + localX * SIN_NEG_45) / zoom;
            if (isWalkable(tileX, GameUtils.roundToInt(tileYValue))) {
                collisionTile = defaultHit;
            }
        }
        return collisionTile;
    }

    /**
     * Called after each path tile the level loader places. There is nothing to update here: the
     * minimap reads the paths from the map when it builds its commands.
     */
    public static void updateCount() {
    }

    /**
     * Resets every sprite and drops both lists and the viewport, so initState must run again
     * before this renderer is used.
     */
    @Override
    public final void dispose() {
        blockingCount = 0;
        for (int i = 0; i < commands.size(); i++) {
            getCommand(i).reset();
        }
        commands.clear();
        labels.clear();
        commands = null;
        labels = null;
        viewport = null;
        super.dispose();
    }

    /**
     * Maps an effect type to a flag-1 sprite in group 15, drawn as a mirrored sprite when rotation
     * is 90 because flag 2 is set. Type 293 adds two strips instead, and 289 adds nothing.
     */
    public final void addEffect(int type, int x, int y, int w, int h, int rotation) {
        int sprite = -1;
        switch (type) {
            case 290:
                sprite = 1400;
                break;
            case 291:
                sprite = 1401;
                break;
            case 294:
                sprite = 1398;
                break;
            case 292:
                sprite = 1402;
                break;
            case 288:
                sprite = 1399;
                break;
            case 293:
                // The first strip is 2 tiles deep at the near edge. The second is 3 tiles deep and
                // ends one tile past the far edge: for h = 10 it starts at y + 8.
                Sprite fountain = new Sprite();
                fountain.setFlag(1);
                fountain.group = 15;
                fountain.tag = 1406;
                if (rotation == 90) {
                    fountain.setFlag(2);
                    fountain.posX = x;
                    fountain.posY = y;
                    fountain.width = w;
                    fountain.height = 2;
                } else {
                    fountain.posX = x;
                    fountain.posY = y;
                    fountain.width = 2;
                    fountain.height = h;
                }
                addCommand(fountain);
                fountain = new Sprite();
                fountain.setFlag(1);
                fountain.group = 15;
                fountain.tag = 1407;
                if (rotation == 90) {
                    fountain.setFlag(2);
                    fountain.posX = x;
                    fountain.posY = y + h - 3 + 1;
                    fountain.width = w;
                    fountain.height = 3;
                } else {
                    fountain.posX = x + w - 3 + 1;
                    fountain.posY = y;
                    fountain.width = 3;
                    fountain.height = h;
                }
                addCommand(fountain);
                return;
            case 289:
                return;
        }
        // Flag 1 keeps the effect through clearParkLayer; rotation 90 sets flag 2, which update
        // passes to drawSpriteAt as the mirror switch.
        Sprite command = new Sprite();
        command.setFlag(1);
        command.group = 15;
        command.tag = sprite;
        if (rotation == 90) {
            command.setFlag(2);
        }
        command.posX = x + 0;
        command.posY = y + 0;
        command.width = w;
        command.height = h;
        addCommand(command);
    }

    /**
     * A 1 by 1 flag-1 sprite in group 13, so it is drawn as an image at its projected corner and
     * is kept by clearParkLayer.
     */
    public final void addMarker(int x, int y) {
        Sprite command = new Sprite();
        command.posX = x;
        command.posY = y;
        command.width = 1;
        command.height = 1;
        command.setFlag(1);
        command.group = 13;
        command.tag = 1408;
        addCommand(command);
    }

    /**
     * Draws the background stretched to the container, every command in sorted order by group, a
     * pulsing camera marker, and a grab marker while a touch is held, then lets the superclass
     * draw its own parts.
     */
    @Override
    public final void update() {
        // Sizes are shifted into 16.16 fixed point before FixedPoint.divide, so a 240-pixel
        // container over a 120-pixel texture gives a scale of 2.0.
        int widthFixed = TextureManager.getWidth(1388) * 65536;
        int heightFixed = TextureManager.getHeight(1388) * 65536;
        int screenWidth = this.getWidth() * 65536;
        int screenHeight = this.getHeight() * 65536;
        int scaleX = FixedPoint.divide(screenWidth, widthFixed);
        int scaleY = FixedPoint.divide(screenHeight, heightFixed);
        TextureManager.drawFrameScaledXY(1388, this.getScreenX(), this.getScreenY(), scaleX, scaleY);
        // Draw order follows the commands list, so later sprites paint over earlier ones.
        for (int i = 0; i < commands.size(); i++) {
            Sprite command = (Sprite) commands.get(i);
            switch (command.group) {
                case 0:
                    drawImageAt(1386, this.getCommandRight(command), this.getCommandBottom(command));
                    break;
                case 1:
                case 7:
                case 8:
                case 9:
                case 10:
                case 13:
                case 17:
                    drawImageAt(command.tag, this.getCommandRight(command), this.getCommandBottom(command));
                    break;
                case 2:
                    drawSpriteAt(command.tag, this.getCommandLeft(command), this.getCommandTop(command), command.hasFlag(2));
                    break;
                // Outlines the slot rectangle by its four projected corners, each pulled one pixel
                // inward, in the colour of its group.
                case 3:
                case 4:
                    int color = PALETTE[command.group];
                    int x = command.posX;
                    int y = command.posY;
                    int w = command.width;
                    int h = command.height;
                    int x1 = tileScreenX(x, y);
                    int y1 = tileScreenY(x, y) + 1;
                    int x2 = tileScreenX(x + w, y) - 1;
                    int y2 = tileScreenY(x + w, y);
                    int x3 = tileScreenX(x + w, y + h);
                    int y3 = tileScreenY(x + w, y + h) - 1;
                    int x4 = tileScreenX(x, y + h) + 1;
                    int y4 = tileScreenY(x, h + y);
                    GraphicsCanvas.setColor(color);
                    GraphicsCanvas.drawLine(x1, y1, x2, y2);
                    GraphicsCanvas.drawLine(x2, y2, x3, y3);
                    GraphicsCanvas.drawLine(x3, y3, x4, y4);
                    GraphicsCanvas.drawLine(x4, y4, x1, y1);
                // Outlined groups fall through into this case; its continue skips to the next
                // sprite, so group 5 extents are never drawn.
                case 5:
                    continue;
                case 6:
                    drawImageAt(1405, this.getCommandRight(command), this.getCommandBottom(command));
                    break;
                case 11:
                    drawImageAt(1404, this.getCommandRight(command), this.getCommandBottom(command));
                    // Group 11 draws the same image plain and mirrored at one anchor, producing a
                    // symmetric overlay.
                    drawSpriteAt(1404, this.getCommandRight(command), this.getCommandBottom(command), true);
                    break;
                case 12:
                    drawImageAt(1389, this.getCommandRight(command), this.getCommandBottom(command));
                    break;
                case 14:
                    drawSpriteAt(1391, this.getCommandRight(command), this.getCommandBottom(command), command.hasFlag(2));
                    break;
                case 15:
                    drawSpriteAt(command.tag, this.getCommandRight(command), this.getCommandBottom(command), command.hasFlag(2));
                    break;
                case 16:
                    AnimatedSprite label = (AnimatedSprite) command;
                    label.drawAt(this.getCommandLeft(command), this.getCommandTop(command));
                    break;
                // Any other group fills its projected rectangle as two triangles sharing the
                // diagonal from the first corner to the third.
                default:
                    int color2 = PALETTE[command.group];
                    int x2a = command.posX;
                    int y2a = command.posY;
                    int w2 = command.width;
                    int h2 = command.height;
                    int x1a = tileScreenX(x2a, y2a);
                    int y1a = tileScreenY(x2a, y2a);
                    int x2b = tileScreenX(x2a + w2, y2a);
                    int y2b = tileScreenY(x2a + w2, y2a);
                    int x3a = tileScreenX(x2a + w2, y2a + h2);
                    int y3a = tileScreenY(x2a + w2, y2a + h2);
                    int x4a = tileScreenX(x2a, y2a + h2);
                    int y4a = tileScreenY(x2a, y2a + h2);
                    GraphicsCanvas.setColor(color2);
                    GraphicsCanvas.fillTriangle(x1a, y1a, x2b, y2b, x3a, y3a);
                    GraphicsCanvas.fillTriangle(x1a, y1a, x4a, y4a, x3a, y3a);
            }
        }
        // The camera position is turned into a tile the same way isWalkable stored it: x / 32 and
        // -y / 32, truncated toward zero.
        Vector3 cameraPos = GameConfig.cameraRig.getPosition();
        int playerCameraX = (int) cameraPos.x;
        int playerTileX = playerCameraX / 32;
        cameraPos = GameConfig.cameraRig.getPosition();
        int playerCameraY = (int) -cameraPos.y;
        int playerTileY = playerCameraY / 32;
        int isoCenterX = tileScreenX(playerTileX, playerTileY);
        int isoCenterY = tileScreenY(playerTileX, playerTileY);
        // The pulse uses sin(t * π) for t over each second: at 0 ms the alpha is 255 with no
        // bounce, and at 500 ms the alpha is 0 with an 8-pixel lift.
        long rawFrameMs = FrameClock.getActiveTime();
        int frameMs = (int) (rawFrameMs % 1000L);
        float normalizedTime = (float) frameMs / 1000.0F;
        double pulseAngle = normalizedTime * Math.PI;
        float pulseFactor = (float) Math.sin(pulseAngle);
        int alpha = 255 - (int) (255.0F * pulseFactor);
        TextureManager.drawFrameFlippedClip(1382, isoCenterX, isoCenterY, false, 0, alpha);
        int birdBounce = (int) (8.0F * pulseFactor);
        TextureManager.drawFrame(1381, isoCenterX, isoCenterY - birdBounce);
        // 131072 is 2.0 in the same 16.16 form, so the grab marker is drawn at twice its size, 4
        // pixels below the pointer.
        if (mouseState == 1) {
            Point2 primaryPoint = GestureTracker.getPrimaryPoint();
            int pointerX = (int) primaryPoint.x;
            int pointerY = (int) primaryPoint.y + 4;
            int grabScale = 131072;
            TextureManager.drawFrameScaled(1382, pointerX, pointerY, grabScale);
        }
        super.update();
    }

    /**
     * Skips the draw when the image box, placed by its origin, lies wholly above, below, left or
     * right of the design screen.
     */
    private static void drawImageAt(int image, int x, int y) {
        int top = y - TextureManager.getOriginY(image);
        if (TextureManager.getHeight(image) + top >= 0 && top <= GraphicsCanvas.designHeight) {
            int left = x - TextureManager.getOriginX(image);
            if (TextureManager.getWidth(image) + left >= 0 && left <= GraphicsCanvas.designWidth) {
                TextureManager.drawFrame(image, x, y);
            }
        }
    }

    /**
     * Same culling as drawImageAt, except a mirrored sprite flips its origin: for width 20, origin
     * 5 and x = 100, the left edge is 85 instead of 95.
     */
    private static void drawSpriteAt(int sprite, int x, int y, boolean isIsoMirror) {
        int top = y - TextureManager.getOriginY(sprite);
        int height = TextureManager.getHeight(sprite);
        if (top + height >= 0 && top <= GraphicsCanvas.designHeight) {
            int leftX;
            if (isIsoMirror) {
                leftX = x - (TextureManager.getWidth(sprite) - TextureManager.getOriginX(sprite));
            } else {
                leftX = x - TextureManager.getOriginX(sprite);
            }
            int left = leftX;
            int width = TextureManager.getWidth(sprite);
            if (left + width >= 0 && left <= GraphicsCanvas.designWidth) {
                TextureManager.drawFrameFlipped(sprite, x, y, isIsoMirror, 0);
            }
        }
    }

    /**
     * Reports twice the superclass scrollbar size.
     */
    @Override
    public final int getScrollbarSize() {
        int baseSize = super.getScrollbarSize();
        return baseSize << 1;
    }

    /**
     * Starts with an empty 0 by 0 map, so updateViewSize gives a 200 by 200 viewport. The lists
     * must exist before updateViewSize, because it calls updateBounds, which reads labels.
     */
    public final void initState() {
        mapWidth = 0;
        mapHeight = 0;
        blockingCount = 0;
        zoom = 4.0F / COS_45;
        commands = new ObjectList();
        labels = new ObjectList();
        // The viewport must exist before updateViewSize, which resizes it.
        viewport = new Node(0, 0, GraphicsCanvas.designWidth, GraphicsCanvas.designHeight);
        this.addItem(viewport, false);
        updateViewSize();
        scrollbarColor = 8421504;
        this.centerOn(0, 0);
    }

    /**
     * Sets the fixed 216 by 180 map from tile -17 and lays ground, border and edge sprites, every
     * one flagged 1 except the decorations' extra settings, so this layer outlives clearParkLayer.
     */
    public final void buildBaseLayer() {
        mapWidth = 216;
        mapHeight = 180;
        originX = -17;
        originY = -17;
        int width = 18;
        int height = 18;
        int frameCount = 1;
        // Each 18-tile column gets one ground block on the top row and two on the bottom rows (y
        // 145 and 127), plus a 1-tall group 14 strip on the last row, y 162.
        for (int x = originX; x < originX + mapWidth; x += 18) {
            int topY = originY;
            int bottomY = originY + mapHeight - 18;
            Sprite command = new Sprite();
            command.group = 1;
            command.layer = 0;
            command.tag = 1494;
            int sheetArea = 1;
            command.setFlag(sheetArea);
            command.posX = x;
            command.posY = topY;
            command.width = width;
            command.height = height;
            this.addCommand(command);
            for (int j = 0; j < 2; j++) {
                command = new Sprite();
                command.group = 1;
                command.layer = 0;
                command.tag = 1494;
                command.setFlag(frameCount);
                command.posX = x;
                command.posY = bottomY - j * height;
                command.width = width;
                command.height = height;
                this.addCommand(command);
            }
            command = new Sprite();
            command.group = 14;
            command.layer = 2;
            command.setFlag(frameCount);
            command.posX = x;
            command.posY = bottomY + height - 1;
            command.width = width;
            command.height = 1;
            this.addCommand(command);
        }
        // Left and right ground columns fill the rows between, at y 1, 19 and so on up to 127, at
        // x -17 and 181.
        for (int y = originY + height; y < originY + mapHeight - height; y += height) {
            int leftX = originX;
            int rightX = originX + mapWidth - width;
            Sprite command = new Sprite();
            command.group = 1;
            command.layer = 0;
            command.tag = 1494;
            command.setFlag(1);
            command.posX = leftX;
            command.posY = y;
            command.width = width;
            command.height = height;
            this.addCommand(command);
            command = new Sprite();
            command.group = 1;
            command.layer = 0;
            command.tag = 1494;
            command.setFlag(1);
            command.posX = rightX;
            command.posY = y;
            command.width = width;
            command.height = height;
            this.addCommand(command);
        }
        // A mirrored 1-wide group 14 strip runs down the last column, x 198, every 18 rows.
        for (int y = originY; y < originY + mapHeight; y += height) {
            Sprite command = new Sprite();
            command.group = 14;
            command.layer = 2;
            command.setFlag(frameCount);
            command.posX = originX + mapWidth - frameCount;
            command.posY = y;
            command.width = 1;
            command.height = height;
            command.setFlag(2);
            this.addCommand(command);
        }
        // Pieces around x 87 to 96 on rows 145 to 147, plus the 6-wide group 13 sprite at x 89,
        // fill the gap left in the bottom border run below.
        this.addCorner(3, 1, 87, 145);
        this.addCorner(0, 3, 87, 146);
        this.addCorner(2, 3, 87, 147);
        this.addCorner(0, 2, 87, 147);
        this.addCorner(0, 2, 87 + frameCount, 147);
        this.addCorner(3, 0, 87 + 9, 145);
        this.addCorner(0, 1, 87 + 9, 146);
        this.addCorner(2, 2, 87 + 9, 147);
        this.addCorner(0, 2, 87 + 8, 147);
        Sprite command = new Sprite();
        command.group = 13;
        command.layer = 256;
        command.tag = 1390;
        command.setFlag(1);
        command.posX = 87 + 2;
        command.posY = 146;
        command.width = 6;
        command.height = frameCount;
        this.addCommand(command);
        // The border frames tiles 1 to 181 across and 1 to 145 down. The bottom edge is laid in
        // two runs, 1 to 88 and 97 to 181, leaving the columns taken by the pieces placed above.
        this.addCorner(2, 0, 1, 1);
        this.drawRepeated(0, 1, 1, 180);
        this.addCorner(2, 1, 1 + 180, 1);
        this.drawRepeated(1, 1 + 180, 1, 180 - 36);
        this.addCorner(2, 3, 1, 1 + 144);
        this.drawRepeated(3, 1, 1, 180 - 36);
        this.addCorner(2, 2, 1 + 180, 1 + 144);
        this.drawRepeated(2, 1, 1 + 144, 87);
        this.drawRepeated(2, 1 + 96, 1 + 144, 84);
        // A row of 8 by 4 group 12 blocks on the map's last row, drawn as image 1389, on layer 1
        // above the ground.
        for (int x = originX; x < originX + mapWidth; x += 8) {
            int y = GameMap.mapHeight - 1;
            command = new Sprite();
            command.group = 12;
            command.layer = 1;
            command.setFlag(1);
            command.posX = x;
            command.posY = y;
            command.width = 8;
            command.height = 4;
            this.addCommand(command);
        }
        // Only type code 601 sets a group and size (group 6, 8 by 8). The sprite is placed 8 tiles
        // up and left of the decoration's root.
        for (int i = 0; i < GameMap.decorations.size(); i++) {
            MultiTileSprite decoration = (MultiTileSprite) GameMap.decorations.get(i);
            command = new Sprite();
            switch (decoration.tileDef.typeCode) {
                case 601:
                    command.group = 6;
                    command.width = 8;
                    command.height = 8;
                    break;
                default:
                    break;
            }
            command.posX = decoration.getRootX() - 8;
            command.posY = decoration.getRootY() - 8;
            command.setFlag(1);
            this.addCommand(command);
        }
    }

    /**
     * Adds park content in a fixed order: theme slots (outline, hidden extent, 2 by 2 ground
     * quarters, overlay), busy ride slots, building images, then labels. None of these sprites set
     * flag 1, so clearParkLayer removes them. It finishes by resizing the view and centring on the
     * camera tile.
     */
    public final void buildParkLayer() {
        mouseState = 0;
        int width;
        int height;
        int x;
        int y;
        Sprite command;
        for (int k = 0; k < GameMap.themeSlots.length; k++) {
            command = new Sprite();
            width = GameMap.themeSlots[k].getWidth();
            command.width = width;
            height = GameMap.themeSlots[k].getHeight();
            command.height = height;
            x = GameMap.themeSlots[k].getTileX();
            command.posX = x;
            y = GameMap.themeSlots[k].getTileY();
            command.posY = y;
            // Slot 0 gets a group 9 image drawn one tile up and left of its tile; other slots are
            // outlined in group 3 only while not idle.
            if (k == 0) {
                command.group = 9;
                command.tag = 1392;
                --command.posX;
                --command.posY;
                this.addCommand(command);
            } else if (!GameMap.themeSlots[k].isIdle()) {
                command.group = 3;
                command.tag = 1383;
                this.addCommand(command);
            }
            // Group 5 holds the slot's min/max extent; update never draws it, but it is still
            // sorted and placed like any other sprite.
            command = new Sprite();
            width = (int) (GameMap.themeSlots[k].maxX - GameMap.themeSlots[k].minX);
            command.width = width;
            height = (int) (GameMap.themeSlots[k].maxY - GameMap.themeSlots[k].minY);
            command.height = height;
            x = (int) GameMap.themeSlots[k].minX;
            command.posX = x;
            y = (int) GameMap.themeSlots[k].minY;
            command.posY = y;
            command.group = 5;
            this.addCommand(command);
            TerritoryBuilding theme = (TerritoryBuilding) GameMap.themeSlots[k].getCell();
            // Four ground quarters of width >> 1 and height >> 1 cover the extent; an odd size
            // loses its last column or row, e.g. width 9 yields quarters 4 wide.
            for (int j = 0; j < 2; ++j) {
                for (int i = 0; i < 2; ++i) {
                    command = new Sprite();
                    command.width = width >> 1;
                    command.height = height >> 1;
                    command.posX = x + command.width * i;
                    command.posY = y + command.height * j;
                    command.group = 1;
                    command.layer = 0;
                    if (theme != null) {
                        command.tag = theme.getTheme().secondaryId;
                    } else {
                        command.tag = 1494;
                    }
                    this.addCommand(command);
                }
            }
            // The group 11 overlay goes on layer 257, above the border pieces on layer 256.
            if (!GameMap.themeSlots[k].isLowResolution()) {
                command = new Sprite();
                command.group = 11;
                command.layer = 257;
                command.width = width;
                command.height = height;
                command.posX = x;
                command.posY = y;
                this.addCommand(command);
            }
        }
        // Busy ride slots are outlined in group 4; the tag picked by width has no effect on the
        // outline colour.
        for (int k = 0; k < GameMap.rideSlots.length; ++k) {
            if (!GameMap.rideSlots[k].isIdle()) {
                command = new Sprite();
                width = GameMap.rideSlots[k].getWidth();
                command.width = width;
                height = GameMap.rideSlots[k].getHeight();
                command.height = height;
                x = GameMap.rideSlots[k].getTileX();
                command.posX = x;
                y = GameMap.rideSlots[k].getTileY();
                command.posY = y;
                command.group = 4;
                switch (command.width) {
                    case 4:
                        command.tag = 1383;
                        break;
                    case 6:
                        command.tag = 1384;
                        break;
                    case 16:
                        command.tag = 1385;
                    default:
                }
                this.addCommand(command);
            }
        }
        // Each building's footprint is sized from its location and placed so it ends on the root
        // tile: root (50, 40) with size 3 by 2 gives position (48, 39).
        for (int k = 0; k < GameConfig.getRideCount(); ++k) {
            RideBuilding building = GameConfig.getRide(k);
            command = new Sprite();
            command.group = 7;
            command.tag = building.getConfig().groupId;
            command.width = (int) building.getLocation().x;
            command.height = (int) building.getLocation().y;
            command.posX = building.getRootX() - command.width + 1;
            command.posY = building.getRootY() - command.height + 1;
            this.addCommand(command);
        }

        for (int k = 0; k < GameConfig.getShopCount(); ++k) {
            ShopBuilding shop = GameConfig.getShop(k);
            command = new Sprite();
            command.group = 8;
            command.tag = shop.getShopData().groupId;
            command.width = (int) shop.getLocation().x;
            command.height = (int) shop.getLocation().y;
            command.posX = shop.getRootX() - command.width + 1;
            command.posY = shop.getRootY() - command.height + 1;
            this.addCommand(command);
        }

        for (int k = 0; k < GameConfig.staffCount(); ++k) {
            StaffBuilding staff = GameConfig.getStaff(k);
            command = new Sprite();
            command.group = 17;
            command.tag = staff.getStaffData().groupId;
            command.width = (int) staff.getLocation().x;
            command.height = (int) staff.getLocation().y;
            command.posX = staff.getRootX() - command.width + 1;
            command.posY = staff.getRootY() - command.height + 1;
            this.addCommand(command);
        }
        for (int k = 0; k < GameConfig.territoryCount(); ++k) {
            TerritoryBuilding territory = GameConfig.getTerritory(k);
            command = new Sprite();
            command.group = 10;
            command.tag = territory.getTheme().groupId;
            command.width = (int) territory.getLocation().x;
            command.height = (int) territory.getLocation().y;
            command.posX = territory.getRootX() - command.width + 1;
            command.posY = territory.getRootY() - command.height + 1;
            this.addCommand(command);
        }

        // Ride and shop labels sit at the centre of their queue slot, tile + half the slot size;
        // trash and staff labels sit on their own tile.
        for (int k = 0; k < GameConfig.getRideCount(); ++k) {
            RideBuilding building = GameConfig.getRide(k);
            Creature source = GameMap.getRideSlotById(building.queueId);
            AnimatedSprite label = new AnimatedSprite(building);
            label.group = 16;
            label.posX = building.tileX + (source.getWidth() >> 1);
            label.posY = building.tileY + (source.getHeight() >> 1);
            label.width = 1;
            label.height = 1;
            this.insertLabel(label);
        }
        for (int k = 0; k < GameConfig.getShopCount(); ++k) {
            ShopBuilding shop = GameConfig.getShop(k);
            Creature source = GameMap.getRideSlotById(shop.queueId);
            AnimatedSprite label = new AnimatedSprite(shop);
            label.group = 16;
            label.posX = shop.tileX + (source.getWidth() >> 1);
            label.posY = shop.tileY + (source.getHeight() >> 1);
            label.width = 1;
            label.height = 1;
            this.insertLabel(label);
        }
        for (int k = 0; k < GameConfig.trashCount(); ++k) {
            TrashBin trash = GameConfig.getTrash(k);
            AnimatedSprite label = new AnimatedSprite(trash);
            label.group = 16;
            label.posX = trash.tileX;
            label.posY = trash.tileY;
            label.width = 1;
            label.height = 1;
            this.insertLabel(label);
        }
        for (int k = 0; k < GameConfig.staffCount(); ++k) {
            StaffBuilding staff = GameConfig.getStaff(k);
            AnimatedSprite label = new AnimatedSprite(staff);
            label.group = 16;
            label.posX = staff.tileX;
            label.posY = staff.tileY;
            label.width = 1;
            label.height = 1;
            this.insertLabel(label);
        }

        // This must run after the map size is set, because it projects mapWidth and mapHeight.
        // buildBaseLayer sets them.
        this.updateViewSize();
        // Centres on the tile the camera rig stands on, using the same -y / 32 conversion as
        // update and isWalkable.
        Vector3 cameraPos = GameConfig.cameraRig.getPosition();
        float cameraX = cameraPos.x;
        float cameraY = cameraPos.y;
        int centerTileX = (int) cameraX / 32;
        int centerTileY = (int) (-cameraY) / 32;
        this.centerOn(centerTileX, centerTileY);
    }

    /**
     * Keeps only the sprites that hold flag 1 when this runs, in their existing sorted order, into
     * a list presized with blockingCount, and resets the rest. Labels are dropped from their list,
     * so buildParkLayer can rebuild the park layer on top of the kept base.
     */
    public final void clearParkLayer() {
        ObjectList keptCommands = new ObjectList(blockingCount);
        for (int i = 0; i < commands.size(); i++) {
            if (getCommand(i).hasFlag(1)) {
                keptCommands.add(getCommand(i));
            } else {
                getCommand(i).reset();
            }
        }
        commands.clear();
        labels.clear();
        commands = keptCommands;
        // Releases a range of textures through TextureManager once the sprites that drew them are
        // gone.
        TextureManager.unloadRange(1381, 190);
    }
}
