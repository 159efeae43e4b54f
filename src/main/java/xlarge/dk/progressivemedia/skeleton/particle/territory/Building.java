/*
 * Models one attraction on the park map: it sits in a ride slot, covers a rectangle of map tiles,
 * counts down a timed cycle and then offers the player a restock (harvest) or a collect, and in
 * edit mode can be dragged to another slot or swapped with the building already there. update() is
 * the per-frame entry point. It scrolls texture offsets on the part models, then either animates a
 * move (states 22, 20 and 21) or runs updateBuild, which drives the countdown and the popup
 * button. setState reacts to each transition by creating or destroying the popup, and on a drag
 * release picks the nearest matching slot. Build, upgrade, completion and sale are reported by
 * queuing requests on TaskQueue. The static activeBuilding and highlightNode are set by
 * enterEditMode and cleared by finishMoving.
 */
package xlarge.dk.progressivemedia.skeleton.particle.territory;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.device.FrameTimer;
import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.lib.audio.Memory;
import xlarge.dk.progressivemedia.scene.MaterialModifier;
import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.scene.SceneNode;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameLog;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;
import xlarge.dk.progressivemedia.skeleton.LogEntry;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.entity2.Entity;
import xlarge.dk.progressivemedia.skeleton.entity2.Ride;
import xlarge.dk.progressivemedia.skeleton.entity2.Sign;
import xlarge.dk.progressivemedia.skeleton.entity2.Track;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.particle.ParticleManager;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.particle.QuestManager;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.actions.ParkManager;
import xlarge.dk.progressivemedia.skeleton.particles.EntryInfo;
import xlarge.dk.progressivemedia.skeleton.requests.CompleteBuildRequest;
import xlarge.dk.progressivemedia.skeleton.requests.EntityInstance;
import xlarge.dk.progressivemedia.skeleton.requests.ParkService;
import xlarge.dk.progressivemedia.skeleton.requests.SellJob;
import xlarge.dk.progressivemedia.skeleton.requests.StartWorldInstanceRequest;
import xlarge.dk.progressivemedia.skeleton.requests.UpgradeCompleteRequest;
import xlarge.dk.progressivemedia.skeleton.requests.UpgradeWorldInstanceRequest;
import xlarge.dk.progressivemedia.skeleton.tiles.TileManager;
import xlarge.dk.progressivemedia.skeleton.tutorial.ScriptManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.MutableInt;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;
import xlarge.dk.progressivemedia.skeleton.widget.PulseIndicator;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;
import xlarge.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;
import xlarge.dk.progressivemedia.skeleton.territory.Unit;
import xlarge.dk.progressivemedia.skeleton.territory.ShopBuilding;
import xlarge.dk.progressivemedia.skeleton.territory.QueueRide;
import xlarge.dk.progressivemedia.skeleton.territory.PathTile;
import xlarge.dk.progressivemedia.skeleton.territory.Territory;

/**
 * Extends the entity-package class with the same simple name, so the superclass is written with
 * its full package path.
 */
public class Building extends  xlarge.dk.progressivemedia.skeleton.entity.Building
{
    /**
     * Building currently in edit mode, set by enterEditMode and reset to null by finishMoving;
     * shared by all instances.
     */
    public static Building activeBuilding = null;

    /**
     * Tint modifier over the skeleton of the building being edited; update writes a pulsing colour
     * into it each frame in states 20 and 21, and finishMoving destroys it.
     */
    private static MaterialModifier highlightNode = null;

    /**
     * Set in load to 1, 2 or 4 by the matchesType checks, or in loadConfig from
     * config.getCategory() when not reviving; -1 until one of those runs.
     */
    public int buildType   = -1;
    public int variant     = -1;
    /**
     * Credits granted for the current level, copied from seatIndexes; cancelAction advances it to
     * the next level's entry and getCollectAmount scales it by the reward multiplier.
     */
    public int baseCredits   = 0;
    public int baseXp  = 0;
    public int basePaidCredits = 0;
    /**
     * Starts at config.baseCapacity and grows by capacityPerLevel on each cancelAction.
     */
    public int capacity         = 0;
    /**
     * Restocks done since the last collect; once it reaches seatCount the cycle offers collect
     * (state 18) instead of restock (state 17). Reset by collect and completeBuild, restored from
     * nurtureClicks in load.
     */
    public int harvestCount        = 0;
    /**
     * Cycle length nodeCount*1000/(seatCount+1) ms; for example nodeCount 600 and seatCount 2 give
     * 200000 ms. The +1 keeps seatCount 0 from dividing by zero.
     */
    public int cycleMillis     = 0;
    /**
     * Remaining time of the current cycle in ms; it only falls while enabled is false and is set
     * back to cycleMillis whenever a cycle restarts.
     */
    public int countdownMillis    = 0;
    /**
     * Handle returned by requestCache; while Memory reports status 4, 3 or 0 for it, no new
     * request is made.
     */
    public int pendingCacheId = -1;
    /**
     * Handle from tryAssignCache, gated the same way; detach stops it and resets it to -1.
     */
    public int activeCacheId = -1;

    /**
     * On-screen button over the building; its computeFocus value selects the action in updateBuild
     * and in the edit-mode branch of update.
     */
    protected StateButton popupMenu;
    /**
     * Looped model linked to the animation, chosen by slot theme and level and offset to the
     * footprint corner.
     */
    protected Model        decorEffect;
    /**
     * Model attached to the animation transform, chosen by slot width and slot theme in
     * rebuildEffect.
     */
    protected Model        stateEffect;

    /**
     * stepTimer and phase sequence the state 19 animation in updateBuild; both are zeroed on
     * entering state 19.
     */
    protected int stepTimer = 0;
    protected int phase           = 0;

    /**
     * During a drag (state 21), the offset from the building position to the grab point, so the
     * building keeps that offset while following the pointer.
     */
    private Vector3 startPos    = new Vector3();
    /**
     * targetPos and startPosCopy are the end points of the smoothStep move animation.
     */
    private Vector3 targetPos    = new Vector3();
    private Vector3 startPosCopy = new Vector3();
    /**
     * Move animation progress from 0 to 1, advanced by frameDelta/500 so a move lasts about 500
     * ms.
     */
    private float      moveProgress    = 0.0f;
    private boolean     isMoving     = false;
    /**
     * Building occupying the slot chosen on drop; it is moved to this building's tiles and swapped
     * in on confirmation.
     */
    private Building partnerBuilding = null;

    /**
     * State to return to after a move; -1 means none, and finishMoving then falls back to state 4.
     */
    private int savedState    = -1;
    /**
     * Slot id picked on the last drag release; applied only when the move is confirmed with focus
     * 3.
     */
    private int pendingCell     = -1;

    /**
     * One modifier per nodeX entry; an entry stays null when the skeleton has no node for that
     * index.
     */
    private MaterialModifier[] partModels = null;

    /**
     * Returns 32, the same value as getType and the bit matchesType always accepts.
     */
    public static int isBuilding()
    {
        return 32;
    }

    /**
     * Offset from the tile origin used by getCenter and createDecorEffect; config must be a Ride.
     */
    private Vector2 getFootprint()
    {
        return ((Ride) config).tracker;
    }

