/*
 * Runs a ride building that seats guests in numbered slots, runs its animation cycle and lets the
 * guests off again, and also plays a twelve-sprite effect while in state 15. Guests enter through
 * attach, optionally play a boarding animation, and are then placed by seatRider; releaseSlots and
 * ejectRider take them off and walk them out one tile from the centre tile. update drives the
 * states: 4 waits for riders, 24/25/26 play the start, run and stop animations in turn, 27 lets
 * riders off, and 29 is driven by the Motion animator. riders, seatedRiders, walkingRiders,
 * occupiedSlots and seatedCount must change together, and park-wide rideDraw/rideBonus are added
 * in load and completeBuild and taken back in refresh.
 */
package large.dk.progressivemedia.skeleton.building;

import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.mesh.CurveCache;
import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.scene.ModifierNode;
import large.dk.progressivemedia.engine.scene.SceneNode;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameLog;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.LogEntry;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.actor.SkeletonCache;
import large.dk.progressivemedia.skeleton.attraction.BuildingData;
import large.dk.progressivemedia.skeleton.attraction.Entity;
import large.dk.progressivemedia.skeleton.attraction.Ride;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.game.FreeformMeshNode;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game.ParticleSystem;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.game.QuestManager;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.MutableInt;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.particles.Motion;
import large.dk.progressivemedia.skeleton.particles.ScrollDrifter;
import large.dk.progressivemedia.skeleton.particles.SpinMotion;
import large.dk.progressivemedia.skeleton.requests.PlacementData;
import large.dk.progressivemedia.skeleton.sound.SoundManager;
import large.dk.progressivemedia.skeleton.tutorial.ActionScheduler;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.game.building.Building;

public final class CarouselRide extends Building {
   private static int unusedCountP = 0;
   private static int unusedCountQ = 0;
   private static int activeCount = 0;
   /**
    * Skeleton ids picked at random for a seated rider when subObjects is 497 (cueIds) or 515
    * (altCueIds).
    */
   private static short[] cueIds = new short[]{16677, 23595, 19466, 15597};
   private static short[] altCueIds = new short[]{3249, -7034, -2905, -31680};
   /**
    * Per-slot guests still playing the boarding animation; update hands each one to seatRider once
    * its skeleton reports a non-zero frame count.
    */
   protected Guest[] seatedRiders;
   /**
    * Guest assigned to each slot, from attach until the guest is let off; the array length is the
    * type's decorations count.
    */
   protected Guest[] riders;
   /**
    * Per-slot guests playing the exit animation; update passes each one to ejectRider once its
    * skeleton reports a non-zero frame count.
    */
   protected Guest[] walkingRiders;
   /**
    * Twelve effect sprites created on entering state 15 and driven by update in that state;
    * shadows holds the colour node wrapped around each one.
    */
   protected AnimatedModel[] sprites;
   private ModifierNode[] shadows;
   /**
    * Time accumulated by sprite 0 in state 15, capped at that sprite's frame count once it reports
    * one.
    */
   private int swingTime;
   /**
    * Frame count read from the main sprite at the end of one animation and used as the start frame
    * of the next, in setState cases 25 and 26.
    */
   private int pendingAmount;
   private int slotMask = 0;
   public Motion animator;
   /**
    * Number of guests in seatedRiders, i.e. attached but still boarding; state 4 does not advance
    * its start timer while this is above zero.
    */
   protected int seatedCount = 0;
   /**
    * Time left until the next ambient effect in state 25; refilled with a random 3000–6000.
    */
   private float cooldown;
   /**
    * Number of guests seated through seatRider; isFull compares it with decorations, and boarding
    * or exiting guests are not counted.
    */
   protected int occupiedSlots;
   /**
    * Makes stopRiders act only once per run; setState clears it on entering state 25.
    */
   private boolean preloaded;
   /**
    * Rider skeleton frames fetched when riderSkeletonId is set; non-null enables rider stepping in
    * states 25 and 29.
    */
   private int[] frames;

   /**
    * Same value as getKind and the kind accepted by accepts.
    */
   public static int getRideKind() {
      return 3;
   }

   /**
    * Seats a guest in a slot: counts it as occupied, takes it out of the boarding count when a
    * boarding animation exists, and attaches it to the seat node of the main sprite.
    */
   private void seatRider(Guest guest, int slot) {
      if (guest.getSkeleton().getState() != null) {
         guest.getSkeleton().finish();
      }

      BuildingData data = (BuildingData)this.buildingType;
      ++this.occupiedSlots;
      if (data.boardAnimId != -1) {
         --this.seatedCount;
      }

      // Overwrites the flags set in attach with the slot index; ejectRider later reads this to
      // clear the slot's mask bit.
      guest.guestFlags = (byte)slot;
      // With no seat node for this slot the guest is detached from any scene node but still counts
      // in occupiedSlots.
      SceneNode seatNode = sprite.node.findByTag(AnimatedModel.visLocKeys[slot]);
      if (seatNode != null) {
         guest.setAnimation(seatNode);
         guest.moveTo(-16.0F, -16.0F);
         guest.origin.set(guest.getPosition());
         guest.target.set(guest.getPosition());
         guest.getSkeleton().translate(0.0F, 0.0F, 0.0F);
         guest.getSkeleton().scale(0.0F, 0.0F, 0.0F);
         guest.getSkeleton().rotate(guest.sizeScale, guest.sizeScale, guest.sizeScale);
         BuildingData rideData = (BuildingData)this.buildingType;
         if (rideData.riderSkeletonId != -1) {
            // Types 429 and 430 get no skeleton here; update switches rider 0 to riderSkeletonId
            // later in state 25.
            if (rideData.subObjects == 497) {
               guest.changeSkeleton(cueIds[CommonUtils.randomInRange(0, 3)], true, false);
            } else if (rideData.subObjects == 515) {
               guest.changeSkeleton(altCueIds[CommonUtils.randomInRange(0, 3)], true, false);
            } else if (rideData.subObjects != 429 && rideData.subObjects != 430) {
               guest.setSkeletonId((short)rideData.riderSkeletonId);
            }

            // scale doubles as the frame timer in stepRiderAnim, so this value passes the
            // frameTime check unless speed is below 5e-9, and the updateRiders call right after
            // advances the rider's frame at once.
            guest.scale = 1000000.0F;
            this.updateRiders();
         }
      } else {
         guest.setAnimation((SceneNode)null);
      }

   }

