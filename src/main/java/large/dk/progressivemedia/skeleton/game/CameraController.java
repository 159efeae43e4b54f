/*
 * Drives the scene camera by keeping a focus point on the map and placing the eye at the focus
 * plus cameraDirection scaled by distance. When targetPosition is set, update eases focus,
 * distance and eye from their start to their end values and tick only reacts to releases while
 * stepping. Otherwise tick runs a state machine: state 0 handles drag with momentum, pinch zoom
 * and decaying zoom and rotation; states 1 to 3 step through the structures of a selected type and
 * activate each after a countdown; states 4 to 6 play an animated camera path and then restore the
 * saved view; state 7 follows a point. Many fields are static, so they are shared by every
 * instance and reset by each constructor. clampAndApply is the common last step that limits the
 * focus and writes the camera's target and eye.
 */
package large.dk.progressivemedia.skeleton.game;

import large.dk.progressivemedia.geometry.Matrix4;
import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.mesh.CurveCache;
import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.scene.CameraNode;
import large.dk.progressivemedia.scene.GroupNode;
import large.dk.progressivemedia.scene.SceneManager;
import large.dk.progressivemedia.engine.scene.BaseNode;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.skeleton.building.Structure;
import large.dk.progressivemedia.skeleton.building.Territory;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.MovingAverage;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.sound.SoundManager;

public final class CameraController {

	/**
	 * Current state.
	 */
	private static int state = 0;

	/**
	 * Selected type of nodes.
	 */
	private static int selectedIndex = -1;

	/**
	 * Current node of given type that has been focused.
	 */
	private static int nodeIndex = 0;

	/**
	 * Countdown before the current node is activated.
	 */
	private static int stepTimer = 100;

	/**
	 * Nodes of the selected type.
	 */
	private static Structure[] nodes;

	/**
	 * Axis data.
	 */
	public Vector3 horizontalAxis = new Vector3(-1F, 0F, 0F);
	/**
	 * panBy scales horizontalAxis by dx and this axis by dz, so a positive dx moves the focus
	 * toward negative x.
	 */
	public Vector3 verticalAxis = new Vector3(0F, 1F, 0F);

	/**
	 * Distance of camera.
	 */
	public static float distance;
	/**
	 * Set to the current distance at the start of each move by startMove and startTransition.
	 */
	public static float targetDistance;

	/**
	 * Direction of camera.
	 */
	public static Vector3 cameraDirection = new Vector3(0.577F, -0.577F, 0.577F);

	/**
	 * Focus coordinates.
	 */
	private Vector3 focus = new Vector3(
		(GameMap.mapWidth * 32) / 2F,
		-((GameMap.mapHeight - 5) * 32),
		0F
	);

	/**
	 * Old coordinates.
	 */
	private static Vector3 lastPosition = null;

	/**
	 * Clamping bounds.
	 */
	public static float lowX = 0F;
	/**
	 * Map size in tiles times 32 world units per tile; rows run toward negative y, so lowY is
	 * negative and highY is zero.
	 */
	public static float highX = GameMap.mapWidth * 32;
	public static float lowY = -(GameMap.mapHeight * 32);
	public static float highY = 0F;

	/**
	 * Velocity of motion.
	 */
	private Vector3 velocity = new Vector3(0F, 0F, 0F);

	/**
	 * Camera motion.
	 */
	private Vector3 tilt = new Vector3();

	/**
	 * Repositioning parameters.
	 */
	private Vector3 startPosition = null;
	/**
	 * A non-null value means a move is running: tick and update branch on it, and update clears it
	 * once both lerp factors reach 1.
	 */
	private Vector3 targetPosition = null;
	private float startDistance = 0F;
	private float endDistance = 0F;
	/**
	 * update adds scaleRateB(0.1) to the position factor and scaleRateB(0.5) to the zoom factor
	 * each call, both capped at 1, so the zoom finishes before the pan.
	 */
	protected float lerpPositionT = 0F;
	protected float lerpZoomT = 0F;
	/**
	 * While endLook is non-null, setFocus leaves the eye point alone so the eye interpolated by
	 * update is not overwritten.
	 */
	private Vector3 startLook = null;
	private Vector3 endLook = null;
	private Vector3 startPan = null;
	private Vector3 endPan = null;