    /**
     * Walks the scene tree depth-first; each child whose type id matches the transform node hash
     * gets a modifier with offset (0, 0), and only children that do not match are descended into.
     */
    public static void loadNodes(SceneNode parent)
    {
        int count = parent.childCount();

        for (int index = 0; index < count; index++)
        {
            SceneNode child = parent.getChild(index);

            if ( child.getTypeId() == ArchiveReader.crc16("FFTransformNode") )
            {
                MaterialModifier modifier = new MaterialModifier(null);
                modifier.absorb(child);
                modifier.setOffset(0, 0);
            }
            else
                loadNodes(child);
        }
    }

    /**
     * Registers this building in every tile of its anchor rectangle, for example a 2x3 anchor at
     * (10,4) fills x 10..11 and y 4..6, then rebuilds both effects and tries to connect a path at
     * the center tile.
     */
    private void refreshTiles()
    {
        Vector2 size = getAnchor();

        for (int dx = 0; dx < size.x; dx++)
        {
            for (int dy = 0; dy < size.y; dy++)
                GameMap.addObject(tileX + dx, tileY + dy, this);
        }

        // The effects are built from the slot's theme, so slot must already be set; load and
        // registerSlot both call this after it is.
        createDecorEffect(level);
        rebuildEffect();
        GameMap.tryConnectPath((int) getCenter().x, (int) getCenter().y);
    }

    @Override
    public final int getOverlayValue()
    {
        // Priority order: build timer sprite first, then the popup's image, then the inherited
        // value.
        return buildTimer != null ? buildTimer.getSpriteId() : popupMenu != null ? popupMenu.getNormalImage() : super.getOverlayValue();
    }

    @Override
    public final EntryInfo getStatusInfo()
    {
        EntryInfo info;

        Ride ride = (Ride) config;

        // The custom status applies only while the building is idle, counting down, past the start
        // of the cycle, and on a cycle longer than one minute; every other case uses the inherited
        // info.
        if (!enabled && countdownMillis > 0 && countdownMillis != cycleMillis && cycleMillis > 60000)
        {
            info = new EntryInfo();
            // Whole seconds left, truncated and never negative; 90500 ms gives 90.
            info.amount = Math.max(0, countdownMillis / 1000);

            // Same test that updateBuild uses to choose state 17 over 18, so the text matches the
            // action that comes next.
            if (harvestCount < ride.seatCount)
            {
                info.name = MathUtils.replacePlaceholder(StringTable.getString(131072), StringTable.getString(ride.typeKey));
                info.level = 0;
            }
            else if (matchesType(14))
            {
                info.name = MathUtils.replacePlaceholder(StringTable.getString(131074), StringTable.getString(ride.typeKey));
                info.level = 2;
            }
            else
            {
                info.name = MathUtils.replacePlaceholder(StringTable.getString(131073), StringTable.getString(ride.typeKey));
                info.level = 1;
            }
        }
        else
            info = super.getStatusInfo();

        return info;
    }

    public final void resetTimer()
    {
        countdownMillis = 0;
    }

    /**
     * Returns the popup focus when a popup exists and no tutorial runs, else 0xFFFFFF, which
     * matches none of the action codes below.
     */
    public int updateBuild()
    {
        // Count down to the next harvest or collect prompt
        if (isCompleted() && remainingTime == 0 && state != 17 && state != 18)
        {
            // Elapsed time is scaled by GameConfig.scale before it is subtracted, so the cycle
            // speed follows that factor.
            if (!enabled)
                countdownMillis = (int) (countdownMillis - GameMain.elapsedSinceTick * xlarge.dk.progressivemedia.skeleton.GameConfig.scale);

            if (countdownMillis <= 0)
            {
                // The countdown is restarted before the state is chosen. With seatCount 2,
                // harvestCount 1 leads to state 17 and harvestCount 2 leads to state 18.
                countdownMillis = cycleMillis;

                Ride config = (Ride) this.config;

                if (harvestCount < config.seatCount)
                    setPendingState(17);
                else
                    setPendingState(18);
            }
        }

        int result = 0xFFFFFF;

        if (popupMenu != null && !TutorialScript.tutorialActive )
        {
            result = popupMenu.computeFocus();

            // The focus has already been read, so a popup that fades out this frame still delivers
            // its result.
            if (popupMenu.isFadedOut())
            {
                popupMenu.destroy();
                popupMenu = null;
            }
        }

        switch (state)
        {
            case 17:
                // Acts only while the park session is in state 1 or 20.
                if (result == 0 && (ParkSession.getState() == 1 || ParkSession.getState() == 20) )
                    harvest();

                break;

            case 18:
                if (result == 1 && (ParkSession.getState() == 1 || ParkSession.getState() == 20) )
                    collect(false);

                break;

            // State 19 sequence: after 1000 ms particles spawn and the timer resets; about 50 ms
            // later the decor is rebuilt for the current level. The timer is not reset then, so
            // the switch to state 4 comes once it passes 3000 ms counted from the particle burst.
            case 19:
                stepTimer += (int) GameMain.frameDelta;

                if (phase == 0 && stepTimer > 1000)
                {
                    phase++;
                    stepTimer = 0;
                    // Particle origin is the sum of the decor and animation world positions,
                    // raised by 16 on y.
                    Vector3 pos = new Vector3(decorEffect.getWorldPosition());
                    pos.add(animation.getWorldPosition());
                    pos.y -= 16;
                    pos.z += 0;

                    ParticleManager.spawn(pos, 0, 4, 0, 15, 25, true);
                }
                else if (phase == 1 && stepTimer > 50)
                {
                    createDecorEffect(level);
                    phase++;
                }
                else if (phase == 2 && stepTimer > 3000)
                {
                    setPendingState(4);
                }

                break;
        }

        return result;
    }

    /**
     * Charges restockCost in points. With cost 50 and 30 points, a choice opens with a shortfall
     * of 20, nothing else changes and false is returned. The popup must be non-null here, as it is
     * when updateBuild calls this on focus 0.
     */
    public final boolean harvest()
    {
        boolean result = false;

        if (GameConfig.restockCost > 0 && Progression.getPoints(true) < GameConfig.restockCost)
        {
            GameState.showChoice(MathUtils.replacePlaceholder(StringTable.getString(1638406), "$" + GameConfig.restockCost), StringTable.getString(1638404), new MutableInt(GameConfig.restockCost - Progression.getPoints(true)), 0, true, 85);
            popupMenu.setPressed(false);
        }
        else
        {
            // Success path: pay, count one more restock, restart the cycle, then drop the popup
            // before moving to state 4.
            Progression.addPointsOrDeduct(-GameConfig.restockCost, false);
            harvestCount++;
            countdownMillis = cycleMillis;

            Entity config = this.config;
            dismissPopup();
            QuestManager.onSuspend();
            setPendingState(4);

            // The session is told the multiplier plus one, the same factor getCollectAmount
            // applies.
            TaskQueue.getSessionState().completeNurture(getObjectId(), Progression.rewardMultiplier + 1.0f, StringTable.getString(config.typeKey));

            Vector3 pos = animation.getWorldPosition();

            if (GameConfig.restockRewardXp > 0)
            {
                // Particle count is capped at maxRetries while the full reward value is passed
                // along.
                ParticleManager.spawn(pos, Math.min(GameConfig.restockRewardXp, GameConfig.maxRetries), 1, GameConfig.restockRewardXp);
                PMiPSP.EventXPGained(GameConfig.restockRewardXp, "Nurtured " + StringTable.getString(config.typeKey), Progression.getLevel());
            }

            if (GameConfig.restockRewardCash > 0)
            {
                ParticleManager.spawn(pos, Math.min(GameConfig.restockRewardCash, GameConfig.maxRetries), 2, GameConfig.restockRewardCash);
                PMiPSP.EventEarnedFreeCredits(GameConfig.restockRewardCash, "Nurtured " + StringTable.getString(config.typeKey));
            }

            result = true;
        }

        return result;
    }

