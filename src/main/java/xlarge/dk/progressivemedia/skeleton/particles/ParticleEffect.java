/*
 * A pooled 2D particle system that lives as a widget node, holding rockets, their trails and
 * bursts, and continuously emitted stars in one fixed array of Particle objects. spawnRocket and
 * the rate set by startEmitting feed particles in through claimSlot. Each frame, computeFocus
 * emits new particles, moves every active one, adds rocket trails, turns expired rockets into
 * bursts and frees dead slots. renderTree then draws each active particle by its type code, offset
 * by the node's absolute position. A timer and threshold shared by all instances limit how often
 * playSound can fire.
 */
package xlarge.dk.progressivemedia.skeleton.particles;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.util.LcgRandom;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.tiles.TileManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.widget.Node;

/**
 * Pool-based particle system drawn as a widget node. The pool must be created with createPool
 * before any spawn, update, render or destroy, since all of them index the particles array
 * directly.
 */
public final class ParticleEffect extends Node {

    /**
     * This is static, so every instance starts its free-slot search after the last slot claimed by
     * any instance. The value -1 makes the first search begin at 0.
     */
    private static int lastIndex = -1;
    /**
     * Both values are in seconds: playSound fires only once spawnTimer has reached spawnThreshold.
     */
    public static float spawnThreshold = 0;
    public static float spawnTimer = 0;

    /**
     * Each pair is indexed by a frame number of 0 or 1 chosen in renderTree.
     */
    public static final int[] ringSprites = {1294, 1295};
    public static final int[] sparkSprites = {1300, 1302};

    public static final int[] dustSprites = {1296, 1297};
    public static final int[] smokeSprites = {1298, 1299};
    public static final int[] flameSprites = {1303, 1304};
    public static final int[] starSprites = {1301, 1302};

    /**
     * This is used only while createPool fills the array, and it ends equal to the pool size.
     */
    private int allocCursor;
    private int activeCount; // Number of currently active particles (for skip-if-zero)

    /**
     * The emission rate is in particles per second, and 0 disables emission in computeFocus.
     * emitAccum carries the leftover seconds that were not yet enough for a whole particle.
     */
    private float emitRate;
    private float emitAccum;
    private int emitType;

    private Particle[] particles;
    /**
     * This scales the position and rotation steps but not age, gravity or damping, so lifetimes
     * stay in real seconds.
     */
    public float speedScale;

    public ParticleEffect (int x, int y, int width, int height) {
        super (x, y, width, height);

        particles = null;
        speedScale = 2.0f;

        // The threshold is static, so the most recently constructed instance sets it for all of
        // them: difficulty 0 or below gives 0, 1 gives 0.2 s, and anything higher gives 0.8 s.
        if (Clock.getDifficulty () <= 0) spawnThreshold = 0;
        else if (Clock.getDifficulty () <= 1) spawnThreshold = 0.2f;
        else spawnThreshold = 0.8f;


    }

    /**
     * The result is centre minus half the spread, plus a random value from 0 to spread. For
     * example, if the random part is 30, randomSpread(700, 100) gives 650 + 30 = 680.
     */
    private static float randomSpread (float centre, float spread) {
        return centre - spread / 2.0f
                + MathUtils.randomFloatInRange (0, spread);
    }

    /**
     * Scans the pool circularly from the slot after lastIndex and takes the first inactive slot,
     * while remembering the active slot with the greatest age.
     */
    private int claimSlot () {
        int next = lastIndex + 1;

        int oldest = -1;
        int count = 0;
        while (true) {
            if (next >= particles.length) next = 0;

            if (!particles[next].active) break;
            if (oldest == -1 || particles[next].age > particles[oldest].age) {
                oldest = next;
            }

            next++;
            count++;

            // Releasing and then reclaiming the oldest slot leaves activeCount unchanged overall.
            if (count >= particles.length) {
                // Every particle is active, so re-use the oldest
                next = oldest;
                releaseParticle (oldest);
                break;
            }
        }

        // Only these fields are reset, and the rest keep their values from the slot's previous
        // use, so every caller overwrites the motion and lifetime fields.
        particles[next].active = true;
        particles[next].age = 0;
        particles[next].type = 0;
        particles[next].angle = 0;

        lastIndex = next;
        activeCount++;
        return next;
    }

