/*
 * Child node of an AnimController that owns an AnimTimeline of timed events. Each time it is made
 * visible, it steps that timeline by how far the controller's looped frame has changed. The
 * constructor registers the node with the controller, which disposes any event node it held
 * before.
 */
package large.dk.progressivemedia.scene;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.engine.scene.SceneNode;

public final class AnimEventNode extends SceneNode {
   private static int nodeType;
   int lastFrame;
   AnimTimeline track;

   public AnimEventNode(AnimController controller) {
      super(controller);
      controller.setEventNode(this);
      // The frame count is divided by 1000 here and multiplied back by AnimTimeline, so the track
      // spans frameCount units. Mode 2 wraps past the end, and the track is not registered.
      this.track = new AnimTimeline((float)controller.getFrameCount() / 1000.0F, 2, false);
      this.lastFrame = 0;
   }

   @Override
   public final int getTypeId() {
      return nodeType;
   }

   @Override
   public final void dispose() {
      AnimTimeline timeline = this.track;

      for(int i = 0; i < timeline.events.size(); ++i) {
         TimedEvent event = (TimedEvent)timeline.events.get(i);
         NodeRef ref = event.node;
         ref.parent = null;
         ref.node = null;
         event.node = null;
         timeline.events.set(i, null);
      }

      timeline.events.clear();
      if(timeline.registered) {
         TimelineRegistry.remove(timeline);
      }

      this.track = null;
      super.dispose();
   }

   @Override
   public final void setVisible(boolean dirty) {
      AnimController controller = (AnimController)this.getParent();
      int currentFrame = controller.getLoopedFrame();
      int previousFrame = this.lastFrame;
      // The delta is in the frame's milliseconds, the track's own units; a wrap of the looped
      // frame gives a negative delta, which runs the timeline backward.
      float delta = (float)(currentFrame - previousFrame);
      AnimTimeline timeline = this.track;
      timeline.advance(delta);
      this.lastFrame = controller.getLoopedFrame();
   }

   public final AnimTimeline getTrack() {
      return this.track;
   }

   static {
      nodeType = ResourceReader.crc16("FFAnimEventNode");
   }
}
