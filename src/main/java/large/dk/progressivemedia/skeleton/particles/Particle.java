/*
 * Plain mutable record with package-private fields and no methods, so only code in the particles
 * package reads or writes it.
 */
package large.dk.progressivemedia.skeleton.particles;

/**
 * One 2D particle of a ParticleSystem's pool: position and velocity in pixels per second, age and
 * lifetime in seconds, a rotation with its spin and the frames it is drawn with (null for the
 * kind's own frames).
 */
final class Particle
{
	boolean active;
	int kind;
	int[] frames;
	float x;
	float y;
	float vx;
	float vy;
	float angle;
	float spin;
	float spinDamping;
	float age;
	float lifetime;
	float gravity;
	float drag;
}
