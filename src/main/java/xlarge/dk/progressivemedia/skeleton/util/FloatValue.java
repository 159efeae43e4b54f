/*
 * Holds one float that an Animator can copy, measure against another value and blend linearly.
 */
package xlarge.dk.progressivemedia.skeleton.util;

public final class FloatValue extends Interpolable {

	// Floating point value (will be interpolated)
	public float value;

	public FloatValue() {

	}

	public FloatValue(final float value) {
		this.value = value;
	}

	@Override
	public Interpolable newInstance() {
		return new FloatValue();
	}

	@Override
	public void interpolate(final float factor, final Interpolable a,
			final Interpolable b) {
		final FloatValue av = (FloatValue) a;
		final FloatValue bv = (FloatValue) b;
		final float start = av.value;
		// With start 2, end 10 and factor 0.25 the value becomes 2 + 8 * 0.25 = 4; a and b must
		// both be FloatValue or the casts throw ClassCastException.
		value = start + (bv.value - start) * factor;
	}

	@Override
	public void copyFrom(final Interpolable a) {
		value = ((FloatValue) a).value;
	}

	@Override
	public float distanceTo(final Interpolable a) {
		return Math.abs(((FloatValue) a).value - value);
	}
}
