/*
 * Drives a trash pile through two states. setup stores the animation ids for the full and emptying
 * states and places the pile on its tiles; startEmptying switches to the emptying animation and
 * opens a tap dialog; update waits for that tap. On a tap, update checks the tutorial's remaining
 * count and the player's balance. It then charges GameConfig.emptyTrashCost, undoes the recorded
 * action, spawns XP and cash rewards, sends an EmptiedTrash request and returns the pile to state
 * 0. draw keeps the dialog on the pile's screen position.
 */
package large.dk.progressivemedia.skeleton.building;

import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.actor.Building;
import large.dk.progressivemedia.skeleton.attraction.Sign;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.game.ParticleSystem;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.MutableInt;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.menu.ResultScreen;
import large.dk.progressivemedia.skeleton.requests.EmptyTrashRequest;
import large.dk.progressivemedia.skeleton.requests.MayhemClient;
import large.dk.progressivemedia.skeleton.tutorial.ActionScheduler;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.util.StringTable;

/**
 * Trash pile that the player empties for a credit fee and earns XP and credit rewards; pileState 0 is
 * full and 1 is emptying.
 */
public final class TrashBuilding extends Building {
    /**
     * Territory that gates emptying through canEmpty; detach clears it, so canEmpty must not run
     * after that.
     */
    public Territory listener;
    private int pileState;
    /**
     * Tap dialog shown while emptying; it is non-null from startEmptying until its fade-out ends.
     */
    private Button dialog;
    private int[] costs;
    private int[] rewards;
    /**
     * Static and recomputed on every construction from TextRenderer.designHeight, e.g. 480 gives
     * 480 * -40 / 320 = -60 with integer division.
     */
    private static int trashScale;

    public TrashBuilding() {
        this.costs = new int[2];
        this.rewards = new int[2];
        trashScale = TextRenderer.designHeight * -40 / 320;
    }

    /**
     * Replaces any current sprite with a new one for the current pileState, so pileState must be 0
     * or 1 and set before this call.
     */
    private void refreshSprite() {
        if (sprite != null) {
            sprite.getCenter();
            sprite.detach();
            sprite.clear();
            sprite = null;
        }
        sprite = new AnimatedModel();
        // costs and rewards hold animation ids indexed by pileState, not prices.
        sprite.startAt(costs[pileState], true, 16.0F);
        sprite.attachTo(StateInGame.scene);
        // The offset of 16 puts the sprite at the center of the anchor tile, e.g. tile (3, 5)
        // gives (112, -176).
        sprite.translate(tileX * 32 + 16.0F, -(tileY * 32 + 16), 0.0F);
        // The animation plays only when the entry is not -1.
        if (rewards[pileState] != -1) {
            sprite.playAnim(rewards[pileState]);
        }
    }

    @Override
    public final int getEffectProgress() {
        // While the dialog exists its base image is reported instead of the base class value.
        return dialog != null ? dialog.getBaseImage() : super.getEffectProgress();
    }

    public final boolean canEmpty() {
        // True only while the pile is not emptying and the listener is unlocked or permanent;
        // listener must be set.
        return (pileState == 1 ? 1 : 0) == 0 && (listener.isUnlocked() || listener.isPermanent());
    }

    public final void startEmptying() {
        // pileState is set before refreshSprite so the emptying entries of costs and rewards are
        // used.
        pileState = 1;
        refreshSprite();

        // Records action 4 in the tutorial and 0 otherwise; update undoes the same id chosen by
        // the same test.
        if (TutorialScript.tutorialOn) {
            Progression.recordAction(4);
        } else {
            Progression.recordAction(0);
        }
        dialog = new Button(true, null, 211, 210, 210, 210, 0, 0);
        // The second value 0 pairs with the event that update tests for.
        dialog.setEvent(1, 0, 105);
        dialog.setPosition(getScreenPosition());
        ActionScheduler.scheduleTimedJob(-3444, getEntityId());
    }

    @Override
    public final void detach() {
        sprite.detach();
        sprite.clear();
        sprite = null;
        listener = null;
        if (dialog != null) {
            dialog.dispose();
        }
        super.detach();
    }

    public final void setup(Sign b, int x, int y, Territory l, int cpc, int rpc, int cbc, int rbc) {
        // cpc is passed to placeAt and is also stored as costs[0].
        super.placeAt(b.width, b.height, x, y, cpc, true);

        buildingType = b;

        moveTo(x, y);
        Vector2 size = new Vector2();
        size.set(b.width, b.height);
        // Pixel center of the footprint, e.g. tileX 3 and width 2 give 96 + 32 = 128; the y
        // coordinate is negated.
        float rex = (tileX * 32 + size.x * 32.0F / 2.0F);
        int rey = tileY * 32;
        moveSprite(rex, -(rey + size.y * 32.0F / 2.0F), 0.0F);
        listener = l;
        // Index 0 holds the full-pile entries and index 1 the emptying ones, so each pair is read
        // by pileState.
        costs[0] = cpc;
        costs[1] = cbc;
        rewards[0] = rpc;
        rewards[1] = rbc;
        dialog = null;
        // No sprite is built here; refreshSprite first runs in startEmptying or after an empty.
        pileState = 0;
    }

