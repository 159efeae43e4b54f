/*
 * Runs a staff building that must be paid on a repeating timer. While the building is built,
 * tickState counts remainingMs down; at zero it switches to state 18 and takes the wandering panel
 * off the scene. Payment happens when the button reports frame 1 in game mode 1 or 20 and cash
 * covers the cost. collect then charges the cash, restarts the timer and returns to state 4, and
 * tickState puts the panel back on the tile. The panel is created on load or construction, updated
 * every frame and disposed on sale.
 */
package normal.dk.progressivemedia.skeleton.ai;

import normal.dk.progressivemedia.skeleton.script.TutorialScript;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.engine.scene.SceneNode;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.GameLog;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.LogEntry;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.api.WorldInstance;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.ProjectileSpawner;
import normal.dk.progressivemedia.skeleton.gamemap.QuestManager;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.script.ScriptQueue;
import normal.dk.progressivemedia.skeleton.skin.Building;
import normal.dk.progressivemedia.skeleton.entity.Entity;
import normal.dk.progressivemedia.skeleton.entity.Ride;
import normal.dk.progressivemedia.skeleton.entity.Scenery;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.Point2;

public final class StaffBuilding extends RideBase {
   /**
    * Wandering figure shown at the building: attached to the root node while the staff are paid
    * and detached while payment is due.
    */
   WanderingAnimal panel;

   public static int getBuildingType() {
      return 14;
   }

   /**
    * Places the panel at the tile position scaled to 32 units per tile, e.g. tile (3, 5) gives
    * (96, 160).
    */
   private void createPanel() {
      Scenery pt = (Scenery)this.config;
      this.panel = new WanderingAnimal(pt);
      Point2 pos = this.getTilePosition();
      this.panel.moveTo(pos.x * 32.0F, pos.y * 32.0F);
   }

   /**
    * The countdown uses frameDelta times the scale in skeleton.GameConfig, not the imported
    * flow.GameConfig, and pauses while GameProgress is paused. Returns the button's base frame, or
    * 16777215 when no button exists or a tutorial is active. A button whose fade is done is
    * disposed, so later calls return the default.
    */
   @Override
   public final int tickState() {
      if(this.isBuilt() && this.state != 18) {
         if(!GameProgress.paused) {
            this.remainingMs = (int)((float)this.remainingMs - GameMain.frameDelta * normal.dk.progressivemedia.skeleton.GameConfig.scale);
         }

         if(this.remainingMs <= 0) {
            // Counting stops in state 18, so the restored duration starts to run only after
            // payment brings the building back to state 4.
            this.remainingMs = this.durationMs;
            this.requestState(18);
            if(this.panel != null) {
               this.panel.setState((SceneNode)null);
            }
         }
      }

      int result = 16777215;
      if(this.button != null && !TutorialScript.tutorialActive) {
         result = this.button.getBaseFrame();
         if(this.button.isFadeDone()) {
            this.button.dispose();
            this.button = null;
         }
      }

      if(this.state == 18) {
         int _cost = this.getScaledUnits(false);
         int _cash = GameProgress.getCash(true);
         // The cost is negative, since collect reports -_cost as spent, so the sum checks that
         // cash covers it: a cost of -200 with cash of 150 gives -50, and nothing is paid.
         if(result == 1 && (GameConfig.getMode() == 1 || GameConfig.getMode() == 20) && _cost + _cash >= 0) {
            this.collect(false);
            if(this.panel != null) {
               this.panel.setState(GameConfig.rootNode);
               Point2 p = this.getTilePosition();
               float x = p.x * 32.0F;
               float y = p.y * 32.0F;
               this.panel.moveTo(x, y);
               // Origin and target are set to the same point so the panel restarts at rest on the
               // tile.
               this.panel.origin.set(x, y);
               this.panel.target.set(x, y);
            }
         }
      }

      return result;
   }

   /**
    * The label is "-" followed by the formatted positive amount, because the negative cost is
    * negated before formatting.
    */
   @Override
   public final void showSkipButton() {
      ScriptQueue.addWithParam(-10694, this.getId());
      this.button = new AnimatedButton(false, null, 213, 210, 210, 210, 0, 0);
      this.button.setPosition(this.getSpritePoint());
      this.button.setColorAt(1, 1, 82);
      this.button.setFontId(16);
      this.button.setTextOffset(11);
      this.button.setLabel("-" + GameUtils.formatScaledWithLabel(3, -this.getScaledUnits(false), "$"));
   }

   /**
    * Ignores type, index and restore, and always initialises as a fresh placement with slot and
    * coord -1.
    */
   public final void init(Scenery _t, int type, int index, boolean restore) {
      super.init(_t, -1, -1, false);
   }

   @Override
   public final void load(WorldInstance data) {
      super.load(data);
      GameConfig.register(this);
      // units takes the first stage's queueIds value; the panel exists only once the building is
      // built or in state 4.
      this.units = ((Scenery)this.config).queueIds[0];
      if(this.isBuilt() || this.state == 4) {
         this.createPanel();
      }

   }

   @Override
   public final boolean accepts(int type) {
      return type == 14 || super.accepts(type);
   }

   public final Scenery getStaffData() {
      return (Scenery)this.config;
   }

   @Override
   public final int getTypeId() {
      return 14;
   }

   /**
    * awardCash receives the negative cost, while the spend event and the quest receive its
    * positive size. counter and remainingMs restart before state 4 is requested, so the countdown
    * begins again from the full duration.
    */
   @Override
   public final void collect(boolean alternate) {
      int _cost = this.getScaledUnits(false);
      this.clearButton();
      Vector3 target = this.sprite.getPosition();
      Ride r = (Ride)this.config;
      ProjectileSpawner.spawnBurst(target, 0, 4, 0, 15, 25, true);
      PMiPSP.EventSpentFreeCredits(-_cost, "Paid staff " + StringTable.getString(r.itemId), GameProgress.getLevel());
      GameProgress.awardCash(_cost, false);
      QuestManager.notifyStateA(-_cost);
      this.counter = 0;
      this.remainingMs = this.durationMs;
      this.requestState(4);
      TaskQueue.getSession().completeNurture(this.getId(), 1.0F, StringTable.getString(r.itemId));
   }

   /**
    * Has no queue, so focusing does nothing.
    */
   @Override
   public final void setFocused(boolean release) {
   }

   @Override
   public final void enqueue() {
      super.enqueue();
      GameConfig.register(this);
      QuestManager.notifyEventE((Scenery)this.config);
   }

   @Override
   protected final void finishConstruction() {
      super.finishConstruction();
      this.createPanel();
      GameLog.log(new LogEntry((long)1, "Placed Staff Building"));
   }

   @Override
   public final void refreshView() {
      super.refreshView();
   }

   @Override
   public final int update() {
      int result = super.update();
      if(this.panel != null) {
         this.panel.update();
      }

      return result;
   }

   @Override
   public final boolean isLocked() {
      return false;
   }

   /**
    * The panel is disposed and nulled, so update and tickState skip it afterwards.
    */
   @Override
   public final void sell() {
      super.sell();
      if(this.panel != null) {
         this.panel.dispose();
         this.panel = null;
      }

      GameConfig.unregister(this);
   }
}
