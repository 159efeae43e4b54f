/*
 * Controls one park visitor walking the tile map. The visitor picks rides and shops beside its
 * path, plays delayed sounds, and can start an effect that leaves a Puke object. After a random
 * time it heads to the map cursor and queues there. setPosition resets all per-visit state and
 * picks a random material, size and leave time. cost is asked about neighbouring tiles and may
 * hand the visitor to a ride or shop. update and snapTo drive movement and animation from the
 * statusFlags bits. clearPath moves a leaving visitor into one of two queues, and snapTo then
 * walks it along that queue until it is removed. Three static fields hold camera focus and are
 * shared by every visitor.
 */
package normal.dk.progressivemedia.skeleton.ai;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.scene.GroupContainer;
import normal.dk.progressivemedia.scene.Material;
import normal.dk.progressivemedia.scene.MaterialModifier;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.gamemap.PeopleBody;
import normal.dk.progressivemedia.skeleton.gamemap.Projectile;
import normal.dk.progressivemedia.skeleton.gamemap.ProjectileSpawner;
import normal.dk.progressivemedia.skeleton.gamemap.StoreDefaults;
import normal.dk.progressivemedia.skeleton.skin.Tile;
import normal.dk.progressivemedia.skeleton.skin.Walker;
import normal.dk.progressivemedia.skeleton.entity.RideItem;
import normal.dk.progressivemedia.skeleton.sprites.SpriteLoader;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.Point2;

public final class Wanderer extends Walker {
    /**
     * Ten (u, v) pairs, one material per pair, so uvIndex ranges from 0 to 9.
     */
    private static float[] uvOffsets = {
            0.0f, 0.0f, 0.125f, 0.0f, 0.25f, 0.0f, 0.375f, 0.0f,
            0.5f, 0.0f, 0.625f, 0.0f, 0.75f, 0.0f, 0.875f, 0.0f,
            0.0f, 0.25f, 0.125f, 0.25f
    };
    /**
     * The pool that scheduleSound draws pendingSound from.
     */
    private static int[] soundIds = {3, 14, 13, 5, 8, 7, 2, 1, 20, 31, 30, 33, 32};

    // State flags
    public static int FLAG_WAITING     = 0x001;
    /**
     * Bits of statusFlags: CHASING marks a visitor heading for the exit, STUNNED freezes movement,
     * WAITING blocks animation, RETURNING selects the queue branch of snapTo, and TRIGGERED and
     * PAUSED drive the special cases in update.
     */
    public static int FLAG_CHASING     = 0x002;
    public static int FLAG_STUNNED     = 0x008;
    public static int FLAG_HOLDING     = 0x010;
    public static int FLAG_RETURNING   = 0x020;
    public static int FLAG_ARRIVED     = 0x040;
    public static int FLAG_TRIGGERED   = 0x080;
    public static int FLAG_PAUSED      = 0x100;

    /**
     * Static, so camera focus is one slot shared by all visitors; only the visitor in focusOwner
     * advances or releases it.
     */
    private static int cooldown = 0;
    private static Vector3 focusPoint = null;
    private static Wanderer focusOwner = null;

    /**
     * One bit per shop id, set by setSkin for level 2 shops; cost will not enter a level 2 shop
     * whose bit is already set.
     */
    private int hitMask;
    /**
     * Id of the last ride joined, so cost does not put the visitor back on the same ride straight
     * away.
     */
    private byte lastRideId;
    /**
     * Counts down on each tile step over a kind-1 object; -1 means off, and reaching 0 fires the
     * effect once.
     */
    private byte countdown;
    /**
     * Index of the material this visitor uses; it is chosen in setPosition and passed to
     * Material.get in changeKind.
     */
    private byte uvIndex;

    public short statusFlags;
    public float sizeScale;
    /**
     * Milliseconds counted only while isFixed holds; the visitor leaves once this reaches
     * triggerTime.
     */
    public int elapsed;
    public int triggerTime;
    public byte mode = (byte)-1;
    /**
     * Milliseconds until pendingSound plays; 0 means nothing is queued.
     */
    public int soundDelay = 0;
    public int pendingSound = -1;

    /**
     * Creates one material per offset pair, in array order; it must run before changeKind asks
     * Material.get for a visitor's uvIndex.
     */
    public static void registerOffsets() {
        for (int i = 0; i < uvOffsets.length / 2; i++) {
            Material.create(-1, uvOffsets[i * 2], uvOffsets[i * 2 + 1]);
        }
    }

