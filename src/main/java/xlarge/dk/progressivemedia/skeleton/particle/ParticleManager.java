/*
 * Keeps one static list of live particles, fills it when a reward is spawned and drives every
 * particle each frame. spawn credits xp or money, splits the amount across the reward particles
 * and adds a burst of type 4 balls. update advances each particle and lets a release point near a
 * particle's screen position collect it. Finished and collected particles become queued effects
 * and are then released and removed.
 */
package xlarge.dk.progressivemedia.skeleton.particle;

import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.util.FixedMath;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;
import xlarge.dk.progressivemedia.skeleton.actions.EffectQueue;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;

public final class ParticleManager {
	  
	
		public static ObjectList particles;
		
		public ParticleManager() {}
		  
		/**
		 * Each particle is released before the list is emptied, so its model and modifier are torn
		 * down too. Before the first add the list is null and nothing happens.
		 */
		public static void clear() {
		    if (particles != null) {
		      for (int i = 0; i < particles.size(); i++) {
		    	  Particle particle = (Particle) particles.get(i);
		    	  particle.release();
		      }
		      particles.clear();
		    }
		  }
		
		public static void spawn(Vector3 position, int count, int type, int index) {
			spawn(position, count, type, index, 25, 40, false);
		}
		  
		public static void spawn(Vector3 position, int count, int type, int index, int minZ, int maxZ, boolean noclip) {
		    if (type == 1) {
		      if (index > 0)
		        Progression.addXp(index);
		    }
		    else if (type == 2) {
		      if (index > 0)
		        Progression.addMoney(index);
		    }

		    if (count > 0) {
		      // The amount is split evenly, and the first particle also carries the remainder:
		      // index 10 over 3 particles pays 4, 3 and 3.
		      int deposit = index / count;
		      int remainder = index % count;
		      for (int i = 0; i < count; i++) {
		        int paidToPlayer = (i == 0 ? deposit + remainder : deposit);
		    	int vx = MathUtils.randomInRange(0, 110);
		        // Speeds are drawn as tenths, so vx lands in 0..11 and vy is negative. When vx is
		        // below 4, vy is forced to a size of at least 4.
		        int vy = vx < 40 ? 
		        		 MathUtils.randomInRange(-110, -40) : 
		        		 MathUtils.randomInRange(-110, 0);
		          		
		        int vz = MathUtils.randomInRange(minZ, maxZ);
		        add(new Particle(new Vector3(vx * 0.1f, vy * 0.1f, vz), position, type, paidToPlayer, noclip));
		      }

		    }

				int numberOfBalls;
				
		      // fewer balls while the clock is running, none if other particles were spawned
		      if (Clock.getActiveCount() > 0) {
					numberOfBalls = count == 0 ? ((int) (25 - 20 * Clock.getFactor())) : 0;
		      }
		      else
		        numberOfBalls = 25;
		      
		      for (int i = 0; i < numberOfBalls; i++) {
		        int vx = MathUtils.randomInRange(-80, 80);
		        int vy = MathUtils.randomInRange(-80, 80);
		        
		        int vz = MathUtils.randomInRange(minZ, maxZ);
		        add(new Particle(new Vector3(vx * 0.1f, vy * 0.1f, vz), position, 4, 0, noclip));
		      }
		  }
		  
		  private static void add(Particle particle) {
		    if (particles == null)
		      particles = new ObjectList();

		    particles.push(particle);
		  }
		  
		public static void update() {
		    if (particles != null) {
		      Particle pickedUp = null;
		      for (int i = 0; i < particles.size(); i++) {
		        Particle particle = (Particle) particles.get(i);
		        boolean water = particle.getType() == 5;
		        if (!water) {
		          Vector2 controllerCoord = GestureTracker.getReleasePoint();
		          if (controllerCoord != null && particle.getType() != 4) {
		            // The pickup radius is the scale multiplied by 100 << 16 through FixedMath,
		            // then divided by 65536 to get a float.
		            float coinRadius = FixedMath.multiply(Particle.getScale(), 100 << 16) / 65536.0F;
		            Vector2 coinCoord = MathUtils.toScreenPosition(particle.getPosition());
		            coinCoord.subtract(controllerCoord);
		            if (Math.abs(coinCoord.lengthSquared()) < coinRadius * coinRadius) {
		              // Later matches overwrite earlier ones, so at most one particle is collected
		              // per frame: the last one in range in list order.
		              pickedUp = particle;
		              GameConfig.inputConsumed = true;
		            }
		          }

		          // The collected particle is not updated this frame; it is removed after the
		          // loop.
		          if (particle != pickedUp && particle.update()) {
		            if (particle.getType() != 4) {
		              Vector3 position = particle.getPosition();
		              EffectQueue.addEffect(position.x, position.y, position.z , particle.getType(), particle.getIndex(), Particle.getScale(), 500);
		              GameConfig.inputConsumed = true;
		            }
		            particle.release();
		            particles.removeAt(i);
		            // Stepping i back keeps the element that shifted into this slot from being
		            // skipped.
		            --i;
		          }
		        }
		        else if (particle.update()) {
		          particle.release();
		          particles.removeAt(i);
		          --i;
		        }
		      }
		      
		      if (pickedUp != null) {
		        // Removal waits until after the loop so the loop's indices stay valid while it
		        // runs.
		        particles.removeAt(particles.indexOf(pickedUp));
		        if (pickedUp.getType() != 4) {
		          Vector3 pos = pickedUp.getPosition();
		          EffectQueue.addEffect(pos.x, pos.y, pos.z, pickedUp.getType(), pickedUp.getIndex(), Particle.getScale(), 500);
		          GameConfig.inputConsumed = true;
		        }
		        pickedUp.release();
		      }
		    }
		  }

	}
