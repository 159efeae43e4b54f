/*
 * Turns raw touch callbacks for five slots into per-frame gesture state. touchDown, touchMove and
 * touchUp convert 16.16 screen fractions to design pixels and store positions, times and a running
 * finger count. update, called once per frame after them, moves each slot through idle (0),
 * pressed (1), held (2) and released (3), samples positions, picks a primary slot only while a
 * single finger is down, and sets gestureType from it. The query methods read that snapshot, and
 * update also flags double taps and projects touch points onto the z = 0 ground plane. reset must
 * run before anything else, because it allocates every array.
 */
package normal.dk.progressivemedia.skeleton;

import normal.dk.progressivemedia.device.FrameClock;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.input.TouchInput;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.mesh.GlState;
import normal.dk.progressivemedia.scene.CameraNode;
import normal.dk.progressivemedia.scene.Plane;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.Point2;

public final class GestureTracker {
   /**
    * Press position in design pixels, written by touchDown and copied into the sampled points when
    * the slot enters state 1.
    */
   private static Point2[] slotDownPoints;
   /**
    * Most recent raw position from touchDown, touchMove or touchUp; update copies it into
    * slotPreviousPoints while the slot is held or just released.
    */
   private static Point2[] slotLatestPoints;
   private static boolean[] slotTouched;
   private static long[] slotDownTimes;
   private static long[] slotUpTimes;
   /**
    * Per-slot state advanced by update: 0 idle, 1 pressed this update, 2 held, 3 released this
    * update.
    */
   public static int[] slotStates;
   /**
    * Position at press time; it is set only on entering state 1, so it stays fixed while the
    * finger moves.
    */
   public static Point2[] slotCurrentPoints;
   /**
    * Position sampled in the latest update; in the release update it holds the release position.
    */
   public static Point2[] slotPreviousPoints;
   /**
    * Position sampled one update earlier, so its difference to slotPreviousPoints is the last
    * frame's motion.
    */
   public static Point2[] slotOldestPoints;
   public static long[] slotPressTimes;
   public static long[] slotReleaseTimes;
   /**
    * Raised by touchDown and lowered by touchUp as the callbacks arrive; update copies it into
    * touchCount once per frame.
    */
   private static int activeCount = 0;
   public static int touchCount = 0;
   /**
    * Slot that drives single-touch gestures, or -1 when there is none or more than one finger is
    * down.
    */
   public static int primarySlot = -1;
   /**
    * State of the primary slot after the last update, or 0 without one; most queries branch on it.
    */
   public static int gestureType = 0;
   public static int stateIdle = 0;
   public static int stateDown = 1;
   public static Point2 lastTapPoint;
   public static long lastTapTime = 0L;
   // maximum distance between two taps of a double tap, scaled to the screen size
   private static int moveThreshold;
   /**
    * True for a single update only, the one in which a double tap ends.
    */
   public static boolean tapDetected;
   public static Vector3 primaryWorldPoint = null;
   public static Vector3 secondaryWorldPoint = null;
   public static int[][] touchConfig = new int[][]{{2, 0, 0, '\uffff', '\uffff', 1, 0}};

   /**
    * Signed angle in radians between two segments. It returns 0 when any component is zero, which
    * also prevents division by zero in the slopes. The sign comes from the cross product of the
    * two segments.
    */
   private static float angleBetween(Point2 currRot, Point2 currDir, Point2 prevRot, Point2 prevDir) {
      float angle = 0.0F;
      float currDx = currDir.x - currRot.x;
      float currDy = currDir.y - currRot.y;
      float prevDx = prevDir.x - prevRot.x;
      float prevDy = prevDir.y - prevRot.y;
      if (currDir.x - currRot.x != 0.0F && prevDir.x - prevRot.x != 0.0F && currDx != 0.0F && currDy != 0.0F && prevDx != 0.0F && prevDy != 0.0F) {
         float slopeCurrFwd = (currDir.y - currRot.y) / (currDir.x - currRot.x);
         float slopePrevFwd = (prevDir.y - prevRot.y) / (prevDir.x - prevRot.x);
         // acos of the clamped cosine gives 0 to π; clamping keeps rounding from pushing the
         // cosine past ±1, where acos returns NaN.
         float dot = currDx * prevDx + currDy * prevDy;
         double mags = Math.sqrt((double)(currDx * currDx + currDy * currDy)) * Math.sqrt((double)(prevDx * prevDx + prevDy * prevDy));
         float cosine = (float)(dot / mags);
         angle = (float)Math.acos(GameUtils.clampFloat(cosine, -1.0F, 1.0F));
         // Example: current segment (1,1) and previous (1,-1) give dot 0, so π/2, and cross 1·(-1)
         // − 1·1 = −2 is not positive, so the result is −π/2; a cross of exactly 0 also takes the
         // negative sign.
         if (!(currDx * prevDy - currDy * prevDx > 0.0F)) {
            angle = -angle;
         }
      }

      return angle;
   }