    public static void unregisterOffsets() {
        Material.clearRegistry();
    }

    public static int defaultTypeId() {
        return 7;
    }

    @Override
    public final int getTypeId() {
        return 7;
    }

    @Override
    public final boolean accepts(int typeId) {
        return typeId == 7 || super.accepts(typeId);
    }

    @Override
    public final void dispose() {
        super.dispose();
        statusFlags = 0;
        GameConfig.removeVisitor(this);
    }

    @Override
    public final void setPosition(int x, int y) {
        // Every field that drives behaviour is reset here, so a reused visitor starts with no
        // flags, countdown, ride memory or shop history.
        uvIndex = (byte)GameUtils.randomRange(0, (uvOffsets.length >> 1) - 1);
        statusFlags = 0;
        hitMask = 0;
        lastRideId = (byte)-1;
        countdown = (byte)-1;
        elapsed = 0;
        super.setKindByName("walkAnim2");
        super.setPosition(x, y);
        // triggerTime is random seconds times 1000: 60 to 1800 seconds while
        // BundleReader.listening is set, otherwise 600 to 1800.
        if (BundleReader.listening) {
            triggerTime = GameUtils.randomRange(60, 1800) * 1000;
        } else {
            triggerTime = GameUtils.randomRange(600, 1800) * 1000;
        }
        // Roughly four in eleven visitors are shrunk to 0.9, 0.8 or 0.7 of full size; sizeScale
        // records the factor used.
        if (GameUtils.randomRange(0, 10) > 6) {
            sizeScale = 1.0f - GameUtils.randomRange(1, 3) * 0.1f;
            getSkin().rotate(sizeScale, sizeScale, sizeScale);
        } else {
            sizeScale = 1.0f;
        }
        // Each placement increments StoreDefaults.priority; snapTo decrements it again when the
        // visitor leaves through the exit queue.
        StoreDefaults.priority++;
    }

    @Override
    public final void setKindByName(String name) {
        super.setKindByName(name);
    }

    /**
     * Joining a ride ends any waiting or stun state. If the ride's config has bit 0 set, a
     * one-in-three roll arms the countdown at 0 to 5 steps.
     */
    public final void bindTo(RideBuilding ride) {
        statusFlags &= ~FLAG_WAITING;
        lastRideId = (byte)ride.getId();
        statusFlags &= ~FLAG_STUNNED;
        if ((((RideItem)ride.config).flags & 0x1) != 0 && GameUtils.randomRange(0, 2) == 0) {
            countdown = (byte)GameUtils.randomRange(0, 5);
        }
    }

    /**
     * Only level 2 shops are remembered; other levels can be entered again.
     */
    public final void setSkin(ShopBuilding shop) {
        switch (shop.level) {
            case 2:
                hitMask |= 1 << shop.shopId;
                break;
            default:
                break;
        }
    }

    @Override
    public final void setKind(short kind) {
        if (kind != this.kind) {
            changeKind(kind, true, true);
        }
    }

    @Override
    public final void changeKind(short kind, boolean keepKind, boolean keepMaterial) {
        if (kind != this.kind) {
            super.changeKind(kind, true, keepMaterial);
            GroupContainer group = getSkin().body;
            if (keepMaterial) {
                MaterialModifier modifier = new MaterialModifier(null);
                modifier.absorb(group);
                Material.get(uvIndex).addModifier(modifier);
            }
        }
    }