   /**
    * Lets riders off every slot. With an exit animation and no immediate flag each seated rider
    * moves to walkingRiders and plays it; otherwise riders are ejected straight away. immediate
    * also ejects boarding and walking guests left in slots with no rider.
    */
   private void releaseSlots(boolean letWander, boolean immediate) {
      BuildingData data = (BuildingData)this.buildingType;

      for (int slot = 0; slot < data.decorations; ++slot) {
         if (this.riders[slot] != null) {
            Guest rider = this.riders[slot];
            // A seated rider is moved to walkingRiders with occupiedSlots decremented here, so the
            // later ejectRider from update does not decrement it again.
            if (data.exitAnimId != -1 && !immediate) {
               // A slot whose walking rider is still set, or whose rider is still boarding, is
               // left untouched and occupiedSlots is not decremented for it.
               if (this.walkingRiders[slot] == null && this.seatedRiders[slot] == null) {
                  --this.occupiedSlots;
                  this.riders[slot] = null;
                  this.walkingRiders[slot] = rider;
                  rider.getSkeleton().playFrames(data.exitAnimId, 0, false);
                  rider.setAnimation(StateInGame.scene);
                  Vector3 pos = sprite.getPosition();
                  rider.moveTo(pos.x - 16.0F, -pos.y - 16.0F);
                  rider.origin.set(pos.x - 16.0F, -pos.y - 16.0F);
                  rider.target.set(pos.x - 16.0F, -pos.y - 16.0F);
                  rider.getSkeleton().moveTo(pos);
                  rider.getSkeleton().attachTo(sprite.head);
                  rider.setSkeletonByName("walkAnim2");
                  // Resets the frame timer to 1.0, which passes the frameTime check for any speed
                  // above 0.005, so the following updateRiders steps this rider's frame.
                  rider.scale = 1.0F;
                  this.updateRiders();
               }
            } else {
               // A guest still boarding was counted in seatedCount rather than occupiedSlots, so
               // exactly one of the two counters is decremented.
               if (this.seatedRiders[slot] != null) {
                  this.seatedRiders[slot] = null;
                  --this.seatedCount;
               } else {
                  --this.occupiedSlots;
               }
               this.ejectRider(rider);
               this.riders[slot] = null;
               if (this.walkingRiders[slot] != null) {
                  this.walkingRiders[slot] = null;
               }
            }

            // When letWander is true, released riders wander with an idle target of 500–5000.
            if (letWander) {
               rider.pickIdleTarget(500, 5000);
            }
         } else if (immediate) {
            if (this.walkingRiders[slot] != null) {
               this.ejectRider(this.walkingRiders[slot]);
               this.walkingRiders[slot] = null;
            }

            if (this.seatedRiders[slot] != null) {
               this.ejectRider(this.seatedRiders[slot]);
               this.seatedRiders[slot] = null;
            }
         }
      }

   }

   public static int getActiveCount() {
      return activeCount;
   }

   /**
    * Returns true only for subObjects 421, 423, 509 and 516, which each have an extra animation;
    * that animation is played only while the main sprite reports a non-zero frame count.
    */
   private boolean tryUseItem() {
      boolean played = true;
      if (this.buildingType.subObjects == 421) {
         if (sprite.getFrameCount() > 0) {
            sprite.playAnim(43);
         }
      } else if (this.buildingType.subObjects == 423) {
         if (sprite.getFrameCount() > 0) {
            sprite.playAnim(45);
         }
      } else if (this.buildingType.subObjects == 509) {
         if (sprite.getFrameCount() > 0) {
            sprite.playAnim(145);
         }
      } else if (this.buildingType.subObjects == 516) {
         if (sprite.getFrameCount() > 0) {
            sprite.playAnim(153);
         }
      } else {
         played = false;
      }

      return played;
   }

   /**
    * Detaches and clears all twelve effect sprites and their colour nodes, drops both arrays so
    * setState 15 builds them again next time, and stops sound 119.
    */
   private void releaseSprites() {
      for (int i = 0; i < 12; ++i) {
         if (this.shadows != null && this.shadows[i] != null) {
            this.shadows[i].setParent(null);
         }

         if (this.sprites != null && this.sprites[i] != null) {
            this.sprites[i].detach();
            this.sprites[i].clear();
            this.sprites[i] = null;
         }
      }

      this.sprites = null;
      this.shadows = null;
      SoundManager.stop(119);
   }

   /**
    * Steps the frame timer of every seated and every walking rider; boarding guests in
    * seatedRiders are not stepped here.
    */
   private void updateRiders() {
      int j = 0;
      Entity type = this.buildingType;

      for (int i = 0; i < this.riders.length; ++i) {
         if (this.riders[i] != null) {
            stepRiderAnim(this.riders[i]);
         }
      }

      while (j < this.walkingRiders.length) {
         if (this.walkingRiders[j] != null) {
            stepRiderAnim(this.walkingRiders[j]);
         }

         ++j;
      }

   }

