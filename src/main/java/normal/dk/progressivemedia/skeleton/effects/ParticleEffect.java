/*
 * Runs a fixed pool of particles inside a Node. initParticles must fill the pool before spawnBurst
 * or updateTree is called. Particles come from a steady emitter (setEmission) or from spawnBurst.
 * updateTree spawns, moves, damps and ages them. A type-1 burst particle leaves type-2 trail
 * particles each frame and breaks into 15 type-3 pieces when it expires. update draws each active
 * particle by type. Sounds go through a static timer that limits how often they play.
 */
package normal.dk.progressivemedia.skeleton.effects;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.button.Node;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.skeleton.sprites.SpriteLoader;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.util.LcgRandom;

public final class ParticleEffect extends Node {
    // emitter
    private float emitRate;
    /**
     * Seconds of emitter time not yet turned into particles. The fraction left after each emission
     * carries over to the next frame.
     */
    private float emitAccum;
    private int emitType;

    // particle pool
    private Particle[] particles = null;
    /**
     * This field is static, so every ParticleEffect shares it as the point where the free-slot
     * scan starts. It is only a starting hint; the scan wraps within the current pool.
     */
    private static int lastAllocated = -1;
    private int allocIndex;
    /**
     * Number of slots marked active. When it is zero, updateTree and update skip the pool loop.
     */
    private int activeCount;

    // sound throttle
    public static float soundInterval = 0f;
    /**
     * Seconds since the last sound played, shared across instances. Each updateTree call adds its
     * frame time to it.
     */
    public static float soundTimer = 0f;

    // frame sets for different particle types
    public static final int[] fireFrames = new int[]{1300, 1302};
    public static final int[] smokeFrames = new int[]{1296, 1297};
    public static final int[] flameFrames = new int[]{1298, 1299};
    public static final int[] dustFrames = new int[]{1303, 1304};
    public static final int[] glowFrames = new int[]{1301, 1302};
    public static final int[] sparkFrames = new int[]{1294, 1295};
    // speed multiplier for particle update
    public float speedScale = 1f;

    // jitter helper
    private static float jitter(float base, float range) {
        // Returns base − range/2 plus GameUtils.randomFloat(0, range). Example: jitter(700, 100)
        // is 650 plus that random amount.
        return base - range / 2 + GameUtils.randomFloat(0f, range);
    }

    // takes a free pool slot, or recycles the oldest particle when the pool is full
    private int allocateParticle() {
        int index;
        // The scan starts just after the last slot handed out and wraps to 0 at the end of the
        // pool. The pool needs at least one slot.
        if ((index = lastAllocated + 1) >= this.particles.length) {
            index = 0;
        }

        int checked = 0;
        int oldest = -1;

        // While it skips active slots, the scan tracks the one with the greatest age.
        while (this.particles[index].active) {
            if (oldest == -1 || this.particles[index].age > this.particles[oldest].age) {
                oldest = index;
            }

            ++checked;
            ++index;
            // When every slot is active, the oldest particle is released and its slot is reused,
            // so allocation never fails.
            if (checked >= this.particles.length) {
                this.releaseParticle(oldest);
                index = oldest;
                break;
            }

            if (index >= this.particles.length) {
                index = 0;
            }
        }

        // Only active, age, type and angle are reset here. Other fields keep their values from the
        // slot's last use, so callers set what they rely on.
        this.particles[index].active = true;
        this.particles[index].age = 0.0F;
        this.particles[index].type = 0;
        this.particles[index].angle = 0.0F;
        lastAllocated = index;
        ++this.activeCount;
        return index;
    }

    private void releaseParticle(int index) {
        this.particles[index].active = false;
        --this.activeCount;
    }