    /**
     * Tile origin plus the footprint offset; origin (10,4) with offset (1,1) gives (11,5). Used
     * for path bits and for handleEvent.
     */
    public final Vector2 getCenter()
    {
        return new Vector2(tileX + getFootprint().x, tileY + getFootprint().y);
    }

    /**
     * Compared in handleEvent with the opposite-direction bits of an incoming path step.
     */
    public final int getHeight()
    {
        return ((Ride) config).riderCount;
    }

    /**
     * Column from the slot width (6 gives 1, 16 gives 2, anything else 0) and table from the slot
     * theme frame; width 16 with frame 3 reads themeIcons4[2]. Frame 5 uses themeIcons1, and every
     * frame not listed uses themeIcons0.
     */
    public final void rebuildEffect()
    {
        int modelId = 0;
        Unit slot = GameMap.findRideSlotById(this.slot);

        switch (slot.getWidth())
        {
            case 6:
                modelId = 1;
                break;

            case 16:
                modelId = 2;
                break;
        }

        switch (slot.getAnimationFrame())
        {
            case 1:
                modelId = GameMap.themeIcons2[modelId];
                break;

            case 2:
                modelId = GameMap.themeIcons3[modelId];
                break;

            case 3:
                modelId = GameMap.themeIcons4[modelId];
                break;

            case 4:
                modelId = GameMap.themeIcons5[modelId];
                break;

            case 5:
                modelId = GameMap.themeIcons1[modelId];
                break;

            case 6:
                modelId = GameMap.themeIcons6[modelId];
                break;

            case 7:
                modelId = GameMap.themeIcons7[modelId];
                break;

            case 8:
                modelId = GameMap.themeIcons8[modelId];
                break;

            case 9:
                modelId = GameMap.themeIcons9[modelId];
                break;

            case 11:
                modelId = GameMap.themeIcons10[modelId];
                break;

            default:
                modelId = GameMap.themeIcons0[modelId];
                break;
        }

        // The old model is detached before it is replaced, so only one state effect is attached at
        // a time.
        if (stateEffect != null)
        {
            stateEffect.detach();
            stateEffect.reset();
        }

        stateEffect = new Model();
        stateEffect.play( modelId );
        stateEffect.attachTo(animation.transform);
    }

    /**
     * Three outcomes: an unfinished building gets a notice, too few bonus points open a choice
     * with the shortfall, and otherwise the cost is paid and the building jumps to state 18.
     */
    public final void skipTask()
    {
        if (!isCompleted())
            GameState.createWidget(StringTable.getString(720901), StringTable.getString(720964), null, -1, 0, false);
        else if (Progression.getBonusPoints(true) < config.overlay)
            GameState.showChoice(StringTable.getString(720949), StringTable.getString(720896), new MutableInt(config.overlay - Progression.getBonusPoints(true)), 0, true, 85);
        else
        {
            TileManager.loadTile(124);
            setPendingState(18);

            // The check uses getBonusPoints and the payment goes through addPoints, both for
            // config.overlay.
            Progression.addPoints(-config.overlay);
            PMiPSP.EventSpentPaidCredits(config.overlay, "Skipped Profiteering", Progression.getLevel());

            TaskQueue.getSessionState().finishNurture(getObjectId(), "");
        }
    }

    /**
     * Builds the popup used in state 18. Its second colour-stop argument, 1, is the same number
     * updateBuild tests as the focus for collect, as 0 is for the state 17 popup.
     */
    public void createIdleEffect()
    {
        ScriptManager.cancelByKindAndId(-10694, getObjectId());

        popupMenu = new StateButton(false, null, 212, 210, 210, 210, 0, 0);
        popupMenu.setPosition(getScreenPosition());
        popupMenu.setColorStop(1, 1, 82);
    }

    /**
     * Safe to call with no popup; the field is nulled either way.
     */
    public final void dismissPopup()
    {
        if (popupMenu != null)
            popupMenu.destroy();
        popupMenu = null;
    }

    /**
     * Credit gain of the next level: seatIndexes {100,150,230,300} at level 1 give 230-150 = 80.
     * Level 3 and above give 0, so the tables need four entries.
     */
    public final int getNextCredits()
    {
        Ride ride = (Ride) config;
        return level < 3 ? ride.seatIndexes[level + 1] - ride.seatIndexes[level] : 0;
    }

    public final int getNextXp()
    {
        Ride ride = (Ride) config;
        return level < 3 ? ride.queueTimes[level + 1] - ride.queueTimes[level] : 0;
    }

    public final int getNextPaid()
    {
        Ride ride = (Ride) config;
        return level < 3 ? ride.loadCounts[level + 1] - ride.loadCounts[level] : 0;
    }

    public final void resetMenu()
    {
        if (this.popupMenu != null)
            popupMenu.createSimpleAnimator(PulseIndicator.MODE_PLAIN);
    }

    public final void stopAnimation()
    {
        if (buildTimer != null)
            buildTimer.clearLabel();
    }

    /**
     * Starts only when nodeIndexes is non-empty and the building position is lit, and not while
     * the previous handle reports status 4, 3 or 0. A randomly picked entry of -1 means no request
     * this time.
     */
    public final void tryAssignCache()
    {
        Ride config = (Ride) this.config;

        if (config.nodeIndexes.length > 0 && TileManager.isLit(animation.getWorldPosition()))
        {
            if (activeCacheId != -1)
            {
                int status = Memory.getState(activeCacheId);

                if (status == 4 || status == 3 || status == 0)
                    return;
            }

            int index = MathUtils.randomInRange(0, config.nodeIndexes.length - 1);

            if (config.nodeIndexes[index] != -1)
            {
                animation.getWorldPosition();
                activeCacheId = TileManager.requestTileFor(false, config.nodeIndexes[index], animation.transform );
            }
        }
    }

    /**
     * Order matters: the static fields and highlight are set first, and the current state is saved
     * before the switch to 20 so finishMoving can restore it.
     */
    public final void enterEditMode()
    {
        onActivated(true);

        activeBuilding = this;
        (highlightNode = new MaterialModifier(null)).absorb(animation.skeleton);
        highlightNode.setIndex(-256);

        savedState = getState();
        setPendingState(20);
    }

    /**
     * Releases both effect models before the animation they hang on, clears the path bits at the
     * center (which needs config), stops the sound handle, and only then lets the superclass
     * detach.
     */
    @Override
    public void detach()
    {
        if (stateEffect != null)
        {
            stateEffect.detach();
            stateEffect.reset();
            stateEffect = null;
        }

        if (decorEffect != null)
        {
            decorEffect.detach();
            decorEffect.reset();
            decorEffect = null;
        }

        GameMap.removePathBits((int) getCenter().x, (int) getCenter().y);

        if (animation != null)
        {
            animation.detach();
            animation.reset();
            animation = null;
        }

        if (activeCacheId != -1)
        {
            Memory.stopSound(activeCacheId);
            activeCacheId = -1;
        }

        super.detach();
    }

