package xlarge.dk.progressivemedia.skeleton.util;

import xlarge.dk.progressivemedia.scene.ObjectList;

/**
 * Keyframe 0 is scratch space: animateTo copies the current value into it so every transition
 * starts from where the value is now.
 */
public final class Animator {

	// Keyframe values
	protected ObjectList keyframes;
	// Eased progress of the current transition (0 to 1)
	protected float progress;
	// Timing info
	protected float totalTime;
	protected float remainingTime;
	// The current value
	protected Interpolable currentValue;
	// Start and target keyframes of the current transition
	protected int currentIndex;
	protected int targetIndex;
	// Template the values are created from
	protected Interpolable template;

	public Animator() {
		template = null;
	}

	public Animator(final Interpolable template) {
		init(template);
	}

	public final Interpolable getKeyframe(final int index) {
		// Get the value of a keyframe (if using custom interpolation, allows the
		// user to modify it)
		return (Interpolable) keyframes.get(index);
	}

	public final void dispose() {
		for (int i = 0; i < keyframes.size(); i++) {
			// The result is discarded; the call only throws early if the index is out of range.
			getKeyframe(i);
			keyframes.set(i, null);
		}
		keyframes = null;
		currentValue = null;
	}

	public final void animateTo(final int to, final float time) {
		targetIndex = to;

		// Copy current value
		currentIndex = 0;
		// Overwrites keyframe 0, so a caller-added keyframe must never be stored at index 0.
		getKeyframe(0).copyFrom(currentValue);

		// Duration is the distance divided by the given rate
		totalTime = getKeyframe(currentIndex).distanceTo(getKeyframe(to)) / time;
		remainingTime = totalTime;

		// Transition has only just begun
		progress = 0.0f;
	}

	/**
	 * The template must not be null; its newInstance result must not be null either.
	 */
	public final void init(final Interpolable template) {
		keyframes = new ObjectList();

		// Nothing animating
		currentIndex = -1;
		targetIndex = -1;
		remainingTime = 0.0f;
		totalTime = 0.0f;
		progress = 0.0f;

		// Store the template
		this.template = template;

		// Current value is a new instance of the template
		currentValue = template.newInstance();

		// Create keyframe 0
		addKeyframe(template.newInstance());
	}

	public final boolean update(final float dt) {
		if (remainingTime > 0) {
			remainingTime -= dt;
			// Overshooting by any dt lands exactly on the target keyframe and reports completion
			// once.
			if (remainingTime <= 0.0f) {
				// Reached end of movement, clamp
				remainingTime = 0.0f;
				progress = 1.0f;
				currentValue.copyFrom(getKeyframe(targetIndex));
				return true;
			} else {
				// Still animating, set current value
				// The elapsed time fraction is linear, while the
				// progress used for the position is smoothed
				progress = MathUtils.smoothstep(0.0f, 1.0f, (totalTime - remainingTime)
						/ totalTime);
				currentValue.interpolate(progress, getKeyframe(currentIndex),
						getKeyframe(targetIndex));
			}
		}
		return false;
	}

	/**
	 * Returns the index to pass to animateTo or jumpTo; the first added by callers is 1.
	 */
	public final int addKeyframe(final Interpolable value) {
		keyframes.push(value);
		return keyframes.size() - 1;
	}

	public final Interpolable getCurrent() {
		return currentValue;
	}

	public final void jumpTo(final int index) {
		// Jump immediately to a keyframe
		currentValue.copyFrom(getKeyframe(index));

		// Stop any movement
		targetIndex = index;
		remainingTime = 0.0f;
	}

	public final int getTargetIndex() {
		return targetIndex;
	}

	public final boolean isFinished() {
		// Also true before any animation starts and after jumpTo.
		return remainingTime <= 0;
	}
}