	/**
	 * View captured by beginSequence and restored by setState(6) when restoreOnEnd is set.
	 */
	private float savedDistance;
	private Vector3 savedOffset;
	private Vector3 savedPosition;

	protected CameraNode camera;

	private AnimatedModel sequence = null;

	public boolean moving = false;

	private boolean restoreOnEnd = true;

	/**
	 * While set, state 0 only waits for a touch release and then zooms to the drag point;
	 * startMove also aims the eye at a point 1000 units below the focus at height dist.
	 */
	public boolean introPending = false;

	/**
	 * Yaw position.
	 */
	public float yaw = 0F;
	/**
	 * Each tick in state 0 applies these and then halves them, until each is within 0.01 of zero.
	 */
	private float rotationSpeed = 0F;
	private float zoomSpeed = 0F;

	private Vector3 scratch = new Vector3();

	/**
	 * Smoothing filter data.
	 */
	private MovingAverage smoothX = new MovingAverage(10);
	/**
	 * Average the last 10 drag velocity samples so the release momentum is not driven by one
	 * jittery frame.
	 */
	private MovingAverage smoothY = new MovingAverage(10);

	/**
	 * Id of the running camera sequence.
	 */
	private int tileIndex = -1;

	/**
	 * Constructor.
	 */
	public CameraController() {
		// These fields are static, so a new controller must reset what an earlier one left behind.
		state = 0;
		selectedIndex = -1;
		nodeIndex = 0;
		stepTimer = 100;
		nodes = null;

		distance = 500F;
		targetDistance = 500F;

		// Components of about 1 divided by the square root of 3 give a unit vector on the
		// diagonal.
		cameraDirection = new Vector3(0.577F, -0.577F, 0.577F);

		lastPosition = new Vector3();

		camera = new CameraNode(
			SceneManager.getRoot()
		);

		// Eye equals focus plus direction times distance; at distance 500 the offset is about
		// (288.5, -288.5, 288.5).
		Vector3 offset = new Vector3(cameraDirection);

		offset.scale(distance);
		offset.add(focus);

		camera.setLookAt(
			offset,
			focus,
			new Vector3(0F, 0F, 1F)
		);

		tileIndex = -1;

		SceneManager.setCurrentCamera(camera);

		return;
	}

	/**
	 * Destructor.
	 */
	public final void dispose() {
		smoothX.samples = null;
		smoothY.samples = null;

		smoothX = null;
		smoothY = null;

		if (sequence != null) {
			sequence.detach();
			sequence.clear();
			sequence = null;
		}

		// Detach the camera from its parent before it is disposed.
		camera.getParent().removeChild(camera);
		camera.dispose();
		camera = null;

		nodes = null;

		return;
	}

	/**
	 * Stop following a point.
	 */
	public final void cancelPan() {
		if (state == 7) {
			setState(0);
		}

		return;
	}

	/**
	 * Pan the view.
	 */
	public final void panBy(float dx, float dz) {
		Vector3 scaleX = new Vector3(horizontalAxis);
		Vector3 scaleZ = new Vector3(verticalAxis);

		scaleX.scale(dx);
		scaleZ.scale(dz);

		scaleX.add(scaleZ);

		focus.add(scaleX);

		// Recompute the eye from the new focus, with the focus limited to the map bounds.
		clampAndApply(scaledOffset());

		return;
	}

	/**
	 * Zoom onto a point.
	 */
	public final void focusOn(
		float focusX,
		float focusY,
		float focusZ,
		float dirX,
		float dirY,
		float dirZ,
		float dist) {

		startMove(
			focusX,
			focusY,
			focusZ,
			dirX,
			dirY,
			dirZ,
			dist,
			false);

		return;
	}

	/**
	 * Zoom onto a point.
	 */
	public final void focusOn(
		float x,
		float y,
		float z,
		float dist,
		boolean duplicate) {	

		startTransition(
			x,
			y,
			z,
			dist,
			duplicate,
			false);

		return;
	}

