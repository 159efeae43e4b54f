/*
 * Simulates one bouncing particle. The constructor sets up its start state, and for type 4 it also
 * adds a scene actor with a colour modifier that fades. update moves the particle under gravity
 * each frame and reports when it is done, render draws types other than 4 as a sprite frame, and
 * dispose releases the scene objects. ProjectileSpawner owns the instances and calls these in
 * turn.
 */
package normal.dk.progressivemedia.skeleton.gamemap;

import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.scene.MaterialModifier;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.Point2;

public final class Projectile {
    private static int[] palette = new int[]{16711680, 65280, 255, 16711935, 16776960, 65535};
    private Vector3 position;
    private Vector3 velocity;
    private int type;
    private int count;
    /**
     * Time left once the particle rests, counted down by GameMain.rawDelta from a start of 10000.
     */
    private int lifetime;
    private int effectId;
    private int wobble;
    private int colour;
    private MaterialModifier trail;
    private Actor emitter;
    /**
     * Flight time in units of rawDelta / 100, advanced only while the particle moves; it drives
     * the type 4 fade.
     */
    private float age;

    public Projectile(Vector3 velocity, Vector3 position, int type, int count, boolean skipFloor) {
        this.lifetime = 10000;
        this.effectId = -1;
        this.age = 0.0f;
        this.position = new Vector3(position);
        // Unless skipFloor is set, the start height is raised to at least 16, which is the floor
        // update uses for types other than 4.
        if (!skipFloor && this.position.z < 16.0f) {
            this.position.z = 16.0f;
        }
        this.velocity = new Vector3(velocity);
        this.type = type;
        this.count = count;
        // Types 1, 2 and 3 get a sprite frame id for render, and other types keep -1. Type 4 gets
        // a scene actor instead, which update keeps at the particle's position.
        if (type != 4) {
            if (type == 2) {
                this.effectId = 1286;
            } else if (type == 1) {
                this.effectId = 1287;
            } else if (type == 3) {
                this.effectId = 1288;
            }
        } else {
            this.emitter = new Actor();
            if (type == 2) {
                this.emitter.play(697, true);
            } else if (type == 1) {
                this.emitter.play(698, true);
            } else {
                int variant = GameUtils.randomRange(0, 3);
                this.emitter.playWithBlend(variant + 699, true, 0.1f, 1);
            }
            this.emitter.body.setFlag(true);
            this.emitter.attachTo(GameConfig.rootNode);
            this.emitter.setPositionVec(this.position);
        }
        // Type 4 gets a random wobble from randomRange(-3, 3), scaled by 0.05 into its rotation.
        // It also gets a modifier over the actor's body whose layer starts as opaque white,
        // 0xFFFFFFFF, and which update later fades.
        if (type == 4) {
            this.wobble = GameUtils.randomRange(-3, 3);
            this.colour = 16777215;
            this.emitter.rotate((float)this.wobble * 0.05f, (float)this.wobble * 0.05f, (float)this.wobble * 0.05f);
            this.trail = new MaterialModifier(null);
            this.trail.absorb(this.emitter.body);
            long colour = 0xFF000000 | (long)this.colour;
            this.trail.setLayer((int)colour);
            this.trail.setEnabled(false);
        }
    }

    public static int unitScale() {
        return 65536;
    }

    public final void dispose() {
        // The fields are nulled after release, so a second dispose finds nothing to free. A type 5
        // particle's emitter is dropped without being detached or disposed.
        if (this.trail != null) {
            this.trail.setParent(null);
            this.trail.release();
        }
        this.trail = null;
        if (this.emitter != null) {
            if (this.type != 5) {
                this.emitter.detach();
                this.emitter.dispose();
            }
            this.emitter = null;
        }
    }

    /**
     * Returns true when the particle should be removed. It rests once both horizontal velocity
     * parts are within 0.1 of zero: types 4 and 5 then finish at once, and other types count
     * lifetime down and finish when it reaches zero.
     */
    public final boolean update() {
        float bounce = 0.1f;
        if (GameUtils.withinTolerance(this.velocity.x, 0.1f) && GameUtils.withinTolerance(this.velocity.y, 0.1f)) {
            this.lifetime = (int)((float)this.lifetime - GameMain.rawDelta);
            this.velocity.set(0.0f, 0.0f, 0.0f);
            if (this.lifetime <= 0 || this.type == 4 || this.type == 5) {
                return true;
            }
        } else {
            float floor = 16.0f;
            float gravity = -9.8f;
            // 100 rawDelta units make one unit of simulation time, so 16 rawDelta gives dt 0.16.
            float dt = (float)GameMain.rawDelta / 100.0f;
            this.age += dt;
            if (this.type == 4) {
                // Type 4 fades over 50 age units, falls more slowly, and bounces more on a lower
                // floor. At age 25 the alpha is 127, and that value is packed into all four bytes
                // of the layer value.
                int alpha = GameUtils.clampInt((int)GameUtils.lerp(255.0f, 0.0f, this.age / 50.0f), 0, 255);
                this.trail.setLayer(alpha | alpha << 24 | alpha << 16 | alpha << 8);
                bounce = 0.25f;
                gravity = -3.5f;
                floor = 2.0f;
            }
            this.position.x += this.velocity.x * dt;
            this.position.y += this.velocity.y * dt;
            // This adds 0.5*g*dt², while the velocity gains +g*dt. With g negative, the position
            // and velocity terms therefore carry the same gravity sign.
            this.position.z = this.position.z + this.velocity.z * dt + 0.5f * gravity * (dt * dt);
            this.velocity.z += gravity * dt;
            // On hitting the floor, the velocity is mirrored about the upward normal, which flips
            // only z, and is then damped by bounce. With bounce 0.1, (5, -3, -20) becomes (0.5,
            // -0.3, 2.0).
            if (this.position.z <= floor) {
                this.position.z = floor;
                Vector3 n = new Vector3(0.0f, 0.0f, 1.0f);
                float impact = this.velocity.dot(n);
                float vx = this.velocity.x + -2.0f * impact * n.x;
                float vy = this.velocity.y + -2.0f * impact * n.y;
                float vz = this.velocity.z + n.z * (-2.0f * impact);
                this.velocity.set(vx * bounce, vy * bounce, vz * bounce);
            }
            if (this.emitter != null) {
                this.emitter.setPositionVec(this.position);
            }
        }
        return false;
    }

    public final void render() {
        // Type 4 is shown through its scene actor, so only the other types are drawn here, at the
        // screen projection of the position.
        if (this.type != 4) {
            Point2 point2 = GameUtils.projectPoint(this.position);
            TextureManager.drawFrame(this.effectId, (int)point2.x, (int)point2.y);
        }
    }

    /**
     * Returns the same vector that update moves, so it reflects later frames.
     */
    public final Vector3 getPosition() {
        return this.position;
    }

    public final int getType() {
        return this.type;
    }

    public final int getCount() {
        return this.count;
    }

    public final Actor getEmitter() {
        return this.emitter;
    }
}
