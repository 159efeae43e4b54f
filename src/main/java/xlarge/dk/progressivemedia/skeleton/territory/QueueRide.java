/*
 * A queued ride that seats park guests, runs a timed ride cycle, sends its riders away, and can
 * break down and be repaired. Guests arrive through addRider and may play a walk-in sequence,
 * tracked in altSlots, before placeRider seats them. At unload, clearSlots moves riders into
 * queueSlots for a walk-out sequence, and update finishes both kinds of move each frame before
 * removeRider walks the rider off. The integer state drives the cycle: 4 gathers riders, 24, 25
 * and 26 play the start, loop and end sequences, 27 unloads, 29 spins, and 15 is the broken state
 * with its ring of animated models. setState keeps the static activeCount matched to the operating
 * states, and load, completeBuild, cancelAction and refreshUi add or take away this ride's
 * capacity and tier bonus in the park totals.
 */
package xlarge.dk.progressivemedia.skeleton.territory;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.cache.SampleCache;
import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.scene.MaterialModifier;
import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.scene.SceneNode;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameLog;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.LogEntry;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.entity.PathCache;
import xlarge.dk.progressivemedia.skeleton.entity2.Entity;
import xlarge.dk.progressivemedia.skeleton.entity2.Ride;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.particle.MeshNodeEntity;
import xlarge.dk.progressivemedia.skeleton.particle.ParticleManager;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.particle.QuestManager;
import xlarge.dk.progressivemedia.skeleton.particles.ScrollPhysics;
import xlarge.dk.progressivemedia.skeleton.particles.Spinner;
import xlarge.dk.progressivemedia.skeleton.requests.EntityInstance;
import xlarge.dk.progressivemedia.skeleton.tiles.TileManager;
import xlarge.dk.progressivemedia.skeleton.tutorial.ScriptManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.MutableInt;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;
import xlarge.dk.progressivemedia.skeleton.particle.Scores;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;
import xlarge.dk.progressivemedia.skeleton.particle.territory.Building;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;

public final class QueueRide extends Building {

    /**
     * Number of seated riders. placeRider counts a rider and leaving the seat uncounts it, so
     * riders still walking in are not included, and isFull compares only seated riders with the
     * capacity.
     */
    protected int occupiedSlots;
    public static int getFootprint() {
        return 3;
    }

    /**
     * Created in load and loadConfig from cfg.animId. update calls setSpinning on it every frame
     * and reads its turn count and index in state 29. detach and sell release it and set it to
     * null.
     */
    public Spinner animator;
    /**
     * One bit per seat index; removeRider clears the bit for the rider's variant.
     */
    private int occupancyMask = 0;
    /**
     * Set by stopRiders so it stops the riders only once per loop; entering state 25 clears it.
     */
    private boolean finishedFlag;
    /**
     * Indexed by seat. A rider that is walking in is stored here and in altSlots at the same
     * index, so the seat is reserved before the rider is counted.
     */
    protected WanderingMob[] slots;
    /**
     * Riders still playing the walk-in sequence (queueDelay). update passes each one to placeRider
     * once its sprite frame reads nonzero.
     */
    protected WanderingMob[] altSlots;
    /**
     * Riders that have left their seat and are playing the walk-out sequence (queueMax). update
     * passes each one to removeRider once its sprite frame reads nonzero.
     */
    protected WanderingMob[] queueSlots;
    /**
     * Number of riders in altSlots. While it is above zero, state 4 holds its wait timer.
     */
    protected int activeAltCount = 0;

    /**
     * Sprite choices for ride type 497. placeRider picks one at random for each seated rider.
     */
    private static short[] spriteIdsA = {16677, 23595, 19466, 15597};
    /**
     * Step data from PathCache for queueCapacity. When it is present, states 25 and 29 advance the
     * riders each frame.
     */
    private int[] soundData;
    /**
     * Milliseconds until the next requestCache call in state 25. Because it starts at 0, the first
     * call happens on the first frame of the loop.
     */
    private float nextSpawnTimer;
    private static int counterP = 0;
    private static int counterQ = 0;
    /**
     * Animation frame read in states 24 to 26. Its last value also sets the start offset when
     * state 25 or 26 begins its sequence.
     */
    private int waitTimer;

    /**
     * Twelve models shown while the ride is broken (state 15). They are built on entering that
     * state and freed by releaseModels.
     */
    protected Model[] models;
    /**
     * One colour modifier per model. Each frame of state 15 sets it from computeColor.
     */
    private MaterialModifier[] modelLinks;
    /**
     * Milliseconds into model 0's animation during state 15; the other models are timed as offsets
     * from it.
     */
    private int modelTimer;
    /**
     * Shared count of QueueRide instances whose state is one that isRepairing accepts. setState
     * keeps it up to date.
     */
    private static int activeCount = 0;
    /**
     * Sprite choices for ride type 515, used in the same way as spriteIdsA.
     */
    private static short[] spriteIdsB = {3249, -7034, -2905, -31680};

