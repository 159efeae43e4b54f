/*
 * Builds and runs the overlay shown while the camera is focused on one building: a bottom bar with
 * action buttons and an income breakdown on the left panel, and an exit button, an optional help
 * button and three stacked state buttons on the right panel. Callers build it with buildHud and
 * then start it with startSession, which reads the scene that buildHud stores. After that, update
 * and render run once per frame, and release tears everything down. update returns the event of
 * the pressed button and acts on it, runs the slide-in and slide-out state machine kept in static
 * fields, and for carousel rides turns the animator's speed factor and touch holds into repairs,
 * ambient effects and a gesture reward sent to the server. beginExit starts the slide-out,
 * refocuses the camera and clears scene, which ends the per-building work in update and render;
 * since all state is static, only one overlay exists at a time.
 */
package large.dk.progressivemedia.skeleton.dialog;

import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.skeleton.actor.Building;
import large.dk.progressivemedia.skeleton.attraction.BuildingData;
import large.dk.progressivemedia.skeleton.attraction.Ride;
import large.dk.progressivemedia.skeleton.button.AnimatedWidget;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.button.PointerArrow;
import large.dk.progressivemedia.skeleton.button.Column;
import large.dk.progressivemedia.skeleton.button.DetailForm;
import large.dk.progressivemedia.skeleton.button.Label;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.button.PriceTag;
import large.dk.progressivemedia.skeleton.button.ToggleWidget;
import large.dk.progressivemedia.skeleton.game.CameraController;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game.ParticleSystem;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.game.QuestManager;
import large.dk.progressivemedia.skeleton.building.CarouselRide;
import large.dk.progressivemedia.skeleton.building.StaffBuilding;
import large.dk.progressivemedia.skeleton.building.ThemeBuilding;
import large.dk.progressivemedia.skeleton.dialogs.FriendCountForm;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.requests.GestureJob;
import large.dk.progressivemedia.skeleton.requests.MayhemClient;

public final class GameHud {

    /** Current building */
    public static Building scene;
    /**
     * Half the design width and height, set by computeCenter. beginExit and the theme action slide
     * or snap the panels to these values, which match where buildHud first places them, so
     * computeCenter must run first or the panels go to 0.
     */
    public static int centerX;
    public static int centerY;
    private static AnimatedWidget bottomBar = null;
    private static ToggleWidget leftPanel = null;
    private static ToggleWidget rightPanel = null;
    private static Button menuButton = null;
    private static Button attractButton = null;
    private static Button idleButton = null;
    private static Button gestureButton = null;
    private static Button upgradeButton = null;
    private static Label balanceLabel = null;
    /**
     * -1 means nothing is queued. Otherwise it holds an action id that queueAction could not point
     * at yet, and buildHud consumes it.
     */
    private static int pendingAction = -1;
    /**
     * Countdown for the current slide. It starts at 250 and each frame drops by
     * GameMain.frameDelta.
     */
    private static int transitionTimer = 0;
    /**
     * Starts as STATE_HIDDEN. The comment on the constants below describes how update moves
     * between states.
     */
    private static int state = 4;
    /**
     * Slide endpoints, captured when a slide begins and used both for interpolation and for the
     * final snap.
     */
    private static int leftEndY = 0;
    private static int leftStartY = 0;
    private static int rightEndX = 0;
    private static int rightStartX = 0;
    /**
     * Hold counters in GameMain.effectiveDelta units: gesture hold in the middle speed band, shake
     * in the high band, and time toward the next idle ambient effect.
     */
    private static int gestureHoldTicks = 0;
    private static int shakeTicks = 0;
    private static int idleTicks = 0;
    /**
     * Set by the help action (event 9). When the closing slide finishes, state 20 is pushed after
     * exitState and the flag is cleared.
     */
    private static boolean rewardPending = false;
    /**
     * Limits QuestManager.resumeQuests to one call until startSession, a repair or a gesture
     * reward clears the flag.
     */
    private static boolean notified = false;
    /**
     * Ten sparkles along the gauge fill edge. Each is {x offset from gauge left, height above
     * gauge top, draw parameter, remaining life out of 1000}.
     */
    private static int[][] particles = null;
    /**
     * ENTER waits for the camera, IDLE starts the slide toward 0, and EXITING runs that slide and
     * ends in HIDDEN, where the HUD stays in use. CLOSING runs the slide back to the centre and
     * ends in ACTIVE, which update leaves alone.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_ENTER = 1;
    private static final int STATE_ACTIVE = 2;
    private static final int STATE_EXITING = 3;
    private static final int STATE_HIDDEN = 4;
    private static final int STATE_CLOSING = 5;
    /**
     * Slide length in GameMain.frameDelta units. update writes the same value as 0xfa and divides
     * by 250.0f.
     */
    private static final int HUD_SLIDE_DURATION = 250;

    // <editor-fold desc="Layout and Building">
    public static void computeCenter() {
        // Shifting right by one halves the value: a design size of 480x320 gives 240 and 160.
        centerX = TextRenderer.designWidth >> 1;
        centerY = TextRenderer.designHeight >> 1;
    }