	/**
	 * Get the camera node.
	 */
	public final CameraNode getCamera() {
		return camera;
	}

	/**
	 * Set the focus point and place the camera around it.
	 */
	public final void setFocus(Vector3 position) {
		focus.copy(position);
		camera.targetPoint.copy(position);

		// Only place the eye when no eased eye movement is running.
		if (endLook == null) {
			Vector3 eye = scaledOffset();
			eye.add(position);

			camera.eyePoint.copy(eye);
		}

		return;
	}

	/**
	 * Go to an intermediate focus point.
	 */
	public final void blendTo(Vector3 pos, float viewDistance) {
		// Starts a move that keeps the current eye and distance; lerpPositionT starts at 0.2, so
		// the pan begins a fifth of the way along.
		if (startPosition == null) {
			startPosition = new Vector3();
		}

		startPosition.copy(camera.targetPoint);

		if (targetPosition == null) {
			targetPosition = new Vector3();
		}

		targetPosition.copy(pos);

		if (startLook == null) {
			startLook = new Vector3();
		}

		startLook.copy(camera.eyePoint);

		if (endLook == null) {
			endLook = new Vector3();
		}

		endLook.copy(camera.eyePoint);

		lerpPositionT = 0.2F;
		startDistance = distance;
		endDistance = distance;

		return;
	}

	/**
	 * Begin to reposition the camera according to the given sequence.
	 */
	public final void beginSequence(
		Vector3 focusPoint,
		int anim,
		int id,
		boolean restoreAfterUse) {

		GroupNode root;

		BaseNode node0;
		BaseNode node1;

		Matrix4 transform;

		Vector3 eye;
		Vector3 look;
		Vector3 direction;

		float distance;

		// Used as the curve id when sampling CurveCache here and in updateSequence.
		tileIndex = id;

		savedDistance = CameraController.distance;
		savedOffset = new Vector3(cameraDirection);
		savedPosition = new Vector3(focus);

		sequence = new AnimatedModel();
		sequence.start(anim);

		sequence.attachTo(
			StateInGame.scene
		);

		sequence.moveTo(focusPoint);

		root = sequence.node;

		node0 = (BaseNode) root.findByTag(AnimatedModel.visLocKeys[1]);
		node1 = (BaseNode) root.findByTag(AnimatedModel.visLocKeys[2]);

		if (node0 != null && node1 != null) {
			transform = new Matrix4();

			// The translation of curve 1 at frame 0, combined with the tagged node's world
			// transform, gives the eye offset from focusPoint; curve 2 and the second node give
			// the look point the same way.
			transform.set(CurveCache.sample(tileIndex, 1, 0));
			transform.preMultiply(node0.getWorldTransform());

			eye = new Vector3(focusPoint);
			eye.add(transform.getTranslation());

			transform = new Matrix4();

			transform.set(CurveCache.sample(tileIndex, 2, 0));
			transform.preMultiply(node1.getWorldTransform());

			look = new Vector3(focusPoint);
			look.add(transform.getTranslation());

			direction = new Vector3(look);
			direction.subtract(eye);

			distance = direction.length();

			// The move eases the focus to the path's first eye point and the distance to the
			// eye-to-look length.
			targetPosition = new Vector3(eye);

			startPosition = new Vector3(focus);

			startDistance = CameraController.distance;

			endDistance = distance;

			lerpPositionT = 0F;

			yaw = 0F;

			cameraDirection = new Vector3(direction);
			cameraDirection.normalize();

			endLook = new Vector3(look);

			startLook = new Vector3(camera.eyePoint);
		}

		restoreOnEnd = true;

		moving = true;

		// State 4 waits until this move is done before the path starts playing.
		setState(4);

		return;
	}

	/**
	 * Replace the target of the running move.
	 */
	public final void setTargetPosition(Vector3 position) {
		// Stores the reference itself, so later changes to the passed vector also move the target.
		targetPosition = position;

		return;
	}

