package xlarge.dk.progressivemedia.skeleton.entity;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.cache.SampleCache;
import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.tiles.TileManager;
import xlarge.dk.progressivemedia.skeleton.entity2.Entity;
import xlarge.dk.progressivemedia.skeleton.actions.StatueHud;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.particles.EntryInfo;
import xlarge.dk.progressivemedia.skeleton.particles.ScaffoldActor;
import xlarge.dk.progressivemedia.skeleton.particle.CameraController;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.particle.ParticleManager;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.particle.QuestManager;
import xlarge.dk.progressivemedia.skeleton.widget.Label;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.requests.UpgradeFinishJob;
import xlarge.dk.progressivemedia.skeleton.requests.ParkService;
import xlarge.dk.progressivemedia.skeleton.requests.EntityInstance;
import xlarge.dk.progressivemedia.skeleton.requests.BuildFinishRequest;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.tutorial.ScriptManager;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.MutableInt;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;

/**
 * Placed building driven by a numeric state: 1 building under scaffold, 2 build finished but
 * scaffold still up, 3 upgrading with a countdown label, 4 completed. Changes are requested
 * through pendingState and applied on the next update().
 */
public class Building extends TileObject {
   protected int state;
   public Entity config;
   protected int pendingState = -1;
   protected boolean enabled;
   protected int remainingTime = 0;
   public int slot;
   protected int level = 0;
   protected ScaffoldActor buildTimer;
   public Model animation;
   public Label label = null;

   private boolean isUpgrading() {
      return this.state == 3;
   }

   // True when the point lies inside the ellipse spanned around the screen centre.
   public static boolean isNearCenter(Vector2 pos) {
      // Both sides are squared pixel distances. The right side is half of width² plus half of
      // height². At 480x320 that limit is 115200 + 51200 = 166400, so the test is a centred
      // ellipse and not the screen rectangle.
      return (pos.x - (Graphics.designWidth >> 1)) * (pos.x - (Graphics.designWidth >> 1)) + (pos.y - (Graphics.designHeight >> 1)) * (pos.y - (Graphics.designHeight >> 1))
         < (Graphics.designWidth * Graphics.designWidth >> 1) + (Graphics.designHeight * Graphics.designHeight >> 1);
   }

   public static int getDefaultType() {
      return 6;
   }