    /**
     * When the upgrade button exists and the scene accepts the id, the arrow shows at once.
     * Otherwise the id is stored, replacing any earlier one, so the next buildHud can show the
     * arrow.
     */
    public static void queueAction(int actionId) {
        if (upgradeButton != null && scene != null && scene.accepts(actionId)) {
            upgradeButton.showArrow(PointerArrow.TYPE_TOP, true);
        } else {
            pendingAction = actionId;
        }
    }

    public static void buildHud(Building newScene) {
        // Every widget field below is overwritten without disposing the old one, so release should
        // run before the HUD is built for another building.
        scene = newScene;
        leftPanel = new ToggleWidget();
        leftPanel.setAbsolutePosition(0, TextRenderer.designHeight >> 1);
        leftPanel.setVisible(true);
        rightPanel = new ToggleWidget();
        rightPanel.setAbsolutePosition(TextRenderer.designWidth >> 1, 0);
        rightPanel.setVisible(true);
        // Leaves a 6-pixel margin on each side. With designWidth 480 the bar is 468 wide, starts
        // at x 6 and is 70 tall at the bottom edge.
        int bottomBarWidth = (TextRenderer.designWidth - 12);
        bottomBar = new AnimatedWidget(true, MenuLayout.buttonBgFrames, 255, (TextRenderer.designWidth - bottomBarWidth) >> 1, TextRenderer.designHeight - 70, bottomBarWidth, 70);
        bottomBar.setOffsets(0, 0, 0, MenuLayout.getFrameHeight(MenuLayout.buttonBgFrames));
        leftPanel.addChild(bottomBar);

        // Building-kind scenes get buttons laid out right to left. xPos starts 18 in from the
        // bar's right edge, each button is centred on it, and xPos then moves left by that
        // button's width plus 24. The second setEvent argument on each button is one of the ids
        // that update switches on.
        if (newScene.accepts(large.dk.progressivemedia.skeleton.game.building.Building.getBuildingKind())) {
            final int IND_BTN_DIST = 24;
            // Both casts rely on the accepts check above having matched the kind.
            large.dk.progressivemedia.skeleton.game.building.Building bldg = (large.dk.progressivemedia.skeleton.game.building.Building) newScene;
            Ride rwd = (Ride) newScene.buildingType;
            int xPos = bottomBar.getWidth() - 18;

            if (Progression.advancedUnlocked) {
                Button goldButton = new Button(false, null, GameScreen.panelId(19), 0xdd, 0xdd, 0xdd, 0, 0);
                goldButton.setAbsolutePosition(xPos - (goldButton.getWidth() >> 1), 0);
                xPos -= (goldButton.getWidth() + IND_BTN_DIST);
                goldButton.setEvent(1, 1, 131);
                bottomBar.addChild(goldButton);
                // A negative x of half the label width (-81 of 162) centres the label on the
                // button's origin.
                Label goldLabel = new Label(-81, -6, 162, FontTable.glyphHeight[11], 0, "+" + CommonUtils.formatAbbreviatedWithPrefix(1, rwd.unlockCost, "$"), 11);
                goldLabel.setTextAlign(1);
                goldLabel.setWrap(true);
                goldButton.addChild(goldLabel);
            }

            if (newScene.isSelectable()) {
                upgradeButton = new Button(false, null, GameScreen.panelId(25), 0x128, 0x128, 0x129, 0, 0);
                upgradeButton.setAbsolutePosition(xPos - (upgradeButton.getWidth() >> 1), 0);
                xPos -= (upgradeButton.getWidth() + IND_BTN_DIST);
                upgradeButton.setEvent(1, 0, 131);
                bottomBar.addChild(upgradeButton);
                Label upgradeLabel = new Label(-74, -6, 137, FontTable.glyphHeight[11], 0, "-" + CommonUtils.formatAbbreviatedWithPrefix(3, rwd.overlay, "$"), 11);
                upgradeLabel.setTextAlign(1);
                upgradeLabel.setWrap(true);
                upgradeButton.addChild(upgradeLabel);
                Label durationLabel = new Label(-137, FontTable.glyphHeight[11] - 6 - 6, 274, FontTable.glyphHeight[11], 0, CommonUtils.formatDurationWords(bldg.getUpgradeDuration(), 2), 11);
                durationLabel.setTextAlign(1);
                durationLabel.setWrap(true);
                upgradeButton.addChild(durationLabel);

                // Consumes an action that queueAction stored before this button existed, so the
                // arrow appears once the HUD is rebuilt.
                if (pendingAction != -1 && scene != null && scene.accepts(pendingAction)) {
                    pendingAction = -1;
                    upgradeButton.showArrow(PointerArrow.TYPE_TOP, true);
                }
            }

            // Non-staff buildings get the menu button with capacity and timer labels, plus three
            // state buttons. These share one spot on the right panel and start hidden; update
            // shows at most one of them.
            if (!newScene.accepts(StaffBuilding.getStaffKind())) {
                menuButton = new Button(false, null, GameScreen.panelId(28), 0xdd, 0xdd, 0xdd, 0, 0);
                menuButton.setAbsolutePosition(xPos - (menuButton.getWidth() >> 1), 0);
                menuButton.getWidth();
                menuButton.setEvent(1, 3, 131);
                bottomBar.addChild(menuButton);
                Column creditsCol = new Column(224, 0, menuButton.getHeight() >> 2);
                creditsCol.setPivot(0.5f, 0.5f);
                Label creditsLabel = new Label(-(creditsCol.getWidth() >> 1), -FontTable.glyphHeight[9] >> 1, creditsCol.getWidth(), FontTable.glyphHeight[9], 0, "" + rwd.capacity, 9);
                creditsLabel.setTextAlign(1);
                creditsLabel.setWrap(true);
                creditsCol.addChild(creditsLabel);
                menuButton.addChild(creditsCol);
                // Starts as elapsed time in the cycle (cycleDuration minus timeLeft). From the
                // first update on, the text is replaced by timeLeft every frame.
                int cyclePosition = bldg.cycleDuration - bldg.timeLeft;
                balanceLabel = new Label(-68, FontTable.glyphHeight[9], 137, FontTable.glyphHeight[12], 0, CommonUtils.formatDuration(cyclePosition), 12);
                balanceLabel.setTextAlign(1);
                balanceLabel.setWrap(true);
                menuButton.addChild(balanceLabel);
                int rightPanelX = TextRenderer.designWidth >> 1;
                int rightPanelY = TextRenderer.designHeight >> 3;
                // All three state buttons sit at half the design width and an eighth of the design
                // height.
                attractButton = new Button(false, null, 0xd4, 0xd2, 0xd2, 0xd2, rightPanelX, rightPanelY);
                attractButton.setEvent(1, 6, 82);
                attractButton.setVisible(false);
                rightPanel.addChild(attractButton);
                gestureButton = new Button(false, null, 0xd6, 0xd2, 0xd2, 0xd2, rightPanelX, rightPanelY);
                gestureButton.setEvent(1, 8, 82);
                gestureButton.setVisible(false);
                rightPanel.addChild(gestureButton);
                idleButton = new Button(false, null, 0xd7, 0xd2, 0xd2, 0xd2, rightPanelX, rightPanelY);
                idleButton.setEvent(1, 7, 119);
                idleButton.setVisible(false);
                rightPanel.addChild(idleButton);
            } else {
                // Staff buildings get no menu or state buttons. The timer label goes straight on
                // the bar, 137 pixels left of the left panel's right edge.
                int cyclePosition = bldg.cycleDuration - bldg.timeLeft;
                balanceLabel = new Label(leftPanel.getAbsoluteRight() - 137, FontTable.glyphHeight[9], 137, FontTable.glyphHeight[12], 0, CommonUtils.formatDuration(cyclePosition), 12);
                balanceLabel.setTextAlign(1);
                balanceLabel.setWrap(true);
                bottomBar.addChild(balanceLabel);
            }

            // rwd.index is scaled by 1000 before being formatted as a duration in words.
            String maintenance = CommonUtils.formatDurationWords(rwd.index * 1000, 2);
            String goldIncome = CommonUtils.formatAbbreviatedWithPrefix(1, bldg.baseCredits, "$");
            String creditsIncome = CommonUtils.formatWithSeparators(bldg.basePaidCredits);
            String biosPerCycle = CommonUtils.formatWithSeparators(bldg.baseXp);

            // The breakdown reads as maintenance, "=", then the income terms joined by "+", with
            // zero terms left out. Example: baseCredits 0, baseXp 5 and basePaidCredits 2 fill
            // column 2 with xp, column 3 with "+" and column 4 with paid credits.
            DetailForm breakdownForm = new DetailForm(false, 7, 6, 0, (bottomBar.getWidth() >> 1) - 12, bottomBar.getHeight());
            breakdownForm.addChildToColumn(0, new PriceTag(Column.fromId(292), 0, maintenance, 0, 0, TextRenderer.designWidth), false);
            breakdownForm.addChildToColumn(1, new PriceTag(7, "=", 0, 0), false);
            boolean indicator1 = false;
            int row = 2;

            // Any nonzero baseCredits is shown, negative included; the other two terms must be
            // positive.
            if (bldg.baseCredits != 0) {
                breakdownForm.addChildToColumn(2, new PriceTag(Column.fromId(290), 0, goldIncome, 0, 0, TextRenderer.designWidth), false);
                indicator1 = true;
                row = 3;
            }

            if (bldg.baseXp > 0) {
                // A "+" goes before a term only when an earlier term was placed, and row advances
                // past it.
                if (indicator1) {
                    breakdownForm.addChildToColumn(row, new PriceTag(7, "+", 0, 0), false);
                    ++row;
                }

                breakdownForm.addChildToColumn(row, new PriceTag(Column.fromId(293), 0, biosPerCycle, 0, 0, TextRenderer.designWidth), false);
                indicator1 = true;
                ++row;
            }

            if (bldg.basePaidCredits > 0) {
                if (indicator1) {
                    breakdownForm.addChildToColumn(row, new PriceTag(7, "+", 0, 0), false);
                    ++row;
                }

                breakdownForm.addChildToColumn(row, new PriceTag(Column.fromId(305), 0, creditsIncome, 0, 0, TextRenderer.designWidth), false);
            }

            // Runs after every column is filled so the form is measured with all its children.
            breakdownForm.layout();
            bottomBar.addChild(breakdownForm);
        } else if (newScene.accepts(ThemeBuilding.getThemeKind())) {
            // Example: with bottomBarWidth 468 the available width is 456, so the theme button
            // sits at x 251.
            int availableWidth = bottomBarWidth - 12;
            Button themeButton = new Button(false, StringTable.getString(1835055), -1, 0x128, 0x128, 0x129, availableWidth - 137 - 68, 0);
            themeButton.setEvent(1, 4, 131);
            bottomBar.addChild(themeButton);
        }

        // Every scene kind gets the exit button, 46 pixels in from the right edge at y 47, raising
        // event 5.
        Button exitButton = new Button(false, 0xe9, TextRenderer.designWidth - 6 - 40, 47);
        exitButton.setEvent(1, 5, 131);
        exitButton.setTextAlign(4);
        rightPanel.addChild(exitButton);

        // The help button (event 9) appears only for Building-kind scenes once the second tier is
        // unlocked.
        if (Progression.secondTierUnlocked && scene.accepts(large.dk.progressivemedia.skeleton.game.building.Building.getBuildingKind())) {
            Button helpButton = new Button(false, 0xce, 0, 0);
            helpButton.setAbsolutePosition(TextRenderer.designWidth - 6 - 40, 135);
            helpButton.setEvent(1, 9, 131);
            rightPanel.addChild(helpButton);
        }
    }