   /**
    * Only seated riders count, so a ride whose slots are all held by boarding guests is not yet
    * full.
    */
   private boolean isFull() {
      BuildingData data = (BuildingData)this.buildingType;
      return this.occupiedSlots >= data.decorations;
   }

   /**
    * Takes a guest off the ride: places it at the centre tile in pixels, faces it along the
    * building's connection direction, aims it one tile further that way and switches it back to
    * the walk skeleton.
    */
   private void ejectRider(Guest rider) {
      if (rider.getSkeleton().getState() != null) {
         rider.getSkeleton().finish();
      }

      // guestFlags holds the rider's seat index, so its bit is cleared here. The value -1 marks the
      // rider as having no seat.
      this.slotMask &= ~(1 << rider.guestFlags);
      rider.guestFlags = -1;
      // Tile coordinates are scaled by 32 to pixels; a centre of (3, 5) puts the guest at (96,
      // 160).
      rider.moveTo(this.getCenter().x * 32.0F, this.getCenter().y * 32.0F);
      Vector2 step = GameMap.getDirectionOffset(GameMap.connectionBits[this.getBuildingId()]);
      rider.setDirection(GameMap.connectionBits[this.getBuildingId()]);
      rider.origin.set(rider.getPosition());
      // The direction offset is in tiles, so scaling by 32 makes the target exactly one tile away
      // from the start.
      step.x *= 32.0F;
      step.y *= 32.0F;
      rider.target.set(rider.getPosition());
      rider.target.add(step);
      rider.onMounted(this);
      rider.progress = 0.0F;
      rider.setAnimation(StateInGame.scene);
      rider.setSkeletonByName("walkAnim2");
      // Resetting phaseTimer here restarts the 1000 wait between release rounds in state 27.
      this.phaseTimer = 0;
   }

   // Alpha fades in over the first quarter of the animation and out over the last quarter.
   private static int computeFadeColor(int time, int length) {
      // Alpha ramps 0→178 over the first quarter of the length, holds at 178 in the middle half
      // and falls back to 0 over the last quarter. Each grey channel is half the alpha. Example
      // with length = 400: quarter = 100, so at time = 50 alpha is 89 and grey is 44; for time from 100
      // to 300 the fixed colour is returned.
      int quarter = length >> 2;
      if (time < quarter) {
         // A length below 4 gives quarter = 0, and the float division then yields infinity or NaN.
         // The ramps only behave for lengths of 4 or more.
         int alpha = (int)(178.0F / (float)quarter * (float)time);
         int grey = alpha >> 1;
         // Packs the colour with alpha in the top byte and the same grey value in each of the
         // three lower bytes.
         time = alpha << 24 | grey << 16 | grey << 8 | grey;
      } else if (time > quarter * 3) {
         int alpha = 178 - (int)(178.0F / (float)quarter * (float)(time - quarter * 3));
         int grey = alpha >> 1;
         time = alpha << 24 | grey << 16 | grey << 8 | grey;
      } else {
         time = -1302372513;
      }

      return time;
   }

   /**
    * Advances a rider's skeleton frame on a timer held in scale, which gains effectiveDelta / 1000
    * per call. frameTime is 0.005 / speed: with speed 2 it is 0.0025, so a delta of 16 adds 0.016,
    * passes the check and steps one frame, then scale restarts at 0.
    */
   private static void stepRiderAnim(Guest rider) {
      rider.scale += GameMain.effectiveDelta / 1000.0F;
      float frameTime = 0.005F / rider.speed;
      if (rider.scale > frameTime) {
         // The frame wraps within 0 to frameCount − 1, so the rider animation loops.
         rider.frame = CommonUtils.wrapIndex(rider.frame + 1, 0, rider.getFrameCount() - 1);
         FreeformMeshNode skeleton = (FreeformMeshNode)rider.getSkeleton();
         skeleton.setMeshVisible(false);
         skeleton.setMeshDepth(rider.frame);
         rider.scale = 0.0F;
      }

   }

   /**
    * Maps the type's width to a park bonus: 4 gives 1, 6 gives 2, 16 gives 3 and every other value
    * 0. load and completeBuild add it and refresh subtracts it, so the same width must be used
    * each time.
    */
   private static float speedBonus(int tier) {
      float bonus;
      switch(tier) {
      case 4:
         bonus = 1.0F;
         break;
      case 5:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      default:
         bonus = 0.0F;
         break;
      case 6:
         bonus = 2.0F;
         break;
      case 16:
         bonus = 3.0F;
      }

      return bonus;
   }

   /**
    * Frees the effect sprites and the animator and empties all three rider arrays without ejecting
    * the guests, then hands over to Building.detach.
    */
   @Override
   public final void detach() {
      int k = 0;
      if (this.sprites != null) {
         this.releaseSprites();
      }

      if (this.animator != null) {
         this.animator.detach();
         this.animator = null;
      }

      if (this.riders != null) {
         for (int i = 0; i < this.riders.length; ++i) {
            this.riders[i] = null;
         }
      }

      if (this.seatedRiders != null) {
         for (int j = 0; j < this.seatedRiders.length; ++j) {
            this.seatedRiders[j] = null;
         }
      }

      if (this.walkingRiders != null) {
         while (k < this.walkingRiders.length) {
            this.walkingRiders[k] = null;
            ++k;
         }
      }

      this.frames = null;
      super.detach();
   }

   @Override
   public final void moveSprite(float x, float y, float z) {
      super.moveSprite(x, y, z);
   }

   @Override
   public final void moveTo(int ax, int ay) {
      super.moveTo(ax, ay);
   }