    @Override
    public final int cost(int slotMask, Walker walker) {
        if (slotMask == 0) return 0;
        // origin is in world units; multiplying by 1/32 gives the tile.
        int tileX = (int)(origin.x * 0.03125f);
        int tileY = (int)(origin.y * 0.03125f);
        // Bits 4-7 mark directions that have a ride and bits 8-11 directions that have a shop; for
        // 0x120 the ride bits are 0x2 and the shop bits are 0x1.
        int leftSlot = (slotMask & 0xF0) >> 4;
        int rightSlot = (slotMask & 0xF00) >> 8;

        for (int i = 0; i < 4; i++) {
            int bit = 1 << i;
            // Neighbouring ride in this direction
            if ((bit & leftSlot) != 0) {
                Point2 offset = GameMap.getDirectionOffset(bit);
                int cx = tileX + (int)offset.x;
                int cy = tileY + (int)offset.y;
                Tile obj = GameMap.findObjectAt(cx, cy, RideBuilding.getStaticTypeId(), false);
                if (obj != null) {
                    RideBuilding ride = (RideBuilding)obj;
                    // A ride is joined only if it is not the last ride taken, is running and is
                    // waiting for riders; addChild gets the walker argument, not this.
                    if ((lastRideId == ride.getId()) == false && ride.isOperating() && ride.isWaitingForRiders()) {
                        ride.addChild((Wanderer)walker);
                        return -1;
                    }
                }
            }
            // Neighbouring shop in this direction
            if ((bit & rightSlot) != 0) {
                Point2 offset = GameMap.getDirectionOffset(bit);
                int cx = tileX + (int)offset.x;
                int cy = tileY + (int)offset.y;
                Tile obj = GameMap.findObjectAt(cx, cy, ShopBuilding.getBuildingType(), false);
                if (obj != null) {
                    ShopBuilding shop = (ShopBuilding)obj;
                    switch (shop.level) {
                        case 2:
                            // A level 2 shop visited before sets FLAG_HOLDING, and one that is
                            // full clears it; either way the scan stops with 0.
                            if ((hitMask & 1 << shop.shopId) == 0) {
                                if (shop.hasFreeSlot()) {
                                    shop.addChild(this);
                                    return shop.config.typeCode == 564 ? -1 : 1 << i;
                                }
                                statusFlags &= ~FLAG_HOLDING;
                            } else {
                                statusFlags |= FLAG_HOLDING;
                            }
                            return 0;
                        // Level 2 and 3 shops end the scan even when full; shops of other levels
                        // let the loop try the next direction.
                        case 3:
                            if (shop.hasFreeSlot()) {
                                shop.addChild(this);
                                return shop.config.typeCode == 564 ? -1 : 1 << i;
                            }
                            return 0;
                        default:
                            if (shop.hasFreeSlot()) {
                                shop.addChild(this);
                                return shop.config.typeCode == 564 ? -1 : 1 << i;
                            }
                            break;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public final void setFrame(int frame) {
        super.setFrame(frame);
        PeopleBody body = (PeopleBody)getSkin();
        body.setEnabled(false);
        body.setFrame(frameIndex);
    }

    @Override
    public final void snapTo(int x, int y) {
        float dx;
        PropSprite map;

        // In the queue branch the x and y arguments are ignored; the target comes from the
        // visitor's place in the map cursor's queues.
        if ((statusFlags & FLAG_RETURNING) != 0) {
            // Walk along the exit queue
            map = GameMap.mapCursor;
            int leftIdx = map.primaryQueue.indexOf(this);
            int rightIdx = map.secondaryQueue.indexOf(this);
            int sign;
            int slotIndex;

            // slotIndex is the position in the queue counted from 1, and sign picks the side of
            // the cursor tile, flipped by hasOccupants.
            if (leftIdx != -1) {
                slotIndex = leftIdx + 1;
                if (map.hasOccupants) {
                    setFacing(4);
                    sign = 1;
                } else {
                    setFacing(1);
                    sign = -1;
                }
            } else if (rightIdx != -1) {
                slotIndex = rightIdx + 1;
                if (map.hasOccupants) {
                    setFacing(1);
                    sign = -1;
                } else {
                    setFacing(4);
                    sign = 1;
                }
            } else {
                sign = 0;
                slotIndex = 0;
            }
            // While the queues are still filling, each visitor walks toward its own slot, 16 units
            // per place from the cursor tile. The second in the primary queue aims at tileX * 32 -
            // 32.
            if (!map.hasOccupants) {
                origin.set(getPosition());
                dx = map.tileX * 32 + (slotIndex * 16 * sign) - origin.x;
                if (dx > 0) {
                    sign = 1;
                } else if (dx < 0) {
                    sign = -1;
                }
                // Arrival means dx is within 0.1 of 1.0. The visitor then turns to
                // connectionBits[facing] and sets FLAG_WAITING, which also stops its animation
                // through isBlocked.
                if (GameUtils.nearlyEqual(dx, 1.0f, 0.1F)) {
                    setFacing(GameMap.connectionBits[facing]);
                    statusFlags |= FLAG_WAITING;
                    target.set(getPosition());
                } else {
                    // Each step moves at most one tile (32 units) toward the goal, so a long gap
                    // is covered over several snaps.
                    target.set(origin.x + sign * Math.min(Math.abs(dx), 32.0f), map.tileY * 32);
                }
            } else {
                // Once hasOccupants is set, every queued visitor walks toward the cursor tile
                // itself instead of its slot.
                origin.set(getPosition());
                dx = map.tileX * 32 - origin.x;
                if (dx > 0) {
                    sign = 1;
                } else if (dx < 0) {
                    sign = -1;
                }
                // On arrival the visitor leaves its queue, undoes the priority increment from
                // setPosition and sets FLAG_ARRIVED.
                if (GameUtils.nearlyEqual(dx, 1.0f, 0.1F)) {
                    flags &= ~4;
                    StoreDefaults.priority--;
                    statusFlags |= FLAG_ARRIVED;
                    if (leftIdx != -1) {
                        map.primaryQueue.removeAt(leftIdx);
                    } else if (rightIdx != -1) {
                        map.secondaryQueue.removeAt(rightIdx);
                    }
                    // The last visitor to leave both queues requests the cutscene exit and resets
                    // hasOccupants for the next group.
                    if (map.primaryQueue.size() == 0 && map.secondaryQueue.size() == 0) {
                        CutsceneController.requestExit();
                        map.hasOccupants = false;
                    }
                } else {
                    float targetY = map.tileY * 32;
                    target.set(origin.x + sign * Math.min(Math.abs(dx), 32.0f), targetY);
                }
            }
            // Each facing value (1, 2, 4 or 8) maps to a z value of -90, 180, 90 or 0 passed to
            // the skin; other values leave it unchanged.
            if (getSkin() != null) {
                switch (facing) {
                    case 1:
                        getSkin().translate(0.0f, 0.0f, -90.0f);
                        break;
                    case 2:
                        getSkin().translate(0.0f, 0.0f, 180.0f);
                        break;
                    case 4:
                        getSkin().translate(0.0f, 0.0f, 90.0f);
                        break;
                    case 8:
                        getSkin().translate(0.0f, 0.0f, 0.0f);
                        break;
                    default:
                        break;
                }
            }
        } else {
            // A stunned visitor reports its step as complete and does not move.
            if ((statusFlags & FLAG_STUNNED) != 0) {
                progress = 1.0f;
                return;
            }
            super.snapTo(x, y);
            // The countdown only ticks on tiles that hold a kind-1 object. Because it is a byte, 0
            // becomes -1 after firing, so the effect fires only once per arming.
            if (GameMap.findObjectClamped(x, y, 1) != null && countdown != -1) {
                if (countdown == 0) {
                    SpriteLoader.playSoundAt(true, GameUtils.randomRange(0, 1) == 0 ? 102 : 101, x, -y, 0.0f);
                    statusFlags |= FLAG_TRIGGERED;
                }
                countdown--;
            }
        }
    }

    @Override
    public final void update() {
        if ((statusFlags & FLAG_PAUSED) != 0) {
            Actor skin = getSkin();
            boolean hasProjectile = false;
            // The list is searched for a type 5 projectile emitted by this visitor's skin.
            for (int i = 0; i < ProjectileSpawner.projectiles.size(); i++) {
                Projectile proj = (Projectile)ProjectileSpawner.projectiles.get(i);
                if (proj.getType() == 5 && proj.getEmitter() == skin) {
                    hasProjectile = true;
                    break;
                }
            }
            if (hasProjectile) {
                // Keep the camera on this visitor for a moment
                if (focusOwner == this) {
                    cooldown += GameMain.rawDelta;
                    GameConfig.cameraRig.startFollow(getSkin().getPosition(), 0.2f);
                    // cooldown adds up raw frame time, so the camera follows for about one second
                    // in total before focus is released.
                    if (cooldown >= 1000) {
                        GameConfig.cameraRig.cancelFocus();
                        focusPoint = null;
                        cooldown = 0;
                        focusOwner = null;
                    }
                }
            } else {
                // The walker's position is reset from the skin, with y negated. origin and target
                // are set to match so that walking resumes from where the skin stands.
                Vector3 pos = getSkin().getPosition();
                moveTo(pos.x, -pos.y);
                origin.set(position);
                target.set(position);
                statusFlags &= ~FLAG_PAUSED;
                if (focusOwner == this) {
                    GameConfig.cameraRig.cancelFocus();
                    focusPoint = null;
                    cooldown = 0;
                    focusOwner = null;
                }
            }
            return;
        }

        // Timers, animation and the exit check below only run while isFixed holds.
        super.update();
        if (isFixed()) {
            elapsed += (int)GameMain.rawDelta;
            // The sound plays on the frame that takes the delay to zero or below, and then the
            // pending entry is cleared.
            if (soundDelay > 0) {
                soundDelay -= GameMain.rawDelta;
                if (soundDelay <= 0) {
                    int soundId = pendingSound;
                    getSkin().getPosition();
                    SpriteLoader.playSoundFrom(true, soundId, getSkin().mesh);
                    soundDelay = 0;
                    pendingSound = -1;
                }
            }
            // Animation stops while the visitor is stunned (isBusy) or waiting in a queue
            // (isBlocked).
            if (!isBusy() && !isBlocked()) {
                frameTimer += GameMain.rawDelta / 1000.0f;
                // Frame advances once accumulated time exceeds 0.005 / speed; skins without a
                // child only advance when frameTimer is exactly 1.0.
                if ((getSkin().getLayer() == null && frameTimer == 1.0f) || getSkin().getLayer() != null) {
                    if (frameTimer > (0.005f / speed)) {
                        setFrame(frameIndex + 1);
                        frameTimer = 0.0f;
                    }
                }
            }
            // The triggered effect waits for a kind-1 object with frames. It then restores
            // walkAnim2 and reuses a Puke of kind 11 on that tile or creates one.
            if ((statusFlags & FLAG_TRIGGERED) != 0) {
                Tile obj = GameMap.findObjectClamped((int)position.x, (int)position.y, 1);
                if (obj != null && getSkin().getFrameCount() != 0) {
                    statusFlags &= ~FLAG_TRIGGERED;
                    getSkin().updateLayer();
                    super.setKindByName("walkAnim2");
                    Tile existing = GameMap.getObjectAt(obj.tileX, obj.tileY, 11);
                    if (existing != null) {
                        ((Puke)existing).placeModels(facing);
                    } else {
                        new Puke(obj.tileX, obj.tileY, facing);
                    }
                } else if (obj == null) {
                    statusFlags &= ~FLAG_TRIGGERED;
                    getSkin().updateLayer();
                    super.setKindByName("walkAnim2");
                } else {
                    progress = 0.0f;
                }
            }
            // FLAG_CHASING is set before pathing, so the path to the map cursor tile is started
            // only once; stunned or waiting visitors put it off.
            if (elapsed >= triggerTime) {
                if ((statusFlags & FLAG_CHASING) == 0 && (statusFlags & FLAG_STUNNED) == 0 && (statusFlags & FLAG_WAITING) == 0) {
                    statusFlags |= FLAG_CHASING;
                    startPath((int)(position.x * 0.03125f), (int)(position.y * 0.03125f),
                            GameMap.mapCursor.tileX, GameMap.mapCursor.tileY);
                }
            }
        }
    }

    @Override
    public final void clearPath() {
        super.clearPath();
        flags &= ~1;

        // One queue is picked by coin flip: primary queue on the left facing 1, secondary on the
        // right facing 4.
        if ((statusFlags & FLAG_CHASING) != 0) {
            PropSprite map = GameMap.mapCursor;
            int list;
            int sign;
            // Join one of the two exit queues at random
            if (GameUtils.randomRange(0, 1) == 0) {
                map.primaryQueue.add(this);
                list = map.primaryQueue.size();
                sign = -1;
                setFacing(1);
            } else {
                map.secondaryQueue.add(this);
                list = map.secondaryQueue.size();
                setFacing(4);
                sign = 1;
            }
            statusFlags |= FLAG_RETURNING;
            origin.set(getPosition());
            // The first visitor in a queue stands 16 units from the cursor tile, and the second
            // and later ones 32 units, until snapTo moves them to their slots.
            float dx = sign * Math.min(list * 16, 32.0f);
            target.set(dx + map.tileX * 32, map.tileY * 32);
        }
    }

    public final void randomizeCountdown() {
        countdown = (byte)GameUtils.randomRange(0, 5);
    }

    /**
     * The sound is chosen and its delay (500 to 5000 ms) set now, but it only plays later from
     * update while the visitor is fixed.
     */
    public final void scheduleSound(int x, int y) {
        if (soundIds.length > 0) {
            pendingSound = soundIds[GameUtils.randomRange(0, soundIds.length - 1)];
            soundDelay = GameUtils.randomRange(500, 5000);
        }
    }

    @Override
    public final boolean isBlocked() {
        return (statusFlags & FLAG_WAITING) != 0;
    }

    @Override
    public final boolean isBusy() {
        return (statusFlags & FLAG_STUNNED) != 0;
    }
}
