package xlarge.dk.progressivemedia.skeleton.util;

public final class MovingAverage {

	private int head;
	private int count;
	private float sum;
	public float[] samples;

	public MovingAverage(final int size) {
		// The window holds the requested number of samples.
		samples = new float[size];
		reset();
	}

	public final void reset() {
		// Reset book-keeping values
		head = 0;
		count = 0;
		sum = 0.0f;
	}

	public final void add(final float value) {
		// If we are replacing an old sample, remove it
		if (count == samples.length) {
			// Once the window is full, head points at the oldest sample, which is dropped from the
			// running sum.
			sum -= samples[head];
		}

		// Add new sample
		sum += value;
		samples[head] = value;

		// Handle circular iteration
		if (head + 1 >= samples.length)
			head = 0;
		else
			head++;
		if (count < samples.length)
			count++;
	}

	public final float average() {
		// Return the average
		return count > 0 ? sum / count : 0.0f;
	}
}
