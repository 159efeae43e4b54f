package xlarge.dk.progressivemedia.skeleton.util;

/**
 * Base for values an Animator can blend; subclasses override all four methods and cast the
 * argument to their own type.
 */
public class Interpolable {

	// Interpolable base class
	public Interpolable newInstance() {
		// A subclass that does not override this returns null, which breaks Animator.init.
		return null;
	}

	public void interpolate(final float factor, final Interpolable a,
			final Interpolable b) {
		// Interpolate between a and b, using factor
	}

	public void copyFrom(final Interpolable a) {
	};

	public float distanceTo(final Interpolable v) {
		// Find distance between these values
		return 0.0f;
	}
}
