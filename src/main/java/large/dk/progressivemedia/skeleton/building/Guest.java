/*
 * Drives one park guest on top of Walker, with guestFlags bits choosing what each update and step
 * does. warpTo resets the guest, picks a random frame modifier, a walk interval and possibly a
 * smaller scale, and counts it in the park. update plays walk frames and delayed sounds and, once
 * walkTimer reaches walkInterval, requests a path to the map cursor's tile; when that path ends,
 * stopPath puts the guest into one of the cursor layer's two lanes and stepToward walks it along
 * the lane until it leaves at the gate. blocks lets a guest join an adjacent ride or shop, and the
 * static focus fields are shared by all guests.
 */
package large.dk.progressivemedia.skeleton.building;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.scene.GroupNode;
import large.dk.progressivemedia.scene.ModifierNode;
import large.dk.progressivemedia.scene.ModifierSet;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.actor.TiledEntity;
import large.dk.progressivemedia.skeleton.actor.Walker;
import large.dk.progressivemedia.skeleton.attraction.BuildingData;
import large.dk.progressivemedia.skeleton.game.FreeformMeshNode;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game.Particle;
import large.dk.progressivemedia.skeleton.game.ParticleSystem;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.sound.SoundManager;
import large.dk.progressivemedia.skeleton.game2.StateInGame;

public final class Guest extends Walker
{

    /**
     * Ten x/y pairs, one ModifierSet per pair; warpTo picks a pair index from 0 to 9 for animIndex
     * and changeSkeleton looks the set up by that index, so loadFrames has to run first.
     */
    private static float[] frameOffsets = new float[]
    {
        0.0f, 0.0f,
        0.125f, 0.0f,
        0.25f, 0.0f,
        0.375f, 0.0f,
        0.5f, 0.0f,
        0.625f, 0.0f,
        0.75f, 0.0f,
        0.875f, 0.0f, 0.0f, 0.25f, 0.125f, 0.25f
    };
    /**
     * Thirteen ids; pickIdleTarget picks one and update later passes it to SoundManager.request as
     * the effect to play.
     */
    private static int[] idleTargets = new int[]
    {
        3, 14, 13, 5, 8, 7, 2, 1, 20, 31, 30, 33, 32
    };
    /**
     * Each flag is its own bit of guestFlags; the bit value 4 is not among them.
     */
    public static int FLAG_WALKING = 1;
    public static int FLAG_ATTACK_PENDING = 2;
    public static int FLAG_STUNNED = 8;
    public static int FLAG_HIT = 16;
    public static int FLAG_MOVING_TO_TARGET = 32;
    public static int FLAG_RETURNING = 64;
    public static int FLAG_ITEM_PENDING = 128;
    public static int FLAG_DYING = 256;
    /**
     * Shared by every Guest: only the guest equal to focusOwner steers the engine camera while
     * dying, and it hands focusPoint back after 1000 ms of chaseTimer or once its particles are
     * gone.
     */
    private static int chaseTimer = 0;
    private static Vector3 focusPoint = null;
    private static Guest focusOwner = null;
    public float sizeScale;
    public short guestFlags;
    /**
     * One bit per tier-2 shop id already visited, set in onShopVisited and tested in blocks; the
     * int shift uses shopId modulo 32.
     */
    private int hitMask;
    /**
     * Set from the ride's getTimer in onMounted and -1 after warpTo; blocks skips rides reporting
     * the same value.
     */
    private byte kind;
    /**
     * Countdown of steps onto an item tile before the sound and FLAG_ITEM_PENDING fire in
     * stepToward; -1 switches it off.
     */
    private byte slot;
    private byte animIndex;
    /**
     * Milliseconds since warpTo while placed, compared with walkInterval in update.
     */
    public int walkTimer;
    public int walkInterval;
    public byte heading;
    public int idleTimer;
    public int idleTarget;

