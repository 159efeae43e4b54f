/*
 * Fields only, with no constructor and no methods, so a pooled instance keeps every value from its
 * last use until its owner overwrites it. The times age and lifetime share the unit of seconds.
 */
package xlarge.dk.progressivemedia.skeleton.particles;

/**
 * One pooled particle of a ParticleEffect: position and velocity in pixels, rotation in degrees,
 * times in seconds. Type 1 is a burst spark, 2 its short trail, 3 a falling star; sprites holds
 * the frames to draw, or null for the plain dot.
 */
public final class Particle {
    public boolean active;
    public int type;
    public float x;
    public float y;
    public float vx;
    public float vy;
    public float angle;
    public float angularVelocity;
    public float angularDamping;
    public float damping;
    public float gravity;
    public float lifetime;
    public float age;
    public int[] sprites;
}
