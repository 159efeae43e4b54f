/*
 * Runs a ride building as a state machine that seats wanderers in numbered slots, plays the ride's
 * enter, loop and exit animations, then lets the riders walk off. Wanderers move through three
 * per-slot arrays: queuedRiders while a queue animation plays, riders once seated at a scene node,
 * and walkingRiders while a walk-off animation plays. update promotes or releases them when their
 * skin reports frames. requestState and applyState drive the transitions, and update advances
 * timers for the current state and requests the next state when a phase ends. A broken state shows
 * twelve staggered overlay sprites and a repair button, and tryRepair charges cash to send the
 * ride back to waiting; shared totals in the flow GameConfig storeDefaults and the static
 * activeCount are raised and lowered in matched pairs.
 */
package normal.dk.progressivemedia.skeleton.ai;

import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.mesh.PageCache;
import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.scene.MaterialModifier;
import normal.dk.progressivemedia.engine.scene.SceneNode;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameLog;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.LogEntry;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.api.WorldInstance;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.effects.MovingEffect;
import normal.dk.progressivemedia.skeleton.effects.ScaffoldMotion;
import normal.dk.progressivemedia.skeleton.effects.WheelMotion;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.entity.Entity;
import normal.dk.progressivemedia.skeleton.entity.Ride;
import normal.dk.progressivemedia.skeleton.entity.RideItem;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.PeopleBody;
import normal.dk.progressivemedia.skeleton.gamemap.ProjectileSpawner;
import normal.dk.progressivemedia.skeleton.gamemap.QuestManager;
import normal.dk.progressivemedia.skeleton.gamemap.StoreDefaults;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.script.ScriptQueue;
import normal.dk.progressivemedia.skeleton.skin.SkinCache;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.MutableInt;
import normal.dk.progressivemedia.skeleton.util.Point2;
import normal.dk.progressivemedia.skeleton.sprites.SpriteLoader;
import normal.dk.progressivemedia.util.StringTable;

/**
 * Ride building with type id 3. Every slot array is indexed 0..slotCount-1 of its RideItem config.
 */
public final class RideBuilding extends RideBase {
  /**
   * Drives the meter mode in state 29: a WheelMotion for motionType 0, otherwise a MovingEffect.
   * reset and sell release it and set it to null.
   */
  public ScaffoldMotion animator;
  /**
   * Twelve overlay actors that exist only for broken state 15; they are created by applyState and
   * freed by releaseSprites.
   */
  protected Actor[] sprites;
  /**
   * Seat per slot. A wanderer stays here from addChild, including while it still queues, until
   * removeRiders clears the slot.
   */
  protected Wanderer[] riders;
  /**
   * Slots whose rider is still playing the queue animation; update hands them to placeRider once
   * that animation reports frames.
   */
  protected Wanderer[] queuedRiders;
  /**
   * Riders taken off their seat by removeRiders to walk away; update calls ejectRider on each once
   * its walk animation reports frames.
   */
  protected Wanderer[] walkingRiders;
  /**
   * Counts seated riders only: a queueing rider is added by placeRider, and a rider no longer
   * counts once it starts walking off.
   */
  protected int occupiedSlots;
  /**
   * One bit per slot; ejectRider clears the bit indexed by the rider's mode.
   */
  private int slotMask = 0;
  /**
   * Riders still queueing. Boarding in state 4 waits while this is above 0.
   */
  protected int queuedCount = 0;
  private MaterialModifier[] spriteLayers;
  /**
   * Milliseconds of the broken-state overlay animation, set to 0 when the overlays are created.
   */
  private int spinTimer;
  /**
   * Frame count last read from the ride sprite in states 24, 25 and 26. It is passed to the next
   * animation as its start value.
   */
  private int lastFrameCount;
  /**
   * Set once stopAllRiders has run during the current loop; cleared each time state 25 is entered.
   */
  private boolean ridersStopped;
  private static int spareCount = 0;
  private static int spareLimit = 0;
  /**
   * Number of rides whose state is one that isOperating accepts, maintained by applyState.
   */
  private static int activeCount = 0;
  /**
   * Rider kinds for typeCode 497, one picked by GameUtils.randomRange(0, 3) as the index.
   */
  private static short[] leftAnimIds = new short[] { 16677, 23595, 19466, 15597 };
  /**
   * Rider kinds for typeCode 515, picked the same way.
   */
  private static short[] rightAnimIds = new short[] { 3249, -7034, -2905, -31680 };
  /**
   * Frames from SkinCache for the config's frameId. When non-null, states 25 and 29 step the rider
   * frames on each update.
   */
  private int[] frameData;
  /**
   * Milliseconds until the next ride sound in state 25; refilled with a random 3000 to 6000.
   */
  private float cooldown;

  public static int getStaticTypeId() {
    return 3;
  }