    private void releaseParticle (int index) {
        particles[index].active = false;
        activeCount--;
    }

    /**
     * Returns false without any effect until spawnTimer reaches spawnThreshold. Otherwise it
     * resets the timer and passes the id to TileManager.loadTile.
     */
    private static boolean playSound (int sound) {
        if (spawnTimer < spawnThreshold) return false;
        spawnTimer = 0;

        TileManager.loadTile (sound);

        return true;
    }

    @Override
    public final void destroy () {
        for (int i = 0; i < particles.length; i++) {
            if (particles[i] != null) {
                particles[i].sprites = null;
                particles[i] = null;
            }
        }

        particles = null;

        super.destroy ();
    }

    public final void spawnRocket (float x, float y, float angle,
                                   float angleSpread, float speed, float speedSpread) {
        int particle = claimSlot ();
        Particle p = particles[particle];

        // Converts the jittered angle from degrees to radians and negates it. For example, 90°
        // becomes -π/2.
        float direction = -(float) (2.0 * Math.PI * randomSpread (angle, 15.0f) / 360.0);

        float velocity = randomSpread (700.0f, 100.0f);

        p.type = 1;
        p.x = x;
        p.y = y;
        // With a direction of 0, vx is 0 and vy is the full velocity, so sin gives the x share and
        // cos the y share.
        p.vx = (float) Math.sin (direction) * velocity;
        p.vy = (float) Math.cos (direction) * velocity;
        p.lifetime = randomSpread (1.25f, 0.5f);
        p.gravity = 50.0f;
        p.damping = MathUtils.randomFloatInRange (1.25f, 0.1f);

        playSound ((LcgRandom.nextByte () & 1) == 0 ? 104
                : 103);
    }

    /**
     * Resetting the accumulator makes the first particle wait a full 1/emitRate seconds.
     */
    public final void startEmitting (float rate, float rateSpread, int type) {
        emitRate = randomSpread (rate, rateSpread);

        emitType = 4;

        emitAccum = 0;
    }

    /**
     * Replaces any existing pool and zeroes activeCount, so a pool created again loses all live
     * particles.
     */
    public final void createPool (int maxParticles) {
        particles = new Particle[maxParticles];
        allocCursor = 0;
        activeCount = 0;
        for (int i = 0; i < maxParticles; i++) {
            Particle particle = new Particle ();
            particles[allocCursor++] = particle;
            particle.active = false;
        }
    }

