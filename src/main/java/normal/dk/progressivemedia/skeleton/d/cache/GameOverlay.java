/*
 * Drives the overlay shown for one selected building, with all of its state held in static fields
 * so only one overlay exists at a time. buildHud builds two panel trees from the building's type
 * and stats. enterScreen aims the camera and starts the show sequence. update runs each tick: it
 * moves the panel slide state machine forward, dispatches widget actions and runs the gesture
 * meter. render draws that meter under the panels. The expected order is buildHud, enterScreen,
 * then update and render every frame; beginClose slides the panels away and clears scene, and
 * release disposes the widgets.
 */
package normal.dk.progressivemedia.skeleton.d.cache;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.api.GestureJob;
import normal.dk.progressivemedia.skeleton.api.MayhemClient;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.button.AnimatedWidget;
import normal.dk.progressivemedia.skeleton.button.Spinner;
import normal.dk.progressivemedia.skeleton.button.ColumnLayout;
import normal.dk.progressivemedia.skeleton.button.IconLabel;
import normal.dk.progressivemedia.skeleton.button.IconSprite;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.TextWidget;
import normal.dk.progressivemedia.skeleton.button.ToggleWidget;
import normal.dk.progressivemedia.skeleton.gamemap.CameraRig;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.ProjectileSpawner;
import normal.dk.progressivemedia.skeleton.gamemap.QuestManager;
import normal.dk.progressivemedia.skeleton.ai.RideBase;
import normal.dk.progressivemedia.skeleton.ai.RideBuilding;
import normal.dk.progressivemedia.skeleton.ai.StaffBuilding;
import normal.dk.progressivemedia.skeleton.ai.TerritoryBuilding;
import normal.dk.progressivemedia.skeleton.dialogs.RewardsPanel;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.skin.Building;
import normal.dk.progressivemedia.skeleton.entity.Ride;
import normal.dk.progressivemedia.skeleton.entity.RideItem;
import normal.dk.progressivemedia.skeleton.util.GameUtils;

public final class GameOverlay {
   /**
    * The building the overlay was built for. buildHud sets it, and beginClose and release clear
    * it, so every building-specific branch tests it for null first.
    */
   public static Building scene;
   /**
    * Half the design width and height, set by initCenter. beginClose and action 4 use them as the
    * panels' away positions, which match where buildHud first places the panels.
    */
   public static int screenCenterX;
   public static int screenCenterY;
   private static AnimatedWidget topBar = null;
   private static ToggleWidget leftPanel = null;
   private static ToggleWidget rightPanel = null;
   private static AnimatedButton dialogPanel = null;
   private static AnimatedButton optionButtonA = null;
   private static AnimatedButton optionButtonC = null;
   private static AnimatedButton optionButtonB = null;
   private static AnimatedButton decrementPanel = null;
   private static TextWidget valueLabel = null;
   /**
    * An action that arrived through queueAction before a decrement panel could take it; -1 means
    * none. Only one is kept, and a later call overwrites it.
    */
   private static int pendingAction = -1;
   /**
    * Time left in the current panel slide, counted down from 250 by GameMain.frameDelta.
    */
   private static int transitionTimer = 0;
   /**
    * Overlay phase: 1 while the camera flies in, 0 while waiting for the menu to go idle, 3 while
    * the panels slide in, 4 when open or not yet entered, 5 while the panels slide out, and 2 when
    * closed. It starts at 4, so update runs no slide before enterScreen.
    */
   private static int state = 4;
   /**
    * Slide endpoints, filled in when a slide starts. The left panel moves only on Y and the right
    * panel only on X.
    */
   private static int leftPanelEndY = 0;
   private static int leftPanelStartY = 0;
   private static int rightPanelEndX = 0;
   private static int rightPanelStartX = 0;
   /**
    * Active time with the animator's speed factor inside 0.25 to 0.75. Reaching
    * GameConfig.interactionRewardTime pays the gesture reward, and render uses it for the meter
    * fill.
    */
   private static int gestureHoldTicks = 0;
   /**
    * Active time with the speed factor above 0.75; reaching the same limit restarts the ride
    * cycle.
    */
   private static int idleTicks = 0;
   /**
    * Active time since the last ambient attempt while the ride building is in state 25 or 29.
    */
   private static int animTicks = 0;
   /**
    * Set by action 9, so that the close slide, once finished, also enters mode 20.
    */
   private static boolean rewardPending = false;
   /**
    * Limits QuestManager.onEnter to one call until a gesture reward or a cycle restart clears it;
    * enterScreen clears it too.
    */
   private static boolean gestureNotified = false;
   // Per particle: x, y offset, scale, remaining life.
   private static int[][] particles = null;

