/*
 * Drives one Burstly ad view through its life. configure stores the zone and type and builds the
 * view; show and hide push it onto or pop it from the activity. The listener callbacks update the
 * loaded and precached flags, which decide whether show may push the view. View creation, pushing
 * and removal are posted to the UI thread through PMActivity.instance, while the flags are set
 * from whichever thread calls, and createView and destroyView share lock. bannerState records
 * whether the game wants the ad visible, so a load that finishes later can still show it.
 */
package xlarge.dk.progressivemedia.burstly;

import android.os.Handler;
import android.widget.RelativeLayout;

import com.burstly.lib.ui.AdSize;
import com.burstly.lib.ui.BurstlyView;
import com.burstly.lib.ui.IBurstlyAdListener;

import dk.torlatro.android.PMActivity;

/**
 * One instance per ad slot; every constructed ad registers with BurstlyManager, so its bulk hide,
 * pause, restore and shutdown calls reach it.
 */
public final class BurstlyAd implements IBurstlyAdListener {
   /**
    * Null until createView's runnable runs, and set back to null by hide, close and destroyView.
    */
   BurstlyView burstlyView;
   /**
    * Names listed in adType order; index 2 is TYPE_WALL, which matches the rewards wall branch in
    * createView.
    */
   private static String[] adTypeNames = new String[]{"TYPE_BANNER", "TYPE_INTERSTITIAL", "TYPE_WALL", "TYPE_EA2"};
   /**
    * Set by show's UI-thread runnable and cleared by hide's runnable, or directly by destroyView.
    */
   boolean showing = false;
   boolean loaded = false;
   /**
    * Monitor shared by createView's runnable and destroyView; no other method takes it.
    */
   final Object lock = new Object();
   boolean creating = false;
   boolean precached = false;
   String zoneId;
   int adType;
   /**
    * Static, so banner ids stay unique across all instances for the life of the process.
    */
   static int bannerCount = 0;
   /**
    * Pixel offset from the screen edges used in createView's layout params; the constructor sets
    * it to 8.
    */
   int margin;
   /**
    * Static and shared: it holds the last placement passed to showOfferWall by any instance.
    */
   public static String offerWallPlacement;
   private boolean enabled;
   /**
    * 0 means hidden and 1 means the game wants the ad shown; didLoad reads it.
    */
   private int bannerState = 0;

   // Log messages are built but never written out.
   @Override
   public final void attemptingToLoad(String network) {
      String logMessage = "BURSTLY: attemptingToLoad network:" + network;
      // A new load attempt clears loaded, so show will not push the view until didLoad sets it
      // again. precached is left as is.
      this.loaded = false;
   }

   /**
    * The index argument is not used; type and zone come later through configure.
    */
   public BurstlyAd(int index) {
      // Registration happens in the constructor, so every instance, even one never configured, is
      // visited by BurstlyManager's loops.
      BurstlyManager.addAd(this);
      this.margin = 8;
   }

   public final void hide() {
      // Cleared at once on the calling thread, so a didLoad arriving after this is ignored even
      // before the view is removed.
      this.bannerState = 0;
      // Checked before posting so a hidden ad costs no UI-thread work; the runnable checks again
      // because state may change before it runs.
      if(this.showing && PMActivity.instance != null) {
         PMActivity.instance.runOnUiThread(new Runnable() {
            public final void run() {
               if(BurstlyAd.this.showing) {
                  if(BurstlyAd.this.burstlyView != null) {
                     // Only pops the view when it was built for the current activity instance, so
                     // a view from an earlier activity is not removed from the new one.
                     if(PMActivity.instance != null && BurstlyAd.this.burstlyView.getContext() == PMActivity.instance) {
                        PMActivity.popView(BurstlyAd.this.burstlyView);
                     }

                     // Pausing before destroy stops further requests; the view is dropped, so the
                     // next show builds a fresh one.
                     BurstlyAd.this.burstlyView.setPaused(true);
                     BurstlyAd.this.burstlyView.destroy();
                     BurstlyAd.this.burstlyView = null;
                  }

                  BurstlyAd.this.showing = false;
               }
            }
         });
      }

   }

