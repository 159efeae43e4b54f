/*
 * Runs a shop building: while placed or loaded it adds its capacity, tier bonus and points to the
 * park totals, and it removes them again in refreshUi. Walkers are queued in workQueue by attachTo
 * and paused there. update releases them one at a time, oldest first, through dispatchNextItem
 * after a timed wait. Shops whose config.subObjects is 564 also get an effect model and a bitmask
 * of free visit slots. Each slot places a waiting walker at a node of the building's skeleton.
 */
package xlarge.dk.progressivemedia.skeleton.territory;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.scene.AnimEventNode;
import xlarge.dk.progressivemedia.scene.Component;
import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.scene.SceneNode;
import xlarge.dk.progressivemedia.scene.Timeline;
import xlarge.dk.progressivemedia.scene.TimelineEvent;
import xlarge.dk.progressivemedia.skeleton.GameLog;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.LogEntry;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.entity2.Ride;
import xlarge.dk.progressivemedia.skeleton.entity2.Sign;
import xlarge.dk.progressivemedia.skeleton.entity2.Track;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.particle.QuestManager;
import xlarge.dk.progressivemedia.skeleton.particles.EffectTrigger;
import xlarge.dk.progressivemedia.skeleton.requests.EntityInstance;
import xlarge.dk.progressivemedia.skeleton.tutorial.ScriptManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;
import xlarge.dk.progressivemedia.skeleton.particle.territory.Building;

public final class ShopBuilding extends Building
{
  @Override
  public final void loadConfig(Ride config, int section, int row, boolean stopIfTutorial)
  {
    super.loadConfig(config, section, row, stopIfTutorial);
    Track cfg = (Track)config;
    shopLevel = cfg.endIndex;
    workQueue = new ObjectList(15);
    if ((!stopIfTutorial) && (shopLevel == 2))
    {
      shopIndex = (nextShopIndex++);
    }
    // A segmentCount of -1 means there is no frame set to load.
    if (cfg.segmentCount != -1)
    {
      loadFrames(cfg.segmentCount);
    }
  }
  
  /**
   * Selects the given tile frame. Then, on one AnimEventNode, it pushes a TimelineEvent for each
   * path node, firing at the matching pathWeights entry. pathNodes and pathWeights are read with
   * the same index, so pathWeights needs at least as many entries.
   */
  private void loadFrames(int frameIndex)
  {
    selectTile(frameIndex, 0, true, false);
    Track shopConfig = (Track)config;
    if (shopConfig.pathNodes.length > 0)
    {
      AnimEventNode node = new AnimEventNode(animation.getController());
      for (int i = 0; i < shopConfig.pathNodes.length; i++)
      {
        Timeline timeline = node.getTimeline();
        Component listener = new EffectTrigger(shopConfig.pathNodes[i], animation);
        float position = shopConfig.pathWeights[i];
        TimelineEvent event = new TimelineEvent(listener, position, 2);
        timeline.events.push(event);
        listener.behavior = timeline;
        timeline.finished = false;
      }
    }
    // Resets the public frame index to -1 after every frame load.
    this.frameIndex = -1;
  }
  
  @Override
  public final void onStateChanged(Sign sign, int slotIndex)
  {
    // Reacts only when the unit type of this slot's theme matches slotIndex.
    if (GameMap.findThemeSlotById(GameMap.findRideSlotById(slot).getTileIndex()).getUnitType() != slotIndex) {
      return;
    }
    // A sign value outside the four cases keeps 0, which setEffectAnim treats as its default
    // animation.
    int effectType = 0;
    switch (sign.subObjects)
    {
    case 355: 
      effectType = 3;
      break;
    case 350: 
      effectType = 2;
      break;
    case 340: 
      effectType = 5;
      break;
    case 360: 
      effectType = 6;
      break;
    }
    setEffectAnim(effectType);
  }
  
