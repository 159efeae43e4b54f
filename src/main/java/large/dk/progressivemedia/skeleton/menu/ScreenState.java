/*
 * Holds the transition state machine that every screen shares: 0 at rest, 1 and 3 timed 250 ms
 * slides, and 2 fully shown. beginExit starts state 1 from state 0 or 3, and beginEnter starts
 * state 3 from state 1 or 2. Subclasses count the timer down in pollAction.
 */
package large.dk.progressivemedia.skeleton.menu;

public class ScreenState {

   protected boolean dirty;
   protected int timer = 0;
   // 1 slides towards 2, 3 slides towards 0
   protected int state = 0;
   protected int shakeAmount = 0;
   protected int startY = 0;
   protected int pendingOffset = 0;

   public ScreenState() {
      this.state = 0;
      this.timer = 0;
      this.shakeAmount = 0;
      this.startY = 0;
   }

   public void reset() {
      this.state = 0;
      this.timer = 0;
      this.shakeAmount = 0;
      this.startY = 0;
      this.dirty = false;
   }

   public void release() {}

   public void beginExit() {
      // Ignored when already in state 1 or 2, so a second call cannot restart the slide.
      if(this.state != 2 && this.state != 1) {
         this.timer = 250;
         this.state = 1;
      }

   }

   // 16777214 means no action this frame
   public int pollAction() {
      return 16777214;
   }

   public void beginEnter() {
      // Can interrupt a running state-1 slide, restarting the timer at 250.
      if(this.state != 0 && this.state != 3) {
         this.timer = 250;
         this.state = 3;
      }

   }

   public void tick() {}

   public final boolean isTransitioning() {
      // True only while a timed slide is running.
      return this.state == 1 || this.state == 3;
   }

   public final int getState() {
      return this.state;
   }

   public final void markDirty() {
      this.dirty = true;
   }
}