   /**
    * Must run before beginClose or action 4, which read these centers. A shift right by one halves
    * the value, so a 480 by 320 design gives 240 and 160.
    */
   public static void initCenter() {
      screenCenterX = GraphicsCanvas.designWidth >> 1;
      screenCenterY = GraphicsCanvas.designHeight >> 1;
   }

   /**
    * If the decrement panel exists and the scene accepts the action, the panel's transition plays
    * at once. Otherwise the action is stored, and buildHud replays it when it creates a decrement
    * panel for a scene that accepts it.
    */
   public static void queueAction(int action) {
      if (decrementPanel != null && scene != null && scene.accepts(action)) {
         decrementPanel.createTransition(Spinner.TYPE_ALT, true);
      } else {
         pendingAction = action;
      }
   }

   /**
    * Replaces scene and builds fresh panel trees. Widgets from an earlier call are not disposed
    * here; release does that.
    */
   public static void buildHud(Building building) {
      scene = building;
      leftPanel = new ToggleWidget();
      // Both panels start half a screen away from their open position: the left panel is lowered
      // by half the height and the right panel shifted by half the width. The opening slide in
      // update moves both to 0.
      leftPanel.setAbsolutePosition(0, GraphicsCanvas.designHeight >> 1);
      leftPanel.setVisible(true);
      rightPanel = new ToggleWidget();
      rightPanel.setAbsolutePosition(GraphicsCanvas.designWidth >> 1, 0);
      rightPanel.setVisible(true);
      int barWidth = GraphicsCanvas.designWidth - 8;
      // Minus binds before the shift, so x is (designWidth - barWidth) / 2 = 4. This centers a bar
      // 8 pixels narrower than the screen, 44 pixels tall, sitting at the bottom.
      topBar = new AnimatedWidget(true, PanelRenderer.panelFrameIds, 255, GraphicsCanvas.designWidth - barWidth >> 1, GraphicsCanvas.designHeight - 44, barWidth, 44);
      topBar.setOffset(0, 0, 0, PanelRenderer.getFrameExtentY(PanelRenderer.panelFrameIds));
      leftPanel.addChild(topBar);
      // The casts in this branch depend on this test passing only for RideBase scenes whose config
      // is a Ride.
      if (scene.accepts(RideBase.getTileSize())) {
         RideBase ride = (RideBase)scene;
         Ride config = (Ride)scene.config;
         // Buttons are placed right to left. Each is centered on nextX, then nextX steps left by
         // its width plus a 16 pixel gap.
         int nextX = topBar.getWidth() - 12;
         if (GameProgress.bonusEnabled) {
            AnimatedButton bonusButton = new AnimatedButton(false, null, MenuScreen.getResourceId(19), 221, 221, 221, 0, 0);
            bonusButton.setAbsolutePosition(nextX - (bonusButton.getWidth() >> 1), 0);
            nextX -= bonusButton.getWidth() + 16;
            // The middle argument here, 1, is the number update's action switch handles as the
            // sell confirm. The other buttons pass 0, 3, 4, 5, 6, 7, 8 and 9, the same numbers as
            // the other cases of that switch.
            bonusButton.setColorAt(1, 1, 131);
            topBar.addChild(bonusButton);
            TextWidget bonusText = new TextWidget(-52, -4, 104, FontMetrics.lineHeight[11], 0, "+" + GameUtils.formatScaledWithLabel(1, config.x1, "$"), 11);
            bonusText.setStyle(1);
            bonusText.setWrap(true);
            bonusButton.addChild(bonusText);
         }

         // The decrement panel shows the cost and the construction time. It is also where an
         // action saved by queueAction gets replayed.
         if (building.isLocked()) {
            decrementPanel = new AnimatedButton(false, null, MenuScreen.getResourceId(25), 296, 296, 297, 0, 0);
            decrementPanel.setAbsolutePosition(nextX - (decrementPanel.getWidth() >> 1), 0);
            nextX -= decrementPanel.getWidth() + 16;
            decrementPanel.setColorAt(1, 0, 131);
            topBar.addChild(decrementPanel);
            TextWidget costText = new TextWidget(-48, -4, 88, FontMetrics.lineHeight[11], 0, "-" + GameUtils.formatScaledWithLabel(3, config.exitCount, "$"), 11);
            costText.setStyle(1);
            costText.setWrap(true);
            decrementPanel.addChild(costText);
            TextWidget availableText = new TextWidget(-88, FontMetrics.lineHeight[11] - 4 - 4, 176, FontMetrics.lineHeight[11], 0, GameUtils.formatDurationUnits((long)ride.getConstructionTime(), 2), 11);
            availableText.setStyle(1);
            availableText.setWrap(true);
            decrementPanel.addChild(availableText);
            // Replays and clears an action that was queued before this panel existed.
            if (pendingAction != -1 && scene != null && scene.accepts(pendingAction)) {
               pendingAction = -1;
               decrementPanel.createTransition(Spinner.TYPE_ALT, true);
            }
         }

         // Non-staff rides get the depth and timer panel plus three option buttons. Staff
         // buildings get only a timer label on the top bar.
         if (!scene.accepts(StaffBuilding.getBuildingType())) {
            dialogPanel = new AnimatedButton(false, null, MenuScreen.getResourceId(28), 221, 221, 221, 0, 0);
            dialogPanel.setAbsolutePosition(nextX - (dialogPanel.getWidth() >> 1), 0);
            dialogPanel.getWidth();
            dialogPanel.setColorAt(1, 3, 131);
            topBar.addChild(dialogPanel);
            IconSprite depthIcon = new IconSprite(224, 0, dialogPanel.getHeight() >> 2);
            depthIcon.setAnchor(0.5F, 0.5F);
            TextWidget depthText = new TextWidget(-(depthIcon.getWidth() >> 1), -FontMetrics.lineHeight[9] >> 1, depthIcon.getWidth(), FontMetrics.lineHeight[9], 0, "" + config.depth, 9);
            depthText.setStyle(1);
            depthText.setWrap(true);
            depthIcon.addChild(depthText);
            dialogPanel.addChild(depthIcon);
            // The label starts at durationMs minus remainingMs, but update overwrites it with
            // remainingMs itself.
            int remaining = ride.durationMs - ride.remainingMs;
            valueLabel = new TextWidget(-44, FontMetrics.lineHeight[9], 88, FontMetrics.lineHeight[12], 0, GameUtils.formatDuration((long)remaining), 12);
            valueLabel.setStyle(1);
            valueLabel.setWrap(true);
            dialogPanel.addChild(valueLabel);
            // All three option buttons share one spot, at half the width and one eighth of the
            // height, and start hidden; update shows at most one of them, chosen by building
            // state.
            int buttonX = GraphicsCanvas.designWidth >> 1;
            int buttonY = GraphicsCanvas.designHeight >> 3;
            optionButtonA = new AnimatedButton(false, null, 212, 210, 210, 210, buttonX, buttonY);
            optionButtonA.setColorAt(1, 6, 82);
            optionButtonA.setVisible(false);
            rightPanel.addChild(optionButtonA);
            optionButtonB = new AnimatedButton(false, null, 214, 210, 210, 210, buttonX, buttonY);
            optionButtonB.setColorAt(1, 8, 82);
            optionButtonB.setVisible(false);
            rightPanel.addChild(optionButtonB);
            optionButtonC = new AnimatedButton(false, null, 215, 210, 210, 210, buttonX, buttonY);
            optionButtonC.setColorAt(1, 7, 119);
            optionButtonC.setVisible(false);
            rightPanel.addChild(optionButtonC);
         } else {
            int remaining = ride.durationMs - ride.remainingMs;
            // Right-aligned: an 88 pixel label that ends at the left panel's right edge.
            valueLabel = new TextWidget(leftPanel.getRightEdge() - 88, FontMetrics.lineHeight[9], 88, FontMetrics.lineHeight[12], 0, GameUtils.formatDuration((long)remaining), 12);
            valueLabel.setStyle(1);
            valueLabel.setWrap(true);
            topBar.addChild(valueLabel);
         }

         String boardText = GameUtils.formatDurationUnits((long)(config.boardCount * 1000), 2);
         String itemText = GameUtils.formatScaledWithLabel(1, ride.units, "$");
         String scaleText = GameUtils.formatThousands(ride.costs);
         String ratingText = GameUtils.formatThousands(ride.rewards);
         // The summary row reads as an equation: board time = units + rewards + costs. Units
         // appear only when nonzero, rewards and costs only when positive, and a plus sign goes
         // only between two shown terms.
         ColumnLayout summary = new ColumnLayout(false, 7, 4, 0, (topBar.getWidth() >> 1) - 8, topBar.getHeight());
         summary.addItem(0, new IconLabel(IconSprite.create(292), 0, boardText, 0, 0, GraphicsCanvas.designWidth), false);
         IconLabel equalsLabel = new IconLabel(7, "=", 0, 0);
         // column is the next free slot. Example: units 0, rewards 5 and costs 3 put board time at
         // 0, = at 1, rewards at 2, + at 3 and costs at 4.
         int column = 2;
         summary.addItem(1, equalsLabel, false);
         boolean hasTerm;
         if (ride.units != 0) {
            summary.addItem(2, new IconLabel(IconSprite.create(290), 0, itemText, 0, 0, GraphicsCanvas.designWidth), false);
            hasTerm = true;
            column = 3;
         } else {
            hasTerm = false;
         }

         if (ride.rewards > 0) {
            if (hasTerm) {
               summary.addItem(column, new IconLabel(7, "+", 0, 0), false);
               column++;
            }

            summary.addItem(column, new IconLabel(IconSprite.create(293), 0, ratingText, 0, 0, GraphicsCanvas.designWidth), false);
            hasTerm = true;
            column++;
         }

         if (ride.costs > 0) {
            if (hasTerm) {
               summary.addItem(column, new IconLabel(7, "+", 0, 0), false);
               column++;
            }

            summary.addItem(column, new IconLabel(IconSprite.create(305), 0, scaleText, 0, 0, GraphicsCanvas.designWidth), false);
         }

         summary.layout();
         topBar.addChild(summary);
      } else if (scene.accepts(TerritoryBuilding.getStaticTypeId())) {
         barWidth -= 8;
         AnimatedButton statueButton = new AnimatedButton(false, StringTable.getString(1835055), -1, 296, 296, 297, barWidth - 88 - 44, 0);
         statueButton.setColorAt(1, 4, 131);
         topBar.addChild(statueButton);
      }

      // The close button, and the finish button below it, sit on the right panel 30 pixels in from
      // the right edge. Finish appears only for rides once advanced play is unlocked.
      AnimatedButton closeButton = new AnimatedButton(false, 233, GraphicsCanvas.designWidth - 4 - 26, 30);
      closeButton.setColorAt(1, 5, 131);
      closeButton.setFontId(4);
      rightPanel.addChild(closeButton);
      if (GameProgress.advancedUnlocked && scene.accepts(RideBase.getTileSize())) {
         AnimatedButton finishButton = new AnimatedButton(false, 206, 0, 0);
         finishButton.setAbsolutePosition(GraphicsCanvas.designWidth - 4 - 26, 86);
         finishButton.setColorAt(1, 9, 131);
         rightPanel.addChild(finishButton);
      }
   }

