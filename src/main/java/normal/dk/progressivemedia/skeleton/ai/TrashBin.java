/*
 * Runs a trash bin that the player empties for a fee in exchange for rewards. setup places it and
 * stores the per-stage animations. showConfirmDialog switches to stage 1 and opens an
 * AnimatedButton, which update polls every frame. When the button reports 0, update either refuses
 * with a popup (tutorial out of progress, or too little cash) or pays emptyTrashCost, spawns XP
 * and cash rewards, sends EmptiedTrash and returns to stage 0. The button lives until its fade
 * finishes, and updateAnimation keeps it over the sprite until then.
 */
package normal.dk.progressivemedia.skeleton.ai;

import normal.dk.progressivemedia.skeleton.script.TutorialScript;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.api.EmptyTrashRequest;
import normal.dk.progressivemedia.skeleton.api.MayhemClient;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.ProjectileSpawner;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.dialog.ScoreSummaryScreen;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.skin.Building;
import normal.dk.progressivemedia.skeleton.entity.Billboard;
import normal.dk.progressivemedia.skeleton.script.ScriptQueue;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.MutableInt;
import normal.dk.progressivemedia.skeleton.util.Point2;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;

/**
 * Trash bin with two visual stages: 0 idle, 1 awaiting the empty confirmation. animations and
 * loopAnimations hold per-stage values.
 */
public final class TrashBin extends Building
{
    /**
     * Shared by every bin and recomputed on each construction with integer division: a design
     * height of 480 gives 480 * -40 / 320 = -60.
     */
    private static int baseOffset;
    /**
     * Territory whose state decides canInteract; set by setup and cleared by reset.
     */
    public Territory panel;
    private int stage;
    /**
     * Set from showConfirmDialog until its fade completes.
     */
    private AnimatedButton dialog;
    private int[] animations;
    private int[] loopAnimations;
    
    public TrashBin() {
        this.animations = new int[2];
        this.loopAnimations = new int[2];
        TrashBin.baseOffset = GraphicsCanvas.designHeight * -40 / 320;
    }
    
    /**
     * Rebuilds the sprite from the current stage's values, so stage must be set before calling.
     */
    private void rebuildView() {
        if (this.sprite != null) {
            this.sprite.getPosition();
            this.sprite.detach();
            this.sprite.dispose();
            this.sprite = null;
        }
        (this.sprite = new Actor()).playBlended(this.animations[this.stage], true, 16.0f);
        // rootNode comes from the flow package's GameConfig, not the imported one.
        this.sprite.attachTo(normal.dk.progressivemedia.skeleton.flow.GameConfig.rootNode);
        // Centres on the tile: tile (5, 7) maps to (176, -240).
        this.sprite.setPosition(this.tileX * 32 + 16, (float)(-(this.tileY * 32 + 16)), 0.0f);
        // The loop plays only when the stage's second value is not -1.
        if (this.loopAnimations[this.stage] != -1) {
            this.sprite.playLoop(this.loopAnimations[this.stage]);
        }
    }
    
    @Override
    public final int getProgress() {
        // While the dialog exists, progress is its base frame rather than the building's own.
        int progress = 0;
        if (this.dialog != null) {
            progress = this.dialog.getBaseFrame();
        }
        else {
            progress = super.getProgress();
        }
        return progress;
    }
    
    public final boolean canInteract() {
        // False in stage 1, otherwise true once the panel is fully built or rendered; panel must
        // have been set by setup.
        return this.stage != 1 && (this.panel.isFullyBuilt() || this.panel.isRendered());
    }
    
    public final void showConfirmDialog() {
        this.stage = 1;
        this.rebuildView();
        // The recorded action, 4 in the tutorial and 0 otherwise, is undone with the same id when
        // the bin is emptied.
        if (TutorialScript.tutorialActive) {
            GameProgress.recordAction(4);
        }
        else {
            GameProgress.recordAction(0);
        }
        (this.dialog = new AnimatedButton(true, null, 211, 210, 210, 210, 0, 0)).setColorAt(1, 0, 105);
        this.dialog.setPosition(this.getSpritePoint());
        ScriptQueue.addWithParam(-3444, this.getId());
    }
    
    @Override
    public final void reset() {
        // The sprite is detached without a null check, so reset expects one to exist.
        this.sprite.detach();
        this.sprite.dispose();
        this.sprite = null;
        this.panel = null;
        if (this.dialog != null) {
            this.dialog.dispose();
        }
        super.reset();
    }
    