  private void setEffectAnim(int effectType)
  {
    // Only buildings whose config.subObjects is 564 have an effect model, and every other shop
    // ignores the call. The model is created on first use. After that it is detached and reset, so
    // each call starts from a clean model.
    if (config.subObjects == 564)
    {
      if (effectAnim == null) {
        effectAnim = new Model();
      } else {
        effectAnim.detach();
        effectAnim.reset();
      }
      switch (effectType)
      {
      case 2: 
        effectAnim.play(566);
        break;
      case 5: 
        effectAnim.play(568);
        break;
      case 3: 
        effectAnim.play(565);
        break;
      case 6: 
        effectAnim.play(569);
        break;
      default: 
        effectAnim.play(567);
      }
      // After the effect clip, the building's own config.subObjects id is also played on the
      // model.
      effectAnim.play(config.subObjects);
    }
  }
  
  @Override
  public final void detach()
  {
    // The effect model is cleared before the queue is drained.
    if (effectAnim != null)
    {
      effectAnim.detach();
      effectAnim.reset();
    }
    // Queued walkers are released, with their slot bits, before the base class detaches.
    while (workQueue.size() > 0)
    {
      dispatchNextItem();
    }
    super.detach();
    workQueue.clear();
  }
  
  /**
   * Queues the walker and pauses it until dispatchNextItem releases it. The queue size is not
   * checked here, and callers gate it with canAcceptWorker.
   */
  public final void attachTo(WanderingMob model)
  {
    workQueue.push(model);
    model.mobFlags |= WanderingMob.FLAG_PAUSED;
    if (564 == config.subObjects)
    {
      // pick a random slot whose bit is not yet taken
      int frameIndex;
      // Draws random numbers until it finds a bit that is clear in usedSlots. For example, a draw
      // of 3 with bit 3 taken is drawn again, and a free 3 sets bit 8 (1 << 3).
      for (frameIndex = MathUtils.randomInRange(0, 16); (usedSlots & 1 << frameIndex) != 0; frameIndex = MathUtils.randomInRange(0, 16)) {}
      usedSlots |= 1 << frameIndex;
      // variant records the bit so that dispatchNextItem can clear it later.
      model.variant = ((byte)frameIndex);
      // From here frameIndex is one-based: a slot of 3 becomes 4, which picks sprite 3997 and the
      // skeleton node visLocIds[3].
      frameIndex++;
      short spriteId;
      switch (frameIndex)
      {
      case 1: 
      case 4: 
      case 7: 
      case 15: 
        spriteId = 3997;
        break;
      case 2: 
      case 5: 
      case 9: 
      case 11: 
      case 12: 
      case 14: 
      case 17: 
        spriteId = -19032;
        break;
      case 3: 
      case 6: 
      case 8: 
      case 10: 
      case 13: 
      case 16: 
      default: 
        spriteId = 18794;
      }
      model.setSpriteId(spriteId);
      model.speed = 1000000.0F;
      SceneNode node = animation.skeleton.findById(Model.visLocIds[(frameIndex - 1)]);
      // The walker is placed at the node only when that node exists in the skeleton. Otherwise its
      // rest state is cleared.
      if (node != null)
      {
        model.setRestState(node);
        // fromPos and targetPos are both set to the new position, so the walker does not move
        // while it waits.
        model.moveTo(-16.0F, -16.0F);
        model.fromPos.set(model.getPosition());
        model.targetPos.set(model.getPosition());
        model.getSprite().setPosition(0.0F, 0.0F, 0.0F);
        model.getSprite().scale(0.0F, 0.0F, 0.0F);
        model.getSprite().translate(model.turnScale, model.turnScale, model.turnScale);
      }
      else
      {
        model.setRestState((SceneNode)null);
      }
    }
  }
  
