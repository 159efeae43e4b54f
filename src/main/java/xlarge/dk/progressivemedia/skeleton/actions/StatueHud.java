/*
 * Drives the panel shown for one selected building. open builds a bottom bar and a side panel of
 * buttons for it. start hides the main HUD, flies the camera to the building and seeds the sparkle
 * table; update is then polled each frame to slide the panels in, read which button was pressed,
 * act on it and run the ride's gesture gauge. draw paints the gauge and sparkles for queue rides
 * before rendering both panel trees, and dismiss slides the panels back out and returns the
 * camera. All state is static and shared by these calls, so open must precede start and update,
 * init must have set halfWidth and halfHeight before a dismiss, and close tears the widgets down
 * and brings the main HUD back.
 */
package xlarge.dk.progressivemedia.skeleton.actions;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.entity2.Entity;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.particle.CameraController;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.particle.ParticleManager;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.particle.QuestManager;
import xlarge.dk.progressivemedia.skeleton.dialogs.ScorePopup;
import xlarge.dk.progressivemedia.skeleton.particle.territory.Building;
import xlarge.dk.progressivemedia.skeleton.territory.QueueRide;
import xlarge.dk.progressivemedia.skeleton.territory.StaffBuilding;
import xlarge.dk.progressivemedia.skeleton.territory.ThemeStatue;
import xlarge.dk.progressivemedia.skeleton.requests.GestureJob;
import xlarge.dk.progressivemedia.skeleton.requests.ParkService;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.widget.GridPanel;
import xlarge.dk.progressivemedia.skeleton.widget.IconLabel;
import xlarge.dk.progressivemedia.skeleton.widget.LayoutSpacer;
import xlarge.dk.progressivemedia.skeleton.widget.PanelWidget;
import xlarge.dk.progressivemedia.skeleton.widget.PulseIndicator;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.skeleton.widget.SpriteWidget;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;
import xlarge.dk.progressivemedia.skeleton.widget.TextWidget;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;
import xlarge.dk.progressivemedia.skeleton.entity2.Ride;

public final class StatueHud {
    /**
     * Building being shown; set by open, cleared by dismiss and close, and checked for null by
     * update and draw before they use it.
     */
    public static xlarge.dk.progressivemedia.skeleton.entity.Building scene = null;
    private static SpriteWidget bottomBar = null;
    private static PanelWidget bottomPanel = null;
    private static PanelWidget sidePanel = null;
    private static StateButton guestButton = null;
    private static StateButton monkeyButton = null;
    private static StateButton meerkatButton = null;
    private static StateButton upkeepButton = null;
    private static StateButton pandaButton = null;
    private static TextWidget timerLabel = null;
    /**
     * Type id whose upkeep button should pulse once it exists; -1 means none. close does not reset
     * it, so a request made while no matching panel is open is applied by the next open for that
     * type.
     */
    private static int pendingSceneId = -1;
    /**
     * Milliseconds left in the current slide; both the slide in and the slide out last 250 ms.
     */
    private static int slideTimer = 0;
    // Panel slide state: 0 waiting to slide in, 1 waiting for the camera, 2 closed, 3 sliding in, 4 open, 5 sliding out
    private static int slideState = 4;
    /**
     * sideStartX and bottomStartY record where each panel stood when a slide began, and the slide
     * interpolates from there to sideTargetX and bottomTargetY.
     */
    private static int sideStartX = 0;
    private static int bottomStartY = 0;
    /**
     * overloadTimer and gestureTimer grow by GameMain.frameDelta while the gauge stays in their
     * zone and restart when it leaves or their threshold is reached; wobbleTimer restarts only at
     * its threshold.
     */
    private static int overloadTimer = 0;
    private static int wobbleTimer = 0;
    /**
     * Half the design width and height, set by init. open places the panels this far off their
     * open position of 0, and dismiss and the statue button use the same values as the closed
     * positions.
     */
    public static int halfWidth = 0;
    public static int halfHeight = 0;
    private static int bottomTargetY = 0;
    private static int sideTargetX = 0;
    private static int gestureTimer = 0;
    /**
     * Set by the bonus button so that screen 20 opens only after the slide out has finished.
     */
    private static boolean openBonusAfterClose = false;
    /**
     * Lets QuestManager.onStop fire once per gesture; start, a gesture reward and an overload
     * repair clear it again.
     */
    private static boolean gestureQuestSent = false;
    // Each entry holds x offset, y offset, scale and remaining life of one sparkle
    private static int[][] sparkles = null;

    /**
     * Must run before dismiss or the statue button closes the panels; otherwise the closed targets
     * are 0, the same as the open position.
     */
    public static void init() {
        halfWidth = Graphics.designWidth >> 1;
        halfHeight = Graphics.designHeight >> 1;
    }

