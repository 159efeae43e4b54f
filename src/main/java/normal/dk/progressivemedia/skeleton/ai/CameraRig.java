/*
 * Places and steers a third-person camera around a Walker target, with the view angle set by touch
 * drags. createCamera builds the node; then update runs every frame, folding the drag into yaw and
 * pitch and clamping both. It then places the node and its look-at point from the target's mesh
 * position and heading. Two fields link the steps: yaw and pitch carry the drag state from frame
 * to frame, and cameraNode and target must both be set before anything moves. destroy releases the
 * node built by createCamera.
 */
package normal.dk.progressivemedia.skeleton.ai;

import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.scene.CameraNode;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.skin.Walker;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.Point2;

public final class CameraRig {
    /**
     * Degrees subtracted from the pitch before the camera direction is built, so with no drag the
     * camera tilts 8 degrees below level.
     */
    public static double pitchOffset = 8.0;
    public static float lift = 0.5f;
    public static double baseAngle = 0.0;
    /**
     * Radians of yaw per pixel per second of drag (pi/6); pitchSpeed below is pi/24, so vertical
     * drags turn a quarter as fast.
     */
    public static double rotationSpeed = 0.5235987755982988;
    public static double pitchSpeed = 0.1308996938995747;
    /**
     * Heading limits in degrees; update wraps them into radians, so 269.5 becomes -90.5 degrees
     * and 360.5 becomes 0.5 degrees.
     */
    public static double minYaw = 269.5;
    public static double maxYaw = 360.5;
    public static double minPitch = -3.0;
    public static double maxPitch = 45.0;
    public static double distanceScale = 1.0;

    public CameraNode cameraNode;
    public Walker target;
    /**
     * Yaw is an offset from the target's clamped heading, not an absolute direction; both angles
     * are in radians and persist across frames.
     */
    private double yaw = 0.0;
    private double pitch = 0.0;

    /**
     * Folds any angle into the half-open range [-pi, pi) by whole turns; for example 4.0 becomes
     * 4.0 - 2pi, about -2.283.
     */
    private static double wrapAngle(double angle) {
        final double TWO_PI = 2 * Math.PI;
        final double HALF_TURN = Math.PI;

        while (angle >= HALF_TURN) {
            angle -= TWO_PI;
        }
        while (angle < -HALF_TURN) {
            angle += TWO_PI;
        }
        return angle;
    }

    /**
     * A range with min greater than max is read as crossing the pi/-pi seam, so the allowed set is
     * wrapped >= min or wrapped <= max.
     */
    private static double clampAngle(double angle, double min, double max) {
        double wrapped = wrapAngle(angle);
        if (min <= max) {
            return GameUtils.clampDouble(wrapped, min, max);
        }
        // Inside the forbidden gap the angle snaps to the nearer bound: with min 3.0, max -3.0 and
        // wrapped 0.5, the gap to max is 3.5 and to min 2.5, so min is returned.
        if (wrapped < min && wrapped > max) {
            boolean closerToMax = (wrapped - max) / 2.0 < (min - wrapped) / 2.0;
            return closerToMax ? max : min;
        }
        return wrapped;
    }

    /**
     * The up vector is +Z, so the scene is Z-up and headings turn in the XY plane.
     */
    public final void createCamera() {
        cameraNode = new CameraNode(GameConfig.rootNode);
        cameraNode.setLookAt(new Vector3(0.0f, 0.0f, 0.0f),
                new Vector3(0.0f, 0.0f, 0.0f),
                new Vector3(0.0f, 0.0f, 1.0f));
    }

    /**
     * Drag input is applied only when active is true, but positioning still runs every call while
     * a camera and target exist.
     */
    public final void update(boolean active) {
        if (active && GestureTracker.isTouchActive()) {
            Point2 delta = new Point2(GestureTracker.getPrimaryPoint());
            delta.subtract(GestureTracker.getPreviousPoint());
            // frameDelta is in milliseconds; dividing by 1000 makes the turn rate independent of
            // frame rate.
            float dt = GameMain.frameDelta / 1000.0f;
            yaw -= delta.x * dt * rotationSpeed;
            pitch += delta.y * dt * pitchSpeed;
            yaw = wrapAngle(yaw);
            // minPitch and maxPitch are degrees converted to radians, so with the defaults the
            // drag pitch stays within -3 to 45 degrees.
            pitch = clampAngle(pitch,
                    (float)Math.toRadians(minPitch),
                    (float)Math.toRadians(maxPitch));
        }

        // Without a camera node or a target the pose is left unchanged.
        if (cameraNode != null && target != null) {
            Vector3 pos    = new Vector3(target.getSkin().mesh.getPosition());
            double aim     = Math.toRadians(target.getSkin().mesh.getRotation().z);

            // The target's heading is held within the wrapped yaw limits first; with the defaults
            // an aim of 45 degrees becomes 0.5 degrees.
            double minHead = wrapAngle(minYaw / 180.0 * Math.PI);
            double maxHead = wrapAngle(maxYaw / 180.0 * Math.PI);
            double headingCenter = clampAngle(aim, minHead, maxHead);

            // The yaw limits are rewritten relative to the clamped heading, so that heading plus
            // yaw stays in range: with a heading of -45 degrees, yaw is kept within -45.5 to 45.5
            // degrees.
            double yawLow  = wrapAngle(minHead - headingCenter);
            double yawHigh = wrapAngle(maxHead - headingCenter);
            yaw = clampAngle(yaw, yawLow, yawHigh);
            // The sum is clamped again because wrapping headingCenter + yaw could still land just
            // outside the limits.
            double azimuth = clampAngle(wrapAngle(headingCenter + yaw), minHead, maxHead);
            Vector3 dir    = new Vector3((float)Math.cos(azimuth), (float)Math.sin(azimuth), 0.0f);
            // The tilt comes from the fixed offset plus the drag pitch; with no drag it is -8
            // degrees, and tan gives z of about -0.14 for the unit horizontal vector.
            double pitchRad = wrapAngle(Math.toRadians(-pitchOffset) + pitch);
            float radial    = dir.length();
            // radial is 1 because dir is a unit vector at this point, so z becomes the tangent
            // itself and dir is no longer unit length.
            dir.z = (float)(Math.tan(pitchRad) * radial);
            pos.z  += lift * 32.0f;
            Vector3 look   = new Vector3(pos);
            look.add(dir);
            Vector3 camPos  = new Vector3(dir);
            // The camera sits distanceScale * 32 units along dir from the target's feet and is
            // then lifted by lift * 32 (16 by default); with -8 degrees its z is about 11.5 above
            // the mesh.
            camPos.scale((float)distanceScale * 32.0f);
            camPos.add(target.getSkin().mesh.getPosition());
            camPos.z  += lift * 32.0f;
            cameraNode.setPosition(new Vector3(camPos));
            Vector3 tgt = new Vector3(target.getSkin().mesh.getPosition().x,
                    target.getSkin().mesh.getPosition().y,
                    target.getSkin().mesh.getPosition().z + lift * 32.0f);
            cameraNode.setTarget(tgt);
        }
    }

    /**
     * Needs createCamera to have run first; clearing the field makes later update calls skip
     * positioning.
     */
    public final void destroy() {
        cameraNode.remove();
        cameraNode.release();
        cameraNode = null;
    }
}
