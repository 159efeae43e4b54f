/*
 * Runs a shop building that holds up to 15 waiting walkers in a queue and sends them back onto the
 * map one at a time. addChild puts a walker at the back of the queue. For buildings with type code
 * 564 it also parks the walker at a randomly chosen free visitor slot on the building's model.
 * While the building is in state 4, update counts a phase timer and calls deliverNext when it runs
 * out, which sends the head walker off one tile away. load, finishConstruction, refreshView and
 * cancel add to or take from shared totals in GameConfig.storeDefaults, and reset and setFocused
 * empty the whole queue.
 */
package normal.dk.progressivemedia.skeleton.ai;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.scene.AnimEventNode;
import normal.dk.progressivemedia.scene.AnimTimer;
import normal.dk.progressivemedia.scene.NodeBase;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.engine.scene.SceneNode;
import normal.dk.progressivemedia.scene.TimerTrigger;
import normal.dk.progressivemedia.skeleton.GameLog;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.LogEntry;
import normal.dk.progressivemedia.skeleton.api.WorldInstance;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.gamemap.QuestManager;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.effects.DelayedSoundTask;
import normal.dk.progressivemedia.skeleton.script.ScriptQueue;
import normal.dk.progressivemedia.skeleton.entity.Decoration;
import normal.dk.progressivemedia.skeleton.entity.Fountain;
import normal.dk.progressivemedia.skeleton.entity.Ride;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.Point2;

public final class ShopBuilding extends RideBase {
   /**
    * Shared counter for shopId across all instances; only a newly placed level-2 shop takes a
    * value, so a restored shop keeps shopId at -1 here.
    */
   private static int shopCount = 0;
   public int level;
   /**
    * Walkers waiting at the shop, head first. Capacity 15 matches the limit in hasFreeSlot, and
    * init and load recreate the list empty.
    */
   private ObjectList queue;
   /**
    * Set once the single-walker warning sound has played and cleared when the head walker leaves,
    * so the sound plays at most once per wait.
    */
   private boolean warned = false;
   public int shopId = -1;
   public int spawnIndex = 0;
   public int timer = 0;
   private Actor statusAnim = null;
   /**
    * Bitmask of visitor slots held by queued walkers of a 564 shop: bit n set means slot n is
    * taken. addChild sets the bit and stores n in the walker's mode, and deliverNext clears it.
    */
   private int usedSlots = 0;

   public static int getBuildingType() {
      return 4;
   }

   /**
    * Does nothing on an empty queue. A 564 shop places the head walker on its tile under the root
    * node and aims it one tile against the direction chosen by the current queue length. Other
    * shops start the walker at its old target and push the target one more tile along its facing.
    * Both paths then hand the walker back, clear its stunned flag and reset phaseTimer so the next
    * walker waits a full period.
    */
   private void deliverNext() {
      if(this.queue.size() > 0) {
         Wanderer walker = (Wanderer)this.queue.get(0);
         if(564 == this.config.typeCode) {
            walker.moveTo(this.getTilePosition().x * 32.0F, this.getTilePosition().y * 32.0F);
            walker.setFacing(GameMap.connectionBits[this.getQueueLength()]);
            walker.setState(GameConfig.rootNode);
            walker.setKindByName("walkAnim2");
            // Must run before mode is set to -1, because the slot index comes from mode.
            this.usedSlots &= ~(1 << walker.mode);
            walker.mode = -1;
            walker.origin.set(walker.getPosition());
            // Target is the position minus the unit offset scaled to 32-unit tiles, e.g. offset
            // (1, 0) from (64, 96) gives a target of (32, 96).
            Point2 p = GameMap.getDirectionOffset(GameMap.connectionBits[this.getQueueLength()]);
            p.x *= 32.0F;
            p.y *= 32.0F;
            walker.target.set(walker.getPosition());
            walker.target.subtract(p);
         } else {
            Point2 p2 = GameMap.getDirectionOffset(GameMap.connectionBits[walker.facing]);
            p2.x *= 32.0F;
            p2.y *= 32.0F;
            walker.origin.set(walker.target);
            walker.target.subtract(p2);
            walker.setFacing(GameMap.connectionBits[walker.facing]);
         }

         walker.setSkin(this);
         walker.progress = 0.0F;
         walker.statusFlags &= ~Wanderer.FLAG_STUNNED;
         this.queue.removeAt(0);
         this.phaseTimer = 0;
      }

   }

