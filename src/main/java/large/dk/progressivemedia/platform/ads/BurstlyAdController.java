/*
 * Drives one ad view. requestAd stores the zone and ad type and builds the view on the UI thread,
 * while show and hide push the view into PMActivity's layout and pop it out again once an ad has
 * loaded or been precached. The listener callbacks update the loaded, precached and show/hide
 * state, and the pause, resume and release calls act only while the controller is active.
 * bannerState keeps the last show or hide wish, so an ad that loads after show() is displayed at
 * once, and one that loads after hide() is not. The flags are plain fields written from both the
 * caller's thread and the UI thread; only the building and the destroyView teardown of the view
 * hold viewLock.
 */
package large.dk.progressivemedia.platform.ads;

import android.os.Handler;
import android.widget.RelativeLayout;

import com.burstly.lib.ui.AdSize;
import com.burstly.lib.ui.BurstlyView;
import com.burstly.lib.ui.IBurstlyAdListener;

import dk.torlatro.android.PMActivity;

public final class BurstlyAdController implements IBurstlyAdListener {
	/* Banner */
	private int bannerState = 0;
	/**
	 * True while the view is pushed into PMActivity's layout; set and cleared only inside
	 * UI-thread runnables or destroyView.
	 */
	boolean visible = false;
	/**
	 * Set only by didLoad while showing, and cleared by attemptingToLoad, failedToLoad,
	 * failedToDisplayAds and destroyView.
	 */
	boolean loaded = false;
	/**
	 * Guards the building of the view and its teardown in destroyView.
	 */
	final Object viewLock = new Object();
	boolean loading = false;
	/**
	 * show() treats a precached ad like a loaded one.
	 */
	boolean precached = false;
	
	/**
	 * Edge margin in pixels for the banner layouts; the constructor sets it to 6.
	 */
	int margin;
	
	/**
	 * True from requestAd until destroyView; pauseView, hideView, restoreView, onResume and
	 * release do nothing while it is false.
	 */
	private boolean active;
	
	/* Offer Wall */
	public static String offerEndpoint;

	/**
	 * The argument is not used; each controller registers with AdManager for the bulk pause,
	 * resume and shutdown calls.
	 */
	public BurstlyAdController(int i) {
		AdManager.register(this);
		margin = 6;
	}
	
	final void createView() {
		// Cleared after the view is built on the UI thread, so show() and refresh() do not create
		// a second view in the meantime.
		loading = true;
		// zoneId and adType are read when the runnable runs, so a requestAd or setZone before then
		// changes the view that gets built.
		PMActivity.instance.runOnUiThread(new Runnable() {
			public final void run() {
				synchronized (viewLock) {
					view = new BurstlyView(PMActivity.instance);
					if (view != null) {
						view.setPublisherId("YOUR_BURSTLY_PUBLISHER_ID");
			            view.setZoneId(zoneId);
			            if (adType == 2) { // Offer wall
			            	view.setBurstlyViewId("rewardswall");
			            } else if (adType == 1) { // Interstitial
			            	view.setBurstlyViewId("glinterstitialview");
			            } else if (adType == 3) { // Rewards banner, bottom right
			            	view.setBurstlyViewId("rewardsbanner");
			            	// With the default margin of 6 the rewards banner sits 6 pixels from
			            	// the right edge and 88 from the bottom.
			            	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			            	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			            	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			            	params.rightMargin = margin;
			            	// The extra 82 pixels lift the rewards banner above whatever sits at
			            	// the bottom edge.
			            	params.bottomMargin = margin + 82;
			            	view.setLayoutParams(params);
			            } else { // Regular Banner Ad
			            	// Each regular banner gets its own id from the shared static counter.
			            	view.setBurstlyViewId("glbannerview"+bannerCount);
			            	// Always runs on the UI thread, so two controllers never take the same
			            	// number; the first banner is "glbannerview0", the next
			            	// "glbannerview1".
			            	bannerCount++;
			            	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			            	params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			            	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			            	params.rightMargin = margin;
			            	params.topMargin = margin;
			                view.setLayoutParams(params);
			            }
			            
			            view.setDefaultSessionLife(30);
			            
			            // The ad request goes out at once; show() pushes the view later, once
			            // loaded or precached is set.
			            view.sendRequestForAd();
			            // The listener is attached after the request is sent, so callbacks come
			            // only from then on.
			            view.setBurstlyAdListener(BurstlyAdController.this);
					}
				}
				// Cleared outside the lock, after the view is set up.
				loading = false;
			}			
		});
	}
	