  /**
   * Seats a rider at the sprite node named by Actor.visLocIds[slot], counts it as occupied and
   * removes it from queuedCount when the ride has a queue animation. With a frameId set, the rider
   * kind depends on typeCode: 497 and 515 pick from the two tables, 429 and 430 keep their kind
   * until state 25 switches it, and any other type uses frameId.
   */
  private void placeRider(Wanderer rider, int slot) {
    if (rider.getSkin().getLayer() != null) {
      rider.getSkin().updateLayer();
    }
    RideItem rideItem = (RideItem)config;
    occupiedSlots++;
    if (rideItem.queueAnimId != -1) {
      queuedCount--;
    }
    // mode keeps the slot so that ejectRider can clear that slot's bit in slotMask.
    rider.mode = ((byte)slot);
    SceneNode node = sprite.body.findNodeById(Actor.visLocIds[slot]);
    if (node != null) {
      rider.setState(node);
      // The rider is set to a fixed -16,-16 offset, and origin and target are shifted by the
      // resulting position so it rests relative to the node.
      rider.moveTo(-16.0F, -16.0F);
      rider.origin.add(rider.getPosition());
      rider.target.add(rider.getPosition());
      rider.getSkin().setPosition(0.0F, 0.0F, 0.0F);
      rider.getSkin().translate(0.0F, 0.0F, 0.0F);
      rider.getSkin().rotate(rider.sizeScale, rider.sizeScale, rider.sizeScale);
      RideItem rideConfig = (RideItem)config;
      if (rideConfig.frameId != -1) {
        if (rideConfig.typeCode == 497) {
          rider.changeKind(leftAnimIds[GameUtils.randomRange(0, 3)], true, false);
        } else if (rideConfig.typeCode == 515) {
          rider.changeKind(rightAnimIds[GameUtils.randomRange(0, 3)], true, false);
        } else if ((rideConfig.typeCode != 429) && (rideConfig.typeCode != 430)) {
          rider.setKind((short)rideConfig.frameId);
        }
        // The huge timer makes the next advanceFrame step the frame at once instead of waiting one
        // frame period.
        rider.frameTimer = 1.0E+006F;
        advanceRiders();
      }
    } else {
      // With no matching node the rider gets a null state but still counts in occupiedSlots.
      rider.setState(null);
    }
  }

  /**
   * Takes riders off their seats. If the ride has a walk animation and discard is false, seated
   * riders move to walkingRiders and start walking from the sprite's minimum corner. Otherwise
   * they are ejected at the entrance at once. discard also ejects walkers or queuers left in empty
   * seat slots. popSound schedules a sound on each rider taken from riders.
   */
  private void removeRiders(boolean popSound, boolean discard) {
    RideItem rideItem = (RideItem)config;
    for (int i = 0; i < rideItem.slotCount; i++) {
      if (riders[i] != null) {
        Wanderer wanderer = riders[i];
        if ((rideItem.walkAnimId != -1) && (!discard)) {
          // A slot that still holds an unfinished walking rider, or whose rider is still
          // queueing, keeps its rider, and occupiedSlots is not lowered for it.
          if ((walkingRiders[i] == null) && (queuedRiders[i] == null)) {
            occupiedSlots--;
            riders[i] = null;
            walkingRiders[i] = wanderer;
            wanderer.getSkin().playLoopEx(rideItem.walkAnimId, 0, false);
            wanderer.setState(normal.dk.progressivemedia.skeleton.flow.GameConfig.rootNode);
            // The walker starts at the sprite's minimum corner with y negated and the same 16
            // offset placeRider uses. origin and target are equal, so it does not travel yet.
            Vector3 temp_coords = sprite.getMin();
            wanderer.moveTo(temp_coords.x - 16.0F, -temp_coords.y - 16.0F);
            wanderer.origin.set(temp_coords.x - 16.0F, -temp_coords.y - 16.0F);
            wanderer.target.set(temp_coords.x - 16.0F, -temp_coords.y - 16.0F);
            wanderer.getSkin().setPositionVec(temp_coords);
            wanderer.getSkin().setOffset(sprite.getMax());
            wanderer.setKindByName("walkAnim2");
            // 1.0 exceeds the frame period 0.005/speed for any speed above 0.005, so advanceRiders
            // steps the walk frame immediately.
            wanderer.frameTimer = 1.0F;
            advanceRiders();
          }
        } else {
          // A rider still queueing is not counted in occupiedSlots yet, only in queuedCount.
          if (queuedRiders[i] != null) {
            queuedRiders[i] = null;
            queuedCount--;
          } else {
            occupiedSlots--;
          }
          ejectRider(wanderer);
          riders[i] = null;
          if (walkingRiders[i] != null) {
            walkingRiders[i] = null;
          }
        }
        if (popSound) {
          wanderer.scheduleSound(500, 5000);
        }
      } else if (discard) {
        // With discard, a walker or queuer remaining in a slot with no seated rider is ejected as
        // well.
        if (walkingRiders[i] != null) {
          ejectRider(walkingRiders[i]);
          walkingRiders[i] = null;
        }
        if (queuedRiders[i] != null) {
          ejectRider(queuedRiders[i]);
          queuedRiders[i] = null;
        }
      }
    }
  }

  public static int getActiveCount() {
    return activeCount;
  }

  /**
   * For typeCodes 421, 423, 509 and 516, starts that type's fixed sprite loop once the sprite
   * reports frames, and returns true even when it has none yet. Every other type plays nothing and
   * returns false.
   */
  private boolean tryConsumeItem() {
    boolean consumed = true;
    if(config.typeCode == 421) {
      if (sprite.getFrameCount() > 0) {
        sprite.playLoop(43);
      }
    } else if(config.typeCode == 423) {
      if (sprite.getFrameCount() > 0) {
        sprite.playLoop(45);
      }
    } else if(config.typeCode == 509) {
      if (sprite.getFrameCount() > 0) {
        sprite.playLoop(145);
      }
    } else if(config.typeCode == 516) {
      if (sprite.getFrameCount() > 0) {
        sprite.playLoop(153);
      }
    } else {
      consumed = false;
    }
    return consumed;
  }

  /**
   * Removes each overlay layer, then detaches and disposes each overlay actor. It nulls both
   * arrays and stops sound 119, and either array may already be null.
   */
  private void releaseSprites() {
    int i = 0;
    for (i = 0; i < 12; i++) {
      if ((spriteLayers != null) && (spriteLayers[i] != null)) {
        spriteLayers[i].remove();
      }
      if ((sprites != null) && (sprites[i] != null)) {
        sprites[i].detach();
        sprites[i].dispose();
        sprites[i] = null;
      }
    }
    sprites = null;
    spriteLayers = null;
    SpriteLoader.stopSound(119);
  }