   /**
    * Sets up a fresh ride: rider arrays sized to decorations, the rider skeleton frames, the three
    * ride animations and the animator, with every counter at zero.
    */
   @Override
   public final void initialize(Ride buildingType, int variant, int upgradeStep, boolean withPapers) {
      super.initialize(buildingType, variant, upgradeStep, withPapers);
      BuildingData data = (BuildingData)buildingType;
      this.riders = new Guest[data.decorations];
      this.seatedRiders = new Guest[data.decorations];
      this.walkingRiders = new Guest[data.decorations];
      this.sprites = null;
      if (data.riderSkeletonId != -1) {
         this.frames = SkeletonCache.getFrames((short)data.riderSkeletonId);
      }

      if (data.runAnimId != -1) {
         // The result of CurveCache.cost is discarded here; the call is made for each configured
         // animation id.
         CurveCache.cost(data.runAnimId);
      }

      if (data.startAnimId != -1) {
         CurveCache.cost(data.startAnimId);
      }

      if (data.stopAnimId != -1) {
         CurveCache.cost(data.stopAnimId);
      }

      // Motion type 0 uses SpinMotion and every other value ScrollDrifter.
      switch(data.motionType) {
      case 0:
         this.animator = new SpinMotion(this);
         break;
      case 1:
         this.animator = new ScrollDrifter(this);
         break;
      default:
         this.animator = new ScrollDrifter(this);
      }

      // Counters start at zero so isFull and the state 4 timer begin with an empty ride.
      this.occupiedSlots = 0;
      this.seatedCount = 0;
      this.cooldown = 0.0F;
   }

   /**
    * Puts a guest in the first empty slot; when no slot is empty the guest is not placed. With a
    * boarding animation the guest is parked at the sprite position in seatedRiders and seated
    * later by update, otherwise it is seated at once.
    */
   public final void attach(Guest guest) {
      this.phaseTimer = 0;
      BuildingData data = (BuildingData)this.buildingType;

      for (int slot = 0; slot < data.decorations; ++slot) {
         if (this.riders[slot] == null) {
            this.riders[slot] = guest;
            // The stunned flag lasts only until seatRider replaces guestFlags with the slot index.
            guest.guestFlags |= Guest.FLAG_STUNNED;
            guest.progress = 0.0F;
            if (data.boardAnimId != -1) {
               this.seatedRiders[slot] = guest;
               ++this.seatedCount;
               Vector3 pos = sprite.getPosition();
               FreeformMeshNode skeleton = (FreeformMeshNode)guest.getSkeleton();
               guest.setAnimation(sprite.node);
               skeleton.playFrames(data.boardAnimId, 0, false);
               guest.moveTo(pos.x - 16.0F, -pos.y - 16.0F);
               guest.origin.set(pos.x - 16.0F, -pos.y - 16.0F);
               guest.target.set(pos.x - 16.0F, -pos.y - 16.0F);
               skeleton.translate(0.0F, 0.0F, 0.0F);
               skeleton.scale(0.0F, 0.0F, 0.0F);
            } else {
               this.seatRider(guest, slot);
            }
            break;
         }
      }

      // Once every slot holds a seated rider the ride starts without waiting for the state 4
      // timer.
      if (this.isFull()) {
         this.requestState(24);
      }

   }

   /**
    * Restores a placed ride: registers it, adds its draw score and speed bonus to the park, and
    * reads the per-level rewards, so level must be a valid index into the capacities, counts and
    * timers arrays.
    */
   @Override
   public final void load(PlacementData placement) {
      super.load(placement);
      StateInGame.addObject(this);
      BuildingData data = (BuildingData)this.buildingType;
      // The score added on load is baseScore + scorePerLevel × level. upgradeStep stores the same
      // value so refresh can subtract it.
      StateInGame.park.rideDraw += data.index + data.count * this.level;
      StateInGame.park.rideBonus += speedBonus(this.buildingType.width);
      this.upgradeStep = data.index + data.count * this.level;
      this.baseCredits = data.capacities[this.level];
      this.baseXp = data.counts[this.level];
      this.basePaidCredits = data.timers[this.level];
      // Unlike initialize, occupiedSlots, seatedCount and cooldown are not reset here.
      this.riders = new Guest[data.decorations];
      this.seatedRiders = new Guest[data.decorations];
      this.walkingRiders = new Guest[data.decorations];
      if (data.riderSkeletonId != -1) {
         this.frames = SkeletonCache.getFrames((short)data.riderSkeletonId);
      }

      if (data.runAnimId != -1) {
         CurveCache.cost(data.runAnimId);
      }

      if (data.startAnimId != -1) {
         CurveCache.cost(data.startAnimId);
      }

      if (data.stopAnimId != -1) {
         CurveCache.cost(data.stopAnimId);
      }

      // As in initialize, a motion type other than 0 or 1 falls back to ScrollDrifter.
      switch(data.motionType) {
      case 0:
         this.animator = new SpinMotion(this);
         break;
      case 1:
         this.animator = new ScrollDrifter(this);
         break;
      default:
         this.animator = new ScrollDrifter(this);
      }

   }

   /**
    * Accepts kind 3, the ride's own kind, in addition to whatever Building accepts.
    */
   @Override
   public final boolean accepts(int kind) {
      return kind == 3 || super.accepts(kind);
   }

   /**
    * Returns the building type as BuildingData without changing anything.
    */
   public final BuildingData refreshFootprint() {
      return (BuildingData)this.buildingType;
   }

