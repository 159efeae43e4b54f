/*
 * Runs a fixed pool of Particle objects inside a scene node, and allocatePool must fill the pool
 * before anything else touches it. startEmitting and emitSpark feed particles in;
 * updateAndGetEvent spawns emitted particles, moves and damps every active one, leaves trail dots
 * behind sparks and turns each expired spark into a burst of 15. tickChildren then draws each
 * active particle by its kind, relative to the node's absolute position. The static lastIndex and
 * sound timer are shared by every instance, so sound throttling and slot search order are global.
 */
package large.dk.progressivemedia.skeleton.particles;

import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.sound.SoundManager;
import large.dk.progressivemedia.skeleton.button.SceneNode;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.util.PseudoRandom;

public final class ParticleSystem extends SceneNode {

	/**
	 * Slot taken by the most recent nextFreeSlot call; the next search starts just after it.
	 */
	private static int lastIndex = -1;
	/**
	 * Minimum seconds between sounds played through tryPlaySound, set by the constructor from the
	 * difficulty.
	 */
	public static float soundThreshold = 0.0F;
	/**
	 * Seconds since the last sound played, summed from each update's dt.
	 */
	public static float elapsedTime = 0.0F;

	private Particle[] particles = null;
	private int poolIndex;
	private int activeCount;
	private float emitRate;
	private float emitAccumulator;
	private int emitType;
	/**
	 * Scales velocity and spin integration but not age, so lifetimes run in real seconds.
	 */
	public float timeScale = 1.5f;
	public static final int[] sparkleFrames = { 1294, 1295 };
	public static final int[] burstFrames = { 1300, 1302 };
	public static final int[] smokeFrames = { 1296, 1297 };
	public static final int[] ringFrames = { 1298, 1299 };
	public static final int[] dustFrames = { 1303, 1304 };
	public static final int[] trailFrames = { 1301, 1302 };

	/**
	 * Centres a random spread on base: jitter(700, 100) is 650 plus
	 * CommonUtils.randomFloatBetween(0, 100).
	 */
	private static float jitter(float base, float range) {
		return base - range / 2.0F + CommonUtils.randomFloatBetween(0.0F, range);
	}

	public ParticleSystem(int x, int y, int width, int height) {
		super(x, y, width, height);
		// Difficulty 0 or below lets every sound request play, 1 needs 0.2 s between sounds,
		// higher needs 0.8 s; the value is static, so the latest instance built sets it for all.
		if (LevelManager.getDifficulty() <= 0) {
			soundThreshold = 0.0f;
		} else if (LevelManager.getDifficulty() <= 1) {
			soundThreshold = 0.2f;
		} else {
			soundThreshold = 0.8f;
		}
	}

	// Takes the next free pool slot; if none is free, the oldest particle is recycled.
	private int nextFreeSlot() {
		// Scans circularly from after lastIndex, wrapping to 0, and stops at the first inactive
		// slot.
		int particleIndex = lastIndex + 1;
		int oldestIndex = -1;

		int checked = 0;
		while (true) {
			if (particleIndex >= this.particles.length) {
				particleIndex = 0;
			}

			if (!this.particles[particleIndex].active) {
				break;
			}

			// Meanwhile remembers the active slot with the greatest age.
			if (oldestIndex == -1 || this.particles[particleIndex].age > this.particles[oldestIndex].age) {
				oldestIndex = particleIndex;
			}

			++checked;
			++particleIndex;

			// After the whole pool is checked with no free slot, the oldest is reused; release
			// lowers activeCount and the increment below restores it. With four active ages 0.1,
			// 0.5, 0.3, 0.2, slot 1 is taken.
			if (checked >= this.particles.length) {
				particleIndex = oldestIndex;
				this.release(oldestIndex);
				break;
			}
		}

		// Only these fields are reset, so velocity, lifetime, drag, gravity, spin and frames keep
		// old values until the caller sets them.
		this.particles[particleIndex].active = true;
		this.particles[particleIndex].age = 0.0F;
		this.particles[particleIndex].kind = 0;
		this.particles[particleIndex].angle = 0.0F;
		lastIndex = particleIndex;
		++this.activeCount;
		return particleIndex;
	}