   public int getOverlayValue() {
      return this.label != null ? (int) this.label.stepAnimation() : -1;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   public EntryInfo getStatusInfo() {
      if(!this.enabled) {
         EntryInfo info;
         if(this.remainingTime > 0) {
            info = new EntryInfo();
            // timeLeft is in milliseconds; the entry shows whole seconds and never goes below
            // zero.
            info.amount = Math.max(0, this.remainingTime / 1000);
            info.name = MathUtils.replacePlaceholder(StringTable.getString(131076), StringTable.getString(this.config.typeKey));
            info.level = 3;
            return info;
         }

         // Build time lives on the scaffold, not in timeLeft, so a building under construction is
         // checked second.
         if(this.buildTimer != null && this.buildTimer.isBuilding()) {
            info = new EntryInfo();
            info.amount = Math.max(0, this.buildTimer.getTime() / 1000);
            info.name = MathUtils.replacePlaceholder(StringTable.getString(131075), StringTable.getString(this.config.typeKey));
            info.level = 4;
            return info;
         }
      }

      return null;
   }

   @Override
   public void detach() {
      if(this.animation != null) {
         this.animation.detach();
         // Clear everything owned here before super.detach() unlinks the tile chain, so no model,
         // scaffold or label outlives the building.
         this.animation.reset();
         this.animation = null;
      }

      if(this.buildTimer != null) {
         this.buildTimer.dispose();
         this.buildTimer = null;
      }

      if(this.label != null) {
         this.label.destroy();
         this.label = null;
      }

      super.detach();
   }

   public void setPosition(float x, float y, float z) {
      // model must already exist, as it does after place(); the scaffold follows only if present.
      this.animation.setPosition(x, y, z);
      if(this.buildTimer != null) {
         this.buildTimer.setPosition(x, y, z);
      }

   }

   public void setTile(int x, int y) {
      if(x != this.tileX || y != this.tileY) {
         this.tileX = x;
         this.tileY = y;
      }

   }

   public final void place(int width, int height, int tileX, int tileY, int animId, boolean loop) {
      super.resetTo(tileX, tileY);
      this.enabled = Progression.rewardFlag;
      this.remainingTime = 0;
      this.animation = new Model();
      this.animation.playLooped(animId, loop);
      Vector2 slotPosition = null;
      if(GameMap.getSelectedRideId() != -1) {
         slotPosition = GameMap.getRideSlotPosition(GameMap.selectedSlotIndex);
      }

      if(slotPosition != null) {
         // The slot position marks the footprint's centre, so half the size is subtracted to get
         // the top-left tile.
         this.setTile((int)slotPosition.x - (width >> 1), (int)slotPosition.y - (height >> 1));
         // Each tile is 2*16 = 32 world units and y points down in tile space. Width 3 at tileX 4
         // gives 128 + 48 = 176 on x. z 0.1 lifts the model slightly off the ground.
         this.setPosition((float)(this.tileX * 2 * 16 + (width * 2 * 16 >> 1)), (float)(-(this.tileY * 2 * 16 + (height * 2 * 16 >> 1))), 0.1F);
      }

      this.animation.attachTo(ParkSession.cameraController);
   }

   public final void selectTile(int shape, int animId, boolean play, boolean loop) {
      if(loop) {
         SampleCache.queueSlot(shape, true);
      }

      this.animation.startAnimation(shape, animId, play);
   }

   @Override
   public void load(EntityInstance request) {
      super.load(request);
      this.level = request.upgradeLevel;
      // For states 1 and 2 the request's build time counts; for any other state its upgrade time
      // does. Both arrive in seconds and are stored as non-negative milliseconds.
      if(request.objectState != 1 && request.objectState != 2) {
         this.remainingTime = (int)Math.max(0L, request.upgradeTime * 1000L);
      } else {
         // A build whose time has already run out is loaded as finished (state 2), so the scaffold
         // collapses on the first update.
         if(request.buildTime < 0L && request.objectState == 1) {
            request.objectState = 2;
         }

         this.remainingTime = (int)Math.max(0L, request.buildTime * 1000L);
      }

      this.enabled = request.hasPause;
      // Applied through pendingState, so the matching setState side effects run on the next
      // update().
      this.setPendingState(request.objectState);
   }

   public final void setActive(boolean active) {
      this.enabled = active;
   }

   @Override
   public boolean matchesType(int type) {
      return type == getDefaultType() || super.matchesType(type);
   }

   @Override
   public int getType() {
      return 6;
   }

   public void setPendingState(int state) {
      // Repeating the current or already pending state is ignored.
      if(state != this.state && state != this.pendingState) {
         this.pendingState = state;
      }

   }

   protected void setState(int newState) {
      switch(newState) {
      case 1:
         if(this.buildTimer == null) {
            this.buildTimer = new ScaffoldActor(this);
            // Move a loaded build time onto the new scaffold; from here on, timeLeft stays zero
            // during construction.
            if(this.remainingTime != 0) {
               this.buildTimer.setTime(this.remainingTime);
               this.remainingTime = 0;
            }
         }
         break;
      case 2:
         if(this.buildTimer == null) {
            this.buildTimer = new ScaffoldActor(this);
         }

         this.buildTimer.collapse();
         // State 2 is only a trigger: the scaffold collapses and the building stays in state 1
         // until the scaffold reports it is done.
         newState = 1;
         this.remainingTime = 0;
         break;
      case 3:
         // The upgrade label reads timeLeft, so beginBuild() must set it before state 3 is
         // applied.
         this.label = new Label(StringTable.getString(1835029), 0, 0);
         this.label.setPosition(this.getScreenPosition());
         this.label.setColorStop(1, 0, 131);
         this.label.setScale((float)this.remainingTime);
         this.label.setNumber(this.config.overlay);
         break;
      case 4:
         this.remainingTime = 0;
         break;
      default:
         this.remainingTime = 0;
      }

      this.state = newState;
      // Clearing last lets update() apply each pending state exactly once.
      this.pendingState = -1;
   }

   public void registerSlot() {
      if(this.matchesType(27)) {
         this.slot = GameMap.getSelectedThemeId();
         GameMap.applyPlacement(this);
      } else {
         this.slot = GameMap.getSelectedRideId();
         GameMap.applySlotAction(this);
      }

      ScriptManager.cancelByKindAndId(-8300, this.getObjectId());
   }

   public void reduceTime(int delta) {
      if(!this.enabled) {
         // Build time runs down on the scaffold and other time in timeLeft; both stop at zero.
         // Nothing counts down while enabled.
         if(this.state == 1 || this.state == 2) {
            if(this.buildTimer != null) {
               this.buildTimer.setTime(Math.max(0, this.buildTimer.getTime() - delta));
            }
         } else {
            this.remainingTime = Math.max(0, this.remainingTime - delta);
         }
      }

   }

   public Vector2 getAnchor() {
      return null;
   }

   protected final void beginBuild() {
      this.remainingTime = this.getBuildTime();
      this.setPendingState(3);
   }

   public final int getBuildTime() {
      // upgradeTime is in seconds and a third of it is used: 90 s gives 30000 ms.
      return this.config.unlockCost * 1000 / 3;
   }

   protected void cancelAction() {
      // Expects a label, which exists only after entering state 3.
      this.label.destroy();
      this.label = null;
      int overlayFrame = this.level;
      // level indexes a three-entry table, so only levels 0 to 2 are valid here.
      TileManager.loadTile(new int[]{76, 79, 78}[overlayFrame]);
      this.onStateChanged();
      this.remainingTime = 0;
   }

   protected void completeBuild() {
      this.animation.attachTo(ParkSession.cameraController);
      this.setPendingState(4);
      ScriptManager.cancelByKindAndId(-19203, this.getObjectId());
      GameHud.updateRotation();
      ParticleManager.spawn(this.animation.getPosition(), 5, 4, 0);
   }

   protected void onStateChanged() {
   }

   public boolean isCompleted() {
      return this.state == 4;
   }

   public void openMenu() {
      if(this.isCompleted() && !this.isUpgrading() && !TutorialScript.tutorialActive) {
         StatueHud.open(this);
         ParkSession.pushState(13);
         TileManager.loadTile(128);
      }

   }

   public void refreshUi() {
      GameHud.updateRotation();
   }

   public final void skipConstruction() {
      // Short of credits, the dialog shows the shortfall. Credits are spent only while scaffold
      // time is still left.
      if(Progression.getBonusPoints(true) < this.config.slotId) {
         GameState.showChoice(StringTable.getString(720949), StringTable.getString(720896), new MutableInt(this.config.slotId - Progression.getBonusPoints(true)), 0, true, 85);
      } else if(this.buildTimer != null && this.buildTimer.getTime() > 0) {
         Progression.addPoints(-this.config.slotId);
         PMiPSP.EventSpentPaidCredits(this.config.slotId, "Skipped Construction", Progression.getLevel());
         if(this.buildTimer != null) {
            this.buildTimer.collapse();
         }

         QuestManager.onSave();
         TileManager.loadTile(124);
         ParkService service = TaskQueue.getSessionState();
         String sessionId = TaskQueue.getSessionId();
         int objectId = this.getObjectId();
         AsyncTask2 batch = new AsyncTask2();
         BuildFinishRequest job = new BuildFinishRequest(service, sessionId, objectId);
         batch.setExecutor(job);
         TaskQueue.enqueue("FinishBuild", batch, job);
      }

   }

   public void sell() {
      ParticleManager.spawn(this.animation.getPosition(), 5, 2, this.config.decorations);
      PMiPSP.EventEarnedFreeCredits(this.config.decorations, "Sold " + StringTable.getString(this.config.typeKey));
   }

   public boolean canDemolish() {
      return false;
   }

   public boolean isSellable() {
      return false;
   }

   public final void showSellConfirm() {
      GameState.createWidgetWithFlag(MathUtils.replacePlaceholder(StringTable.getString(1441793), "" + MathUtils.formatThousands(this.config.decorations)), StringTable.getString(1441792), this, 1, 0, true, 85, true);
      GameConfig.inputConsumed = true;
   }

   public boolean skipUpgrade() {
      boolean success = false;
      if(Progression.getBonusPoints(true) < this.config.overlay) {
         GameState.showChoice(StringTable.getString(720949), StringTable.getString(720896), new MutableInt(this.config.overlay - Progression.getBonusPoints(true)), 0, true, 85);
      } else if(this.remainingTime > 0) {
         TileManager.loadTile(124);
         ParkService service = TaskQueue.getSessionState();
         String sessionId = TaskQueue.getSessionId();
         int objectId = this.getObjectId();
         AsyncTask2 batch = new AsyncTask2();
         UpgradeFinishJob job = new UpgradeFinishJob(service, sessionId, objectId);
         batch.setExecutor(job);
         TaskQueue.enqueue("FinishUpgrade", batch, job);
         this.cancelAction();
         Progression.addPoints(-this.config.overlay);
         PMiPSP.EventSpentPaidCredits(this.config.overlay, "Skipped Upgrade", Progression.getLevel());
         success = true;
      }

      return success;
   }

   public final int getLevel() {
      return this.level;
   }

   public final Model getAnimation() {
      return this.animation;
   }

   public int update() {
      // Pending state changes are applied before anything else in the tick.
      if(this.pendingState != -1) {
         this.setState(this.pendingState);
      }

      if(!TutorialScript.tutorialActive) {
         if(this.state == 1 && this.buildTimer != null) {
            int result = this.buildTimer.updateAndGetColor();
            // Dialogs and completion are handled only in session states 1 and 20; other states
            // still advance the scaffold.
            if(ParkSession.getState() != 1 && ParkSession.getState() != 20) {
               return 16777214;
            }

            switch(result) {
            case 1:
               GameState.createWidgetSimple(MathUtils.replacePlaceholder(StringTable.getString(720943), "" + this.config.slotId), StringTable.getString(720896), this, 12, 0, true, true);
               break;
            case 2:
               Vector3 eye = ParkSession.engine.getEyePosition();
               ParkSession.engine.moveToAt(eye.x, eye.y, eye.z, CameraController.zoom, false);
               this.buildTimer.dispose();
               this.buildTimer = null;
               // The scaffold is dropped before completeBuild() queues state 4, so updateOverlay
               // no longer draws it.
               this.completeBuild();
               int soundIndex = MathUtils.randomInRange(0, 2);
               TileManager.loadTile(new int[]{90, 89, 92}[soundIndex]);
            }
         } else if(this.isUpgrading()) {
            int clickState = this.label.computeFocus();
            if(!this.enabled) {
               // Counts down by scaled frame time unless enabled; it can go negative before the
               // check below.
               this.remainingTime = (int)(this.remainingTime - GameMain.elapsedSinceTick * GameConfig.scale);
            }

            if(this.remainingTime > 0) {
               this.label.setRatio(Math.max(0.0F, this.label.stepAnimation() - (float)this.remainingTime));
               this.label.setFrames(this.remainingTime);
               if(clickState == 0) {
                  GameState.createWidgetSimple(MathUtils.replacePlaceholder(StringTable.getString(720944), "" + this.config.overlay), StringTable.getString(720896), this, 13, 0, true, true);
               }
            } else {
               // -1 marks an upgrade that has ended but whose label is still up until clicked.
               this.remainingTime = -1;
               this.label.setRatio(this.label.stepAnimation());
               this.label.setState(216);
               this.label.clearText((String)null);
               if(clickState == 0) {
                  this.cancelAction();
               }
            }
         }

         return 16777214;
      } else {
         if(this.state == 1 && this.buildTimer != null) {
            this.buildTimer.updateAndGetColor();
         }

         return 16777214;
      }
   }

   public void updateOverlay() {
      if(!TutorialScript.tutorialActive) {
         if(this.label != null) {
            this.label.setPosition(this.getScreenPosition());
            this.label.update();
         }

         if(this.state == 1 && this.buildTimer != null && (ParkSession.getState() == 1 || ParkSession.getState() == 20)) {
            this.buildTimer.refreshSprite();
         }

      }
   }

   public final int getState() {
      return this.state;
   }

   public final int getPendingState() {
      return this.pendingState;
   }

   public final Vector2 getScreenPosition() {
      // The label anchor sits 75 units above the model's origin.
      return MathUtils.worldToScreen(this.animation.getPosition().x, this.animation.getPosition().y, this.animation.getPosition().z + 75.0F);
   }
}
