/*
 * Keeps a scene camera orbiting the head of a target Walker, steered by touch drags. initCamera
 * must run before update can place anything and before dispose is called. Drag deltas build up
 * yawRange and pitchRange across frames even while camera or target is null, but only a non-null
 * pair gets the camera moved. Each placement clamps the offsets against the head's current heading
 * and the public static limits, which every instance shares.
 */
package large.dk.progressivemedia.skeleton.building;

import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.scene.CameraNode;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.skeleton.actor.Walker;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.game2.StateInGame;

public final class AimController
{

    public CameraNode camera;
    public Walker target;
    private double yawRange = 0;
    private double pitchRange = 0;
    public static double zoomFactor = 8.0;
    public static float heightOffset = 0.5f;
    public static double hOffset = 0.0;
    public static double vOffset = 0.7853981633974483;
    public static double range = 0.19634954084936207;
    public static double yawMin = 269.5;
    public static double yawMax = 360.5;
    public static double pitchMin = -3.0;
    public static double pitchMax = 45.0;
    public static double zoomStrength = 1.0;

    /**
     * Wraps an angle in radians into [-PI, PI) by whole turns, one loop pass per turn; for example
     * 4.0 becomes 4.0 - 2PI, about -2.283.
     */
    private static double normalizeAngle(double a)
    {
        while (a >= Math.PI)
        {
            a -= Math.PI * 2.0;
        }
        while (a < -Math.PI)
        {
            a += Math.PI * 2.0;
        }
        return a;
    }

    /**
     * Clamps the normalized angle to [min, max]; when min > max the allowed arc crosses +/-PI and
     * an angle outside it snaps to the nearer end, e.g. min 2.0, max -2.0, a -1.0 gives a-max 1
     * against min-a 3, so max is returned; the halving on both sides does not change which side
     * wins.
     */
    private static double clampAngle(double angle, double min, double max)
    {
        double a = normalizeAngle(angle);
        if (min <= max)
        {
            return CommonUtils.clampDouble(a, min, max);
        }
        // the allowed range wraps around +/-PI
        if (a >= min || a <= max)
        {
            return a;
        }
        return ((a - max) / 2.0 < (min - a) / 2.0) ? max : min;
    }

    public final void initCamera()
    {
        camera = new CameraNode(StateInGame.scene);
        camera.setLookAt(new Vector3(0.0f, 0.0f, 0.0f),
                new Vector3(0.0f, 0.0f, 0.0f),
                new Vector3(0.0f, 0.0f, 1.0f));
    }

    public final void update(boolean dragging)
    {
        // Drag input counts only while dragging and a touch is held; rawDelta is in milliseconds,
        // so the turn scales with frame time, with vOffset as the yaw gain and range as the pitch
        // gain.
        if (dragging && TouchTracker.isTouchActive())
        {
            Vector2 delta = new Vector2(TouchTracker.getCurrentPos());
            delta.subtract(TouchTracker.getPrevPos());
            float elapsed = (GameMain.rawDelta / 1000.0f);
            yawRange -= delta.x * elapsed * vOffset;
            pitchRange += delta.y * elapsed * range;
            yawRange = normalizeAngle(yawRange);
            // Pitch stays within pitchMin..pitchMax degrees, -3 to 45 by default; yawRange is only
            // wrapped here and is clamped further down against the heading.
            pitchRange = clampAngle(pitchRange, (float)Math.toRadians(pitchMin), (float)Math.toRadians(pitchMax));
        }
        if ((camera != null) && (target != null))
        {
            Vector3 carouselPos = new Vector3(target.getSkeleton().head.getTranslation());
            double heading = Math.toRadians(target.getSkeleton().head.getRotation().z);
            // With the defaults the yaw window of 269.5 to 360.5 degrees wraps to about -1.5795
            // and 0.0087 radians, so min <= max and clampAngle uses the plain clamp.
            double minRad = normalizeAngle((yawMin / 180.0) * Math.PI);
            double maxRad = normalizeAngle((yawMax / 180.0) * Math.PI);
            heading = clampAngle(heading, minRad, maxRad);
            // The offset is clamped relative to the already clamped heading so that heading plus
            // offset lands inside the window; the sum is clamped once more in case wrapping pushed
            // it out.
            yawRange = clampAngle(yawRange, normalizeAngle(minRad - heading), normalizeAngle(maxRad - heading));
            heading = clampAngle(normalizeAngle(heading + yawRange), minRad, maxRad);
            Vector3 dir = new Vector3((float)Math.cos(heading), (float)Math.sin(heading), 0.0f);
            // dir is a unit horizontal vector, so its z becomes tan(tilt): with zoomFactor 8 and
            // no pitch offset the tilt is -8 degrees and z is about -0.14.
            double tiltRad = normalizeAngle(Math.toRadians(-zoomFactor) + pitchRange);
            dir.z = (float)(Math.tan(tiltRad) * dir.length());
            carouselPos.z += (heightOffset * 32.0f);
            new Vector3(carouselPos).add(dir);
            // Eye is head plus dir scaled by zoomStrength*32, lifted by heightOffset*32; with the
            // defaults it sits 32 units out along the heading at about head z + 11.5, looking at
            // head z + 16.
            Vector3 far = new Vector3(dir);
            far.scale(((float)zoomStrength * 32.0f));
            far.add(target.getSkeleton().head.getTranslation());
            far.z += (heightOffset * 32.0f);
            camera.setEye(new Vector3(far));
            camera.setTarget(new Vector3(target.getSkeleton().head.getTranslation().x,
                    target.getSkeleton().head.getTranslation().y,
                    target.getSkeleton().head.getTranslation().z + (heightOffset * 32.0f)));
        }
    }

    /**
     * camera is null afterwards, so update skips placement until initCamera runs again.
     */
    public final void dispose()
    {
        camera.detach();
        camera.dispose();
        camera = null;
    }
}