    /**
     * Places the entity with the config's width and height. When revive is true, the type, level
     * stats, capacity and state kept from before are left as they are.
     */
    public void loadConfig(Ride config, int distance, int ticket, boolean revive)
    {
        super.place(config.level, config.maxLevel, distance, ticket, config.subObjects, false);

        this.config = config;

        popupMenu = null;

        // Same formula as in load; seatCount+1 avoids a zero divisor.
        cycleMillis = (config.nodeCount * 1000) / (config.seatCount + 1);

        if (!revive)
        {
            buildType = config.getCategory();
            variant = ParkManager.indexOfItem(buildType, config);

            baseCredits = config.seatIndexes[0];
            baseXp = config.queueTimes[0];
            basePaidCredits = config.loadCounts[0];

            capacity = config.baseCapacity;
            state = 0;
        }

        if (config.nodeX != null && config.nodeX.length != 0)
        {
            // Uses Model.uvAnimIds by index, so that table needs at least as many entries as
            // nodeX.
            partModels = new MaterialModifier[config.nodeX.length];

            for (int index = 0; index < config.nodeX.length; index++)
            {
                SceneNode node = animation.skeleton.findById(Model.uvAnimIds[index]);

                if (node != null)
                {
                    partModels[index] = new MaterialModifier(null);
                    partModels[index].absorb(node);
                    partModels[index].setOffset(0, 0);

                    loadNodes(node);
                }
            }
        }
    }

    /**
     * Empty hook.
     */
    public void onStateChanged(Sign slot, int state)
    {

    }

    /**
     * Restores a saved building: type, config and slot first, so the model, tile position and
     * effects can be derived. The model is attached to the camera controller unless objectState is
     * 1 or 2. Timers and parts are rebuilt, then super.load, and last refreshTiles, which needs
     * the slot and tiles in place.
     */
    @Override
    public  void load(EntityInstance buffer)
    {
        if ( matchesType( QueueRide.getFootprint() ) )
            buildType = 1;
        else if ( matchesType( ShopBuilding.getFootprint() ) )
            buildType = 2;
        else
            buildType = 4;

        Ride config = (Ride) ParkManager.findByName(buffer.entityId);
        this.config = config;
        super.slot = buffer.slotId;

        Unit slot = GameMap.findRideSlotById(super.slot);
        slot.attach(this);

        animation = new Model();
        animation.play(this.config.subObjects);

        Vector2 coords = slot.getTilePosition();

        if (coords != null)
        {
            tileX = (int) coords.x;
            tileY = (int) coords.y;

            Vector2 footprint = getAnchor();
            // The slot coordinates are the center, so the tile origin is moved back by half the
            // footprint; center (20,10) with footprint 3x2 gives setTile(19, 9).
            setTile( (int) coords.x - ((int) footprint.x >> 1), (int) coords.y - ((int) footprint.y >> 1));

            // World position in 32-unit tiles with y negated: tileX 20 and width 3 give x 688;
            // tileY 10 and height 2 give y -352.
            float x = tileX * 32 + (((int) footprint.x * 32) >> 1);
            int y = tileY * 32;

            setPosition(x, -(y + (((int) footprint.y * 32) >> 1)), 0.1f);
        }

        if (buffer.objectState != 1 && buffer.objectState != 2 )
            animation.attachTo(ParkSession.cameraController);

        harvestCount = buffer.nurtureClicks;
        cycleMillis = (config.nodeCount * 1000) / (config.seatCount + 1);
        // nurtureTime is in seconds and is truncated to int before the conversion to ms; a
        // negative value becomes 0.
        countdownMillis = Math.max(0, (int) buffer.nurtureTime * 1000);

        if (config.nodeX != null && config.nodeX.length != 0)
        {
            partModels = new MaterialModifier[config.nodeX.length];

            for (int index = 0; index < config.nodeX.length; index++)
            {
                SceneNode node = animation.skeleton.findById(Model.uvAnimIds[index]);

                if (node != null)
                {
                    partModels[index] = new MaterialModifier(null);
                    partModels[index].absorb(node);
                    partModels[index].setOffset(0, 0);

                    loadNodes(node);
                }
            }
        }

        variant = ParkManager.indexOfItem(buildType, config);

        super.load(buffer);

        refreshTiles();
    }

    @Override
    public boolean matchesType(int bit)
    {
        // Bit 32 is accepted for every instance; any other bit goes to the superclass.
        return bit == 32 ? true : super.matchesType(bit);
    }

    @Override
    public final boolean handleEvent(int direction, int tileX, int tileY, int timesec, PathTile tile)
    {
        // Accepts only a path tile at this building's center whose opposite direction bits equal
        // getHeight; it then passes those bits, shifted by getMaxVisitors, to the tile and returns
        // true.
        boolean result = false;

        if (tile.isPathTile() && tileX == (int) getCenter().x && tileY == (int) getCenter().y)
        {
            if (GameMap.oppositeDirectionBits[direction] == getHeight())
            {
                tile.onTimeChanged(GameMap.oppositeDirectionBits[direction] << config.getMaxVisitors());
                result = true;
            }
        }

        return result;
    }

    @Override
    public int getType()
    {
        return 32;
    }

    /**
     * Pays out credits with the bonus multiplier, plus XP and paid credits from the level tables.
     * Credits always show five particles and the others at most five. It then resets the restock
     * count, restarts the cycle and goes to state 4.
     */
    public void collect(boolean carry)
    {
        int baseCredits = getCollectAmount(true);

        dismissPopup();

        Vector3 position = animation.getWorldPosition();
        Ride ride = (Ride) config;

        ParticleManager.spawn(position, 5, 2, baseCredits);
        ParticleManager.spawn(position, Math.min(5, ride.queueTimes[level]), 1, ride.queueTimes[level]);
        ParticleManager.spawn(position, Math.min(5, ride.loadCounts[level]), 3, ride.loadCounts[level]);

        PMiPSP.EventEarnedFreeCredits(baseCredits, "Collect from " + StringTable.getString(ride.typeKey));
        PMiPSP.EventXPGained(ride.queueTimes[level], "Collect from " + StringTable.getString(ride.typeKey), Progression.getLevel());
        PMiPSP.EventEarnedPaidCredits(ride.loadCounts[level], "Collect from " + StringTable.getString(ride.typeKey));

        harvestCount = 0;
        countdownMillis = cycleMillis;
        QuestManager.onPause();
        setPendingState(4);

        TaskQueue.getSessionState().completeNurture(getObjectId(), Progression.rewardMultiplier + 1.0f, StringTable.getString(ride.typeKey));
    }

