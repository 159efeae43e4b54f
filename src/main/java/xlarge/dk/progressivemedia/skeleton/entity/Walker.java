/*
 * Moves a sprite-backed game object tile by tile over a 32-unit grid, either wandering along path
 * tiles or following a route obtained from the pathfinding cache. Each update advances
 * moveProgress from fromPos toward targetPos and places the sprite through moveTo, which attaches
 * or detaches it by eye distance and camera classification. In wander mode, arriving calls
 * refreshPath, and moveToTile picks the next neighbour tile. In route mode, flag bits record
 * whether the route's nodes were fetched, and nodes are followed through prev links until
 * stopMoving. Subclasses steer choices through isBusy, isWaiting and costTo.
 */
package xlarge.dk.progressivemedia.skeleton.entity;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.scene.AnimController;
import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.scene.SceneManager;
import xlarge.dk.progressivemedia.scene.SceneNode;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.particle.MeshNodeEntity;
import xlarge.dk.progressivemedia.skeleton.territory.PathTile;
import xlarge.dk.progressivemedia.skeleton.territory.WanderingMob;
import xlarge.dk.progressivemedia.skeleton.pathfinding.PathCache;
import xlarge.dk.progressivemedia.skeleton.pathfinding.PathPoint;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;

public class Walker extends GameObject {
	public int pathIndex;
	/**
	 * Route handle from the pathfinding PathCache.acquire; -1 means no route is requested.
	 */
	protected int pathId = -1;
	protected PathPoint pathNode = null;
	/**
	 * Bit 1 means a route is requested, bit 2 means its node chain is being walked, and bit 4 is
	 * set by warpTo and read by isSnapped.
	 */
	protected short flags = 0;
	protected MeshNodeEntity sprite;
	public float speed;
	/**
	 * Random 16.16 fixed-point value turned back into a float, so each walker gets a speed of
	 * roughly 0.05 to 0.1 progress units before scaling.
	 */
	public float moveSpeed = MathUtils.randomInRange((int) (0.05f * 65536.0f), (int) (0.1f * 65536.0f)) / 65536.0f;
	protected Vector2 currentPos = new Vector2(-1.0f, -1.0f);
	public Vector2 targetPos = new Vector2(0.0f, 0.0f);
	public Vector2 fromPos = new Vector2(0.0f, 0.0f);
	/**
	 * Node the sprite is reattached to when it comes back into view; moveTo records the old parent
	 * here when it hides the sprite.
	 */
	public SceneNode restState = ParkSession.cameraController;
	/**
	 * Direction bit 1, 2, 4 or 8; setFacing rotates the sprite only for these values.
	 */
	public int facing = 1;
	/**
	 * Interpolation factor from fromPos (0) to targetPos (1), clamped at 1 by update.
	 */
	public float moveProgress = 0.0f;
	/**
	 * -1 until the first changeSprite, which compares against it to skip reloading the same id.
	 */
	protected short spriteId = -1;

	// Collects the tile's flag bits of nibbles 1 to 3 (and the sign bit), leaving out the facing direction's bit in each nibble.
	private int directionBits(PathTile tile) {
		// Each shift moves the facing's opposite bit into the next nibble, so the same direction
		// is masked out of nibbles 1, 2 and 3 in turn.
		int facingMask = GameMap.oppositeDirectionBits[this.facing] << 4;
		int bits = tile.pathFlag & ~(0x7fffff0f | facingMask);
		int facingMask2 = facingMask << 4;
		int bits2 = bits | tile.pathFlag & ~(0x7ffff0ff | facingMask2);
		return ~(facingMask2 << 4 | 0x7fff0fff) & tile.pathFlag | bits2;
	}

	public void dispose() {
		if (this.sprite != null) {
			this.sprite.detach();
			this.sprite.reset();
			this.sprite = null;
		}
		this.currentPos = null;
		this.targetPos = null;
		this.fromPos = null;
		// The route handle and the pooled path point are only released if a node chain was
		// fetched.
		if (this.pathNode != null) {
			PathCache.release(this.pathId);
			PathPoint.releaseInstance();
			this.pathNode = null;
		}
		this.restState = null;
	}