	/**
	 * Prepare to pan the camera toward the given target.
	 */
	public final void queuePosition(Vector3 position) {
		// Only followed points in state 7 are accepted; with no move running the focus jumps at
		// once, otherwise the running move is redirected.
		if (state != 7) {
			return;
		}

		if (targetPosition == null) {
			setFocus(position);
		}
		else {
			targetPosition = position;
		}

		return;
	}

	public final boolean isIdle() {
		return state == 0;
	}

	/**
	 * Update camera position smoothly.
	 */
	public final void update() {
		float adjustedFactor;

		// With no move running, the sequence states are also advanced from here.
		if (targetPosition == null) {
			switch (state) {
			case 4:
				startSequence();
				break;

			case 5:
				updateSequence();
				break;

			case 6:
				resetToIdle();
				break;

			default:
				moving = false;
			}
		}
		else {
			adjustedFactor = CommonUtils.scaleRateB(0.1F);

			lerpPositionT += adjustedFactor;
			lerpPositionT = Math.min(
				lerpPositionT,
				1.0F
			);

			adjustedFactor = CommonUtils.scaleRateB(0.5F);

			lerpZoomT += adjustedFactor;
			lerpZoomT = Math.min(
				lerpZoomT,
				1.0F
			);

			focus = Vector3.smoothStep(
				startPosition,
				targetPosition,
				lerpPositionT);

			distance = CommonUtils.smoothStep(
				startDistance,
				endDistance,
				lerpZoomT);

			moving = true;

			if (endLook != null) {
				camera.eyePoint.copy(
					Vector3.smoothStep(
						startLook,
						endLook,
						lerpPositionT
					)
				);
			}

			// On completion the focus snaps to the exact target and the distance to endDistance,
			// so no rounding from the easing is left.
			if (lerpPositionT >= 1F &&
				lerpZoomT >= 1F) {

				lastPosition.copy(focus);
				focus.copy(targetPosition);
				distance = endDistance;
				targetPosition = null;
				startPosition = null;
				moving = false;

				if (TouchTracker.isTouchActive()) {
					tilt.set(0F, 0F, 0F);
				}
			}

			// setFocus runs before endLook is cleared, so the final eased eye is kept on this
			// frame; later frames place the eye from the offset again.
			setFocus(focus);

			if (lerpPositionT >= 1F &&
				lerpZoomT >= 1F) {

				lerpPositionT = 0F;
				lerpZoomT = 0F;
				endLook = null;
				startLook = null;
			}
		}

		return;
	}

	/**
	 * Start playing the sequence once the camera has arrived.
	 */
	private void startSequence() {
		if (!moving) {
			setState(5);
		}
		return;
	}

	/**
	 * Samples both camera curves at the sequence's looped frame, negative frames clamped to 0, and
	 * sets focus to the eye point with the eye-to-look vector as offset, so the camera target
	 * lands on the curve's eye point and the camera eye on its look point.
	 */
	private void updateSequence() {
		GroupNode root;

		BaseNode node0;
		BaseNode node1;

		Matrix4 transform;

		Vector3 eye;
		Vector3 look;
		Vector3 direction;

		root = sequence.node;

		node0 = (BaseNode) root.findByTag(AnimatedModel.visLocKeys[1]);
		node1 = (BaseNode) root.findByTag(AnimatedModel.visLocKeys[2]);

		if (node0 != null && node1 != null) {
			int currentFrame = sequence.getState().getLoopedFrame();

			transform = new Matrix4();

			transform.set(
				CurveCache.sample(
					tileIndex,
					1,
					Math.max(
						0,
						currentFrame
					)
				)
			);

			transform.preMultiply(node0.getWorldTransform());

			eye = new Vector3(sequence.getPosition());
			eye.add(transform.getTranslation());

			transform = new Matrix4();

			transform.set(
				CurveCache.sample(
					tileIndex,
					2,
					Math.max(
						0,
						currentFrame
					)
				)
			);

			transform.preMultiply(node1.getWorldTransform());

			look = new Vector3(sequence.getPosition());
			look.add(transform.getTranslation());

			direction = new Vector3(look);
			direction.subtract(eye);

			focus.copy(eye);

			clampAndApply(direction);

			if (sequence.getFrameCount() > 0) {
				setState(6);
			}
		}

		return;
	}