    /**
     * Seats a rider at slotIndex: counts it, ends its walk-in count if a walk-in is configured,
     * attaches it to the skeleton node listed for that seat, and gives it its seated sprite.
     * Setting speed to 1e6 before updateRiders makes advanceFrame's accumulator pass any
     * threshold, so the rider steps one path frame at once and its accumulator drops back to 0. If
     * the skeleton has no node for the seat, the rider is still counted but gets no rest node.
     */
    private void placeRider(WanderingMob mob, int slotIndex) {
        if (mob.getSprite().getParentNode() != null) {
            mob.getSprite().detach();
        }

        Ride cfg = (Ride) config;
        occupiedSlots++;

        // Only a rider that came through the walk-in was added to activeAltCount, so this undoes
        // the increment made in addRider.
        if (cfg.queueDelay != -1) {
            activeAltCount--;
        }

        // Records the seat so that removeRider can clear its bit in occupancyMask.
        mob.variant = (byte) slotIndex;

        SceneNode queueNode = animation.skeleton.findById(Model.visLocIds[slotIndex]);
        if (queueNode != null) {
            mob.setRestState(queueNode);
            mob.moveTo(-16.0f, -16.0f);

            mob.fromPos.set(mob.getPosition());
            mob.targetPos.set(mob.getPosition());

            mob.getSprite().setPosition(0.0f, 0.0f, 0.0f);
            // Clears the node's rotation and applies the rider's own turn scale (in this copy
            // Model.scale sets the rotation and Model.translate the scale).
            mob.getSprite().scale(0.0f, 0.0f, 0.0f);
            mob.getSprite().translate(mob.turnScale, mob.turnScale, mob.turnScale);

            Ride cfg2 = (Ride) config;
            if (cfg2.queueCapacity != -1) {
                if (cfg2.subObjects == 497) {
                    // pick one of four random sprites
                    mob.changeSprite(spriteIdsA[MathUtils.randomInRange(0, 3)], true, false);
                } else if (cfg2.subObjects == 515) {
                    mob.changeSprite(spriteIdsB[MathUtils.randomInRange(0, 3)], true, false);
                } else if (cfg2.subObjects == 429 || cfg2.subObjects == 430) {
                    // sprite is applied later, during the ride loop
                } else {
                    mob.setSpriteId((short) cfg2.queueCapacity);
                }
                mob.speed = 1e6f;
                updateRiders();
            }
        } else {
            mob.setRestState((SceneNode) null);
        }
    }

    /**
     * Empties the seats. When a walk-out sequence is configured and force is false, each seat
     * whose rider can leave moves that rider into queueSlots to walk out, and update finishes the
     * release later; otherwise riders are removed at once. With reschedule set, scheduleIdle is
     * called for every seat that held a rider, whether or not the rider left.
     */
    private void clearSlots(boolean reschedule, boolean force) {
        Ride cfg = (Ride) config;

        for (int i = 0; i < cfg.capacity; i++) {
            if (slots[i] != null) {
                WanderingMob mob = slots[i];

                if (cfg.queueMax != -1 && !force) {
                    // play the walk-out sequence before releasing; a seat whose earlier rider is
                    // still walking out, or whose rider is still walking in, is left as it is and
                    // keeps its count
                    if (queueSlots[i] == null && altSlots[i] == null) {
                        // Lowers the count as soon as the rider leaves the seat, so the seat can be
                        // refilled at once.
                        occupiedSlots--;
                        slots[i] = null;
                        queueSlots[i] = mob;
                        mob.getSprite().startAnimation(cfg.queueMax, 0, false);
                        mob.setRestState(ParkSession.cameraController);

                        // The rider is placed at the ride's position with a 16 offset and y
                        // negated, the same conversion addRider uses for the walk-in.
                        Vector3 pos = animation.getPosition();
                        mob.moveTo(pos.x - 16.0f, -pos.y - 16.0f);
                        mob.fromPos.set(pos.x - 16.0f, -pos.y - 16.0f);
                        mob.targetPos.set(pos.x - 16.0f, -pos.y - 16.0f);
                        mob.getSprite().setPositionVector(pos);
                        mob.getSprite().attachTo(animation.transform);
                        mob.setSpriteByName("walkAnim2");
                        mob.speed = 1.0f;
                        updateRiders();
                    }
                } else {
                    // Release completely; a rider still walking in was never counted
                    if (altSlots[i] != null) {
                        altSlots[i] = null;
                        activeAltCount--;
                    } else {
                        occupiedSlots--;
                    }
                    removeRider(mob);
                    slots[i] = null;
                    if (queueSlots[i] != null) {
                        queueSlots[i] = null;
                    }
                }

                if (reschedule) {
                    mob.scheduleIdle(500, 5000);
                }
            } else if (force) {
                // forced: also release riders still walking in or out
                if (queueSlots[i] != null) {
                    removeRider(queueSlots[i]);
                    queueSlots[i] = null;
                }
                if (altSlots[i] != null) {
                    removeRider(altSlots[i]);
                    altSlots[i] = null;
                }
            }
        }
    }

    public static int getActiveCount() {
        return activeCount;
    }