  /**
   * Steps the frame of every rider in riders, which includes riders still queueing, and of every
   * walking rider.
   */
  private void advanceRiders()
  {
    for (int i = 0; i < riders.length; i++) {
      if (riders[i] != null) {
        advanceFrame(riders[i]);
      }
    }
    for (int i = 0; i < walkingRiders.length; i++) {
      if (walkingRiders[i] != null) {
        advanceFrame(walkingRiders[i]);
      }
    }
  }

  /**
   * Queueing riders are not in occupiedSlots, so they never make the ride full.
   */
  private boolean isFull() {
    RideItem rideItem = (RideItem)config;
    return occupiedSlots >= rideItem.slotCount;
  }

  /**
   * Sends a wanderer out at the ride entrance. It clears the slot bit, sets mode to -1 and places
   * the wanderer at the entrance tile in pixels (tile × 32). It faces the wanderer by the
   * connection bits for getQueueLength() and aims its target one tile against that direction. It
   * also binds the wanderer to this ride and resets phaseTimer.
   */
  private void ejectRider(Wanderer wanderer) {
    if (wanderer.getSkin().getLayer() != null) {
      wanderer.getSkin().updateLayer();
    }
    // << binds tighter than ^, so this ANDs slotMask with ~(1 << mode). For mode 2 only bit 2 is
    // cleared.
    slotMask &= (1 << wanderer.mode ^ 0xFFFFFFFF);
    wanderer.mode = -1;
    wanderer.moveTo(getTilePosition().x * 32.0F, getTilePosition().y * 32.0F);
    Point2 offset = GameMap.getDirectionOffset(GameMap.connectionBits[getQueueLength()]);
    wanderer.setFacing(GameMap.connectionBits[getQueueLength()]);
    wanderer.origin.add(wanderer.getPosition());
    offset.x *= 32.0F;
    offset.y *= 32.0F;
    wanderer.target.add(wanderer.getPosition());
    wanderer.target.subtract(offset);

    wanderer.bindTo(this);
    wanderer.progress = 0.0F;
    wanderer.setState(normal.dk.progressivemedia.skeleton.flow.GameConfig.rootNode);
    wanderer.setKindByName("walkAnim2");
    phaseTimer = 0;
  }

  // Fades in over the first quarter of the loop, holds, then fades out over the last quarter.
  private static int fadeColor(int frame, int total)
  {
    // Example with total 400: threshold is 100. Frame 50 gives alpha (int)(1.78 × 50) = 89, packed
    // with 89 in the top byte and 44 in each lower byte. Frame 350 gives 178 − 89 = 89 again.
    // Frames 100 to 300 return the fixed packed value.
    int threshold = total >> 2;
    int alpha;
    if (frame < threshold) {
      alpha = (int)(178.0F / threshold * frame);
      alpha = alpha << 24 | (alpha >> 1) << 16 | (alpha >> 1) << 8 | alpha >> 1;
    } else
    {
      if (frame > threshold * 3)
      {
        alpha = 178 - (int)(178.0F / threshold * (frame - threshold * 3));
        alpha = alpha << 24 | (alpha >> 1) << 16 | (alpha >> 1) << 8 | alpha >> 1;
      }
      else {
        alpha = -1302372513;
      }
    }
    return alpha;
  }

  /**
   * frameTimer counts seconds of frame time. A frame advances once it passes
   * 0.005/speed, so a higher speed gives shorter frames. The frame index wraps within
   * 0..frameCount-1.
   */
  private static void advanceFrame(Wanderer wanderer) {
    // activeDelta is divided by 1000, so it is read as milliseconds. With speed 0.5 the frame
    // period is 0.01 s, and a 16 ms delta steps the frame. Each call steps at most one frame and
    // drops any leftover time.
    wanderer.frameTimer += GameMain.activeDelta / 1000.0F;
    float frameTime = 0.005F / wanderer.speed;
    if (wanderer.frameTimer > frameTime) {
      wanderer.frameIndex = GameUtils.wrapIntInclusive(wanderer.frameIndex + 1, 0, wanderer.getFrameCount() - 1);
      PeopleBody localPeopleBody = (PeopleBody)wanderer.getSkin();
      localPeopleBody.setEnabled(false);
      localPeopleBody.setFrame(wanderer.frameIndex);
      wanderer.frameTimer = 0.0F;
    }
  }

  /**
   * Maps config.scale 4, 6 and 16 to 1, 2 and 3, and any other scale to 0. load and
   * finishConstruction add the result to storeDefaults.scaleY, and refreshView subtracts it.
   */
  private static float getBonusForLevel(int level) {
    float bonus;
    switch (level)
    {
    case 4:
      bonus = 1.0F;
      break;
    case 6:
      bonus = 2.0F;
      break;
    case 16:
      bonus = 3.0F;
      break;
    default:
      bonus = 0.0F;
    }

    return bonus;
  }

  /**
   * Frees the overlays and animator and empties all three slot arrays before the base reset. The
   * arrays keep their length, and frameData is dropped.
   */
  @Override
  public final void reset() {
    if (sprites != null) {
      releaseSprites();
    }
    if (animator != null) {
      animator.release();
      animator = null;
    }
    if (riders != null) {
      for (int i = 0; i < riders.length; i++) {
        riders[i] = null;
      }
    }
    if (queuedRiders != null) {
      for (int i = 0; i < queuedRiders.length; i++) {
        queuedRiders[i] = null;
      }
    }
    if (walkingRiders != null) {
      for (int i = 0; i < walkingRiders.length; i++) {
        walkingRiders[i] = null;
      }
    }
    frameData = null;
    super.reset();
  }

