package xlarge.dk.progressivemedia.skeleton;

import xlarge.dk.progressivemedia.device.FrameTimer;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.cache.GlState;
import xlarge.dk.progressivemedia.input.TouchDispatcher;
import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.scene.CameraNode;
import xlarge.dk.progressivemedia.scene.Plane;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;

/**
 * Touch gesture recognition and tracking system.
 * Monitors five touch slots and derives the state of the primary touch.
 * 
 * Slot states:
 * - 0: Idle
 * - 1: Pressed this frame
 * - 2: Held
 * - 3: Released
 */
final public class GestureTracker
{
	// Touch slot states
    public static int[] slotStates;
    /**
     * Each array is indexed by slot 0 to 4 and is created by reset(); every other method assumes
     * reset() has run first.
     */
    public static Vector2[] startPoints;
    public static Vector2[] currentPoints;
    public static Vector2[] previousPoints;
    public static long[] slotStartTimes;
    public static long[] slotEndTimes;
    public static Vector2 lastTapPoint;
    public static boolean tapDetected;
    private static Vector2[] originPoints;
    private static Vector2[] targetPoints;
    private static boolean[] slotActive;
    private static long[] slotPressTimes;
    private static long[] slotReleaseTimes;
    private static int activeCount;
    /**
     * Compared against a squared distance in update(), so this is a squared radius in design
     * pixels.
     */
    private static int doubleTapRadius;
    
    // Slot state constants
    public static int STATE_IDLE = 0;
    public static int STATE_ACTIVE = 1;
    
	// Total touch count and primary touch index
    public static int touchCount = 0;
    /**
     * -1 means there is no primary touch; it is set only while exactly one finger is down.
     */
    public static int primaryIndex = -1;
    
    // State of the primary touch slot, 0 if none.
    public static int gestureType = 0;
    public static long lastTapTime = 0L;
    public static Vector3 primaryArc = null;
    public static Vector3 secondaryArc = null;
    
    // Default touch zone configuration.
    public static int[][] defaultGestureConfig = new int[][] {
    		{ 0x2, 0x0, 0x0, 0xFFFF, 0xFFFF, 0x1, 0x0 }
    };
    
    /**
     * Calculates the angle between two line segments (in radians).
     * @param startOrigin First line start point.
     * @param endOrigin   First line end point.
     * @param startTarget Second line start point.
     * @param endTarget   Second line end point.
     * @return Angle in radians between the two segments.
     */
    private static float angleBetween(Vector2 startOrigin, Vector2 endOrigin, Vector2 startTarget, Vector2 endTarget)
    {
        float angle = 0.0f;
        float dx1 = endOrigin.x - startOrigin.x;
        float dy1 = endOrigin.y - startOrigin.y;
        float dx2 = endTarget.x - startTarget.x;
        float dy2 = endTarget.y - startTarget.y;
        // Vertical or axis-aligned segments give 0 because the slopes below need non-zero dx, and
        // the sign test needs both slopes.
        if ((endOrigin.x - startOrigin.x != 0.0f) && (endTarget.x - startTarget.x != 0.0f) && (dx1 != 0.0f) && (dy1 != 0.0f) && (dx2 != 0.0f) && (dy2 != 0.0f))
        {
            float slope1 = (endOrigin.y - startOrigin.y) / (endOrigin.x - startOrigin.x);
            float slope2 = (endTarget.y - startTarget.y) / (endTarget.x - startTarget.x);
            float cosTheta = (float)((dx1 * dx2 + dy1 * dy2) / (Math.sqrt(dx1 * dx1 + dy1 * dy1) * Math.sqrt(dx2 * dx2 + dy2 * dy2)));
            // The cosine is clamped because rounding can push it just past ±1, where acos returns
            // NaN.
            angle = (float)Math.acos(MathUtils.clampFloat(cosTheta, -1.0f, 1.0f));
            // acos only gives 0 to π, so the sign is taken from the cross product of the two
            // segments.
            if(!(dx1 * dy2 - dy1 * dx2 > 0.0f))
                angle = -angle;
        }
        return angle;
    }
    