	private void resetToIdle() {
		if (!moving) {
			setState(0);
		}
		return;
	}

	/**
	 * Limits focus x and y, copies focus to the camera target and places the eye at focus plus
	 * offset; z is never limited.
	 */
	private void clampAndApply(Vector3 offset) {
		float x;
		float y;

		// Hard limit of 400 units beyond the bounds; the soft pull below eases values past the
		// bounds back toward them.
		x = CommonUtils.clampFloat(
			focus.x,
			lowX - 400F,
			highX + 400F
		);

		y = CommonUtils.clampFloat(
			focus.y,
			lowY - 400F,
			highY + 400F
		);

		Territory slot = GameMap.getThemeSlotAt(focus);

		// A position without a slot counts as on the grid.
		boolean onGrid = (slot != null) ? slot.isOnGrid() : true;

		// Off the grid the focus is pulled back toward the last valid position
		if (!onGrid) {
			x = CommonUtils.smoothStep(
				x,
				lastPosition.x,
				0.5F
			);

			y = CommonUtils.smoothStep(
				y,
				lastPosition.y,
				0.5F
			);
		}
		else {
			// Remember the last on-grid focus as the point to pull back to.
			lastPosition.copy(focus);
		}

		// Each call moves an out-of-bounds value part way back via smoothStep with factor 0.5, so
		// the return is spread over several frames.
		if (x < lowX) {
			x = CommonUtils.smoothStep(
				x,
				lowX,
				0.5F
			);
		}

		if (x > highX) {
			x = CommonUtils.smoothStep(
				x,
				highX,
				0.5F
			);
		}

		if (y < lowY) {
			y = CommonUtils.smoothStep(
				y,
				lowY,
				0.5F
			);
		}

		if (y > highY) {
			y = CommonUtils.smoothStep(
				y,
				highY,
				0.5F
			);
		}

		focus.x = x;
		focus.y = y;

		camera.targetPoint.copy(focus);

		camera.eyePoint.set(
			focus.x + offset.x,
			focus.y + offset.y,
			focus.z + offset.z
		);

		return;
	}