    public static void release() {
        // Disposing the roots takes down their child widgets' trees. After this, every reference
        // and scene are null, so update returns the no-event value and render draws nothing.
        if (leftPanel != null) {
            leftPanel.dispose();
            leftPanel = null;
        }

        if (rightPanel != null) {
            rightPanel.dispose();
            rightPanel = null;
        }

        scene = null;
        bottomBar = null;
        leftPanel = null;
        rightPanel = null;
        menuButton = null;
        attractButton = null;
        idleButton = null;
        gestureButton = null;
        upgradeButton = null;
        balanceLabel = null;
        // Returns GameScreen to panel 0 and shows its panels again, undoing hidePanels from
        // startSession. state, timers and counters are not reset here.
        GameScreen.switchPanel(0, -1);
        GameScreen.showPanels();
    }
    // </editor-fold>

    // <editor-fold desc="Update and Render">
    public static void startSession() {
        // Must follow buildHud because it dereferences scene. Entering STATE_ENTER makes update
        // wait for the camera before the panels slide.
        state = STATE_ENTER;
        GameScreen.hidePanels();
        notified = false;
        // Defaults are the sprite position, direction (0.2, -1, 1) and range 300. Building and
        // theme kinds override them below.
        Vector3 pos = new Vector3(scene.getSprite().getPosition());
        Vector3 vel = new Vector3(0.2f, -1.0f, 1.0f);
        float range = 300.0f;

        if (scene.accepts(large.dk.progressivemedia.skeleton.game.building.Building.getBuildingKind())) {
            Ride pb = (Ride) scene.buildingType;
            pos.add(pb.position);
            vel.copy(pb.velocity);
            range = pb.range;
            // The ride's map slot is activated for the whole focused session.
            GameMap.getRideSlotById(scene.slot).activate();
        } else if (scene.accepts(ThemeBuilding.getThemeKind())) {
            pos.add(new Vector3(0.0f, 0.0f, 30.0f));
            vel.set(0.3f, -1.0f, 1.0f);
            range = 400.0f;
        }

        StateInGame.engine.focusOn(pos.x, pos.y, pos.z, vel.x, vel.y, vel.z, range);
        // Each sparkle's life in index 3 starts at a random value in 0..1000, so first respawns
        // are staggered rather than simultaneous.
        particles = new int[10][];

        for (int i = 0; i < particles.length; ++i) {
            particles[i] = new int[4];

            for (int j = 0; j < particles[i].length; ++j) {
                particles[i][j] = 0;
            }

            particles[i][3] = CommonUtils.randomInRange(0, 1000);
        }
    }