	public final void moveTo(float posX, float posY) {
		moveTo(posX, posY, false);
	}

	public final void moveTo(float posX, float posY, boolean force) {
		Model model = getSprite();
		if (model != null) {
			// Grid coordinates are shifted by half a tile to the tile centre, and y is negated for
			// world space: posX 64, posY 32 gives x 80, y -48.
			float y = -(16.0f + posY);
			SceneNode parent = model.getParentNode();
			// The logical position is stored before the range test, so it stays current even while
			// the sprite is out of range.
			this.currentPos.set(posX, posY);
			float x = posX + 16.0f;
			Vector3 pos = ParkSession.engine.getEyePosition();
			float dx = pos.x - x;
			float dz = pos.y - y;
			// 262144 is 512 squared, so sprites more than 512 units from the eye in the plane are
			// detached, but only when the camera controller is their parent.
			boolean outOfRange = (dx * dx) + (dz * dz) > 262144.0f;
			if (outOfRange) {
				if (parent != null && parent == ParkSession.cameraController) {
					model.detach();
				}
			} else if (force || Math.abs(x - model.getWorldX()) >= 1.0f || Math.abs(y - model.getWorldY()) >= 1.0f) {
				int group = 1;
				// While busy or paused, group stays 1, so the low byte is non-zero and the sprite
				// is always placed without camera classification.
				if (isBusy() || GameMain.isPaused()) {
					model.visible = true;
				} else {
					group = SceneManager.getLastCamera().classifyPoint(x, y, model.radius, model.radius, model.group);
					// The high bits of the classification are stored as the model's group, and the
					// low byte decides below whether the point is in view.
					model.group = group >> 8;
					model.visible = false;
				}
				if ((group & 255) > 0) {
					if (parent == null) {
						model.attachTo(this.restState);
					}
					// The z coordinate is kept, and only the ground-plane position changes.
					model.setPosition(x, y, model.getWorldPosition().z);
				} else if (parent != null) {
					this.restState = parent;
					model.detach();
				}
			}
		}
	}

	public void warpTo(int x, int z) {
		// Setting fromPos and targetPos to the same point leaves nothing to interpolate, and
		// refreshPath then picks the first neighbour tile from there.
		this.pathIndex = 1;
		this.speed = 1.0f;
		moveTo(x, z, false);
		this.fromPos.set(x, z);
		this.targetPos.set(x, z);
		refreshPath();
		this.flags = (short) (this.flags | 4);
	}