	/**
	 * Update the camera position.
	 */
	public final void tick() {
		if (targetPosition == null) {
			moving = false;
		}
		else {
			update();

			// A release while stepping activates all pending structures at once and jumps to state
			// 3.
			if (state == 2) {
				if (TouchTracker.isTouchReleased()) {
					// A touch released during stepping activates every remaining pending
					// structure at once.
					for (int i = 0; i < nodes.length; ++i) {
						if (!nodes[i].isIdle() &&
							!nodes[i].isBuilt()) {

							nodes[i].activate();
						}
					}

					setState(3);
				}
			}

			return;
		}

		boolean go;
		boolean neg;

		Structure node;
		Vector2 pos;

		Vector3 previous;
		Vector3 drag;
		Vector3 delta;

		float px, py, pz;
		float v0, v1;

		switch (state) {
		case 0:
			// The first release zooms to the drag point at distance 500; endLook is then
			// recomputed from that target, replacing the one startMove set.
			if (introPending) {
				if (TouchTracker.isTouchReleased()) {
					Vector3 dragPos = TouchTracker.getDragWorldPos();
					introPending = false;
					focusOn(dragPos.x, dragPos.y, dragPos.z, 500F, true);

					Vector3 offset = new Vector3(cameraDirection);
					offset.scale(500F);
					offset.add(targetPosition);

					endLook = new Vector3(offset);

					startLook = new Vector3(camera.eyePoint);
				}
			}
			else if (TouchTracker.getPointerCount() > 1) {
				if (!introPending) {
					Vector2 pinch = TouchTracker.getTouchDelta();
					TouchTracker.getTwoFingerAngle();

					// A pinch change over 5 zooms out to 900 unless the distance is already within
					// 0.1 of 900; one under -5 zooms in to 500.
					float zoom = pinch.x * 2F;

					if (zoom > 5F) {
						if (!CommonUtils.nearlyEqual(
								distance,
								900F,
								0.1F
							)
						) {
							focusOn(focus.x, focus.y, focus.z, 900F, false);
						}
					}
					else if (zoom < -5F) {
						focusOn(focus.x, focus.y, focus.z, 500F, false);
					}
				}
			}
			else if (!TouchTracker.isTouchActive() && !TouchTracker.isTouchReleased()) {
				// Not touching: the focus coasts on the velocity left by the last drag.
				moving = (velocity.x != 0F) || (velocity.y != 0F);
				if (!moving) {
					tilt.set(0F, 0F, 0F);

					clampAndApply(scaledOffset());
				}
				else {
					float dt;

					moving = true;

					dt = GameMain.effectiveDelta / 1000F;

					px = velocity.x;
					py = velocity.y;

					if (px != 0F) {
						neg = (px < 0F);

						// Exponential damping of 10 per second; at dt 0.016 a speed of 100 becomes
						// 84, and speeds within 0.05 of zero snap to zero so coasting ends.
						px -= (10F * px) * dt;

						if (neg) {
							if (px > -0.05F) {
								px = 0F;
							}
						}
						else {
							if (px < 0.05F) {
								px = 0F;
							}
						}
					}

					if (py != 0F) {
						neg = (py < 0F);

						py -= (10F * py) * dt;

						if (neg) {
							if (py > -0.05F) {
								py = 0F;
							}
						}
						else {
							if (py < 0.05F) {
								py = 0F;
							}
						}
					}

					velocity.set(px, py, velocity.z);

					delta = new Vector3(velocity.x * dt, velocity.y * dt, dt * velocity.z);

					focus.add(delta);

					clampAndApply(scaledOffset());

					tilt.set(0F, 0F, 0F);
				}
			}
			else {
				moving = true;

				// Focus moves by the previous plane point minus the current one, so the map
				// follows the finger; without a current point the release position is used.
				Vector3 dragPos = TouchTracker.getTouchWorldPos();

				previous = (dragPos == null) ?
					TouchTracker.screenToPlanePoint(
						TouchTracker.getReleasePos()
					) :
					dragPos;

				drag = TouchTracker.screenToPlanePoint(
					TouchTracker.getPrevPos()
				);

				delta = new Vector3(drag);
				delta.subtract(previous);

				focus.add(delta);

				clampAndApply(scaledOffset());

				// A new touch clears the filters so velocity from an earlier drag does not leak
				// into this one.
				if (TouchTracker.isTouchStarted()) {

					smoothX.reset();

					smoothY.reset();
				}
				else {
					float dt;

					dt = GameMain.effectiveDelta / 1000F;

					// Keeps the divisions below finite when a frame reports zero elapsed time.
					if (dt < 0.0001F) {
						dt = 0.0001F;
					}

					smoothX.add(delta.x / dt);
					smoothY.add(delta.y / dt);

					// Clamping to plus or minus 100000 bounds the momentum after a very short
					// frame.
					v0 = CommonUtils.clampFloat(smoothX.average(), -100000F, 100000F);
					v1 = CommonUtils.clampFloat(smoothY.average(), -100000F, 100000F);

					velocity.x = v0;
					velocity.y = v1;
				}
			}

			if (!CommonUtils.isNear(zoomSpeed, 0.01F)) {
				// The zoom is limited to distances between 300 and 900.
				distance = CommonUtils.clampFloat(
					zoomSpeed + distance,
					300F,
					900F);

				clampAndApply(scaledOffset());

				zoomSpeed *= 0.5F;
			}

			if (!CommonUtils.isNear(rotationSpeed, 0.01F)) {

				float angleDegrees = rotationSpeed;

				// Rotates cameraDirection in place about z by rotationSpeed degrees and adds the
				// truncated angle to yaw, wrapped with the 0 to 360 range.
				Matrix4 rotation = Matrix4.rotationZ(angleDegrees);

				Vector3 old = cameraDirection;

				px = rotation.values[0] * old.x;
				px += rotation.values[4] * old.y;
				px += rotation.values[8] * old.z;

				py = rotation.values[1] * old.x;
				py += rotation.values[5] * old.y;
				py += rotation.values[9] * old.z;

				pz = rotation.values[2] * old.x;
				pz += rotation.values[6] * old.y;
				pz += rotation.values[10] * old.z;

				old.x = px;
				old.y = py;
				old.z = pz;

				yaw = CommonUtils.wrapIntoPeriod(
					(int) (angleDegrees + yaw),
					0,
					360);

				clampAndApply(cameraDirection);

				rotationSpeed *= 0.5F;
			}

			break;

		case 1:
			if (!moving) {
				setState(2);
			}
			break;

		case 2:
			if (TouchTracker.isTouchReleased()) {
				resetNodes();

				setState(3);

				break;
			}

			// Counts stepTimer down by the frame time; starting from 100 at 16 ms per frame, the
			// current structure activates on the seventh frame.
			if (!moving) {
				node = nodes[nodeIndex];

				go = false;

				stepTimer = (int) (stepTimer - GameMain.effectiveDelta);

				if (stepTimer <= 0) {
					go = true;
				}

				if (go) {
					SoundManager.loadSlot(93);

					node.activate();

					if (++nodeIndex == nodes.length) {
						setState(3);
					}
					else {
						go = true;

						// Skip idle or built structures; reaching the end of the array finishes
						// stepping.
						while (nodes[nodeIndex].isIdle() ||
							nodes[nodeIndex].isBuilt()) {

							if (++nodeIndex == nodes.length) {
								go = false;

								break;
							}
						}

						if (!go) {
							setState(3);
						}
						else {
							pos = nodes[nodeIndex].getTilePos();

							// Pan to the next structure's tile, times 32, with y negated, at
							// distance 900.
							StateInGame.engine.startTransition(
								pos.x * 32F,
								-pos.y * 32F,
								0F,
								900F,
								false,
								true
							);

							stepTimer = 100;
						}
					}
				}
			}
			break;

		case 3:
			if (!moving) {
				setState(0);

				// Let the selected slot finish its selection, then clear the selection.
				GameMap.getThemeSlotById(selectedIndex).finishSelection();

				selectedIndex = -1;
			}
			break;

		case 4:
			startSequence();
			break;

		case 5:
			updateSequence();

			// A touch during playback ends the path early and claims that input.
			if (state == 5 && TouchTracker.isTouchStarted()) {

				GameConfig.inputClaimed = true;

				setState(6);
			}

			break;

		case 6:
			resetToIdle();
			break;

		default:
		}

		return;
	}