   /**
    * Disposes both panel trees, drops every widget reference and resets the menu page. state, the
    * timers, particles and pendingAction keep their values, so a pending action carries into the
    * next buildHud.
    */
   public static void release() {
      if (leftPanel != null) {
         leftPanel.dispose();
         leftPanel = null;
      }

      if (rightPanel != null) {
         rightPanel.dispose();
         rightPanel = null;
      }

      scene = null;
      topBar = null;
      leftPanel = null;
      rightPanel = null;
      dialogPanel = null;
      optionButtonA = null;
      optionButtonC = null;
      optionButtonB = null;
      decrementPanel = null;
      valueLabel = null;
      MenuScreen.switchPage(0, -1);
      MenuScreen.startPage();
   }

   /**
    * Needs scene set by buildHud. Setting state 1 makes update wait for the camera before it
    * slides the panels in.
    */
   public static void enterScreen() {
      state = 1;
      MenuScreen.startPage();
      gestureNotified = false;
      Vector3 target = new Vector3(scene.getSprite().getPosition());
      Vector3 direction = new Vector3(0.2F, -1.0F, 1.0F);
      float distance = 300.0F;
      // Rides aim at their own spawn offset, launch direction and range, and revive their ride
      // slot. Territory buildings are viewed from a fixed angle, 30 units higher, at distance 400.
      // Other buildings keep the default view at distance 300.
      if (scene.accepts(RideBase.getTileSize())) {
         Ride config = (Ride)scene.config;
         target.add(config.spawnPoint);
         direction.copyFrom(config.launchDirection);
         distance = config.range;
         GameMap.getRideSlotById(scene.queueId).revive();
      } else if (scene.accepts(TerritoryBuilding.getStaticTypeId())) {
         target.add(new Vector3(0.0F, 0.0F, 30.0F));
         direction.set(0.3F, -1.0F, 1.0F);
         distance = 400.0F;
      }

      normal.dk.progressivemedia.skeleton.flow.GameConfig.cameraRig.moveTo(target.x, target.y, target.z, direction.x, direction.y, direction.z, distance);
      // Ten particles of four ints each. Only the life slot gets a random value from 0 to 1000, so
      // the first respawns in render come at staggered times.
      particles = new int[10][];

      for(int i = 0; i < particles.length; ++i) {
         particles[i] = new int[4];

         for(int j = 0; j < particles[i].length; ++j) {
            particles[i][j] = 0;
         }

         particles[i][3] = GameUtils.randomRange(0, 1000);
      }
   }