    /**
     * Returns true for the four boost types even when the frame is not positive and nothing was
     * started. A true result therefore means only that the type has a boost animation.
     */
    private boolean useBoostItem() {
        boolean used = true;
        // Only these four ride types have a boost animation. Every other type returns false, which
        // makes state 15 stop the animation animation.
        if (config.subObjects == 421) {
            if (animation.getFrame() > 0) {
                animation.startAnimation(43);
            }
        } else if (config.subObjects == 423) {
            if (animation.getFrame() > 0) {
                animation.startAnimation(45);
            }
        } else if (config.subObjects == 509) {
            if (animation.getFrame() > 0) {
                animation.startAnimation(145);
            }
        } else if (config.subObjects == 516) {
            if (animation.getFrame() > 0) {
                animation.startAnimation(153);
            }
        } else {
            used = false;
        }
        return used;
    }

    /**
     * Detaches each modifier and model of the state-15 ring and drops both arrays, so the next
     * entry into state 15 builds them again. It also releases tile 119. Both arrays are checked
     * for each entry, so either may already be null.
     */
    private void releaseModels() {
        for (int i = 0; i < 12; i++) {
            if (modelLinks != null && modelLinks[i] != null) {
                modelLinks[i].setParent(null);
            }
            if (models != null && models[i] != null) {
                models[i].detach();
                models[i].reset();
                models[i] = null;
            }
        }
        models = null;
        modelLinks = null;
        TileManager.releaseTile(119);
    }

    /**
     * Steps the path frame of every rider in slots, which includes riders still walking in, and of
     * every rider in queueSlots, using advanceFrame.
     */
    private void updateRiders() {
        int i = 0;
        Entity entity = config;

        for (int j = 0; j < slots.length; j++) {
            if (slots[j] != null) {
                advanceFrame(slots[j]);
            }
        }

        for (i = 0; i < queueSlots.length; i++) {
            if (queueSlots[i] != null) {
                advanceFrame(queueSlots[i]);
            }
        }
    }

    /**
     * occupiedSlots leaves out riders still walking in, so the ride can read as not full while
     * every seat is reserved. Example: capacity 4 with 3 seated and 1 walking in gives 3 >= 4,
     * which is false.
     */
    private boolean isFull() {
        Ride cfg = (Ride) config;
        return occupiedSlots >= cfg.capacity;
    }

    /**
     * Sends a rider away from the entrance. It detaches the sprite, frees the seat bit, places the
     * rider at the centre tile in pixels (32 per tile), and sets a one-tile walk in the direction
     * oppositeDirectionBits gives for getHeight(). Example: centre (5, 7) with an offset of (1, 0)
     * starts the rider at (160, 224) with target (192, 224). It also resets stepTimer to 0.
     */
    private void removeRider(WanderingMob mob) {
        if (mob.getSprite().getParentNode() != null) {
            mob.getSprite().detach();
        }

        occupancyMask &= ~(1 << mob.variant);
        mob.variant = -1;

        mob.moveTo(getCenter().x * 32.0f, getCenter().y * 32.0f);
        Vector2 closest = GameMap.directionOffset(GameMap.oppositeDirectionBits[getHeight()]);
        mob.setPathIndex(GameMap.oppositeDirectionBits[getHeight()]);

        mob.fromPos.set(mob.getPosition());
        closest.x *= 32.0f;
        closest.y *= 32.0f;
        mob.targetPos.set(mob.getPosition());
        mob.targetPos.add(closest);

        mob.attachTo(this);
        mob.moveProgress = 0.0f;

        mob.setRestState(ParkSession.cameraController);
        mob.setSpriteByName("walkAnim2");
        stepTimer = 0;
    }

    // fades in over the first quarter and out over the last quarter
    private static int computeColor(int progress, int total) {
        int alpha;
        // Example: total 1000 gives quarter 250. Progress 125 gives alpha (int)(0.712 * 125) = 89,
        // packed with 44 in each of the other three bytes; progress 875 gives 178 - 89 = 89 again.
        // The middle half returns one fixed packed value.
        int quarter = total >> 2;

        if (progress < quarter) {
            alpha = (int) (178.0f / quarter * progress);
            alpha = alpha << 24 | (alpha >> 1) << 16 | (alpha >> 1) << 8 | alpha >> 1;
        } else if (progress > quarter * 3) {
            alpha = 178 - (int) (178.0f / quarter * (progress - quarter * 3));
            alpha = alpha << 24 | (alpha >> 1) << 16 | (alpha >> 1) << 8 | alpha >> 1;
        } else {
            alpha = -1302372513;
        }
        return alpha;
    }

    /**
     * speed works as a time accumulator in seconds. When it passes 0.005 / moveSpeed, the path
     * index steps forward by one, wrapping within the path length, and the accumulator restarts at
     * 0 without carrying over the surplus, so one call advances at most one frame. Example:
     * moveSpeed 0.5 gives a threshold of 0.01 s, so with 16 ms frames every call steps a frame.
     */
    private static void advanceFrame(WanderingMob mob) {
        mob.speed += GameMain.frameDelta / 1000.0f;
        float threshold = 0.005f / mob.moveSpeed;

        if (mob.speed > threshold) {
            mob.pathIndex = MathUtils.wrapIntToRange(mob.pathIndex + 1, 0, mob.getPathLength() - 1);
            MeshNodeEntity meshNode = (MeshNodeEntity) mob.getSprite();
            meshNode.setHidden(false);
            meshNode.setFrame2(mob.pathIndex);
            mob.speed = 0.0f;
        }
    }