    /**
     * Creates the sets in frameOffsets order; unloadFrames releases them all together.
     */
    public static void loadFrames()
    {
        for (int ix = 0; ix < (frameOffsets.length / 2); ix++)
        {
            ModifierSet.create(-1, frameOffsets[(ix * 2) + 0], frameOffsets[(ix * 2) + 1]);
        }
    }

    public static void unloadFrames()
    {
        ModifierSet.releaseAll();
    }

    public static int getGuestKind()
    {
        return 7;
    }

    public Guest()
    {
        heading = -1;
        idleTimer = 0;
        idleTarget = -1;
    }

    /**
     * Returns 0 when nothing is joined, -1 for a ride or for a shop whose subObjects is 564, or
     * otherwise the direction bit of the shop that took the guest. Bits 4-7 of dirMask mark ride
     * directions and bits 8-11 shop directions; e.g. dirMask 288 gives carouselMask 2 and shopMask
     * 1. Directions are tried from bit 0 upward, the ride before the shop for each.
     */
    @Override
    public final int blocks(int dirMask, Walker parent)
    {
        int rc = 0;
        Vector2 conn;
        if (dirMask != 0)
        {
            // 0.03125 is 1/32, turning origin into the tile that the direction offsets are added
            // to.
            int cx = (int)((origin.x) * 0.03125f);
            int cy = (int)((origin.y) * 0.03125f);
            int carouselMask = (dirMask & 240) >> 4;
            int shopMask = (dirMask & 3840) >> 8;
            int i = 0;
            while (i < 4)
            {
                if (((1 << i) & carouselMask) != 0)
                {
                    conn = GameMap.getDirectionOffset((1 << i));
                    TiledEntity item = GameMap.findItem((int)conn.x + cx, (int)conn.y + cy, CarouselRide.getRideKind(), false);
                    if (item != null)
                    {
                        CarouselRide box = (CarouselRide)item;
                        // parent must be a Guest, since it is cast before being attached to the
                        // ride.
                        boolean sameType = kind == box.getTimer();
                        if ((sameType == false) && (box.isBuilt()))
                        {
                            if (box.isWaitingForRiders())
                            {
                                box.attach((Guest)parent);
                                rc = -1;
                                return rc;
                            }
                        }
                    }
                }
                if (((1 << i) & shopMask) != 0)
                {
                    conn = GameMap.getDirectionOffset((1 << i));
                    TiledEntity item = GameMap.findItem((int)conn.x + cx, (int)conn.y + cy, ShopTile.getShopKind(), false);
                    if (item != null)
                    {
                        ShopTile shop = (ShopTile)item;
                        switch (shop.tier)
                        {
                            // A tier-2 shop takes a guest only once: with its bit already in
                            // hitMask FLAG_HIT is set, and a full queue clears FLAG_HIT; in every
                            // case the scan ends here.
                            case 2:
                                if ((hitMask & (1 << shop.shopId)) == 0)
                                {
                                    if (shop.canEnqueue())
                                    {
                                        shop.attach(this);
                                        rc = shop.buildingType.subObjects == 564 ? -1 : (1 << i);
                                    }
                                    else
                                    {
                                        guestFlags &= ~FLAG_HIT;
                                    }
                                }
                                else
                                {
                                    guestFlags |= FLAG_HIT;
                                }
                                return rc;
                            // Tier 3 ends the scan whether or not the guest was queued.
                            case 3:
                                if (shop.canEnqueue())
                                {
                                    shop.attach(this);
                                    rc = shop.buildingType.subObjects == 564 ? -1 : (1 << i);
                                }
                                return rc;
                            // Other tiers end the scan only when the guest is queued, so a full
                            // shop lets later directions be tried.
                            default:
                                if (shop.canEnqueue())
                                {
                                    shop.attach(this);
                                    rc = shop.buildingType.subObjects == 564 ? -1 : (1 << i);
                                    return rc;
                                }
                        }
                    }
                }
                i++;
            }
        }

        return rc;
    }

    @Override
    public final void release()
    {
        super.release();
        guestFlags = 0;
        StateInGame.removeGuest(this);
    }