   /**
    * Projects a screen point onto the ground plane along the camera's view ray; it returns null
    * when the point, the camera rig, the camera or its position is missing.
    */
   public static Vector3 screenToWorld(Point2 screenPos) {
      Vector3 vec3d = null;
      if (screenPos != null && GameConfig.cameraRig != null && GameConfig.cameraRig != null) {
         CameraNode camera = GameConfig.cameraRig.getCamera();
         if (camera != null && camera.position != null) {
            // Screen coordinates are divided by the design size to get 0..1 fractions before
            // unprojecting at depth 1; subtracting the camera position and normalizing turns the
            // result into a ray direction.
            Vector3 v = GlState.unproject((float)screenPos.x / (float)GraphicsCanvas.designWidth, (float)screenPos.y / (float)GraphicsCanvas.designHeight, 1.0F, camera.getLocalTransform());
            v.subtract(camera.position);
            v.normalize();
            // intersect the view ray with the z = 0 ground plane
            Plane plane = new Plane(new Vector3(0.0F, 0.0F, 1.0F), new Vector3(0.0F, 0.0F, 0.0F));
            Vector3 o = camera.position;
            vec3d = new Vector3();
            float denom = v.dot(plane.normal);
            float d = plane.distance;
            // Solves n·(o + t·v) + d = 0 for t; a ray parallel to the plane makes denom 0, and the
            // float division then gives infinite or NaN coordinates.
            float dist = -(plane.normal.dot(o) + d) / denom;
            vec3d.set(o.x + v.x * dist, o.y + v.y * dist, o.z + v.z * dist);
         }
      }

      return vec3d;
   }

   /**
    * Must run before any touch callback or query, since it allocates the five-slot arrays every
    * other method indexes; slot numbers must be 0 to 4.
    */
   public static void reset() {
      // Example: a 480 by 320 design gives 800 · 256 / 740 = 276 pixels in integer arithmetic.
      moveThreshold = (GraphicsCanvas.designWidth + GraphicsCanvas.designHeight) * 256 / 740;
      touchCount = 0;
      activeCount = 0;
      slotDownPoints = new Point2[5];
      slotLatestPoints = new Point2[5];
      slotTouched = new boolean[5];
      slotDownTimes = new long[5];
      slotUpTimes = new long[5];
      slotStates = new int[5];
      slotCurrentPoints = new Point2[5];
      slotPreviousPoints = new Point2[5];
      slotOldestPoints = new Point2[5];
      slotPressTimes = new long[5];
      slotReleaseTimes = new long[5];
      lastTapPoint = new Point2(-1.0F, -1.0F);

      for(int i = 0; i < 5; ++i) {
         slotDownPoints[i] = new Point2(-1.0F, -1.0F);
         slotLatestPoints[i] = new Point2(-1.0F, -1.0F);
         slotTouched[i] = false;
         slotDownTimes[i] = 0L;
         slotUpTimes[i] = 0L;
         slotStates[i] = 0;
         slotCurrentPoints[i] = new Point2(-1.0F, -1.0F);
         slotPreviousPoints[i] = new Point2(-1.0F, -1.0F);
         slotOldestPoints[i] = new Point2(-1.0F, -1.0F);
         slotPressTimes[i] = 0L;
         slotReleaseTimes[i] = 0L;
      }

      activeCount = 0;
   }

   public static void applyConfig(int slot) {
      TouchInput.setRegions(0, touchConfig[0]);
   }