    /**
     * Pulses the upkeep button at once if it exists for a scene of this type; otherwise the id is
     * parked in pendingSceneId for open to apply when it builds that button.
     */
    public static void highlightUpkeep(int sceneId) {
        if (upkeepButton == null || scene == null || !scene.matchesType(sceneId)) {
            pendingSceneId = sceneId;
        } else {
            upkeepButton.createAnimator(PulseIndicator.MODE_ACCENT, true);
        }
    }

    /**
     * Builds both panels for the building, offset by half the design height and width from their
     * open position of 0, so that update can slide them in after start. In each button, the second
     * argument to setColorStop is the same value that update's switch acts on.
     */
    public static void open(xlarge.dk.progressivemedia.skeleton.entity.Building building) {
        scene = building;
        bottomPanel = new PanelWidget();
        bottomPanel.setPositionRaw(0, Graphics.designHeight >> 1);
        bottomPanel.setVisible(true);
        sidePanel = new PanelWidget();
        sidePanel.setPositionRaw(Graphics.designWidth >> 1, 0);
        sidePanel.setVisible(true);
        // The shift binds looser than the minus, so the bar's x is (designWidth - panelWidth) >> 1
        // = 8, leaving 8 px on each side, and the 89 px bar sits flush with the bottom edge.
        int panelWidth = Graphics.designWidth - 16;
        bottomBar = new SpriteWidget(true, SkinRenderer.frameTiles, 255, Graphics.designWidth - panelWidth >> 1, Graphics.designHeight - 89, panelWidth, 89);
        bottomBar.setOffsets(0, 0, 0, SkinRenderer.getPanelInset(SkinRenderer.frameTiles));
        bottomPanel.addChild(bottomBar);
        if (scene.matchesType(Building.isBuilding())) {
            Building building2 = (Building) building;
            Ride queueRide = (Ride) building.config;
            // Buttons are laid out from the right edge of the bar towards the left
            int barWidth = bottomBar.getWidth() - 24;
            if (Progression.featureUnlocked) {
                StateButton costButton = new StateButton(false, null, GameHud.getTextId(19), 221, 221, 221, 0, 0);
                // Centred on the current right edge; the edge then moves left by the button width
                // plus a 32 px gap, so the next button lands beside it. Its id 1 is the case in
                // update that collects.
                costButton.setPositionRaw(barWidth - (costButton.getWidth() >> 1), 0);
                barWidth -= costButton.getWidth() + 32;
                costButton.setColorStop(1, 1, 131);
                bottomBar.addChild(costButton);
                TextWidget costLabel = new TextWidget(-105, -8, 210, Font.ascent[11], 0, "+" + MathUtils.formatShortWithLabel(1, queueRide.unlockCost, "$"), 11);
                costLabel.setTextColor(1);
                costLabel.setCentered(true);
                costButton.addChild(costLabel);
            }
            if (building.isCompleted()) {
                // Only completed buildings get this button. Id 0 leads update to the score popup,
                // and its two labels show the overlay cost and the build time.
                upkeepButton = new StateButton(false, null, GameHud.getTextId(25), 296, 296, 297, 0, 0);
                upkeepButton.setPositionRaw(barWidth - (upkeepButton.getWidth() >> 1), 0);
                barWidth -= upkeepButton.getWidth() + 32;
                upkeepButton.setColorStop(1, 0, 131);
                bottomBar.addChild(upkeepButton);
                TextWidget monkeyLabel = new TextWidget(-96, -8, 176, Font.ascent[11], 0, "-" + MathUtils.formatShortWithLabel(3, queueRide.overlay, "$"), 11);
                monkeyLabel.setTextColor(1);
                monkeyLabel.setCentered(true);
                upkeepButton.addChild(monkeyLabel);
                TextWidget monkeyValue = new TextWidget(-176, Font.ascent[11] - 8 - 8, 352, Font.ascent[11], 0, MathUtils.formatDurationWords((long) building2.getBuildTime(), 2), 11);
                monkeyValue.setTextColor(1);
                monkeyValue.setCentered(true);
                upkeepButton.addChild(monkeyValue);
                // A highlight requested before this button existed is applied now and cleared, but
                // only if it was for this building type.
                if (pendingSceneId != -1 && scene != null && scene.matchesType(pendingSceneId)) {
                    pendingSceneId = -1;
                    upkeepButton.createAnimator(PulseIndicator.MODE_ACCENT, true);
                }
            }
            // Buildings other than staff ones get the guest button with id 3, plus three hidden
            // side buttons with ids 6, 8 and 7 that update shows according to the ride state.
            if (!building.matchesType(StaffBuilding.getFootprint())) {
                guestButton = new StateButton(false, null, GameHud.getTextId(28), 221, 221, 221, 0, 0);
                guestButton.setPositionRaw(barWidth - (guestButton.getWidth() >> 1), 0);
                guestButton.getWidth();
                guestButton.setColorStop(1, 3, 131);
                bottomBar.addChild(guestButton);
                LayoutSpacer guestIcon = new LayoutSpacer(224, 0, guestButton.getHeight() >> 2);
                guestIcon.setAnchor(0.5f, 0.5f);
                TextWidget spareTime = new TextWidget(-(guestIcon.getWidth() >> 1), -Font.ascent[9] >> 1, guestIcon.getWidth(), Font.ascent[9], 0, "" + queueRide.capacity, 9);
                spareTime.setTextColor(1);
                spareTime.setCentered(true);
                guestIcon.addChild(spareTime);
                guestButton.addChild(guestIcon);
                // Starts as cycleMillis minus countdownMillis; update overwrites it every frame
                // with countdownMillis itself.
                int remainingMillis = building2.cycleMillis - building2.countdownMillis;
                timerLabel = new TextWidget(-88, Font.ascent[9], 176, Font.ascent[12], 0, MathUtils.formatDuration((long) remainingMillis), 12);
                timerLabel.setTextColor(1);
                timerLabel.setCentered(true);
                guestButton.addChild(timerLabel);
                int sideX = Graphics.designWidth >> 1;
                int sideY = Graphics.designHeight >> 3;
                // All three side buttons share one position, and update shows at most one of them
                // at a time, so they never overlap on screen.
                monkeyButton = new StateButton(false, null, 212, 210, 210, 210, sideX, sideY);
                monkeyButton.setColorStop(1, 6, 82);
                monkeyButton.setVisible(false);
                sidePanel.addChild(monkeyButton);
                pandaButton = new StateButton(false, null, 214, 210, 210, 210, sideX, sideY);
                pandaButton.setColorStop(1, 8, 82);
                pandaButton.setVisible(false);
                sidePanel.addChild(pandaButton);
                meerkatButton = new StateButton(false, null, 215, 210, 210, 210, sideX, sideY);
                meerkatButton.setColorStop(1, 7, 119);
                meerkatButton.setVisible(false);
                sidePanel.addChild(meerkatButton);
            } else {
                // Staff buildings show only the timer, placed straight on the bar with its right
                // edge at the bottom panel's width.
                int remainingMillis = building2.cycleMillis - building2.countdownMillis;
                timerLabel = new TextWidget(bottomPanel.getWidth() - 176, Font.ascent[9], 176, Font.ascent[12], 0, MathUtils.formatDuration((long) remainingMillis), 12);
                timerLabel.setTextColor(1);
                timerLabel.setCentered(true);
                bottomBar.addChild(timerLabel);
            }
            // nodeCount is treated as seconds and multiplied by 1000 for the millisecond
            // formatter.
            String time = MathUtils.formatDurationWords((long) (queueRide.nodeCount * 1000), 2);
            String firstCurrency = MathUtils.formatShortWithLabel(1, building2.baseCredits, "$");
            String secondCurrency = MathUtils.formatThousands(building2.basePaidCredits);
            String payoutValue = MathUtils.formatThousands(building2.baseXp);
            // The payout row reads as time = amounts, with '+' cells only between amounts that are
            // present. For example, baseCredits 50, baseXp 0 and basePaidCredits 3 fill cell 0
            // with the time, 1 with '=', 2 with credits, 3 with '+' and 4 with paid credits.
            GridPanel payoutGrid = new GridPanel(false, 7, 8, 0, (bottomBar.getWidth() >> 1) - 16, bottomBar.getHeight());
            payoutGrid.addChild(0, new IconLabel(LayoutSpacer.byId(292), 0, time, 0, 0, Graphics.designWidth), false);
            payoutGrid.addChild(1, new IconLabel(7, "=", 0, 0), false);
            // payoutCells is the next free cell index; hasPayout records whether an amount cell
            // already precedes, so a separator is needed first.
            int payoutCells = 2;
            boolean hasPayout = false;
            IconLabel moneyCell;
            // Credits are shown when non-zero, while XP and paid credits below must be positive.
            if (building2.baseCredits != 0) {
                moneyCell = new IconLabel(LayoutSpacer.byId(290), 0, firstCurrency, 0, 0, Graphics.designWidth);
                payoutGrid.addChild(2, moneyCell, false);
                payoutCells = 3;
                hasPayout = true;
            }
            if (building2.baseXp > 0) {
                if (hasPayout) {
                    moneyCell = new IconLabel(7, "+", 0, 0);
                    payoutGrid.addChild(payoutCells, moneyCell, false);
                    payoutCells++;
                }
                moneyCell = new IconLabel(LayoutSpacer.byId(293), 0, payoutValue, 0, 0, Graphics.designWidth);
                payoutGrid.addChild(payoutCells, moneyCell, false);
                hasPayout = true;
                payoutCells++;
            }
            if (building2.basePaidCredits > 0) {
                if (hasPayout) {
                    moneyCell = new IconLabel(7, "+", 0, 0);
                    payoutGrid.addChild(payoutCells, moneyCell, false);
                    payoutCells++;
                }
                moneyCell = new IconLabel(LayoutSpacer.byId(305), 0, secondCurrency, 0, 0, Graphics.designWidth);
                payoutGrid.addChild(payoutCells, moneyCell, false);
            }
            payoutGrid.layoutCells();
            bottomBar.addChild(payoutGrid);
        } else if (scene.matchesType(ThemeStatue.isBuilding())) {
            // The statue layout narrows the width by another 16 px and places its single button,
            // id 4, 264 px left of that edge.
            panelWidth -= 16;
            StateButton statueButton = new StateButton(false, StringTable.getString(1835055), -1, 296, 296, 297, panelWidth - 176 - 88, 0);
            statueButton.setColorStop(1, 4, 131);
            bottomBar.addChild(statueButton);
        }
        // The side button with id 5, which dismisses the HUD, is added for every building type;
        // the id 9 bonus button below appears only for buildings once advanced features are
        // unlocked.
        StateButton menuButton = new StateButton(false, 233, Graphics.designWidth - 8 - 52, 60);
        menuButton.setColorStop(1, 5, 131);
        menuButton.setAlpha(4);
        sidePanel.addChild(menuButton);
        if (Progression.advancedUnlocked && scene.matchesType(Building.isBuilding())) {
            StateButton xpBonusButton = new StateButton(false, 206, 0, 0);
            xpBonusButton.setPositionRaw(Graphics.designWidth - 8 - 52, 173);
            xpBonusButton.setColorStop(1, 9, 131);
            sidePanel.addChild(xpBonusButton);
        }
    }

