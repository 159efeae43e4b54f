/*
 * Places a camera node behind and above a Walker target from a yaw and pitch that the player
 * changes by dragging. create must run before update and dispose, since both use the node it
 * builds. In update, the target's heading and the player's yaw are confined to one arc of
 * directions, turned into a unit horizontal direction with a pitch-derived height, and the camera
 * is put that far from the target, raised by a fixed height, and aimed back at the raised target
 * point.
 */
package xlarge.dk.progressivemedia.skeleton.territory;

import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.scene.CameraNode;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.entity.Walker;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;

public final class HeadLookController {
	public static float HEIGHT_OFFSET = 0.5f;
	public static double MAX_SWING = 8.0d;
	public static double baseYaw = 0.0d;
	public static double YAW_SPEED = 1.0471975511965976d;
	public static double PITCH_SPEED = 0.2617993877991494d;
	public static double MIN_ANGLE = 269.5d;
	public static double MAX_ANGLE = 360.5d;
	public static double MIN_PITCH = -3.0d;
	public static double MAX_PITCH = 45.0d;
	public static double DISTANCE_SCALE = 1.0d;
	public CameraNode lookNode;
	public Walker target;
	private double yaw = 0.0d;
	private double pitch = 0.0d;

	/**
	 * Folds any angle into [-π, π) by whole turns; e.g. 4π/3 becomes -2π/3.
	 */
	private static double wrapAngle(double angle) {
		while (angle >= 3.141592653589793d) {
			angle -= 6.283185307179586d;
		}
		while (angle < -3.141592653589793d) {
			angle += 6.283185307179586d;
		}
		return angle;
	}

	/**
	 * When minAngle > maxAngle the allowed arc wraps through ±π (angles ≥ min or ≤ max); an angle
	 * in the gap snaps to the closer end, e.g. min 2.5, max -2.5, angle 1 compares 1.75 with 0.75
	 * and returns 2.5.
	 */
	private static double clampAngle(double angle, double minAngle, double maxAngle) {
		double angle2 = wrapAngle(angle);
		if (minAngle <= maxAngle) {
			return MathUtils.clampDouble(angle2, minAngle, maxAngle);
		}
		if (angle2 < minAngle && angle2 > maxAngle) {
			// outside the allowed arc: snap to the nearer bound
			return (angle2 - maxAngle) / 2.0d < (minAngle - angle2) / 2.0d ? maxAngle : minAngle;
		}
		return angle2;
	}

	public final void create() {
		this.lookNode = new CameraNode(ParkSession.cameraController);
		this.lookNode.setTransform(new Vector3(0.0f, 0.0f, 0.0f), new Vector3(0.0f, 0.0f, 0.0f), new Vector3(0.0f, 0.0f, 1.0f));
	}

	/**
	 * Yaw uses GameMain.rawDelta and wraps freely; pitch is held between MIN_PITCH and MAX_PITCH
	 * degrees.
	 */
	public final void update(boolean enabled) {
		if (enabled && GestureTracker.isPressedOrHeld()) {
			Vector2 delta = new Vector2(GestureTracker.getPrimaryPoint());
			delta.subtract(GestureTracker.getPreviousPoint());
			float dt = GameMain.rawDelta / 1000.0f;
			this.yaw -= delta.x * dt * YAW_SPEED;
			this.pitch += delta.y * dt * PITCH_SPEED;
			this.yaw = wrapAngle(this.yaw);
			this.pitch = clampAngle(this.pitch, (float) Math.toRadians(MIN_PITCH), (float) Math.toRadians(MAX_PITCH));
		}
		if (this.lookNode != null && this.target != null) {
			Vector3 position = new Vector3(this.target.getSprite().transform.getPosition());
			double heading = Math.toRadians(this.target.getSprite().transform.getRotation().z);
			// 269.5° and 360.5° wrap to about -90.5° and 0.5°, so min ≤ max and both clamps below
			// are plain clamps.
			double minAngle = wrapAngle((MIN_ANGLE / 180.0d) * 3.141592653589793d);
			double maxAngle = wrapAngle((MAX_ANGLE / 180.0d) * 3.141592653589793d);
			double yaw2 = clampAngle(heading, minAngle, maxAngle);
			// Limits the player's yaw so that heading plus yaw stays inside the same arc the
			// heading was clamped to.
			this.yaw = clampAngle(this.yaw, wrapAngle(minAngle - yaw2), wrapAngle(maxAngle - yaw2));
			double yaw22 = clampAngle(wrapAngle(yaw2 + this.yaw), minAngle, maxAngle);
			Vector3 headDir = new Vector3((float) Math.cos(yaw22), (float) Math.sin(yaw22), 0.0f);
			// headDir has length 1 here, so its height is tan(pitch - 8°); at pitch 0 that is
			// about -0.14, which puts the camera about 4.5 px below the raised target point at 32
			// px distance.
			headDir.z = (float) (Math.tan(wrapAngle(Math.toRadians(-MAX_SWING) + this.pitch)) * headDir.length());
			position.z += HEIGHT_OFFSET * 32.0f;
			new Vector3(position).add(headDir);
			Vector3 camOffset = new Vector3(headDir);
			// DISTANCE_SCALE is in tiles; 1.0 places the camera 32 px from the target, then it is
			// raised by HEIGHT_OFFSET tiles (16 px).
			camOffset.scale((float) DISTANCE_SCALE * 32.0f);
			camOffset.add(this.target.getSprite().transform.getPosition());
			camOffset.z += HEIGHT_OFFSET * 32.0f;
			this.lookNode.setTranslation(new Vector3(camOffset));
			this.lookNode.setRotation(new Vector3(this.target.getSprite().transform.getPosition().x, this.target.getSprite().transform.getPosition().y, this.target.getSprite().transform.getPosition().z + HEIGHT_OFFSET * 32.0f));
		}
	}

	/**
	 * Requires create to have run, and clears lookNode, so it is to be called once.
	 */
	public final void dispose() {
		this.lookNode.detach();
		this.lookNode.destroy();
		this.lookNode = null;
	}
}