   /**
    * Enters a state and performs its entry work: state 1 resets every sampled point to the press
    * position and records the press time, state 3 shifts the last sample back and records the
    * release time, and state 0 gives up primary status.
    */
   private static void updateSlotState(int slot, int newState) {
      switch(newState) {
      case 0:
         if (primarySlot == slot) {
            primarySlot = -1;
         }
         break;
      case 1:
         slotCurrentPoints[slot].set(slotDownPoints[slot]);
         slotOldestPoints[slot].set(slotDownPoints[slot]);
         slotPreviousPoints[slot].set(slotDownPoints[slot]);
         slotPressTimes[slot] = slotDownTimes[slot];
         // A lone finger becomes primary at once; a press while another finger is down clears the
         // primary slot.
         if (activeCount <= 1) {
            primarySlot = slot;
         } else {
            primarySlot = -1;
         }
      case 2:
      default:
         break;
      case 3:
         slotOldestPoints[slot].set(slotPreviousPoints[slot]);
         slotPreviousPoints[slot].set(slotLatestPoints[slot]);
         slotReleaseTimes[slot] = slotUpTimes[slot];
      }

      slotStates[slot] = newState;
   }

   /**
    * Input coordinates are 16.16 fractions of the screen: the product with the design size shifted
    * right by 16 gives pixels, so xp 32768 on a 480-wide design yields 240.
    */
   public static void touchDown(int xp, int yp, int slot) {
      slotDownPoints[slot].x = (float)(GraphicsCanvas.designWidth * xp >> 16);
      slotDownPoints[slot].y = (float)(GraphicsCanvas.designHeight * yp >> 16);
      slotLatestPoints[slot].set(slotDownPoints[slot]);
      slotTouched[slot] = true;
      slotDownTimes[slot] = FrameClock.getActiveTime();
      ++activeCount;
   }

   /**
    * True only in the update where the primary touch went down and its press position lies inside
    * the inclusive rectangle x0..x1, y0..y1.
    */
   public static boolean isSingleTouchInside(int x0, int y0, int x1, int y1) {
      boolean result = false;
      if (gestureType == 1) {
         Point2 point = getCurrentPoint();
         if (point != null && point.x >= (float)x0 && point.x <= (float)x1 && point.y >= (float)y0 && point.y <= (float)y1) {
            result = true;
         }
      }

      return result;
   }

   /**
    * Degrees the primary finger turned around dir between the last two samples, using the screen
    * centre when dir is null; it is 0 unless a single touch is pressed or held, which also ensures
    * primarySlot is valid.
    */
   public static float getRotationDegrees(Point2 dir) {
      float result = 0.0F;
      if (isTouchActive()) {
         Point2 center = dir != null ? dir : new Point2((float)(GraphicsCanvas.designWidth >> 1), (float)(GraphicsCanvas.designHeight >> 1));
         Point2 currDir = new Point2();
         Point2 prevDir = new Point2();
         result = (float)Math.toDegrees((double)angleBetween(slotOldestPoints[primarySlot], center, slotPreviousPoints[primarySlot], center));
      }

      return result;
   }

   /**
    * Runs once per frame after the touch callbacks: it advances the state machine, then samples
    * positions, then settles the primary slot, so later queries see one consistent snapshot.
    */
   public static void update() {
      // A slot in state 1 or 3 always moves on in the next update, so each of those states lasts
      // exactly one update.
      for(int i = 0; i < 5; ++i) {
         switch(slotStates[i]) {
         case 0:
            // A press released before this update still passes through 1 and then 3.
            if (slotTouched[i] || slotDownTimes[i] != slotPressTimes[i]) {
               updateSlotState(i, 1);
            }
            break;
         case 1:
            if (slotTouched[i]) {
               updateSlotState(i, 2);
            } else {
               updateSlotState(i, 3);
            }
            break;
         case 2:
            if (!slotTouched[i]) {
               updateSlotState(i, 3);
            }
            break;
         case 3:
            if (slotTouched[i]) {
               updateSlotState(i, 1);
            } else {
               updateSlotState(i, 0);
            }
         }
      }

      // Only held slots resample here; pressed and released slots already got their points on
      // entering the state.
      for(int i = 0; i < 5; ++i) {
         switch(slotStates[i]) {
         case 2:
            slotOldestPoints[i].set(slotPreviousPoints[i]);
            slotPreviousPoints[i].set(slotLatestPoints[i]);
         default:
         }
      }

      touchCount = activeCount;
      if (primarySlot != -1) {
         // More than one touch means no primary slot, so single-touch queries return their
         // defaults during multi-touch.
         if (touchCount > 1) {
            primarySlot = -1;
         } else if (slotStates[primarySlot] == 0) {
            primarySlot = -1;
         }
      } else if (touchCount == 1) {
         // With exactly one touch and no primary, the lowest-numbered slot that is not idle
         // becomes primary.
         for(int i = 0; i < 5; ++i) {
            if (slotStates[i] != 0) {
               primarySlot = i;
               break;
            }
         }
      }

      if (primarySlot != -1) {
         gestureType = slotStates[primarySlot];
      } else {
         gestureType = 0;
      }

      if (tapDetected) {
         tapDetected = false;
      }

      // a short tap that follows the previous one closely in time and place is a double tap
      if (gestureType == 3 && slotReleaseTimes[primarySlot] - slotPressTimes[primarySlot] < 250L) {
         Point2 diff = new Point2(lastTapPoint);
         diff.subtract(slotPreviousPoints[primarySlot]);
         // Both the release-to-release interval and the distance to the previous tap's release
         // point must be small; e.g. releases at 1000 and 1200 ms, 100 px apart against a 276 px
         // threshold, set tapDetected.
         if (slotReleaseTimes[primarySlot] - lastTapTime < 250L && diff.length() < (float)moveThreshold) {
            tapDetected = true;
         }

         // Every short tap is remembered whether or not it completed a double tap, so three quick
         // taps in one spot report two double taps.
         lastTapPoint.set(slotPreviousPoints[primarySlot]);
         lastTapTime = slotReleaseTimes[primarySlot];
      }

      // World points are recomputed every update: the primary one from the latest sample while
      // pressed or held, the secondary one only in the release update.
      if (isTouchActive()) {
         primaryWorldPoint = screenToWorld(getPrimaryPoint());
      } else {
         primaryWorldPoint = null;
      }

      if (isPinchActive()) {
         secondaryWorldPoint = screenToWorld(getSecondaryPoint());
      } else {
         secondaryWorldPoint = null;
      }

   }

