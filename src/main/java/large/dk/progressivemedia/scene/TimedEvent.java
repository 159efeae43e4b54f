/*
 * Pairs a NodeRef with the timeline time at which AnimTimeline releases it.
 */
package large.dk.progressivemedia.scene;

public final class TimedEvent {
   public NodeRef node;
   public float time;
   public int index;

   public TimedEvent(NodeRef node, float time, int index) {
      this.node = node;
      this.time = time;
      this.index = index;
   }
}
