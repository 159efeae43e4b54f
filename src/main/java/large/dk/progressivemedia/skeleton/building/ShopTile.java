/*
 * Runs a shop building that holds a queue of up to 15 guests, pauses them, and releases them one
 * at a time after a fixed wait. update does the timed release; attach and releaseQueued move
 * guests in and out of the queue. For the 564 sub-object variant, each queued guest gets a free
 * slot from slotMask and is posed at a node of the shop model, and an upgrade animation follows
 * the territory level. load and completeBuild add the shop's values to the static ParkSettings
 * totals, and refresh removes the same amounts.
 */
package large.dk.progressivemedia.skeleton.building;

import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.scene.AnimEventNode;
import large.dk.progressivemedia.scene.AnimTimeline;
import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.scene.NodeRef;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.engine.scene.SceneNode;
import large.dk.progressivemedia.scene.TimedEvent;
import large.dk.progressivemedia.skeleton.GameLog;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.LogEntry;
import large.dk.progressivemedia.skeleton.attraction.Gate;
import large.dk.progressivemedia.skeleton.attraction.Path;
import large.dk.progressivemedia.skeleton.attraction.Ride;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game.ParkSettings;
import large.dk.progressivemedia.skeleton.game.QuestManager;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.particles.EffectTask;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.requests.PlacementData;
import large.dk.progressivemedia.skeleton.tutorial.ActionScheduler;
import large.dk.progressivemedia.skeleton.game.building.Building;

public final class ShopTile extends Building
{
    public int tier;
    /**
     * FIFO of guests being served, created in initialize and load with capacity 15, which matches
     * the limit in canEnqueue.
     */
    private ObjectList queue;
    /**
     * Set once the ambient effect has started for a lone queued guest, so it starts only once per
     * release cycle.
     */
    private boolean flushPending = false;
    public int shopId = -1;
    /**
     * Shared counter that gives distinct shopId values only to tier-2 shops that are not merged
     * into a group.
     */
    private static int nextShopId = 0;
    public int effectIndex = 0;
    public int bonusLevel = 0;
    private AnimatedModel upgradeModel = null;
    /**
     * One bit per occupied pose slot in the 564 variant; a guest's slot index is stored in its
     * heading so releaseQueued can clear that bit.
     */
    private int slotMask = 0;

    public static int getShopKind()
    {
        return 4;
    }

