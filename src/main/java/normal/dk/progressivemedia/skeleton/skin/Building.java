/*
 * Models a placed building whose life runs through a small integer state machine. requestState
 * only records a pending state, and the next update applies it through applyState before advancing
 * that state's timer. In state 1 the remaining build time lives in a ScaffoldWorkers timer. In
 * state 3 it lives in remainingTime and is mirrored on a Label progress bar. reduceTime, the skip
 * methods and getStatusInfo read or shorten whichever holder is active. init must run before
 * anything that touches sprite, and load restores stage, time and state from a WorldInstance save.
 */
package normal.dk.progressivemedia.skeleton.skin;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.mesh.PageCache;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.api.BuildFinishRequest;
import normal.dk.progressivemedia.skeleton.api.MayhemClient;
import normal.dk.progressivemedia.skeleton.api.WorldInstance;
import normal.dk.progressivemedia.skeleton.api.UpgradeFinishJob;
import normal.dk.progressivemedia.skeleton.button.Label;
import normal.dk.progressivemedia.skeleton.gamemap.CameraRig;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.ProjectileSpawner;
import normal.dk.progressivemedia.skeleton.gamemap.QuestManager;
import normal.dk.progressivemedia.skeleton.d.cache.GameOverlay;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.effects.ScaffoldWorkers;
import normal.dk.progressivemedia.skeleton.effects.SpriteInfo;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.script.ScriptQueue;
import normal.dk.progressivemedia.skeleton.entity.Entity;
import normal.dk.progressivemedia.skeleton.sprites.SpriteLoader;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.MutableInt;
import normal.dk.progressivemedia.skeleton.util.Point2;

public class Building extends Tile {

    /**
     * Applied state. In 1 the scaffold timer runs, in 3 the progress-bar countdown runs, and 4 is
     * what isUpgrading tests. applyState never stores 2, because it maps 2 to 1.
     */
    protected int state;
    public Entity config;
    /**
     * While true, neither reduceTime nor the state-3 countdown in update lowers any time.
     */
    protected boolean built;
    public int queueId;
    protected ScaffoldWorkers constructionTimer;
    public Actor sprite;
    /**
     * -1 means no change is waiting; applyState sets it back to -1 after each use.
     */
    protected int pendingState = -1;
    /**
     * Milliseconds. On entering state 1, applyState moves this value into the scaffold timer and
     * zeroes it. update sets it to -1 once the state-3 countdown runs out.
     */
    protected int remainingTime = 0;
    /**
     * Used as an index into the three-entry sound table in cancel, so it must stay within 0 to 2
     * when cancel runs.
     */
    protected int stage = 0;
    public Label progressBar = null;

    private boolean isConstructing() {
        return this.state == 3;
    }

    /**
     * Compares the squared distance from the design-screen centre with (w*w>>1)+(h*h>>1), since *
     * binds tighter than >>. With a 100 by 100 design, the centre is (50,50) and the bound is
     * 10000, so points closer than 100 units pass.
     */
    public static boolean isInsideCircle(Point2 p) {
        return (p.x - (GraphicsCanvas.designWidth >> 1)) * (p.x - (GraphicsCanvas.designWidth >> 1)) + (p.y - (GraphicsCanvas.designHeight >> 1)) * (p.y - (GraphicsCanvas.designHeight >> 1)) < (GraphicsCanvas.designWidth * GraphicsCanvas.designWidth >> 1) + (GraphicsCanvas.designHeight * GraphicsCanvas.designHeight >> 1);
    }

    public static int staticTypeId() {
        return 6;
    }

    public int getProgress() {
        return this.progressBar != null ? this.progressBar.getBaseFrame() : -1;
    }

    public final boolean isBuilt() {
        return this.built;
    }