  /**
   * Releases the oldest queued walker. For a 564 shop it moves the walker from its slot to the
   * building centre, converting tiles to pixels at 32 per tile. It frees the walker's slot bit and
   * sets a target one tile away, in the direction opposite getHeight(). Other shops turn the
   * walker round and extend its current target by one tile.
   */
  private void dispatchNextItem()
  {
    if (workQueue.size() > 0)
    {
      WanderingMob model = (WanderingMob)workQueue.get(0);
      if (564 == config.subObjects)
      {
        model.moveTo(getCenter().x * 32.0F, getCenter().y * 32.0F);
        model.setFacing(GameMap.oppositeDirectionBits[getHeight()]);
        
        model.setRestState(ParkSession.cameraController);
        model.setSpriteByName("walkAnim2");
        
        // release the slot held by this walker
        usedSlots &= (1 << model.variant ^ 0xFFFFFFFF);
        model.variant = -1;
        
        model.fromPos.set(model.getPosition());
        Vector2 offset = GameMap.directionOffset(GameMap.oppositeDirectionBits[getHeight()]);
        offset.x *= 32.0F;
        offset.y *= 32.0F;
        model.targetPos.set(model.getPosition());
        model.targetPos.add(offset);
      }
      else
      {
        Vector2 offset = GameMap.directionOffset(GameMap.oppositeDirectionBits[model.facing]);
        offset.x *= 32.0F;
        offset.y *= 32.0F;
        model.fromPos.set(model.targetPos);
        model.targetPos.add(offset);
        model.setFacing(GameMap.oppositeDirectionBits[model.facing]);
      }
      model.setSprite(this);
      // Movement restarts from the beginning, the pause flag is cleared, and stepTimer is reset so
      // the next walker waits its full interval.
      model.moveProgress = 0.0F;
      model.mobFlags &= (WanderingMob.FLAG_PAUSED ^ 0xFFFFFFFF);
      workQueue.removeAt(0);
      stepTimer = 0;
    }
  }
  
  @Override
  public final void load(EntityInstance data)
  {
    super.load(data);
    ParkSession.addBuilding(this);
    Track cfg = (Track)config;
    // Capacity grows linearly with level: with baseCapacity 10, capacityPerLevel 5 and level 2,
    // this adds 20. The same sum is stored in capacity so that refreshUi can subtract exactly what
    // was added.
    ParkSession.park.shopCapacity += cfg.baseCapacity + cfg.capacityPerLevel * level;
    ParkSession.park.shopTierBonus += getLevelBonus(config.level);
    ParkSession.park.points += cfg.seatIndexes[level];
    capacity = (cfg.baseCapacity + cfg.capacityPerLevel * level);
    baseCredits = cfg.seatIndexes[level];
    baseXp = cfg.queueTimes[level];
    basePaidCredits = cfg.loadCounts[level];
    // load makes its own queue, because a loaded shop may not have gone through loadConfig.
    workQueue = new ObjectList(15);
    if (564 == config.subObjects) {
      setEffectAnim(GameMap.findRideSlotById(slot).getAnimationFrame());
    }
    if (cfg.segmentCount != -1) {
      loadFrames(cfg.segmentCount);
    }
  }
  
  @Override
  public final boolean matchesType(int type)
  {
    return (type == 4) || (super.matchesType(type));
  }
  
  public static int getFootprint()
  {
    return 4;
  }
  
  public final Track getTrack()
  {
    return (Track)config;
  }
  
  /**
   * Accepts a walker only in state 4, and only while fewer than 15 are queued.
   */
  public final boolean canAcceptWorker()
  {
    return (state == 4) && (workQueue.size() < 15);
  }
  
  public final int getCounter()
  {
    return remainingTime;
  }
  
  @Override
  public final void onActivated(boolean on)
  {
    // Every queued walker is released each time, whatever the value of the flag.
    while (workQueue.size() > 0) {
      dispatchNextItem();
    }
  }
  
  @Override
  public final int getType()
  {
    return 4;
  }
  
  @Override
  public final void registerSlot()
  {
    ParkSession.addBuilding(this);
    super.registerSlot();
    ScriptManager.notifyAll(config.subObjects, config.level);
    QuestManager.dispatchFEventAlt((Track)config);
    if (564 == config.subObjects) {
      setEffectAnim(GameMap.findRideSlotById(slot).getAnimationFrame());
    }
  }
  
  @Override
  public final void finishMoving(boolean isMoving)
  {
    super.finishMoving(isMoving);
    if (564 == config.subObjects) {
      setEffectAnim(GameMap.findRideSlotById(slot).getAnimationFrame());
    }
  }
  
  @Override
  protected final void cancelAction()
  {
    Ride ride = (Ride)config;
    super.cancelAction();
    // Adds one level's worth of capacity, and the difference in seatIndexes between level and
    // level - 1. This uses level as it stands after super.cancelAction, so level must be at least
    // 1 here.
    ParkSession.park.shopCapacity += ride.capacityPerLevel;
    ParkSession.park.points += (ride.seatIndexes[level] - ride.seatIndexes[(level - 1)]);
    GameHud.updateRotation();
    GameLog.log(new LogEntry(1L, "Upgraded Shop"));
  }
  