    /**
     * Maps a building width to its bonus: 4 gives 1.25, 6 gives 2.5, 16 gives 3.5, and any other
     * width gives 0. load, completeBuild and refresh use the same value so that the add and
     * subtract match.
     */
    private static float getTierBonus(int level)
    {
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

    /**
     * Only the 564 variant has an upgrade animation; any other building returns at once.
     */
    private void setUpgradeAnim(int eventType)
    {
        if (564 != buildingType.subObjects)
        {
            return;
        }
        if (upgradeModel == null)
        {
            upgradeModel = new AnimatedModel();
        }
        else
        {
            // An existing model is reused, so it is detached and cleared before it restarts.
            upgradeModel.detach();
            upgradeModel.clear();
        }
        switch (eventType)
        {
            case 2:
                upgradeModel.start(566);
                break;
            case 3:
                upgradeModel.start(565);
                break;
            case 5:
                upgradeModel.start(568);
                break;
            case 6:
                upgradeModel.start(569);
                break;
            // Event type 0, and any level not listed above, plays the base animation 567.
            default:
                upgradeModel.start(567);
                break;
        }
        upgradeModel.attachTo(sprite.head);
    }

    public final boolean canEnqueue()
    {
        // Guests can join only while the shop is in state 4 and fewer than 15 are waiting.
        return state == 4 && queue.size() < 15;
    }

    public final void attach(Guest walker)
    {
        queue.push(walker);
        // The stunned flag keeps the guest paused until releaseQueued clears it.
        walker.guestFlags |= Guest.FLAG_STUNNED;
        if (564 == buildingType.subObjects)
        {
            // pick a random slot that no queued walker holds yet
            int i;
            // Draws again until it finds a bit that is clear in slotMask, so no two queued guests
            // share a pose slot.
            for (i = CommonUtils.randomInRange(0, 16); (slotMask & (1 << i)) != 0; i = CommonUtils.randomInRange(0, 16))
            {
            }
            slotMask |= 1 << i;
            walker.heading = (byte) i;
            short sid = 0;
            // The skeleton id depends on the slot, so guests in different slots look different.
            switch (i + 1)
            {
                default:
                    sid = 18794;
                    break;
                case 1:
                case 4:
                case 7:
                case 15:
                    sid = 3997;
                    break;
                case 2:
                case 5:
                case 9:
                case 11:
                case 12:
                case 14:
                case 17:
                    sid = -19032;
                    break;
            }
            walker.setSkeletonId(sid);
            walker.scale = 1000000F;
            // The guest is placed at the model node tagged for its slot; with no such node, it is
            // detached from any animation node instead.
            SceneNode visNode = sprite.node.findByTag(AnimatedModel.visLocKeys[i]);
            if (visNode != null)
            {
                walker.setAnimation(visNode);
                walker.moveTo(-16F, -16F);
                // origin and target are both set to the current position, so the guest does not
                // walk while it is posed.
                walker.origin.set(walker.getPosition());
                walker.target.set(walker.getPosition());
                walker.getSkeleton().translate(0.0F, 0.0F, 0.0F);
                walker.getSkeleton().scale(0.0F, 0.0F, 0.0F);
                walker.getSkeleton().rotate(walker.sizeScale, walker.sizeScale, walker.sizeScale);
            }
            else
            {
                walker.setAnimation(null);
            }
        }
    }

    @Override
    public final void detach()
    {
        if (upgradeModel != null)
        {
            upgradeModel.detach();
            upgradeModel.clear();
        }
        // Effects and queued walkers are released before the base class disposes.
        while (queue.size() > 0)
        {
            releaseQueued();
        }
        super.detach();
        queue.clear();
    }

    @Override
    public final void initialize(Ride attraction, int tileX, int tileY, boolean mergeIntoGroup)
    {
        super.initialize(attraction, tileX, tileY, mergeIntoGroup);
        // The ride passed in must be a Path; the cast fails for any other type.
        Path path = (Path) attraction;
        tier = path.theme;
        queue = new ObjectList(15);
        // Only a new, stand-alone shop of theme 2 uses up a shopId; merged shops keep -1.
        if (!mergeIntoGroup && tier == 2)
        {
            shopId = nextShopId++;
        }
        // routeLength -1 means there are no workers, so no worker animation or timed effects are
        // set up.
        if (path.routeLength != -1)
        {
            spawnWorkers(path.routeLength);
        }
    }

    @Override
    public final void onEvent(Gate scenario, int attractionId)
    {
        // Finds the structure this shop occupies, then that structure's territory, and acts only
        // when the event is for that territory.
        Structure structure = GameMap.getRideSlotById(slot);
        Territory territory = GameMap.getThemeSlotById(structure.getBuildingId());
        if (territory.getBuildingId() != attractionId)
        {
            return;
        }
        // Maps the gate's sub-object to an event type: 350 to 2, 355 to 3, 340 to 5, 360 to 6, and
        // any other value keeps 0.
        int eventType = 0;
        switch (scenario.subObjects)
        {
            case 350:
                eventType = 2;
                break;
            case 355:
                eventType = 3;
                break;
            case 340:
                eventType = 5;
                break;
            case 360:
                eventType = 6;
                break;
        }
        setUpgradeAnim(eventType);
    }

    @Override
    public final boolean accepts(int other)
    {
        return other == 4 || super.accepts(other);
    }

    @Override
    public final int getKind()
    {
        return 4;
    }

    public final Path getAttraction()
    {
        return (Path) buildingType;
    }

    private void spawnWorkers(int workerKind)
    {
        // Starts the worker animation, then schedules one EffectTask per node id with its delay
        // taken from nodeCosts at the same index.
        animate(workerKind, 0, true, false);
        Path info = (Path) buildingType;
        if (info.nodeIds.length > 0)
        {
            AnimEventNode node = new AnimEventNode(sprite.getState());
            for (int ei = 0; ei < info.nodeIds.length; ei++)
            {
                AnimTimeline track = node.getTrack();
                NodeRef effect = new EffectTask(info.nodeIds[ei], sprite);
                float delay = info.nodeCosts[ei];
                TimedEvent ev = new TimedEvent(effect, delay, 2);
                track.events.push(ev);
                effect.node = track;
                track.finished = false;
            }
        }
        // -1 marks that the shop's effects are now driven by the scheduled track.
        effectIndex = -1;
    }

    @Override
    public final void load(PlacementData data)
    {
        super.load(data);
        StateInGame.addObject(this);
        Path info = (Path) buildingType;
        ParkSettings parkProfile = StateInGame.park;
        // Adds this shop's share to the park totals, for example index 10, count 5 and level 2 add
        // 20 to shopDraw; the same values are stored below so refresh can subtract them.
        ParkSettings.shopDraw += info.index + info.count * level;
        parkProfile = StateInGame.park;
        ParkSettings.shopBonus += getTierBonus(buildingType.width);
        parkProfile = StateInGame.park;
        ParkSettings.level += info.capacities[level];
        upgradeStep = info.index + info.count * level;
        baseCredits = info.capacities[level];
        baseXp = info.counts[level];
        basePaidCredits = info.timers[level];
        // The queue is created here too, because a loaded shop does not go through initialize.
        queue = new ObjectList(15);
        // For the 564 variant, the upgrade animation is matched to the current territory level of
        // the occupied structure.
        if (564 == buildingType.subObjects)
        {
            Structure structure = GameMap.getRideSlotById(slot);
            setUpgradeAnim(structure.getTerritoryLevel());
        }
        if (info.routeLength != -1)
        {
            spawnWorkers(info.routeLength);
        }
    }

    @Override
    protected final void setState(int newState)
    {
        super.setState(newState);
        // Entering state 19 reports this shop to the quest system.
        if (newState == 19)
        {
            QuestManager.dispatchEventFWithO((Path) buildingType, this);
        }
    }

    @Override
    public final void onModeChanged(boolean mode)
    {
        // A mode change sends every queued guest on its way at once.
        while (queue.size() > 0)
        {
            releaseQueued();
        }
    }

    @Override
    public final void updateMainSprite(int effectId)
    {
        super.updateMainSprite(effectId);
        Structure structure = GameMap.getRideSlotById(slot);
        Territory group = GameMap.getThemeSlotById(structure.getBuildingId());
        // When the territory has an owner, onEvent is called with the territory's own id, so its
        // id check always passes and the upgrade animation is refreshed.
        if (group.getOwnerRef() != null)
        {
            onEvent((Gate) group.getOwnerRef().buildingType, group.getBuildingId());
        }
    }

    @Override
    public final int update()
    {
        int result = super.update();
        switch (state)
        {
            case 4:
                startIdleEffect();
                if (queue.size() > 0)
                {
                    // phaseTimer counts the time since the last release, because releaseQueued
                    // resets it to 0.
                    phaseTimer += GameMain.effectiveDelta;
                    // With a single guest waiting, the ambient effect starts once after 750.
                    if (queue.size() == 1 && !flushPending && phaseTimer > 750)
                    {
                        startAmbientEffect(true);
                        flushPending = true;
                    }
                    // The 564 variant holds each guest for 7500 and the others for 1500 before the
                    // front guest is released.
                    if ((564 == buildingType.subObjects && phaseTimer > 7500) || (564 != buildingType.subObjects && phaseTimer > 1500))
                    {
                        releaseQueued();
                        flushPending = false;
                    }
                }
                break;
        }
        return result;
    }

    @Override
    public final void finishPlacement(boolean placed)
    {
        super.finishPlacement(placed);
        if (564 == buildingType.subObjects)
        {
            Structure structure = GameMap.getRideSlotById(slot);
            setUpgradeAnim(structure.getTerritoryLevel());
        }
    }

    @Override
    protected final void cancelUpgrade()
    {
        // super.cancelUpgrade runs first, so level below is the new level and must be at least 1.
        Ride info = (Ride) buildingType;
        super.cancelUpgrade();
        ParkSettings parkProfile = StateInGame.park;
        ParkSettings.shopDraw += info.count;
        parkProfile = StateInGame.park;
        // Adds only the capacity gained by the upgrade, for example capacities {5, 8} at new level
        // 1 add 3.
        ParkSettings.level = ParkSettings.level + info.capacities[level] - info.capacities[level - 1];
        GameScreen.updateScrollSpeed();
        GameLog.log(new LogEntry(1L, "Upgraded Shop"));
    }

    @Override
    public final void togglePlacement()
    {
        // The shop is registered with the game state before the base placement logic runs.
        StateInGame.addObject(this);
        super.togglePlacement();
        // Jobs and quests are told about this building's sub-object and width.
        ActionScheduler.updateJobs(buildingType.subObjects, buildingType.width);
        QuestManager.reportEventF((Path) buildingType);
        if (564 == buildingType.subObjects)
        {
            Structure structure = GameMap.getRideSlotById(slot);
            setUpgradeAnim(structure.getTerritoryLevel());
        }
    }

    @Override
    public final int drawDebugInfo(int pY)
    {
        Vector2 dims = getAnchor();
        TextRenderer.drawText(2, pY, "Shop:", 0);
        pY += FontTable.glyphHeight[12];
        TextRenderer.drawText(2, pY, (new StringBuilder()).append("dimensions -> ").append((int) dims.x).append(", ").append((int) dims.y).toString(), 0);
        pY += FontTable.glyphHeight[12];
        TextRenderer.drawText(2, pY, (new StringBuilder()).append("position -> ").append(tileX).append(", ").append(tileY).toString(), 0);
        pY += FontTable.glyphHeight[12];
        TextRenderer.drawText(2, pY, (new StringBuilder()).append("queueLength -> ").append(queue.size()).toString(), 0);
        pY += FontTable.glyphHeight[12];
        return pY;
    }

    @Override
    protected final void completeBuild()
    {
        ParkSettings parkProfile = StateInGame.park;
        // Adds the amounts stored by load before the base class completes the build; refresh
        // removes the same three amounts.
        ParkSettings.shopDraw = ParkSettings.shopDraw + upgradeStep;
        parkProfile = StateInGame.park;
        ParkSettings.shopBonus += getTierBonus(buildingType.width);
        parkProfile = StateInGame.park;
        ParkSettings.level += baseCredits;
        super.completeBuild();
        GameLog.log(new LogEntry(1L, "Built shop"));
    }

    @Override
    public final void refresh()
    {
        ParkSettings parkProfile = StateInGame.park;
        // Removes exactly what load or completeBuild added, so the totals stay balanced across
        // repeated refreshes.
        ParkSettings.shopDraw -= upgradeStep;
        parkProfile = StateInGame.park;
        ParkSettings.shopBonus -= getTierBonus(buildingType.width);
        parkProfile = StateInGame.park;
        ParkSettings.level -= baseCredits;
        super.refresh();
    }

    private void releaseQueued()
    {
        // Does nothing on an empty queue, so the loops in detach and onModeChanged end.
        if (queue.size() <= 0)
        {
            return;
        }
        Guest walker = (Guest) queue.get(0);
        if (564 == buildingType.subObjects)
        {
            // A 564-variant guest is moved from its pose slot to the shop centre in world units,
            // sent out along the shop's connection direction, and given one tile of travel.
            walker.moveTo(getCenter().x * 32F, getCenter().y * 32F);
            walker.setDirection(GameMap.connectionBits[getBuildingId()]);
            walker.setAnimation(StateInGame.scene);
            walker.setSkeletonByName("walkAnim2");
            // Frees the guest's pose slot so attach can hand it out again.
            slotMask &= ~(1 << walker.heading);
            walker.heading = -1;
            walker.origin.set(walker.getPosition());
            Vector2 off = GameMap.getDirectionOffset(GameMap.connectionBits[getBuildingId()]);
            off.x *= 32F;
            off.y *= 32F;
            walker.target.set(walker.getPosition());
            walker.target.add(off);
        }
        else
        {
            // A guest of any other variant continues one tile onward from its current target in
            // the direction it was already heading.
            Vector2 off = GameMap.getDirectionOffset(GameMap.connectionBits[walker.direction]);
            off.x *= 32F;
            off.y *= 32F;
            walker.origin.set(walker.target);
            walker.target.add(off);
            walker.setDirection(GameMap.connectionBits[walker.direction]);
        }
        walker.onShopVisited(this);
        // Resets walking progress, removes the pause, and drops the guest from the front of the
        // queue; the timer restarts for the next guest.
        walker.progress = 0.0F;
        walker.guestFlags &= ~Guest.FLAG_STUNNED;
        queue.removeAt(0);
        phaseTimer = 0;
    }

    @Override
    public final boolean isSelectable()
    {
        return super.isSelectable();
    }

    @Override
    public final void sell()
    {
        super.sell();
        // After the base sale logic, the shop is placed in the game state's object list again.
        StateInGame.reinsertObject(this);
    }

    public final int getTime()
    {
        return remainingTime;
    }
}
