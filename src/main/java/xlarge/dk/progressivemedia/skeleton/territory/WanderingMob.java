/*
 * A park guest Walker that wanders the map, joins rides and shops it passes, can leave a puke tile
 * some time after a ride, and after its idle time walks back to the map centre marker and leaves
 * the park. warpTo resets a guest for reuse and counts it in; mobFlags holds its state bits, and
 * costTo, attachTo, setSprite, moveToTile, stopMoving and update read and change them. A guest
 * that is heading home is queued by stopMoving on one of the marker's two lists; moveToTile then
 * lines it up beside the marker and, while the marker is active, walks it in, removes it and
 * counts it out. The static activeMob, sharedTimer and sharedEffect are shared by all guests to
 * steer the session engine's camera toward one guest for a short time.
 */
package xlarge.dk.progressivemedia.skeleton.territory;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.scene.MaterialModifier;
import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.scene.PooledActor;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.entity.TileObject;
import xlarge.dk.progressivemedia.skeleton.entity.Walker;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.tiles.TileManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.particle.MeshNodeEntity;
import xlarge.dk.progressivemedia.skeleton.particle.Particle;
import xlarge.dk.progressivemedia.skeleton.particle.ParticleManager;
import xlarge.dk.progressivemedia.skeleton.entity2.Ride;
import xlarge.dk.progressivemedia.scene.GroupNode;

public final class WanderingMob extends Walker {
	/**
	 * Ten (x, y) pairs; registerTiles makes one pooled actor from each, and animIndex picks which
	 * of those actors a guest's material hangs under.
	 */
	private static float[] ANIM_OFFSETS = {0.0f, 0.0f, 0.125f, 0.0f, 0.25f, 0.0f, 0.375f, 0.0f, 0.5f, 0.0f, 0.625f, 0.0f, 0.75f, 0.0f, 0.875f, 0.0f, 0.0f, 0.25f, 0.125f, 0.25f};
	public static int FLAG_MOVING = 1;
	public static int FLAG_RETURNING = 2;
	public static int FLAG_PAUSED = 8;
	public static int FLAG_BLOCKED = 0x10;
	public static int FLAG_CARRYING = 0x20;
	public static int FLAG_HOMING = 0x40;
	public static int FLAG_SEARCHING = 0x80;
	public static int FLAG_FOLLOWING = 0x100;
	private static int sharedTimer = 0;
	private static Vector3 sharedEffect = null;
	private static WanderingMob activeMob = null;
	/**
	 * Action ids that scheduleIdle picks from at random for TileManager.requestTileFor.
	 */
	private static int[] TURN_TABLE = {3, 14, 13, 5, 8, 7, 2, 1, 20, 31, 30, 33, 32};
	public float turnScale;
	public short mobFlags;
	public byte variant = -1;
	private byte animIndex;
	private int followerMask;
	/**
	 * Countdown of object tiles left before a puke tile is requested; -1 means none pending.
	 */
	private byte linkedSlot;
	/**
	 * The ride value (getElapsed) of the last ride joined; costTo skips a ride that gives the same
	 * value.
	 */
	private byte linkedType;
	public int actionTimer = 0;
	public int actionType = -1;
	public int idleDuration;
	public int idleTicks;