    @Override
    public final void warpTo(int initialFacing, int mode)
    {
        animIndex = (byte)CommonUtils.randomInRange(0, (frameOffsets.length >> 1) - 1);
        guestFlags = 0;
        hitMask = 0;
        kind = -1;
        slot = -1;
        walkTimer = 0;
        super.setSkeletonByName("walkAnim2");
        super.warpTo(initialFacing, mode);
        // walkInterval is in milliseconds: randomInRange(600, 1800) seconds, with the lower end
        // dropping to 60 seconds when ResourceReader.verbose is set.
        if (ResourceReader.verbose)
        {
            walkInterval = CommonUtils.randomInRange(60, 1800) * 1000;
        }
        else
        {
            walkInterval = CommonUtils.randomInRange(600, 1800) * 1000;
        }
        // A roll above 6 shrinks the guest by 0.1 to 0.3 on all axes, e.g. a second roll of 2
        // gives scale 0.8.
        if (CommonUtils.randomInRange(0, 10) > 6)
        {
            sizeScale = (1.0f - (CommonUtils.randomInRange(1, 3) * 0.1f));
            getSkeleton().scale(sizeScale, sizeScale, sizeScale);
        }
        else
        {
            sizeScale = 1.0f;
        }
        StateInGame.park.guestCount++;
    }

    @Override
    public final void setSkeletonByName(String p_entityName)
    {
        super.setSkeletonByName(p_entityName);
    }

    /**
     * Clears the walking and stunned bits, so isBusy and isWaiting read false, and records the
     * ride's getTimer value in kind. For a building with flag bit 0 set, a roll of 0 arms the step
     * countdown with 0 to 5.
     */
    public final void onMounted(CarouselRide box)
    {
        guestFlags &= ~FLAG_WALKING;
        kind = (byte)box.getTimer();
        guestFlags &= ~FLAG_STUNNED;
        if ((((BuildingData)box.buildingType).flags & 1) != 0)
        {
            if (CommonUtils.randomInRange(0, 2) == 0)
            {
                slot = (byte)CommonUtils.randomInRange(0, 5);
            }
        }
    }

    /**
     * Only tier-2 shops are recorded, which backs the one-visit rule in blocks.
     */
    public final void onShopVisited(ShopTile shop)
    {
        switch (shop.tier)
        {
            case 2:
                hitMask |= 1 << shop.shopId;
                break;
            default:
                break;
        }
    }

    @Override
    public final void setSkeletonId(short type)
    {
        if (skeletonType != type)
        {
            changeSkeleton(type, true, true);
        }
    }

    /**
     * Nothing happens for the same type. With keepState the new node is wrapped in a fresh
     * ModifierNode that carries the set chosen by animIndex.
     */
    @Override
    public final void changeSkeleton(short type, boolean warp, boolean keepState)
    {
        if (skeletonType != type)
        {
            super.changeSkeleton(type, true, keepState);
            GroupNode node = getSkeleton().node;
            if (keepState)
            {
                ModifierNode root = new ModifierNode(null);
                root.addChild(node);
                ModifierSet.getById(animIndex).attach(root);
            }
        }
    }

    @Override
    public final boolean accepts(int kind)
    {
        return (kind == getGuestKind()) || (super.accepts(kind));
    }

    @Override
    public final int getKind()
    {
        return getGuestKind();
    }

    /**
     * The mesh depth uses frame as it stands after super.setFrame, while the mesh itself is
     * hidden.
     */
    @Override
    public final void setFrame(int rot)
    {
        super.setFrame(rot);
        FreeformMeshNode node = (FreeformMeshNode)getSkeleton();
        node.setMeshVisible(false);
        node.setMeshDepth(frame);
    }