	public void update() {
		if (!isWaiting()) {
			// Progress is clamped at 1, so moveTo lands exactly on the target. For example, from
			// (0,0) to (32,0) at progress 0.5, the sprite moves to (16,0).
			this.moveProgress += MathUtils.scaleXFromUnits(this.moveSpeed);
			this.moveProgress = Math.min(this.moveProgress, 1.0f);
			moveTo(this.fromPos.x + ((this.targetPos.x - this.fromPos.x) * this.moveProgress), this.fromPos.y + ((this.targetPos.y - this.fromPos.y) * this.moveProgress), false);
			// A detached sprite is outside the scene graph, so its controller is advanced directly
			// here.
			if (getSprite().getParentNode() == null && getSprite().getController() != null) {
				getSprite().getController().advanceTime();
			}
			if ((this.flags & 1) != 0) {
				// First phase of a route: the node chain is not yet fetched. If the cache no
				// longer knows the handle, the route is abandoned.
				if ((this.flags & 2) == 0 && this.pathId != -1) {
					if (!PathCache.contains(this.pathId)) {
						this.pathId = -1;
						this.flags = (short) (this.flags & 65534);
						stopMoving();
						return;
					}
					this.pathNode = PathCache.getPath(this.pathId);
					if (this.pathNode != null) {
						this.fromPos.set(this.pathNode.x * 32, this.pathNode.y * 32);
						// A chain with no prev link is a one-node route, so the walker stops at
						// once; otherwise walking starts toward the next node.
						if (this.pathNode.prev == null) {
							stopMoving();
						} else {
							this.flags = (short) (this.flags | 2);
							this.pathNode = this.pathNode.prev;
							this.targetPos.set(this.pathNode.x * 32, this.pathNode.y * 32);
						}
						this.moveProgress = 0.0f;
					}
				} else if (this.pathId != -1) {
					if (this.pathNode != null) {
						if (this.moveProgress >= 1.0f) {
							this.moveProgress = 0.0f;
							if (this.pathNode.prev == null) {
								moveTo((int) this.targetPos.x, (int) this.targetPos.y, false);
								this.fromPos.set(this.targetPos);
								stopMoving();
								return;
							}
							this.pathNode = this.pathNode.prev;
							this.targetPos.set(this.pathNode.x * 32, this.pathNode.y * 32);
							this.fromPos.set(this.currentPos);
						}
					} else {
						// Fetches the chain when it is not ready yet; if nothing comes back, the
						// route is requested again between the same endpoints.
						this.pathNode = PathCache.getPath(this.pathId);
						if (this.pathNode == null) {
							this.pathId = -1;
							this.flags = (short) (this.flags & 65533);
							PathCache.release(this.pathId);
							startPath((int) this.fromPos.x, (int) this.fromPos.y, (int) this.targetPos.x, (int) this.targetPos.y);
						}
					}
				}
				// The signs of the step deltas choose one of eight headings. For example, dx > 0
				// and dy < 0 gives 135 degrees; a zero step leaves the rotation unchanged.
				int dx = (int) (this.targetPos.x - this.fromPos.x);
				int dy = (int) (this.targetPos.y - this.fromPos.y);
				if (dx < 0 && dy < 0) {
					getSprite().scale(0.0f, 0.0f, 225.0f);
				} else if (dx < 0 && dy > 0) {
					getSprite().scale(0.0f, 0.0f, 315.0f);
				} else if (dx > 0 && dy > 0) {
					getSprite().scale(0.0f, 0.0f, 45.0f);
				} else if (dx > 0 && dy < 0) {
					getSprite().scale(0.0f, 0.0f, 135.0f);
				} else if (dx < 0) {
					getSprite().scale(0.0f, 0.0f, 270.0f);
				} else if (dx > 0) {
					getSprite().scale(0.0f, 0.0f, 90.0f);
				} else if (dy > 0) {
					getSprite().scale(0.0f, 0.0f, 0.0f);
				} else if (dy < 0) {
					getSprite().scale(0.0f, 0.0f, 180.0f);
				}
				// Once the handle is cleared, route mode ends and the next update falls back to
				// wandering.
				if (this.pathId == -1) {
					this.flags = (short) (this.flags & 65534);
				}
			} else if (this.moveProgress >= 1.0f && !isBusy()) {
				this.moveProgress = 0.0f;
				this.currentPos.set(this.targetPos);
				refreshPath();
			}
		}
	}

	public final boolean isSnapped() {
		return (this.flags & 4) != 0;
	}

	public final void startPath(int fromX, int fromY, int toX, int toY) {
		// Route mode starts at once, but both endpoints are set to currentPos, so the walker
		// stands still until update fetches the node chain.
		this.flags = (short) (this.flags | 1);
		PathCache.clearSlots();
		PathCache.addSlot(PathTile.getLayer());
		PathCache.addSlot(23);
		PathCache.setEnabled(false);
		this.fromPos.set(this.currentPos);
		this.targetPos.set(this.currentPos);
		this.pathId = PathCache.acquire(fromX, fromY, toX, toY, 0.0f, true);
	}

	public void setSpriteByName(String name) {
		changeSprite(ArchiveReader.crc16(name), false, true);
	}

	public void setSprite(Model sprite) {
		this.sprite = (MeshNodeEntity) sprite;
	}

	public final void setRestState(SceneNode parent) {
		if (parent == null) {
			getSprite().detach();
		} else {
			getSprite().attachTo(parent);
		}
		this.restState = parent;
	}