   /**
    * Only records the raw position; the sampled points follow at the next update.
    */
   public static void touchMove(int xp, int yp, int slot) {
      slotLatestPoints[slot].x = (float)(GraphicsCanvas.designWidth * xp >> 16);
      slotLatestPoints[slot].y = (float)(GraphicsCanvas.designHeight * yp >> 16);
   }

   /**
    * Tests the latest sampled position while the primary touch is pressed or held; the bounds are
    * inclusive.
    */
   public static boolean isTouchInside(int x0, int y0, int x1, int y1) {
      if (gestureType == 2 || gestureType == 1) {
         Point2 point = getPrimaryPoint();
         if (point != null && point.x >= (float)x0 && point.x <= (float)x1 && point.y >= (float)y0 && point.y <= (float)y1) {
            return true;
         }
      }

      return false;
   }

   /**
    * Milliseconds from press to release in the release update, from press to now while pressed or
    * held, and 0 without a primary touch.
    */
   public static long getGestureDuration() {
      long result = 0L;
      if (gestureType == 3) {
         result = slotReleaseTimes[primarySlot] - slotPressTimes[primarySlot];
      } else if (gestureType != 0) {
         result = FrameClock.getActiveTime() - slotPressTimes[primarySlot];
      }

      return result;
   }

   /**
    * Records the release position and time; update sees the cleared flag and moves the slot to
    * state 3, even for a press and release within one frame.
    */
   public static void touchUp(int x, int y, int i) {
      slotLatestPoints[i].x = (float)(GraphicsCanvas.designWidth * x >> 16);
      slotLatestPoints[i].y = (float)(GraphicsCanvas.designHeight * y >> 16);
      slotTouched[i] = false;
      slotTouched[i] = false;
      slotUpTimes[i] = FrameClock.getActiveTime();
      --activeCount;
   }

   /**
    * In the release update, checks that both the press position and the release position of the
    * primary slot lie inside the inclusive rectangle.
    */
   public static boolean isTwoTouchInside(int x0, int y0, int x1, int y1) {
      boolean result = false;
      if (gestureType == 3) {
         Point2 point = getSecondaryPoint();
         Point2 point0 = getCurrentPoint();
         if (point != null && point0 != null && point.x >= (float)x0 && point.x <= (float)x1 && point.y >= (float)y0 && point.y <= (float)y1 && point0.x >= (float)x0 && point0.x <= (float)x1 && point0.y >= (float)y0 && point0.y <= (float)y1) {
            result = true;
         }
      }

      return result;
   }

