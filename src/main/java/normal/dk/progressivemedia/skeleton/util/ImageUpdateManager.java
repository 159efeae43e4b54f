/*
 * Static registry of ImageUpdater objects; initialize must run first because the list is only
 * created there. updateAll polls every registered updater and starts a new check for those in
 * state 0.
 */
package normal.dk.progressivemedia.skeleton.util;

import normal.dk.progressivemedia.device.FrameController;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;

public final class ImageUpdateManager {

   public static ObjectList updaters;


   public static ImageUpdater get(int index) {
      return (ImageUpdater)updaters.get(index);
   }

   public static void initialize() {
      updaters = new ObjectList();
   }

   public static void add(ImageUpdater imageUpdater, boolean loadNow) {
      // Updaters keep insertion order; adding the same image id twice keeps both, but lookups
      // return the first.
      updaters.add(imageUpdater);
      if(loadNow) {
         imageUpdater.loadFromCacheOrDefault();
      }

   }

   public static int indexOfImageId(int imageId) {
      int index = -1;

      for(int i = 0; i < updaters.size(); ++i) {
         if(((ImageUpdater)updaters.get(i)).getImageId() == imageId) {
            index = i;
            break;
         }
      }

      return index;
   }

   public static void updateAll() {
      // Nothing is polled unless the frame state is 0, no login is in progress and the account
      // state is 3 or 4; pending requests wait until then.
      if(FrameController.lastState == 0 && !PMiPSP.IsLoggingIn() && (PMiPSP.getAccountState() == 4 || PMiPSP.getAccountState() == 3)) {
         for(int i = 0; i < updaters.size(); ++i) {
            ImageUpdater updater = (ImageUpdater)updaters.get(i);
            updater.poll();
            if(updater.getState() == 0) {
               updater.checkForUpdate();
            }
         }
      }

   }

   public static ImageUpdater findByImageId(int imageId) {
      int index = indexOfImageId(imageId);
      ImageUpdater updater = null;
      if(index != -1) {
         updater = get(index);
      }

      return updater;
   }

}