    /**
     * While FLAG_MOVING_TO_TARGET is set the guest moves along a lane and the local slot below
     * shadows the field, leaving the step countdown untouched.
     */
    @Override
    public final void stepToward(int tx, int ty)
    {
        if ((guestFlags & FLAG_MOVING_TO_TARGET) != 0)
        {
            // walking along one of the two queue lanes towards the gate tile
            EnemyLayer layer = GameMap.mapCursor;
            int before = layer.frontSprites.indexOf(this);
            int after = layer.backSprites.indexOf(this);
            int slot;
            int sign;
            if (before != -1)
            {
                slot = before + 1;
                if (layer.active)
                {
                    setDirection(4);
                    sign = 1;
                }
                else
                {
                    setDirection(1);
                    sign = -1;
                }
            }
            else if (after != -1)
            {
                slot = after + 1;
                if (layer.active == false)
                {
                    setDirection(4);
                    sign = 1;
                }
                else
                {
                    setDirection(1);
                    sign = -1;
                }
            }
            else
            {
                slot = 0;
                sign = 0;
            }
            // While the layer is inactive guests line up beside the gate, slot*16 units out on
            // their lane's side; e.g. tileX 10 puts the gate at x 320 and the second guest in the
            // back lane waits at 352. A step covers at most 32 units, and with x exactly 0 the
            // lane sign picks the direction.
            if (layer.active == false)
            {
                origin.set(getPosition());
                float x = ((layer.tileX << 5) + ((slot * 16) * sign)) - origin.x;
                float step = (x > 0.0f ? 1.0f : (x < 0.0f ? -1.0f : sign)) * Math.min(Math.abs(x), 32.0f);
                // At its place the guest turns to the connected direction and sets FLAG_WALKING,
                // which makes isBusy true and so stops frame animation and new path requests.
                if (CommonUtils.isNear(x, 1.0f))
                {
                    setDirection(GameMap.connectionBits[direction]);
                    guestFlags |= FLAG_WALKING;
                    target.set(getPosition());
                }
                else
                {
                    target.set(step + origin.x, layer.tileY << 5);
                }
            }
            else
            {
                origin.set(getPosition());
                // With the layer active every guest heads for the gate x itself.
                float x = (layer.tileX << 5) - origin.x;
                float step = (x > 0.0f ? 1.0f : (x < 0.0f ? -1.0f : sign)) * Math.min(Math.abs(x), 32.0f);
                // At the gate the guest leaves: bit 4 of flags is cleared, park.guestCount loses
                // the one warpTo added, FLAG_RETURNING is set and the guest is removed from its
                // lane; the last guest out pauses EnemySpawner and deactivates the layer.
                if (CommonUtils.isNear(x, 1.0f))
                {
                    flags &= ~4;
                    StateInGame.park.guestCount--;
                    guestFlags |= FLAG_RETURNING;
                    if (before != -1)
                    {
                        layer.frontSprites.removeAt(before);
                    }
                    else if (after != -1)
                    {
                        layer.backSprites.removeAt(after);
                    }
                    if ((layer.frontSprites.size() == 0) && (layer.backSprites.size() == 0))
                    {
                        EnemySpawner.pause();
                        layer.active = false;
                    }
                }
                else
                {
                    target.set(step + origin.x, layer.tileY << 5);
                }
            }
            if (getSkeleton() != null)
            {
                // Direction bits 1, 2, 4 and 8 map to -90, 180, 90 and 0 degrees about z; other
                // values leave the rotation alone.
                switch (direction)
                {
                    case 1:
                        getSkeleton().rotate(0.0f, 0.0f, -90.0f);
                        break;
                    case 2:
                        getSkeleton().rotate(0.0f, 0.0f, 180.0f);
                        break;
                    case 4:
                        getSkeleton().rotate(0.0f, 0.0f, 90.0f);
                        break;
                    case 8:
                        getSkeleton().rotate(0.0f, 0.0f, 0.0f);
                        break;
                    default:
                        break;
                }
            }
        }
        else if ((guestFlags & FLAG_STUNNED) != 0)
        {
            // A stunned guest does not step; progress is held at 1.0 instead.
            progress = 1.0f;
        }
        else
        {
            // Outside the lanes the field slot counts down on each step onto a tile where
            // findItemClamped finds an item: slot 2 passes two such steps, and the third plays
            // effect 101 or 102 at tx, -ty, sets FLAG_ITEM_PENDING and leaves slot at -1.
            super.stepToward(tx, ty);
            TiledEntity item = GameMap.findItemClamped(tx, ty, 1);
            if (item != null && slot != -1)
            {
                if (slot == 0)
                {
                    SoundManager.request(true, CommonUtils.randomInRange(0, 1) == 0 ? 102 : 101, tx, -ty, 0.0f);
                    guestFlags |= FLAG_ITEM_PENDING;
                }
                slot--;
            }
        }
    }