  @Override
  public final void moveSprite(float dx, float dy, float dz)
  {
    super.moveSprite(dx, dy, dz);
  }

  @Override
  public final void setTile(int xCoord, int yCoord)
  {
    super.setTile(xCoord, yCoord);
  }

  /**
   * Sizes the three slot arrays from slotCount and loads frameData. It calls PageCache.slotBytes
   * for each enter, loop and exit animation id that is not -1, chooses the animator by motionType,
   * and zeroes the counters and cooldown.
   */
  @Override
  public final void init(Ride source, int anchorX, int anchorY, boolean facing) {
    super.init(source, anchorX, anchorY, facing);
    RideItem rideItem = (RideItem)source;
    riders = new Wanderer[rideItem.slotCount];
    queuedRiders = new Wanderer[rideItem.slotCount];
    walkingRiders = new Wanderer[rideItem.slotCount];
    sprites = null;
    if (rideItem.frameId != -1) {
      frameData = SkinCache.framesById((short)rideItem.frameId);
    }
    if (rideItem.loopAnimId != -1) {
      PageCache.slotBytes(rideItem.loopAnimId);
    }
    if (rideItem.enterAnimId != -1) {
      PageCache.slotBytes(rideItem.enterAnimId);
    }
    if (rideItem.exitAnimId != -1) {
      PageCache.slotBytes(rideItem.exitAnimId);
    }
    switch (rideItem.motionType)
    {
    case 0:
      animator = new WheelMotion(this);
      break;
    case 1:
      animator = new MovingEffect(this);
      break;
    default:
      animator = new MovingEffect(this);
    }

    occupiedSlots = 0;
    queuedCount = 0;
    cooldown = 0.0F;
  }

  /**
   * Seats a wanderer in the first empty slot, stunning it and resetting its progress; when every
   * slot is taken the wanderer is not stored. With a queue animation it waits on the sprite body
   * in queuedRiders; otherwise placeRider seats it at once.
   */
  public final void addChild(Wanderer wanderer) {
    // Each arrival restarts the boarding timer that state 4 counts toward 5000 ms.
    phaseTimer = 0;
    RideItem rideItem = (RideItem)config;
    for (int slot = 0; slot < rideItem.slotCount; slot++) {
      if (riders[slot] == null) {
        riders[slot] = wanderer;
        wanderer.statusFlags |= Wanderer.FLAG_STUNNED;
        wanderer.progress = 0.0F;
        if (rideItem.queueAnimId != -1) {
          queuedRiders[slot] = wanderer;
          queuedCount++;
          Vector3 temp_coords = sprite.getMin();
          PeopleBody localPeopleBody = (PeopleBody)wanderer.getSkin();
          wanderer.setState(sprite.body);
          localPeopleBody.playLoopEx(rideItem.queueAnimId, 0, false);
          wanderer.moveTo(temp_coords.x - 16.0F, -temp_coords.y - 16.0F);
          wanderer.origin.set(temp_coords.x - 16.0F, -temp_coords.y - 16.0F);
          wanderer.target.set(temp_coords.x - 16.0F, -temp_coords.y - 16.0F);
          localPeopleBody.setPosition(0.0F, 0.0F, 0.0F);
          localPeopleBody.translate(0.0F, 0.0F, 0.0F);
        } else {
          placeRider(wanderer, slot);
        }
        break;
      }
    }

    // Queueing riders are not counted, so with a queue animation this check fails here and state 4
    // in update requests 24 once placeRider fills the seats.
    if (isFull())
      requestState(24);
  }

  /**
   * Restores the ride from saved data and re-adds its share to storeDefaults, the same amounts
   * finishConstruction adds. It rebuilds the slot arrays and animator as init does, but leaves
   * occupiedSlots, queuedCount and cooldown untouched.
   */
  @Override
  public final void load(WorldInstance buffer) {
    super.load(buffer);
    normal.dk.progressivemedia.skeleton.flow.GameConfig.register(this);
    RideItem rideItem = (RideItem)config;
    StoreDefaults storeDefaults = normal.dk.progressivemedia.skeleton.flow.GameConfig.storeDefaults;
    storeDefaults.lastMayhemState += rideItem.queued + rideItem.riding * stage;
    storeDefaults = normal.dk.progressivemedia.skeleton.flow.GameConfig.storeDefaults;
    storeDefaults.scaleY += getBonusForLevel(config.scale);
    // Example: queued 2, riding 3 and stage 1 give bonus 5. stage also indexes queueIds, waitTimes
    // and guestCounts.
    bonus = (rideItem.queued + rideItem.riding * stage);
    units = rideItem.queueIds[stage];
    rewards = rideItem.waitTimes[stage];
    costs = rideItem.guestCounts[stage];
    riders = new Wanderer[rideItem.slotCount];
    queuedRiders = new Wanderer[rideItem.slotCount];
    walkingRiders = new Wanderer[rideItem.slotCount];
    if (rideItem.frameId != -1) {
      frameData = SkinCache.framesById((short)rideItem.frameId);
    }
    if (rideItem.loopAnimId != -1) {
      PageCache.slotBytes(rideItem.loopAnimId);
    }
    if (rideItem.enterAnimId != -1) {
      PageCache.slotBytes(rideItem.enterAnimId);
    }
    if (rideItem.exitAnimId != -1) {
      PageCache.slotBytes(rideItem.exitAnimId);
    }
    switch (rideItem.motionType)
    {
    case 0:
      animator = new WheelMotion(this);
      break;
    case 1:
      animator = new MovingEffect(this);
      break;
    default:
      animator = new MovingEffect(this);
    }
  }