   /**
    * Extra added to the store's scaleX for a config scale: 4 gives 1.25, 6 gives 2.5, 16 gives
    * 3.5, and any other value gives 0. finishConstruction adds it and refreshView subtracts the
    * same value.
    */
   private static float levelBonus(int l) {
      float bonus = 0.0F;
      switch(l) {
      case 4:
         bonus = 1.25F;
         break;
      case 6:
         bonus = 2.5F;
         break;
      case 16:
         bonus = 3.5F;
      }

      return bonus;
   }

   /**
    * Plays the animation and, for each point id in the config, hangs a DelayedSoundTask on an
    * animation timer that fires after the matching pointWeights delay. pointIds and pointWeights
    * are read by the same index, so pointWeights must be at least as long as pointIds.
    */
   private void setupWalkers(int animationId) {
      this.playAnimation(animationId, 0, true, false);
      Fountain pd = (Fountain)this.config;
      if(pd.pointIds.length > 0) {
         AnimEventNode alf = new AnimEventNode(this.sprite.getLayer());

         for(int i1 = 0; i1 < pd.pointIds.length; ++i1) {
            AnimTimer animTimer = alf.getTimer();
            NodeBase sound = new DelayedSoundTask(pd.pointIds[i1], this.sprite);
            float delay = pd.pointWeights[i1];
            TimerTrigger trigger = new TimerTrigger(sound, delay, 2);
            animTimer.triggers.add(trigger);
            sound.handler = animTimer;
            animTimer.registered = false;
         }
      }

      this.spawnIndex = -1;
   }

   /**
    * Only 564 shops show the status animation. The same Actor is reused: on later calls it is
    * detached and disposed, then given the new animation and reattached to the sprite body. Themes
    * 2, 3, 5 and 6 each pick their own animation; any other theme, including 0, falls to 567.
    */
   private void updateStatusAnim(int themeId) {
      if(this.config.typeCode == 564) {
         if(this.statusAnim == null) {
            this.statusAnim = new Actor();
         } else {
            this.statusAnim.detach();
            this.statusAnim.dispose();
         }

         switch(themeId) {
         case 2:
            this.statusAnim.playAnim(566);
            break;
         case 3:
            this.statusAnim.playAnim(565);
            break;
         case 5:
            this.statusAnim.playAnim(568);
            break;
         case 6:
            this.statusAnim.playAnim(569);
            break;
         default:
            this.statusAnim.playAnim(567);
         }

         this.statusAnim.attachTo(this.sprite.body);
      }

   }

   /**
    * Each deliverNext call also frees the walker's slot bit and clears its stunned flag, so none
    * stays stunned after the reset.
    */
   @Override
   public final void reset() {
      if(this.statusAnim != null) {
         this.statusAnim.detach();
         this.statusAnim.dispose();
      }

      // Queued walkers are released before the base class resets.
      while(this.queue.size() > 0) {
         this.deliverNext();
      }
      super.reset();
      this.queue.clear();
   }

   /**
    * level comes from the config's sizeX. Only a freshly placed level-2 shop draws a shopId, so
    * the first two such shops get 0 and 1. A sizeZ of -1 means no walker animation is set up.
    */
   @Override
   public final void init(Ride ride, int slot, int coord, boolean restore) {
      super.init(ride, slot, coord, restore);
      Fountain _f = (Fountain)ride;
      this.level = _f.sizeX;
      this.queue = new ObjectList(15);
      if(!restore && this.level == 2) {
         this.shopId = shopCount++;
      }

      if(_f.sizeZ != -1) {
         this.setupWalkers(_f.sizeZ);
      }

   }

   /**
    * Acts only when themeId equals the start state of the territory linked to this ride slot. A
    * decoration type code maps to a theme, e.g. 350 gives theme 2 and so animation 566; an
    * unlisted code leaves theme 0 and the default animation 567.
    */
   @Override
   public final void applyDecoration(Decoration dData, int themeId) {
      if(GameMap.getThemeSlotById(GameMap.getRideSlotById(this.queueId).getTypeIndex()).getStartState() == themeId) {
         int animTheme = 0;
         switch(dData.typeCode) {
         case 340:
            animTheme = 5;
            break;
         case 350:
            animTheme = 2;
            break;
         case 355:
            animTheme = 3;
            break;
         case 360:
            animTheme = 6;
         }

         this.updateStatusAnim(animTheme);
      }

   }