	public void setSpriteId(short id) {
		if (this.spriteId != id) {
			changeSprite(id, false, true);
		}
	}

	public void changeSprite(short newSpriteId, boolean deferredPlay, boolean waitForCompletion) {
		if (this.spriteId != newSpriteId) {
			// The frame index restarts at 0 for the new step list and is applied through setFrame2
			// below.
			this.pathIndex = 0;
			SceneNode oldParent = null;
			Vector3 oldPos = null;
			Vector3 oldScale = null;
			Vector3 oldRot = null;
			AnimController controller = null;
			if (getSprite() != null) {
				// The old sprite's transform, parent and controller are captured before it is
				// detached and reset, so the replacement can take them over.
				oldPos = getSprite().getWorldPosition();
				oldScale = getSprite().getOffset();
				controller = getSprite().getController();
				oldRot = getSprite().getPosition();
				oldParent = getSprite().getParentNode();
				getSprite().detach();
				getSprite().reset();
				setSprite(null);
			}
			// The new mover replays every step of the new id's list and is attached to the old
			// parent, or left without one on first use.
			setSprite(xlarge.dk.progressivemedia.skeleton.entity.PathCache.createMover(newSpriteId, oldParent, deferredPlay));
			MeshNodeEntity entity = (MeshNodeEntity) getSprite();
			entity.setHidden(false);
			entity.setFrame2(this.pathIndex);
			if (oldPos != null) {
				entity.setPosition(oldPos.x, oldPos.y, oldPos.z);
				entity.scale(oldScale.x, oldScale.y, oldScale.z);
				// The stored vector is reapplied only when its x differs from 1.
				if (oldRot.x != 1.0f) {
					entity.translate(oldRot.x, oldRot.y, oldRot.z);
				}
				// The old animation resumes on the new sprite at its looped frame when the
				// controller had a real id.
				if (controller != null && controller.getId() != -1) {
					entity.startAnimation(controller.getId(), controller.getLoopedFrame(), controller.isLooping());
				}
			}
			this.spriteId = newSpriteId;
		}
	}

	@Override
	public boolean matchesType(int type) {
		return type == 13 || super.matchesType(type);
	}

	@Override
	public int getType() {
		return 13;
	}

	public void setPathIndex(int index) {
		// Keeps the index inside the current sprite's step list, 0 to length minus 1.
		this.pathIndex = MathUtils.wrapIntToRange(index, 0, getPathLength() - 1);
	}

	public final int getPathLength() {
		// Reads the step list of the current spriteId, which loads and caches it on first use.
		return xlarge.dk.progressivemedia.skeleton.entity.PathCache.getStepsById(this.spriteId).length;
	}