    public final void setup(final Billboard config, final int tx, final int ty, final Territory panel, final int stage0Animation, final int stage0Loop, final int stage1Animation, final int stage1Loop) {
        super.init(config.scale, config.multiplier, tx, ty, stage0Animation, true);
        this.config = config;
        this.setTile(tx, ty);
        final Point2 set = new Point2();
        set.set(this.config.scale, this.config.multiplier);
        // Centres the sprite on the footprint by adding half its width and height, in 32-unit
        // tiles, to the tile corner.
        this.moveSprite(this.tileX * 32 + set.x * 32.0f / 2.0f, (float)(-(this.tileY * 32 + set.y * 32.0f / 2.0f)), 0.0f);
        this.panel = panel;
        this.animations[0] = stage0Animation;
        this.animations[1] = stage1Animation;
        this.loopAnimations[0] = stage0Loop;
        this.loopAnimations[1] = stage1Loop;
        this.dialog = null;
        this.stage = 0;
    }
    
    @Override
    public final boolean accepts(final int objType) {
        return objType == 31 || super.accepts(objType);
    }
    
    @Override
    public final int getTypeId() {
        return 31;
    }
    
    @Override
    public final Point2 getLocation() {
        Point2 set = null;
        if (this.config != null) {
            set = new Point2();
            set.set(this.config.scale, this.config.multiplier);
        }
        return set;
    }
    
    @Override
    public final int update() {
        final int update = super.update();
        if (this.dialog != null) {
            // A return of 0 from updateTree is treated as the confirm press.
            if (this.dialog.updateTree() == 0) {
                // In the tutorial an exhausted progress counter blocks emptying with an error
                // popup; the button is deactivated and the stage stays 1.
                if (TutorialScript.tutorialActive && ScoreSummaryScreen.progress <= 0) {
                    PopupManager.createErrorPopup(StringTable.getString(65539), StringTable.getString(720934), null, 0, -1, true);
                    this.dialog.setActive(false);
                }
                else if (GameConfig.emptyTrashCost > 0 && GameProgress.getCash(true) < GameConfig.emptyTrashCost) {
                    // The popup carries the shortfall: a fee of 50 with 30 cash shows "$50" and
                    // holds 20.
                    PopupManager.createShortButtonPopup(GameUtils.replacePlaceholder(StringTable.getString(1638407), "$" + GameConfig.emptyTrashCost), StringTable.getString(1638403), new MutableInt(GameConfig.emptyTrashCost - GameProgress.getCash(true)), 0, true, 85);
                    this.dialog.setActive(false);
                }
                else {
                    GameProgress.awardCash(-GameConfig.emptyTrashCost, false);
                    if (TutorialScript.tutorialActive) {
                        GameProgress.undoAction(4);
                    }
                    else {
                        GameProgress.undoAction(0);
                    }
                    final Vector3 position = this.sprite.getPosition();
                    if (GameConfig.trashCollectRewardXp > 0) {
                        // The second spawn argument is capped at maxLevel: a 250 XP reward with
                        // maxLevel 20 passes 20, while the full 250 is still passed last and
                        // reported.
                        ProjectileSpawner.spawn(position, Math.min(GameConfig.trashCollectRewardXp, GameConfig.maxLevel), 1, GameConfig.trashCollectRewardXp);
                        PMiPSP.EventXPGained(GameConfig.trashCollectRewardXp, "Emptied Trash", GameProgress.getLevel());
                    }
                    if (GameConfig.trashCollectRewardCash > 0) {
                        ProjectileSpawner.spawn(position, Math.min(GameConfig.trashCollectRewardCash, GameConfig.maxLevel), 2, GameConfig.trashCollectRewardCash);
                        PMiPSP.EventEarnedFreeCredits(GameConfig.trashCollectRewardCash, "Emptied Trash");
                    }
                    final MayhemClient client = TaskQueue.getSession();
                    final StringResult result = new StringResult();
                    final EmptyTrashRequest request = new EmptyTrashRequest(client);
                    result.setCallback(request);
                    TaskQueue.sendMessageWithForce("EmptiedTrash", result, request, true);
                    if (TutorialScript.tutorialActive) {
                        // Each tutorial empty uses up one unit of progress, and the new value is
                        // reported for the player.
                        --ScoreSummaryScreen.progress;
                        TaskQueue.getSession().interactedWithFriend(GameConfig.playerId, ScoreSummaryScreen.progress);
                    }
                    this.stage = 0;
                    this.rebuildView();
                }
            }
            // Checked on every update, so the dialog is released once its fade ends, whether or
            // not it was pressed this frame.
            if (this.dialog.isFadeDone()) {
                this.dialog.dispose();
                this.dialog = null;
            }
        }
        return update;
    }
    
    @Override
    public final void updateAnimation() {
        // Keeps the dialog positioned over the sprite as it moves.
        if (this.dialog != null) {
            this.dialog.setPosition(this.getSpritePoint());
            this.dialog.update();
        }
    }
}
