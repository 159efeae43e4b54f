/*
 * Runs a staff building that must be paid on a repeating cycle. updateState counts timeLeft down
 * while the building is built, and at zero requests state 18 and detaches the AnimalBehavior view
 * from the scene. The popup made by createPopup raises event 1 when tapped; in state 18 that event
 * calls collect. collect charges the scaled credits, reports the spend and restarts the cycle in
 * state 4, and updateState then puts the view back at the building's center. The view exists only
 * after completeBuild, or after load when the building is built or pending state 4, and sell
 * releases it.
 */
package large.dk.progressivemedia.skeleton.building;

import large.dk.progressivemedia.engine.scene.SceneNode;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameLog;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.LogEntry;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.attraction.Entity;
import large.dk.progressivemedia.skeleton.attraction.Ride;
import large.dk.progressivemedia.skeleton.attraction.Stall;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.game.ParticleSystem;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.game.QuestManager;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.requests.PlacementData;
import large.dk.progressivemedia.skeleton.tutorial.ActionScheduler;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.skeleton.game.building.Building;

public final class StaffBuilding extends Building {
    /**
     * Walking figure shown at the building's center; it is null until placeView runs and again
     * after sell, so each use checks for null.
     */
    AnimalBehavior view;

    public static int getStaffKind() {
        return 14;
    }

    /**
     * The center is in tile units and multiplying by 32 gives pixels, e.g. a center of (3.5, 2)
     * warps the view to (112, 64).
     */
    private void placeView() {
        Stall stall = (Stall) buildingType;
        view = new AnimalBehavior(stall);
        Vector2 center = getCenter();
        view.warpTo((int) (center.x * 32.0F), (int) (center.y * 32.0F));
    }

    @Override
    public final int updateState() {
        // Once in state 18 the countdown stops until collect requests state 4; while complete is
        // true the timer is not decremented at all.
        if (isBuilt() && state != 18) {
            if (!complete) {
                // Frame time is scaled by the game speed and truncated to int, e.g. timeLeft 1000,
                // frameDelta 16 and speed 2 leaves 968.
                timeLeft = (int) (timeLeft - GameMain.frameDelta * GameConfig.speed);
            }
            if (timeLeft <= 0) {
                timeLeft = cycleDuration;
                Entity e = buildingType;
                requestState(18);
                if (view != null) {
                    view.setAnimation((SceneNode) null);
                }
            }
        }
        // 0xFFFFFF means no event, so the payment check below fails whenever there is no popup or
        // the tutorial is on.
        int event = 0xFFFFFF;
        if (popup != null && !TutorialScript.tutorialOn) {
            event = popup.updateAndGetEvent();
            // The popup is disposed and dropped only after its fade-out finishes, so its event is
            // still read on the frame it fades.
            if (popup.isFadedOut()) {
                popup.dispose();
                popup = null;
            }
        }
        switch (state) {
            case 18:
                // The sum of rc and rx must be at least zero, e.g. rc -50 with rx 40 gives -10 and
                // blocks payment.
                int rc = getScaledCredits(false);
                int rx = Progression.getXpPoints(true);
                // pay out only when the popup was tapped in a suitable game state and the balance covers the cost
                if (event == 1 && (StateInGame.getCurrentState() == 1 || StateInGame.getCurrentState() == 20) && rc + rx >= 0) {
                    collect(false);


                    if (view != null) {
                        view.setAnimation(StateInGame.scene);
                        Vector2 center = getCenter();
                        float cx = center.x * 32.0F;
                        float cy = center.y * 32.0F;
                        view.moveTo(cx, cy);
                        // Setting position, origin and target to the same center restarts the view
                        // at the center after it was detached in the countdown branch.
                        view.origin.set(cx, cy);
                        view.target.set(cx, cy);
                    }

                }

        }
        return event;
    }

    @Override
    public final void createPopup() {
        ActionScheduler.scheduleTimedJob(-10694, getEntityId());
        popup = new Button(false, null, 213, 210, 210, 210, 0, 0);
        popup.setPosition(getScreenPosition());
        // Event value 1 is the one updateState tests for before calling collect.
        popup.setEvent(1, 1, 82);
        popup.setTextOffset(24);
        popup.setTextAlign(11);



        // The label is a minus sign followed by the abbreviated negated scaled credits with a $
        // prefix.
        popup.setLabel("-" + CommonUtils.formatAbbreviatedWithPrefix(3, -getScaledCredits(false), "$"));
    }

    public final void placeOnMap(Stall b, int x, int y, boolean safe) {
        super.initialize(b, -1, -1, false);
    }

    @Override
    public final void load(PlacementData pd) {
        super.load(pd);
        StateInGame.addObject(this);
        // The fee base comes from the first capacity of the Stall type, so this must run after
        // super.load has set buildingType.
        baseCredits = ((Stall) buildingType).capacities[0];
        // Creates the view for buildings that are already built or about to enter state 4,
        // matching what completeBuild does for new ones.
        if (isBuilt() || pendingState == 4) {
            placeView();
        }
    }

    @Override
    public final boolean accepts(int kind) {
        return kind == 14 || super.accepts(kind);
    }

    public final Stall refreshFootprint() {
        return (Stall) buildingType;
    }

    @Override
    public final int getKind() {
        return 14;
    }

    @Override
    public final void collect(boolean onBackupSave) {
        // Read before hidePopup so the amount charged reflects the state before the reset.
        int profit = getScaledCredits(false);


        hidePopup();

        Vector3 bc = sprite.getCenter();
        Ride r = (Ride) buildingType;

        ParticleSystem.spawnWithParams(bc, 0, 4, 0, 15, 25, true);

        // The report and the quest event use the negated amount while addXpChecked receives it
        // unchanged, so the sign of getScaledCredits decides whether the balance rises or falls.
        PMiPSP.EventSpentFreeCredits(-profit, "Paid staff " + StringTable.getString(r.state), Progression.getLevel());
        Progression.addXpChecked(profit, false);
        QuestManager.reportIntEvent(-profit);

        // Resetting the counter and timer and requesting state 4 restarts the cycle so updateState
        // counts down again.
        harvestCount = 0;
        timeLeft = cycleDuration;
        requestState(4);

        ScriptQueue.getSession().completeNurture(getEntityId(), 1.0F, StringTable.getString(r.state));
    }

    @Override
    public final void onModeChanged(boolean entering) {
    }

    @Override
    public final void togglePlacement() {
        super.togglePlacement();
        StateInGame.addObject(this);
        QuestManager.dispatchEventG((Stall) buildingType);
    }

    @Override
    protected final void completeBuild() {
        super.completeBuild();
        // The view is created only after the base build completes, so getCenter reflects the final
        // placement.
        placeView();
        GameLog.log(new LogEntry(1L, "Placed Staff Building"));
    }

    @Override
    public final void refresh() {
        super.refresh();
    }

    @Override
    public final int update() {
        int op = super.update();
        if (view != null) {
            // The view is advanced after the building's own update, and the building's result is
            // returned unchanged.
            view.update();
        }
        return op;
    }

    @Override
    public final boolean isSelectable() {
        return false;
    }

    @Override
    public final void sell() {
        super.sell();
        if (view != null) {
            // Releasing and nulling the view stops update and updateState from touching it after
            // the sale.
            view.release();
            view = null;
        }
        StateInGame.reinsertObject(this);
    }
}
