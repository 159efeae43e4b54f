/*
 * Drives an animal model owned by a Stall through three phases, using update as the clock and
 * setFrame as the animation hook. Phase 0 lets the inherited code move the animal and plan its
 * path, phase 1 holds it for a random pause, and phase 2 is a reaction started by a nearby touch
 * release. Each switch between phases resets phaseTimer (milliseconds) and passes one of the
 * owner's values to accepts.
 */
package large.dk.progressivemedia.skeleton.building;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.skeleton.attraction.Stall;
import large.dk.progressivemedia.skeleton.sound.SoundManager;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.requests.PlacementData;

public final class AnimalBehavior extends AnimatedBuilding {

	/**
	 * Supplies the speed, model id, sound ids and the values handed to accepts at each phase
	 * change.
	 */
	private Stall owner = null;

	/**
	 * 0 roams, 1 pauses until phaseTimer runs out, 2 is the touch reaction, which setFrame ends
	 * rather than the timer.
	 */
	private int phase = 0;

	/**
	 * Counts down by effectiveDelta in update, for example a roll of 7 gives 7000 ms; only phases
	 * 0 and 1 test it.
	 */
	private int phaseTimer = 0;

	private int idleTicks = 0;

	public AnimalBehavior(Stall owner) {
		this.owner = owner;
		phaseTimer = CommonUtils.randomInRange(
			5,
			15
		) * 1000;
		speed = owner.rate;
	}

	@Override
	public final void warpTo(int x, int y) {

		// Makes the same accepts call as the return to phase 0, before the move.
		accepts(owner.surcharge);

		super.warpTo(x, y);
	}

	@Override
	public final void load(PlacementData placement) {
		super.load(placement);

		setSkeletonId((short) owner.mapModel);

		setAnimation(StateInGame.scene);
	}

	@Override
	public final boolean accepts(int type) {
		return (type == 12) ? true : super.accepts(type);
	}

	@Override
	public final int getKind() {

		return 12;
	}

	@Override
	public final void setFrame(int newFrame) {

		super.setFrame(newFrame);

		// A tick only counts when the frame kept after super.setFrame differs from the one
		// requested, and only in phase 2.
		if (frame != newFrame && phase == 2) {
			idleTicks++;

			// Shark and bear idles wait four frame changes, other idles end on the first
			if ((idleTicks >= 4
					&& (owner.discount == ResourceReader.crc16("sharkIdle") || owner.discount == ResourceReader
							.crc16("bearIdle"))) || (idleTicks > 0
					&& owner.discount != ResourceReader.crc16("sharkIdle") && owner.discount != ResourceReader
							.crc16("bearIdle"))) {

				idleTicks = 0;

				phaseTimer = CommonUtils.randomInRange(
					2,
					5
				) * 1000;
				phase = 1;
				accepts(owner.discount);
				return;
			}
		}

		// The early return above skips these two calls on the frame that ends the reaction.
		skeleton.setMeshVisible(false);
		skeleton.setMeshDepth(frame);
	}

	@Override
	public final void update() {
		phaseTimer -= GameMain.effectiveDelta;

		// A touch released within 32 units of the body (1024 is 32 squared) starts the touch
		// reaction.
		if (TouchTracker.isTouchReleased()) {
			Vector3 touchPos = TouchTracker.getDragWorldPos();

			touchPos.subtract(skeleton.getCenter());
			if (touchPos.lengthSquared() < 1024.0F) {
				phase = 2;
				accepts(owner.bonus);

				Stall stall = owner;
				// Checked before randomInRange so an empty list never yields a bad range; a -1
				// entry plays no sound.
				if (stall.ids.length > 0) {
					int index = CommonUtils.randomInRange(
						0,
						stall.ids.length - 1
					);
					if (stall.ids[index] != -1) {
						SoundManager.loadSlot(stall.ids[index]);
					}
				}
			}
		}

		// Phase 2 has no case here, so its timer keeps running down without effect until setFrame
		// resets it.
		switch (phase) {
			case 0 -> {
				super.update();
				if (phaseTimer < 0) {
					phaseTimer = CommonUtils.randomInRange(
						2,
						6
					) * 1000;
					accepts(owner.discount);
					phase = 1;
				}
			}
			case 1 -> {
				if (phaseTimer < 0) {
					phaseTimer = CommonUtils.randomInRange(
						5,
						15
					) * 1000;
					accepts(owner.surcharge);
					phase = 0;
				}
			}
		}

		// Scale counts seconds here: at 20 ms per tick it reaches 0.08 after four ticks, passes
		// 1/16 and advances one frame.
		scale += GameMain.effectiveDelta / 1000f;
		// Frames advance about every 1/16 second; with no animation only once scale reaches 1.
		if (((getSkeleton().getState() == null && scale >= 1) || getSkeleton().getState() != null) && scale > (1f / 16f)) {
			setFrame(frame + 1);
			scale = 0;
		}
	}

	@Override
	public final void recalcPath() {
		// Only phase 0 recomputes its path; phases 1 and 2 leave it as it is.
		switch (phase) {
			case 0 -> {
				super.recalcPath();
			}
		}

	}
}