	// Picks the next tile to walk to from the given world position; off the paths, a route to the nearest path tile is requested.
	public void moveToTile(int worldX, int worldY) {
		PathTile tile = (PathTile) GameMap.findObjectClamped(worldX, worldY, 1);
		if (tile == null) {
			tile = (PathTile) GameMap.findObjectClamped(worldX, worldY, 15);
		}
		boolean found = false;
		int presetDir = 0;
		this.targetPos.set(this.currentPos);
		this.fromPos.set(this.currentPos);
		if (tile == null) {
			// 0.03125 is 1/32, the tile size: position 100 falls in tile 3.
			int gridX = (int) (this.currentPos.x * 0.03125f);
			int gridY = (int) (this.currentPos.y * 0.03125f);
			// Rings grow outward until they cover the whole map; with no path tile the walker
			// stays where it is.
			for (int radius = 1; radius <= Math.max(GameMap.mapWidth, GameMap.mapHeight); radius++) {
				// Each pass scans the full square of side 2·radius+1, and the first cell holding a
				// path tile in that scan order becomes the route's goal.
				for (int dx = gridX - radius; dx <= gridX + radius; dx++) {
					for (int dy = gridY - radius; dy <= gridY + radius; dy++) {
						if (dx >= 0 && dx < GameMap.mapWidth && dy >= 0 && dy < GameMap.mapHeight && GameMap.findObject(dx, dy, 1) != null) {
							this.flags = (short) (this.flags | 1);
							PathCache.clearSlots();
							PathCache.setEnabled(true);
							this.fromPos.set(this.currentPos);
							this.targetPos.set(this.currentPos);
							this.pathId = PathCache.acquire(gridX, gridY, dx, dy, 0.0f, true);
							return;
						}
					}
				}
			}
			return;
		}
		if (tile.pathFlag != 0) {
			int movingDir = GameMap.oppositeDirectionBits[this.facing];
			// On a tile that also holds a layer-25 object, walkers of these types keep going in
			// movingDir without further checks.
			if (GameMap.findObjectClamped(worldX, worldY, 25) != null && (matchesType(WanderingMob.staticKind()) || matchesType(5) || matchesType(0))) {
				found = true;
				presetDir = movingDir;
			}
			int nextDir;
			if (!found) {
				// Applies when the tile's low nibble, with the sign bit, equals movingDir exactly.
				// A costTo answer of 0, or one with no bit outside movingDir, keeps movingDir.
				if (movingDir == (tile.pathFlag & 0x8000000f)) {
					int bits = directionBits(tile);
					int cost = 0;
					if (bits != 0) {
						cost = costTo(bits, this);
					}
					// A cost of -1 leaves targetPos equal to currentPos, so the walker waits for
					// the next refresh.
					if (cost == -1) {
						return;
					}
					found = true;
					nextDir = cost == 0 || (~movingDir & cost) == 0 ? movingDir : cost;
				} else if (tile.pathType < 11) {
					boolean keepDir = false;
					// Inverting this mask leaves the tile's low-nibble bits and sign bit other
					// than movingDir, which are used below as the remaining exits.
					int mask = movingDir | 0x7ffffff0;
					int bits = directionBits(tile);
					nextDir = 0;
					if (bits != 0) {
						nextDir = costTo(bits, this);
					}
					if (nextDir == -1) {
						return;
					}
					// Exits exist but costTo has no preference. Continuing in movingDir is allowed
					// only if a layer-15 object lies one tile away in the direction given by the
					// remaining exit bits.
					if (bits != 0 && nextDir == 0) {
						if ((tile.pathFlag & movingDir) != 0) {
							Vector2 offset = GameMap.directionOffset(GameMap.oppositeDirectionBits[~mask & tile.pathFlag]);
							if (GameMap.findObject((int) ((worldX + offset.x * 32.0f) * 0.03125f), (int) ((offset.y * 32.0f + worldY) * 0.03125f), 15) != null) {
								found = true;
								nextDir = movingDir;
							} else {
								found = false;
								nextDir = presetDir;
							}
						} else {
							found = false;
							nextDir = presetDir;
						}
					} else {
						if (nextDir != 0 && (~movingDir & nextDir) != 0) {
							keepDir = true;
						} else {
							nextDir = tile.pathFlag & ~mask;
						}
						found = true;
					}
					// Checks the neighbour in the chosen direction: wandering mobs turn back at
					// layer-25 objects, and any unpreferred choice without a path tile there
					// reverts to movingDir.
					if (nextDir <= 8 && GameMap.oppositeDirectionBits[nextDir] != 0) {
						Vector2 dir = GameMap.directionOffset(nextDir);
						int tx = (int) ((worldX + dir.x * 32.0f) * 0.03125f);
						int ty = (int) ((dir.y * 32.0f + worldY) * 0.03125f);
						if (GameMap.findObject(tx, ty, 25) != null && getType() == WanderingMob.staticKind()) {
							found = true;
							nextDir = movingDir;
						}
						if (!keepDir && GameMap.findObject(tx, ty, 1) == null) {
							found = true;
							nextDir = movingDir;
						}
					}
				} else {
					nextDir = presetDir;
				}
			} else {
				nextDir = presetDir;
			}
			// Directions above 8, or without an opposite, are not valid steps and force the
			// fallback search.
			if (nextDir > 8 || GameMap.oppositeDirectionBits[nextDir] == 0) {
				found = false;
			}
			int finalDir = movingDir;
			if (!found) {
				int bits = directionBits(tile);
				int cost = 0;
				if (bits != 0) {
					cost = costTo(bits, this);
				}
				if (cost == -1) {
					return;
				}
				if (bits == 0 || cost == 0) {
					// Tries random exits of the tile; after too many attempts the facing direction is kept.
					boolean gaveUp = false;
					int attempts = 0;
					while (!found) {
						// At most 26 rounds run. If none finds a usable exit, finalDir stays
						// movingDir.
						if (attempts++ > 25) {
							gaveUp = true;
							break;
						}
						nextDir = MathUtils.randomInRange(0, 3);
						for (int step = 0; step < 4; step++) {
							int index = MathUtils.wrapIntToRange(nextDir + step, 0, 3);
							nextDir = 1 << index;
							// Skips the arrival direction and any bit the tile does not allow.
							if (nextDir == movingDir || (tile.pathFlag & nextDir) == 0) {
								nextDir = index;
								continue;
							}
							if (nextDir > 8 || GameMap.oppositeDirectionBits[nextDir] == 0) {
								found = true;
								break;
							}
							Vector2 offset2 = GameMap.directionOffset(nextDir);
							int dx3 = (int) ((worldX + offset2.x * 32.0f) * 0.03125f);
							int dy3 = (int) ((offset2.y * 32.0f + worldY) * 0.03125f);
							if (GameMap.findObject(dx3, dy3, 25) != null && getType() == WanderingMob.staticKind()) {
								found = true;
								nextDir = movingDir;
							}
							if (GameMap.findObject(dx3, dy3, 1) != null) {
								found = true;
							}
							break;
						}
					}
					if (!gaveUp) {
						finalDir = nextDir;
					}
				} else {
					finalDir = cost;
				}
			} else {
				finalDir = nextDir;
			}
			if (finalDir <= 8) {
				Vector2 offset = GameMap.directionOffset(finalDir);
				// The target is one tile further along the offset, and the sub-tile offset is
				// kept: worldX 100 with offset x 1 gives 32·(3.125+1) = 132.
				this.targetPos.set(32.0f * ((worldX * 0.03125f) + offset.x), 32.0f * (offset.y + (worldY * 0.03125f)));
				setFacing(finalDir);
			}
		}
	}