  @Override
  public final boolean accepts(int typeId) {
    return (typeId == 3) || (super.accepts(typeId));
  }

  public final RideItem getConfig() {
    return ((RideItem)config);
  }

  /**
   * Pays for a repair. If a positive cost exceeds cash, it shows a popup offering the shortfall,
   * deactivates the button and returns false. For example, cost 50 and cash 30 offer 20. Otherwise
   * it charges the cost, requests state 4, gives out the rewards and returns true.
   */
  public final boolean tryRepair() {
    boolean result = false;
    if ((GameConfig.repairCost > 0) && (GameProgress.getCash(true) < GameConfig.repairCost)) {
      PopupManager.createShortButtonPopup(GameUtils.replacePlaceholder(StringTable.getString(1638408), "$" + GameConfig.repairCost), StringTable.getString(1638405), new MutableInt(GameConfig.repairCost - GameProgress.getCash(true)), 0, true, 85);

      button.setActive(false);
    } else {
      GameProgress.awardCash(-GameConfig.repairCost, false);
      resetTimer();
      requestState(4);
      // If the state is still 15 here, the overlays go, the action counted on breaking in
      // applyState is undone and the session's broken flag is cleared.
      if (this.state == 15) {
        releaseSprites();
        GameProgress.undoAction(1);
        TaskQueue.getSession().setBroken(TaskQueue.getSessionState(), getId(), false);
      }
      if ((built) && (!GameProgress.paused)) {
        built = false;
      }
      Vector3 temp_coords = sprite.getMin();
      if (GameConfig.repairRewardXp > 0) {
        // The spawn count is capped at maxLevel, while the full reward amount is still passed
        // along.
        ProjectileSpawner.spawn(temp_coords, Math.min(GameConfig.repairRewardXp, GameConfig.maxLevel), 1, GameConfig.repairRewardXp);
        PMiPSP.EventXPGained(GameConfig.repairRewardXp, StringTable.getString(config.itemId) + " Repaired", GameProgress.getLevel());
      }if (GameConfig.repairRewardCash > 0) {
        ProjectileSpawner.spawn(temp_coords, Math.min(GameConfig.repairRewardCash, GameConfig.maxLevel), 2, GameConfig.repairRewardCash);
        PMiPSP.EventEarnedFreeCredits(GameConfig.repairRewardCash, StringTable.getString(config.itemId) + " Repaired");
      }
      result = true;
    }
    return result;
  }

  /**
   * Breaks a ride that is operating: requests state 15 and marks its id broken in the current
   * session. In any other state it does nothing.
   */
  public final void startCycle()
  {
    if (isOperating()) {
      requestState(15);
      TaskQueue.getSession().setBroken(TaskQueue.getSessionState(), getId(), true);
    }
  }

  /**
   * States 4, 24, 25, 26 and 29 count as operating; 27 and 15 do not. applyState keeps activeCount
   * from this test.
   */
  public final boolean isOperating() {
    return (this.state == 25) || (this.state == 4) || (this.state == 24) || (this.state == 26) || (this.state == 29);
  }


  public final int getItemIndex()
  {
    return itemIndex;
  }

  /**
   * Waiting means state 4 with at least one seat still free.
   */
  public final boolean isWaitingForRiders() {
    return (this.state == 4) && (!isFull());
  }

  /**
   * typeCode 525 gives −5; every other type gives +5.
   */
  public final float getOffsetX() {
    return ((RideItem)config).typeCode == 525 ? -5.0F : 5.0F;
  }

  /**
   * Randomizes each seated rider's countdown at most once per loop, until state 25 is entered
   * again.
   */
  public final void stopAllRiders() {
    int i = 0;
    if (!ridersStopped) {
      for (i = 0; i < riders.length; i++) {
        if (riders[i] != null) {
          riders[i].randomizeCountdown();
        }
      }
      ridersStopped = true;
    }
  }

  @Override
  public final int getTypeId() {
    return 3;
  }

  /**
   * Turns a request for 25 made in state 20 into 4. A request for 29 with nobody seated first
   * boards free wanderers, then the request passes to the base.
   */
  @Override
  public final void requestState(int state)
  {
    int i = 0;
    if ((state == 25) && (getState() == 20)) {
      state = 4;
    }
    switch (state) {
    case 29:
      RideItem rideItem = (RideItem)config;
      if (occupiedSlots <= 0) {
        // With priority 0 the first ten global wanderer slots are filled or reused, moved to the
        // bottom-middle tile and given cleared paths. On a 20 × 15 map this is tile (10, 14),
        // pixel (320, 448).
        if (StoreDefaults.priority == 0) {
          for (int i2 = 0; i2 < 10; i2++) {
            if (normal.dk.progressivemedia.skeleton.flow.GameConfig.wanderers[i2] == null) {
              normal.dk.progressivemedia.skeleton.flow.GameConfig.wanderers[i2] = new Wanderer();
            }
            int tempX = GameMap.mapWidth / 2;
            int tempY = GameMap.mapHeight - 1;
            Point2 tempPosition = new Point2(tempX * 32, tempY * 32);
            normal.dk.progressivemedia.skeleton.flow.GameConfig.wanderers[i2].setPosition((int)tempPosition.x, (int)tempPosition.y);
            normal.dk.progressivemedia.skeleton.flow.GameConfig.wanderers[i2].clearPath();
          }
        }
        // Boards each fixed, non-busy wanderer until seats reach slotCount. addChild requests 24
        // when the last seat fills, so that request runs before the 29 below.
        for (i = 0; i < normal.dk.progressivemedia.skeleton.flow.GameConfig.wanderers.length; i++)
          if ((normal.dk.progressivemedia.skeleton.flow.GameConfig.wanderers[i] != null) && (normal.dk.progressivemedia.skeleton.flow.GameConfig.wanderers[i].isFixed()) && (!normal.dk.progressivemedia.skeleton.flow.GameConfig.wanderers[i].isBusy()))
          {
            addChild(normal.dk.progressivemedia.skeleton.flow.GameConfig.wanderers[i]);

            if (occupiedSlots == rideItem.slotCount) {
              break;
            }
          }
      }
    }
    super.requestState(state);
  }