    /**
     * Unprojects a 2D touch point to a 3D world position on the ground plane.
     * @param screenPos The 2D screen position.
     * @return The 3D world position, or null if unable to unproject.
     */
    public static Vector3 unprojectTouch(Vector2 screenPos)
    {
        Vector3 worldPos = null;
        if(screenPos != null && ParkSession.engine != null && ParkSession.engine != null)
        {
            CameraNode camera = ParkSession.engine.getScene();
            if(camera != null && camera.translation != null)
            {
                // The screen point is normalised to 0..1 of the design size before being
                // transformed by the camera.
                float screenX = screenPos.x / Graphics.designWidth;
                float screenY = screenPos.y / Graphics.designHeight;
                Vector3 touchDir = GlState.transformPoint(screenX, screenY, 1.0f, camera.getWorldMatrix());
                touchDir.subtract(camera.translation);
                touchDir.normalize();
                Plane ground = new Plane(new Vector3(0.0f, 0.0f, 1.0f), new Vector3(0.0f, 0.0f, 0.0f));
                Vector3 origin = camera.translation;
                worldPos = new Vector3();
                float denom = touchDir.dot(ground.normal);
                float offset = ground.offset;
                // Ray-plane intersection with z = 0. If the ray runs parallel to the ground, denom
                // is 0 and t becomes infinite or NaN.
                float t = -(ground.normal.dot(origin) + offset) / denom;
                worldPos.set(origin.x + touchDir.x * t, origin.y + touchDir.y * t, origin.z + touchDir.z * t);
            }
        }
        return worldPos;
    }
    
    /**
     * Resets all touch tracking state.
     * Recreates all slot arrays and clears gesture data.
     */
    public static void reset()
    {
        // For example 960 + 640 = 1600 gives 1600 * 256 / 740 = 553 in integer division.
        doubleTapRadius = (Graphics.designWidth + Graphics.designHeight) * 256 / 740;
        touchCount = 0;
        activeCount = 0;
        originPoints = new Vector2[5];
        targetPoints = new Vector2[5];
        slotActive = new boolean[5];
        slotPressTimes = new long[5];
        slotReleaseTimes = new long[5];
        slotStates = new int[5];
        startPoints = new Vector2[5];
        currentPoints = new Vector2[5];
        previousPoints = new Vector2[5];
        slotStartTimes = new long[5];
        slotEndTimes = new long[5];
        lastTapPoint = new Vector2(-1.0f, -1.0f);
        for(int i = 0; i < 5; ++i)
        {
            originPoints[i] = new Vector2(-1.0f, -1.0f);
            targetPoints[i] = new Vector2(-1.0f, -1.0f);
            slotActive[i] = false;
            slotPressTimes[i] = 0L;
            slotReleaseTimes[i] = 0L;
            slotStates[i] = 0;
            startPoints[i] = new Vector2(-1.0f, -1.0f);
            currentPoints[i] = new Vector2(-1.0f, -1.0f);
            previousPoints[i] = new Vector2(-1.0f, -1.0f);
            slotStartTimes[i] = 0L;
            slotEndTimes[i] = 0L;
        }
        activeCount = 0;
    }
    
    /**
     * Applies the default gesture configuration.
     * Registers the default touch zone.
     */
    public static void applyDefaultConfig(int phase)
    {
        TouchDispatcher.setZones(0, defaultGestureConfig[0]);
    }
    
    /**
     * Sets the state of a touch slot.
     * Updates slot tracking and assigns primary touch if needed.
     */
    private static void setSlotState(int slotIndex, int newState)
    {
        switch(newState)
        {
        case 0:
            if (primaryIndex == slotIndex)
            	primaryIndex = -1;
            break;
            
        case 1:
            startPoints[slotIndex].set(originPoints[slotIndex]);
            previousPoints[slotIndex].set(originPoints[slotIndex]);
            currentPoints[slotIndex].set(originPoints[slotIndex]);
            slotStartTimes[slotIndex] = slotPressTimes[slotIndex];
            // activeCount counts fingers already down, so a press becomes primary only while it is
            // the only finger.
            if(activeCount <= 1)
            {
            	primaryIndex = slotIndex;
            }
            else
            {
            	primaryIndex = -1;
            }
            break;
            
        case 2:
            break;
            
        case 3:
            previousPoints[slotIndex].set(currentPoints[slotIndex]);
            currentPoints[slotIndex].set(targetPoints[slotIndex]);
            slotEndTimes[slotIndex] = slotReleaseTimes[slotIndex];
            break;
        }
        slotStates[slotIndex] = newState;
    }
    