	@Override
	public final int costTo(int i, Walker mob) {
		if (i == 0) {
			return 0;
		}
		// Multiplying by 0.03125 divides pixels by 32 to get the tile of the move's start point.
		int px = (int) (this.fromPos.x * 0.03125f);
		int py = (int) (this.fromPos.y * 0.03125f);
		// bits 4-7 select neighbouring rides, bits 8-11 neighbouring shops
		int rideMask = (i & 240) >> 4;
		int shopMask = (i & 3840) >> 8;
		for (int dir = 0; dir < 4; dir++) {
			if (((1 << dir) & rideMask) != 0) {
				Vector2 offset = GameMap.directionOffset(1 << dir);
				TileObject building = GameMap.findObject((int) offset.x + px, (int) offset.y + py, QueueRide.getFootprint(), false);
				if (building != null) {
					QueueRide queueRide = (QueueRide) building;
					// True when this ride is the one last joined; such a ride is passed over.
					boolean isQueue = queueRide.getElapsed() == this.linkedType;
					if (!isQueue && queueRide.isCompleted() && queueRide.isBuildingWaiting()) {
						queueRide.addRider((WanderingMob) mob);
						return -1;
					}
				}
			}
			if (((1 << dir) & shopMask) != 0) {
				Vector2 offset2 = GameMap.directionOffset(1 << dir);
				TileObject object = GameMap.findObject((int) offset2.x + px, (int) offset2.y + py, ShopBuilding.getFootprint(), false);
				if (object != null) {
					ShopBuilding shopBuilding = (ShopBuilding) object;
					switch (shopBuilding.shopLevel) {
						// Level-2 shops are visited once per shopIndex, tracked in followerMask;
						// an already visited one sets FLAG_BLOCKED and the scan ends with 0.
						case 2:
							if ((this.followerMask & (1 << shopBuilding.shopIndex)) == 0) {
								if (shopBuilding.canAcceptWorker()) {
									shopBuilding.attachTo(this);
									return shopBuilding.config.subObjects == 564 ? -1 : 1 << dir;
								}
								this.mobFlags &= ~FLAG_BLOCKED;
							} else {
								this.mobFlags |= FLAG_BLOCKED;
							}
							return 0;
						// Level-3 shops end the scan with 0 when they cannot take the guest; other
						// levels fall through to the next direction.
						case 3:
							if (shopBuilding.canAcceptWorker()) {
								shopBuilding.attachTo(this);
								return shopBuilding.config.subObjects == 564 ? -1 : 1 << dir;
							}
							return 0;
						default:
							if (shopBuilding.canAcceptWorker()) {
								shopBuilding.attachTo(this);
								return shopBuilding.config.subObjects == 564 ? -1 : 1 << dir;
							}
							break;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Must run before changeSprite is used, as changeSprite looks up the pooled actor by
	 * animIndex.
	 */
	public static void registerTiles() {
		for (int i = 0; i < ANIM_OFFSETS.length / 2; i++) {
			PooledActor.create(-1, ANIM_OFFSETS[i * 2], ANIM_OFFSETS[(i * 2) + 1]);
		}
	}

	public static void releaseTiles() {
		PooledActor.releaseAll();
	}

	public static int staticKind() {
		return 7;
	}

	@Override
	public final void dispose() {
		super.dispose();
		this.mobFlags = 0;
		ParkSession.removeGuest(this);
	}

	@Override
	public final void warpTo(int tileX, int tileY) {
		this.animIndex = (byte) MathUtils.randomInRange(0, (ANIM_OFFSETS.length >> 1) - 1);
		this.mobFlags = 0;
		this.followerMask = 0;
		this.linkedType = -1;
		this.linkedSlot = -1;
		this.idleTicks = 0;
		super.setSpriteByName("walkAnim2");
		super.warpTo(tileX, tileY);
		// Idle time in milliseconds before the guest heads home: 60 to 1800 seconds with
		// ArchiveReader.updateHook, else 600 to 1800.
		if (ArchiveReader.updateHook) {
			this.idleDuration = MathUtils.randomInRange(60, 1800) * 1000;
		} else {
			this.idleDuration = MathUtils.randomInRange(600, 1800) * 1000;
		}
		// Some guests get a turnScale below 1 (e.g. a roll of 2 gives 0.8) passed to the sprite's
		// translate on all three axes.
		if (MathUtils.randomInRange(0, 10) > 6) {
			this.turnScale = 1.0f - (MathUtils.randomInRange(1, 3) * 0.1f);
			getSprite().translate(this.turnScale, this.turnScale, this.turnScale);
		} else {
			this.turnScale = 1.0f;
		}
		ParkSession.park.guestCount++;
	}

	@Override
	public final void setSpriteByName(String str) {
		super.setSpriteByName(str);
	}

	public final void attachTo(QueueRide building) {
		this.mobFlags &= ~FLAG_MOVING;
		this.linkedType = (byte) building.getElapsed();
		this.mobFlags &= ~FLAG_PAUSED;
		// A ride whose config has mood bit 0 set gives, when randomInRange(0, 2) returns 0, a puke
		// countdown of 0 to 5 object tiles.
		if ((((Ride) building.config).mood & 1) != 0 && MathUtils.randomInRange(0, 2) == 0) {
			this.linkedSlot = (byte) MathUtils.randomInRange(0, 5);
		}
	}

	/**
	 * Only level-2 shops are recorded, as the mask that costTo checks before re-entering such a
	 * shop.
	 */
	public final void setSprite(ShopBuilding building) {
		switch (building.shopLevel) {
			case 2:
				// The shift uses only the low five bits of shopIndex, so indexes 32 apart share
				// one bit.
				this.followerMask |= 1 << building.shopIndex;
				return;
			default:
				return;
		}
	}

	@Override
	public final void setSpriteId(short id) {
		if (this.spriteId != id) {
			changeSprite(id, true, true);
		}
	}

	@Override
	public final void changeSprite(short id, boolean custom, boolean randomize) {
		// With randomize, the skeleton's material is wrapped in a MaterialModifier and parented
		// under the pooled actor chosen by animIndex.
		if (this.spriteId != id) {
			super.changeSprite(id, true, randomize);
			GroupNode meshNode = getSprite().skeleton;
			if (randomize) {
				MaterialModifier quad = new MaterialModifier(null);
				quad.absorb(meshNode);
				PooledActor.fromPool(this.animIndex).addChild(quad);
			}
		}
	}

	@Override
	public final boolean matchesType(int tileType) {
		return tileType == 7 || super.matchesType(tileType);
	}

	@Override
	public final int getType() {
		return 7;
	}

	@Override
	public final void setPathIndex(int pathIndex) {
		super.setPathIndex(pathIndex);
		// The sprite is unhidden and shown at the frame equal to the new path index.
		MeshNodeEntity sprite = (MeshNodeEntity) getSprite();
		sprite.setHidden(false);
		sprite.setFrame2(this.pathIndex);
	}

	@Override
	public final void moveToTile(int tileX, int tileY) {
		int dir = 1;
		// FLAG_CARRYING marks a guest queued at the centre marker by stopMoving; index is its
		// 1-based place in the upper or lower list, and side is the side of the marker it lines up
		// on (0 when in neither list).
		if ((this.mobFlags & FLAG_CARRYING) != 0) {
			Obstacle marker = GameMap.mapCenterMarker;
			int upperIndex = marker.upperItems.indexOf(this);
			int lowerIndex = marker.lowerItems.indexOf(this);
			int index;
			int side;
			if (upperIndex != -1) {
				index = upperIndex + 1;
				if (marker.active) {
					setFacing(4);
					side = 1;
				} else {
					setFacing(1);
					side = -1;
				}
			} else if (lowerIndex == -1) {
				side = 0;
				index = 0;
			} else {
				index = lowerIndex + 1;
				if (!marker.active) {
					setFacing(4);
					side = 1;
				} else {
					setFacing(1);
					side = -1;
				}
			}
			// While the marker is inactive, the guest steps at most 32 px toward marker x plus
			// index × 16 × side; e.g. tileX 10, index 2, side -1 aims at 288 px, and from 350 px
			// the next target is 318.
			if (!marker.active) {
				this.fromPos.set(getPosition());
				float diff = marker.tileX * 32 + index * 16 * side - this.fromPos.x;
				// dir stays 1 for a positive gap, becomes -1 for a negative one, and takes side
				// when the gap is exactly 0.
				if (!(diff > 0.0f)) {
					if (diff < 0.0f) {
						dir = -1;
					} else {
						dir = side;
					}
				}
				float jump = Math.min(Math.abs(diff), 32.0f) * dir;
				// Within 1 px of its spot the guest turns round and sets FLAG_MOVING, which makes
				// isWaiting true and stops frame stepping in update.
				if (MathUtils.isWithin(diff, 1.0f)) {
					setFacing(GameMap.oppositeDirectionBits[this.facing]);
					this.mobFlags |= FLAG_MOVING;
					this.targetPos.set(getPosition());
				} else {
					this.targetPos.set(jump + this.fromPos.x, marker.tileY * 32);
				}
			} else {
				this.fromPos.set(getPosition());
				float diff2 = marker.tileX * 32 - this.fromPos.x;
				if (!(diff2 > 0.0f)) {
					if (diff2 < 0.0f) {
						dir = -1;
					} else {
						dir = side;
					}
				}
				float jump2 = Math.min(Math.abs(diff2), 32.0f) * dir;
				// While the marker is active the guest walks to marker x; on arrival it is counted
				// out of the park, marked FLAG_HOMING and removed from its list.
				if (MathUtils.isWithin(diff2, 1.0f)) {
					this.flags &= ~4;
					ParkSession.park.guestCount--;
					this.mobFlags |= FLAG_HOMING;
					if (upperIndex != -1) {
						marker.upperItems.removeAt(upperIndex);
					} else if (lowerIndex != -1) {
						marker.lowerItems.removeAt(lowerIndex);
					}
					// The last guest to leave calls StageController.enterAttack and sets the
					// marker inactive again.
					if (marker.upperItems.size() == 0 && marker.lowerItems.size() == 0) {
						StageController.enterAttack();
						marker.active = false;
					}
				} else {
					this.targetPos.set(jump2 + this.fromPos.x, marker.tileY * 32);
				}
			}
			if (getSprite() != null) {
				// Turns the sprite to match its facing: 1 → -90, 2 → 180, 4 → 90, 8 → 0 degrees.
				switch (this.facing) {
					case 1:
						getSprite().scale(0.0f, 0.0f, -90.0f);
						break;
					case 2:
						getSprite().scale(0.0f, 0.0f, 180.0f);
						break;
					case 4:
						getSprite().scale(0.0f, 0.0f, 90.0f);
						break;
					case 8:
						getSprite().scale(0.0f, 0.0f, 0.0f);
						break;
					default:
						break;
				}
			}
		} else if ((this.mobFlags & FLAG_PAUSED) != 0) {
			// A paused guest gets its move set to finished rather than a new path step.
			this.moveProgress = 1.0f;
		} else {
			super.moveToTile(tileX, tileY);
			// Each arrival on a tile holding a type-1 object counts linkedSlot down; the request
			// fires when it is already 0 there, e.g. a countdown of 2 fires on the third such tile
			// and then ends at -1.
			if (GameMap.findObjectClamped(tileX, tileY, 1) != null && this.linkedSlot != -1) {
				if (this.linkedSlot == 0) {
					TileManager.requestTile(true, MathUtils.randomInRange(0, 1) == 0 ? 102 : 101, tileX, -tileY, 0.0f);
					this.mobFlags |= FLAG_SEARCHING;
				}
				this.linkedSlot--;
			}
		}
	}

	public final void scheduleIdle(int minTicks, int maxTicks) {
		if (TURN_TABLE.length > 0) {
			// Sets a random action to fire 500 to 5000 ms later, when update counts actionTimer
			// down to zero.
			this.actionType = TURN_TABLE[MathUtils.randomInRange(0, TURN_TABLE.length - 1)];
			this.actionTimer = MathUtils.randomInRange(500, 5000);
		}
	}

	@Override
	public final void stopMoving() {
		super.stopMoving();
		this.flags &= ~1;
		// A guest that arrives while heading home is put on a random list of the centre marker and
		// aimed at a spot beside it, min(index × 16, 32) px away; e.g. third on the upper list
		// gives -32 px.
		if ((this.mobFlags & FLAG_RETURNING) != 0) {
			Obstacle marker = GameMap.mapCenterMarker;
			int dir;
			int index;
			if (MathUtils.randomInRange(0, 1) == 0) {
				marker.upperItems.push(this);
				index = marker.upperItems.size();
				dir = -1;
				setFacing(1);
			} else {
				marker.lowerItems.push(this);
				index = marker.lowerItems.size();
				setFacing(4);
				dir = 1;
			}
			this.mobFlags |= FLAG_CARRYING;
			this.fromPos.set(getPosition());
			float offset = dir * Math.min(index * 16, 32.0f);
			this.targetPos.set(offset + marker.tileX * 32, marker.tileY * 32);
		}
	}

	@Override
	public final void update() {
		// While FLAG_FOLLOWING is set, normal walking is suspended until no type-5 particle uses
		// this guest's model any more; the guest is then placed where its sprite ended up, with y
		// negated back into map coordinates.
		if ((this.mobFlags & FLAG_FOLLOWING) != 0) {
			Model model = getSprite();
			boolean alive = false;
			for (int i = 0; i < ParticleManager.particles.size(); i++) {
				Particle particle = (Particle) ParticleManager.particles.get(i);
				if (particle.getType() == 5 && particle.getModel() == model) {
					alive = true;
					break;
				}
			}
			if (!alive) {
				Vector3 vec3 = getSprite().getPosition();
				moveTo(vec3.x, -vec3.y);
				this.fromPos.set(this.currentPos);
				this.targetPos.set(this.currentPos);
				this.mobFlags &= ~FLAG_FOLLOWING;
				if (activeMob == this) {
					ParkSession.engine.stopFlight();
					sharedEffect = null;
					sharedTimer = 0;
					activeMob = null;
				}
				return;
			}
			// The guest that owns the camera steers it toward itself for up to 1000 ms of
			// accumulated frame time, then stops the flight and frees the shared slot.
			if (activeMob == this) {
				sharedTimer = (int) (sharedTimer + GameMain.frameDelta);
				ParkSession.engine.followTarget(getSprite().getPosition(), 0.2f);
				if (sharedTimer >= 1000) {
					ParkSession.engine.stopFlight();
					sharedEffect = null;
					sharedTimer = 0;
					activeMob = null;
				}
			}
		} else {
			super.update();
			if (isSnapped()) {
				this.idleTicks += (int) GameMain.frameDelta;
				if (this.actionTimer > 0) {
					this.actionTimer = (int) (this.actionTimer - GameMain.frameDelta);
					if (this.actionTimer <= 0) {
						int currentAction = this.actionType;
						getSprite().getPosition();
						TileManager.requestTileFor(true, currentAction, getSprite().transform);
						this.actionTimer = 0;
						this.actionType = -1;
					}
				}
				if (!isBusy() && !isWaiting()) {
					// speed accumulates seconds; with a parent node the frame steps once it passes
					// 0.005 / moveSpeed, e.g. moveSpeed 0.5 gives 0.01 s.
					this.speed += GameMain.frameDelta / 1000.0f;
					if ((getSprite().getParentNode() == null && this.speed == 1.0f) || getSprite().getParentNode() != null) {
						float threshold = 0.005f / this.moveSpeed;
						if (this.speed > threshold) {
							setPathIndex(this.pathIndex + 1);
							this.speed = 0.0f;
						}
					}
				}
				if ((this.mobFlags & FLAG_SEARCHING) != 0) {
					TileObject building = GameMap.findObjectClamped((int) this.currentPos.x, (int) this.currentPos.y, 1);
					// While searching on an object tile the mob holds still (moveProgress 0) until
					// its animation ends (getFrame gives the frames left, 0 while it plays), then
					// splatters onto that tile.
					if (building == null || getSprite().getFrame() == 0) {
						// If the guest is no longer on an object tile, the search ends and it goes
						// back to the walking animation with no puke tile.
						if (building == null) {
							this.mobFlags &= ~FLAG_SEARCHING;
							getSprite().release();
							super.setSpriteByName("walkAnim2");
						} else {
							this.moveProgress = 0.0f;
						}
					} else {
						this.mobFlags &= ~FLAG_SEARCHING;
						getSprite().release();
						super.setSpriteByName("walkAnim2");
						// Type 11 finds a puke tile already on that tile; it then gets another
						// splatter instead of a second tile being created.
						PukeTile puke = (PukeTile) GameMap.findObject(building.tileX, building.tileY, 11);
						if (puke != null) {
							puke.spawnSplatter(this.facing);
						} else {
							new PukeTile(building.tileX, building.tileY, this.facing);
						}
					}
				}
				// Once idle time has run out and the guest is not already heading home, paused or
				// waiting at the marker, it paths to the centre marker; stopMoving queues it on
				// arrival.
				if (this.idleTicks >= this.idleDuration && (this.mobFlags & FLAG_RETURNING) == 0 && (this.mobFlags & FLAG_PAUSED) == 0 && (this.mobFlags & FLAG_MOVING) == 0) {
					this.mobFlags |= FLAG_RETURNING;
					startPath((int) (this.currentPos.x * 0.03125f), (int) (this.currentPos.y * 0.03125f), GameMap.mapCenterMarker.tileX, GameMap.mapCenterMarker.tileY);
				}
			}
		}
	}

	@Override
	public final boolean isWaiting() {
		return (this.mobFlags & FLAG_MOVING) != 0;
	}

	@Override
	public final boolean isBusy() {
		return (this.mobFlags & FLAG_PAUSED) != 0;
	}

	public final void rerollTurnDirection() {
		// Starts a new puke countdown of 0 to 5 object tiles, the same range attachTo uses.
		this.linkedSlot = (byte) MathUtils.randomInRange(0, 5);
	}
}