   /**
    * Queues the walker and flags it stunned until deliverNext clears the flag.
    */
   public final void addChild(Wanderer _w) {
      this.queue.add(_w);
      _w.statusFlags |= Wanderer.FLAG_STUNNED;
      if(564 == this.config.typeCode) {
         // pick a random slot that no other waiting visitor holds
         int slot;
         // Draws again until a slot whose bit is clear in usedSlots comes up, so two waiting
         // walkers never share a slot. The loop ends only once a free slot is drawn.
         for(slot = GameUtils.randomRange(0, 16); (this.usedSlots & 1 << slot) != 0; slot = GameUtils.randomRange(0, 16)) {
            ;
         }

         this.usedSlots |= 1 << slot;
         _w.mode = (byte)slot;
         int kind;
         // The walker's kind is fixed by slot + 1, e.g. slot 0 hits case 1 and kind 3997, slot 1
         // hits case 2 and kind -19032; unlisted values fall to 18794.
         switch(slot + 1) {
         case 1:
         case 4:
         case 7:
         case 15:
            kind = 3997;
            break;
         case 2:
         case 5:
         case 9:
         case 11:
         case 12:
         case 14:
         case 17:
            kind = -19032;
            break;
         case 3:
         case 6:
         case 8:
         case 10:
         case 13:
         case 16:
         default:
            kind = 18794;
         }

         _w.setKind((short)kind);
         _w.frameTimer = 1000000.0F;
         // The slot picks a node on the building's model. The walker is attached there with origin
         // and target equal to its position, so it does not move. If the model lacks that node,
         // the walker is detached instead.
         SceneNode _home = this.sprite.body.findNodeById(Actor.visLocIds[slot]);
         if(_home != null) {
            _w.setState(_home);
            _w.moveTo(-16.0F, -16.0F);
            _w.origin.set(_w.getPosition());
            _w.target.set(_w.getPosition());
            _w.getSkin().setPosition(0.0F, 0.0F, 0.0F);
            _w.getSkin().translate(0.0F, 0.0F, 0.0F);
            _w.getSkin().rotate(_w.sizeScale, _w.sizeScale, _w.sizeScale);
         } else {
            _w.setState((SceneNode)null);
         }
      }

   }

   @Override
   public final void load(WorldInstance data) {
      super.load(data);
      GameConfig.register(this);
      Fountain _p = (Fountain)this.config;
      // Adds this shop's share to the store totals: queued plus riding per stage, e.g. queued 10
      // and riding 4 at stage 2 give 18. The same values are kept in bonus and units so that
      // refreshView can take them back out.
      GameConfig.storeDefaults.pendingState += _p.queued + _p.riding * this.stage;
      GameConfig.storeDefaults.scaleX += levelBonus(this.config.scale);
      GameConfig.storeDefaults.lastAccountType += _p.queueIds[this.stage];
      this.bonus = _p.queued + _p.riding * this.stage;
      this.units = _p.queueIds[this.stage];
      this.rewards = _p.waitTimes[this.stage];
      this.costs = _p.guestCounts[this.stage];
      this.queue = new ObjectList(15);
      if(564 == this.config.typeCode) {
         this.updateStatusAnim(GameMap.getRideSlotById(this.queueId).getBaseFrame());
      }

      if(_p.sizeZ != -1) {
         this.setupWalkers(_p.sizeZ);
      }

   }

   @Override
   public final boolean accepts(int type) {
      return type == 4 || super.accepts(type);
   }

   public final Fountain getShopData() {
      return (Fountain)this.config;
   }

   /**
    * Accepts walkers only in state 4 and only while fewer than 15 are waiting.
    */
   public final boolean hasFreeSlot() {
      return this.state == 4 && this.queue.size() < 15;
   }

   public final int getItemIndex() {
      return this.itemIndex;
   }

   @Override
   public final int getTypeId() {
      return 4;
   }

   @Override
   public final void requestState(int type) {
      super.requestState(type);
      if(type == 19) {
         QuestManager.notifyEventD((Fountain)this.config, this);
      }

   }

   /**
    * Ignores its argument and releases every queued walker.
    */
   @Override
   public final void setFocused(boolean release) {
      while(this.queue.size() > 0) {
         this.deliverNext();
      }

   }

   @Override
   public final void enqueue() {
      GameConfig.register(this);
      super.enqueue();
      ScriptQueue.broadcast(this.config.typeCode, this.config.scale);
      QuestManager.notifyStateC((Fountain)this.config);
      if(564 == this.config.typeCode) {
         this.updateStatusAnim(GameMap.getRideSlotById(this.queueId).getBaseFrame());
      }

   }