    /**
     * Records a touch down event for a slot.
     */
    public static void onTouchDown(int screenX, int screenY, int slotIndex)
    {
        // Input is fixed point in 1/65536 of the screen; for example a width of 960 and an x of
        // 32768 gives 480. The multiplication is done before the shift.
        originPoints[slotIndex].x = Graphics.designWidth * screenX >> 16;
        originPoints[slotIndex].y = Graphics.designHeight * screenY >> 16;
        targetPoints[slotIndex].set(originPoints[slotIndex]);
        slotActive[slotIndex] = true;
        slotPressTimes[slotIndex] = FrameTimer.getElapsed();
        // activeCount is not bounds-checked; a down event without a matching up leaves it too high
        // until reset().
        ++activeCount;
    }
    
    /**
     * Checks if a touch pressed this frame started within a rectangular region.
     */
    public static boolean isPressedInside(int minX, int minY, int maxX, int maxY)
    {
        if (gestureType == 1)
        {
        	Vector2 pos = getStartPoint();
            if (pos != null && pos.x >= minX && pos.x <= maxX && pos.y >= minY && pos.y <= maxY)
                return true;
        }
        return false;
    }
    
    /**
     * Returns the angle in degrees swept by the primary touch around center (the screen center
     * when null) since the last frame.
     */
    public static float getRotationDegrees(Vector2 center)
    {
        float rotation = 0.0f;
        if(isPressedOrHeld())
        {
            Vector2 origin = center != null ? center : new Vector2(Graphics.designWidth >> 1, Graphics.designHeight >> 1);
            Vector2 oldPoint = new Vector2();
            Vector2 currentPoint = new Vector2();
            rotation = (float)Math.toDegrees(angleBetween(previousPoints[primaryIndex], origin, currentPoints[primaryIndex], origin));
        }
        return rotation;
    }
    
    /**
     * Updates all slot states based on current touch input.
     * Runs every frame to process touch events and update state machine.
     * This method:
     * - Advances each slot through its state lifecycle
     * - Detects double taps based on distance and timing
     * - Updates the primary touch index
     * - Unprojects the primary touch into the world
     */
    public static void update()
    {
        int i;
        for(i = 0; i < 5; ++i)
        {
            // Every press goes through state 1 for exactly one frame and every release through
            // state 3 for exactly one frame, so a press and release in the same frame still
            // produce 1 and then 3.
            switch(slotStates[i])
            {
            case 0:
                if(slotActive[i] || slotPressTimes[i] != slotStartTimes[i])
                	setSlotState(i, 1);
                break;
            case 1:
                if(slotActive[i])
                {
                	setSlotState(i, 2);
                }
                else
                {
                	setSlotState(i, 3);
                }
                break;
            case 2:
                if(!slotActive[i])
                {
                	setSlotState(i, 3);
                }
                break;
            case 3:
                if(slotActive[i])
                {
                	setSlotState(i, 1);
                }
                else
                {
                	setSlotState(i, 0);
                }
            break;
            }
        }
        // Positions advance only while held. A press or a release sets its points inside
        // setSlotState.
        for(i = 0; i < 5; ++i)
        {
            switch(slotStates[i])
            {
            case 2:
                previousPoints[i].set(currentPoints[i]);
                currentPoints[i].set(targetPoints[i]);
            }
        }
        touchCount = activeCount;
        if(primaryIndex != -1)
        {
            // A second finger drops the primary touch, and it is not picked again until only one
            // finger remains.
            if(touchCount > 1)
            {
            	primaryIndex = -1;
            }
            else if(slotStates[primaryIndex] == 0)
            {
            	primaryIndex = -1;
            }
        }
        else if (touchCount == 1)
        {	
            // The lowest slot that is not idle becomes primary, which can be one in state 3 from
            // an earlier release.
            for(i = 0; i < 5; ++i)
            {
                if (slotStates[i] != 0)
                {
                	primaryIndex = i;
                    break;
                }
            }
        }
        if (primaryIndex != -1)
        {
        	gestureType = slotStates[primaryIndex];
        }
        else
        {
        	gestureType = 0;
        }
        // tapDetected stays true for just one frame.
        if(tapDetected)
        {
        	tapDetected = false;
        }
        if(gestureType == 3)
        {
            // Only taps shorter than 250 ms count; each one becomes the reference point and time
            // for the next.
            if(slotEndTimes[primaryIndex] - slotStartTimes[primaryIndex] < 250L)
            {
                Vector2 diff = new Vector2(lastTapPoint);
                diff.subtract(currentPoints[primaryIndex]);
                // A second short tap close in time and place to the last one.
                if(slotEndTimes[primaryIndex] - lastTapTime < 250L && diff.lengthSquared() < doubleTapRadius)
                {
                	tapDetected = true;
                }
                lastTapPoint.set(currentPoints[primaryIndex]);
                lastTapTime = slotEndTimes[primaryIndex];
            }
        }
        if(isPressedOrHeld())
        {
        	primaryArc = unprojectTouch(getPrimaryPoint());
        }
        else
        {
        	primaryArc = null;
        }
        // secondaryArc is the world point of the release, set only during the frame in state 3.
        if(isReleased())
        {
        	secondaryArc = unprojectTouch(getReleasePoint());
        }
        else
        {
        	secondaryArc = null;
        }
    }
    