    /**
     * Advances the overlay once per frame and returns the event of the button pressed this frame,
     * or 0xfffffe if none. Left-panel presses take priority over right-panel ones.
     */
    public static int update() {
        int ret = 0xfffffe;

        // With no HUD built, nothing runs and the no-event value is returned. rightPanel is built
        // and released together with leftPanel, so it is non-null here.
        if (leftPanel != null) {
            ret = leftPanel.updateAndGetEvent();
            if (ret == 0xfffffe) {
                ret = rightPanel.updateAndGetEvent();
            }

            // In carousel states 25 and 29, an ambient effect fires each time idleTicks reaches a
            // threshold that depends on the speed factor.
            if (scene != null && scene.accepts(CarouselRide.getRideKind())
                    && (scene.getState() == 25 || scene.getState() == 29)) {
                CarouselRide crs = (CarouselRide) scene;
                idleTicks = (int) (idleTicks + GameMain.effectiveDelta);
                float fact = 0.0f;

                // fact rises from 0 to 1 twice, once over 0..0.5 and again over 0.5..1, so the
                // threshold shrinks as either half nears its end.
                if (crs.animator.getSpeedFactor() < 0.5f) {
                    fact = crs.animator.getSpeedFactor() / 0.5f;
                } else {
                    fact = (crs.animator.getSpeedFactor() - 0.5f) / 0.5f;
                }

                float cubic = 1.0f - fact * (fact * fact);
                // The threshold ranges from 3000 down to 500. Example: speed factor 0.25 gives
                // fact 0.5, cubic 0.875 and threshold 2187 + 500 = 2687.
                int idleThreshold = (int) (cubic * 2500.0f) + 500;

                if (idleTicks >= idleThreshold) {
                    idleTicks = 0;
                    crs.startAmbientEffect(false);
                }
            }

            switch (state) {
                case STATE_IDLE:
                    // Once GameScreen stops animating, this records where both panels are and
                    // starts a 250-long slide of both to position 0.
                    if (!GameScreen.isAnimating() && state != STATE_HIDDEN && state != STATE_EXITING) {
                        rightStartX = (int) rightPanel.getAbsolutePosition().x;
                        leftStartY = (int) leftPanel.getAbsolutePosition().y;
                        leftEndY = 0x00;
                        rightEndX = 0x00;
                        transitionTimer = 0xfa;
                        state = STATE_EXITING;
                    }
                    break;
                case STATE_ENTER:
                    // Waits until the camera engine has stopped moving and reports idle, then lets
                    // the panels slide.
                    if (!StateInGame.engine.moving && StateInGame.engine.isIdle()) {
                        state = STATE_IDLE;
                    }
                    break;
                case STATE_EXITING:
                    // t = 1 - timer/250 goes from 0 to 1 as the timer falls. With the timer at
                    // 125, t is 0.5.
                    transitionTimer = (int) (transitionTimer - GameMain.frameDelta);

                    if (transitionTimer <= 0) {
                        // On the last frame the panels snap to the exact end positions, so
                        // truncation in smoothStep leaves no gap.
                        transitionTimer = 0;
                        state = STATE_HIDDEN;
                        rightPanel.setAbsolutePosition(rightEndX, rightPanel.getAbsoluteY());
                        leftPanel.setAbsolutePosition(leftPanel.getAbsoluteX(), leftEndY);
                    } else {
                        int rightX = (int) CommonUtils.smoothStep(rightStartX, rightEndX, 1.0f - transitionTimer / 250.0f);
                        int leftY = (int) CommonUtils.smoothStep(leftStartY, leftEndY, 1.0f - transitionTimer / 250.0f);
                        rightPanel.setAbsolutePosition(rightX, rightPanel.getAbsoluteY());
                        leftPanel.setAbsolutePosition(leftPanel.getAbsoluteX(), leftY);
                    }
                    break;
                case STATE_CLOSING:
                    // Interpolates with the timer value from before this frame's decrement, capped
                    // at 250. The drawn position therefore trails the timer by one frame.
                    int duration = transitionTimer > 0xfa ? 0xfa : transitionTimer;
                    transitionTimer = (int) (transitionTimer - GameMain.frameDelta);

                    if (transitionTimer <= 0) {
                        transitionTimer = 0;
                        state = STATE_ACTIVE;
                        rightPanel.setAbsolutePosition(rightEndX, rightPanel.getAbsoluteY());
                        leftPanel.setAbsolutePosition(leftPanel.getAbsoluteX(), leftEndY);
                        // exitState runs before pushState, so state 20 is pushed on top of the
                        // state left after the exit.
                        StateInGame.exitState();

                        if (rewardPending) {
                            StateInGame.pushState(20);
                            rewardPending = false;
                        }
                    } else {
                        int rightX = (int) CommonUtils.smoothStep(rightStartX, rightEndX, 1.0f - duration / 250.0f);
                        int leftY = (int) CommonUtils.smoothStep(leftStartY, leftEndY, 1.0f - duration / 250.0f);
                        rightPanel.setAbsolutePosition(rightX, rightPanel.getAbsoluteY());
                        leftPanel.setAbsolutePosition(leftPanel.getAbsoluteX(), leftY);
                    }

                    // While closing, a carousel in state 29 with no queued state is sent back to
                    // state 25 on every frame.
                    if (scene != null && scene.accepts(CarouselRide.getRideKind())) {
                        CarouselRide crs = (CarouselRide) scene;

                        if (crs.getState() == 29 && crs.getPendingState() == -1) {
                            crs.requestState(25);
                        }
                    }
                    break;
            }

            // The exit event is handled first. The else-if skips all per-building work for it,
            // since beginExit may have cleared scene.
            if (ret == 5) {
                beginExit();
            } else if (scene != null) {
                switch (ret) {
                    case 0:
                        // Upgrade: queues a FriendCountForm whose text carries the ride's overlay
                        // value and whose gains come from the building.
                        if (scene.accepts(large.dk.progressivemedia.skeleton.game.building.Building.getBuildingKind())) {
                            Ride pb = (Ride) scene.buildingType;
                            large.dk.progressivemedia.skeleton.game.building.Building bd = (large.dk.progressivemedia.skeleton.game.building.Building) scene;
                            String dialogText = CommonUtils.replaceFirstPlaceholder(StringTable.getString(720976), "" + pb.overlay);
                            DialogQueue.enqueue(new FriendCountForm(dialogText, bd.getXpGain(), bd.getPaidCreditsGain(), bd.getCreditsGain(), scene, 23, 0, true));
                        }
                        break;
                    case 1:
                        if (scene.accepts(large.dk.progressivemedia.skeleton.game.building.Building.getBuildingKind())) {
                            scene.showInfo();
                        }
                        break;
                    case 4:
                        if (scene.accepts(ThemeBuilding.getThemeKind())) {
                            // The theme action skips the slide. It snaps both panels to the
                            // centre, enters STATE_ACTIVE and pushes state 17, and from then on
                            // beginExit ignores calls because it skips STATE_ACTIVE.
                            transitionTimer = 0;
                            state = STATE_ACTIVE;
                            rightPanel.setAbsolutePosition(centerX, rightPanel.getAbsoluteY());
                            leftPanel.setAbsolutePosition(leftPanel.getAbsoluteX(), centerY);
                            StateInGame.pushState(17);
                            PMiPSP.EventVisitedStore("Statue clicked", "Theme Statue Menu");
                        }
                        break;
                    case 5:
                        beginExit();
                        break;
                    case 3:
                        if (scene.accepts(large.dk.progressivemedia.skeleton.game.building.Building.getBuildingKind())) {
                            // Menu: shows a dialog whose text carries the ride's capacity.
                            String dialogText = CommonUtils.replaceFirstPlaceholder(StringTable.getString(720945), "" + ((Ride) scene.buildingType).capacity);
                            DialogQueue.showDialog(dialogText, StringTable.getString(720896), scene, 18, 0, true, true);
                        }
                        break;
                    case 6:
                        if (scene.accepts(large.dk.progressivemedia.skeleton.game.building.Building.getBuildingKind())) {
                            large.dk.progressivemedia.skeleton.game.building.Building bd = (large.dk.progressivemedia.skeleton.game.building.Building) scene;
                            bd.collect(false);
                        }
                        break;
                    case 7:
                        if (scene.accepts(CarouselRide.getRideKind())) {
                            CarouselRide crs = (CarouselRide) scene;
                            crs.repairRide();
                        }
                        break;
                    case 8:
                        if (scene.accepts(large.dk.progressivemedia.skeleton.game.building.Building.getBuildingKind())) {
                            large.dk.progressivemedia.skeleton.game.building.Building bd = (large.dk.progressivemedia.skeleton.game.building.Building) scene;
                            bd.nurture();
                        }
                        break;
                    case 9:
                        if (scene.accepts(large.dk.progressivemedia.skeleton.game.building.Building.getBuildingKind())) {
                            large.dk.progressivemedia.skeleton.game.building.Building bd = (large.dk.progressivemedia.skeleton.game.building.Building) scene;
                            // rewardPending makes the closing slide push state 20 when it ends.
                            // The early return keeps the refresh below from dereferencing scene,
                            // which beginExit may have cleared; bd keeps its own reference.
                            rewardPending = true;
                            beginExit();
                            bd.enterEditMode();
                            return ret;
                        }
                        break;
                }

                // Runs every frame for Building kinds to refresh button visibility, the timer text
                // and the carousel gauge logic.
                if (scene.accepts(large.dk.progressivemedia.skeleton.game.building.Building.getBuildingKind())) {
                    large.dk.progressivemedia.skeleton.game.building.Building bd = (large.dk.progressivemedia.skeleton.game.building.Building) scene;

                    if (menuButton != null) {
                        boolean isRiding = false;
                        boolean isFeeding = false;
                        boolean isHatching = false;
                        // isRiding holds only for a carousel in state 15. The other two flags need
                        // state 0x12 or 0x11 and are false whenever isRiding is true.
                        isRiding = bd.accepts(CarouselRide.getRideKind());

                        if (isRiding) {
                            CarouselRide crs = (CarouselRide) bd;
                            isRiding = crs.getState() == 15;
                        }

                        isFeeding = !isRiding && bd.getState() == 0x12;
                        isHatching = !isRiding && bd.getState() == 0x11;
                        // Example: a carousel in state 15 shows only idleButton, and a
                        // non-carousel in state 0x12 shows only attractButton. The menu button
                        // also hides once the scene is complete.
                        menuButton.setVisible(!isRiding && !isFeeding && !isHatching && !scene.isComplete());

                        if (upgradeButton != null) {
                            upgradeButton.setVisible(!isFeeding && !isHatching && !isRiding && Progression.featureOneOn);
                        }

                        // The three state buttons are created together with menuButton, so they
                        // are non-null inside this check.
                        attractButton.setVisible(isFeeding);
                        gestureButton.setVisible(isHatching);
                        idleButton.setVisible(isRiding);
                    }

                    if (balanceLabel != null) {
                        // Shows the remaining time, replacing the elapsed time that buildHud first
                        // wrote.
                        balanceLabel.setText(CommonUtils.formatDuration(bd.timeLeft));
                    }

                    if (scene.accepts(CarouselRide.getRideKind())) {
                        CarouselRide crs = (CarouselRide) scene;

                        // A new touch resets the gauge unless the carousel is in state 29, 15
                        // or 18.
                        if (!GameConfig.inputClaimed && TouchTracker.isTouchStarted() && crs.getState() != 29 && crs.getState() != 15 && crs.getState() != 18) {
                            crs.animator.reset();
                        }

                        // Touches count only when no other handler has claimed input. Starting and
                        // holding both qualify, outside carousel states 15 and 18.
                        if (!GameConfig.inputClaimed && (TouchTracker.isTouchStarted() || TouchTracker.isTouchActive()) && crs.getState() != 15 && crs.getState() != 18 && !notified) {
                            QuestManager.resumeQuests();
                            notified = true;
                        }

                        // Animator progress forms three bands. Below 0.25 both counters reset.
                        // Above 0.75, a hold of GameConfig.interactionRewardTime while broken down triggers a
                        // repair. From 0.25 to 0.75, holding builds gestureHoldTicks, and reaching
                        // GameConfig.interactionRewardTime spawns the reward and sends the server request. Each
                        // counter resets whenever the other band is entered.
                        if (crs.animator.getSpeedFactor() < 0.25f || crs.animator.getSpeedFactor() > 0.75f) {
                            // Above 0.75 in state 15, execution falls to the else below and both
                            // counters clear. Otherwise stopRiders runs on every frame spent in
                            // this band.
                            if (crs.animator.getSpeedFactor() > 0.75f && crs.getState() != 15) {
                                crs.stopRiders();
                                gestureHoldTicks = 0;
                                shakeTicks = (int) (shakeTicks + GameMain.effectiveDelta);

                                // shakeTicks keeps growing while the ride is not broken down and
                                // fires on the first frame a breakdown appears after the time is
                                // reached.
                                if (shakeTicks >= GameConfig.interactionRewardTime && crs.isBreakdownState()) {
                                    crs.tryRepair();
                                    QuestManager.stopQuests();
                                    shakeTicks = 0;
                                    notified = false;
                                }
                            } else {
                                gestureHoldTicks = 0;
                                shakeTicks = 0;
                            }
                        } else {
                            shakeTicks = 0;
                            gestureHoldTicks = (int) (gestureHoldTicks + GameMain.effectiveDelta);

                            if (gestureHoldTicks >= GameConfig.interactionRewardTime) {
                                BuildingData rwd = (BuildingData) crs.buildingType;
                                // The reward amount comes from rwd.weight. It is used for the
                                // particles and the analytics event alike.
                                ParticleSystem.spawn(scene.getSprite().getPosition(), 5, 2, rwd.weight);
                                PMiPSP.EventEarnedFreeCredits(rwd.weight, "Gesture reward " + StringTable.getString(scene.buildingType.state));
                                notified = false;
                                // The job is built from the current session, the session state
                                // string and the building's entity id. It is set as the result's
                                // callback and queued under "GesturedAttraction".
                                MayhemClient sess = ScriptQueue.getSession();
                                String playerId = ScriptQueue.getSessionState();
                                int buildingId = scene.getEntityId();
                                StringResult sncb = new StringResult();
                                GestureJob gj = new GestureJob(sess, playerId, buildingId);
                                sncb.setCallback(gj);
                                ScriptQueue.enqueue("GesturedAttraction", sncb, gj);
                                // Resetting here means a continued hold earns another reward after
                                // a further full interactionRewardTime.
                                gestureHoldTicks = 0;
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Acts only once: calls are ignored while closing and after the close ends in STATE_ACTIVE. It
     * reads rightPanel, leftPanel and scene, so it must run between buildHud and release.
     */
    public static void beginExit() {
        if (state != STATE_ACTIVE && state != STATE_CLOSING) {
            rightStartX = (int) rightPanel.getAbsolutePosition().x;
            leftStartY = (int) leftPanel.getAbsolutePosition().y;
            leftEndY = centerY;
            rightEndX = centerX;

            transitionTimer = HUD_SLIDE_DURATION;
            state = STATE_CLOSING;
            Vector3 pos = scene.getSprite().getPosition();
            // Refocuses on the bare sprite position at CameraController.targetDistance, dropping
            // the ride offset used in startSession.
            StateInGame.engine.focusOn(pos.x, pos.y, pos.z, CameraController.targetDistance, true);
            if (scene.accepts(CarouselRide.getRideKind())) {
                CarouselRide crs = (CarouselRide) scene;
                // A carousel left in state 29 with no queued state returns to 25 as the HUD closes.
                if (crs.getState() == 29 && crs.getPendingState() == -1) {
                    crs.requestState(25);
                }
            }
            // Clearing scene stops render's gauge and update's per-building refresh and button
            // handling, while the closing slide keeps running.
            scene = null;
        }
    }

    /**
     * Draws the carousel gauge first and both panel trees after it, so the panels cover the gauge
     * where they overlap.
     */
    public static void render() {
        if (scene != null && scene.accepts(CarouselRide.getRideKind())) {
            int imageResourceId;

            // motionType 0 and 1 pick the ride icon drawn at the gauge's left end. Any other value
            // passes -1 to the draw call.
            switch (((BuildingData) scene.buildingType).motionType) {
                case 0:
                    imageResourceId = 659;
                    break;
                case 1:
                    imageResourceId = 658;
                    break;
                default:
                    imageResourceId = -1;
                    break;
            }

            // Every gauge element is placed relative to the bottom bar's top, so it follows the
            // bar during slides.
            int gaugeTop = bottomBar.getAbsoluteY();
            final int GAUGE_LEFT_X = 6;
            TextureManager.draw(656, GAUGE_LEFT_X, gaugeTop);
            CarouselRide crs = (CarouselRide) scene;

            // The fill and the sparkles appear only in the middle band, the one where update
            // builds gestureHoldTicks.
            if (crs.animator.getSpeedFactor() >= 0.25f && crs.animator.getSpeedFactor() <= 0.75f) {
                // The fill width grows with hold time. At half of GameConfig.interactionRewardTime it is 171 of
                // 343 pixels.
                float progress = (float) gestureHoldTicks / GameConfig.interactionRewardTime;
                final int GAUGE_MAX_WIDTH = 343;
                float fillWidth = progress * (float) GAUGE_MAX_WIDTH;
                MenuLayout.clipToRegion(GAUGE_LEFT_X, 0, (int) fillWidth, TextRenderer.designHeight);
                TextureManager.draw(657, GAUGE_LEFT_X, gaugeTop);
                MenuLayout.restoreClip();

                for (int i = 0; i < particles.length; ++i) {
                    if (particles[i][3] > 0) {
                        int[] particle = particles[i];
                        // Life falls 9 per unit of frameDelta, so a sparkle lasts about 111 units.
                        particle[3] = (int) (particle[3] - GameMain.frameDelta * 9L);
                        // Alpha fades in and then out. Life 1000 gives 0, life 750 gives t 0.5 and
                        // alpha 64, life 500 peaks at 128, life 250 gives 64 again, and life 0
                        // gives 0.
                        int alpha = CommonUtils.clampInt(particles[i][3] >= 500 ? (int) CommonUtils.lerpFloat(0.0f, 128.0f, (1000.0f - particles[i][3]) * 2.0f / 1000.0f) : (int) CommonUtils.lerpFloat(128.0f, 0.0f, (1000.0f - (particles[i][3] + 500)) * 2.0f / 1000.0f), 0, 255);
                        TextureManager.draw(1302, particles[i][0] + GAUGE_LEFT_X, gaugeTop - particles[i][1], false, 0, alpha, particles[i][2]);
                    } else {
                        particles[i][3] = 1000;
                        // Respawned sparkles land within 29 pixels either side of the current fill
                        // edge, so they follow the fill as it grows.
                        particles[i][0] = CommonUtils.randomInRange((int) fillWidth - 29, (int) fillWidth + 29);

                        // Sparkles 0 and 1 use the bands 0..15 and 87..102 above the gauge top.
                        // Later even and odd indices use 0..20 and 59..76.
                        if (i < 2) {
                            if (i % 2 == 0) {
                                particles[i][1] = CommonUtils.randomInRange(0, 15);
                            } else {
                                particles[i][1] = CommonUtils.randomInRange(87, 102);
                            }
                        } else if (i % 2 == 0) {
                            particles[i][1] = CommonUtils.randomInRange(0, 20);
                        } else {
                            particles[i][1] = CommonUtils.randomInRange(59, 76);
                        }

                        particles[i][2] = CommonUtils.randomInRange(16384, 131072);
                    }
                }
            }

            int gaugeImageId;
            float gaugeProgress = crs.animator.getSpeedFactor();

            // The bands match update's 0.25 and 0.75 thresholds. Each band sets its own colour and
            // marker image.
            if (gaugeProgress < 0.25f) {
                TextRenderer.setColor(0xffff00);
                gaugeImageId = 660;
            } else if (gaugeProgress < 0.75f) {
                TextRenderer.setColor(65280);
                gaugeImageId = 661;
            } else {
                TextRenderer.setColor(0xff0000);
                gaugeImageId = 662;
            }

            final int GAUGE_MAX_DISTANCE = 221;
            // Example: speed factor 0.5 gives a distance of 110, a bar from x 55 that is 161 wide,
            // and the marker at x 215.
            int distance = (int) (gaugeProgress * (float) GAUGE_MAX_DISTANCE);
            TextRenderer.fillRect(55, gaugeTop - 47, distance + 51, 8);
            TextureManager.draw(gaugeImageId, distance + 105, gaugeTop - 43);
            TextureManager.draw(imageResourceId, 54, gaugeTop - 53);
        }

        if (leftPanel != null) {
            leftPanel.renderTree();
        }

        if (rightPanel != null) {
            rightPanel.renderTree();
        }

    }
    // </editor-fold>

    public static void handleMenuAction() {
        // menuButton exists only after buildHud on a non-staff Building-kind scene and before
        // release, so this must be called within that window.
        menuButton.showArrow(PointerArrow.TYPE_TOP);
    }
}