    /**
     * The width field carries whole seconds left and height carries a kind code: 3 for the
     * remainingTime countdown, 4 for an active scaffold timer. For example, remainingTime 4500
     * gives width 4. A built building, or one with no time left, yields null.
     */
    public SpriteInfo getStatusInfo() {
        if (!this.built) {
            SpriteInfo s;
            if (this.remainingTime > 0) {
                s = new SpriteInfo();
                s.width = Math.max(0, this.remainingTime / 1000);
                s.name = GameUtils.replacePlaceholder(StringTable.getString(131076), StringTable.getString(this.config.itemId));
                s.height = 3;
                return s;
            } else if (this.constructionTimer != null && this.constructionTimer.isActive()) {
                s = new SpriteInfo();
                s.width = Math.max(0, (constructionTimer.getTimeLeft()) / 1000);
                s.name = GameUtils.replacePlaceholder(StringTable.getString(131075), StringTable.getString(this.config.itemId));
                s.height = 4;
                return s;
            }
        }
        return null;
    }

    @Override
    public void reset() {
        if (this.sprite != null) {
            this.sprite.detach();
            this.sprite.dispose();
            this.sprite = null;
        }
        if (this.constructionTimer != null) {
            this.constructionTimer.destroy();
            this.constructionTimer = null;
        }
        if (this.progressBar != null) {
            this.progressBar.dispose();
            this.progressBar = null;
        }
        super.reset();
    }

    /**
     * Needs the sprite created by init, and keeps the scaffold timer, when present, at the same
     * position.
     */
    public void moveSprite(float x, float y, float z) {
        this.sprite.setPosition(x, y, z);
        if (this.constructionTimer != null) {
            this.constructionTimer.setPosition(x, y, z);
        }
    }

    /**
     * Changes only the tile coordinates, unlike reposition, which also clears links and moves the
     * root origin.
     */
    public void setTile(int x, int y) {
        if (x != this.tileX || y != this.tileY) {
            this.tileX = x;
            this.tileY = y;
        }
    }

    /**
     * reposition clears links and sets the origin first, then built is copied from
     * GameProgress.paused. When a ride is selected and has a position, the footprint is centred on
     * it. For example, width 3 and rp.x 10 give tileX 9 and a sprite x of 9*32+48 = 336.
     */
    public final void init(int width, int height, int tx, int ty, int animation, boolean loop) {
        this.reposition(tx, ty);
        this.built = GameProgress.paused;
        this.remainingTime = 0;
        this.sprite = new Actor();
        this.sprite.play(animation, loop);
        Point2 rp = null;
        if (GameMap.getSelectedRideId() != -1) {
            rp = GameMap.getRidePosition(GameMap.selectedSlot);
        }
        if (rp != null) {
            this.setTile((int) rp.x - (width >> 1), (int) rp.y - (height >> 1));
            // Tiles are 32 units wide, world y runs opposite to tile y, and z is lifted to 0.1.
            this.moveSprite((float) (this.tileX * 32 + ((width * 32) >> 1)), (float) (-(this.tileY * 32 + ((height * 32) >> 1))), 0.1F);
        }
        this.sprite.attachTo(normal.dk.progressivemedia.skeleton.flow.GameConfig.rootNode);
    }

    public final void playAnimation(int page, int sheet, boolean forward, boolean force) {
        if (force) {
            // With force set, the page is requested from PageCache before the loop starts on it.
            PageCache.request(page, true);
        }
        this.sprite.playLoopEx(page, sheet, forward);
    }

    /**
     * Restores building state from the given save data.
     */
    @Override
    public void load(WorldInstance save) {
        super.load(save);
        this.stage = save.upgradeLevel;
        // States 1 and 2 take their time from buildTime, and every other state takes it from
        // upgradeTime. Seconds become milliseconds in long arithmetic and are clamped at 0 before
        // the int cast, so buildTime 30 gives 30000.
        if (save.objectState != 1 && save.objectState != 2) {
            this.remainingTime = (int) Math.max(0L, (long) save.upgradeTime * 1000L);
        } else {
            // A negative build time in state 1 becomes state 2, which applyState turns into a
            // scaffold retreat.
            if (save.buildTime < 0L && save.objectState == 1) {
                save.objectState = 2;
            }

            this.remainingTime = (int) Math.max(0L, (long) save.buildTime * 1000L);
        }

        this.built = save.paused;
        // Only queued here; the state takes effect on the next update.
        this.requestState(save.objectState);
    }

    public final void setBuilt(boolean built) {
        this.built = built;
    }

    @Override
    public boolean accepts(int targetType) {
        return targetType == 6 || super.accepts(targetType);
    }