   /**
    * Charges repairCost XP and returns the ride to state 4, then grants the configured XP and cash
    * rewards with particles and analytics events. Returns false, charging nothing, when the player
    * has too little XP.
    */
   public final boolean repairRide() {
      boolean repaired = false;
      // Repair needs at least repairCost XP. If there is not enough, a panel shows the shortfall
      // and nothing is charged.
      if (GameConfig.repairCost > 0 && Progression.getXpPoints(true) < GameConfig.repairCost) {
         // The panel shows the cost in the message and the missing amount (cost minus current XP)
         // as its value.
         DialogQueue.showPanelLater(CommonUtils.replaceFirstPlaceholder(StringTable.getString(1638408), "$" + GameConfig.repairCost), StringTable.getString(1638405), new MutableInt(GameConfig.repairCost - Progression.getXpPoints(true)), 0, true, 85);
         this.popup.setActive(false);
      } else {
         Progression.addXpChecked(-GameConfig.repairCost, false);
         this.applyPopupStyle();
         this.requestState(4);
         // If the ride is still in state 15 after the request, the effect sprites are freed, the
         // action recorded on entering 15 is undone and the session's broken flag is cleared.
         if (this.state == 15) {
            this.releaseSprites();
            Progression.undoAction(1);
            ScriptQueue.getSession().setBroken(ScriptQueue.getSessionState(), this.getEntityId(), false);
         }

         if (this.complete && !Progression.autoRestart) {
            this.complete = false;
         }

         Vector3 pos = sprite.getPosition();
         if (GameConfig.repairRewardXp > 0) {
            // The particle count is capped at maxLives while the full reward is passed as the
            // amount; type 1 is used for XP and type 2 for cash.
            ParticleSystem.spawn(pos, Math.min(GameConfig.repairRewardXp, GameConfig.maxLives), 1, GameConfig.repairRewardXp);
            PMiPSP.EventXPGained(GameConfig.repairRewardXp, StringTable.getString(this.buildingType.state) + " Repaired", Progression.getLevel());
         }

         if (GameConfig.repairRewardCash > 0) {
            ParticleSystem.spawn(pos, Math.min(GameConfig.repairRewardCash, GameConfig.maxLives), 2, GameConfig.repairRewardCash);
            PMiPSP.EventEarnedFreeCredits(GameConfig.repairRewardCash, StringTable.getString(this.buildingType.state) + " Repaired");
         }

         repaired = true;
      }

      return repaired;
   }

   /**
    * Moves a ride that is in any state listed by isBreakdownState into state 15 and marks it
    * broken in the script session.
    */
   public final void tryRepair() {
      if (this.isBreakdownState()) {
         this.requestState(15);
         ScriptQueue.getSession().setBroken(ScriptQueue.getSessionState(), this.getEntityId(), true);
      }

   }

   /**
    * States 4, 24, 25, 26 and 29; setState counts rides in these states in activeCount.
    */
   public final boolean isBreakdownState() {
      return this.state == 25 || this.state == 4 || this.state == 24 || this.state == 26 || this.state == 29;
   }

   public final int getTimer() {
      return this.remainingTime;
   }

   /**
    * True while the ride is idle in state 4 and still has a free seat.
    */
   public final boolean isWaitingForRiders() {
      return this.state == 4 && !this.isFull();
   }

   /**
    * Type 525 gives −5, every other type 5.
    */
   public final float getDirection() {
      return ((BuildingData)this.buildingType).subObjects == 525 ? -5.0F : 5.0F;
   }

   /**
    * Randomises the slot of each seated rider, once per run: the flag blocks repeats until
    * setState 25 clears it.
    */
   public final void stopRiders() {
      if (!this.preloaded) {
         for (int i = 0; i < this.riders.length; ++i) {
            if (this.riders[i] != null) {
               this.riders[i].randomizeSlot();
            }
         }

         this.preloaded = true;
      }

   }

   @Override
   public final int getKind() {
      return 3;
   }

   /**
    * Redirects a run request made in state 20 to state 4, and for state 29 fills an empty ride
    * with guests before passing the request on to Building.
    */
   @Override
   public final void requestState(int newState) {
      int i = 0;
      if (newState == 25 && this.getState() == 20) {
         newState = 4;
      }

      switch(newState) {
      case 29:
         BuildingData data = (BuildingData)this.buildingType;
         // Filling is done only when no rider is seated; a ride that already has riders keeps
         // them.
         if (this.occupiedSlots <= 0) {
            if (StateInGame.park.guestCount == 0) {
               // Spawn a batch of guests at the bottom centre of the map.
               for (int j = 0; j < 10; ++j) {
                  if (StateInGame.guests[j] == null) {
                     StateInGame.guests[j] = new Guest();
                  }

                  // Guests spawn at the bottom-centre tile in pixels; on a 20×15 map that is tile
                  // (10, 14), i.e. pixel (320, 448).
                  int centerX = GameMap.mapWidth / 2;
                  int bottomY = GameMap.mapHeight - 1;
                  Vector2 spawnPos = new Vector2(centerX * 32, bottomY * 32);
                  StateInGame.guests[j].warpTo((int)spawnPos.x, (int)spawnPos.y);
                  StateInGame.guests[j].stopPath();
               }
            }

            // Guests placed in the boarding list do not raise occupiedSlots, so with a boarding
            // animation the loop can run through the whole guest array; attach places no guest
            // once every slot is taken.
            for (; i < StateInGame.guests.length; ++i) {
               if (StateInGame.guests[i] != null && StateInGame.guests[i].isPlaced() && !StateInGame.guests[i].isWaiting()) {
                  this.attach(StateInGame.guests[i]);
                  if (this.occupiedSlots == data.decorations) {
                     break;
                  }
               }
            }
         }
         break;
      default:
         break;
      }

      super.requestState(newState);
   }