	/**
	 * Unlike hide(), this runs on the caller's thread and destroys the view without popping it
	 * from the layout.
	 */
	public final void destroyView() {
		if (active) {
			synchronized (viewLock) {
				if (view != null) {
					view.destroy();
					view = null;
				}
				// Clearing active makes the later pause, resume and release calls do nothing until
				// requestAd runs again.
				visible = loaded = active = false;
			}
		}
	}
	
	String zoneId;
	int adType;
	
	/**
	 * Each call builds a new view through createView and does not check for an existing one.
	 */
	public final void requestAd(int adType, String zoneId) {		
		this.zoneId = zoneId;
		this.adType = adType;
		active = true;
		
		// Create View
		createView();
	}
	
	public final void showOfferWall(String endPoint) {
		String message = "BURSTLY: showOfferWall ep:"+endPoint;
		// The endpoint is static, so the last call sets it for every controller.
		offerEndpoint = endPoint;
		show();
	}

	/**
	 * A dismissed full-screen ad is handled like an explicit hide, which also destroys the view.
	 */
	public final void adNetworkDismissFullScreen(String network) {
		String message = "BURSTLY: adNetworkDismissFullScreen network:"+network;
		hide();
	}

	public final void adNetworkPresentFullScreen(String network) {
		String message = "BURSTLY: adNetworkPresentFullScreen network:"+network;
	}

	public final void adNetworkWasClicked(String network) {
		String message = "BURSTLY: adNetworkWasClicked network:"+network;
	}

	public final void attemptingToLoad(String network) {
		String message = "BURSTLY: attemptingToLoad network:"+network;
		// Cleared so that show() waits for the next didLoad instead of pushing a view whose ad is
		// still loading.
		loaded = false;
	}
	
	// HIDE = 0 SHOW = 1
	
	public final void hide() {		
		// Hide
		bannerState = 0; // HIDE
		// Nothing is posted when the view is not visible, and the view then survives; a visible
		// view is destroyed on the UI thread, so the next show builds a new one.
		if (visible && PMActivity.instance != null) {
			PMActivity.instance.runOnUiThread(new Runnable() {	
				public final void run() {
					// Checked again on the UI thread because visible may have changed since the
					// post.
					if (visible) { // is visible
						if (view != null) {
							// The view is removed only when it belongs to the current activity
							// instance.
							if (PMActivity.instance != null && view.getContext() == PMActivity.instance) {
								PMActivity.popView(view); // HIDE
							}
							// Paused before destroy; the view reference is then dropped, so later
							// calls see no view.
							view.setPaused(true);
							view.destroy();
							view = null;
						}
						visible = false;
					}
				}
			});		
		}
	}
	
	/**
	 * Applies at once to a live view and to any view built later, since createView reads zoneId.
	 */
	public final void setZone(String zoneId) {
		String message = "BURSTLY: setZone zone:"+zoneId;		
		this.zoneId = zoneId;
		if (view != null) {
			view.setZoneId(zoneId);
		}
	}
	
	public final void show() {
		bannerState = 1; // SHOW
		// If a view is still loading, show only records the wish; didLoad calls show again once
		// loaded is true.
		if (view == null && !loading) {
			createView();
		}
		
		// A view paused by hide or by the activity resumes before it is pushed.
		if (view != null && view.isPaused()) {
			view.setPaused(false);
		}

		// Without a loaded or precached ad nothing is posted here.
		if (!visible && (loaded || precached)) {
			PMActivity.instance.runOnUiThread(new Runnable() {	
				public final void run() {
					// Rechecked on the UI thread so two queued shows do not push the view twice.
					if (!isVisible() && (loaded || precached)) {
						// Pushes whatever view exists when the runnable runs, which may be a newer
						// one than when show was called.
						PMActivity.pushView(view);
						visible = true;
					}
				}		
			});		
		}		
	}
	