   @Override
   public final void exitFocusMode(boolean alternate) {
      super.exitFocusMode(alternate);
      if(564 == this.config.typeCode) {
         this.updateStatusAnim(GameMap.getRideSlotById(this.queueId).getBaseFrame());
      }

   }

   /**
    * Moves the totals from stage - 1 to stage: pendingState grows by one riding step and
    * lastAccountType by the difference between the two stages' queueIds, e.g. 30 to 45 adds 15.
    * Needs a stage of at least 1, or queueIds[stage - 1] is out of range.
    */
   @Override
   protected final void cancel() {
      Ride r = (Ride)this.config;
      super.cancel();
      GameConfig.storeDefaults.pendingState += r.riding;
      GameConfig.storeDefaults.lastAccountType = GameConfig.storeDefaults.lastAccountType + (r.queueIds[this.stage] - r.queueIds[this.stage - 1]);
      MenuScreen.updateScoreRatio();
      GameLog.log(new LogEntry((long)1, "Upgraded Shop"));
   }

   /**
    * Draws four debug lines from _y downward, each lineHeight[12] apart, and returns the y below
    * the last line so the caller can continue the list.
    */
   @Override
   public final int logTileInfo(int _y) {
      Point2 s = this.getLocation();
      GraphicsCanvas.drawString(2, _y, "Shop:", 0);
      _y += FontMetrics.lineHeight[12];
      GraphicsCanvas.drawString(2, _y, "dimensions -> " + (int)s.x + ", " + (int)s.y, 0);
      _y += FontMetrics.lineHeight[12];
      GraphicsCanvas.drawString(2, _y, "position -> " + this.tileX + ", " + this.tileY, 0);
      _y += FontMetrics.lineHeight[12];
      GraphicsCanvas.drawString(2, _y, "queueLength -> " + this.queue.size(), 0);
      _y += FontMetrics.lineHeight[12];
      return _y;
   }

   /**
    * Adds the bonus and units stored by load, plus the level bonus, to the store totals;
    * refreshView removes the same amounts.
    */
   @Override
   protected final void finishConstruction() {
      GameConfig.storeDefaults.pendingState += this.bonus;
      GameConfig.storeDefaults.scaleX += levelBonus(this.config.scale);
      GameConfig.storeDefaults.lastAccountType += this.units;
      super.finishConstruction();
      GameLog.log(new LogEntry((long)1, "Built shop"));
   }

   @Override
   public final void refreshView() {
      GameConfig.storeDefaults.pendingState -= this.bonus;
      GameConfig.storeDefaults.scaleX -= levelBonus(this.config.scale);
      GameConfig.storeDefaults.lastAccountType -= this.units;
      super.refreshView();
   }

   /**
    * Passes the territory's own start state, which always meets applyDecoration's theme check.
    * When the territory has no cell, the status animation is left as it is.
    */
   @Override
   public final void rebuildOverlay(int slot) {
      super.rebuildOverlay(slot);
      Territory s = GameMap.getThemeSlotById(GameMap.getRideSlotById(this.queueId).getTypeIndex());
      if(s.getCell() != null) {
         this.applyDecoration((Decoration)s.getCell().config, s.getStartState());
      }

   }

   /**
    * In state 4 with walkers waiting, phaseTimer grows by the frame's activeDelta. A lone walker
    * triggers the warning sound once after 750. The head walker is released after 7500 for a 564
    * shop, or after 1500 otherwise. Case 4 then falls through to return the base result.
    */
   @Override
   public final int update() {
      int result = super.update();
      switch(this.state) {
      case 4:
         this.tickState();
         if(this.queue.size() > 0) {
            this.phaseTimer = (int)((float)this.phaseTimer + GameMain.activeDelta);
            if(this.queue.size() == 1 && !this.warned && this.phaseTimer > 750) {
               this.triggerSound(true);
               this.warned = true;
            }

            if(564 == this.config.typeCode && this.phaseTimer > 7500 || 564 != this.config.typeCode && this.phaseTimer > 1500) {
               this.deliverNext();
               this.warned = false;
            }
         }
      default:
         return result;
      }
   }

   @Override
   public final boolean isLocked() {
      return super.isLocked();
   }

   @Override
   public final void sell() {
      super.sell();
      GameConfig.unregister(this);
   }
}
