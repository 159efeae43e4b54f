/*
 * Animates an Interpolable target between keyframes held in a list. init must run first: it
 * creates the target and keyframe 0 from source.create(), so the source's own values are not
 * copied. start tweens from the current target value, copied into keyframe 0, to a chosen
 * keyframe, and each update call advances time and eases the target along.
 */
package large.dk.progressivemedia.skeleton.math;

import large.dk.progressivemedia.scene.ObjectList;

public final class Tween {
   protected float duration;
   protected float timeLeft;
   protected float progress;
   protected ObjectList keyframes;
   protected int fromIndex;
   protected int toIndex;
   protected Interpolable target;
   protected Interpolable source = null;

   public Tween() {
   }

   public Tween(Interpolable source) {
      this.init(source);
   }

   public final Interpolable getKeyframe(int index) {
      return (Interpolable)this.keyframes.get(index);
   }

   public final void dispose() {
      int i = 0;

      while (i < this.keyframes.size()) {
         this.getKeyframe(i);
         this.keyframes.set(i, null);
         i++;
      }

      this.keyframes = null;
      this.target = null;
   }

   // Starts a tween from the current target value to the given keyframe; duration is distance / speed.
   public final void start(int index, float speed) {
      this.toIndex = index;
      this.fromIndex = 0;
      this.getKeyframe(0).set(this.target);
      // For FloatValue at 10 heading to 30 with speed 5, duration is 4; zero distance gives zero
      // duration, so update changes nothing and isFinished is true at once.
      this.duration = this.getKeyframe(this.fromIndex).distance(this.getKeyframe(index)) / speed;
      this.timeLeft = this.duration;
      this.progress = 0.0F;
   }

   public final void init(Interpolable source) {
      this.keyframes = new ObjectList();
      this.fromIndex = -1;
      this.toIndex = -1;
      this.timeLeft = 0.0F;
      this.duration = 0.0F;
      this.progress = 0.0F;
      this.source = source;
      this.target = source.create();
      this.addKeyframe(source.create());
   }

   public final boolean update(float deltaTime) {
      boolean finished = false;
      if (this.timeLeft > 0.0F) {
         this.timeLeft -= deltaTime;
         if (this.timeLeft <= 0.0F) {
            this.timeLeft = 0.0F;
            this.progress = 1.0F;
            // On the last step the target snaps exactly to the keyframe, and true is returned on
            // that call only.
            this.target.set(this.getKeyframe(this.toIndex));
            finished = true;
         } else {
            // Eases the elapsed fraction: with duration 4, one second of updates gives smoothStep
            // of 0.25.
            this.progress = CommonUtils.smoothStep(0.0F, 1.0F, (this.duration - this.timeLeft) / this.duration);
            this.target.interpolate(this.progress, this.getKeyframe(this.fromIndex), this.getKeyframe(this.toIndex));
         }
      }

      return finished;
   }

   public final int addKeyframe(Interpolable keyframe) {
      this.keyframes.push(keyframe);
      // Index 0 is taken by init, so the first keyframe added here gets index 1.
      return this.keyframes.size() - 1;
   }

   public final Interpolable getTarget() {
      return this.target;
   }

   public final void seek(int index) {
      this.target.set(this.getKeyframe(index));
      // Jumps straight to a keyframe and stops any running tween.
      this.toIndex = index;
      this.timeLeft = 0.0F;
   }

   public final int getCurrentIndex() {
      return this.toIndex;
   }

   public final boolean isFinished() {
      return this.timeLeft <= 0.0F;
   }
}