    @Override
    public final int computeFocus () {

        // rawDelta is in milliseconds and dt in seconds.
        float dt = GameMain.rawDelta / 1000.0f;

        spawnTimer += dt;
        // Capping the timer keeps it from growing without bound while no sound is played.
        if (spawnTimer > 100000) spawnTimer = 100000;


        if (emitRate > 0) {

            // This local shadows the particles field, which is why the loop reads this.particles.
            int particles;

            emitAccum += dt;

            // For example, at a rate of 30 with 0.05 s accumulated, 1.5 truncates to 1 particle
            // and the accumulator drops by 1/30, leaving about 0.0167 s for the next frame.
            particles = (int) (emitAccum * emitRate);
            if (particles > 0) {
                emitAccum -= particles / emitRate;
                // The loop runs while any remain, so a batch of n spawns n particles.
                while (particles > 0) {
                    int type = emitType;
                    int particle = claimSlot ();
                    Particle p = this.particles[particle];

                    p.type = type;
                    p.sprites = null;

                    // Centre width/2 with spread width gives a position from 0 to width inside the
                    // node, and likewise for y.
                    p.x = randomSpread (getWidth () / 2, getWidth ());
                    p.y = randomSpread (getHeight () / 2, getHeight ());

                    switch (type) {
                        case 0:
                            p.vx = 0;
                            p.vy = 0;
                            p.angle = 0;
                            p.lifetime = randomSpread (2.5f, 1.5f);
                            p.gravity = 0.0f;
                            p.damping = 0;
                            break;

                        case 4: // star

                            // A star takes a random heading over the full circle and a speed of
                            // 7.5–12.5.
                            float angle = MathUtils.randomFloatInRange (0,
                                    6.2831855f);
                            float speed = randomSpread (10, 5);

                            p.sprites = starSprites;
                            p.vx = speed * (float) Math.sin (angle);
                            p.vy = speed * (float) Math.cos (angle);
                            // The start angle is 90–270°, and the spin speed is 67.5–112.5° per
                            // second with a random sign taken from the low bit of the next byte.
                            p.angle = randomSpread (180, 180);
                            angle = randomSpread (90, 45);
                            angle *= ((LcgRandom.nextByte () & 1) == 0 ? -1 : 1);

                            p.angularVelocity = angle;
                            p.angularDamping = 0.001f;
                            p.lifetime = randomSpread (1.0f, 0.25f);
                            p.gravity = 0.0f;
                            p.damping = 2.0f;
                            break;
                    }

                    particles = (int) (particles - 1.0f);
                }
            }
        }


        // Skips the whole scan when nothing is alive. Slots claimed during this loop at a higher
        // index than i are advanced in the same frame.
        if (activeCount > 0) {
            for (int i = 0; i < particles.length; i++) {
                if (particles[i].active) {
                    Particle p = particles[i];

                    // Position moves by velocity times speedScale times dt.
                    p.x += p.vx * speedScale * dt;
                    p.y += p.vy * speedScale * dt;

                    p.age += dt;

                    // Subtracting a negative adds 9.8 × gravity × dt to vy each frame.
                    p.vy -= -9.8f * dt * p.gravity;
                    // Damping takes v·damping·dt off the speed. If that overshoots, the value is
                    // clamped to 0 instead of reversing sign: for example, vy = 10 with damping
                    // 2.5 and dt 0.5 gives -2.5, which is clamped to 0.
                    if (p.vy != 0.0f) {
                        boolean negative = p.vy < 0;
                        p.vy -= p.vy * p.damping * dt;
                        if (negative) {
                            if (p.vy > 0) p.vy = 0;
                        } else if (p.vy < 0) p.vy = 0;
                    }

                    if (p.vx != 0.0f) {
                        boolean negative = p.vx < 0;
                        p.vx -= p.vx * p.damping * dt;
                        if (negative) {
                            if (p.vx > 0) p.vx = 0;
                        } else if (p.vx < 0) p.vx = 0;
                    }

                    // The angle is kept in (0, 360], so an angle of exactly 0 becomes 360.
                    p.angle += p.angularVelocity * speedScale * dt;
                    while (p.angle >= 360) p.angle -= 360;
                    while (p.angle <= 0) p.angle += 360;

                    if (p.angularVelocity != 0.0f) {
                        boolean negative = p.angularVelocity < 0;
                        p.angularVelocity -= p.angularVelocity * p.angularDamping * dt;
                        if (negative) {
                            if (p.angularVelocity > 0) p.angularVelocity = 0;
                        } else if (p.angularVelocity < 0) p.angularVelocity = 0;
                    }

                    // Every active rocket (type 1) leaves one short-lived trail particle per
                    // frame.
                    if (p.type == 1) {
                        int particle = claimSlot ();
                        Particle p2 = particles[particle];

                        p2.type = 2;
                        p2.x = p.x;
                        p2.y = p.y;
                        // randomSpread(0, 0.5) lies between -0.25 and 0.25, so the trail moves at
                        // most an eighth of the rocket's speed in either direction.
                        p2.vx = -p.vx / 2.0f * randomSpread (0, 0.5f);
                        p2.vy = -p.vy / 2.0f * randomSpread (0, 0.5f);
                        p2.lifetime = 0.2f;
                        p2.gravity = 1.0f;
                        p2.damping = 0.0f;
                    }

                    // An expired rocket spawns its burst before its own slot is released, so the
                    // burst cannot reuse that slot.
                    if (p.age >= p.lifetime) {


                        if (p.type == 1) {
                            float x = p.x;
                            float y = p.y;
                            int[] sprites = null;

                            // The low two bits of the next byte pick one of the four sprite pairs
                            // with equal chance.
                            switch (LcgRandom.nextByte () & 3) {
                                case 0:
                                    sprites = sparkSprites;
                                    break;
                                case 1:
                                    sprites = dustSprites;
                                    break;
                                case 2:
                                    sprites = smokeSprites;
                                    break;
                                case 3:
                                    sprites = flameSprites;
                                    break;
                            }

                            // Each burst consists of 15 type-3 particles at 175–225 speed in
                            // random directions, all sharing the chosen sprite pair.
                            for (int j = 0; j < 15; j++) {
                                int particle = claimSlot ();
                                Particle p2 = particles[particle];

                                float angle = MathUtils.randomFloatInRange (0,
                                        6.2831855f);
                                float speed = randomSpread (200, 50);

                                p2.type = 3;
                                p2.sprites = sprites;
                                p2.x = x;
                                p2.y = y;
                                p2.vx = speed * (float) Math.sin (angle);
                                p2.vy = speed * (float) Math.cos (angle);
                                p2.angle = randomSpread (180, 10);
                                p2.lifetime = randomSpread (2.5f, 1.5f);
                                p2.gravity = randomSpread (10, 5);
                                p2.damping = randomSpread (2.5f, 1.0f);
                            }

                            playSound (114);
                        }

                        // Any expired particle, rocket or not, frees its slot here.
                        releaseParticle (i);
                    }

                }
            }
        }

        return super.computeFocus ();
    }

