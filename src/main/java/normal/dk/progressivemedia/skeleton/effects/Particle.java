/*
 * Holds the changing state of one pooled particle as package-private fields with no behaviour of
 * their own, so the effect code in this package reads and updates them directly.
 */
package normal.dk.progressivemedia.skeleton.effects;

/**
 * One 2D particle of a ParticleEffect's pool: position and velocity in pixels per second, age and
 * life in seconds, a rotation with its spin and the frames it is drawn with (null for the type's
 * own frames).
 */
final class Particle
{
    boolean active;
    int type;
    int[] frames;
    float x;
    float y;
    float vx;
    float vy;
    float angle;
    float spin;
    float spinDamp;
    float age;
    float life;
    float gravity;
    float drag;
}