    /**
     * Destroys both panel trees and nulls every widget reference, so update returns its none value
     * and draw paints nothing until the next open. It then brings back the main HUD that start
     * hid.
     */
    public static void close() {
        if (bottomPanel != null) {
            bottomPanel.destroy();
            bottomPanel = null;
        }
        if (sidePanel != null) {
            sidePanel.destroy();
            sidePanel = null;
        }
        scene = null;
        bottomBar = null;
        bottomPanel = null;
        sidePanel = null;
        guestButton = null;
        monkeyButton = null;
        meerkatButton = null;
        pandaButton = null;
        upkeepButton = null;
        timerLabel = null;
        GameHud.switchPage(0, -1);
        GameHud.showHud();
    }

    /**
     * Needs scene from open. It sets state 1 so update waits for the camera, then aims the camera
     * by building type: rides add their configured offset and use its direction and speed, statues
     * are offset by 30 on z at speed 400, and other types keep the default direction at speed 300.
     */
    public static void start() {
        slideState = 1;
        GameHud.hideHud();
        gestureQuestSent = false;
        Vector3 cameraPos = new Vector3(scene.getAnimation().getPosition());
        Vector3 cameraDir = new Vector3(0.2f, -1.0f, 1.0f);
        float cameraSpeed = 300.0f;
        if (scene.matchesType(Building.isBuilding())) {
            Ride queueRide = (Ride) scene.config;
            cameraPos.add(queueRide.position);
            cameraDir.copy(queueRide.direction);
            cameraSpeed = queueRide.maxSpeed;
            // Activates the ride's map slot, looked up by the scene's slot id.
            GameMap.findRideSlotById(scene.slot).activate();
        } else if (scene.matchesType(ThemeStatue.isBuilding())) {
            cameraPos.add(new Vector3(0.0f, 0.0f, 30.0f));
            cameraDir.set(0.3f, -1.0f, 1.0f);
            cameraSpeed = 400.0f;
        }
        ParkSession.engine.moveTo(cameraPos.x, cameraPos.y, cameraPos.z, cameraDir.x, cameraDir.y, cameraDir.z, cameraSpeed);
        // Ten sparkles are created, each with a random remaining life between 0 and 1000, so in
        // draw they run out and respawn at staggered times rather than all at once.
        sparkles = new int[10][];
        int index = 0;
        while (index < sparkles.length) {
            sparkles[index] = new int[4];
            int field = 0;
            while (field < sparkles[index].length) {
                sparkles[index][field] = 0;
                field++;
            }
            sparkles[index][3] = MathUtils.randomInRange(0, 1000);
            index++;
        }
    }