	/**
	 * Get state.
	 */
	public static boolean isBusy() {
		return state != 0;
	}

	/**
	 * Get the current position.
	 */
	public final Vector3 getPosition() {
		return camera.targetPoint;
	}

	/**
	 * Activate all pending nodes of the selected type.
	 */
	public static void resetNodes() {
		int i;

		// Only structures that are neither idle nor built are activated.
		if (selectedIndex != -1) {
			if (nodes != null) {
				for (i = 0; i < nodes.length; ++i) {
					if (!nodes[i].isIdle() &&
						!nodes[i].isBuilt()) {

						nodes[i].activate();
					}
				}
			}
		}

		return;
	}

	/**
	 * Set state.
	 */
	private void setState(int value) {
		Structure node;

		// Leaving state 7 starts a move back to the focus at distance 500.
		switch (state) {
		case 7:
			StateInGame.engine.focusOn(
				focus.x,
				focus.y,
				focus.z,
				500F,
				false
			);
			break;

		default:
		}

		state = value;

		switch (value) {
		case 1:
			// Focuses on the first non-idle structure, stopping at the last one; an empty array
			// makes nodes[0] throw.
			nodes = GameMap.getRideSlotsByType(selectedIndex);
			nodeIndex = 0;

			while (nodeIndex < nodes.length - 1 &&
				nodes[nodeIndex].isIdle()) {

				++nodeIndex;
			}

			node = nodes[nodeIndex];

			startTransition(
				node.getX() * 32,
				-node.getY() * 32,
				0F,
				900F,
				true,
				true
			);

			break;

		case 3:
			// Finishing the steps zooms in to 500 on the last structure.
			node = nodes[nodes.length - 1];

			startTransition(
				node.getX() * 32,
				-node.getY() * 32,
				0F,
				500F,
				true,
				true
			);

			break;

		case 5:
			sequence.playFrames(tileIndex, 0, false);
			break;

		// Drops the sequence and, when restoreOnEnd is set, eases back to the saved focus,
		// direction and distance.
		case 6:
			tileIndex = -1;

			sequence.detach();
			sequence.clear();
			sequence = null;

			if (restoreOnEnd) {
				startMove(
					savedPosition.x,
					savedPosition.y,
					savedPosition.z,
					savedOffset.x,
					savedOffset.y,
					savedOffset.z,
					savedDistance,
					true
				);
			}
			break;

		default:
		}

		return;
	}

