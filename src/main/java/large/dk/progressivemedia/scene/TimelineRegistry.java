/*
 * Holds the registered timelines; remove drops the first entry identical to track and does nothing
 * if there is none.
 */
package large.dk.progressivemedia.scene;

public final class TimelineRegistry {
   static ObjectList tracks;

   public static void remove(AnimTimeline track) {
      for(int i = 0; i < tracks.size(); ++i) {
         if((AnimTimeline)tracks.get(i) == track) {
            tracks.removeAt(i);
            break;
         }
      }

   }
}