    @Override
    protected void setState(int state)
    {
        // this.state is still the old state here because super.setState runs last, so leaving 17
        // or 18 tears down their popup.
        switch (this.state)
        {
            case 17:
            case 18:
                if (popupMenu != null)
                {
                    popupMenu.destroy();
                    popupMenu = null;
                }
                break;
        }

        switch (state)
        {
            case 5:
                onActivated(false);
                break;

            case 6:
                onActivated(true);
                break;

            // Cancels pending scripts of kind 386 for this object and shows the restock popup
            // (colour stop 0).
            case 17:
                ScriptManager.cancelByKindAndId(386, getObjectId());

                popupMenu = new StateButton(false, null, 214, 210, 210, 210, 0, 0);
                popupMenu.setPosition(getScreenPosition());
                popupMenu.setColorStop(1, 0, 82);

                break;

            case 18:
                createIdleEffect();
                break;

            case 19:
                phase = 0;
                stepTimer = 0;

                Vector3 pos = new Vector3(animation.getWorldPosition().x + decorEffect.getWorldPosition().x, animation.getWorldPosition().y + decorEffect.getWorldPosition().y, animation.getWorldPosition().z + decorEffect.getWorldPosition().z);

                // The camera shot runs only at level 1, with one of two settings depending on
                // whether zoom equals 900.
                if (level == 1)
                {
                    if (ParkSession.engine.zoom == 900.f )
                        ParkSession.engine.beginShot(pos, 390,  30, true);
                    else
                        ParkSession.engine.beginShot(pos, 391,  31, true);
                }
                break;

            case 20:
                // Only a drop that ends a drag, going from 21 back to 20, searches for a slot;
                // entering 20 from enterEditMode skips this.
                if (this.state == 21)
                {
                    // Find the nearest slot whose width matches this building's footprint
                    Vector3 pivot = animation.getWorldPosition();
                    Vector3 delta = new Vector3();
                    int targetId = -1;
                    float dsq = Float.MAX_VALUE;

                    for (int i = 0; i < GameMap.rideSlots.length; i++)
                    {
                        Unit slot = GameMap.rideSlots[i];

                        // Candidates are active slots or the slot this building holds, and their
                        // width must equal the footprint width; the closest by squared distance
                        // wins.
                        if (slot.isActive() || slot.getUnitType() == this.slot)
                        {
                            Vector2 footprint = getAnchor();

                            if (slot.getWidth() == (int) footprint.x)
                            {
                                delta.copy(slot.getWorldPosition());
                                delta.subtract(pivot);

                                float distance = delta.lengthSquared();

                                if (distance < dsq)
                                {
                                    targetId = i;
                                    dsq = distance;
                                }
                            }
                        }
                    }

                    Territory themeSlot = GameMap.themeSlotAt(pivot);
                    // No theme slot at the pivot counts as purchased.
                    boolean themePurchased = themeSlot == null || !themeSlot.isPreviewing();

                    if (targetId != -1)
                    {
                        Unit targetSlot = GameMap.rideSlots[targetId];
                        pendingCell = targetSlot.getUnitType();

                        // The move is accepted if the slot lies within 512 units (dsq below
                        // 262144), is the building's own slot, or the theme is purchased;
                        // otherwise pendingCell is still set but nothing moves.
                        if (dsq < 512*512 || targetSlot.getUnitType() == this.slot || themePurchased)
                        {
                            Vector3 targetPivot = targetSlot.getWorldPosition();

                            startPosCopy.copy(animation.getWorldPosition());
                            targetPos.copy(targetPivot);

                            ParkSession.engine.moveToAt(targetPivot.x, targetPivot.y, targetPivot.z, ParkSession.engine.zoom, false);

                            moveProgress = 0.0f;
                            isMoving = true;

                            // If another building holds the slot, it becomes the partner and is
                            // set to travel to this building's tile origin, centered with this
                            // building's footprint.
                            if (targetSlot.isPreviewing() && targetSlot.getOwner() != this)
                            {
                                Building targetBuilding = (Building)targetSlot.getOwner();
                                targetSlot.getWorldPosition();

                                targetBuilding.startPosCopy.copy(targetBuilding.animation.getWorldPosition());

                                Vector2 targetFootprint = getAnchor();

                                float x = tileX * 32 + (((int) targetFootprint.x * 32) >> 1);
                                int y = tileY * 32;

                                targetBuilding.targetPos.set(x, -(float)(y + (((int) targetFootprint.y * 32) >> 1)), 0.1f);
                                partnerBuilding = targetBuilding;

                                // A partner already moving in state 22 keeps its earlier saved
                                // state, so 22 is never saved as the state to return to.
                                if (partnerBuilding.getState() != 22)
                                    targetBuilding.savedState = partnerBuilding.getState();
                            }
                        }
                    }
                }

                // Runs on every entry to state 20, whatever the previous state was.
                Memory.stopSound(pendingCacheId);
                break;

            case 22:
                onActivated(true);
                break;
        }

        super.setState(state);
    }

    public void onActivated(boolean activate)
    {

    }

    /**
     * With baseCredits 200 and rewardMultiplier 0.5, including the bonus gives 300; the result is
     * truncated to int.
     */
    public final int getCollectAmount(boolean includeBonus)
    {
        return (int) ((includeBonus ? 1.0f + Progression.rewardMultiplier : 1.0f ) * baseCredits);
    }

    @Override
    public void registerSlot()
    {
        super.registerSlot();

        // With a voucher nothing is charged. Without one, free credits (config.getState) and paid
        // credits (config.getTimer) are each deducted only when positive.
        boolean vouchers = config.hasVouchers();

        if (!vouchers)
        {
            if (config.getState() > 0)
            {
                Progression.addPointsOrDeduct(-config.getState(), false);
                PMiPSP.EventSpentFreeCredits(config.getState(), "Bought " + StringTable.getString(config.typeKey), Progression.getLevel());
            }

            if (config.getTimer() > 0)
            {
                Progression.addPoints(-config.getTimer());
                PMiPSP.EventSpentPaidCredits(config.getTimer(), "Bought " + StringTable.getString(config.typeKey), Progression.getLevel());
            }
        }
        else
            config.useVoucher();

        // Tiles are claimed before the server is told; the animation is detached and the state set
        // to 1, and the request carries the voucher flag.
        refreshTiles();
        TileManager.loadTile(86);
        animation.detach();

        setPendingState(1);

        ParkService sessionState = TaskQueue.getSessionState();
        String sessionId = TaskQueue.getSessionId();
        int buildingUid = getObjectId();
        int cell = slot;
        int buildingType = getType();
        String configId = config.label;

        AsyncTask2 task = new AsyncTask2();
        StartWorldInstanceRequest request = new StartWorldInstanceRequest(sessionState, sessionId, buildingUid, cell, buildingType, configId, vouchers, this);
        task.setExecutor(request);
        TaskQueue.enqueue("StartBuild", task, request);
    }

    @Override
    public final void reduceTime(int millis)
    {
        super.reduceTime(millis);

        // Only an idle building's countdown shrinks, and never below 0.
        if (!enabled)
            countdownMillis = Math.max(0, countdownMillis - millis );
    }

    @Override
    public Vector2 getAnchor()
    {
        // Width and height come from config.level and config.maxLevel. Returns null before a
        // config is set, and callers read .x without checking, so config must be set first.
        return config != null ? new Vector2(config.level, config.maxLevel) : null;
    }

    public final void requestCache(boolean create)
    {
        if (pendingCacheId != -1)
        {
            int status = Memory.getState( pendingCacheId );

            if (status == 4 || status == 3 || status == 0)
                return;
        }

        Ride config = (Ride) this.config;

        // With create=true, the position must be lit and the handle is kept for the status check
        // above. With create=false the tile is only loaded and no handle is stored.
        if (config.nodeIds.length > 0 && (!create || TileManager.isLit(animation.getWorldPosition())))
        {
            int index = MathUtils.randomInRange(0, config.nodeIds.length - 1);

            if (config.nodeIds[index] != -1)
            {
                if (create)
                {
                    animation.getWorldPosition();
                    pendingCacheId = TileManager.requestTileFor(false, config.nodeIds[index], animation.transform);
                }
                else
                    TileManager.loadTile(config.nodeIds[index]);
            }

        }
    }