  @Override
  protected final void applyState(int state)
  {
    // This must run before this.state changes. The matching increment at the end uses the new
    // state.
    if (isOperating()) {
      activeCount -= 1;
    }
    // Leaving state 15 clears the sprite layer and disposes the repair button.
    switch (this.state) {
    case 15:
      sprite.updateLayer();
      if (button != null) {
        button.dispose();
        button = null;
      }
      break;
    }

    switch (state)
    {
    case 4:
      phaseTimer = 0;
      break;
    // States 5 and 18 let riders walk off when a walk animation exists; state 6 discards them at
    // once.
    case 5:
    case 18:
      phaseTimer = 0;
      removeRiders(false, false);
      break;
    case 6:
      phaseTimer = 0;
      removeRiders(false, true);
      break;
    // Breaking posts a script event, records an action that tryRepair undoes, and unloads riders.
    // The overlays are built only if absent; only sprites[0] is attached here, and update attaches
    // the rest in turn.
    case 15:
      ScriptQueue.addWithParam(-25378, getId());
      GameProgress.recordAction(1);
      removeRiders(false, false);
      if (sprites == null) {
        sprites = new Actor[12];
        spriteLayers = new MaterialModifier[12];
        for (int i2 = 0; i2 < 12; i2++) {
          sprites[i2] = new Actor();
          sprites[i2].playWithBlend(477, false, 0.0F, 1);
          sprites[i2].body.setVisible(true);
          spriteLayers[i2] = new MaterialModifier(null);
          spriteLayers[i2].absorb(sprites[i2].body);
          spriteLayers[i2].setLayer(-1291845633);
        }

        sprites[0].playLoopEx(110, 0, false);
        sprites[0].getLayer().setVisible(true);
        sprites[0].attachTo(sprite.body);
        spinTimer = 0;
      }
      // A new button is made on each entry to state 15.
      button = new AnimatedButton(false, null, 215, 210, 210, 210, 0, 0);

      button.setPosition(getSpritePoint());
      button.setColorAt(1, 0, 82);
      break;
    case 24:
      lastFrameCount = 0;
      RideItem rideItem = (RideItem)config;
      // Without an enter animation the ride goes straight to state 25.
      if (rideItem.enterAnimId != -1)
        playAnimation(rideItem.enterAnimId, 0, false, false);
      else
        requestState(25);
      break;
    case 25:
      rideItem = (RideItem)config;
      // In meter mode the loop speed comes from the meter's value. Otherwise it uses the frame
      // count saved when the entering state ended.
      int speedFactor = lastFrameCount;
      if ((this.state == 29) && (sprite.getLayer() != null)) {
        speedFactor = sprite.getLayer().getLoopedFrame();
      }
      if (rideItem.loopAnimId != -1) {
        playAnimation(rideItem.loopAnimId, speedFactor, false, false);
      }
      ridersStopped = false;
      break;
    case 26:
      rideItem = (RideItem)config;
      // Without an exit animation the ride goes straight to state 27.
      if (rideItem.exitAnimId != -1) {
        playAnimation(rideItem.exitAnimId, lastFrameCount, false, false);
      } else {
        requestState(27);
      }break;
    case 27:
      sprite.updateLayer();
      phaseTimer = 0;
    }

    super.applyState(state);

    // Quest notification for state 19 comes after the base has applied the state.
    if (state == 19) {
      QuestManager.notifyEventB((RideItem)config, this);
    }
    if (isOperating())
      activeCount += 1;
  }

  /**
   * instant true discards riders at once. false lets them walk off when the ride has a walk
   * animation, otherwise they are ejected.
   */
  @Override
  public final void setFocused(boolean instant)
  {
    removeRiders(false, instant);
  }

  /**
   * Registers the ride, then after the base enqueue sends the type and scale to scripts and
   * quests.
   */
  @Override
  public final void enqueue() {
    normal.dk.progressivemedia.skeleton.flow.GameConfig.register(this);
    super.enqueue();
    ScriptQueue.dispatchEvent(config.typeCode, config.scale);
    QuestManager.notifyStateB((RideItem)config);
  }

  /**
   * Adds the config's riding value to lastMayhemState before the base cancel, then logs the
   * upgrade.
   */
  @Override
  protected final void cancel() {
    Ride ride = (Ride)config;
    StoreDefaults storeDefaults = normal.dk.progressivemedia.skeleton.flow.GameConfig.storeDefaults;
    storeDefaults.lastMayhemState += ride.riding;
    super.cancel();
    GameLog.log(new LogEntry(1L, "Upgraded ride"));
  }

