/*
 * Manages a theme statue that occupies a territory and carries a Decoration as its theme. The
 * theme is kept both in config and as themeIndex, its position in ParkManager.staffItems. enqueue
 * places a newly bought statue on the selected territory, pays for it or spends a voucher, and
 * reports it to the server. loadState rebuilds one from a saved MapMarker without charging, and
 * changeTheme swaps the decoration, sprite and territory decor of an existing one. enqueue and
 * loadState centre the footprint (scale by multiplier tiles) on the territory's tile position and
 * register the building on every covered map cell.
 */
package normal.dk.progressivemedia.skeleton.ai;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.api.CreateThemeStatueRequest;
import normal.dk.progressivemedia.skeleton.api.MapMarker;
import normal.dk.progressivemedia.skeleton.api.MayhemClient;
import normal.dk.progressivemedia.skeleton.api.SwapThemeStatueRequest;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.gamemap.CameraRig;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.ProjectileSpawner;
import normal.dk.progressivemedia.skeleton.gamemap.QuestManager;
import normal.dk.progressivemedia.skeleton.d.cache.ParkManager;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.skin.Building;
import normal.dk.progressivemedia.skeleton.entity.Decoration;
import normal.dk.progressivemedia.skeleton.script.ScriptQueue;
import normal.dk.progressivemedia.skeleton.util.Point2;

public final class TerritoryBuilding extends Building
{
    public int themeIndex;
    public boolean constructed = false;
    
    public static int getStaticTypeId() {
        return 27;
    }
    
    /**
     * Spawns an effect at the sprite and has the camera rig enter a level there; the argument pair
     * depends on whether zoomDistance is exactly 900.
     */
    private void playBuildSound() {
        ProjectileSpawner.spawn(this.sprite.getPosition(), 0, 1, 0);
        if (CameraRig.zoomDistance == 900.0f) {
            GameConfig.cameraRig.enterLevel(this.sprite.getPosition(), 388, 28, true);
        }
        else {
            GameConfig.cameraRig.enterLevel(this.sprite.getPosition(), 389, 29, true);
        }
    }
    
    /**
     * Matches by reference; if theme is not in staffItems, themeIndex keeps its previous value
     * while config still changes.
     */
    private void setThemeAndIndex(final Decoration theme) {
        this.config = theme;
        for (int i = 0; i < ParkManager.staffItems.length; ++i) {
            if (ParkManager.staffItems[i] == theme) {
                this.themeIndex = i;
                break;
            }
        }
    }
    
    public final Decoration getTheme() {
        return (Decoration)this.config;
    }
    
    public final boolean isConstructed() {
        return this.constructed;
    }
    
    public final void changeTheme(final Decoration theme) {
        // The old decoration is captured before the switch so QuestManager.replaceEvent can be
        // given both the old and the new one.
        final Decoration decoration = (Decoration)this.config;
        this.setThemeAndIndex(theme);
        // The new sprite copies the old sprite's position before the old one is detached and
        // disposed.
        final Actor sprite = new Actor();
        sprite.play(theme.typeCode, false);
        sprite.setPositionVec(this.sprite.getPosition());
        sprite.attachTo(GameConfig.rootNode);
        this.sprite.detach();
        this.sprite.dispose();
        this.sprite = sprite;
        final Territory themeSlotById = GameMap.getThemeSlotById(this.queueId);
        themeSlotById.clearDecor(true);
        themeSlotById.build(-1, true);
        themeSlotById.playTerritorySound();
        GameMap.markRideSlotsByKind(this.queueId);
        GameConfig.refreshTheme(this.queueId);
        // config already holds the new theme, so the charges are the new decoration's costs:
        // getBlocked in cash and getAvailable in super tickets, each recorded for analytics.
        if (this.config.getBlocked() > 0) {
            GameProgress.awardCash(-this.config.getBlocked(), false);
            PMiPSP.EventSpentFreeCredits(this.config.getBlocked(), "Change Theme to " + StringTable.getString(this.config.itemId), GameProgress.getLevel());
        }
        if (this.config.getAvailable() > 0) {
            GameProgress.awardSuperTickets(-this.config.getAvailable());
            PMiPSP.EventSpentPaidCredits(this.config.getAvailable(), "Change Theme to " + StringTable.getString(this.config.itemId), GameProgress.getLevel());
        }
        // Every slot receives the new decoration together with the territory's start state.
        for (int i = 0; i < GameConfig.getSlotCount(); ++i) {
            GameConfig.getSlot(i).applyDecoration(theme, themeSlotById.getStartState());
        }
        // A lives value of -1 means no extra animation is played.
        if (theme.lives != -1) {
            this.playAnimation(theme.lives, 0, true, false);
        }
        final MayhemClient client = TaskQueue.getSession();
        final int id = this.getId();
        final StringResult result = new StringResult();
        final SwapThemeStatueRequest request = new SwapThemeStatueRequest(client, id, theme.label);
        result.setCallback(request);
        TaskQueue.sendMessage("ChangeThemeStatue", result, request);
        QuestManager.replaceEvent(decoration, theme);
        this.playBuildSound();
    }
    