   public final void setZone(String zone) {
      String logMessage = "BURSTLY: setZone zone:" + zone;
      this.zoneId = zone;
      // Before the view exists the zone is only stored; createView applies it later.
      if(this.burstlyView != null) {
         this.burstlyView.setZoneId(zone);
      }

   }

   public final void show() {
      // Records intent to be visible even if nothing is loaded yet; didLoad checks this to show
      // the ad once it arrives.
      this.bannerState = 1;
      if(this.burstlyView == null && !this.creating) {
         // creating stops a second build while one is queued. The view is still null right after
         // this call, because construction is posted.
         this.createView();
      }

      // This check runs on the calling thread while creation is posted, so a call straight after
      // createView sees a null view and skips it.
      if(this.burstlyView != null && this.burstlyView.isPaused()) {
         this.burstlyView.setPaused(false);
      }

      // Both the outer test and the inner recheck are needed: show can be called repeatedly, and
      // only the first queued runnable should push the view.
      if(!this.showing && (this.loaded || this.precached)) {
         PMActivity.instance.runOnUiThread(new Runnable() {
            public final void run() {
               if(!BurstlyAd.this.isShowing() && (BurstlyAd.this.loaded || BurstlyAd.this.precached)) {
                  PMActivity.pushView(BurstlyAd.this.burstlyView);
                  BurstlyAd.this.showing = true;
               }
            }
         });
      }

   }

   public final void requestAd() {
      // Reuses an existing view for a fresh request, or else builds one. createView sends its own
      // first request, so one call never sends two.
      PMActivity.instance.runOnUiThread(new Runnable() {
         public final void run() {
            if(BurstlyAd.this.burstlyView != null) {
               BurstlyAd.this.burstlyView.sendRequestForAd();
            } else if(!BurstlyAd.this.creating) {
               BurstlyAd.this.createView();
            }

         }
      });
   }

   @Override
   public final void didLoad(String network, boolean cached) {
      // A load that completes while hidden is not marked loaded, so a later show waits for the
      // next load rather than pushing stale content.
      if(this.bannerState == 1) {
         String logMessage = "BURSTLY: didLoad network:" + network;
         this.loaded = true;
         // Calls show again to push the view now that loaded is true.
         this.show();
      } else {
         String logMessage = "BURSTLY: didLoad but bannerState is not visible.  network:" + network + " Banner State:" + this.bannerState;
      }
   }

   @Override
   public final void didPrecacheAd(String network) {
      String logMessage = "BURSTLY: didPrecacheAd network:" + network;
      // Precached content lets show push the view without a fresh didLoad.
      this.precached = true;
   }

   public final boolean isShowing() {
      return this.showing;
   }

   public final void pause() {
      // Does nothing before configure has run or after destroyView. Unlike pauseOnUiThread, it
      // calls the view on the current thread.
      if(this.enabled && this.burstlyView != null) {
         this.burstlyView.onHideActivity();
      }

   }

   /**
    * Clears both ready flags so show will not push a view that cannot display.
    */
   @Override
   public final void failedToDisplayAds() {
      this.precached = false;
      this.loaded = false;
   }

   @Override
   public final void failedToLoad(String network) {
      String logMessage = "BURSTLY: failedToLoad network:" + network;
      // Only loaded is cleared, so precached content can still be shown after a failed load.
      this.loaded = false;
   }

   @Override
   public final void viewDidChangeSize(AdSize oldSize, AdSize newSize) {
      // Only the old size is read; oldSize must not be null here.
      String logMessage = "BURSTLY: viewDidChangeSize " + oldSize.getWidth() + ", " + oldSize.getHeight();
   }

   @Override
   public final void finishRequestToServer() {
   }