    @Override
    public final void renderTree () {

        // Coordinates are stored relative to the node, and the absolute position is added once per
        // particle.
        if (activeCount > 0) {
            int wx = getAbsoluteX ();
            int wy = getAbsoluteY ();


            for (int i = 0; i < particles.length; i++) {
                if (particles[i].active) {

                    Particle p = particles[i];

                    switch (p.type) {
                        case 1:
                            // atan2(-1, 0) is -π/2, so the angle is atan2(vy, vx) + π/2. For
                            // example, vx = 0 and vy = 1 gives π, which is 180° after conversion.
                            float angle = (float) (Math.atan2 (p.vy, p.vx) - Math
                                    .atan2 (-1.0, 0));
                            angle *= 180.0f / Math.PI;

                            TextureManager.draw (1293,
                                    (int) p.x + wx,
                                    (int) p.y + wy,
                                    false, (int) angle, 0x000000ff);
                            break;

                        case 2: // Rocket trail

                            Graphics.setColorRgb (0xff0000);
                            Graphics.fillRect ((int) p.x + wx - 1,
                                    (int) p.y + wy - 1, 2, 2);
                            break;

                        case 3: {
                            // Frame 0 is shown for the first 5% of the lifetime and frame 1 after
                            // that.
                            int frame = (p.age < p.lifetime * 0.05f ? 0 : 1);
                            TextureManager.draw (
                                    p.sprites[frame],
                                    (int) p.x + wx,
                                    (int) p.y + wy,
                                    false,
                                    (int) p.angle,
                                    0x000000ff - (int) (0x000000ff * p.age / p.lifetime));
                            break;
                        }

                        case 4: {
                            // Stars switch to frame 1 at half their lifetime.
                            int frame = (p.age < p.lifetime * 0.5f ? 0 : 1);
                            float progress = p.age / p.lifetime;
                            TextureManager.draw (
                                    p.sprites[frame],
                                    (int) p.x + wx,
                                    (int) p.y + wy,
                                    false,
                                    (int) p.angle,
                                    0x000000ff - (int) (0x000000ff * p.age / p.lifetime),
                                    0x00010000 - (int) (progress * 0x00008000));
                            break;
                        }

                        // Type 0 and any other unhandled type draw as a 5×5 red square.
                        default:
                            Graphics.setColorRgb (0xff0000);
                            Graphics.fillRect ((int) p.x + wx - 1,
                                    (int) p.y + wy - 1, 5, 5);
                            break;
                    }

                }
            }
        }

        // The children are drawn after the particles.
        super.renderTree ();
    }
}