  private static float getLevelBonus(int level)
  {
    // Bonus by config level: 4 gives 1.25, 6 gives 2.5, 16 gives 3.5, and any other level gives 0.
    switch (level)
    {
    case 4: 
      return 1.25F;
    case 6: 
      return 2.5F;
    case 16: 
      return 3.5F;
    }
    return 0.0F;
  }
  
  @Override
  protected final void completeBuild()
  {
    // Adds the stored capacity, bonus and credits. refreshUi subtracts the same three values, so
    // each pair must stay symmetric.
    ParkSession.park.shopCapacity += capacity;
    ParkSession.park.shopTierBonus += getLevelBonus(config.level);
    ParkSession.park.points += baseCredits;
    super.completeBuild();
    GameLog.log(new LogEntry(1L, "Built shop"));
  }
  
  @Override
  public final void refreshUi()
  {
    ParkSession.park.shopCapacity -= capacity;
    ParkSession.park.shopTierBonus -= getLevelBonus(config.level);
    ParkSession.park.points -= baseCredits;
    super.refreshUi();
  }
  
  @Override
  protected final void setState(int state)
  {
    super.setState(state);
    if (state == 19) {
      QuestManager.dispatchFEventWithData((Track)config, this);
    }
  }
  
  /**
   * Draws debug text lines starting at y, each one advancing by the ascent of font 12, and returns
   * the y below the last line.
   */
  @Override
  public final int computeTileOffset(int y)
  {
    Vector2 anchor = getAnchor();
    Graphics.drawText(2, y, "Shop:", 0);y += Font.ascent[12];
    Graphics.drawText(2, y, "dimensions -> " + (int)anchor.x + ", " + (int)anchor.y, 0);y += Font.ascent[12];
    Graphics.drawText(2, y, "position -> " + tileX + ", " + tileY, 0);y += Font.ascent[12];
    Graphics.drawText(2, y, "queueLength -> " + workQueue.size(), 0);y += Font.ascent[12];
    return y;
  }
  
  @Override
  public final void createDecorEffect(int index)
  {
    super.createDecorEffect(index);
    // Re-applies the effect from the sign that owns this slot's theme, if that theme has an owner.
    Territory theme = GameMap.findThemeSlotById(GameMap.findRideSlotById(slot).getTileIndex());
    if (theme.owner != null) {
      onStateChanged((Sign)theme.owner.config, theme.getUnitType());
    }
  }
  
  @Override
  public final boolean canDemolish()
  {
    return super.canDemolish();
  }
  
  @Override
  public final void sell()
  {
    super.sell();
    ParkSession.removeBuilding(this);
  }
  
  @Override
  public final int update()
  {
    int flags = super.update();
    // All of the timing below runs only in state 4.
    switch (state)
    {
    case 4: 
      tryAssignCache();
      if (workQueue.size() > 0)
      {
        // stepTimer adds up frameDelta while walkers are queued, and dispatchNextItem sets it back
        // to 0.
        stepTimer = ((int)(stepTimer + GameMain.frameDelta));
        // With exactly one walker queued, requestCache is called once after 750. autoStarted
        // blocks a repeat until the next dispatch.
        if ((workQueue.size() == 1) && (!autoStarted) && (stepTimer > 750))
        {
          requestCache(true);
          autoStarted = true;
        }
        // A walker is released after 7500 for 564 shops, and after 1500 for other shops.
        if (((564 == config.subObjects) && (stepTimer > 7500L)) || ((564 != config.subObjects) && (stepTimer > 1500L)))
        {
          dispatchNextItem();
          autoStarted = false;
        }
      }
      break;
    }
    return flags;
  }
  
  /**
   * This counter is shared by all shops and is never reset in this class.
   */
  private static int nextShopIndex = 0;
  public int shopLevel;
  private ObjectList workQueue;
  private boolean autoStarted = false;
  public int shopIndex = -1;
  public int frameIndex = 0;
  public int idleTicks = 0;
  private Model effectAnim = null;
  /**
   * Bit n is set while slot n holds a queued walker.
   */
  private int usedSlots = 0;
}
