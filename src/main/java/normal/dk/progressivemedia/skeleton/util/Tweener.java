/*
 * Moves a value between keyframes over time. start creates keyframe 0 and a separate working value
 * as fresh newInstance objects, not copies of the given value; callers add targets with
 * addKeyframe, moveTo begins a move from the current value, and update advances it with
 * smooth-step easing. The no-argument constructor leaves the keyframe list unset, so start must
 * run before any other call.
 */
package normal.dk.progressivemedia.skeleton.util;

import normal.dk.progressivemedia.scene.ObjectList;

public final class Tweener {

   protected int currentIndex;
   protected int targetIndex;
   protected float remainingTime;
   protected float duration;
   protected float progress;
   protected Interpolatable value;
   protected ObjectList keyframes;
   protected Interpolatable source;

   public Tweener() {
      this.source = null;
   }

   public Tweener(Interpolatable initialValue) {
      this.start(initialValue);
   }

   public final Interpolatable getKeyframe(int index) {
      return (Interpolatable)this.keyframes.get(index);
   }

   public final void dispose() {
      for(int i = 0; i < this.keyframes.size(); ++i) {
         this.getKeyframe(i);
         this.keyframes.set(i, null);
      }

      this.keyframes = null;
      this.value = null;
   }

   public final void moveTo(int cyclesToComplete, float inUnitsPerSecond) {
      this.targetIndex = cyclesToComplete;
      this.currentIndex = 0;
      // Keyframe 0 is overwritten with the current value so a move starts where the value is now,
      // even mid-move.
      this.getKeyframe(0).assign(this.value);
      // Distance divided by speed: 10 units at 5 per second takes 2 seconds. A zero distance
      // leaves no time, so update does not touch the value.
      this.duration = this.getKeyframe(this.currentIndex).distanceTo(this.getKeyframe(cyclesToComplete)) / inUnitsPerSecond;
      this.remainingTime = this.duration;
      this.progress = 0.0F;
   }

   public final void start(Interpolatable initialValue) {
      this.keyframes = new ObjectList();
      this.currentIndex = -1;
      this.targetIndex = -1;
      this.remainingTime = 0.0F;
      this.duration = 0.0F;
      this.progress = 0.0F;
      this.source = initialValue;
      this.value = initialValue.newInstance();
      this.addKeyframe(initialValue.newInstance());
   }

   public final boolean update(float dt) {
      if(this.remainingTime > 0.0F) {
         this.remainingTime -= dt;
         if(this.remainingTime <= 0.0F) {
            this.remainingTime = 0.0F;
            this.progress = 1.0F;
            // The last step snaps exactly to the target and returns true once; later calls return
            // false.
            this.value.assign(this.getKeyframe(this.targetIndex));
            return true;
         }

         // Example: duration 2 with 1.5 left passes 0.25 to smoothStep.
         this.progress = GameUtils.smoothStep(0.0F, 1.0F, (this.duration - this.remainingTime) / this.duration);
         this.value.interpolate(this.progress, this.getKeyframe(this.currentIndex), this.getKeyframe(this.targetIndex));
      }

      return false;
   }

   public final int addKeyframe(Interpolatable keyframe) {
      this.keyframes.add(keyframe);
      return this.keyframes.size() - 1;
   }

   public final Interpolatable getValue() {
      return this.value;
   }

   public final void jumpTo(int cycleIndex) {
      this.value.assign(this.getKeyframe(cycleIndex));
      this.targetIndex = cycleIndex;
      this.remainingTime = 0.0F;
   }

   public final int getTargetIndex() {
      return this.targetIndex;
   }

   public final boolean isFinished() {
      return this.remainingTime <= 0.0F;
   }
}