	/**
	 * Runs entirely on the UI thread: an existing view requests a new ad, otherwise a view is
	 * built unless one is already being built.
	 */
	public final void refresh() {
		PMActivity.instance.runOnUiThread(new Runnable() {
			public final void run() {
				if (view != null) { // Request another ad
					view.sendRequestForAd();
				} else if (!loading) { // View is null so create a new view
					createView();
				}
			}	
		});
	}

	public final void didLoad(String network, boolean paidOffer) {
		// An ad that loads while hidden stays not loaded, so a later show needs a fresh load or a
		// precache.
		if (bannerState == 1) { // SHOW
			String message = "BURSTLY: didLoad network:"+network;
			// Set before show() so that show's loaded check passes and the push is posted.
			loaded = true;
			show();
		} else { // HIDE
			String message = "BURSTLY: didLoad but bannerState is not visible.  network:"+network+" Banner State:"+bannerState;
		}
	}

	/**
	 * Recorded whatever bannerState is, so a later show can display the precached ad without
	 * waiting for didLoad.
	 */
	public final void didPrecacheAd(String network) {
		String message = "BURSTLY: didPrecacheAd network:"+network;
		precached = true;
	}

	/**
	 * Both flags are cleared, so show() waits for a new load or precache.
	 */
	public final void failedToDisplayAds() {
		precached = loaded = false;
	}

	public final void failedToLoad(String network) {
		String message = "BURSTLY: failedToLoad network:"+network;
		loaded = false;
	}

	public final void finishRequestToServer() {
	}

	public final void onCollapse() {		
	}

	public final void onExpand(boolean wasAutomatic) {
	}

	public final void onHide() {		
	}

	public final void onShow() {		
	}

	public final void requestThrottled(int delay) {
		// Waits the throttle delay on the main looper before re-caching.
		new Handler(PMActivity.instance.getMainLooper()).postDelayed(new Runnable() {
			public final void run() {
				// adType and view are read when the delay ends, so a view destroyed in the
				// meantime is skipped; postDelayed takes the delay in milliseconds.
				if (adType == 1) {
					// Only interstitial ads are re-cached
					if (view != null) {
						view.precacheAd();
					}
				}				
			}
		}, delay);
	}

	public final void startRequestToServer() {
	}	
	
	public final boolean isVisible() {
		return visible;
	}
	
	/**
	 * Calls the view directly on the caller's thread, whereas pauseView posts the same call to the
	 * UI thread.
	 */
	final public void hideView() {
		if (active && view != null) {
			view.onHideActivity();
		}
	}

	public final void viewDidChangeSize(AdSize adSize, AdSize adSize2) {
		String message = "BURSTLY: viewDidChangeSize " + adSize.getWidth() + ", " + adSize.getHeight();
	}
	
	/**
	 * The view is resumed here and then hide() pops and destroys it if it was visible.
	 */
	public final void restoreView() {
		if (active) {
			if (view != null)
				view.onShowActivity();
			// Returning from the background always hides the ad; it must be shown again
			// explicitly.
			hide();
		}
	}
		
	BurstlyView view;
	static int bannerCount = 0;	
	/**
	 * view is read inside the runnable, so a view destroyed before it runs is skipped.
	 */
	final public void pauseView() {
		if (active) {
			PMActivity.instance.runOnUiThread(new Runnable() {
				public final void run() {
					if (view != null) {
						view.onHideActivity();
					}
				}
			});
		}
	}
	
	public final void onResume() {
		if (active) {
			if (view != null) {
				view.onShowActivity();
				// Unlike restoreView, an interstitial is also precached again on resume.
				if (adType == 1) { // Re-cache the interstitial
					// Reset so show() waits for the new precache.
					precached = false;
					view.precacheAd();
				}
	        }
			hide();
		}
	}
	
	/**
	 * active stays true afterwards, so later pause and resume calls still act.
	 */
	public final void release() {
		if (active) {
			// A visible view is popped and destroyed by the runnable hide posts; only another is destroyed here.
			boolean hidePosted = visible && PMActivity.instance != null;
			hide();
			// When the view was not visible, hide() posts nothing, so the view is destroyed here
			// directly.
			if (!hidePosted && view != null) {
				view.destroy();
				view = null;
			}
		}
	}
	
	private static String[] adTypeNames = new String[] {
		"TYPE_BANNER", "TYPE_INTERSTITIAL", "TYPE_WALL", "TYPE_EA2"
	};
}