    /**
     * idleTimer gets 500 to 5000 ms; update plays idleTarget once it runs out.
     */
    public final void pickIdleTarget(int tx, int ty)
    {
        if (idleTargets.length > 0)
        {
            idleTarget = idleTargets[CommonUtils.randomInRange(0, idleTargets.length - 1)];
            idleTimer = CommonUtils.randomInRange(500, 5000);
        }
    }

    /**
     * Bit 0 of flags is cleared after the base stopPath. FLAG_ATTACK_PENDING is set by update once
     * walkInterval has passed, so the end of that path puts the guest into a randomly chosen lane
     * of the cursor layer.
     */
    @Override
    public final void stopPath()
    {
        super.stopPath();
        flags &= ~1;
        if ((guestFlags & FLAG_ATTACK_PENDING) != 0)
        {
            EnemyLayer positions = GameMap.mapCursor;
            short rc = guestFlags;
            int stunnedFlag = Guest.FLAG_STUNNED;
            int sign;
            int slot;
            if (CommonUtils.randomInRange(0, 1) == 0)
            {
                positions.frontSprites.push(this);
                slot = positions.frontSprites.size();
                sign = -1;
                setDirection(1);
            }
            else
            {
                positions.backSprites.push(this);
                slot = positions.backSprites.size();
                setDirection(4);
                sign = 1;
            }
            guestFlags |= FLAG_MOVING_TO_TARGET;
            origin.set(getPosition());
            // The first target lies at most 32 units from the gate: the third guest in the back
            // lane gets min(48, 32) = 32, i.e. gate x + 32, and stepToward later moves it on to
            // its full slot*16 place.
            float step = sign * Math.min(slot * 16, 32.0f);
            target.set(step + (positions.tileX << 5), (positions.tileY << 5));
        }
    }