    /**
     * Returns the pressed button id, or 16777214 when nothing was pressed or no panel is open.
     * Each call reads focus, wobbles the ride, advances the slide, acts on the pressed id, and
     * then refreshes button visibility, the timer and the gesture gauge.
     */
    public static int update() {
        int none = 16777214;
        if (bottomPanel == null) {
            return none;
        }
        // The bottom panel is asked first, and the side panel only when the bottom one reports
        // nothing. sidePanel is expected whenever bottomPanel exists, since open and close set
        // both together.
        int pressedId = bottomPanel.computeFocus();
        if (pressedId == 16777214) {
            pressedId = sidePanel.computeFocus();
        }
        // While a queue ride is in state 25 or 29, it calls requestCache(false) at an interval set
        // by the gauge. The phase maps speed 0 to 0.5, and 0.5 to 1, each onto 0 to 1, and the
        // interval is (1 - phase^3) * 2500 + 500 ms. Speed 0.5 gives 3000 ms; speed 0.25 or 0.75
        // gives phase 0.5 and 2187 + 500 = 2687 ms; speed just under 0.5 or 1 nears 500 ms.
        if (scene != null && scene.matchesType(QueueRide.getFootprint()) && (scene.getState() == 25 || scene.getState() == 29)) {
            QueueRide building = (QueueRide) scene;
            wobbleTimer = (int) (wobbleTimer + GameMain.frameDelta);
            float phase = building.animator.getSpeed() < 0.5f ? building.animator.getSpeed() / 0.5f : (building.animator.getSpeed() - 0.5f) / 0.5f;
            int shakeTime = (int) ((1.0f - phase * (phase * phase)) * 2500.0f) + 500;
            if (wobbleTimer >= shakeTime) {
                wobbleTimer = 0;
                building.requestCache(false);
            }
        }
        switch (slideState) {
            case 0:
                // Slides in only once the current HUD page is no longer busy, from wherever the
                // panels stand to 0, over 250 ms.
                if (!GameHud.isCurrentPageBusy() && slideState != 4 && slideState != 3) {
                    sideStartX = (int) sidePanel.getPosition().x;
                    bottomStartY = (int) bottomPanel.getPosition().y;
                    bottomTargetY = 0;
                    sideTargetX = 0;
                    slideTimer = 250;
                    slideState = 3;
                    break;
                }
                break;
            case 1:
                // Waits for the camera move issued by start to finish before the slide in may
                // begin.
                if (!ParkSession.engine.isMoving && ParkSession.engine.isIdle()) {
                    slideState = 0;
                }
                break;
            case 3:
                // The fraction done is 1 - slideTimer / 250. With a 50 ms frame, the timer drops
                // from 250 to 200 and both panels are set 0.2 of the way to their targets.
                slideTimer = (int) (slideTimer - GameMain.frameTime);
                if (slideTimer > 0) {
                    int sideX = (int) MathUtils.lerp(sideStartX, sideTargetX, 1.0f - slideTimer / 250.0f);
                    int bottomY = (int) MathUtils.lerp(bottomStartY, bottomTargetY, 1.0f - slideTimer / 250.0f);
                    sidePanel.setPositionRaw(sideX, sidePanel.getY());
                    bottomPanel.setPositionRaw(bottomPanel.getX(), bottomY);
                    break;
                }
                // On expiry, the panels are set exactly on their targets, so the last partial step
                // does not leave them short.
                slideTimer = 0;
                slideState = 4;
                sidePanel.setPositionRaw(sideTargetX, sidePanel.getY());
                bottomPanel.setPositionRaw(bottomPanel.getX(), bottomTargetY);
                break;
            case 5:
                // The fraction uses slideTimer as it was before this frame's subtraction, capped
                // at 250, so the first frame of the slide out leaves the panels where they are.
                int duration = slideTimer;
                if (slideTimer > 250) {
                    duration = 250;
                }
                slideTimer = (int) (slideTimer - GameMain.frameTime);
                if (slideTimer > 0) {
                    int sideX = (int) MathUtils.lerp(sideStartX, sideTargetX, 1.0f - duration / 250.0f);
                    int bottomY = (int) MathUtils.lerp(bottomStartY, bottomTargetY, 1.0f - duration / 250.0f);
                    sidePanel.setPositionRaw(sideX, sidePanel.getY());
                    bottomPanel.setPositionRaw(bottomPanel.getX(), bottomY);
                } else {
                    // When the slide out ends, the panels are set on the closed targets and the
                    // park view is restored. A bonus request from case 9 opens screen 20 only at
                    // this point.
                    slideTimer = 0;
                    slideState = 2;
                    sidePanel.setPositionRaw(sideTargetX, sidePanel.getY());
                    bottomPanel.setPositionRaw(bottomPanel.getX(), bottomTargetY);
                    ParkSession.restoreView();
                    if (openBonusAfterClose) {
                        ParkSession.openScreen(20);
                        openBonusAfterClose = false;
                    }
                }
                if (scene != null && scene.matchesType(QueueRide.getFootprint())) {
                    QueueRide queueRide2 = (QueueRide) scene;
                    if (queueRide2.getState() == 29 && queueRide2.getPendingState() == -1) {
                        queueRide2.setPendingState(25);
                        break;
                    }
                }
                break;
            default:
                break;
        }
        // Id 5 is handled before the scene check; every other id is acted on only while scene is
        // set.
        if (pressedId == 5) {
            dismiss();
        } else if (scene != null) {
            switch (pressedId) {
                // The upkeep button queues a score popup whose text has the ride's overlay filled
                // into the placeholder, and which shows the next XP, paid and credit amounts.
                case 0:
                    if (scene.matchesType(Building.isBuilding())) {
                        Ride queueRide2 = (Ride) scene.config;
                        Building building2 = (Building) scene;
                        String popup = MathUtils.replacePlaceholder(StringTable.getString(720976), queueRide2.overlay + "");
                        GameState.enqueue(new ScorePopup(popup, building2.getNextXp(), building2.getNextPaid(), building2.getNextCredits(), scene, 23, 0, true));
                        break;
                    }
                    break;
                case 1:
                    if (scene.matchesType(Building.isBuilding())) {
                        ((Building) scene).collect(false);
                        break;
                    }
                    break;
                case 3:
                    if (scene.matchesType(Building.isBuilding())) {
                        GameState.createWidgetSimple(MathUtils.replacePlaceholder(StringTable.getString(720945), ((Ride) scene.config).capacity + ""), StringTable.getString(720896), scene, 18, 0, true, true);
                        break;
                    }
                    break;
                case 4:
                    if (scene.matchesType(ThemeStatue.isBuilding())) {
                        // The statue button closes the panels at once, with no slide or camera
                        // move, and opens screen 17 instead.
                        slideTimer = 0;
                        slideState = 2;
                        sidePanel.setPositionRaw(halfWidth, sidePanel.getY());
                        bottomPanel.setPositionRaw(bottomPanel.getX(), halfHeight);
                        ParkSession.openScreen(17);
                        PMiPSP.EventVisitedStore("Statue clicked", "Theme Statue Menu");
                        break;
                    }
                    break;
                case 5:
                    dismiss();
                    break;
                case 6:
                    if (scene.matchesType(Building.isBuilding())) {
                        ((Building) scene).setActive(false);
                        break;
                    }
                    break;
                case 7:
                    if (scene.matchesType(QueueRide.getFootprint())) {
                        ((QueueRide) scene).payAndRepair();
                        break;
                    }
                    break;
                case 8:
                    if (scene.matchesType(Building.isBuilding())) {
                        ((Building) scene).skipTask();
                        break;
                    }
                    break;
                case 9:
                    if (scene.matchesType(Building.isBuilding())) {
                        Building building3 = (Building) scene;
                        // Flags screen 20 for the end of the slide out, then returns at once:
                        // dismiss can clear scene, which the code after this switch dereferences.
                        openBonusAfterClose = true;
                        dismiss();
                        building3.openMenu();
                        return pressedId;
                    }
                    break;
                default:
                    break;
            }
            // guestButton is non-null only for non-staff buildings, and the three side buttons
            // were created together with it, so they need no null checks of their own here.
            if (scene.matchesType(Building.isBuilding())) {
                Building rideScene = (Building) scene;
                Entity config = scene.config;
                if (guestButton != null) {
                    boolean isWearingMeerkat;
                    boolean isWearingMonkey;
                    // The side buttons follow the ride state. A queue ride in state 15 shows
                    // meerkatButton and takes precedence, state 18 shows monkeyButton, and state
                    // 17 shows pandaButton. While any of them shows, the guest and upkeep buttons
                    // are hidden; otherwise the guest button also needs the scene enabled, and the
                    // upkeep button needs Progression.bonusEnabled.
                    if (rideScene.matchesType(QueueRide.getFootprint()) && ((QueueRide) rideScene).getState() == 15) {
                        isWearingMeerkat = true;
                    } else {
                        isWearingMeerkat = false;
                    }
                    if (!isWearingMeerkat && rideScene.getState() == 18) {
                        isWearingMonkey = true;
                    } else {
                        isWearingMonkey = false;
                    }
                    boolean isWearingPanda;
                    if (!isWearingMeerkat && rideScene.getState() == 17) {
                        isWearingPanda = true;
                    } else {
                        isWearingPanda = false;
                    }
                    guestButton.setVisible(!isWearingMeerkat && !isWearingMonkey && !isWearingPanda && scene.isEnabled());
                    if (upkeepButton != null) {
                        upkeepButton.setVisible(!isWearingMonkey && !isWearingPanda && !isWearingMeerkat && Progression.bonusEnabled);
                    }
                    monkeyButton.setVisible(isWearingMonkey);
                    pandaButton.setVisible(isWearingPanda);
                    meerkatButton.setVisible(isWearingMeerkat);
                }
                if (timerLabel != null) {
                    // Shows the countdown each frame, replacing the value set in open.
                    timerLabel.setText(MathUtils.formatDuration((long) rideScene.countdownMillis));
                }
                if (scene.matchesType(QueueRide.getFootprint())) {
                    QueueRide queueRide4 = (QueueRide) scene;
                    // A press not consumed elsewhere sets the ride spinning, except in states 29,
                    // 15 and 18.
                    if (!GameConfig.inputConsumed && GestureTracker.isPressed() && queueRide4.getState() != 29 && queueRide4.getState() != 15 && queueRide4.getState() != 18) {
                        queueRide4.animator.setSpinning(true);
                    }
                    // Calls QuestManager.onStop once per gesture. It needs an unconsumed press or
                    // hold, a state other than 15 or 18, and gestureQuestSent still false.
                    if (!(GameConfig.inputConsumed || !GestureTracker.isPressed() && !GestureTracker.isPressedOrHeld() || queueRide4.getState() == 15 || queueRide4.getState() == 18 || gestureQuestSent)) {
                        QuestManager.onStop();
                        gestureQuestSent = true;
                    }
                    // Holding the gauge in the middle zone earns a reward; pushing it past the top overloads the ride
                    if (queueRide4.animator.getSpeed() >= 0.25f && queueRide4.animator.getSpeed() <= 0.75f) {
                        // Inside 0.25 to 0.75 inclusive, the overload timer restarts and the
                        // reward timer grows. Reaching GameConfig.interactionRewardTime spawns
                        // particles, records free credits equal to the ride's queueSpacing, and
                        // queues a GestureJob for this object under the key GesturedAttraction
                        // before the timer restarts.
                        overloadTimer = 0;
                        gestureTimer = (int) (gestureTimer + GameMain.frameDelta);
                        if (gestureTimer >= GameConfig.interactionRewardTime) {
                            Ride rewardConfig = (Ride) queueRide4.config;
                            ParticleManager.spawn(scene.getAnimation().getPosition(), 5, 2, rewardConfig.queueSpacing);
                            PMiPSP.EventEarnedFreeCredits(rewardConfig.queueSpacing, "Gesture reward " + StringTable.getString(scene.config.typeKey));
                            gestureQuestSent = false;
                            ParkService service = TaskQueue.getSessionState();
                            String facebookId = TaskQueue.getSessionId();
                            int objectId = scene.getObjectId();
                            AsyncTask2 task = new AsyncTask2();
                            GestureJob gestureRequest = new GestureJob(service, facebookId, objectId);
                            task.setExecutor(gestureRequest);
                            TaskQueue.enqueue("GesturedAttraction", task, gestureRequest);
                            gestureTimer = 0;
                        }
                    } else if (queueRide4.animator.getSpeed() > 0.75f && queueRide4.getState() != 15) {
                        // Above 0.75, outside state 15, riders are stopped every frame. After
                        // interactionRewardTime of continuous overload, a ride whose isRepairing
                        // is true gets tryRepair and the quest restore hook.
                        queueRide4.stopRiders();
                        gestureTimer = 0;
                        overloadTimer = (int) (overloadTimer + GameMain.frameDelta);
                        if (overloadTimer >= GameConfig.interactionRewardTime && queueRide4.isRepairing()) {
                            queueRide4.tryRepair();
                            QuestManager.onRestore();
                            overloadTimer = 0;
                            gestureQuestSent = false;
                        }
                    } else {
                        // Below 0.25, or above 0.75 in state 15, both timers restart, so neither a
                        // reward nor a repair carries over from an earlier stretch.
                        gestureTimer = 0;
                        overloadTimer = 0;
                    }
                }
            }
        }
        return pressedId;
    }