   /**
    * Runs the exit work of the current state and the entry work of the new one before
    * Building.setState.
    */
   @Override
   protected final void setState(int newState) {
      // This decrement and the increment after super.setState keep activeCount balanced, since a
      // ride leaving a listed state gives back the count it took on entering.
      if (this.isBreakdownState()) {
         --activeCount;
      }

      // Leaving state 15 stops the main sprite and disposes the repair popup.
      switch(this.state) {
      case 15:
         sprite.finish();
         if (this.popup != null) {
            this.popup.dispose();
            this.popup = null;
         }
         break;
      default:
         break;
      }

      switch(newState) {
      case 4:
         this.phaseTimer = 0;
         break;
      case 5:
      case 18:
         this.phaseTimer = 0;
         // States 5 and 18 let riders off, playing the exit animation where the type has one.
         this.releaseSlots(false, false);
         break;
      case 6:
         this.phaseTimer = 0;
         // State 6 ejects everyone at once, including boarding and walking guests; sell relies on
         // this.
         this.releaseSlots(false, true);
         break;
      case 15:
         ActionScheduler.scheduleTimedJob(-25378, this.getEntityId());
         Progression.recordAction(1);
         this.releaseSlots(false, false);
         // The twelve effect sprites and colour nodes are built only when absent, so re-entering
         // 15 reuses them until releaseSprites clears them.
         if (this.sprites == null) {
            this.sprites = new AnimatedModel[12];
            this.shadows = new ModifierNode[12];

            for (int i = 0; i < 12; ++i) {
               this.sprites[i] = new AnimatedModel();
               this.sprites[i].build(477, false, 0.0F, 1);
               this.sprites[i].node.setVisible(true);
               this.shadows[i] = new ModifierNode(null);
               this.shadows[i].absorb(this.sprites[i].node);
               this.shadows[i].setIndex(-1291845633);
            }

            // Only sprite 0 starts at once, on animation 110 from the main sprite's position;
            // update starts the other eleven later.
            this.sprites[0].playFrames(110, 0, false);
            this.sprites[0].getState().setVisible(true);
            this.sprites[0].copyFrom(sprite);
            this.swingTime = 0;
         }

         // The popup is placed at the ride's screen position and disposed again when the ride
         // leaves state 15.
         this.popup = new Button(false, null, 215, 210, 210, 210, 0, 0);
         this.popup.setPosition(this.getScreenPosition());
         this.popup.setEvent(1, 0, 82);
         break;
      case 24:
         this.pendingAmount = 0;
         BuildingData startData = (BuildingData)this.buildingType;
         // Without a start animation the ride goes straight to state 25.
         if (startData.startAnimId != -1) {
            this.animate(startData.startAnimId, 0, false, false);
         } else {
            this.requestState(25);
         }
         break;
      case 25:
         BuildingData runData = (BuildingData)this.buildingType;
         // The run animation starts where the start animation ended, or, coming from state 29, at
         // the frame the animator left the sprite on.
         int startFrame = this.pendingAmount;
         if (this.state == 29 && sprite.getState() != null) {
            startFrame = sprite.getState().getLoopedFrame();
         }

         if (runData.runAnimId != -1) {
            this.animate(runData.runAnimId, startFrame, false, false);
         }

         this.preloaded = false;
         break;
      case 26:
         BuildingData stopData = (BuildingData)this.buildingType;
         // Without a stop animation the ride goes straight to state 27.
         if (stopData.stopAnimId != -1) {
            this.animate(stopData.stopAnimId, this.pendingAmount, false, false);
         } else {
            this.requestState(27);
         }
         break;
      case 27:
         sprite.finish();
         this.phaseTimer = 0;
         break;
      default:
         break;
      }

      super.setState(newState);
      // Only state 19 dispatches the quest event, after Building has applied the change.
      if (newState == 19) {
         QuestManager.dispatchEventEWithM((BuildingData)this.buildingType, this);
      }

      if (this.isBreakdownState()) {
         ++activeCount;
      }

   }

   /**
    * Lets all riders off; when immediate is set they are ejected without the exit animation.
    */
   @Override
   public final void onModeChanged(boolean immediate) {
      this.releaseSlots(false, immediate);
   }

   /**
    * Registers the ride with the game state before toggling placement, then reports the type to
    * the job scheduler and the quest manager.
    */
   @Override
   public final void togglePlacement() {
      StateInGame.addObject(this);
      super.togglePlacement();
      ActionScheduler.notifyJobs(this.buildingType.subObjects, this.buildingType.width);
      QuestManager.reportEventE((BuildingData)this.buildingType);
   }

   /**
    * Adds the per-level draw increment (count) for the upgrade before Building completes the
    * cancel.
    */
   @Override
   protected final void cancelUpgrade() {
      Ride ride = (Ride)this.buildingType;
      StateInGame.park.rideDraw += ride.count;
      super.cancelUpgrade();
      GameLog.log(new LogEntry(1L, "Upgraded ride"));
   }

   /**
    * Draws five labelled lines of ride data, each glyphHeight[12] below the last, and returns the
    * y after the final line.
    */
   @Override
   public final int drawDebugInfo(int y) {
      Vector2 entrance = this.getCenter();
      Vector2 dimensions = this.getAnchor();
      TextRenderer.drawText(2, y, "Ride:", 0);
      y += FontTable.glyphHeight[12];
      TextRenderer.drawText(2, y, "dimensions -> " + (int)dimensions.x + ", " + (int)dimensions.y, 0);
      y += FontTable.glyphHeight[12];
      TextRenderer.drawText(2, y, "position -> " + this.tileX + ", " + this.tileY, 0);
      y += FontTable.glyphHeight[12];
      TextRenderer.drawText(2, y, "entrance -> " + entrance.x + ", " + entrance.y, 0);
      y += FontTable.glyphHeight[12];
      TextRenderer.drawText(2, y, "buildingState -> " + this.state, 0);
      y += FontTable.glyphHeight[12];
      return y;
   }