   /**
    * The view is resumed and then hidden, so ads stay off screen until show is called again.
    */
   public final void onActivityShown() {
      if(this.enabled) {
         if(this.burstlyView != null) {
            this.burstlyView.onShowActivity();
         }

         // hide also destroys the view when one was showing.
         this.hide();
      }

   }

   public final void pauseOnUiThread() {
      if(this.enabled) {
         // Has the same effect as pause but is posted to the UI thread. The null check runs when
         // the runnable does, so a view destroyed in the meantime is skipped.
         PMActivity.instance.runOnUiThread(new Runnable() {
            public final void run() {
               if(BurstlyAd.this.burstlyView != null) {
                  BurstlyAd.this.burstlyView.onHideActivity();
               }

            }
         });
      }

   }

   // Builds the view on the UI thread; "creating" guards against a second request meanwhile.
   final void createView() {
      // Set on the caller's thread before posting, so show and requestAd calls made before the
      // runnable runs do not queue a second creation.
      this.creating = true;
      PMActivity.instance.runOnUiThread(new Runnable() {
         public final void run() {
            Object lockObject = BurstlyAd.this.lock;
            synchronized(lockObject) {
               // The view is built against the activity that is current when the runnable runs.
               // hide later compares getContext with PMActivity.instance to pop only views from
               // that activity.
               BurstlyAd.this.burstlyView = new BurstlyView(PMActivity.instance);
               if(BurstlyAd.this.burstlyView != null) {
                  BurstlyAd.this.burstlyView.setPublisherId("YOUR_BURSTLY_PUBLISHER_ID");
                  // zoneId is read here on the UI thread, so a setZone made before this runs still
                  // takes effect.
                  BurstlyAd.this.burstlyView.setZoneId(BurstlyAd.this.zoneId);
                  // Type 2 is the wall and gets no layout params; types 1 and 3 and banners are
                  // set up below.
                  if(BurstlyAd.this.adType == 2) {
                     BurstlyAd.this.burstlyView.setBurstlyViewId("rewardswall");
                  } else {
                     RelativeLayout.LayoutParams params;
                     if(BurstlyAd.this.adType == 1) {
                        BurstlyAd.this.burstlyView.setBurstlyViewId("glinterstitialview");
                     } else if(BurstlyAd.this.adType == 3) {
                        BurstlyAd.this.burstlyView.setBurstlyViewId("rewardsbanner");
                        // Types 1 and 3 each set a view id; only type 3 and banners get layout
                        // params (-2 is wrap content).
                        params = new RelativeLayout.LayoutParams(-2, -2);
                        // RelativeLayout rule 12 is ALIGN_PARENT_BOTTOM and rule 11 is
                        // ALIGN_PARENT_RIGHT, with -1 meaning true.
                        params.addRule(12, -1);
                        params.addRule(11, -1);
                        params.rightMargin = BurstlyAd.this.margin;
                        // Sits 105 pixels above the bottom-right margin, e.g. margin 8 gives a
                        // bottom margin of 113.
                        params.bottomMargin = BurstlyAd.this.margin + 105;
                        BurstlyAd.this.burstlyView.setLayoutParams(params);
                     } else {
                        // Each banner gets a unique id suffix from the shared counter:
                        // glbannerview0, glbannerview1, and so on.
                        BurstlyAd.this.burstlyView.setBurstlyViewId("glbannerview" + BurstlyAd.bannerCount);
                        ++BurstlyAd.bannerCount;
                        params = new RelativeLayout.LayoutParams(-2, -2);
                        // Rule 10 is ALIGN_PARENT_TOP, so banners sit in the top-right corner,
                        // margin pixels from each edge.
                        params.addRule(10, -1);
                        params.addRule(11, -1);
                        params.rightMargin = BurstlyAd.this.margin;
                        params.topMargin = BurstlyAd.this.margin;
                        BurstlyAd.this.burstlyView.setLayoutParams(params);
                     }
                  }

                  BurstlyAd.this.burstlyView.setDefaultSessionLife(30);
                  BurstlyAd.this.burstlyView.sendRequestForAd();
                  // The listener is attached after the request is sent; callbacks that arrive
                  // before this line are not delivered here.
                  BurstlyAd.this.burstlyView.setBurstlyAdListener(BurstlyAd.this);
               }

            }

            // Cleared outside the lock, after the view and its request are in place.
            BurstlyAd.this.creating = false;
         }
      });
   }