    @Override
    public final void update()
    {
        // A dying guest skips the normal update; once no type-5 particle uses its skeleton it is
        // moved to the skeleton centre with y negated, origin and target are set to that spot so
        // it stands still, and FLAG_DYING is cleared.
        if ((guestFlags & FLAG_DYING) != 0)
        {
            // wait until no particle of type 5 is still attached to this model
            AnimatedModel sm = getSkeleton();
            boolean exists = false;
            for (int ix = 0; ix < ParticleSystem.particles.size(); ix++)
            {
                Particle p = (Particle)ParticleSystem.particles.get(ix);
                if ((p.getType() == 5) && (p.getSprite() == sm))
                {
                    exists = true;
                    break;
                }
            }
            if (exists == false)
            {
                Vector3 center = getSkeleton().getCenter();
                moveTo(center.x, -center.y);
                origin.set(position);
                target.set(position);
                guestFlags &= ~FLAG_DYING;
                if (focusOwner == this)
                {
                    StateInGame.engine.setTargetPosition(focusPoint);
                    focusPoint = null;
                    chaseTimer = 0;
                    focusOwner = null;
                }
            }
            else
            {
                // While its particles remain, the focus owner blends the engine toward itself by
                // 0.2 per update for up to 1000 ms, then gives the stored point back and releases
                // the focus.
                if (focusOwner == this)
                {
                    chaseTimer += GameMain.effectiveDelta;
                    StateInGame.engine.blendTo(getSkeleton().getCenter(), 0.2f);
                    if (chaseTimer >= 1000)
                    {
                        StateInGame.engine.setTargetPosition(focusPoint);
                        focusPoint = null;
                        chaseTimer = 0;
                        focusOwner = null;
                    }
                }
            }
        }
        else
        {
            super.update();
            if (isPlaced())
            {
                // walkTimer and idleTimer only advance while isPlaced is true.
                walkTimer += (int)GameMain.effectiveDelta;
                if (idleTimer > 0)
                {
                    idleTimer -= GameMain.effectiveDelta;
                    if (idleTimer <= 0)
                    {
                        int effectId = idleTarget;
                        getSkeleton().getCenter();
                        SoundManager.request(true, effectId, getSkeleton().head);
                        idleTimer = 0;
                        idleTarget = -1;
                    }
                }
                // Frames step only while the guest is neither stunned (isWaiting) nor walking
                // (isBusy). scale is used as a timer in seconds: framePeriod is 0.005 s, so at
                // speed 1 a frame advances once scale passes 0.005 and at speed 2 once it passes
                // 0.0025.
                if ((isWaiting() == false) && (isBusy() == false))
                {
                    scale += GameMain.effectiveDelta / 1000.0f;
                    // With no node, frames advance only once the timer reaches 1.0.
                    if (((getSkeleton().getNode() == null) && (scale >= 1.0f)) || (getSkeleton().getNode() != null))
                    {
                        float framePeriod = 4 * (1.0f / 800.0f);
                        float delay = framePeriod / speed;
                        if (scale > delay)
                        {
                            setFrame(frame + 1);
                            scale = 0.0f;
                        }
                    }
                }
                // Once the item is present and the skeleton has frames, the animation is finished
                // and the kind-11 PukeTile on the item's tile gets this direction added, or a new
                // one is created. With no item the flag just clears; otherwise progress stays 0
                // and the guest waits.
                if ((guestFlags & FLAG_ITEM_PENDING) != 0)
                {
                    TiledEntity item = GameMap.findItemClamped((int)position.x, (int)position.y, 1);
                    if ((item != null) && (getSkeleton().getFrameCount() != 0))
                    {
                        guestFlags &= ~FLAG_ITEM_PENDING;
                        getSkeleton().finish();
                        super.setSkeletonByName("walkAnim2");
                        TiledEntity same = GameMap.findItem(item.tileX, item.tileY, 11);
                        if (same != null)
                        {
                            PukeTile puke2 = (PukeTile)same;
                            puke2.addDirections(direction);
                        }
                        else
                        {
                            new PukeTile(item.tileX, item.tileY, direction);
                        }
                    }
                    else if (item == null)
                    {
                        guestFlags &= ~FLAG_ITEM_PENDING;
                        getSkeleton().finish();
                        super.setSkeletonByName("walkAnim2");
                    }
                    else
                    {
                        progress = 0.0f;
                    }
                }
                // After walkInterval, a guest that is not pending, stunned or walking requests a
                // path from its tile to the cursor layer's tile; FLAG_ATTACK_PENDING then stops
                // the request from repeating.
                if ((walkTimer >= walkInterval))
                {
                    if (((guestFlags & FLAG_ATTACK_PENDING) == 0) && ((guestFlags & FLAG_STUNNED) == 0))
                    {
                        if ((guestFlags & FLAG_WALKING) == 0)
                        {
                            guestFlags |= FLAG_ATTACK_PENDING;
                            int cx = (int)((position.x) * 0.03125f);
                            int cy = (int)((position.y) * 0.03125f);
                            requestPath(cx, cy, GameMap.mapCursor.tileX, GameMap.mapCursor.tileY);
                        }
                    }
                }
            }
        }
    }

    /**
     * FLAG_WALKING, set when a guest reaches its lane place, makes it read as busy.
     */
    @Override
    public final boolean isBusy()
    {
        return (guestFlags & FLAG_WALKING) != 0;
    }

    @Override
    public final boolean isWaiting()
    {
        return (guestFlags & FLAG_STUNNED) != 0;
    }

    /**
     * Arms the step countdown used by stepToward with a value from 0 to 5.
     */
    public final void randomizeSlot()
    {
        slot = (byte)CommonUtils.randomInRange(0, 5);
    }
}