	private void release(int index) {
		this.particles[index].active = false;
		--this.activeCount;
	}

	/**
	 * Plays a sound only once elapsedTime has reached soundThreshold, restarting the timer;
	 * otherwise the request is dropped and false is returned.
	 */
	private static boolean tryPlaySound(int prep) {
		if (elapsedTime >= soundThreshold) {
			elapsedTime = 0.0f;
			SoundManager.loadSlot(prep);
			return true;
		}
		return false;
	}

	@Override
	public final void dispose() {
		// Needs allocatePool to have run, since particles is read without a null check.
		for (int i = 0; i < this.particles.length; ++i) {
			if (this.particles[i] != null) {
				this.particles[i].frames = null;
				this.particles[i] = null;
			}
		}

		this.particles = null;
		super.dispose();
	}

	/**
	 * Launches one kind 1 spark that leaves trail dots each update and bursts when it expires.
	 */
	public final void emitSpark(float x, float y, float baseAngle, float jitterAngle, float jitterSpeed,
			float jitterLifetime) {
		int slot = nextFreeSlot();
		Particle particle = this.particles[slot];
		// The angle is in degrees, spread 7.5 either side; after negation, sin gives vx and cos
		// gives vy, so 0 degrees points along +y.
		float angle = jitter(baseAngle, 15.0F);
		float radians = (float) (Math.PI * 2 * angle / 360.0D);

		radians = -radians;
		float speed = jitter(700.0F, 100.0F);
		particle.kind = 1;
		particle.x = x;
		particle.y = y;
		particle.vx = (float) Math.sin(radians) * speed;
		particle.vy = (float) Math.cos(radians) * speed;
		particle.lifetime = jitter(1.25F, 0.5F);
		particle.gravity = 50.0F;
		particle.drag = CommonUtils.randomFloatBetween(1.25F, 0.1F);
		// Picks sound 103 or 104 from the low random bit, subject to the shared throttle.
		tryPlaySound((PseudoRandom.nextBits24() & 0x1) == 0 ? 104 : 103);
	}

	public final void startEmitting(float rate, float rateJitter, int effectType) {
		// Rate is particles per second; resetting the accumulator keeps leftover time from a
		// previous emission out of the first spawn.
		this.emitRate = jitter(rate, rateJitter);
		this.emitType = 4;
		this.emitAccumulator = 0.0F;
	}

	public final void allocatePool(int particlePoolSize) {
		// Fills every slot with an inactive Particle; update, draw and nextFreeSlot read slots
		// without null checks, so this must run before any of them.
		this.particles = new Particle[particlePoolSize];
		this.poolIndex = 0;
		this.activeCount = 0;

		for (int i = 0; i < particlePoolSize; ++i) {
			Particle particle = new Particle();
			this.particles[this.poolIndex++] = particle;
			particle.active = false;
		}
	}

