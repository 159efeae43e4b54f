/*
 * Owns the shared particle list. spawnWithParams credits the player's XP or money at once and
 * splits that amount over a burst of pickup particles. It then adds decorative type-4 particles,
 * whose count depends on the level. update steps each particle and collects the pickup last found
 * near the touch release point. For each finished pickup it shows a reward effect, releases the
 * particle and removes it from the list.
 */
package large.dk.progressivemedia.skeleton.game;

import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.skeleton.dialog.EffectManager;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.util.FixedMath;

public final class ParticleSystem {
	/**
	 * Created lazily by add, so it is null until the first spawn. clear and update both allow for
	 * that.
	 */
	public static ObjectList particles;

	public static void clear() {
		if (particles != null) {
			for (int i = 0; i < particles.size(); ++i) {
				((Particle) particles.get(i)).release();
			}
			particles.clear();
		}
	}

	public static void spawn(final Vector3 vector, final int particleCount, final int type, final int amount) {
		// Uses the default lift of 25..40 and lets the start height be raised to the floor.
		spawnWithParams(vector, particleCount, type, amount, 25, 40, false);
	}

	public static void spawnWithParams(final Vector3 position, int particleCount, final int type, final int amount, final int minLift, final int maxLift, final boolean keepStartHeight) {
		// The reward is booked here, before any particle is collected. Only positive amounts are
		// booked.
		if (type == 1) {
			if (amount > 0) {
				Progression.addXpPersistent(amount);
			}
		} else if (type == 2 && amount > 0) {
			Progression.addMoneyPersistent(amount);
		}
		if (particleCount > 0) {
			// For example, an amount of 10 over 3 particles gives 3 each plus remainder 1 to the
			// first: 4+3+3 = 10.
			int evenAmount = amount / particleCount;
			int extra = amount % particleCount;
			for (int index = 0; index < particleCount; ++index) {
				int particleAmount = index == 0 ? (evenAmount + extra) : evenAmount;
				int vx = CommonUtils.randomInRange(0, 110);
				int vy;
				// A small vx forces vy into -110..-40, so the particle always gets some sideways
				// speed.
				if (vx < 40) {
					vy = CommonUtils.randomInRange(-110, -40);
				} else {
					vy = CommonUtils.randomInRange(-110, 0);
				}
				int zz = CommonUtils.randomInRange(minLift, maxLift);
				// The random ints are scaled by 0.1; for example, 110 becomes 11. Lift stays
				// unscaled as the z speed.
				add(new Particle(new Vector3(vx * 0.1f, vy * 0.1f, zz), position, type, particleAmount, keepStartHeight));
			}
		}
		// When the level reports particles, decoration is added only for an empty pickup burst: 25
		// - 20*density, so density 0.5 gives 15. Otherwise there are always 25.
		if (LevelManager.getParticleCount() > 0) {
			particleCount = ((particleCount == 0) ? ((int) (25.0f - 20.0f * LevelManager.getDensity())) : 0);
		} else {
			particleCount = 25;
		}
		for (int i = 0; i < particleCount; ++i) {
			int vx2 = CommonUtils.randomInRange(-80, 80);
			int vy2 = CommonUtils.randomInRange(-80, 80);
			int zz2 = CommonUtils.randomInRange(minLift, maxLift);
			add(new Particle(new Vector3(vx2 * 0.1f, vy2 * 0.1f, zz2), position, 4, 0, keepStartHeight));
		}
	}

	private static void add(final Particle particle) {
		if (particles == null) {
			particles = new ObjectList();
		}
		particles.push(particle);
	}

	public static void update() {
		if (particles != null) {
			Particle blockingParticle = null;
			for (int i = 0; i < particles.size(); ++i) {
				Particle particle = (Particle) particles.get(i);
				if (particle.getType() != 5) {
					// a particle close enough to the touch point is collected at once
					final Vector2 pos2 = TouchTracker.getReleasePos();
					if (pos2 != null && particle.getType() != 4) {
						Particle.getUnit();
						final Vector2 screenPos = CommonUtils.toScreenPosition(particle.getPosition());
						// The radius is compared squared against the squared screen distance,
						// which avoids a square root.
						final float radius = FixedMath.multiply(65536, 5111808) / 65536.0f;
						screenPos.subtract(pos2);
						if (Math.abs(screenPos.lengthSquared()) < radius * radius) {
							GameConfig.inputClaimed = true;
							// If several pickups match, only the last one found is kept. That
							// particle skips its update this frame and is handled after the loop.
							blockingParticle = particle;
						}
					}
					if (particle != blockingParticle && particle.update()) {
						if (particle.getType() != 4) {
							Vector3 pos = particle.getPosition();
							Particle.getUnit();
							EffectManager.addEffect(pos.x, pos.y, pos.z, particle.getType(), particle.getAmount(), 0x10000, 500);
							GameConfig.inputClaimed = true;
						}
						particle.release();
						// Stepping i back keeps the element that shifted into slot i from being
						// skipped.
						particles.removeAt(i);
						--i;
					}
				} else if (particle.update()) {
					particle.release();
					particles.removeAt(i);
					--i;
				}
			}

			if (blockingParticle != null) {
				// Found again by identity, because removals earlier in the loop may have shifted
				// its index.
				particles.removeAt(particles.indexOf(blockingParticle));
				if (blockingParticle.getType() != 4) {
					Vector3 pos = blockingParticle.getPosition();
					Particle.getUnit();
					EffectManager.addEffect(pos.x, pos.y, pos.z, blockingParticle.getType(), blockingParticle.getAmount(), 0x10000, 500);
					GameConfig.inputClaimed = true;
				}
				blockingParticle.release();
			}
		}
	}

}