    /**
     * Snaps to the slot position, restores the saved state (or 4), clears the static edit fields,
     * rebuilds the effects, and re-parents the animation to the camera controller if it has a
     * parent. The partner is finished with false, so the camera stays on this building.
     */
    public void finishMoving(boolean updateCamera)
    {
        animation.skeleton.markChanged(true);

        Vector3 pos = GameMap.findRideSlotById(slot).getWorldPosition();

        setPosition(pos.x, pos.y, pos.z);

        if (updateCamera)
            ParkSession.engine.moveToAt(pos.x, pos.y, pos.z, ParkSession.engine.zoom, false);

        if (getState() == 20 && popupMenu != null)
        {
            popupMenu.destroy();
            popupMenu = null;
        }

        if (savedState == -1)
            setPendingState(4);
        else
            setPendingState(savedState);

        savedState = -1;

        activeBuilding = null;

        if (highlightNode != null)
        {
            highlightNode.destroy();
            highlightNode = null;
        }

        GameHud.switchPage(0, -1);

        createDecorEffect(level);
        rebuildEffect();

        if (animation.getParentNode() != null)
        {
            animation.detach();
            animation.attachTo(ParkSession.cameraController);
        }

        isMoving = false;

        if (partnerBuilding != null)
        {
            partnerBuilding.finishMoving(false);
            partnerBuilding = null;
        }
    }

    /**
     * Advances stats to the next level's table entries, so level must be below 3 for four-entry
     * tables. It then runs the state 19 sequence and queues CompleteUpgrade before the superclass
     * runs.
     */
    @Override
    protected void cancelAction()
    {
        Ride ride = (Ride) config;

        capacity         += ride.capacityPerLevel;
        baseCredits    = ride.seatIndexes[level + 1];
        baseXp     = ride.queueTimes[level + 1];
        basePaidCredits   = ride.loadCounts[level + 1];

        setPendingState(19);

        ParkService sessionState       = TaskQueue.getSessionState();
        String      sessionId          = TaskQueue.getSessionId();
        int         buildingId         = getObjectId();
        AsyncTask2  task = new AsyncTask2();
        UpgradeCompleteRequest request = new UpgradeCompleteRequest(sessionState, sessionId, buildingId);
        task.setExecutor(request);
        TaskQueue.enqueue("CompleteUpgrade", task, request);

        GameHud.updateRotation();
        super.cancelAction();
    }

    @Override
    protected void  completeBuild()
    {
        // Queue rides and shops raise different quest events; other types raise none.
        if (matchesType(QueueRide.getFootprint()))
            QuestManager.dispatchEvent((Ride) config);
        else if (matchesType(ShopBuilding.getFootprint()))
            QuestManager.dispatchFEvent((Track) config);

        countdownMillis = cycleMillis;
        harvestCount = 0;

        Ride config = (Ride) this.config;
        // Built rewards leave out the multiplier, unlike collect. The credit particles get the
        // absolute value.
        int creditsAmount = getCollectAmount(false);
        int xpAmount      = config.queueTimes[level];
        int paidAmount    = config.loadCounts[level];

        Vector3 position = animation.getWorldPosition();

        ParticleManager.spawn (position, 5, 2, Math.abs( creditsAmount ) );
        ParticleManager.spawn (position, Math.min(5, xpAmount), 1, xpAmount );
        ParticleManager.spawn (position, Math.min(5, paidAmount), 3, paidAmount );

        PMiPSP.EventEarnedFreeCredits( creditsAmount, StringTable.getString(this.config.typeKey) + " Built");
        PMiPSP.EventXPGained( xpAmount, "Built " + StringTable.getString(this.config.typeKey), Progression.getLevel());
        PMiPSP.EventEarnedPaidCredits( paidAmount, StringTable.getString(this.config.typeKey) + " Built");

        ParkService sessionState       = TaskQueue.getSessionState();
        String      sessionId          = TaskQueue.getSessionId();
        int         buildingId         = getObjectId();
        AsyncTask2  task = new AsyncTask2();
        CompleteBuildRequest request = new CompleteBuildRequest(sessionState, sessionId, buildingId);
        task.setExecutor(request);
        TaskQueue.enqueue("CompleteBuild", task, request);

        super.completeBuild();
    }

    @Override
    public void refreshUi()
    {
        // Queues SellAttraction before the superclass runs.
        ParkService sessionState       = TaskQueue.getSessionState();
        String      sessionId          = TaskQueue.getSessionId();
        int         buildingId         = getObjectId();
        AsyncTask2  task = new AsyncTask2();
        SellJob     request = new SellJob(sessionState, sessionId, buildingId);
        task.setExecutor(request);
        TaskQueue.enqueue("SellAttraction", task, request);

        super.refreshUi();
    }

    /**
     * Chooses the sprite table from the slot theme, the same mapping as rebuildEffect, and indexes
     * it by height (callers pass level). Offset example: footprint offset (1,1) and anchor 2x2
     * give x 32-32+16 = 16 and y -16.
     */
    public void createDecorEffect(int height)
    {
        if (decorEffect != null)
        {
            decorEffect.detach();
            decorEffect.reset();
        }

        int modelId = 0;
        Unit slot = GameMap.findRideSlotById(this.slot);

        switch (slot.getAnimationFrame())
        {
            case 1:
                modelId = GameMap.themeSprites2[height];
                break;

            case 2:
                modelId = GameMap.themeSprites3[height];
                break;

            case 3:
                modelId = GameMap.themeSprites4[height];
                break;

            case 4:
                modelId = GameMap.themeSprites5[height];
                break;

            case 5:
                modelId = GameMap.themeSprites1[height];
                break;

            case 6:
                modelId = GameMap.themeSprites6[height];
                break;

            case 7:
                modelId = GameMap.themeSprites7[height];
                break;

            case 8:
                modelId = GameMap.themeSprites8[height];
                break;

            case 9:
                modelId = GameMap.themeSprites9[height];
                break;

            case 11:
                modelId = GameMap.themeSprites10[height];
                break;

            default:
                modelId = GameMap.themeSprites0[height];
                break;
        }

        decorEffect = new Model();
        decorEffect.playLooped( modelId, true);
        decorEffect.linkTo(animation);

        Vector2 footprint = getAnchor();

        decorEffect.setPosition(((int) getFootprint().x * 32 - footprint.x * 32.0f / 2.0f + 16.0f), - ((int) getFootprint().y * 32 - footprint.y * 32.0f / 2.0f + 16.0f), 0.1f);
    }

    @Override
    public final boolean skipUpgrade()
    {
        // Goes to state 19 and logs only when the superclass skip succeeds.
        boolean result = false;

        if (super.skipUpgrade())
        {
            setPendingState(19);
            GameLog.log(new LogEntry( 1L, "Skip upgrade" ) );
            result = true;
        }

        return result;
    }