   /**
    * Called every tick. Returns the widget action for the caller, or 16777214 when no widget
    * reported one or the panels are gone.
    */
   public static int update() {
      int action;
      if (leftPanel == null) {
         action = 16777214;
      } else {
         action = leftPanel.updateTree();
         // The right panel is polled only when the left one reported nothing, so at most one
         // action is handled per tick.
         if (action == 16777214) {
            action = rightPanel.updateTree();
         }

         // In states 25 and 29, ambient attempts come faster as the speed factor nears the top of
         // either half. phase maps each half onto 0..1, and interval = (1 - phase³) × 2500 + 500.
         // Factor 0.25 gives phase 0.5, so 2500 × 0.875 truncates to 2187 and the interval is
         // 2687. Phase 0 gives 3000, and phase near 1 gives about 500.
         if (scene != null && scene.accepts(RideBuilding.getStaticTypeId()) && (scene.getState() == 25 || scene.getState() == 29)) {
            RideBuilding rideBuilding = (RideBuilding)scene;
            animTicks = (int)(animTicks + GameMain.activeDelta);
            float phase;
            if (rideBuilding.animator.getSpeedFactor() < 0.5F) {
               phase = rideBuilding.animator.getSpeedFactor() / 0.5F;
            } else {
               phase = (rideBuilding.animator.getSpeedFactor() - 0.5F) / 0.5F;
            }

            int interval = (int)((1.0F - phase * (phase * phase)) * 2500.0F) + 500;
            if (animTicks >= interval) {
               animTicks = 0;
               rideBuilding.tryStartAmbient();
            }
         }

         switch(state) {
         case 0:
            // Once the camera has settled and the menu is idle, this records the panels' current
            // positions and starts a 250 slide to 0.
            if (!MenuScreen.isBusy() && state != 4 && state != 3) {
               rightPanelStartX = (int)rightPanel.getPosition().x;
               leftPanelStartY = (int)leftPanel.getPosition().y;
               leftPanelEndY = 0;
               rightPanelEndX = 0;
               transitionTimer = 250;
               state = 3;
            }
            break;
         case 1:
            // Waits for the camera move started in enterScreen to finish.
            if (!normal.dk.progressivemedia.skeleton.flow.GameConfig.cameraRig.isMoving && normal.dk.progressivemedia.skeleton.flow.GameConfig.cameraRig.isIdle()) {
               state = 0;
            }
            break;
         case 3: {
            // The fraction is 1 - timer / 250, so after 100 of 250 has passed, 0.4 goes to
            // smoothStep. On the last frame the panels snap to their exact end positions, so
            // interpolation leaves no offset.
            transitionTimer = (int)(transitionTimer - GameMain.frameDelta);
            if (transitionTimer <= 0) {
               transitionTimer = 0;
               state = 4;
               rightPanel.setAbsolutePosition(rightPanelEndX, rightPanel.getScreenY());
               leftPanel.setAbsolutePosition(leftPanel.getScreenX(), leftPanelEndY);
               break;
            }

            int panelX = (int)GameUtils.smoothStep(rightPanelStartX, rightPanelEndX, 1.0F - transitionTimer / 250.0F);
            int panelY = (int)GameUtils.smoothStep(leftPanelStartY, leftPanelEndY, 1.0F - transitionTimer / 250.0F);
            rightPanel.setAbsolutePosition(panelX, rightPanel.getScreenY());
            leftPanel.setAbsolutePosition(leftPanel.getScreenX(), panelY);
            break;
         }
         case 5: {
            // Unlike the opening slide, the fraction uses the timer value from before this frame's
            // decrement, capped at 250.
            int timer = transitionTimer;
            if (transitionTimer > 250) {
               timer = 250;
            }

            transitionTimer = (int)(transitionTimer - GameMain.frameDelta);
            // When the close slide ends the overlay is closed (state 2) and GameConfig.popMode
            // runs. If action 9 asked for it, mode 20 is entered afterwards.
            if (transitionTimer <= 0) {
               transitionTimer = 0;
               state = 2;
               rightPanel.setAbsolutePosition(rightPanelEndX, rightPanel.getScreenY());
               leftPanel.setAbsolutePosition(leftPanel.getScreenX(), leftPanelEndY);
               normal.dk.progressivemedia.skeleton.flow.GameConfig.popMode();
               if (rewardPending) {
                  normal.dk.progressivemedia.skeleton.flow.GameConfig.setMode(20);
                  rewardPending = false;
               }
            } else {
               int panelX = (int)GameUtils.smoothStep(rightPanelStartX, rightPanelEndX, 1.0F - timer / 250.0F);
               int panelY = (int)GameUtils.smoothStep(leftPanelStartY, leftPanelEndY, 1.0F - timer / 250.0F);
               rightPanel.setAbsolutePosition(panelX, rightPanel.getScreenY());
               leftPanel.setAbsolutePosition(leftPanel.getScreenX(), panelY);
            }

            if (scene != null && scene.accepts(RideBuilding.getStaticTypeId())) {
               RideBuilding rideBuilding = (RideBuilding)scene;
               if (rideBuilding.getState() == 29 && rideBuilding.getPendingState() == -1) {
                  rideBuilding.requestState(25);
               }
            }
            break;
         }
         default:
            break;
         }

         // Close is tested before the scene check so that it still runs when scene is null.
         if (action == 5) {
            beginClose();
         } else if (scene != null) {
            switch(action) {
            // Decrement panel: queues a rewards panel whose message has exitCount filled in,
            // carrying the ride's reward, cost and unit deltas.
            case 0:
               if (scene.accepts(RideBase.getTileSize())) {
                  Ride config = (Ride)scene.config;
                  RideBase ride = (RideBase)scene;
                  String message = GameUtils.replacePlaceholder(StringTable.getString(720976), "" + config.exitCount);
                  PopupManager.enqueue(new RewardsPanel(message, ride.rewardsDelta(), ride.costsDelta(), ride.unitsDelta(), scene, 23, 0, true));
               }
               break;
            case 1:
               if (scene.accepts(RideBase.getTileSize())) {
                  scene.showSellConfirm();
               }
               break;
            case 3:
               if (scene.accepts(RideBase.getTileSize())) {
                  PopupManager.createSimplePopup(GameUtils.replacePlaceholder(StringTable.getString(720945), "" + scene.config.depth), StringTable.getString(720896), scene, 18, 0, true, true);
               }
               break;
            case 4:
               // Statue: skips the slide, snaps both panels to the center positions, marks the
               // overlay closed and enters mode 17 directly. scene is not cleared on this path.
               if (scene.accepts(TerritoryBuilding.getStaticTypeId())) {
                  transitionTimer = 0;
                  state = 2;
                  rightPanel.setAbsolutePosition(screenCenterX, rightPanel.getScreenY());
                  leftPanel.setAbsolutePosition(leftPanel.getScreenX(), screenCenterY);
                  normal.dk.progressivemedia.skeleton.flow.GameConfig.setMode(17);
                  PMiPSP.EventVisitedStore("Statue clicked", "Theme Statue Menu");
               }
               break;
            case 5:
               beginClose();
               break;
            case 6:
               if (scene.accepts(RideBase.getTileSize())) {
                  ((RideBase)scene).collect(false);
               }
               break;
            case 7:
               if (scene.accepts(RideBuilding.getStaticTypeId())) {
                  ((RideBuilding)scene).tryRepair();
               }
               break;
            case 8:
               if (scene.accepts(RideBase.getTileSize())) {
                  ((RideBase)scene).tryNurture();
               }
               break;
            case 9:
               // Focus mode: sets rewardPending, starts the close slide and returns at once.
               // beginClose has cleared scene, so the per-ride logic below must not run.
               if (scene.accepts(RideBase.getTileSize())) {
                  RideBase ride = (RideBase)scene;
                  rewardPending = true;
                  beginClose();
                  ride.startFocusMode();
                  return action;
               }
               break;
            default:
               break;
            }

            // At most one option button shows: C for state 15 wins, then A for 18 or B for 17. The
            // dialog panel shows only when none of them does and the building is not built. The
            // decrement panel shows only when none does and rewards are enabled.
            if (scene.accepts(RideBase.getTileSize())) {
               RideBase ride = (RideBase)scene;
               if (dialogPanel != null) {
                  boolean showOptionC = ride.accepts(RideBuilding.getStaticTypeId()) && ((RideBuilding)ride).getState() == 15;
                  boolean showOptionA = !showOptionC && ride.getState() == 18;
                  boolean showOptionB = !showOptionC && ride.getState() == 17;
                  dialogPanel.setVisible(!showOptionC && !showOptionA && !showOptionB && !scene.isBuilt());
                  if (decrementPanel != null) {
                     decrementPanel.setVisible(!showOptionA && !showOptionB && !showOptionC && GameProgress.rewardsEnabled);
                  }

                  optionButtonA.setVisible(showOptionA);
                  optionButtonB.setVisible(showOptionB);
                  optionButtonC.setVisible(showOptionC);
               }

               if (valueLabel != null) {
                  // Overwritten every tick with the ride's remainingMs.
                  valueLabel.setText(GameUtils.formatDuration((long)ride.remainingMs));
               }

               if (scene.accepts(RideBuilding.getStaticTypeId())) {
                  RideBuilding rideBuilding = (RideBuilding)scene;
                  // A single touch moves the animator forward, except in states 29, 15 and 18 or
                  // when GameConfig.inputConsumed is set.
                  if (!GameConfig.inputConsumed && GestureTracker.isSingleTouch() && rideBuilding.getState() != 29 && rideBuilding.getState() != 15 && rideBuilding.getState() != 18) {
                     rideBuilding.animator.reset();
                  }

                  if (!GameConfig.inputConsumed && (GestureTracker.isSingleTouch() || GestureTracker.isTouchActive()) && rideBuilding.getState() != 15 && rideBuilding.getState() != 18 && !gestureNotified) {
                     QuestManager.onEnter();
                     gestureNotified = true;
                  }

                  // The speed-factor zones match the colors in render. Inside 0.25..0.75 the
                  // gesture reward accrues. Above 0.75, outside state 15, riders stop and time
                  // counts toward a cycle restart. Below 0.25, both counters reset.
                  if (rideBuilding.animator.getSpeedFactor() >= 0.25F && rideBuilding.animator.getSpeedFactor() <= 0.75F) {
                     idleTicks = 0;
                     gestureHoldTicks = (int)(gestureHoldTicks + GameMain.activeDelta);
                     // On reward: projectiles spawn at the building, the credits are logged, a
                     // GesturedAttraction message with the session and building id is queued, and
                     // QuestManager.onEnter can fire again.
                     if (gestureHoldTicks >= GameConfig.interactionRewardTime) {
                        RideItem item = (RideItem)rideBuilding.config;
                        ProjectileSpawner.spawn(scene.getSprite().getPosition(), 5, 2, item.credits);
                        PMiPSP.EventEarnedFreeCredits(item.credits, "Gesture reward " + StringTable.getString(scene.config.itemId));
                        gestureNotified = false;
                        MayhemClient client = TaskQueue.getSession();
                        String sessionToken = TaskQueue.getSessionState();
                        int buildingId = scene.getId();
                        StringResult result = new StringResult();
                        GestureJob job = new GestureJob(client, sessionToken, buildingId);
                        result.setCallback(job);
                        TaskQueue.sendMessage("GesturedAttraction", result, job);
                        gestureHoldTicks = 0;
                     }
                  } else if (rideBuilding.animator.getSpeedFactor() > 0.75F && rideBuilding.getState() != 15) {
                     rideBuilding.stopAllRiders();
                     gestureHoldTicks = 0;
                     idleTicks = (int)(idleTicks + GameMain.activeDelta);
                     // The cycle restarts only while the building is operating. Otherwise
                     // idleTicks keeps growing and the check repeats every tick.
                     if (idleTicks >= GameConfig.interactionRewardTime && rideBuilding.isOperating()) {
                        rideBuilding.startCycle();
                        QuestManager.onReset();
                        idleTicks = 0;
                        gestureNotified = false;
                     }
                  } else {
                     gestureHoldTicks = 0;
                     idleTicks = 0;
                  }
               }
            }
         }
      }

      return action;
   }

