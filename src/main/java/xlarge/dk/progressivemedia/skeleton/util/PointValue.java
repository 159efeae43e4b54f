package xlarge.dk.progressivemedia.skeleton.util;

public final class PointValue extends Interpolable {

	// Integer point value
	public int x = 0;
	public int y = 0;

	public PointValue() {

	}

	public PointValue(final int x, final int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public Interpolable newInstance() {
		return new PointValue();
	}

	@Override
	public void interpolate(final float factor, final Interpolable a,
			final Interpolable b) {

		// Interpolate towards destination point
		final PointValue av = (PointValue) a;
		final PointValue bv = (PointValue) b;
		// The (int) cast truncates toward zero, so x only equals b.x at factor 1; e.g. a.x=0,
		// b.x=10, factor 0.55 gives 5.
		x = av.x + (int) ((bv.x - av.x) * factor);
		y = av.y + (int) ((bv.y - av.y) * factor);
	}

	@Override
	public void copyFrom(final Interpolable a) {
		// Copy x & y over
		x = ((PointValue) a).x;
		y = ((PointValue) a).y;
	}

	@Override
	public float distanceTo(final Interpolable a) {
		// Calculate distance from this point to the destination point
		final PointValue av = (PointValue) a;
		// The squares are int, so coordinates about 46341 apart overflow before the square root.
		return (float) Math
				.sqrt((av.x - x) * (av.x - x) + (av.y - y) * (av.y - y));
	}
}