  /**
   * Draws five debug lines from logY, each lineHeight[12] apart, and returns the y below the last.
   * With line height 10 and logY 0 it returns 50.
   */
  @Override
  public final int logTileInfo(int logY) {
    Point2 entrance = getTilePosition();
    Point2 size = getLocation();
    GraphicsCanvas.drawString(2, logY, "Ride:", 0);
    int correct_y = logY + FontMetrics.lineHeight[12];
    GraphicsCanvas.drawString(2, correct_y, "dimensions -> " + (int)size.x + ", " + (int)size.y, 0);
    logY = correct_y + FontMetrics.lineHeight[12];
    GraphicsCanvas.drawString(2, logY, "position -> " + tileX + ", " + tileY, 0);
    correct_y = logY + FontMetrics.lineHeight[12];
    GraphicsCanvas.drawString(2, correct_y, "entrance -> " + entrance.x + ", " + entrance.y, 0);
    logY = correct_y + FontMetrics.lineHeight[12];
    GraphicsCanvas.drawString(2, logY, "buildingState -> " + this.state, 0);
    logY += FontMetrics.lineHeight[12];
    return logY;
  }

  /**
   * Adds bonus and the level bonus to storeDefaults. refreshView subtracts the same two amounts,
   * so the two methods must stay paired.
   */
  @Override
  protected final void finishConstruction() {
    GameLog.log(new LogEntry(1L, "Built ride"));
    StoreDefaults storeDefaults = normal.dk.progressivemedia.skeleton.flow.GameConfig.storeDefaults;
    storeDefaults.lastMayhemState += bonus;
    storeDefaults = normal.dk.progressivemedia.skeleton.flow.GameConfig.storeDefaults;
    storeDefaults.scaleY += getBonusForLevel(config.scale);
    super.finishConstruction();
  }

  /**
   * Removes this ride's share added by finishConstruction or load before the base refresh.
   */
  @Override
  public final void refreshView() {
    StoreDefaults localStoreDefaults;
    localStoreDefaults = normal.dk.progressivemedia.skeleton.flow.GameConfig.storeDefaults;
    localStoreDefaults.lastMayhemState -= bonus;
    localStoreDefaults = normal.dk.progressivemedia.skeleton.flow.GameConfig.storeDefaults;
    localStoreDefaults.scaleY -= getBonusForLevel(config.scale);
    super.refreshView();
  }