   /**
    * Starts the 250 slide back to the center positions and zooms the camera back to the building
    * at CameraRig.lastZoom. It is ignored while closing or closed, and needs scene and both panels
    * present.
    */
   public static void beginClose() {
      if (state != 2 && state != 5) {
         rightPanelStartX = (int)rightPanel.getPosition().x;
         leftPanelStartY = (int)leftPanel.getPosition().y;
         // The panels slide back to where init and case 4 in update put them: the left panel's Y
         // to the center Y and the right panel's X to the center X.
         leftPanelEndY = screenCenterY;
         rightPanelEndX = screenCenterX;
         transitionTimer = 250;
         state = 5;
         Vector3 position = scene.getSprite().getPosition();
         normal.dk.progressivemedia.skeleton.flow.GameConfig.cameraRig.zoomTo(position.x, position.y, position.z, CameraRig.lastZoom, true);
         if (scene.accepts(RideBuilding.getStaticTypeId())) {
            RideBuilding rideBuilding = (RideBuilding)scene;
            // A building left in state 29 with no queued state is moved to 25 as the overlay closes.
            if (rideBuilding.getState() == 29 && rideBuilding.getPendingState() == -1) {
               rideBuilding.requestState(25);
            }
         }

         // scene is cleared once the camera target and ride state are read from it; later update
         // ticks skip all building logic, and a second call cannot run while state is 5 or 2.
         scene = null;
      }
   }

