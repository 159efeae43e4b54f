/*
 * Event timeline that moves a time cursor by a delta and calls release on the NodeRef of each
 * TimedEvent the cursor passes. direction is 0 for forward and -1, its bitwise complement, for
 * backward. A step below 0 flips the direction and clamps time to 0. The mode field decides what
 * happens once time passes duration.
 */
package large.dk.progressivemedia.scene;

public final class AnimTimeline {
   public ObjectList events;
   public float time = 0.0F;
   public float duration;
   public boolean registered;
   public int mode;
   public boolean finished;
   public int direction;
   public float invDuration;

   public AnimTimeline(float duration, int mode, boolean registered) {
      // The argument is multiplied by 1000, and invDuration is the reciprocal of the scaled value.
      this.duration = duration * 1000.0F;
      this.invDuration = 1.0F / this.duration;
      this.events = new ObjectList();
      this.mode = mode;
      this.registered = registered;
      this.direction = 0;
      this.finished = false;
   }

   public final void advance(float delta) {
      int i = 0;
      float from = 0.0F;
      float previous = this.time;
      // Running backward negates the delta, so a positive delta moves time toward 0.
      float step = this.direction != 0 ? -delta : delta;

      this.time += step;
      if (this.time < 0.0F) {
         // ~0 is -1 and ~-1 is 0, so this toggles direction; the scan below then starts from 0.
         this.direction = ~this.direction;
         this.time = 0.0F;
         previous = 0.0F;
      }

      // Past the end: mode 1 finishes, mode 3 turns around, other modes wrap
      if (this.time > this.duration) {
         if (this.mode == 1) {
            if (this.registered) {
               TimelineRegistry.remove(this);
            }

            // On finishing, release is called on every event once, whatever its time.
            this.finished = true;

            for (int j = 0; j < this.events.size(); ++j) {
               NodeRef node = ((TimedEvent)this.events.get(j)).node;
               float end = this.duration;
               node.release();
            }

            return;
         }

         if (this.mode == 3) {
            this.direction = ~this.direction;
            this.time = this.duration;
            from = this.duration;
         } else {
            // Events from the previous time up to the end fire before the scan restarts at 0.
            for (int j = 0; j < this.events.size(); ++j) {
               TimedEvent event = (TimedEvent)this.events.get(j);
               if (this.direction == 0 && event.time >= previous && event.time <= this.duration) {
                  event.node.release();
               }
            }

            // For example, duration 1000 and time 1030 becomes 30, and the scan below fires events
            // in [0, 30), since from is still 0.
            this.time -= this.duration;
         }
      } else {
         from = previous;
      }

      // Forward, this fires events with time in [from, time); backward, it fires those in (time,
      // from].
      for (; i < this.events.size(); ++i) {
         TimedEvent event = (TimedEvent)this.events.get(i);
         if (this.direction == 0) {
            if (event.time >= from && event.time < this.time) {
               NodeRef node = event.node;
               float now = this.time;
               node.release();
            }
         } else if (event.time > this.time && event.time <= from) {
            NodeRef node = event.node;
            float now = this.time;
            node.release();
         }
      }

   }
}