    /**
     * Records a touch move event for a slot.
     */
    public static void onTouchMove(int screenX, int screenY, int slotIndex)
    {
        targetPoints[slotIndex].x = Graphics.designWidth * screenX >> 16;
        targetPoints[slotIndex].y = Graphics.designHeight * screenY >> 16;
    }
    
    /**
     * Checks if the primary touch is currently within a rectangular region.
     * Works while the touch is pressed or held.
     */
    public static boolean isPressedOrHeldInside(int minX, int minY, int maxX, int maxY)
    {
        if (gestureType == 2 || gestureType == 1)
        {
        	Vector2 pos = getPrimaryPoint();
            if (pos != null && pos.x >= minX && pos.x <= maxX && pos.y >= minY && pos.y <= maxY)
                return true;
        }
        return false;
    }
    
    /**
     * Returns the duration of the current gesture in milliseconds.
     * For a released touch, returns the time it was held; otherwise the time since it began.
     */
    public static long getDuration()
    {
        long duration = 0L;
        if (gestureType == 3)
            duration = slotEndTimes[primaryIndex] - slotStartTimes[primaryIndex];
        else if(gestureType != 0)
            duration = FrameTimer.getElapsed() - slotStartTimes[primaryIndex];
        return duration;
    }
    
    /**
     * Records a touch up event for a slot.
     */
    public static void onTouchUp(int screenX, int screenY, int slotIndex)
    {
        targetPoints[slotIndex].x = Graphics.designWidth * screenX >> 16;
        targetPoints[slotIndex].y = Graphics.designHeight * screenY >> 16;
        slotActive[slotIndex] = false;
        // activeCount is lowered without a check, so an up event with no down makes it negative.
        slotActive[slotIndex] = false;
        slotReleaseTimes[slotIndex] = FrameTimer.getElapsed();
        --activeCount;
    }
    