	/**
	 * Start a smooth move.
	 */
	private void startMove(
		float focusX,
		float focusY,
		float focusZ,
		float dirX,
		float dirY,
		float dirZ,
		float dist,
		boolean override) {

		Vector3 direction;
		Vector3 offset;

		targetDistance = distance;

		// Without override, a new move ends any stepping by activating all pending structures.
		if (selectedIndex != -1 && !override) {
			resetNodes();
		}

		targetPosition = new Vector3(
			focusX,
			focusY,
			focusZ);

		startPosition = new Vector3(focus);

		startDistance = distance;

		endDistance = dist;

		lerpPositionT = 0F;

		yaw = 0F;

		cameraDirection = new Vector3(
			dirX,
			dirY,
			dirZ);

		cameraDirection.normalize();

		direction = new Vector3(cameraDirection);

		direction.scale(dist);

		// The end eye is the target focus plus the direction scaled by dist, but focusZ is not
		// added to its z.
		offset = new Vector3(
			direction.x + focusX,
			direction.y + focusY,
			direction.z
		);

		endLook = offset;

		startLook = new Vector3(camera.eyePoint);

		if (introPending) {

			endLook = new Vector3(
				focusX,
				focusY - 1000F,
				dist
			);

			startLook = new Vector3(camera.eyePoint);
		}

		moving = true;

		return;
	}

	/**
	 * Start a transition.
	 */
	private void startTransition(
		float focusX,
		float focusY,
		float focusZ,
		float dist,
		boolean greedy,
		boolean override) {

		targetDistance = distance;

		// Close views (dist up to 505) look down at about 35 degrees above the horizontal; farther
		// views use (30, -30, 50), about 50 degrees, which is steeper.
		if (dist <= 505F) {

			Vector3 dir = new Vector3(30F, -30F, 30F);

			cameraDirection = dir;
		}
		else {
			Vector3 dir = new Vector3(30F, -30F, 50F);

			cameraDirection = dir;
		}

		// Offsets the target by 40 units toward negative x and positive y.
		if (greedy) {
			focusX += -40F;
			focusY += 40F;
		}

		startMove(
			focusX,
			focusY,
			focusZ,
			cameraDirection.x,
			cameraDirection.y,
			cameraDirection.z,
			dist,
			override
		);

		return;
	}

	private static Vector3 scaledOffset() {
		Vector3 offset = new Vector3(cameraDirection);

		offset.scale(distance);

		return offset;
	}

	/**
	 * Entering state 1 loads the structures of this type and starts stepping through them.
	 */
	public final void selectTile(int value) {
		selectedIndex = value;

		setState(1);

		return;
	}	
	
	/**
	 * Ends any stepping, eases to the point from direction (0.2, -1, 1) at distance 300 and enters
	 * the follow state 7.
	 */
	public final void focusOnPoint(Vector3 point) {
		if (selectedIndex != -1) {
			resetNodes();
		}

		focusOn(
			point.x,
			point.y,
			point.z,
			0.2F,
			-1F,
			1F,
			300F
		);

		if (state != 7) {
			setState(7);
		}

		return;
	}
}