    @Override
    public int getTypeId() {
        return 6;
    }

    /**
     * A later request replaces an earlier pending one. Asking for the current state or the one
     * already pending changes nothing.
     */
    public void requestState(int newState) {
        if (newState != this.state && newState != this.pendingState) {
            this.pendingState = newState;
        }
    }

    protected void applyState(int state) {
        switch (state) {
            case 1:
                if (this.constructionTimer == null) {
                    // The timer takes over any saved remainingTime, so only one holder counts the
                    // build down.
                    this.constructionTimer = new ScaffoldWorkers(this);
                    if (this.remainingTime != 0) {
                        this.constructionTimer.setTimeLeft(this.remainingTime);
                        this.remainingTime = 0;
                    }
                }
                break;
            case 2:
                if (this.constructionTimer == null) {
                    this.constructionTimer = new ScaffoldWorkers(this);
                }
                this.constructionTimer.startRetreat();
                // The retreat runs inside state 1, so state 2 is never stored.
                state = 1;
                this.remainingTime = 0;
                break;
            case 3:
                // Create upgrade progress bar
                this.progressBar = new Label(StringTable.getString(1835029), 0, 0);
                this.progressBar.setPosition(this.getSpritePoint());
                this.progressBar.setColorAt(1, 0, 131);
                // The bar's maxProgress holds the total duration in milliseconds. update measures
                // progress as maxProgress minus remainingTime.
                this.progressBar.setMaxProgress((float) this.remainingTime);
                this.progressBar.setNumber(this.config.height);
                break;
            case 4:
                this.remainingTime = 0;
                break;
            default:
                this.remainingTime = 0;
                break;
        }

        // Stores the state the switch settled on and clears the pending slot, so the same request
        // is not applied twice.
        this.state = state;
        this.pendingState = -1;
    }

    public void enqueue() {
        // Along the accepts chain shown (6, 18, 0), 27 is false, so the building goes to the ride
        // slot unless an override accepts 27.
        if (this.accepts(27)) {
            this.queueId = GameMap.getSelectedThemeId();
            GameMap.sendToThemeSlot(this);
        } else {
            this.queueId = GameMap.getSelectedRideId();
            GameMap.sendToRideSlot(this);
        }

        ScriptQueue.addWithParam(-8300, this.getId());
    }

    /**
     * Built buildings ignore this. In states 1 and 2 the scaffold timer is shortened; otherwise
     * remainingTime is. Both are clamped at 0, so 500 ms left minus 800 gives 0.
     */
    public void reduceTime(int delta) {
        if (!this.built) {
            if (this.state != 1 && this.state != 2) {
                this.remainingTime = Math.max(0, this.remainingTime - delta);
            } else if (this.constructionTimer != null) {
                this.constructionTimer.setTimeLeft(Math.max(0, this.constructionTimer.getTimeLeft() - delta));
            }
        }
    }

    public Point2 getLocation() {
        return null;
    }

    protected final void startConstruction() {
        // remainingTime is filled first because applyState uses it as the bar's maximum.
        this.remainingTime = this.getConstructionTime();
        this.requestState(3);
    }

    public final int getConstructionTime() {
        // Milliseconds, multiplied before dividing to keep precision: cost 90 gives 30000.
        // cost*1000 overflows int above about 2.1 million.
        return this.config.cost * 1000 / 3;
    }

    protected void cancel() {
        // Needs a live progress bar; stage picks one of three sounds.
        this.progressBar.dispose();
        this.progressBar = null;
        int ix = this.stage;
        SpriteLoader.playSound(new int[]{76, 79, 78}[ix]);
        this.onStateChanged();
        this.remainingTime = 0;
    }

    protected void finishConstruction() {
        // Reattaches the sprite to the root node, then queues state 4, so the change lands on the
        // next update.
        this.sprite.attachTo(normal.dk.progressivemedia.skeleton.flow.GameConfig.rootNode);
        this.requestState(4);
        ScriptQueue.addWithParam(-19203, this.getId());
        MenuScreen.updateScoreRatio();
        ProjectileSpawner.spawn(this.sprite.getPosition(), 5, 4, 0);
    }