    /**
     * Checks if a released touch both started and ended within the region.
     */
    public static boolean isReleasedInside(int minX, int minY, int maxX, int maxY)
    {
        if(gestureType == 3)
        {
        	Vector2 current = getReleasePoint();
        	Vector2 start = getStartPoint();
            if(current != null && start != null)
            {
                if(current.x >= minX && current.x <= maxX && current.y >= minY && current.y <= maxY && start.x >= minX && start.x <= maxX && start.y >= minY && start.y <= maxY)
                    return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the pan movement.
     * For a primary touch, returns its movement since it began.
     * For several touches, returns the change in distance between the first two in x.
     */
    public static Vector2 getPanDelta()
    {
        Vector2 delta = new Vector2(0.0f, 0.0f);
        if(gestureType != 0)
        {
            // This is the total movement since the press, not the movement since the last frame.
            delta = Vector2.difference(currentPoints[primaryIndex], startPoints[primaryIndex]);
        } else if(touchCount > 1)
        {
            Vector2[] startPositions = new Vector2[2];
            new Vector2();
            Vector2[] currentPositions = new Vector2[2];
            new Vector2();
            int index = 0;
            for(int i = 0; i < 5; ++i)
            {
                if(slotStates[i] != 0)
                {
                    startPositions[index] = previousPoints[i];
                    currentPositions[index] = currentPoints[i];
                    ++index;
                    if(index == 2)
                        break;
                }
            }
            if(index == 2)
            {
                Vector2 lastVector = Vector2.difference(startPositions[1], startPositions[0]);
                Vector2 currentVector = Vector2.difference(currentPositions[1], currentPositions[0]);
                // A positive x means the fingers moved closer since the last frame (a pinch in); a
                // negative x means they spread apart.
                delta.set(lastVector.length() - currentVector.length(), 0.0f);
            }
        }
        return delta;
    }
    
    /**
     * Returns true if the primary touch was pressed this frame.
     */
    public static boolean isPressed()
    {
        return gestureType == 1;
    }
    
    /**
     * Returns true if the primary touch is pressed or held.
     */
    public static boolean isPressedOrHeld()
    {
        return gestureType == 1 || gestureType == 2;
    }
    
    /**
     * Returns true if the primary touch was released.
     */
    public static boolean isReleased()
    {
        return gestureType == 3;
    }
    
    /** Returns the current position of the primary touch, or null if none. */
    public static Vector2 getPrimaryPoint()
    {
    	return gestureType != 0 ? currentPoints[primaryIndex] : null;
    }
    
    /** Returns the primary touch start position. */
    public static Vector2 getStartPoint()
    {
    	return gestureType != 0 ? startPoints[primaryIndex] : null;
    }
    
    /** Returns the position of the primary touch when released, or null otherwise. */
    public static Vector2 getReleasePoint()
    {
    	return gestureType == 3 ? currentPoints[primaryIndex] : null;
    }
    
    /** Returns the position of the primary touch at last frame. */
    public static Vector2 getPreviousPoint()
    {
    	return gestureType != 0 ? previousPoints[primaryIndex] : null;
    }
    
    /** Returns true if a double tap was just detected. */
    public static boolean isTapped()
    {
        return tapDetected;
    }
    
    /** Returns the number of fingers currently touching. */
    public static int getTouchCount()
    {
        return touchCount;
    }
    
    /** Returns the primary 3D world position of the touch. */
    public static Vector3 getPrimaryArc()
    {
        return primaryArc != null ? new Vector3(primaryArc) : null;
    }
    
    /** Returns the secondary 3D world position of the touch. */
    public static Vector3 getSecondaryArc()
    {
        return secondaryArc != null ? new Vector3(secondaryArc) : null;
    }
    
    /**
     * Calculates the rotation of the line between two fingers since the last frame.
     * Measured in degrees, useful for pinch rotation detection.
     */
    public static float getTwoFingerAngle()
    {
        float angle = 0.0f;
        // Exactly two fingers are needed; the first two slots that are not idle are used, which
        // can include one just released.
        if(touchCount == 2)
        {
            Vector2[] startPositions = new Vector2[2];
            Vector2[] currentPositions = new Vector2[2];
            int index = 0;
            for(int i = 0; i < 5; ++i)
            {
                if(slotStates[i] != 0)
                {
                    startPositions[index] = previousPoints[i];
                    currentPositions[index] = currentPoints[i];
                    ++index;
                    if(index == 2)
                        break;
                }
            }
            if(index == 2)
            {
                float radians = angleBetween(startPositions[0], startPositions[1], currentPositions[0], currentPositions[1]);
                angle = (float)Math.toDegrees(radians);
            }
        }
        return angle;
    }
    
    /**
     * Determines if the released touch was short and moved little.
     */
    public static boolean isSwipe()
    {
    	// scale 1 is default size
    	// scale 2 when the design width is 960
        boolean isSwipeDetected = false;
        if(isReleased())
        {
        	Vector2 startSlot = getStartPoint();
        	Vector2 currentPos = getReleasePoint();
        	int scale = 1;
            // The 25 pixel limit doubles only when the width is exactly 960; other sizes keep a
            // scale of 1.
            if(Graphics.designWidth == 960)
            	scale = 2;
            
            if (startSlot != null && currentPos != null)
            {
	        	if (Math.abs(startSlot.x - currentPos.x) < scale * 25)
	        	{
	        		if (Math.abs(startSlot.y - currentPos.y) < scale * 25)
	        		{
	        			// The limits are strict: under 25 * scale pixels on each axis and under
	        			// 500 ms, so this recognises a tap rather than a swipe.
	        			if (getDuration() < 500)
	        			{
	        				isSwipeDetected = true;
	        			}
	        		}
	        	}
            }
        }
        return isSwipeDetected;
    }
}