   /**
    * Adds the draw score stored in upgradeStep and the speed bonus that refresh subtracts, then
    * completes the build.
    */
   @Override
   protected final void completeBuild() {
      GameLog.log(new LogEntry(1L, "Built ride"));
      StateInGame.park.rideDraw += this.upgradeStep;
      StateInGame.park.rideBonus += speedBonus(this.buildingType.width);
      super.completeBuild();
   }

   /**
    * Removes the same draw score and bonus that load or completeBuild added.
    */
   @Override
   public final void refresh() {
      StateInGame.park.rideDraw -= this.upgradeStep;
      StateInGame.park.rideBonus -= speedBonus(this.buildingType.width);
      super.refresh();
   }

   /**
    * Per-frame step: finishes boarding and exiting guests, then runs the work of the current state
    * and returns Building's result.
    */
   @Override
   public final int update() {
      int result = super.update();
      BuildingData data = (BuildingData)this.buildingType;
      Guest rider;
      int var5;
      // A boarding guest whose skeleton reports a non-zero frame count is seated, which moves it
      // from seatedCount to occupiedSlots.
      if (data.boardAnimId != -1) {
         for (var5 = 0; var5 < data.decorations; ++var5) {
            rider = this.seatedRiders[var5];
            if (rider != null && rider.getSkeleton().getFrameCount() != 0) {
               this.seatedRiders[var5] = null;
               this.seatRider(rider, var5);
            }
         }
      }

      if (data.exitAnimId != -1) {
         for (var5 = 0; var5 < data.decorations; ++var5) {
            rider = this.walkingRiders[var5];
            if (rider != null && rider.getSkeleton().getFrameCount() != 0) {
               this.walkingRiders[var5] = null;
               this.ejectRider(rider);
            }
         }
      }

      // The Motion animator runs only in state 29.
      this.animator.setActive(this.state == 29);
      switch(this.state) {
      case 4:
         // The start timer runs only when someone is seated and no one is still boarding.
         if (this.occupiedSlots > 0 && this.seatedCount <= 0) {
            this.phaseTimer = (int)((long)this.phaseTimer + GameMain.effectiveDelta);
         }

         if (data.boardAnimId != -1) {
            this.updateRiders();
         }

         this.tryUseItem();
         // The ride stays idle until 5000 has accumulated or it is full; with one seated rider and
         // a delta of 50 per frame that takes 100 frames. The four special types also wait for the
         // main sprite to report a frame count.
         if (this.phaseTimer < 5000 && !this.isFull()) {
            break;
         } else if (this.buildingType.subObjects != 421 && this.buildingType.subObjects != 423 && this.buildingType.subObjects != 509 && this.buildingType.subObjects != 516) {
            this.requestState(24);
         } else {
            if (sprite.getFrameCount() > 0) {
               this.requestState(24);
            }
         }
         break;
      case 15:
         // After sprite 0 reports a frame count, swingTime is held at that count.
         this.swingTime = (int)((long)this.swingTime + GameMain.effectiveDelta);
         this.sprites[0].setFrame(this.swingTime);
         int frameCount = this.sprites[0].getFrameCount();
         if (frameCount != 0) {
            this.swingTime = frameCount;
            this.sprites[0].setFrame(this.swingTime);
         }

         // var5 holds the effect animation length used by computeFadeColor as its period.
         var5 = CurveCache.cost(110);
         this.shadows[0].setIndex(computeFadeColor(this.swingTime, var5));
         // Sprite i runs at swingTime + 165 − 330 × i; with swingTime 1000 that gives 835, 505,
         // 175 and −155 for i = 1 to 4.
         int spriteTime = this.swingTime + 165;

         // The remaining repair sprites start one after another, each 330 ms behind the previous one.
         for (int i = 1; i < 12; ++i) {
            if ((i & 1) == 1) {
               // var5 is set to the length of animation 111 at i = 1 and keeps that value, so
               // sprites 1 to 11 all use it, including the even ones playing animation 110.
               var5 = CurveCache.cost(111);
            }

            spriteTime -= 330;
            SceneNode node = this.sprites[i].getNode();
            int fadeTime;
            // An odd sprite starts only after its time passes 330 and its colour runs 330 behind;
            // an even one starts as soon as its time reaches zero.
            if (spriteTime >= 0 && node == null) {
               boolean ready;
               if ((i & 1) == 1) {
                  ready = spriteTime > 330;
               } else {
                  ready = spriteTime >= 0;
               }

               if (ready && node == null) {
                  this.sprites[i].copyFrom(sprite);
                  if ((i & 1) == 1) {
                     this.sprites[i].playFrames(111, spriteTime, false);
                     fadeTime = spriteTime - 330;
                     this.shadows[i].setIndex(computeFadeColor(fadeTime, var5));
                  } else {
                     this.sprites[i].playFrames(110, spriteTime, false);
                     this.shadows[i].setIndex(computeFadeColor(spriteTime, var5));
                  }
               }
            } else {
               // A sprite that is already attached, or still waiting, loops its time into the
               // range [0, var5 - 1] so it repeats. A negative spriteTime also wraps into this range.
               this.sprites[i].setFrame(CommonUtils.wrapIntoPeriod(spriteTime, 0, var5 - 1));
               if ((i & 1) == 1) {
                  fadeTime = CommonUtils.wrapIntoPeriod(spriteTime - 330, 0, var5 - 1);
                  this.shadows[i].setIndex(computeFadeColor(fadeTime, var5));
               } else {
                  fadeTime = CommonUtils.wrapIntoPeriod(spriteTime, 0, var5 - 1);
                  this.shadows[i].setIndex(computeFadeColor(fadeTime, var5));
               }
            }
         }

         // A zero result from Building.update triggers the repair and its XP charge.
         if (result == 0) {
            this.repairRide();
         }

         // Types without an extra animation stop the main sprite each frame of state 15.
         if (!this.tryUseItem()) {
            sprite.finish();
         }
         break;
      case 20:
         // The four special types play their extra animation while the main sprite reports a frame
         // count and stop it otherwise; every other type stops it.
         if (this.buildingType.subObjects == 421) {
            if (sprite.getFrameCount() > 0) {
               sprite.playAnim(43);
            } else {
               sprite.finish();
            }
         } else if (this.buildingType.subObjects == 423) {
            if (sprite.getFrameCount() > 0) {
               sprite.playAnim(45);
            } else {
               sprite.finish();
            }
         } else if (this.buildingType.subObjects == 509) {
            if (sprite.getFrameCount() > 0) {
               sprite.playAnim(145);
            } else {
               sprite.finish();
            }
         } else if (this.buildingType.subObjects == 516) {
            if (sprite.getFrameCount() > 0) {
               sprite.playAnim(153);
            } else {
               sprite.finish();
            }
         } else {
            sprite.finish();
         }
         break;
      case 21:
      case 22:
      case 23:
      case 28:
      default:
         break;
      case 24:
         // When the start animation reports its frame count, that count becomes the start frame of
         // the run animation.
         this.startIdleEffect();
         this.pendingAmount = sprite.getFrameCount();
         if (this.pendingAmount != 0) {
            this.requestState(25);
         }
         break;
      case 25:
         // Types 429 and 430 give rider 0 the ride skeleton once the run animation's looped frame
         // reaches 8094.
         if ((this.buildingType.subObjects == 429 || this.buildingType.subObjects == 430) && sprite.getState().getLoopedFrame() >= 8094 && this.riders[0] != null) {
            this.riders[0].setSkeletonId((short)data.riderSkeletonId);
         }

         this.phaseTimer = (int)((long)this.phaseTimer + GameMain.effectiveDelta);
         // Each time the cooldown drops below zero an ambient effect starts and the next one is
         // 3000 to 6000 away.
         this.cooldown -= (float)GameMain.effectiveDelta;
         if (this.cooldown < 0.0F) {
            this.cooldown = (float)CommonUtils.randomInRange(3000, 6000);
            this.startAmbientEffect(true);
         }

         this.startIdleEffect();
         if (this.frames != null) {
            this.updateRiders();
         }

         // When the run animation reports its frame count the ride moves on to the stop animation
         // from that frame.
         this.pendingAmount = sprite.getFrameCount();
         if (this.pendingAmount != 0) {
            this.requestState(26);
         }
         break;
      case 26:
         this.startIdleEffect();
         this.pendingAmount = sprite.getFrameCount();
         if (this.pendingAmount != 0) {
            this.requestState(27);
         }
         break;
      case 27:
         this.phaseTimer = (int)((long)this.phaseTimer + GameMain.effectiveDelta);
         if (data.exitAnimId != -1) {
            this.updateRiders();
         }

         // Every 1000 one round of riders is let off; guests are sent wandering only when fewer
         // than two riders were seated.
         if (this.phaseTimer >= 1000) {
            this.releaseSlots(this.occupiedSlots < 2, false);
            this.phaseTimer = 0;
         }

         this.tryUseItem();
         // The ride returns to idle only after every seated rider is off.
         if (this.occupiedSlots == 0) {
            this.requestState(4);
         }
         break;
      case 29:
         // The idle effect is shown only while the animator's speed factor is above 0.25.
         if (this.animator.getSpeedFactor() > 0.25F) {
            this.startIdleEffect();
         }

         if (this.frames != null) {
            this.updateRiders();
         }

         // The main sprite's frame is taken from the animator's slot plus stage, wrapped by the
         // sprite state.
         var5 = this.animator.getSlot();
         sprite.getState().wrapFrame(var5 + this.animator.getStage());
         if (this.animator.isFinished()) {
            this.requestState(25);
         }
      }

      return result;
   }