    /**
     * Maps the config level code to the amount added to park.rideTierBonus: 4 gives 1, 6 gives 2,
     * 16 gives 3, and any other code gives 0. load and completeBuild add it and refreshUi
     * subtracts it, so these calls have to pair up to keep the total right.
     */
    private static float getTierBonus(int code) {
        float speed;
        switch (code) {
            case 4:
                speed = 1.0f;
                break;
            case 6:
                speed = 2.0f;
                break;
            case 16:
                speed = 3.0f;
                break;
            default:
                speed = 0.0f;
                break;
        }
        return speed;
    }

    @Override
    public final void detach() {
        int i;

        if (models != null) {
            releaseModels();
        }

        if (animator != null) {
            animator.release();
            animator = null;
        }

        if (slots != null) {
            for (i = 0; i < slots.length; i++) {
                slots[i] = null;
            }
        }

        if (altSlots != null) {
            for (i = 0; i < altSlots.length; i++) {
                altSlots[i] = null;
            }
        }

        if (queueSlots != null) {
            for (i = 0; i < queueSlots.length; i++) {
                queueSlots[i] = null;
            }
        }

        soundData = null;
        super.detach();
    }

    @Override
    public final void setPosition(float x, float y, float z) {
        super.setPosition(x, y, z);
    }

    @Override
    public final void setTile(int x, int y) {
        super.setTile(x, y);
    }

    @Override
    public final void loadConfig(Ride ride, int x, int y, boolean reset) {
        super.loadConfig(ride, x, y, reset);
        Ride cfg = (Ride) ride;

        slots = new WanderingMob[cfg.capacity];
        altSlots = new WanderingMob[cfg.capacity];
        queueSlots = new WanderingMob[cfg.capacity];

        models = null;

        if (cfg.queueCapacity != -1) {
            soundData = PathCache.getStepsById((short) cfg.queueCapacity);
        }

        if (cfg.soundId != -1) {
            SampleCache.getScaledMax(cfg.soundId);
        }
        if (cfg.pathLength != -1) {
            SampleCache.getScaledMax(cfg.pathLength);
        }
        if (cfg.iconId != -1) {
            SampleCache.getScaledMax(cfg.iconId);
        }

        switch (cfg.animId) {
            case 0:
                animator = new ScrollPhysics(this);
                break;
            case 1:
                animator = new ScrollPhysics.Drifter(this);
                break;
            default:
                // Any kind other than 0 gets ScrollPhysics.Drifter, so animator is never null after this
                // load.
                animator = new ScrollPhysics.Drifter(this);
                break;
        }

        occupiedSlots = 0;
        activeAltCount = 0;
        nextSpawnTimer = 0.0f;
    }

    /**
     * Puts the rider in the first empty seat; if no seat is free, the rider is not stored. With a
     * walk-in sequence, the seat is reserved in both slots and altSlots and the rider starts the
     * queueDelay animation at the ride's position; otherwise placeRider seats it at once. If the
     * ride is full afterwards, state 24 is requested to start the ride.
     */
    public final void addRider(WanderingMob mob) {
        stepTimer = 0;
        Ride cfg = (Ride) config;

        for (int i = 0; i < cfg.capacity; i++) {
            if (slots[i] == null) {
                slots[i] = mob;
                mob.mobFlags |= WanderingMob.FLAG_PAUSED;
                mob.moveProgress = 0.0f;

                if (cfg.queueDelay != -1) {
                    // play the walk-in sequence first
                    altSlots[i] = mob;
                    activeAltCount++;

                    Vector3 cameraTarget = animation.getPosition();
                    MeshNodeEntity meshNode = (MeshNodeEntity) mob.getSprite();
                    mob.setRestState(animation.skeleton);
                    meshNode.startAnimation(cfg.queueDelay, 0, false);

                    mob.moveTo(cameraTarget.x - 16.0f, -cameraTarget.y - 16.0f);
                    mob.fromPos.set(cameraTarget.x - 16.0f, -cameraTarget.y - 16.0f);
                    mob.targetPos.set(cameraTarget.x - 16.0f, -cameraTarget.y - 16.0f);
                    meshNode.setPosition(0.0f, 0.0f, 0.0f);
                    meshNode.scale(0.0f, 0.0f, 0.0f);
                } else {
                    placeRider(mob, i);
                }
                break;
            }
        }

        if (isFull()) {
            setPendingState(24);
        }
    }