  /**
   * Runs the base update, seats queued riders and ejects walkers whose animations report frames,
   * and updates the animator, with meter mode only in 29. It then handles the current state and
   * returns the base result.
   */
  @Override
  public final int update() {
    boolean bool = true;
    int result = super.update();
    RideItem rideItem = (RideItem)config;
    Wanderer wanderer;
    if (rideItem.queueAnimId != -1) {
      for (int i = 0; i < rideItem.slotCount; i++) {
        wanderer = queuedRiders[i];
        if ((wanderer != null) && (wanderer.getSkin().getFrameCount() != 0)) {
          queuedRiders[i] = null;
          placeRider(wanderer, i);
        }
      }
    }
    if (rideItem.walkAnimId != -1) {
      for (int i = 0; i < rideItem.slotCount; i++) {
        wanderer = walkingRiders[i];
        if ((wanderer != null) && (wanderer.getSkin().getFrameCount() != 0)) {
          walkingRiders[i] = null;
          ejectRider(wanderer);
        }
      }
    }
    animator.update(this.state == 29);
    switch (this.state)
    {
    case 4:
      // The boarding timer runs only while someone is seated and nobody still queues. After 5000
      // ms, or once full, the ride enters, but types 421, 423, 509 and 516 also wait for sprite
      // frames.
      if ((occupiedSlots > 0) && (queuedCount <= 0))
        phaseTimer = ((int)(phaseTimer + GameMain.activeDelta));
      if (rideItem.queueAnimId != -1) {
        advanceRiders();
      }
      tryConsumeItem();
      if ((phaseTimer >= 5000) || (isFull()))
      {
        if ((config.typeCode == 421) || (config.typeCode == 423) || (config.typeCode == 509) || (config.typeCode == 516))
        {
          if (sprite.getFrameCount() > 0) {
            requestState(24);
          }
        }
        else requestState(24);
      }

      break;
    case 15:
      // sprites[0] follows spinTimer. Once it reports a frame count, spinTimer is set to that
      // count. Its fade uses the length of animation 110.
      spinTimer = ((int)(spinTimer + GameMain.activeDelta));
      sprites[0].setLayerFrame(spinTimer);
      int loop = sprites[0].getFrameCount();
      if (loop != 0) {
        spinTimer = loop;
        sprites[0].setLayerFrame(spinTimer);
      }
      loop = PageCache.slotBytes(110);
      spriteLayers[0].setLayer(fadeColor(spinTimer, loop));
      // each following sprite starts 330 ms after the previous one
      int frame = spinTimer + 165;
      // Sprite i uses spinTimer + 165 − 330 × i. With spinTimer 1000, i = 1 gets 835, i = 2 gets
      // 505, i = 3 gets 175, and i = 4 gets −155, so it stays detached.
      for (int i = 1; i < 12; i++) {
        if ((i & 0x1) == 1) {
          loop = PageCache.slotBytes(111);
        }
        frame -= 330;
        SceneNode parent = sprites[i].getParent();
        if ((frame >= 0) && (parent == null))
        {
          // Odd sprites play animation 111 and attach only once their frame passes 330, fading
          // from frame − 330. Even sprites play 110 and attach from frame 0.
          if (((((i & 0x1) == 1) && (frame > 330)) || (((i & 0x1) == 0) && (frame >= 0))) && (parent == null)) {
            sprites[i].attachTo(sprite.body);
            if ((i & 0x1) == 1) {
              sprites[i].playLoopEx(111, frame, false);
              spriteLayers[i].setLayer(fadeColor(frame - 330, loop));
            }
            else
            {
              sprites[i].playLoopEx(110, frame, false);
              spriteLayers[i].setLayer(fadeColor(frame, loop));
            }
          }
        }
        else
        {
          // Once attached, a sprite's frame wraps into 0..loop−1 on each update.
          sprites[i].setLayerFrame(GameUtils.wrapIntRange(frame, 0, loop - 1));
          if ((i & 0x1) == 1) {
            spriteLayers[i].setLayer(fadeColor(GameUtils.wrapIntRange(frame - 330, 0, loop - 1), loop));
          }
          else
          {
            spriteLayers[i].setLayer(fadeColor(GameUtils.wrapIntRange(frame, 0, loop - 1), loop));
          }
        }
      }
      // A base result of 0 triggers a repair attempt each update while broken.
      if (result == 0) {
        tryRepair();
      }
      if (!tryConsumeItem()) {
        sprite.updateLayer();
      }
      break;
    case 20:
      // Uses the same per-type loops as tryConsumeItem, but clears the layer while the sprite has
      // no frames.
      if(config.typeCode == 421) {
        if (sprite.getFrameCount() > 0) {
          sprite.playLoop(43);
        } else {
          sprite.updateLayer();
        }
      } else if(config.typeCode == 423) {
        if (sprite.getFrameCount() > 0) {
          sprite.playLoop(45);
        } else {
          sprite.updateLayer();
        }
      } else if(config.typeCode == 509) {
        if (sprite.getFrameCount() > 0) {
          sprite.playLoop(145);
        } else {
          sprite.updateLayer();
        }
      } else if(config.typeCode == 516) {
        if (sprite.getFrameCount() > 0) {
          sprite.playLoop(153);
        } else {
          sprite.updateLayer();
        }
      } else {
        sprite.updateLayer();
      }

      break;
    case 24:
      // Entering ends once the sprite reports frames, and that count becomes the loop's start
      // value.
      tryStartAmbient();
      lastFrameCount = sprite.getFrameCount();
      if (lastFrameCount != 0)
        requestState(25);
      break;
    case 25:
      // Types 429 and 430 switch the first seated rider to frameId once the looped frame reaches
      // 8094.
      if (((config.typeCode == 429) || (config.typeCode == 430)) && (sprite.getLayer().getLoopedFrame() >= 8094) && (riders[0] != null)) {
        riders[0].setKind((short)rideItem.frameId);
      }
      phaseTimer = ((int)(phaseTimer + GameMain.activeDelta));
      // When cooldown drops below zero, it refills with 3000 to 6000 ms and a ride sound plays.
      cooldown -= (float)GameMain.activeDelta;
      if (cooldown < 0.0F) {
        cooldown = GameUtils.randomRange(3000, 6000);
        triggerSound(true);
      }
      tryStartAmbient();
      if (frameData != null) {
        advanceRiders();
      }
      lastFrameCount = sprite.getFrameCount();
      if (lastFrameCount != 0) {
        requestState(26);
      }break;
    case 26:
      tryStartAmbient();
      lastFrameCount = sprite.getFrameCount();
      if (lastFrameCount != 0)
        requestState(27);
      break;
    case 27:
      phaseTimer = ((int)(phaseTimer + GameMain.activeDelta));
      if (rideItem.walkAnimId != -1) {
        advanceRiders();
      }
      // Every 1000 ms the riders are taken off. The sound is scheduled only when fewer than 2
      // seats are occupied. Walkers are no longer counted, so waiting can resume while they still
      // walk.
      if (phaseTimer >= 1000) {
        removeRiders((occupiedSlots >= 2 ? false : bool), false);
        phaseTimer = 0;
      }
      tryConsumeItem();
      if (occupiedSlots == 0)
        requestState(4);
      break;
    case 29:
      // Meter mode seeks the sprite loop to the animator's step plus index, and returns to the
      // normal loop when the animator reports active.
      if (animator.getSpeedFactor() > 0.25F) {
        tryStartAmbient();
      }
      if (frameData != null) {
        advanceRiders();
      }
      int value = animator.getStep();
      sprite.getLayer().seek(value + animator.getIndex());
      if (animator.isActive()) {
        requestState(25);
      }
    }
    return result;
  }

  @Override
  public final void updateAnimation() {
    super.updateAnimation();
  }

  /**
   * A broken ride is never locked.
   */
  @Override
  public final boolean isLocked() {
    return (super.isLocked()) && (this.state != 15);
  }

  /**
   * True for a base upgrade or for states 24 to 29 listed here, but never in state 15.
   */
  @Override
  public final boolean isUpgrading() {
    return ((super.isUpgrading()) || (this.state == 25) || (this.state == 24) || (this.state == 26) || (this.state == 27) || (this.state == 29)) && (this.state != 15);
  }

  /**
   * Requests 6 to discard all riders, frees the overlays, slots and animator, and unregisters.
   * Each release checks for null first.
   */
  @Override
  public final void sell()
  {
    super.sell();
    requestState(6);
    if (sprites != null) {
      releaseSprites();
    }
    if (riders != null) {
      for (int i = 0; i < riders.length; i++)
        riders[i] = null;
    }
    if (queuedRiders != null) {
      for (int i = 0; i < queuedRiders.length; i++) {
        queuedRiders[i] = null;
      }
    }
    if (walkingRiders != null) {
      for (int i = 0; i < walkingRiders.length; i++) {
        walkingRiders[i] = null;
      }
    }
    if (animator != null) {
      animator.release();
      animator = null;
    }
    normal.dk.progressivemedia.skeleton.flow.GameConfig.unregister(this);
  }
}
