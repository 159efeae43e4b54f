/*
 * Global list of ImageUpdater instances; initialize creates the list and must run before add, get
 * or updateAll, and updateAll drives each updater's processUpdate and starts checks for idle ones.
 */
package large.dk.progressivemedia.skeleton.math;

import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.engine.system.StateMachine;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;

public final class ImageUpdaterRegistry {
   public static ObjectList instances;

   public static ImageUpdater get(int index) {
      return (ImageUpdater)instances.get(index);
   }

   public static void initialize() {
      instances = new ObjectList();
   }

   public static void add(ImageUpdater instance, boolean forceUpdate) {
      instances.push(instance);
      if (forceUpdate) {
         // With forceUpdate the texture is filled at once from the cached file or the bundled
         // fallback.
         instance.loadCached();
      }
   }

   /**
    * Linear scan that returns the first index whose imageId matches, or -1.
    */
   public static int indexOfId(int imageId) {
      int index = 0;

      while (index < instances.size()) {
         if (((ImageUpdater)instances.get(index)).getImageId() == imageId) {
            return index;
         }

         index++;
      }

      return -1;
   }

   public static void updateAll() {
      // Updates run only when StateMachine.currentState is 0, no login is in progress and the
      // account state is 3 or 4.
      if (StateMachine.currentState == 0
         && !PMiPSP.IsLoggingIn()
         && (PMiPSP.getAccountState() == 4 || PMiPSP.getAccountState() == 3)) {
         int index = 0;

         while (index < instances.size()) {
            ImageUpdater updater = (ImageUpdater)instances.get(index);
            updater.processUpdate();
            // Only updaters still in state 0 begin a check, so one in an end state is not queried
            // again here.
            if (updater.getState() == 0) {
               updater.checkForUpdate();
            }

            index++;
         }
      }
   }

   public static ImageUpdater findById(int imageId) {
      int index = indexOfId(imageId);
      ImageUpdater result;
      if (index != -1) {
         result = get(index);
      } else {
         result = null;
      }

      return result;
   }

   public ImageUpdaterRegistry() {
   }
}