    public void refreshView() {
        MenuScreen.updateScoreRatio();
    }

    public final void skipConstruction() {
        // The price is config.width super tickets. When short, the popup shows the shortfall, e.g.
        // price 5 with 3 held shows 2. Otherwise, and only while the timer still has time, tickets
        // are deducted, the scaffold retreats and FinishBuild is sent.
        if (GameProgress.getSuperTickets(true) < this.config.width) {
            PopupManager.createButtonPopup(StringTable.getString(720949), StringTable.getString(720896), new MutableInt(this.config.width - GameProgress.getSuperTickets(true)), 0, true, 85);
        } else if (this.constructionTimer != null && this.constructionTimer.getTimeLeft() > 0) {
            GameProgress.awardSuperTickets(-this.config.width);
            PMiPSP.EventSpentPaidCredits(this.config.width, "Skipped Construction", GameProgress.getLevel());
            if (this.constructionTimer != null) {
                this.constructionTimer.startRetreat();
            }

            QuestManager.onExit();
            SpriteLoader.playSound(124);
            MayhemClient c = TaskQueue.getSession();
            String s = TaskQueue.getSessionState();
            int id = this.getId();
            StringResult r = new StringResult();
            BuildFinishRequest cb = new BuildFinishRequest(c, s, id);
            r.setCallback(cb);
            TaskQueue.sendMessage("FinishBuild", r, cb);
        }
    }

    /**
     * The price is config.height tickets and needs remainingTime above 0. The FinishUpgrade
     * message goes out before cancel tears down the bar. Returns true only when the skip went
     * through.
     */
    public boolean skipUpgrade() {
        boolean ok = false;
        if (GameProgress.getSuperTickets(true) < this.config.height) {
            PopupManager.createButtonPopup(StringTable.getString(720949), StringTable.getString(720896), new MutableInt(this.config.height - GameProgress.getSuperTickets(true)), 0, true, 85);
        } else if (this.remainingTime > 0) {
            SpriteLoader.playSound(124);
            MayhemClient ctx = TaskQueue.getSession();
            String ticket = TaskQueue.getSessionState();
            int targetId = this.getId();
            StringResult result = new StringResult();
            UpgradeFinishJob cb = new UpgradeFinishJob(ctx, ticket, targetId);
            result.setCallback(cb);
            TaskQueue.sendMessage("FinishUpgrade", result, cb);
            this.cancel();
            GameProgress.awardSuperTickets(-this.config.height);
            PMiPSP.EventSpentPaidCredits(this.config.height, "Skipped Upgrade", GameProgress.getLevel());
            ok = true;
        }

        return ok;
    }

