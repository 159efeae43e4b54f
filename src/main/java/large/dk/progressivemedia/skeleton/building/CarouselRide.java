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
   private static short[] cueIds = new short[]{16677, 23595, 19466, 15597};
   private static short[] altCueIds = new short[]{3249, -7034, -2905, -31680};
   protected Guest[] seatedRiders;
   protected Guest[] riders;
   protected Guest[] walkingRiders;
   protected AnimatedModel[] sprites;
   private ModifierNode[] shadows;
   private int swingTime;
   private int pendingAmount;
   private int slotMask = 0;
   public Motion animator;
   protected int seatedCount = 0;
   private float cooldown;
   protected int occupiedSlots;
   private boolean preloaded;
   private int[] frames;

   public static int getFootprintSize() {
      return 3;
   }

   private void seatRider(Guest var1, int var2) {
      if (var1.getSkeleton().getState() != null) {
         var1.getSkeleton().finish();
      }

      BuildingData var3 = (BuildingData)this.buildingType;
      // occupiedSlots counts a rider once it is seated. When a board animation exists, seatedCount
      // was raised while boarding and is lowered here.
      ++this.occupiedSlots;
      if (var3.boardAnimId != -1) {
         --this.seatedCount;
      }

      var1.guestFlags = (byte)var2;
      SceneNode var4 = sprite.node.findByTag(AnimatedModel.visLocKeys[var2]);
      if (var4 != null) {
         var1.setAnimation(var4);
         // A rider without a seat tag keeps no animation. A rider with one is parked at -16, -16
         // relative to the seat node.
         var1.moveTo(-16.0F, -16.0F);
         var1.origin.set(var1.getPosition());
         var1.target.set(var1.getPosition());
         var1.getSkeleton().translate(0.0F, 0.0F, 0.0F);
         var1.getSkeleton().scale(0.0F, 0.0F, 0.0F);
         var1.getSkeleton().rotate(var1.sizeScale, var1.sizeScale, var1.sizeScale);
         BuildingData var5 = (BuildingData)this.buildingType;
         if (var5.riderSkeletonId != -1) {
            // Types 497 and 515 pick one of four skeletons at random. Types 429 and 430 keep their
            // current skeleton; in state 25, update() may switch it later.
            if (var5.subObjects == 497) {
               var1.changeSkeleton(cueIds[CommonUtils.randomInRange(0, 3)], true, false);
            } else if (var5.subObjects == 515) {
               var1.changeSkeleton(altCueIds[CommonUtils.randomInRange(0, 3)], true, false);
            } else if (var5.subObjects != 429 && var5.subObjects != 430) {
               var1.setSkeletonId((short)var5.riderSkeletonId);
            }

            // Setting a large scale forces the next stepRiderAnim call to advance a frame at once.
            var1.scale = 1000000.0F;
            this.updateRiders();
         }
      } else {
         var1.setAnimation((SceneNode)null);
      }

   }

   private void releaseSlots(boolean var1, boolean var2) {
      BuildingData var3 = (BuildingData)this.buildingType;

      for (int var4 = 0; var4 < var3.decorations; ++var4) {
         if (this.riders[var4] != null) {
            Guest var5 = this.riders[var4];
            // When an exit animation exists and this is not a forced release, the rider moves to
            // walkingRiders. update() ejects the rider once the animation has frames. A forced
            // release ejects at once.
            if (var3.exitAnimId != -1 && !var2) {
               // A slot whose walking rider is still set, or whose rider is still boarding, is
               // left untouched and occupiedSlots is not decremented for it.
               if (this.walkingRiders[var4] == null && this.seatedRiders[var4] == null) {
                  --this.occupiedSlots;
                  this.riders[var4] = null;
                  this.walkingRiders[var4] = var5;
                  var5.getSkeleton().playFrames(var3.exitAnimId, 0, false);
                  var5.setAnimation(StateInGame.scene);
                  Vector3 var6 = sprite.getPosition();
                  var5.moveTo(var6.x - 16.0F, -var6.y - 16.0F);
                  var5.origin.set(var6.x - 16.0F, -var6.y - 16.0F);
                  var5.target.set(var6.x - 16.0F, -var6.y - 16.0F);
                  var5.getSkeleton().moveTo(var6);
                  var5.getSkeleton().attachTo(sprite.head);
                  var5.setSkeletonByName("walkAnim2");
                  var5.scale = 1.0F;
                  this.updateRiders();
               }
            } else {
               if (this.seatedRiders[var4] != null) {
                  this.seatedRiders[var4] = null;
                  --this.seatedCount;
               } else {
                  --this.occupiedSlots;
               }
               this.ejectRider(var5);
               this.riders[var4] = null;
               if (this.walkingRiders[var4] != null) {
                  this.walkingRiders[var4] = null;
               }
            }

            // When var1 is true, released riders wander with an idle target of 500–5000.
            if (var1) {
               var5.pickIdleTarget(500, 5000);
            }
         } else if (var2) {
            if (this.walkingRiders[var4] != null) {
               this.ejectRider(this.walkingRiders[var4]);
               this.walkingRiders[var4] = null;
            }

            if (this.seatedRiders[var4] != null) {
               this.ejectRider(this.seatedRiders[var4]);
               this.seatedRiders[var4] = null;
            }
         }
      }

   }

   public static int getActiveCount() {
      return activeCount;
   }

   private boolean tryUseItem() {
      boolean var1 = true;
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
         var1 = false;
      }

      return var1;
   }

   private void releaseSprites() {
      for (int var1 = 0; var1 < 12; ++var1) {
         if (this.shadows != null && this.shadows[var1] != null) {
            this.shadows[var1].setParent(null);
         }

         if (this.sprites != null && this.sprites[var1] != null) {
            this.sprites[var1].detach();
            this.sprites[var1].clear();
            this.sprites[var1] = null;
         }
      }

      this.sprites = null;
      this.shadows = null;
      SoundManager.stop(119);
   }

   private void updateRiders() {
      int var1 = 0;
      Entity var2 = this.buildingType;

      for (int var3 = 0; var3 < this.riders.length; ++var3) {
         if (this.riders[var3] != null) {
            stepRiderAnim(this.riders[var3]);
         }
      }

      while (var1 < this.walkingRiders.length) {
         if (this.walkingRiders[var1] != null) {
            stepRiderAnim(this.walkingRiders[var1]);
         }

         ++var1;
      }

   }

   private boolean isFull() {
      BuildingData var1 = (BuildingData)this.buildingType;
      return this.occupiedSlots >= var1.decorations;
   }

   private void ejectRider(Guest var1) {
      if (var1.getSkeleton().getState() != null) {
         var1.getSkeleton().finish();
      }

      // guestFlags holds the rider's seat index, so its bit is cleared here. The value -1 marks the
      // rider as having no seat.
      this.slotMask &= ~(1 << var1.guestFlags);
      var1.guestFlags = -1;
      // Centre tile coordinates are turned into pixels with 32 pixels per tile. The rider then
      // walks one tile in the building's connection direction.
      var1.moveTo(this.getCenter().x * 32.0F, this.getCenter().y * 32.0F);
      Vector2 var2 = GameMap.getDirectionOffset(GameMap.connectionBits[this.getBuildingId()]);
      var1.setDirection(GameMap.connectionBits[this.getBuildingId()]);
      var1.origin.set(var1.getPosition());
      var2.x *= 32.0F;
      var2.y *= 32.0F;
      var1.target.set(var1.getPosition());
      var1.target.add(var2);
      var1.onMounted(this);
      var1.progress = 0.0F;
      var1.setAnimation(StateInGame.scene);
      var1.setSkeletonByName("walkAnim2");
      this.phaseTimer = 0;
   }

   // Alpha fades in over the first quarter of the animation and out over the last quarter.
   private static int computeFadeColor(int var0, int var1) {
      // Alpha ramps 0→178 over the first quarter of the length, holds at 178 in the middle half
      // and falls back to 0 over the last quarter. Each grey channel is half the alpha. Example
      // with var1 = 400: var2 = 100, so at var0 = 50 alpha is 89 and grey is 44; for var0 from 100
      // to 300 the fixed colour is returned.
      int var2 = var1 >> 2;
      if (var0 < var2) {
         // A length below 4 gives var2 = 0, and the float division then yields infinity or NaN.
         // The ramps only behave for lengths of 4 or more.
         int var3 = (int)(178.0F / (float)var2 * (float)var0);
         int var4 = var3 >> 1;
         var0 = var3 << 24 | var4 << 16 | var4 << 8 | var4;
      } else if (var0 > var2 * 3) {
         int var5 = 178 - (int)(178.0F / (float)var2 * (float)(var0 - var2 * 3));
         int var6 = var5 >> 1;
         var0 = var5 << 24 | var6 << 16 | var6 << 8 | var6;
      } else {
         // This packed value is the colour used for the middle half, between the fade-in and
         // fade-out ramps.
         var0 = -1302372513;
      }

      return var0;
   }

   private static void stepRiderAnim(Guest var0) {
      var0.scale += GameMain.effectiveDelta / 1000.0F;
      // A frame advances once the accumulated seconds pass 0.005 / speed. The accumulator then
      // resets, and the frame wraps back to 0 after the last frame.
      float var1 = 0.005F / var0.speed;
      if (var0.scale > var1) {
         var0.frame = CommonUtils.wrapIndex(var0.frame + 1, 0, var0.getFrameCount() - 1);
         FreeformMeshNode var2 = (FreeformMeshNode)var0.getSkeleton();
         var2.setMeshVisible(false);
         var2.setMeshDepth(var0.frame);
         var0.scale = 0.0F;
      }

   }

   /**
    * Tier 4 adds 1, tier 6 adds 2 and tier 16 adds 3 to the park rotation. Every other tier adds
    * 0. completeBuild and refresh must use the same value so the additions and subtractions
    * cancel.
    */
   private static float speedBonus(int var0) {
      float var7;
      switch(var0) {
      case 4:
         var7 = 1.0F;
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
         var7 = 0.0F;
         break;
      case 6:
         var7 = 2.0F;
         break;
      case 16:
         var7 = 3.0F;
      }

      return var7;
   }

   @Override
   public final void detach() {
      int var1 = 0;
      if (this.sprites != null) {
         this.releaseSprites();
      }

      if (this.animator != null) {
         this.animator.detach();
         this.animator = null;
      }

      if (this.riders != null) {
         for (int var2 = 0; var2 < this.riders.length; ++var2) {
            this.riders[var2] = null;
         }
      }

      if (this.seatedRiders != null) {
         for (int var3 = 0; var3 < this.seatedRiders.length; ++var3) {
            this.seatedRiders[var3] = null;
         }
      }

      if (this.walkingRiders != null) {
         while (var1 < this.walkingRiders.length) {
            this.walkingRiders[var1] = null;
            ++var1;
         }
      }

      this.frames = null;
      super.detach();
   }

   @Override
   public final void moveSprite(float var1, float var2, float var3) {
      super.moveSprite(var1, var2, var3);
   }

   @Override
   public final void moveTo(int var1, int var2) {
      super.moveTo(var1, var2);
   }

   @Override
   public final void initialize(Ride var1, int var2, int var3, boolean var4) {
      super.initialize(var1, var2, var3, var4);
      BuildingData var5 = (BuildingData)var1;
      this.riders = new Guest[var5.decorations];
      this.seatedRiders = new Guest[var5.decorations];
      this.walkingRiders = new Guest[var5.decorations];
      this.sprites = null;
      if (var5.riderSkeletonId != -1) {
         this.frames = SkeletonCache.getFrames((short)var5.riderSkeletonId);
      }

      if (var5.runAnimId != -1) {
         CurveCache.cost(var5.runAnimId);
      }

      if (var5.startAnimId != -1) {
         CurveCache.cost(var5.startAnimId);
      }

      if (var5.stopAnimId != -1) {
         CurveCache.cost(var5.stopAnimId);
      }

      switch(var5.motionType) {
      case 0:
         this.animator = new SpinMotion(this);
         break;
      case 1:
         this.animator = new ScrollDrifter(this);
         break;
      default:
         this.animator = new ScrollDrifter(this);
      }

      this.occupiedSlots = 0;
      this.seatedCount = 0;
      this.cooldown = 0.0F;
   }

   public final void attach(Guest var1) {
      this.phaseTimer = 0;
      BuildingData var2 = (BuildingData)this.buildingType;

      // A rider takes the first free slot. If there is no free slot the rider is not attached, but
      // the full check still runs.
      for (int var3 = 0; var3 < var2.decorations; ++var3) {
         if (this.riders[var3] == null) {
            this.riders[var3] = var1;
            var1.guestFlags |= Guest.FLAG_STUNNED;
            var1.progress = 0.0F;
            // With a board animation, the rider waits in seatedRiders until update() seats it once
            // the animation has frames.
            if (var2.boardAnimId != -1) {
               this.seatedRiders[var3] = var1;
               ++this.seatedCount;
               Vector3 var4 = sprite.getPosition();
               FreeformMeshNode var5 = (FreeformMeshNode)var1.getSkeleton();
               var1.setAnimation(sprite.node);
               var5.playFrames(var2.boardAnimId, 0, false);
               var1.moveTo(var4.x - 16.0F, -var4.y - 16.0F);
               var1.origin.set(var4.x - 16.0F, -var4.y - 16.0F);
               var1.target.set(var4.x - 16.0F, -var4.y - 16.0F);
               var5.translate(0.0F, 0.0F, 0.0F);
               var5.scale(0.0F, 0.0F, 0.0F);
            } else {
               this.seatRider(var1, var3);
            }
            break;
         }
      }

      // A full ride starts at once by requesting state 24.
      if (this.isFull()) {
         this.requestState(24);
      }

   }

   @Override
   public final void load(PlacementData var1) {
      super.load(var1);
      StateInGame.addObject(this);
      BuildingData var2 = (BuildingData)this.buildingType;
      // The score added on load is baseScore + scorePerLevel × level. upgradeStep stores the same
      // value so refresh can subtract it.
      StateInGame.park.score += var2.index + var2.count * this.level;
      StateInGame.park.rotation += speedBonus(this.buildingType.maxX);
      this.upgradeStep = var2.index + var2.count * this.level;
      this.baseCredits = var2.capacities[this.level];
      this.baseXp = var2.counts[this.level];
      this.basePaidCredits = var2.timers[this.level];
      this.riders = new Guest[var2.decorations];
      this.seatedRiders = new Guest[var2.decorations];
      this.walkingRiders = new Guest[var2.decorations];
      if (var2.riderSkeletonId != -1) {
         this.frames = SkeletonCache.getFrames((short)var2.riderSkeletonId);
      }

      if (var2.runAnimId != -1) {
         CurveCache.cost(var2.runAnimId);
      }

      if (var2.startAnimId != -1) {
         CurveCache.cost(var2.startAnimId);
      }

      if (var2.stopAnimId != -1) {
         CurveCache.cost(var2.stopAnimId);
      }

      // As in initialize, a motion type other than 0 or 1 falls back to ScrollDrifter.
      switch(var2.motionType) {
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

   @Override
   public final boolean accepts(int var1) {
      return var1 == 3 || super.accepts(var1);
   }

   public final BuildingData refreshFootprint() {
      return (BuildingData)this.buildingType;
   }

   public final boolean repairRide() {
      boolean var1 = false;
      // Repair needs at least flagsState XP. If there is not enough, a panel shows the shortfall
      // and nothing is charged.
      if (GameConfig.flagsState > 0 && Progression.getXpPoints(true) < GameConfig.flagsState) {
         DialogQueue.showPanelLater(CommonUtils.replaceFirstPlaceholder(StringTable.getString(1638408), "$" + GameConfig.flagsState), StringTable.getString(1638405), new MutableInt(GameConfig.flagsState - Progression.getXpPoints(true)), 0, true, 85);
         this.popup.setActive(false);
      } else {
         Progression.addXpChecked(-GameConfig.flagsState, false);
         this.applyPopupStyle();
         this.requestState(4);
         // If the ride was in repair state 15, the repair visuals and the recorded action are
         // undone, and the session is told.
         if (this.state == 15) {
            this.releaseSprites();
            Progression.undoAction(1);
            ScriptQueue.getSession().setBroken(ScriptQueue.getSessionState(), this.getEntityId(), false);
         }

         if (this.complete && !Progression.autoRestart) {
            this.complete = false;
         }

         Vector3 var2 = sprite.getPosition();
         if (GameConfig.cooldown > 0) {
            // The number of particles is capped at maxLives, while the full reward amount is still
            // passed on.
            ParticleSystem.spawn(var2, Math.min(GameConfig.cooldown, GameConfig.maxLives), 1, GameConfig.cooldown);
            PMiPSP.EventXPGained(GameConfig.cooldown, StringTable.getString(this.buildingType.state) + " Repaired", Progression.getLevel());
         }

         if (GameConfig.penalty > 0) {
            ParticleSystem.spawn(var2, Math.min(GameConfig.penalty, GameConfig.maxLives), 2, GameConfig.penalty);
            PMiPSP.EventEarnedFreeCredits(GameConfig.penalty, StringTable.getString(this.buildingType.state) + " Repaired");
         }

         var1 = true;
      }

      return var1;
   }

   public final void tryRepair() {
      if (this.isBreakdownState()) {
         this.requestState(15);
         ScriptQueue.getSession().setBroken(ScriptQueue.getSessionState(), this.getEntityId(), true);
      }

   }

   public final boolean isBreakdownState() {
      return this.state == 25 || this.state == 4 || this.state == 24 || this.state == 26 || this.state == 29;
   }

   public final int getTimer() {
      return this.remainingTime;
   }

   public final boolean isWaitingForRiders() {
      return this.state == 4 && !this.isFull();
   }

   public final float getDirection() {
      return ((BuildingData)this.buildingType).subObjects == 525 ? -5.0F : 5.0F;
   }

   public final void stopRiders() {
      if (!this.preloaded) {
         for (int var1 = 0; var1 < this.riders.length; ++var1) {
            if (this.riders[var1] != null) {
               this.riders[var1].randomizeSlot();
            }
         }

         this.preloaded = true;
      }

   }

   @Override
   public final int getKind() {
      return 3;
   }

   @Override
   public final void requestState(int var1) {
      int var2 = 0;
      // A request for 25 made while in state 20 is turned into 4.
      if (var1 == 25 && this.getState() == 20) {
         var1 = 4;
      }

      switch(var1) {
      case 29:
         BuildingData var5 = (BuildingData)this.buildingType;
         // Guests are pulled in only when the ride is empty. Boarding stops as soon as every slot
         // is filled.
         if (this.occupiedSlots <= 0) {
            if (StateInGame.park.flags == 0) {
               // Spawn a batch of guests at the bottom centre of the map.
               for (int var3 = 0; var3 < 10; ++var3) {
                  if (StateInGame.guests[var3] == null) {
                     StateInGame.guests[var3] = new Guest();
                  }

                  int var4 = GameMap.mapWidth / 2;
                  int var6 = GameMap.mapHeight - 1;
                  Vector2 var7 = new Vector2(var4 * 32, var6 * 32);
                  StateInGame.guests[var3].warpTo((int)var7.x, (int)var7.y);
                  StateInGame.guests[var3].stopPath();
               }
            }

            for (; var2 < StateInGame.guests.length; ++var2) {
               if (StateInGame.guests[var2] != null && StateInGame.guests[var2].isPlaced() && !StateInGame.guests[var2].isWaiting()) {
                  this.attach(StateInGame.guests[var2]);
                  if (this.occupiedSlots == var5.decorations) {
                     break;
                  }
               }
            }
         }
         break;
      default:
         break;
      }

      super.requestState(var1);
   }

   @Override
   protected final void setState(int var1) {
      // activeCount counts rides in a breakdown state. A ride is removed from the count before the
      // transition and added back afterwards, so the count changes only when the ride enters or
      // leaves that set.
      if (this.isBreakdownState()) {
         --activeCount;
      }

      // Leaving state 15 cancels the item and disposes of the repair popup.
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

      switch(var1) {
      case 4:
         this.phaseTimer = 0;
         break;
      case 5:
      case 18:
         this.phaseTimer = 0;
         this.releaseSlots(false, false);
         break;
      case 6:
         this.phaseTimer = 0;
         this.releaseSlots(false, true);
         break;
      case 15:
         ActionScheduler.scheduleTimedJob(-25378, this.getEntityId());
         Progression.recordAction(1);
         this.releaseSlots(false, false);
         // The 12 repair sprites and their shadows are built only once. releaseSprites clears them
         // again.
         if (this.sprites == null) {
            this.sprites = new AnimatedModel[12];
            this.shadows = new ModifierNode[12];

            for (int var2 = 0; var2 < 12; ++var2) {
               this.sprites[var2] = new AnimatedModel();
               this.sprites[var2].build(477, false, 0.0F, 1);
               this.sprites[var2].node.setVisible(true);
               this.shadows[var2] = new ModifierNode(null);
               this.shadows[var2].absorb(this.sprites[var2].node);
               this.shadows[var2].setIndex(-1291845633);
            }

            // Only sprite 0 attaches at once. update() attaches the others later, staggered in
            // time.
            this.sprites[0].playFrames(110, 0, false);
            this.sprites[0].getState().setVisible(true);
            this.sprites[0].copyFrom(sprite);
            this.swingTime = 0;
         }

         this.popup = new Button(false, null, 215, 210, 210, 210, 0, 0);
         this.popup.setPosition(this.getScreenPosition());
         this.popup.setEvent(1, 0, 82);
         break;
      case 24:
         this.pendingAmount = 0;
         BuildingData var3 = (BuildingData)this.buildingType;
         if (var3.startAnimId != -1) {
            this.animate(var3.startAnimId, 0, false, false);
         } else {
            this.requestState(25);
         }
         break;
      case 25:
         BuildingData var5 = (BuildingData)this.buildingType;
         int var6 = this.pendingAmount;
         if (this.state == 29 && sprite.getState() != null) {
            var6 = sprite.getState().getLoopedFrame();
         }

         if (var5.runAnimId != -1) {
            this.animate(var5.runAnimId, var6, false, false);
         }

         this.preloaded = false;
         break;
      case 26:
         BuildingData var4 = (BuildingData)this.buildingType;
         if (var4.stopAnimId != -1) {
            this.animate(var4.stopAnimId, this.pendingAmount, false, false);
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

      super.setState(var1);
      if (var1 == 19) {
         QuestManager.dispatchEventEWithM((BuildingData)this.buildingType, this);
      }

      if (this.isBreakdownState()) {
         ++activeCount;
      }

   }

   @Override
   public final void onModeChanged(boolean var1) {
      this.releaseSlots(false, var1);
   }

   @Override
   public final void togglePlacement() {
      StateInGame.addObject(this);
      super.togglePlacement();
      ActionScheduler.notifyJobs(this.buildingType.subObjects, this.buildingType.maxX);
      QuestManager.reportEventE((BuildingData)this.buildingType);
   }

   @Override
   protected final void cancelUpgrade() {
      Ride var1 = (Ride)this.buildingType;
      StateInGame.park.score += var1.count;
      super.cancelUpgrade();
      GameLog.log(new LogEntry(1L, "Upgraded ride"));
   }

   @Override
   public final int getDrawOrder(int var1) {
      Vector2 var2 = this.getCenter();
      Vector2 var3 = this.getAnchor();
      TextRenderer.drawText(2, var1, "Ride:", 0);
      var1 += FontTable.glyphHeight[12];
      TextRenderer.drawText(2, var1, "dimensions -> " + (int)var3.x + ", " + (int)var3.y, 0);
      var1 += FontTable.glyphHeight[12];
      TextRenderer.drawText(2, var1, "position -> " + this.tileX + ", " + this.tileY, 0);
      var1 += FontTable.glyphHeight[12];
      TextRenderer.drawText(2, var1, "entrance -> " + var2.x + ", " + var2.y, 0);
      var1 += FontTable.glyphHeight[12];
      TextRenderer.drawText(2, var1, "buildingState -> " + this.state, 0);
      var1 += FontTable.glyphHeight[12];
      return var1;
   }

   @Override
   protected final void completeBuild() {
      GameLog.log(new LogEntry(1L, "Built ride"));
      StateInGame.park.score += this.upgradeStep;
      StateInGame.park.rotation += speedBonus(this.buildingType.maxX);
      super.completeBuild();
   }

   @Override
   public final void refresh() {
      StateInGame.park.score -= this.upgradeStep;
      StateInGame.park.rotation -= speedBonus(this.buildingType.maxX);
      super.refresh();
   }

   @Override
   public final int update() {
      int var2 = super.update();
      BuildingData var3 = (BuildingData)this.buildingType;
      Guest var4;
      int var5;
      if (var3.boardAnimId != -1) {
         for (var5 = 0; var5 < var3.decorations; ++var5) {
            var4 = this.seatedRiders[var5];
            if (var4 != null && var4.getSkeleton().getFrameCount() != 0) {
               this.seatedRiders[var5] = null;
               this.seatRider(var4, var5);
            }
         }
      }

      if (var3.exitAnimId != -1) {
         for (var5 = 0; var5 < var3.decorations; ++var5) {
            var4 = this.walkingRiders[var5];
            if (var4 != null && var4.getSkeleton().getFrameCount() != 0) {
               this.walkingRiders[var5] = null;
               this.ejectRider(var4);
            }
         }
      }

      this.animator.setActive(this.state == 29);
      switch(this.state) {
      case 4:
         // Boarding time only runs while someone has a seat and nobody is still boarding.
         if (this.occupiedSlots > 0 && this.seatedCount <= 0) {
            this.phaseTimer = (int)((long)this.phaseTimer + GameMain.effectiveDelta);
         }

         if (var3.boardAnimId != -1) {
            this.updateRiders();
         }

         this.tryUseItem();
         // The ride starts after 5 s or when full. Item types 421, 423, 509 and 516 also need an
         // item in stock.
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
         this.swingTime = (int)((long)this.swingTime + GameMain.effectiveDelta);
         this.sprites[0].setFrame(this.swingTime);
         int var10 = this.sprites[0].getFrameCount();
         // A nonzero frame count clamps the swing time to that count, so sprite 0 holds its last
         // frame.
         if (var10 != 0) {
            this.swingTime = var10;
            this.sprites[0].setFrame(this.swingTime);
         }

         var5 = CurveCache.cost(110);
         this.shadows[0].setIndex(computeFadeColor(this.swingTime, var5));
         // The first follower starts 165 ms behind sprite 0, because the loop takes 330 off this
         // value before it is first used. Each later sprite is a further 330 ms behind the one
         // before it.
         int var6 = this.swingTime + 165;

         // The remaining repair sprites start one after another, each 330 ms behind the previous one.
         for (int var7 = 1; var7 < 12; ++var7) {
            // Odd-indexed sprites play animation 111 and take their period from it. Even-indexed
            // sprites keep the period left over from the previous odd sprite, or from animation
            // 110 for index 2.
            if ((var7 & 1) == 1) {
               var5 = CurveCache.cost(111);
            }

            var6 -= 330;
            SceneNode var8 = this.sprites[var7].getNode();
            int var9;
            if (var6 >= 0 && var8 == null) {
               boolean var12;
               if ((var7 & 1) == 1) {
                  // An odd sprite waits one extra 330 ms step before it attaches, and its fade is
                  // offset by the same 330.
                  var12 = var6 > 330;
               } else {
                  var12 = var6 >= 0;
               }

               if (var12 && var8 == null) {
                  this.sprites[var7].copyFrom(sprite);
                  if ((var7 & 1) == 1) {
                     this.sprites[var7].playFrames(111, var6, false);
                     var9 = var6 - 330;
                     this.shadows[var7].setIndex(computeFadeColor(var9, var5));
                  } else {
                     this.sprites[var7].playFrames(110, var6, false);
                     this.shadows[var7].setIndex(computeFadeColor(var6, var5));
                  }
               }
            } else {
               // A sprite that is already attached, or still waiting, loops its time into the
               // range [0, var5 - 1] so it repeats. A negative var6 also wraps into this range.
               this.sprites[var7].setFrame(CommonUtils.wrapIntoPeriod(var6, 0, var5 - 1));
               if ((var7 & 1) == 1) {
                  var9 = CommonUtils.wrapIntoPeriod(var6 - 330, 0, var5 - 1);
                  this.shadows[var7].setIndex(computeFadeColor(var9, var5));
               } else {
                  var9 = CommonUtils.wrapIntoPeriod(var6, 0, var5 - 1);
                  this.shadows[var7].setIndex(computeFadeColor(var9, var5));
               }
            }
         }

         // Repair is completed when the base update returns 0.
         if (var2 == 0) {
            this.repairRide();
         }

         if (!this.tryUseItem()) {
            sprite.finish();
         }
         break;
      case 20:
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
         this.startIdleEffect();
         this.pendingAmount = sprite.getFrameCount();
         if (this.pendingAmount != 0) {
            this.requestState(25);
         }
         break;
      case 25:
         // getAction() is not null-checked here. This assumes an action exists while state 25
         // runs.
         if ((this.buildingType.subObjects == 429 || this.buildingType.subObjects == 430) && sprite.getState().getLoopedFrame() >= 8094 && this.riders[0] != null) {
            this.riders[0].setSkeletonId((short)var3.riderSkeletonId);
         }

         this.phaseTimer = (int)((long)this.phaseTimer + GameMain.effectiveDelta);
         // When the cooldown runs out, a ride event fires and the next one is scheduled in 3–6 s.
         this.cooldown -= (float)GameMain.effectiveDelta;
         if (this.cooldown < 0.0F) {
            this.cooldown = (float)CommonUtils.randomInRange(3000, 6000);
            this.startAmbientEffect(true);
         }

         this.startIdleEffect();
         if (this.frames != null) {
            this.updateRiders();
         }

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
         if (var3.exitAnimId != -1) {
            this.updateRiders();
         }

         // Riders are released once per second. When fewer than 2 remain, they also get idle
         // targets. The ride returns to state 4 when it is empty.
         if (this.phaseTimer >= 1000) {
            this.releaseSlots(this.occupiedSlots < 2, false);
            this.phaseTimer = 0;
         }

         this.tryUseItem();
         if (this.occupiedSlots == 0) {
            this.requestState(4);
         }
         break;
      case 29:
         if (this.animator.getSpeedFactor() > 0.25F) {
            this.startIdleEffect();
         }

         if (this.frames != null) {
            this.updateRiders();
         }

         var5 = this.animator.getSlot();
         // Action progress is the slot plus the stage reported by the animator.
         sprite.getState().wrapFrame(var5 + this.animator.getStage());
         if (this.animator.isFinished()) {
            this.requestState(25);
         }
      }

      return var2;
   }

   @Override
   public final void draw() {
      super.draw();
   }

   @Override
   public final boolean isSelectable() {
      return super.isSelectable() && this.state != 15;
   }

   @Override
   public final boolean isBuilt() {
      // States 24–27 and 29 count as built, but state 15 (repair) never does.
      return (super.isBuilt() || this.state == 25 || this.state == 24 || this.state == 26 || this.state == 27 || this.state == 29) && this.state != 15;
   }

   @Override
   public final void sell() {
      int var1 = 0;
      super.sell();
      // State 6 performs a forced release of every rider before the arrays are cleared.
      this.requestState(6);
      if (this.sprites != null) {
         this.releaseSprites();
      }

      if (this.riders != null) {
         for (int var2 = 0; var2 < this.riders.length; ++var2) {
            this.riders[var2] = null;
         }
      }

      if (this.seatedRiders != null) {
         for (int var3 = 0; var3 < this.seatedRiders.length; ++var3) {
            this.seatedRiders[var3] = null;
         }
      }

      if (this.walkingRiders != null) {
         while (var1 < this.walkingRiders.length) {
            this.walkingRiders[var1] = null;
            ++var1;
         }
      }

      if (this.animator != null) {
         this.animator.detach();
         this.animator = null;
      }

      StateInGame.reinsertGuest(this);
   }
}