	public void stopMoving() {
		// Clears only the node-walking bit; bit 1 is cleared by update once the handle is -1.
		this.flags = (short) (this.flags & 65533);
		PathCache.release(this.pathId);
		if (this.pathNode != null) {
			PathPoint.releaseInstance();
			this.pathNode = null;
		}
		// Snaps the logical position to the last target so the next wander step starts from there.
		this.currentPos.set(this.targetPos);
	}

	public Model getSprite() {
		return this.sprite;
	}

	public final Vector2 getPosition() {
		return this.currentPos;
	}

	/**
	 * Subclasses return true to hold the walker in place on arrival and to skip camera
	 * classification in moveTo.
	 */
	public boolean isBusy() {
		return false;
	}

	/**
	 * Returning true makes update skip all movement for that tick.
	 */
	public boolean isWaiting() {
		return false;
	}

	public void refreshPath() {
		moveToTile((int) this.currentPos.x, (int) this.currentPos.y);
	}

	/**
	 * Subclass hook for exit choice: 0 means no preference, -1 aborts the step, and any other
	 * value is used as a direction bit.
	 */
	public int costTo(int dir, Walker walker) {
		return 0;
	}

	public final void setFacing(int facing) {
		if (this.facing != facing) {
			this.facing = facing;
			switch (this.facing) {
			case 1:
				// Rotations here differ from the eight-way headings set in update, and whichever
				// runs last decides the sprite's angle.
				getSprite().scale(0.0f, 0.0f, -90.0f);
				return;
			case 2:
				getSprite().scale(0.0f, 0.0f, 180.0f);
				return;
			case 4:
				getSprite().scale(0.0f, 0.0f, 90.0f);
				return;
			case 8:
				getSprite().scale(0.0f, 0.0f, 0.0f);
				return;
			default:
				return;
			}
		}
	}
}