   public final void restore() {
      if(this.enabled) {
         if(this.burstlyView != null) {
            this.burstlyView.onShowActivity();
            // Interstitials are precached again on resume; precached is cleared until
            // didPrecacheAd confirms the new content.
            if(this.adType == 1) {
               this.precached = false;
               this.burstlyView.precacheAd();
            }
         }

         // As in onActivityShown, the view ends up hidden, so the game must call show again after
         // a resume.
         this.hide();
      }

   }

   /**
    * hide posts its view removal to the UI thread and destroys a showing view there; only a view
    * that hide does not handle is destroyed and nulled here right away.
    */
   public final void close() {
      if(this.enabled) {
         boolean hidePosted = this.showing && PMActivity.instance != null;
         this.hide();
         if(!hidePosted && this.burstlyView != null) {
            this.burstlyView.destroy();
            this.burstlyView = null;
         }
      }

   }

   /**
    * Holds the same lock as creation, so it cannot destroy a view that is half set up; enabled
    * becomes false, which turns later pause, restore and close calls into no-ops.
    */
   public final void destroyView() {
      if(this.enabled) {
         Object lockObject = this.lock;
         synchronized(lockObject) {
            if(this.burstlyView != null) {
               this.burstlyView.destroy();
               this.burstlyView = null;
            }

            // showing and loaded are cleared here directly rather than through hide, so no
            // UI-thread pop is posted. precached and bannerState are left unchanged.
            this.showing = false;
            this.loaded = false;
            this.enabled = false;
         }
      }

   }

   @Override
   public final void onCollapse() {
   }

   @Override
   public final void onExpand(boolean fullScreen) {
   }

   @Override
   public final void onHide() {
   }

   @Override
   public final void onShow() {
   }

   @Override
   public final void requestThrottled(int delay) {
      (new Handler(PMActivity.instance.getMainLooper())).postDelayed(new Runnable() {
         public final void run() {
            if(BurstlyAd.this.adType == 1 && BurstlyAd.this.burstlyView != null) {
               BurstlyAd.this.burstlyView.precacheAd();
            }

         }
      }, (long)delay);
   }

   @Override
   public final void startRequestToServer() {
   }

   @Override
   public final void adNetworkDismissFullScreen(String network) {
      String logMessage = "BURSTLY: adNetworkDismissFullScreen network:" + network;
      // Closing a full-screen ad hides this ad too, which also destroys the view if it was
      // showing.
      this.hide();
   }

   @Override
   public final void adNetworkPresentFullScreen(String network) {
      String logMessage = "BURSTLY: adNetworkPresentFullScreen network:" + network;
   }

   @Override
   public final void adNetworkWasClicked(String network) {
      String logMessage = "BURSTLY: adNetworkWasClicked network:" + network;
   }

   /**
    * Must be called before the ad does anything; pause, restore, close and destroyView do nothing
    * until enabled is set.
    */
   public final void configure(int type, String zone) {
      // Type and zone are stored before createView posts its runnable, which reads both when it
      // runs.
      this.zoneId = zone;
      this.adType = type;
      this.enabled = true;
      this.createView();
   }

   /**
    * The placement is stored statically so a later balance update can report which placement
    * earned the credits.
    */
   public final void showOfferWall(String placement) {
      String logMessage = "BURSTLY: showOfferWall ep:" + placement;
      offerWallPlacement = placement;
      // The offer wall is shown through the normal show path, so loaded or precached must be set
      // before it appears.
      this.show();
   }
}