	@Override
	public final int updateAndGetEvent() {
		// rawDelta is milliseconds, so dt is seconds.
		float dt = GameMain.rawDelta / 1000.0f;
		elapsedTime += dt;
		// Clamped so a long idle stretch keeps the timer bounded while still passing any
		// threshold.
		if (elapsedTime > 100000.0f) {
			elapsedTime = 100000.0f;
		}
		if (this.emitRate > 0.0F) {
			this.emitAccumulator += dt;
			// Spawn count is accumulator times rate, for example 0.05 s at 60/s gives 3. Only the
			// spawned share is taken off the accumulator, so the remainder carries to the next
			// frame. Loops run while spawnCount > 0, so a count of 3 spawns 3.
			int spawnCount = (int) (this.emitAccumulator * this.emitRate);
			if (spawnCount > 0) {
				this.emitAccumulator -= (float) spawnCount / this.emitRate;

				while (spawnCount > 0) {
					int emitType = this.emitType;
					int slot = nextFreeSlot();
					Particle particle = this.particles[slot];
					particle.kind = emitType;
					particle.frames = null;
					// jitter(w/2, w) spreads positions across the node from 0 to w.
					particle.x = jitter(getWidth() / 2, getWidth());
					particle.y = jitter(getHeight() / 2, getHeight());

					switch (emitType) {
					// Slow drifting particle: speed 7.5 to 12.5 in a random direction, random spin
					// sign at 67.5 to 112.5 per second, lifetime 0.875 to 1.125 s.
					case 4:
						float angle = CommonUtils.randomFloatBetween(0.0F, 6.2831855F);
						float speed = jitter(10.0F, 5.0F);
						particle.frames = trailFrames;
						particle.vx = (float) Math.sin(angle) * speed;
						particle.vy = (float) Math.cos(angle) * speed;
						particle.angle = jitter(180.0F, 180.0F);
						float spinSpeed = jitter(90.0F, 45.0F);
						particle.spin = (float) (((PseudoRandom.nextBits24() & 0x1) == 0 ? -1 : 1)) * spinSpeed;
						particle.spinDamping = 0.001F;
						particle.lifetime = jitter(1.0F, 0.25F);
						particle.gravity = 0.0F;
						particle.drag = 2.0F;
						break;
					case 0:
						particle.vx = 0.0F;
						particle.vy = 0.0F;
						particle.angle = 0.0F;
						particle.lifetime = jitter(2.5F, 1.5F);
						particle.gravity = 0.0F;
						particle.drag = 0.0F;
						break;
					default:
						break;
					}

					--spawnCount;
				}
			}
		}

		if (this.activeCount > 0) {
			for (int i = 0; i < this.particles.length; ++i) {
				if (this.particles[i].active) {

					Particle particle = this.particles[i];
					// Position moves with the velocity from before this update's gravity and drag.
					particle.x += particle.vx * this.timeScale * dt;
					particle.y += particle.vy * this.timeScale * dt;
					particle.age += dt;
					// Adds 9.8 × gravity × dt to vy, so gravity pulls toward +y; a spark with
					// gravity 50 gains 490 per second.
					particle.vy -= -9.8F * dt * particle.gravity;

					// Drag removes drag × dt of the velocity per update; if that share exceeds 1
					// the sign would flip, so it is clamped to zero. With drag 2 and dt 0.6, vy
					// 100 would become -20 and is set to 0.
					if (particle.vy != 0.0F) {
						boolean vyNegative = particle.vy < 0.0F;
						particle.vy -= particle.vy * particle.drag * dt;
						if (vyNegative) {
							if (particle.vy > 0.0F) {
								particle.vy = 0.0F;
							}
						} else if (particle.vy < 0.0F) {
							particle.vy = 0.0F;
						}
					}

					if (particle.vx != 0.0F) {
						boolean vxNegative = particle.vx < 0.0F;
						particle.vx -= particle.vx * particle.drag * dt;
						if (vxNegative) {
							if (particle.vx > 0.0F) {
								particle.vx = 0.0F;
							}
						} else if (particle.vx < 0.0F) {
							particle.vx = 0.0F;
						}
					}

					particle.angle += particle.spin * this.timeScale * dt;

					// Keeps angle in (0, 360]; an angle of exactly 0 becomes 360.
					while (particle.angle >= 360.0F) {
						particle.angle -= 360.0F;
					}

					while (particle.angle <= 0.0F) {
						particle.angle += 360.0F;
					}

					if (particle.spin != 0.0F) {
						boolean spinNegative = particle.spin < 0.0F;
						particle.spin -= particle.spin * particle.spinDamping * dt;
						if (spinNegative) {
							if (particle.spin > 0.0F) {
								particle.spin = 0.0F;
							}
						} else if (particle.spin < 0.0F) {
							particle.spin = 0.0F;
						}
					}

					// A live spark adds one kind 2 dot at its position every update, moving
					// against it at up to a quarter of its speed, since jitter(0, 0.5) lies
					// between -0.25 and 0.25, and lasting 0.2 s.
					if (particle.kind == 1) {
						int childIndex = nextFreeSlot();
						Particle child = this.particles[childIndex];
						child.kind = 2;
						child.x = particle.x;
						child.y = particle.y;
						child.vx = -particle.vx / 2.0F * jitter(0.0F, 0.5F);
						child.vy = -particle.vy / 2.0F * jitter(0.0F, 0.5F);
						child.lifetime = 0.2F;
						child.gravity = 1.0F;
						child.drag = 0.0F;
					}

					if (particle.age >= particle.lifetime) {
						if (particle.kind == 1) {
							float xPos = particle.x;
							float yPos = particle.y;
							int[] frames = null;
							// The low two random bits choose one frame pair for the whole burst.
							int rand = PseudoRandom.nextBits24() & 0x3;
							switch (rand) {
							case 0:
								frames = burstFrames;
								break;
							case 1:
								frames = smokeFrames;
								break;
							case 2:
								frames = ringFrames;
								break;
							case 3:
								frames = dustFrames;
								break;
							}

							// Each burst particle moves at 175 to 225 in a random direction and
							// fades over 1 to 4 s; the spawns may recycle the oldest active slots.
							for (int j = 0; j < 15; ++j) {
								int childIndex = nextFreeSlot();
								Particle child = this.particles[childIndex];
								float angle2 = CommonUtils.randomFloatBetween(0.0F, 6.2831855F);
								float speed = jitter(200.0F, 50.0F);
								child.kind = 3;
								child.frames = frames;
								child.x = xPos;
								child.y = yPos;
								child.vx = (float) Math.sin(angle2) * speed;
								child.vy = (float) Math.cos(angle2) * speed;
								child.angle = jitter(180.0F, 10.0F);
								child.lifetime = jitter(2.5F, 1.5F);
								child.gravity = jitter(10.0F, 5.0F);
								child.drag = jitter(2.5F, 1.0F);
							}

							tryPlaySound(114);
						}

						// Released only after its burst is spawned, so its position is read while
						// it is still live.
						release(i);
					}
				}
			}
		}

		return super.updateAndGetEvent();
	}