    public final void initFromTheme(final Decoration decoration, final int objectId, final int queueId) {
        // Uses the decoration's footprint and animation, with the tile left at -1, -1 until
        // placement.
        super.init(decoration.scale, decoration.multiplier, -1, -1, decoration.typeCode, false);
        this.setThemeAndIndex(decoration);
    }
    
    /**
     * Restores a saved statue: the marker's x is the object id, y the territory id, and label the
     * theme key looked up in group 5 of ParkManager. No cost is charged and no server request is
     * sent.
     */
    public final void loadState(final MapMarker mapMarker) {
        this.objectId = mapMarker.x;
        // Keeps the id counter past every loaded id: loading id 41 while nextId is 10 leaves
        // nextId at 42.
        this.nextId = Math.max(this.nextId, this.objectId + 1);
        this.queueId = mapMarker.y;
        final Territory themeSlotById = GameMap.getThemeSlotById(this.queueId);
        themeSlotById.enterCell(this);
        this.themeIndex = ParkManager.indexOfKey(5, mapMarker.label);
        this.config = ParkManager.staffItems[this.themeIndex];
        this.sprite = new Actor();
        this.sprite.playAnim(this.config.typeCode);
        final Point2 origin = themeSlotById.getTilePos();
        // Without a tile position the building keeps its current tile, which the map registration
        // below still uses.
        if (origin != null) {
            this.tileX = (int)origin.x;
            this.tileY = (int)origin.y;
            final Point2 location = this.getLocation();
            // Subtracts half the footprint so the territory position becomes the centre: origin
            // (20, 14) with a 4 by 2 footprint gives (18, 13).
            this.setTile((int)origin.x - ((int)location.x >> 1), (int)origin.y - ((int)location.y >> 1));
            // Sprite x is the left tile times 32 plus half the width in units, and y is negated
            // the same way: tileX 18 and width 4 give 576 + 64 = 640.
            this.moveSprite(this.tileX * 32 + ((int)location.x * 32 >> 1), -(this.tileY * 32 + ((int)location.y * 32 >> 1)), 0.1f);
        }
        this.sprite.attachTo(GameConfig.rootNode);
        GameConfig.register(this);
        final Point2 location = this.getLocation();
        // Registers this building on every cell of its width by height footprint, starting at
        // tileX, tileY.
        for (int i = 0; i < location.x; ++i) {
            for (int j = 0; j < location.y; ++j) {
                GameMap.addObject(this.tileX + i, this.tileY + j, this);
            }
        }
        final Decoration decoration = (Decoration)this.config;
        if (decoration.lives != -1) {
            this.playAnimation(decoration.lives, 0, true, false);
        }
        themeSlotById.build(-1, false);
        super.requestState(4);
        // Read after the territory is built and the state requested, so it reflects the
        // territory's full-build check at that point.
        this.constructed = themeSlotById.isFullyBuilt();
    }
    
    @Override
    public final boolean accepts(final int objType) {
        return objType == getStaticTypeId() || super.accepts(objType);
    }
    
    @Override
    public final int getTypeId() {
        return getStaticTypeId();
    }
    
    @Override
    public final void requestState(final int newState) {
        super.requestState(newState);
    }
    