    @Override
    public final void load(EntityInstance instance) {
        super.load(instance);
        ParkSession.addBuilding(this);
        Ride cfg = (Ride) config;

        // Apply level-scaled capacity
        Scores settings = ParkSession.park;
        settings.rideCapacity += cfg.baseCapacity + cfg.capacityPerLevel * level;
        ParkSession.park.rideTierBonus += getTierBonus(config.level);

        capacity = cfg.baseCapacity + cfg.capacityPerLevel * level;
        baseCredits = cfg.seatIndexes[level];
        baseXp = cfg.queueTimes[level];
        basePaidCredits = cfg.loadCounts[level];

        slots = new WanderingMob[cfg.capacity];
        altSlots = new WanderingMob[cfg.capacity];
        queueSlots = new WanderingMob[cfg.capacity];

        if (cfg.queueCapacity != -1) {
            soundData = PathCache.getStepsById((short) cfg.queueCapacity);
        }

        if (cfg.soundId != -1) {
            SampleCache.getScaledMax(cfg.soundId);
        }
        if (cfg.pathLength != -1) {
            SampleCache.getScaledMax(cfg.pathLength);
        }
        if (cfg.iconId != -1) {
            SampleCache.getScaledMax(cfg.iconId);
        }

        switch (cfg.animId) {
            case 0:
                animator = new ScrollPhysics(this);
                break;
            case 1:
                animator = new ScrollPhysics.Drifter(this);
                break;
            default:
                // As in the other load, any kind other than 0 gets ScrollPhysics.Drifter.
                animator = new ScrollPhysics.Drifter(this);
                break;
        }
    }

    @Override
    public final boolean matchesType(int type) {
        return type == 3 || super.matchesType(type);
    }

    public final Ride refreshTiles() {
        return (Ride) config;
    }

    /**
     * If a positive repair cost is more than the player's points, it shows a choice dialog
     * offering the shortfall, hides the popup, and returns false. Otherwise it deducts the cost,
     * requests state 4, and removes the broken-state models and broken record if state still reads
     * 15. It then grants the configured XP and cash with particles and returns true. Example: cost
     * 50 with 30 points offers 20; a cost of 0 or less always takes the repair branch.
     */
    public final boolean payAndRepair() {
        boolean repaired = false;

        if (GameConfig.repairCost > 0 && Progression.getPoints(true) < GameConfig.repairCost) {
            String cost = "$" + GameConfig.repairCost;
            GameState.showChoice(MathUtils.replacePlaceholder(StringTable.getString(1638408), cost), StringTable.getString(1638405), new MutableInt(GameConfig.repairCost - Progression.getPoints(true)), 0, true, 85);
            popupMenu.setVisible(false);
        } else {
            Progression.addPointsOrDeduct(-GameConfig.repairCost, false);
            resetMenu();
            setPendingState(4);

            if (state == 15) {
                releaseModels();
                Progression.undoAction(1);
                TaskQueue.getSessionState().setBroken(TaskQueue.getSessionId(), getObjectId(), false);
            }

            if (enabled && !Progression.rewardFlag) {
                enabled = false;
            }

            Vector3 center = animation.getPosition();
            if (GameConfig.repairRewardXp > 0) {
                ParticleManager.spawn(center, Math.min(GameConfig.repairRewardXp, GameConfig.maxRetries), 1, GameConfig.repairRewardXp);
                PMiPSP.EventXPGained(GameConfig.repairRewardXp, StringTable.getString(config.typeKey) + " Repaired", Progression.getLevel());
            }
            if (GameConfig.repairRewardCash > 0) {
                ParticleManager.spawn(center, Math.min(GameConfig.repairRewardCash, GameConfig.maxRetries), 2, GameConfig.repairRewardCash);
                PMiPSP.EventEarnedFreeCredits(GameConfig.repairRewardCash, StringTable.getString(config.typeKey) + " Repaired");
            }

            repaired = true;
        }

        return repaired;
    }

    /**
     * Acts only from a state that isRepairing accepts. It requests the broken state 15 and records
     * the ride as broken in the session state; payAndRepair clears that record.
     */
    public final void tryRepair() {
        if (isRepairing()) {
            setPendingState(15);
            TaskQueue.getSessionState().setBroken(TaskQueue.getSessionId(), getObjectId(), true);
        }
    }

    /**
     * The states counted here are 4, 24, 25, 26 and 29; the unloading state 27 and the broken
     * state 15 are not included.
     */
    public final boolean isRepairing() {
        return state == 25 || state == 4 || state == 24 || state == 26 || state == 29;
    }

    public final int getElapsed() {
        return remainingTime;
    }

    public final boolean isBuildingWaiting() {
        return state == 4 && !isFull();
    }

    public final float getDirection() {
        Ride cfg = (Ride) config;
        return cfg.subObjects == 525 ? -5.0f : 5.0f;
    }