    private static boolean tryPlaySound(int id) {
        // A sound plays only when the interval has elapsed, and playing it restarts the timer. A
        // sound that is refused is dropped, not queued.
        if (soundTimer >= soundInterval) {
            soundTimer = 0.0F;
            SpriteLoader.playSound(id);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void dispose() {
        // After dispose the pool is null, so the effect must not be updated or drawn again.
        for (int i = 0; i < this.particles.length; ++i) {
            if (this.particles[i] != null) {
                this.particles[i].frames = null;
                this.particles[i] = null;
            }
        }

        this.particles = null;
        super.dispose();
    }

    public final void spawnBurst(float x, float y, float angle, float speed, float spread, float width) {
        int idx = allocateParticle();
        Particle p = particles[idx];

        // The jittered angle in degrees is turned into radians and negated. Example: an angle of 0
        // gives rad 0, so vx is 0 and vy is s.
        float rad = -(float) (2 * Math.PI * jitter(angle, 15) / 360.0D);
        float s = jitter(700.0F, 100.0F);

        p.type = 1;
        p.x = x;
        p.y = y;
        p.vx = s * (float) Math.sin(rad);
        p.vy = s * (float) Math.cos(rad);
        p.life = jitter(1.25f, 0.5f);
        p.gravity = 50.0f;
        p.drag = GameUtils.randomFloat(1.25f, 0.1f);

        // One random bit picks sound 104 or 103, subject to the throttle.
        tryPlaySound((LcgRandom.nextByte() & 1) == 0 ? 104 : 103);
    }


    public final void setEmission(float rate, float variance, int type) {
        // The rate is jittered once, here, and the accumulator is cleared so emission starts
        // fresh.
        this.emitRate = jitter(rate, variance);
        this.emitType = 4;
        this.emitAccum = 0.0F;
    }

    public final void initParticles(int count) {
        // Every slot gets a Particle object up front, all inactive. Allocation only reuses these
        // objects.
        this.particles = new Particle[count];
        allocIndex = 0;
        this.activeCount = 0;
        for (int i = 0; i < count; i++) {
            Particle child = new Particle();
            this.particles[allocIndex++] = child;
            child.active = false;
        }

    }

    public ParticleEffect(int x, int y, int w, int h) {
        super(x, y, w, h);
        // Log level 0 or below sets a zero interval, so every request plays. Level 1 sets 0.2 s
        // and higher levels 0.8 s. The value is static, so the last instance constructed sets it
        // for all instances.
        if (Logger.getLevel() <= 0) {
            soundInterval = 0.0F;
        } else if (Logger.getLevel() <= 1) {
            soundInterval = 1.0F / 5.0F;
        } else {
            soundInterval = 4.0F / 5.0F;
        }

    }

    @Override
    public final int updateTree() {
        float dt = (float) GameMain.rawDelta / 1000.0F;
        soundTimer += dt;
        // The clamp stops the timer from growing without bound while no sound plays.
        if (soundTimer > 100000.0F) {
            soundTimer = 100000.0F;
        }

        int i;
        if (this.emitRate > 0.0F) {
            this.emitAccum += dt;
            // The particle count is the whole part of accumulated time × rate. Example: rate 30
            // and emitAccum 0.05 give 1 particle, and 1/30 is subtracted, leaving about 0.0167 s.
            i = (int) (this.emitAccum * this.emitRate);
            if (i > 0) {
                this.emitAccum -= i / this.emitRate;

                // The loop stops at i equal to 0, so a count of i yields i particles.
                while ((float) i > 0.0F) {
                    int type = this.emitType;
                    int slot = this.allocateParticle();
                    Particle particle = this.particles[slot];
                    particle.type = type;
                    particle.frames = null;
                    // base − range/2 cancels here, so x and y fall randomly across the node's
                    // width and height.
                    particle.x = jitter(this.getWidth() / 2, this.getWidth());
                    particle.y = jitter(this.getHeight() / 2, this.getHeight());
                    switch (type) {
                        case 0:
                            particle.vx = 0.0F;
                            particle.vy = 0.0F;
                            particle.angle = 0.0F;
                            particle.life = jitter(2.5F, 3.0F / 2.0F);
                            particle.gravity = 0.0F;
                            particle.drag = 0.0F;
                            break;
                        case 1:
                        case 2:
                        case 3:
                        default:
                            break;
                        case 4:
                            // A type-4 particle drifts slowly in a random direction at speed
                            // jitter(10, 5), spins and fades over about one second.
                            float dir = GameUtils.randomFloat(0.0F, 6.2831855F);
                            float magnitude = jitter(10.0F, 10.0F / 2.0F);
                            particle.frames = glowFrames;
                            particle.vx = magnitude * (float) Math.sin(dir);
                            particle.vy = magnitude * (float) Math.cos(dir);
                            particle.angle = jitter(180.0F, 360.0F / 2.0F);
                            magnitude = jitter(90.0F, 90.0F / 2.0F);
                            // A random bit sets the spin direction.
                            particle.spin = (LcgRandom.nextByte() & 1) == 0 ? -magnitude : magnitude;
                            particle.spinDamp = 0.001F;
                            particle.life = jitter(1.0F, 0.25F);
                            particle.gravity = 0.0F;
                            particle.drag = 2.0F;
                    }

                    --i;
                }
            }
        }

        if (this.activeCount > 0) {
            for (i = 0; i < this.particles.length; ++i) {
                if (this.particles[i].active) {
                    Particle p = this.particles[i];
                    // Position moves by velocity × speedScale × dt, and age grows by unscaled dt.
                    p.x += p.vx * this.speedScale * dt;
                    p.y += p.vy * this.speedScale * dt;
                    p.age += dt;
                    float gravityAccel = -9.8F;
                    // The negative constant makes vy grow by 9.8 × gravity × dt. Example: gravity
                    // 50 and dt 0.02 add 9.8.
                    p.vy -= dt * gravityAccel * p.gravity;
                    float decay;
                    if (p.vy != 0.0F) {
                        boolean negativeY = (double) p.vy < 0.0D;
                        // Drag removes vy × drag × dt. Example: vy 100, drag 2 and dt 0.016 leave
                        // 96.8. The sign check below clamps to 0 when a large drag·dt would flip
                        // the direction.
                        decay = p.vy * p.drag * dt;
                        p.vy -= decay;
                        if (negativeY) {
                            if ((double) p.vy > 0.0D) {
                                p.vy = 0.0F;
                            }
                        } else if ((double) p.vy < 0.0D) {
                            p.vy = 0.0F;
                        }
                    }

                    Particle spawned;
                    if (p.vx != 0.0F) {
                        boolean negativeX = (double) p.vx < 0.0D;
                        float decayX = p.vx * p.drag * dt;
                        p.vx -= decayX;
                        if (negativeX) {
                            if ((double) p.vx > 0.0D) {
                                p.vx = 0.0F;
                            }
                        } else if ((double) p.vx < 0.0D) {
                            p.vx = 0.0F;
                        }
                    }

                    p.angle += p.spin * this.speedScale * dt;

                    // These two loops keep the angle in (0, 360]. An angle of exactly 0 becomes
                    // 360.
                    while (p.angle >= 360.0F) {
                        p.angle = (float) ((double) p.angle - 360.0D);
                    }

                    for (; p.angle <= 0.0F; p.angle = (float) ((double) p.angle + 360.0D)) {
                    }

                    if (p.spin != 0.0F) {
                        boolean negativeSpin = (double) p.spin < 0.0D;
                        decay = p.spin * p.spinDamp * dt;
                        p.spin -= decay;
                        if (negativeSpin) {
                            if ((double) p.spin > 0.0D) {
                                p.spin = 0.0F;
                            }
                        } else if ((double) p.spin < 0.0D) {
                            p.spin = 0.0F;
                        }
                    }

                    // Each frame, a live burst particle adds a type-2 trail particle at its
                    // current position, lasting 0.2 s.
                    if (p.type == 1) {
                        int trailSlot = this.allocateParticle();
                        spawned = this.particles[trailSlot];
                        spawned.type = 2;
                        spawned.x = p.x;
                        spawned.y = p.y;
                        // The trail velocity is half the parent's reversed velocity times
                        // jitter(0, 0.5), which ranges over −0.25 to 0.25.
                        spawned.vx = -p.vx / 2.0F * jitter(0.0F, 0.5F);
                        spawned.vy = -p.vy / 2.0F * jitter(0.0F, 0.5F);
                        spawned.life = 0.2F;
                        spawned.gravity = 1.0F;
                        spawned.drag = 0.0F;
                    }

                    // Age is checked after this frame's move, so a particle is moved once more on
                    // the frame it expires.
                    if (p.age >= p.life) {
                        if (p.type == 1) {
                            float burstX = p.x;
                            float burstY = p.y;
                            int[] frames = null;
                            // The low two bits of a random byte choose one of four frame sets for
                            // the whole burst.
                            switch (LcgRandom.nextByte() & 3) {
                                case 0:
                                    frames = fireFrames;
                                    break;
                                case 1:
                                    frames = smokeFrames;
                                    break;
                                case 2:
                                    frames = flameFrames;
                                    break;
                                case 3:
                                    frames = dustFrames;
                            }

                            // The 15 pieces start at the expired particle's position and scatter
                            // in random directions at about 200.
                            for (int j = 0; j < 15; ++j) {
                                int slot = this.allocateParticle();
                                spawned = this.particles[slot];
                                float dir = GameUtils.randomFloat(0.0F, 6.2831855F);
                                float speed = jitter(200.0F, 50.0F);
                                spawned.type = 3;
                                spawned.frames = frames;
                                spawned.x = burstX;
                                spawned.y = burstY;
                                spawned.vx = speed * (float) Math.sin(dir);
                                spawned.vy = speed * (float) Math.cos(dir);
                                spawned.angle = jitter(180.0F, 10.0F);
                                spawned.life = jitter(2.5F, 3.0F / 2.0F);
                                spawned.gravity = jitter(10.0F, 5.0F);
                                spawned.drag = jitter(2.5F, 1.0F);
                            }

                            tryPlaySound(114);
                        }

                        // The slot is freed for reuse. Particles allocated above may occupy later
                        // slots and are then processed in this same loop.
                        this.releaseParticle(i);
                    }
                }
            }
        }

        return super.updateTree();
    }

    @Override
    public final void update() {
        if (this.activeCount > 0) {
            int screenX = this.getScreenX();
            int screenY = this.getScreenY();

            for (int i = 0; i < this.particles.length; ++i) {
                if (this.particles[i].active) {
                    Particle p = this.particles[i];
                    switch (p.type) {
                        case 1:
                            // The heading atan2(vy, vx) minus atan2(−1, 0), which is −π/2, is
                            // turned into degrees. Example: vx 0 and vy 700 give π/2 + π/2 = π, so
                            // the rotation is 180.
                            float rotation = (float) (57.29577951308232D * (float) (Math.atan2(p.vy, p.vx)
                                    - Math.atan2(-1.0D, 0.0D)));
                            TextureManager.drawFrameFlippedClip(1293, (int) p.x + screenX, (int) p.y + screenY, false,
                                    (int) rotation, 255);
                            break;
                        case 2:
                            // A trail particle is a 2×2 fill in colour 16711680, centred on its
                            // position.
                            GraphicsCanvas.setColor(16711680);
                            GraphicsCanvas.fillRect((int) p.x + screenX - 1, (int) p.y + screenY - 1, 2, 2);
                            break;
                        case 3:
                            // Frame 0 shows for the first 5% of life and frame 1 after that. Alpha
                            // falls linearly from 255. Example: life 2 and age 1 give 128.
                            int fadeFrame = p.life * 0.05F > p.age ? 0 : 1;
                            TextureManager.drawFrameFlippedClip(p.frames[fadeFrame], (int) p.x + screenX,
                                    (int) p.y + screenY, false, (int) p.angle,
                                    255 - (int) (255.0F * p.age / p.life));
                            break;
                        case 4:
                            int frame = p.age < p.life / 2.0F ? 0 : 1;
                            float progress = p.age / p.life;
                            // Scale falls linearly from 65536 at birth to 32768 at death. Example:
                            // halfway through life it is 49152.
                            int scale = 65536 - (int) (progress * 32768.0F);
                            TextureManager.drawFrameUniform(p.frames[frame], (int) p.x + screenX, (int) p.y + screenY,
                                    false, (int) p.angle, 255 - (int) (255.0F * p.age / p.life), scale);
                            break;
                        default:
                            // Types without their own case, including 0, draw as a 5×5 fill offset
                            // by one pixel.
                            GraphicsCanvas.setColor(16711680);
                            GraphicsCanvas.fillRect((int) p.x + screenX - 1, (int) p.y + screenY - 1, 5, 5);
                    }
                }
            }
        }

        super.update();
    }
}