    public int update() {
        if (this.pendingState != -1) {
            // Pending changes are applied first, so a state requested during the last frame
            // governs this tick.
            this.applyState(this.pendingState);
        }
        if (!normal.dk.progressivemedia.skeleton.flow.GameConfig.frozen) {
            if (this.state == 1 && this.constructionTimer != null) {
                int result = this.constructionTimer.update();
                // The timer's result only triggers a popup or completion in modes 1 and 20; in
                // other modes it is dropped.
                if (normal.dk.progressivemedia.skeleton.flow.GameConfig.getMode() == 1 || normal.dk.progressivemedia.skeleton.flow.GameConfig.getMode() == 20) {
                    switch (result) {
                        case 1:
                            // Result 1 offers to skip for config.width tickets.
                            PopupManager.createSimplePopup(GameUtils.replacePlaceholder(StringTable.getString(720943), "" + this.config.width), StringTable.getString(720896), this, 12, 0, true, true);
                            break;
                        case 2:
                            // Result 2 re-zooms the camera to the standard distance, drops the
                            // timer and finishes construction with one of three random sounds.
                            Vector3 cameraPos = normal.dk.progressivemedia.skeleton.flow.GameConfig.cameraRig.getPosition();
                            normal.dk.progressivemedia.skeleton.flow.GameConfig.cameraRig.zoomTo(cameraPos.x, cameraPos.y, cameraPos.z, CameraRig.zoomDistance, false);
                            this.constructionTimer.destroy();
                            this.constructionTimer = null;
                            this.finishConstruction();
                            int soundIndex = GameUtils.randomRange(0, 2);
                            SpriteLoader.playSound(new int[]{90, 89, 92}[soundIndex]);
                            break;
                        default:
                            break;
                    }
                }
            } else if (this.isConstructing()) {
                int phase = this.progressBar.updateTree();
                if (!this.built) {
                    // Frame time scaled by GameConfig.scale is subtracted, so the countdown
                    // follows game speed rather than update count.
                    this.remainingTime = (int) ((float) this.remainingTime - GameMain.lastFrameDuration * GameConfig.scale);
                }

                if (this.remainingTime > 0) {
                    // Progress is total minus remaining: max 30000 with 12000 left shows 18000.
                    this.progressBar.setProgress(Math.max(0.0F, this.progressBar.getMaxProgress() - (float) this.remainingTime));
                    this.progressBar.setTimeLeft(this.remainingTime);
                    if (phase == 0) {
                        PopupManager.createSimplePopup(GameUtils.replacePlaceholder(StringTable.getString(720944), "" + this.config.height), StringTable.getString(720896), this, 13, 0, true, true);
                    }
                } else {
                    // -1 marks the countdown as finished. The bar is filled, and cancel runs once
                    // the bar reports phase 0.
                    this.remainingTime = -1;
                    this.progressBar.setProgress(this.progressBar.getMaxProgress());
                    this.progressBar.reset(216);
                    this.progressBar.clearText((String) null);
                    if (phase == 0) {
                        this.cancel();
                    }
                }
            }
        } else if (this.state == 1 && this.constructionTimer != null) {
            this.constructionTimer.update();
        }

        return 16777214;
    }

    public void updateAnimation() {
        if (!normal.dk.progressivemedia.skeleton.flow.GameConfig.frozen) {
            if (this.progressBar != null) {
                // Keeps the bar over the sprite each frame before drawing.
                this.progressBar.setPosition(this.getSpritePoint());
                this.progressBar.render();
            }

            if (this.state == 1 && this.constructionTimer != null && (normal.dk.progressivemedia.skeleton.flow.GameConfig.getMode() == 1 || normal.dk.progressivemedia.skeleton.flow.GameConfig.getMode() == 20)) {
                this.constructionTimer.refresh();
            }
        }
    }

    public final Point2 getSpritePoint() {
        // Projects a point 75 units above the sprite's position to screen coordinates.
        return GameUtils.worldToScreen(this.sprite.getPosition().x, this.sprite.getPosition().y, this.sprite.getPosition().z + 75.0F);
    }

    public boolean isLocked() {
        return false;
    }

    public final int getState() {
        return this.state;
    }

    public final int getPendingState() {
        return this.pendingState;
    }

    protected void onStateChanged() {
    }

    public boolean isUpgrading() {
        return this.state == 4;
    }

    public void onTap() {
        // Opens the building HUD and switches to mode 13 only in state 4 and when the game is not
        // frozen.
        if (this.isUpgrading() && !this.isConstructing() && !normal.dk.progressivemedia.skeleton.flow.GameConfig.frozen) {
            GameOverlay.buildHud(this);
            normal.dk.progressivemedia.skeleton.flow.GameConfig.setMode(13);
            SpriteLoader.playSound(128);
        }
    }

    public void sell() {
        // Spawns the payout effect and reports config.x1 as free credits earned.
        ProjectileSpawner.spawn(this.sprite.getPosition(), 5, 2, this.config.x1);
        PMiPSP.EventEarnedFreeCredits(this.config.x1, "Sold " + StringTable.getString(this.config.itemId));
    }

    public boolean canUpgrade() {
        return false;
    }

    public final void showSellConfirm() {
        // The popup shows config.x1 with thousands separators, and the input is marked consumed.
        PopupManager.createPopup(GameUtils.replacePlaceholder(StringTable.getString(1441793), "" + GameUtils.formatThousands(this.config.x1)), StringTable.getString(1441792), this, 1, 0, true, 85, true);
        GameConfig.inputConsumed = true;
    }

    public final int getStage() {
        return this.stage;
    }

    public final Actor getSprite() {
        return this.sprite;
    }

}