	@Override
	public final void tickChildren() {
		if (this.activeCount > 0) {
			int offsetX = this.getAbsoluteX();
			int offsetY = this.getAbsoluteY();

			for (int i = 0; i < this.particles.length; ++i) {
				if (this.particles[i].active) {
					Particle particle = this.particles[i];
					switch (particle.kind) {
					case 1:
						// Subtracting atan2(-1, 0), which is -π/2, adds 90 degrees: velocity along
						// +x gives 90 and along +y gives 180.
						float angle = (float) ((float) (Math.atan2(particle.vy, particle.vx) - Math.atan2(-1.0D, 0.0D)) * (180D / Math.PI));
						TextureManager.draw(1293, (int) particle.x + offsetX, (int) particle.y + offsetY, false, (int) angle, 255);
						break;
					case 2:
						TextRenderer.setColor(16711680);
						TextRenderer.fillRect((int) particle.x + offsetX - 1, (int) particle.y + offsetY - 1, 2, 2);
						break;
					case 3:
						// Shows the first frame for the first 5% of life, then the second; alpha
						// falls linearly, so at half of a 2 s life it is 255 - 127 = 128.
						int frameIndex = particle.age < particle.lifetime * 0.05F ? 0 : 1;
						TextureManager.draw(particle.frames[frameIndex], (int) particle.x + offsetX,
								(int) particle.y + offsetY, false, (int) particle.angle,
								255 - (int) (255.0F * particle.age / particle.lifetime));
						break;
					case 4:
						// Switches frame at half life; the last argument falls linearly from 65536
						// to 32768 over the lifetime.
						frameIndex = particle.age < particle.lifetime * 0.5F ? 0 : 1;
						float lifetimeRatio = particle.age / particle.lifetime;
						TextureManager.draw(particle.frames[frameIndex], (int) particle.x + offsetX,
								(int) particle.y + offsetY, false, (int) particle.angle,
								255 - (int) (255.0F * particle.age / particle.lifetime),
								65536 - (int) (32768.0F * lifetimeRatio));
						break;
					// Kind 0 and any unlisted kind are drawn as 5 by 5 squares.
					default:
						TextRenderer.setColor(16711680);
						TextRenderer.fillRect((int) particle.x + offsetX - 1, (int) particle.y + offsetY - 1, 5, 5);
						break;
					}
				}
			}
		}

		super.tickChildren();
	}
}