    @Override
    public final boolean accepts(int kind) {
        return kind == 31 || super.accepts(kind);
    }

    @Override
    public final int getKind() {
        return 31;
    }

    @Override
    public final Vector2 getAnchor() {
        Vector2 anchor;
        if (buildingType != null) {
            anchor = new Vector2();
            anchor.set(buildingType.width, buildingType.height);
        } else {
            anchor = null;
        }
        return anchor;
    }

    @Override
    public final int update() {
        int st = super.update();
        if (dialog != null) {
            // An event of 0 means the dialog was tapped; each branch that cannot proceed deactivates
            // it.
            if (dialog.updateAndGetEvent() == 0) {
                // While the tutorial runs the remaining count limits the number of empties; at zero
                // an error dialog is shown.
                if (TutorialScript.tutorialOn && ResultScreen.currentCount <= 0) {
                    DialogQueue.showErrorDialog(StringTable.getString(65539), StringTable.getString(720934), null, 0, -1, true);
                    dialog.setActive(false);
                } else if (GameConfig.emptyTrashCost > 0 && Progression.getXpPoints(true) < GameConfig.emptyTrashCost) {
                    // The panel receives the shortfall, e.g. a cost of 50 and a balance of 30 give
                    // 20.
                    DialogQueue.showPanelLater(CommonUtils.replaceFirstPlaceholder(StringTable.getString(1638407), "$" + GameConfig.emptyTrashCost), StringTable.getString(1638403), new MutableInt(GameConfig.emptyTrashCost - Progression.getXpPoints(true)), 0, true, 85);

                    dialog.setActive(false);
                } else {
                    // Charged before the action is undone and the rewards are spawned, and the
                    // branch is chosen by the same tutorial test used when recording the action.
                    Progression.addXpChecked(-GameConfig.emptyTrashCost, false);

                    if (TutorialScript.tutorialOn) {
                        Progression.undoAction(4);
                    } else {
                        Progression.undoAction(0);
                    }


                    Vector3 bc = sprite.getCenter();

                    if (GameConfig.trashCollectRewardXp > 0) {
                        // The second argument is capped at maxLives while the full reward is
                        // passed last, e.g. reward 25 with maxLives 10 gives 10 and 25.
                        ParticleSystem.spawn(bc, Math.min(GameConfig.trashCollectRewardXp, GameConfig.maxLives), 1, GameConfig.trashCollectRewardXp);
                        PMiPSP.EventXPGained(GameConfig.trashCollectRewardXp, "Emptied Trash", Progression.getLevel());
                    }

                    if (GameConfig.trashCollectRewardCash > 0) {
                        ParticleSystem.spawn(bc, Math.min(GameConfig.trashCollectRewardCash, GameConfig.maxLives), 2, GameConfig.trashCollectRewardCash);
                        PMiPSP.EventEarnedFreeCredits(GameConfig.trashCollectRewardCash, "Emptied Trash");
                    }

                    MayhemClient client = ScriptQueue.getSession();
                    StringResult result = new StringResult();
                    EmptyTrashRequest request = new EmptyTrashRequest(client);
                    result.setCallback(request);
                    ScriptQueue.enqueue("EmptiedTrash", result, request, true);

                    if (TutorialScript.tutorialOn) {
                        // In the tutorial each empty uses up one of the remaining count, and the
                        // new count is reported with GameConfig.lastMessage.
                        ResultScreen.currentCount = ResultScreen.currentCount - 1;
                        ScriptQueue.getSession().interactedWithFriend(GameConfig.lastMessage, ResultScreen.currentCount);
                    }

                    // State 0 shows the full-pile sprite again; the dialog stays until its
                    // fade-out ends below.
                    pileState = 0;
                    refreshSprite();
                }

            }
            // Checked on every frame whatever the event, so a deactivated or used dialog is
            // disposed and cleared once it has faded.
            if (dialog.isFadedOut()) {
                dialog.dispose();
                dialog = null;
            }

        }
        return st;
    }

    @Override
    public final void draw() {

        if (dialog != null) {
            // Repositioned each frame so the dialog follows the pile's screen position.
            dialog.setPosition(getScreenPosition());




            dialog.renderTree();
        }
    }
}