    /**
     * Stops every rider in slots, including riders still walking in. finishedFlag blocks repeat
     * calls until state 25 is entered again.
     */
    public final void stopRiders() {
        if (!finishedFlag) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null) {
                    slots[i].stopMoving();
                }
            }
            finishedFlag = true;
        }
    }

    @Override
    public final int getType() {
        return 3;
    }

    @Override
    public final void setPendingState(int newState) {
        if (newState == 25) {
            if (getState() == 20) {
                newState = 4;
            }
        }

        switch (newState) {
            case 29: {
                // gather waiting guests into free slots
                Ride cfg = (Ride) config;

                if (occupiedSlots <= 0) {
                    // With no guests in the park, the first ten guest entries are created if
                    // missing and placed on the middle tile of the bottom row, in pixels. Example:
                    // mapWidth 20 and mapHeight 15 give tile (10, 14), pixel (320, 448).
                    if (ParkSession.park.guestCount == 0) {
                        for (int i = 0; i < 10; i++) {
                            if (ParkSession.guests[i] == null) {
                                ParkSession.guests[i] = new WanderingMob();
                            }
                            int col = GameMap.mapWidth / 2;
                            int row = GameMap.mapHeight - 1;
                            Vector2 spawnPos = new Vector2(col * 32, row * 32);
                            ParkSession.guests[i].warpTo((int) spawnPos.x, (int) spawnPos.y);
                            ParkSession.guests[i].refreshPath();
                        }
                    }

                    for (int i = 0; i < ParkSession.guests.length; i++) {
                        if (ParkSession.guests[i] != null &&
                                ParkSession.guests[i].isWaiting() &&
                                !ParkSession.guests[i].isBusy()) {
                            addRider(ParkSession.guests[i]);
                            // With a walk-in sequence, addRider does not raise occupiedSlots, so
                            // this test does not end the loop; only addRider's own search for a
                            // free seat limits how many guests are taken.
                            if (occupiedSlots == cfg.capacity) break;
                        }
                    }
                }
                break;
            }
        }

        super.setPendingState(newState);
    }

    @Override
    protected final void setState(int newState) {
        if (isRepairing()) {
            activeCount--;
        }

        // Exit actions for previous state
        switch (state) {
            case 15:
                animation.release();
                if (popupMenu != null) {
                    popupMenu.destroy();
                    popupMenu = null;
                }
                break;
        }

        // Enter actions for new state
        switch (newState) {
            case 4:
                stepTimer = 0;
                break;
            case 15:
                ScriptManager.onEvent(-25378, getObjectId());
                Progression.recordAction(1);
                // On breaking down, riders are let out without force, so they play the walk-out
                // sequence.
                clearSlots(false, false);

                // The ring is built once per breakdown, and releaseModels clears it on repair,
                // detach or sale. Only model 0 is started and linked here; update links the other
                // eleven on a staggered schedule.
                if (models == null) {
                    models = new Model[12];
                    modelLinks = new MaterialModifier[12];

                    for (int i = 0; i < 12; i++) {
                        models[i] = new Model();
                        models[i].buildFromTemplate(477, false, 0.0f, 1);
                        models[i].skeleton.setVisible(true);
                        modelLinks[i] = new MaterialModifier(null);
                        modelLinks[i].absorb(models[i].skeleton);
                        modelLinks[i].setIndex(-1291845633);
                    }

                    models[0].startAnimation(110, 0, false);
                    models[0].getController().setVisible(true);
                    models[0].linkTo(animation);
                    modelTimer = 0;
                }

                popupMenu = new StateButton(false, null, 215, 210, 210, 210, 0, 0);
                popupMenu.setPosition(getScreenPosition());
                popupMenu.setColorStop(1, 0, 82);
                break;
            case 18:
                stepTimer = 0;
                // Fall through to case 5
            case 5:
                stepTimer = 0;
                clearSlots(false, false);
                break;
            case 6:
                stepTimer = 0;
                // Forced, so riders walking in or out are removed at once instead of being
                // animated.
                clearSlots(false, true);
                break;
            case 24: {
                waitTimer = 0;
                Ride cfg = (Ride) config;

                // With no start sequence (pathLength -1), the ride goes straight to the loop
                // state.
                if (cfg.pathLength != -1) {
                    selectTile(cfg.pathLength, 0, false, false);
                } else {
                    setPendingState(25);
                }
                break;
            }
            case 25: {
                Ride cfg = (Ride) config;
                // By default the loop starts from the last frame read in state 24.
                int timeOffset = waitTimer;

                // When coming from the spinning state (29), the loop resumes at the animation's
                // current time so there is no visible jump.
                if (state == 29 && animation.getController() != null) {
                    timeOffset = animation.getController().getLoopedFrame();
                }

                if (cfg.soundId != -1) {
                    selectTile(cfg.soundId, timeOffset, false, false);
                }
                // Clearing finishedFlag lets stopRiders act once more during this loop.
                finishedFlag = false;
                break;
            }
            case 26: {
                Ride cfg = (Ride) config;
                if (cfg.iconId != -1) {
                    selectTile(cfg.iconId, waitTimer, false, false);
                } else {
                    setPendingState(27);
                }
                break;
            }
            case 27:
                animation.release();
                stepTimer = 0;
                break;
        }

        super.setState(newState);

        if (newState == 19) {
            QuestManager.dispatchEventWithData((Ride) config, this);
        }

        if (isRepairing()) {
            activeCount++;
        }
    }

    @Override
    public final void onActivated(boolean entering) {
        // A true argument forces the clear, removing riders walking in or out at once; false lets
        // seated riders walk out.
        clearSlots(false, entering);
    }

    @Override
    public final void registerSlot() {
        ParkSession.addBuilding(this);
        super.registerSlot();

        ScriptManager.notifyAll(config.subObjects, config.level);
        QuestManager.dispatchEventAlt((Ride) config);
    }

    @Override
    protected final void cancelAction() {
        Ride ride = (Ride) config;
        Scores settings = ParkSession.park;
        settings.rideCapacity += ride.capacityPerLevel;
        super.cancelAction();
        GameLog.log(new LogEntry(1L, "Upgraded ride"));
    }

    @Override
    public final int computeTileOffset(int startY) {
        Vector2 center = getCenter();
        Vector2 dims = getAnchor();
        Graphics.drawText(2, startY, "Ride:", 0);
        startY += Font.ascent[12];

        Graphics.drawText(2, startY, "dimensions -> " + (int) dims.x + ", " + (int) dims.y, 0);
        startY += Font.ascent[12];

        Graphics.drawText(2, startY, "position -> " + tileX + ", " + tileY, 0);
        startY += Font.ascent[12];

        Graphics.drawText(2, startY, "entrance -> " + center.x + ", " + center.y, 0);
        startY += Font.ascent[12];

        Graphics.drawText(2, startY, "state -> " + state, 0);
        startY += Font.ascent[12];

        return startY;
    }

    @Override
    protected final void completeBuild() {
        GameLog.log(new LogEntry(1L, "Built ride"));
        Scores settings = ParkSession.park;
        settings.rideCapacity += capacity;
        ParkSession.park.rideTierBonus += getTierBonus(config.level);
        super.completeBuild();
    }

    @Override
    public final void refreshUi() {
        Scores settings = ParkSession.park;
        settings.rideCapacity -= capacity;
        ParkSession.park.rideTierBonus -= getTierBonus(config.level);
        super.refreshUi();
    }

    @Override
    public final int update() {
        int repaired = super.update();
        Ride cfg = (Ride) config;

        // riders whose walk-in sequence finished take their seat
        if (cfg.queueDelay != -1) {
            for (int i = 0; i < cfg.capacity; i++) {
                WanderingMob mob = altSlots[i];
                // A nonzero sprite frame is taken as the end of the walk-in, and placeRider then
                // counts the rider.
                if (mob != null && mob.getSprite().getFrame() != 0) {
                    altSlots[i] = null;
                    placeRider(mob, i);
                }
            }
        }

        // riders whose walk-out sequence finished are released
        if (cfg.queueMax != -1) {
            for (int i = 0; i < cfg.capacity; i++) {
                WanderingMob mob = queueSlots[i];
                if (mob != null && mob.getSprite().getFrame() != 0) {
                    queueSlots[i] = null;
                    removeRider(mob);
                }
            }
        }

        animator.setSpinning(state == 29);

        switch (state) {
            case 4: {
                // The wait timer runs only while someone is seated and nobody is still walking in,
                // so an empty ride stays in state 4 until riders arrive. Example: with a
                // frameDelta of 20 ms, the 5000 ms wait takes 250 counted frames.
                if (occupiedSlots > 0 && activeAltCount <= 0) {
                    stepTimer = (int) (stepTimer + GameMain.frameDelta);
                }

                if (cfg.queueDelay != -1) {
                    updateRiders();
                }

                useBoostItem();

                // start once the wait has run out or every slot is taken
                if (stepTimer < 5000 && !isFull()) {
                    break;
                }

                // Ride types with a boost animation wait for a positive animation frame before
                // starting.
                if (config.subObjects == 421 || config.subObjects == 423 || config.subObjects == 509 || config.subObjects == 516) {
                    if (animation.getFrame() > 0) {
                        setPendingState(24);
                    }
                    break;
                }

                setPendingState(24);
                break;
            }
            case 15: {
                // Model 0's time moves forward by the frame time; once model 0 reports a nonzero
                // frame, the timer is set to that value.
                modelTimer = (int) (modelTimer + GameMain.frameDelta);
                models[0].setFrame(modelTimer);

                int currentFrame = models[0].getFrame();
                if (currentFrame != 0) {
                    modelTimer = currentFrame;
                    models[0].setFrame(modelTimer);
                }
                int target = SampleCache.getScaledMax(110);

                modelLinks[0].setIndex(computeColor(modelTimer, target));

                // Each further model runs 330 ms behind the one before, and the first of them
                // starts 165 ms ahead. Odd entries play 111, start only once their timer passes
                // 330, and take their colour 330 ms later; even entries play 110 and start at 0.
                // Example: modelTimer 1000 gives 835, 505, 175 and -155 for entries 1 to 4, so 1
                // and 2 start, 3 waits, and 4 only has its frame set.
                int timer = modelTimer + 165;
                for (int i = 1; i < 12; i++) {
                    if ((i & 1) == 1) {
                        // target is reloaded only for odd entries, so each even entry reuses the
                        // length loaded for the odd entry before it.
                        target = SampleCache.getScaledMax(111);
                    }
                    timer -= 330;
                    SceneNode parent = models[i].getParentNode();

                    if (timer < 0 || parent != null) {
                        models[i].setFrame(MathUtils.wrapInt(timer, 0, target - 1));
                        if ((i & 1) == 1) {
                            modelLinks[i].setIndex(computeColor(MathUtils.wrapInt(timer - 330, 0, target - 1), target));
                        } else {
                            modelLinks[i].setIndex(computeColor(MathUtils.wrapInt(timer, 0, target - 1), target));
                        }
                    } else if ((((i & 1) == 1 && timer > 330) || ((i & 1) == 0 && timer >= 0)) && parent == null) {
                        models[i].linkTo(animation);
                        if ((i & 1) == 1) {
                            models[i].startAnimation(111, timer, false);
                            modelLinks[i].setIndex(computeColor(timer - 330, target));
                        } else {
                            models[i].startAnimation(110, timer, false);
                            modelLinks[i].setIndex(computeColor(timer, target));
                        }
                    }
                }

                if (repaired == 0) {
                    payAndRepair();
                }
                // Types without a boost animation release their animation every frame while
                // broken.
                if (!useBoostItem()) {
                    animation.release();
                }
                break;
            }
            case 20: {
                // Boost types replay their boost animation while the frame is positive and release
                // the animation otherwise; all other types release it every frame.
                if (config.subObjects == 421) {
                    if (animation.getFrame() > 0) {
                        animation.startAnimation(43);
                    } else {
                        animation.release();
                    }
                } else if (config.subObjects == 423) {
                    if (animation.getFrame() > 0) {
                        animation.startAnimation(45);
                    } else {
                        animation.release();
                    }
                } else if (config.subObjects == 509) {
                    if (animation.getFrame() > 0) {
                        animation.startAnimation(145);
                    } else {
                        animation.release();
                    }
                } else if (config.subObjects == 516) {
                    if (animation.getFrame() > 0) {
                        animation.startAnimation(153);
                    } else {
                        animation.release();
                    }
                } else {
                    animation.release();
                }
                break;
            }
            case 24:
                tryAssignCache();
                // A nonzero frame moves the ride from the start sequence into the loop.
                waitTimer = animation.getFrame();
                if (waitTimer != 0) {
                    setPendingState(25);
                }
                break;
            case 25:
                // switch the first rider's sprite once the sequence passes 8094
                if ((config.subObjects == 429 || config.subObjects == 430) && animation.getController().getLoopedFrame() >= 8094 && slots[0] != null) {
                    slots[0].setSpriteId((short) cfg.queueCapacity);
                }

                stepTimer = (int) (stepTimer + GameMain.frameDelta);
                nextSpawnTimer -= (float) GameMain.frameDelta;
                if (nextSpawnTimer < 0.0f) {
                    // After the first call, requestCache runs every 3000 to 6000 ms at random.
                    nextSpawnTimer = MathUtils.randomInRange(3000, 6000);
                    requestCache(true);
                }

                tryAssignCache();
                if (soundData != null) {
                    updateRiders();
                }

                waitTimer = animation.getFrame();
                if (waitTimer != 0) {
                    setPendingState(26);
                }
                break;
            case 26:
                tryAssignCache();
                waitTimer = animation.getFrame();
                if (waitTimer != 0) {
                    setPendingState(27);
                }
                break;
            case 27:
                stepTimer = (int) (stepTimer + GameMain.frameDelta);
                if (cfg.queueMax != -1) {
                    updateRiders();
                }

                // Every 1000 ms all seats are cleared, and a seat still blocked by a walk-in or
                // walk-out is tried again on the next pass. reschedule is true only while fewer
                // than two riders are seated: one rider gets scheduleIdle, three do not.
                if (stepTimer >= 1000) {
                    clearSlots(occupiedSlots < 2, false);
                    stepTimer = 0;
                }

                useBoostItem();

                // Back to state 4 once no seat is counted; riders still walking out keep walking
                // while the ride waits again.
                if (occupiedSlots == 0) {
                    setPendingState(4);
                }
                break;
            case 29:
                if (animator.getSpeed() > 0.25f) {
                    tryAssignCache();
                }
                if (soundData != null) {
                    updateRiders();
                }

                // The loop animation frame follows the animator's turn count plus its index. Once
                // the animator reports isMoving, the ride returns to the loop state 25.
                int completedTurns = animator.getTurnCount();
                animation.getController().setFrame(completedTurns + animator.getIndex());

                if (animator.isMoving()) {
                    setPendingState(25);
                }
                break;
        }
        return repaired;
    }

    @Override
    public final void updateOverlay() {
        super.updateOverlay();
    }

    @Override
    public final boolean canDemolish() {
        // A broken ride cannot be demolished.
        return super.canDemolish() && state != 15;
    }

    @Override
    public final boolean isCompleted() {
        // The loop states count as completed even when the base class says otherwise; the broken
        // state never counts.
        return (super.isCompleted() || state == 25 || state == 24 || state == 26 || state == 27 || state == 29) && state != 15;
    }

    @Override
    public final void sell() {
        int i;
        super.sell();
        setPendingState(6);

        if (models != null) {
            releaseModels();
        }

        if (slots != null) {
            for (i = 0; i < slots.length; i++) {
                slots[i] = null;
            }
        }

        if (altSlots != null) {
            for (i = 0; i < altSlots.length; i++) {
                altSlots[i] = null;
            }
        }

        if (queueSlots != null) {
            for (i = 0; i < queueSlots.length; i++) {
                queueSlots[i] = null;
            }
        }

        if (animator != null) {
            animator.release();
            animator = null;
        }

        ParkSession.removeBuilding(this);
    }
}