   /**
    * With a primary touch this is the Point2.difference of its latest sample and its press
    * position; with several fingers x instead holds the change in direction angle of the line
    * between the first two active slots over the last frame, and y stays 0.
    */
   public static Point2 getPanDelta() {
      Point2 result = new Point2(0.0F, 0.0F);
      if (gestureType != 0) {
         result = Point2.difference(slotPreviousPoints[primarySlot], slotCurrentPoints[primarySlot]);
      } else if (touchCount > 1) {
         Point2[] pointBox = new Point2[2];
         new Point2();
         Point2[] current = new Point2[2];
         new Point2();
         int slotCount = 0;

         for(int i = 0; i < 5; ++i) {
            if (slotStates[i] != 0) {
               pointBox[slotCount] = slotOldestPoints[i];
               current[slotCount] = slotPreviousPoints[i];
               ++slotCount;
               if (slotCount == 2) {
                  break;
               }
            }
         }

         // Fewer than two slots that are not idle leave the zero result.
         if (slotCount == 2) {
            Point2 d1 = Point2.difference(pointBox[1], pointBox[0]);
            Point2 d2 = Point2.difference(current[1], current[0]);
            float angleDiff = d1.angle() - d2.angle();
            result.set(angleDiff, 0.0F);
         }
      }

      return result;
   }

   public static boolean isSingleTouch() {
      return gestureType == 1;
   }

   public static boolean isTouchActive() {
      return gestureType == 1 || gestureType == 2;
   }

   public static boolean isPinchActive() {
      return gestureType == 3;
   }

   /**
    * Returns the tracker's own sampled point rather than a new one, so a caller that modifies it
    * changes the tracker's state.
    */
   public static Point2 getPrimaryPoint() {
      return gestureType != 0 ? slotPreviousPoints[primarySlot] : null;
   }

   /**
    * Press position of the primary touch, or null without one.
    */
   public static Point2 getCurrentPoint() {
      return gestureType != 0 ? slotCurrentPoints[primarySlot] : null;
   }

   /**
    * Release position of the primary touch, given only in the release update.
    */
   public static Point2 getSecondaryPoint() {
      Object result = null;
      if (gestureType == 3) {
         result = slotPreviousPoints[primarySlot];
      }

      return (Point2)result;
   }

   /**
    * The sample from one update earlier, for working out the last frame's motion.
    */
   public static Point2 getPreviousPoint() {
      Object result = null;
      if (gestureType != 0) {
         result = slotOldestPoints[primarySlot];
      }

      return (Point2)result;
   }

   public static boolean isTapDetected() {
      return tapDetected;
   }

   public static int getTouchCount() {
      return touchCount;
   }

   public static Vector3 getPrimaryWorldPoint() {
      return primaryWorldPoint != null ? new Vector3(primaryWorldPoint) : null;
   }

   public static Vector3 getSecondaryWorldPoint() {
      return secondaryWorldPoint != null ? new Vector3(secondaryWorldPoint) : null;
   }

   /**
    * Degrees the line through the first two active slots turned between the last two samples, with
    * exactly two touches; otherwise 0.
    */
   public static float getTwoFingerAngle() {
      float result = 0.0F;
      if (touchCount == 2) {
         Point2[] pointBox = new Point2[2];
         Point2[] current = new Point2[2];
         int slotCount = 0;

         for(int i = 0; i < 5; ++i) {
            if (slotStates[i] != 0) {
               pointBox[slotCount] = slotOldestPoints[i];
               current[slotCount] = slotPreviousPoints[i];
               ++slotCount;
               if (slotCount == 2) {
                  break;
               }
            }
         }

         if (slotCount == 2) {
            double radians = (double)angleBetween(pointBox[0], pointBox[1], current[0], current[1]);
            result = (float)Math.toDegrees(radians);
         }
      }

      return result;
   }

   /**
    * In the release update, true when press and release positions differ by less than the gap on
    * each axis and the touch lasted under 500 ms; e.g. on a 960-wide design the gap is 50, so a 40
    * px drift still counts.
    */
   public static boolean isPinchTap() {
      boolean result = false;
      if (isPinchActive()) {
         Point2 primary = getCurrentPoint();
         Point2 secondary = getSecondaryPoint();
         int gap = 25;
         if (GraphicsCanvas.designWidth == 960) {
            gap *= 2;
         }

         if (primary != null && secondary != null && Math.abs(primary.x - secondary.x) < (float)gap && Math.abs(primary.y - secondary.y) < (float)gap && getGestureDuration() < 500L) {
            result = true;
         }
      }

      return result;
   }
}