   /**
    * Draws the gesture meter for ride buildings, then both panels over it. particles must already
    * exist from enterScreen when the scene is a ride building.
    */
   public static void render() {
      if (scene != null && scene.accepts(RideBuilding.getStaticTypeId())) {
         int badgeFrame;
         // The badge frame comes from the ride item's motion type; types other than 0 and 1 get
         // -1.
         switch(((RideItem)scene.config).motionType) {
         case 0:
            badgeFrame = 659;
            break;
         case 1:
            badgeFrame = 658;
            break;
         default:
            badgeFrame = -1;
            break;
         }

         // Frame 656 is the empty meter. Frame 657, drawn through a clip fillWidth wide, shows the
         // filled part. fillWidth = holdTicks / rewardTime × 220 in floating point, so halfway
         // gives 110 pixels.
         TextureManager.drawFrame(656, 4, topBar.getScreenY());
         RideBuilding rideBuilding = (RideBuilding)scene;
         if (rideBuilding.animator.getSpeedFactor() >= 0.25F && rideBuilding.animator.getSpeedFactor() <= 0.75F) {
            float fillWidth = (float)gestureHoldTicks / GameConfig.interactionRewardTime * 220.0F;
            PanelRenderer.drawClipped(4, 0, (int)fillWidth, GraphicsCanvas.designHeight);
            TextureManager.drawFrame(657, 4, topBar.getScreenY());
            PanelRenderer.restoreClip();

            // Particles only age and draw while the factor is in the reward zone. A dead particle
            // respawns within 18 pixels of the fill edge with life 1000, and it skips drawing on
            // that frame.
            for(int i = 0; i < particles.length; ++i) {
               if (particles[i][3] <= 0) {
                  particles[i][3] = 1000;
                  particles[i][0] = GameUtils.randomRange((int)fillWidth - 18, (int)fillWidth + 18);
                  // The first two particles use height bands 0..9 and 55..65, the rest 0..13 and
                  // 37..48. Even indices take the lower band.
                  if (i < 2) {
                     if (i % 2 == 0) {
                        particles[i][1] = GameUtils.randomRange(0, 9);
                     } else {
                        particles[i][1] = GameUtils.randomRange(55, 65);
                     }
                  } else if (i % 2 == 0) {
                     particles[i][1] = GameUtils.randomRange(0, 13);
                  } else {
                     particles[i][1] = GameUtils.randomRange(37, 48);
                  }

                  // Random scale between 16384 and 131072, passed as drawFrameUniform's last
                  // argument.
                  particles[i][2] = GameUtils.randomRange(16384, 131072);
               } else {
                  int[] particle = particles[i];
                  // Life drops by 9 per unit of frameDelta. With frameDelta 16, a particle loses
                  // 144 per frame and lasts about 7 frames.
                  particle[3] = (int)(particle[3] - GameMain.frameDelta * 9L);
                  // Alpha rises from 0 to 128 over the first half of life and falls back to 0 over
                  // the second. Life 750 gives t 0.5 and alpha 64 on the way up; life 250 gives t
                  // 0.5 and alpha 64 on the way down.
                  int alpha = GameUtils.clampInt(particles[i][3] >= 500
                        ? (int)GameUtils.lerp(0.0F, 128.0F, (1000.0F - particles[i][3]) * 2.0F / 1000.0F)
                        : (int)GameUtils.lerp(128.0F, 0.0F, (1000.0F - (particles[i][3] + 500)) * 2.0F / 1000.0F), 0, 255);
                  TextureManager.drawFrameUniform(1302, particles[i][0] + 4, topBar.getScreenY() - particles[i][1], false, 0, alpha, particles[i][2]);
               }
            }
         }

         // The colors match update's zones: yellow (0xFFFF00) below 0.25, green (0x00FF00) below
         // 0.75, and red (0xFF0000) from 0.75 up.
         float progress = rideBuilding.animator.getSpeedFactor();
         int markerFrame;
         if (progress < 0.25F) {
            GraphicsCanvas.setColor(16776960);
            markerFrame = 660;
         } else if (progress < 0.75F) {
            GraphicsCanvas.setColor(65280);
            markerFrame = 661;
         } else {
            GraphicsCanvas.setColor(16711680);
            markerFrame = 662;
         }

         // The bar grows by 141 pixels across the full factor range. Factor 0.5 gives barLength
         // 70, a rect 103 wide starting at x 35, and the marker at x 137.
         int barLength = (int)(progress * 141.0F);
         GraphicsCanvas.fillRect(35, topBar.getScreenY() - 30, barLength + 33, 5);
         TextureManager.drawFrame(markerFrame, barLength + 67, topBar.getScreenY() - 27);
         TextureManager.drawFrame(badgeFrame, 34, topBar.getScreenY() - 34);
      }

      if (leftPanel != null) {
         leftPanel.render();
      }

      if (rightPanel != null) {
         rightPanel.render();
      }
   }

   /**
    * Plays the dialog panel's one-shot transition. dialogPanel exists only after buildHud has run
    * for a ride scene that does not accept StaffBuilding.getBuildingType().
    */
   public static void hideDialog() {
      dialogPanel.createTransitionOnce(Spinner.TYPE_ALT);
   }
}