    @Override
    public final void enqueue() {
        GameConfig.register(this);
        QuestManager.notifyEventF((Decoration)this.config);
        // The tile is moved only when a theme is selected and its slot has a position; otherwise
        // the statue keeps its current tile.
        this.queueId = GameMap.getSelectedThemeId();
        Point2 themeSlotPosition = null;
        if (GameMap.getSelectedThemeId() != -1) {
            themeSlotPosition = GameMap.getThemeSlotPosition(GameMap.selectedSlot);
        }
        if (themeSlotPosition != null) {
            this.setTile((int)themeSlotPosition.x - (this.config.scale >> 1), (int)themeSlotPosition.y - (this.config.multiplier >> 1));
            this.moveSprite(this.tileX * 32 + (this.config.scale * 32 >> 1), -(this.tileY * 32 + (this.config.multiplier * 32 >> 1)), 0.1f);
        }
        super.enqueue();
        // With vouchers the purchase spends one voucher and sends no BuildThemeStatue request;
        // otherwise both costs are deducted as negative awards and the build is reported to the
        // server.
        if (!this.config.hasVouchers()) {
            if (this.config.getBlocked() > 0) {
                GameProgress.awardCash(-this.config.getBlocked(), false);
                PMiPSP.EventSpentFreeCredits(this.config.getBlocked(), "Bought " + StringTable.getString(this.config.itemId), GameProgress.getLevel());
            }
            if (this.config.getAvailable() > 0) {
                GameProgress.awardSuperTickets(-this.config.getAvailable());
                PMiPSP.EventSpentPaidCredits(this.config.getAvailable(), "Bought " + StringTable.getString(this.config.itemId), GameProgress.getLevel());
            }
            final MayhemClient client = TaskQueue.getSession();
            final int id = this.getId();
            final int queueId = this.queueId;
            final String label = this.config.label;
            final StringResult result = new StringResult();
            final CreateThemeStatueRequest request = new CreateThemeStatueRequest(client, id, queueId, label);
            result.setCallback(request);
            TaskQueue.sendMessage("BuildThemeStatue", result, request);
        }
        else {
            this.config.useVoucher();
        }
        final Point2 location = this.getLocation();
        for (int i = 0; i < location.x; ++i) {
            for (int j = 0; j < location.y; ++j) {
                GameMap.addObject(this.tileX + i, this.tileY + j, this);
            }
        }
        // Requested after the footprint cells are taken, matching the order in loadState.
        this.requestState(4);
        final Decoration decoration = (Decoration)this.config;
        if (decoration.lives != -1) {
            this.playAnimation(decoration.lives, 0, true, false);
        }
        // The territory learns of the statue only after placement, then is initialised and has its
        // ride slots marked by its start state.
        final Territory themeSlotById = GameMap.getThemeSlotById(this.queueId);
        themeSlotById.enterCell(this);
        GameMap.initThemeSlot(themeSlotById);
        GameMap.markRideSlotsByKind(themeSlotById.getStartState());
        ScriptQueue.addWithParam(5474, this.queueId);
        this.playBuildSound();
    }
    
    @Override
    public final Point2 getLocation() {
        // Builds a new point on each call with width scale and height multiplier; null until
        // config is set.
        Point2 set = null;
        if (this.config != null) {
            set = new Point2();
            set.set(this.config.scale, this.config.multiplier);
        }
        return set;
    }
    
    @Override
    public final int logTileInfo(final int y) {
        final Point2 location = this.getLocation();
        // Draws three lines starting at y and returns the y below the last one, advancing by
        // lineHeight[12] per line.
        int lineY = y;
        GraphicsCanvas.drawString(2, lineY, "TerritoryBuilding:", 0);
        lineY += FontMetrics.lineHeight[12];
        GraphicsCanvas.drawString(2, lineY, "dimensions -> " + (int)location.x + ", " + (int)location.y, 0);
        lineY += FontMetrics.lineHeight[12];
        GraphicsCanvas.drawString(2, lineY, "position -> " + this.tileX + ", " + this.tileY, 0);
        lineY += FontMetrics.lineHeight[12];
        return lineY;
    }
    
    @Override
    public final int update() {
        return super.update();
    }
}