    @Override
    public int update()
    {
        // The superclass runs first; its return value is kept unless the updateBuild branch at the
        // end replaces it.
        int state = super.update();

        // Parts scroll always unless subObjects is 494, in which case they scroll only while the
        // animation controller is playing.
        if (partModels != null && (config.subObjects != 494 || animation.getController() != null && animation.getController().isPlaying()) )
        {
            Ride ride = (Ride) config;

            for (int index = 0; index < partModels.length; index++)
            {
                // A part the model lacks has no modifier.
                if (partModels[index] == null)
                    continue;
                // Offsets move by speed times seconds and wrap once into [0,1]: offset 0.05, speed
                // 0.2 and frameTime 500 give -0.05, which becomes 0.95.
                float offsetX = partModels[index].offsetX - GameMain.frameTime / 1000.0f * ride.nodeX[index];
                float offsetY = partModels[index].offsetY - GameMain.frameTime / 1000.0f * ride.nodeY[index];

                if (offsetX > 1.0f)
                    offsetX -= 1.0f;

                if (offsetY > 1.0f)
                    offsetY -= 1.0f;

                if (offsetX < 0.0f)
                    offsetX += 1.0f;

                if (offsetY < 0.0f)
                    offsetY += 1.0f;

                partModels[index].setOffset( offsetX, offsetY );
            }
        }

        // State 22 moves the building on its own without a popup and then returns to savedState.
        if (this.state == 22)
        {
            animation.skeleton.markChanged(true);

            moveProgress += GameMain.frameDelta / 500.0f;
            moveProgress = Math.min( moveProgress, 1.0f );

            Vector3 startPos = new Vector3(animation.getWorldPosition());

            Vector3 pos = Vector3.smoothStep(startPosCopy, targetPos, moveProgress );
            setPosition(pos.x, pos.y, 10.0f );

            if (moveProgress >= 1.0f)
            {
                isMoving = false;
                moveProgress = 0.0f;
                setPendingState(savedState);
                savedState = -1;
            }
        }
        else if (this.state == 20 || this.state == 21 )
        {
            // 0xFFFFFE means no popup answer; only that value lets the tap check below start a
            // drag.
            int focus = 0xFFFFFE;

            if (popupMenu != null && !TutorialScript.tutorialActive )
            {
                focus = popupMenu.computeFocus();

                if (popupMenu.isFadedOut())
                {
                    popupMenu.destroy();
                    popupMenu = null;
                }
            }

            // Focus 2 confirms a swap with the partner: slot ids, tile registrations, tile origins
            // and slot owners are exchanged. Only this building's new slot is reported to the
            // session.
            if (focus == 2)
            {
                // Swap cells and tiles with the partner building
                if (partnerBuilding != null)
                {
                    int selfCell      = slot;
                    int partnerCell   = partnerBuilding.slot;

                    partnerBuilding.slot    = selfCell;
                    this.slot   = partnerCell;

                    int selfTileX = tileX;
                    int selfTileY = tileY;
                    int partnerTileX = partnerBuilding.tileX;
                    int partnerTileY = partnerBuilding.tileY;

                    Vector2 footprint = getAnchor();
                    Vector2 partnerFootprint = partnerBuilding.getAnchor();

                    // Both footprints are cleared before either is re-added, each with its own
                    // size. If the adds were interleaved with the removes, one building's add could
                    // be wiped by the other's remove where the two areas overlap.
                    for (int dy = 0; dy < footprint.x; dy++)
                    {
                        for (int dx = 0; dx < footprint.y; dx++)
                        {
                            GameMap.removeObjectOfType(tileX + dy, tileY + dx, this.getType(), false);
                        }
                    }
                    for (int dy = 0; dy < partnerFootprint.x; dy++)
                    {
                        for (int dx = 0; dx < partnerFootprint.y; dx++)
                        {
                            GameMap.removeObjectOfType(partnerBuilding.tileX + dy, partnerBuilding.tileY + dx, partnerBuilding.getType(), false);
                        }
                    }

                    for (int dy = 0; dy < partnerFootprint.x; dy++)
                    {
                        for (int dx = 0; dx < partnerFootprint.y; dx++)
                        {
                            GameMap.addObject(selfTileX + dy, selfTileY + dx, partnerBuilding);
                        }
                    }
                    for (int dy = 0; dy < footprint.x; dy++)
                    {
                        for (int dx = 0; dx < footprint.y; dx++)
                        {
                            GameMap.addObject(partnerTileX + dy, partnerTileY + dx, this);
                        }
                    }

                    // Origins are exchanged only after the map updates, because the remove loops
                    // read the old tileX and tileY.
                    this.tileX = partnerTileX;
                    this.tileY = partnerTileY;
                    partnerBuilding.tileX = selfTileX;
                    partnerBuilding.tileY = selfTileY;

                    GameMap.findRideSlotById(partnerCell).setOwner(this);
                    GameMap.findRideSlotById(selfCell).setOwner(partnerBuilding);

                    TaskQueue.getSessionState().moveAttraction(getObjectId(), this.slot);
                }

                popupMenu.destroy();
                popupMenu = null;
                ParkSession.exitState();
            }
            else if (focus == 3)
            {
                // Focus 3 confirms a plain move to pendingCell; nothing changes if it is the
                // current slot.
                int selfCell = slot;

                if (selfCell != pendingCell)
                {
                    slot = pendingCell;

                    Vector2 footprint = getAnchor();

                    // Old tiles are cleared while tileX and tileY still hold the old origin.
                    for (int dy = 0; dy < footprint.x; dy++)
                    {
                        for (int dx = 0; dx < footprint.y; dx++)
                            GameMap.removeObjectOfType( tileX + dy, tileY + dx, this.getType(), false );
                    }

                    Unit newSlot = GameMap.findRideSlotById(slot);
                    Unit oldSlot = GameMap.findRideSlotById(selfCell);

                    Vector2 coords = newSlot.getTilePosition();

                    if (coords != null)
                    {
                        tileX = (int) coords.x;
                        tileY = (int) coords.y;

                        footprint = getAnchor();
                        setTile( (int) coords.x - ((int) footprint.x >> 1), (int) coords.y - ((int) footprint.y >> 1));

                        float x = tileX * 32 + (((int) footprint.x * 32) >> 1);
                        int y = tileY * 32;

                        setPosition(x, -(y + (((int) footprint.y * 32) >> 1)), 0.1f);
                        newSlot.attach(this);
                    }

                    // The old slot is released after the new one is attached, and the tiles are
                    // then re-added at the new origin.
                    oldSlot.detach();

                    for (int dy = 0; dy < footprint.x; dy++)
                    {
                        for (int dx = 0; dx < footprint.y; dx++)
                            GameMap.addObject(tileX + dy, tileY + dx, this);
                    }

                    TaskQueue.getSessionState().moveAttraction(getObjectId(), slot);

                    GameMap.tryConnectPath((int) getCenter().x, (int) getCenter().y);
                }

                popupMenu.destroy();
                popupMenu = null;
                ParkSession.exitState();
            }
            else
            {
                if (animation != null )
                    animation.skeleton.markChanged(true);

                if (partnerBuilding != null )
                    partnerBuilding.animation.skeleton.markChanged(true);

                // Pulse the highlight tint back and forth over a 1600 ms cycle
                MaterialModifier maskNode = highlightNode;
                // Triangle wave over 1600 ms: t rises 0..800 and falls back. Channels go from
                // (36,152,16) to (182,255,33) at full alpha; t=400 gives (109,203,24) after
                // integer division.
                int                     t        = Math.abs((int) FrameTimer.now()) % 1600;

                if (t > 800)
                    t = 1600 - t;

                int  mask = ((0xFF << 24) | ((36 + t * (182 - 36) / 800) << 16) | ((152 + t * (255 - 152) / 800) << 8) | (16 + t * (33 - 16) / 800));
                maskNode.setIndex(mask);

                // State 20 ticks the camera, runs the drop animation for this building and its
                // partner, and on arrival shows a popup offering swap (2) or move (3).
                if (this.state == 20)
                {
                    ParkSession.engine.tick();

                    if (isMoving)
                    {
                        moveProgress += GameMain.frameDelta / 500.0f;
                        moveProgress = Math.min( moveProgress, 1.0f );

                        Vector3 startPos = new Vector3(animation.getWorldPosition());
                        Vector3 pos = Vector3.smoothStep(startPosCopy, targetPos, moveProgress );

                        setPosition(pos.x, pos.y, 10.0f );

                        if (partnerBuilding != null )
                        {
                            startPos = new Vector3(partnerBuilding.animation.getWorldPosition());
                            pos = Vector3.smoothStep(partnerBuilding.startPosCopy, partnerBuilding.targetPos, moveProgress );

                            partnerBuilding.setPosition( pos.x, pos.y, 10.0f );
                        }

                        if (moveProgress >= 1.0f)
                        {
                            isMoving = false;
                            moveProgress = 0.0f;

                            if (popupMenu != null)
                                popupMenu.destroy();

                            if (partnerBuilding != null )
                            {
                                popupMenu = new StateButton(false, null, 216, 221, 221, 221, 0, 0);
                                popupMenu.setPosition(getScreenPosition());
                                popupMenu.setColorStop(1, 2, 131);
                            }
                            else
                            {
                                popupMenu = new StateButton(false, null, 216, 221, 221, 221, 0, 0);
                                popupMenu.setPosition(getScreenPosition());
                                popupMenu.setColorStop(1, 3, 131);
                            }
                        }
                    }

                    // A tap starts a drag only if it lands within anchor.x*32 of the building;
                    // width 2 gives radius 64 (4096 squared).
                    if (focus == 0xFFFFFE)
                    {
                        Vector3 point = GestureTracker.getPrimaryArc();
                        boolean insideFootprint = false;

                        if (point != null)
                        {
                            Vector3 delta = new Vector3(point);
                            Vector2 anchor = getAnchor();

                            delta.subtract(animation.getWorldPosition());

                            float distance = delta.lengthSquared();

                            insideFootprint = distance < (anchor.x * 32) * (anchor.x * 32);
                        }

                        if (insideFootprint)
                        {
                            // Grabbing again sends the previous partner back to its own tiles in
                            // state 22 and drops it.
                            if (partnerBuilding != null)
                            {
                                partnerBuilding.startPosCopy.copy(partnerBuilding.animation.getWorldPosition());

                                Vector2 anchor = partnerBuilding.getAnchor();

                                float x = partnerBuilding.tileX * 32 + (((int) anchor.x * 32) >> 1);
                                int y = partnerBuilding.tileY * 32;

                                partnerBuilding.targetPos.set(x, -(y + (((int) anchor.y * 32) >> 1)), 0.1f);
                                partnerBuilding.moveProgress = 0.0f;
                                partnerBuilding.onActivated(true);

                                if (partnerBuilding.getState() != 22)
                                    partnerBuilding.savedState = partnerBuilding.getState();

                                partnerBuilding.setPendingState(22);
                                partnerBuilding = null;
                            }

                            this.startPos.copy(GestureTracker.getPrimaryArc());
                            this.startPos.subtract(animation.getWorldPosition());

                            setPendingState(21);

                            if (popupMenu != null )
                            {
                                popupMenu.destroy();
                                popupMenu = null;
                            }
                        }
                    }
                }
                else if (this.state == 21 )
                {
                    // Releasing goes to state 20, and setState then searches for the nearest slot;
                    // while held, the building follows the pointer minus the grab offset at z 10.
                    boolean release = !GestureTracker.isPressedOrHeld();

                    if (release)
                        setPendingState(20);
                    else
                    {
                        Vector3 delta = GestureTracker.getPrimaryArc();
                        Vector3 startPos = new Vector3(animation.getWorldPosition());

                        setPosition(delta.x - this.startPos.x, delta.y - this.startPos.y, 10.0f );
                        startPos.copy(animation.getWorldPosition());

                        GameMap.clampCameraTo((Vector2) null);

                        // A popup that is neither held nor triggered is removed once dragging
                        // starts.
                        if (popupMenu != null && !popupMenu.isHeldOrTriggered() )
                        {
                            popupMenu.destroy();
                            popupMenu = null;
                        }
                    }
                }
            }
        }
        else if (!TutorialScript.tutorialActive )
            state = updateBuild();

        return state;
    }