    /**
     * Starts the slide out unless the panels are already closed or closing. The side panel's
     * target is set from halfWidth and the bottom panel's from halfHeight. scene must not be null
     * here, and it is cleared once the camera move has been issued.
     */
    public static void dismiss() {
        if (slideState != 2 && slideState != 5) {
            // Starts from the panels' current positions, so a dismiss during the slide in reverses
            // from wherever they are.
            sideStartX = (int) sidePanel.getPosition().x;
            bottomStartY = (int) bottomPanel.getPosition().y;
            bottomTargetY = halfHeight;
            sideTargetX = halfWidth;
            slideTimer = 250;
            slideState = 5;
            Vector3 scenePos = scene.getAnimation().getPosition();
            ParkSession.engine.moveToAt(scenePos.x, scenePos.y, scenePos.z, CameraController.lastZoom, true);
            if (scene.matchesType(QueueRide.getFootprint())) {
                QueueRide ride = (QueueRide) scene;
                // A ride left in state 29 with no queued state is returned to 25 as the HUD
                // closes, before scene is dropped.
                if (ride.getState() == 29 && ride.getPendingState() == -1) {
                    ride.setPendingState(25);
                }
            }
            scene = null;
        }
    }

    /**
     * Needs sparkles filled by start whenever scene is a queue ride. It paints the gauge track;
     * then, inside the middle zone, the fill clipped to gestureTimer / interactionRewardTime of
     * 440 px and the sparkles along its edge; then the speed bar and marker. Both panel trees are
     * rendered last so they sit on top.
     */
    public static void draw() {
        if (scene != null && scene.matchesType(QueueRide.getFootprint())) {
            int iconId;
            // The ride's animId picks the icon drawn beside the gauge; ids other than 0 and 1 pass
            // -1.
            switch (((Ride) scene.config).animId) {
                case 0:
                    iconId = 659;
                    break;
                case 1:
                    iconId = 658;
                    break;
                default:
                    iconId = -1;
                    break;
            }
            TextureManager.draw(656, 8, bottomBar.getY());
            QueueRide queueRide3 = (QueueRide) scene;
            if (queueRide3.animator.getSpeed() >= 0.25f && queueRide3.animator.getSpeed() <= 0.75f) {
                // Halfway to the reward time gives pos = 0.5 * 440 = 220, so the clip shows the
                // first 220 px of the fill and sparkles respawn around x 220.
                float pos = (float) gestureTimer / GameConfig.interactionRewardTime * 440.0f;
                SkinRenderer.drawClipped(8, 0, (int) pos, Graphics.designHeight);
                TextureManager.draw(657, 8, bottomBar.getY());
                SkinRenderer.restoreClip();
                int index = 0;
                while (index < sparkles.length) {
                    // A sparkle whose life has run out respawns with a full 1000 life, within 37
                    // px of the fill edge. Even indices sit 0 to 19 or 0 to 26 px above the bar
                    // top, and odd ones 112 to 131 or 75 to 97 px above it; indices 0 and 1 use
                    // the first range of each pair.
                    if (sparkles[index][3] <= 0) {
                        sparkles[index][3] = 1000;
                        sparkles[index][0] = MathUtils.randomInRange(((int) pos) - 37, ((int) pos) + 37);
                        if (index < 2) {
                            if (index % 2 == 0) {
                                sparkles[index][1] = MathUtils.randomInRange(0, 19);
                            } else {
                                sparkles[index][1] = MathUtils.randomInRange(112, 131);
                            }
                        } else if (index % 2 == 0) {
                            sparkles[index][1] = MathUtils.randomInRange(0, 26);
                        } else {
                            sparkles[index][1] = MathUtils.randomInRange(75, 97);
                        }
                        sparkles[index][2] = MathUtils.randomInRange(16384, 131072);
                    } else {
                        int[] sparkle = sparkles[index];
                        // Life drops by nine times frameTime, so 1000 lasts about 111 ms. At 16 ms
                        // a frame, it falls 144 per frame, about seven frames.
                        sparkle[3] = (int) (sparkle[3] - GameMain.frameTime * 9L);
                        // Fade in during the first half of the life, fade out during the second
                        int cor = sparkles[index][3] >= 500 ? (int) MathUtils.lerp(0.0f, 128.0f, (1000.0f - sparkles[index][3]) * 2.0f / 1000.0f) : (int) MathUtils.lerp(128.0f, 0.0f, (1000.0f - (sparkles[index][3] + 500)) * 2.0f / 1000.0f);
                        // Alpha peaks at 128 when life is 500. Life 750 gives a fraction of 0.5
                        // from 0 towards 128 on the way in, and life 250 gives 0.5 from 128 back
                        // towards 0.
                        TextureManager.draw(1302, sparkles[index][0] + 8, bottomBar.getY() - sparkles[index][1], false, 0, MathUtils.clampInt(cor, 0, 255), sparkles[index][2]);
                    }
                    index++;
                }
            }
            // The speed picks one of three fill colours and marker textures, split at 0.25 and
            // 0.75, the same bounds as the reward zone. The bar starts at x 71 and is x + 66 wide,
            // with x = speed * 284; speed 0.5 gives x 142, a 208 px bar and the marker at 277.
            int meerkat;
            int x;
            float gullGull = queueRide3.animator.getSpeed();
            if (gullGull < 0.25f) {
                meerkat = 660;
                Graphics.setColorRgb(16776960);
            } else if (gullGull < 0.75f) {
                meerkat = 661;
                Graphics.setColorRgb(65280);
            } else {
                meerkat = 662;
                Graphics.setColorRgb(16711680);
            }
            x = (int) (gullGull * 284.0f);
            Graphics.fillRect(71, bottomBar.getY() - 60, x + 66, 10);
            TextureManager.draw(meerkat, x + 135, bottomBar.getY() - 55);
            TextureManager.draw(iconId, 70, bottomBar.getY() - 68);
        }
        if (bottomPanel != null) {
            bottomPanel.renderTree();
        }
        if (sidePanel != null) {
            sidePanel.renderTree();
        }
    }

    /**
     * Requires guestButton, which exists only while a non-staff building's panel is open.
     */
    public static void stopGuestPulse() {
        guestButton.clearAnimator();
    }
}