   @Override
   public final void draw() {
      super.draw();
   }

   /**
    * A ride in state 15 cannot be selected.
    */
   @Override
   public final boolean isSelectable() {
      return super.isSelectable() && this.state != 15;
   }

   /**
    * Counts as built in the run states 24–27 and 29 as well, but never while in state 15.
    */
   @Override
   public final boolean isBuilt() {
      return (super.isBuilt() || this.state == 25 || this.state == 24 || this.state == 26 || this.state == 27 || this.state == 29) && this.state != 15;
   }

   /**
    * Sells the ride: state 6 ejects every guest, then the effect sprites, rider arrays and
    * animator are freed before the ride is handed to reinsertGuest.
    */
   @Override
   public final void sell() {
      int k = 0;
      super.sell();
      // Requesting state 6 before the arrays are emptied lets releaseSlots still find and eject
      // the guests.
      this.requestState(6);
      if (this.sprites != null) {
         this.releaseSprites();
      }

      if (this.riders != null) {
         for (int i = 0; i < this.riders.length; ++i) {
            this.riders[i] = null;
         }
      }

      if (this.seatedRiders != null) {
         for (int j = 0; j < this.seatedRiders.length; ++j) {
            this.seatedRiders[j] = null;
         }
      }

      if (this.walkingRiders != null) {
         while (k < this.walkingRiders.length) {
            this.walkingRiders[k] = null;
            ++k;
         }
      }

      if (this.animator != null) {
         this.animator.detach();
         this.animator = null;
      }

      StateInGame.reinsertGuest(this);
   }
}