    @Override
    public void updateOverlay()
    {
        super.updateOverlay();

        // The popup is repositioned and updated only in session state 1 or 20 and while the
        // building is near the screen center.
        if (popupMenu != null && !TutorialScript.tutorialActive && (ParkSession.getState() == 1 || ParkSession.getState() == 20) )
        {
            Vector2 position = getScreenPosition();

            if (isNearCenter(position))
            {
                popupMenu.setPosition(position);
                popupMenu.update();
            }
        }
    }

    @Override
    public boolean canDemolish()
    {
        // Requires no build time left, level below 3, the bonus flag, and a completed build;
        // isSellable uses this as its gate.
        return remainingTime == 0 && level < 3 && Progression.bonusEnabled && isCompleted();
    }

    @Override
    protected final void onStateChanged()
    {
        // Each call raises the level by one.
        level++;
    }

    @Override
    public final void openMenu()
    {
        super.openMenu();
    }

    @Override
    public void sell()
    {
        // Edit mode is left before the superclass sells, then the building is removed from every
        // footprint tile and its slot is refreshed.
        if (ParkSession.getState() == 20)
            ParkSession.exitState();

        super.sell();

        onActivated(true);
        TileManager.requestTileFor(true, 77, animation.transform);

        int tileX = this.tileX;
        int tileY = this.tileY;
        Vector2 anchor = getAnchor();

        for (int dx = 0; dx < (int) anchor.x; dx++)
        {
            for (int dy = 0; dy < (int) anchor.y; dy++)
                GameMap.removeAt(tileX + dx, tileY + dy, this.getType());
        }

        GameMap.refreshRideSlot(slot);
    }

    @Override
    public final boolean isSellable()
    {
        boolean result = false;

        // Despite its name, this charges overlayHandle, starts a build through beginBuild and
        // queues StartUpgrade, returning true. Too few points show the shortfall, and a failed
        // canDemolish shows a notice; both return false.
        if (canDemolish())
        {
            Ride config = (Ride) this.config;

            if (config.overlayHandle <= Progression.getPoints(true))
            {
                Progression.addPointsOrDeduct(-config.overlayHandle, false);
                PMiPSP.EventSpentFreeCredits(config.overlayHandle, "Upgrade " + StringTable.getString(config.typeKey), Progression.getLevel());

                beginBuild();

                xlarge.dk.progressivemedia.skeleton.GameConfig.inputConsumed = true;

                ParkService sessionState       = TaskQueue.getSessionState();
                String      sessionId          = TaskQueue.getSessionId();
                int         buildingId         = getObjectId();
                AsyncTask2  task = new AsyncTask2();
                UpgradeWorldInstanceRequest request = new UpgradeWorldInstanceRequest(sessionState, sessionId, buildingId);
                task.setExecutor(request);
                TaskQueue.enqueue("StartUpgrade", task, request);

                result = true;
            }
            else
                GameState.showChoice(StringTable.getString(1441795), StringTable.getString(1441794), new MutableInt(config.overlayHandle - Progression.getPoints(true)), 0, true, 85);
        }
        else
            GameState.createWidget(StringTable.getString(720902), StringTable.getString(720964), null, -1, 0, false);

        return result;
    }
}
