/*
 * Owns the Burstly SDK and every BurstlyAd for the whole process; each ad adds itself through
 * addAd. start selects a zone set and posts the SDK and currency setup to the UI thread. The All
 * methods fan a lifecycle event out to each registered ad, and pauseAndUnlisten and
 * resumeAndListen also detach and reattach the currency listener. shutdown and destroyAll both end
 * the ads and the SDK: the first posts the SDK call, the second makes it directly.
 */
package xlarge.dk.progressivemedia.burstly;

import com.burstly.lib.BurstlySdk;
import com.burstly.lib.currency.CurrencyManager;
import com.burstly.lib.util.LoggerExt;

import dk.torlatro.android.PMActivity;
import dk.torlatro.android.PMActivityHelper;

import xlarge.dk.progressivemedia.scene.ObjectList;

public final class BurstlyManager {
   static CurrencyManager currencyManager;
   static CurrencyListener currencyListener;
   /**
    * Ads are only ever added and never removed, so the loops keep visiting ads whose views were
    * destroyed.
    */
   private static ObjectList ads = new ObjectList();
   private static boolean started;

   /**
    * The type is ignored. Returns 50 dp in pixels plus 16, e.g. 240 DPI gives 50*240/160+16 = 91.
    * Integer division truncates.
    */
   public static int computeMargin(int type) {
      return PMActivityHelper.getDisplayDPI() * 50 / 160 + 16;
   }

   public static void start() {
      // A set must be selected before ZoneIds.zoneId is used, since the default index is -1.
      ZoneIds.selectSet(ZoneIds.ZONE_SET_0);
      started = true;
      PMActivity.instance.runOnUiThread(new Runnable() {
         public final void run() {
            // Runs on the UI thread, so currencyManager stays null until this executes;
            // deductBalance called earlier would throw. The first onResume has passed by then, so
            // the listener is attached here.
            BurstlySdk.init(PMActivity.instance);
            setLogging(false);
            BurstlyManager.currencyManager = new CurrencyManager();
            BurstlyManager.currencyManager.initManager(PMActivity.instance, "YOUR_BURSTLY_PUBLISHER_ID");
            BurstlyManager.currencyListener = new CurrencyListener();
            BurstlyManager.currencyManager.addCurrencyListener(BurstlyManager.currencyListener);
         }
      });
   }

   public static void addAd(BurstlyAd ad) {
      ads.push(ad);
   }

   // The flag is ignored; the log level is always set to 7.
   public static void setLogging(boolean enabled) {
      LoggerExt.setLogLevel(7);
   }

   /**
    * Views are destroyed on the calling thread, but the SDK shutdown is posted to the UI thread
    * and runs after them.
    */
   public static void shutdown() {
      // ads is assigned once at class load and never reassigned here, so this check and its twins
      // below always pass.
      if(ads != null) {
         for(int index = 0; index < ads.size(); ++index) {
            ((BurstlyAd)ads.get(index)).destroyView();
         }
      }

      PMActivity.instance.runOnUiThread(new Runnable() {
         public final void run() {
            BurstlySdk.shutdown(PMActivity.instance);
         }
      });
      // started is cleared on the calling thread while the SDK shutdown is still queued.
      started = false;
   }

   public static void deductBalance(int amount) {
      currencyManager.decreaseBalance(amount);
   }

   public static boolean isAvailable() {
      // Always reports false, whether or not start has run.
      return false;
   }

   public static void prepare() {
   }

   /**
    * Each hide posts its own UI-thread pop, so views disappear after this returns, not during it.
    */
   public static void hideAll() {
      if(ads != null) {
         for(int index = 0; index < ads.size(); ++index) {
            ((BurstlyAd)ads.get(index)).hide();
         }
      }

   }

   /**
    * Only configured ads act, and each calls onHideActivity on the current thread.
    */
   public static void pauseAll() {
      if(ads != null) {
         for(int index = 0; index < ads.size(); ++index) {
            ((BurstlyAd)ads.get(index)).pause();
         }
      }

   }

   /**
    * Each ad resumes its view and then hides it, so every ad ends up hidden until show is called.
    */
   public static void showAll() {
      if(ads != null) {
         for(int index = 0; index < ads.size(); ++index) {
            ((BurstlyAd)ads.get(index)).onActivityShown();
         }
      }

   }

   public static void pauseAndUnlisten() {
      if(ads != null) {
         for(int index = 0; index < ads.size(); ++index) {
            ((BurstlyAd)ads.get(index)).pauseOnUiThread();
         }
      }

      // Before start's UI-thread setup has run, currencyManager is null and only the ads are
      // paused.
      if(currencyManager != null) {
         currencyManager.removeCurrencyListener(currencyListener);
      }

   }

   public static void resumeAndListen() {
      if(ads != null) {
         for(int index = 0; index < ads.size(); ++index) {
            ((BurstlyAd)ads.get(index)).restore();
         }
      }

      if(currencyManager != null) {
         // Reattaches the same listener instance that pauseAndUnlisten removed.
         currencyManager.addCurrencyListener(currencyListener);
      }

      // Errors are swallowed so a resume is not aborted; this also catches the
      // NullPointerException raised when start has not yet created currencyManager.
      try {
         currencyManager.checkForUpdate();
      } catch (Exception ignored) {
      }

   }

   /**
    * Unlike shutdown, this calls the SDK directly, so it must run on the UI thread.
    */
   public static void destroyAll() {
      if(ads != null) {
         for(int index = 0; index < ads.size(); ++index) {
            ((BurstlyAd)ads.get(index)).close();
         }
      }

      BurstlySdk.shutdown(PMActivity.instance);
   }
}
