/*
 * Drives one ad view through create, load, show, hide and destroy. bannerState records whether the
 * game wants the ad on screen, and visible, loaded and precached record what the UI and the SDK
 * have done so far. Public calls post their view work to the activity's UI thread. The SDK's
 * listener callbacks feed back into show(): didLoad sets loaded and calls show again when
 * bannerState is 1. Because hiding destroys the view, each later show starts again with
 * createView.
 */
package normal.dk.progressivemedia.burstlyads;

import android.os.Handler;
import android.widget.RelativeLayout;

import com.burstly.lib.ui.AdSize;
import com.burstly.lib.ui.BurstlyView;
import com.burstly.lib.ui.IBurstlyAdListener;

import dk.torlatro.android.PMActivity;

/**
 * Wraps one Burstly ad view. The view is created and shown on the UI thread, while callbacks and
 * public calls may come from other threads.
 */
public final class BurstlyAd implements IBurstlyAdListener {

	private static String[] TYPE_NAMES = {"TYPE_BANNER", "TYPE_INTERSTITIAL", "TYPE_WALL", "TYPE_EA2"};

	/**
	 * True only while the view is pushed into the activity; show sets it on the UI thread, and
	 * hideBanner or releaseView clear it.
	 */
	boolean visible = false;
	/**
	 * didLoad sets this only while bannerState is 1; attemptingToLoad, failedToLoad,
	 * failedToDisplayAds and releaseView clear it.
	 */
	boolean loaded = false;
	BurstlyView view;
	String zoneId;
	/**
	 * adType selects the createView branch: 1 interstitial, 2 offer wall, 3 rewards banner,
	 * anything else plain banner. margin is the pixel gap used in the layout params.
	 */
	int adType, margin;
	final Object lock = new Object();
	boolean creating = false;
	/**
	 * Set by didPrecacheAd. Together with loaded it gates show(). failedToDisplayAds clears it,
	 * and restoreView also clears it for interstitials.
	 */
	boolean precached = false;
	/**
	 * Shared by all instances; only the plain-banner branch of createView increments it.
	 */
	static int bannerCount = 0;
	// 0 = hidden, 1 = visible
	private int bannerState = 0;
	public static String offerEpisode;
	private boolean active;

	public BurstlyAd(int slot)
	{
		// Every instance is registered for good, so the manager's hideAll, pauseAll and shutdown
		// reach it. The slot argument is ignored here.
		BurstlyManager.addAd(this);

		// The 4 px gap goes on the right and top edges of a plain banner, or on the right and
		// bottom edges of a rewards banner.
		margin = 4;
	}

	private void log(String message)
	{
	}


	/**
	 * Builds a new view for the current zoneId and adType on the UI thread and requests an ad at
	 * once. The result comes back through the listener callbacks.
	 */
	final void createView()
	{
		// Set before posting so show() and sendRequest() skip a second createView while this one
		// is queued. It is cleared only once the runnable has run.
		creating = true;
		PMActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public final void run() {

				synchronized(lock)
				{
					// The view is built inside lock, so a releaseView on another thread cannot run
					// in the middle of its setup.
					view = new BurstlyView(PMActivity.instance);

					if(view != null)
					{
						view.setPublisherId("BURSTLY_PUBLISHER_ID");
						view.setZoneId(zoneId);

						// adType 0 and any unknown value fall through to the plain top-right
						// banner branch.
						if(adType == 2) // offer wall
						{
							view.setBurstlyViewId("rewardswall");
						}
						else if(adType == 1) // interstitial
						{
							view.setBurstlyViewId("glinterstitialview");
						}
						else if(adType == 3) // rewards banner
						{
							view.setBurstlyViewId("rewardsbanner");
		
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
							params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
							params.rightMargin = margin;
							// The 52 px extra lifts the rewards banner above the bottom edge by a
							// fixed amount, independent of screen density.
							params.bottomMargin = 52+margin;
							view.setLayoutParams(params);

						}
						else
						{

							// Each plain banner gets a distinct view id, glbannerview0,
							// glbannerview1 and so on, counted across all instances.
							view.setBurstlyViewId("glbannerview" + bannerCount);
							bannerCount++;
		
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							params.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
							params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
							params.rightMargin = margin;
							params.topMargin = margin;
							view.setLayoutParams(params);
						}

						view.setDefaultSessionLife(30);

						view.sendRequestForAd();

						// The listener is attached after the request is sent, so it relies on load
						// callbacks arriving later on the UI thread.
						view.setBurstlyAdListener(BurstlyAd.this);
					}

				}

				log("BURSTLY: created ad unit.");

				creating = false;
			}
		});
	}

	/**
	 * Unlike hideBanner, this destroys the view right away on the calling thread without popping
	 * it from the activity, and it leaves bannerState unchanged.
	 */
	public final void releaseView()
	{
		// Does nothing until configure() has run, and does nothing again after the first release.
		if(active)
		{
			synchronized (lock) {



				if (view != null)
				{

					view.destroy();
					view = null;

				}
				visible = false;
				loaded = false;
				active = false;
			}
		}
	}


	public final void configure(int a_type, String zone) {

		// zoneId and adType are stored before createView because its posted runnable reads them
		// later.
		zoneId = zone;
		adType = a_type;

		// Marks the ad as in use so release, pause, restore and destroy act on it.
		active = true;

		createView();


	}

	public final void showOfferWall(String episode)
	{
		log("BURSTLY: showOfferWall ep:" + episode);

		// Kept static so BalanceListener can report which episode the offer wall was opened from.
		offerEpisode = episode;

		// createView picks the view id from adType, so this shows whatever type configure set. The
		// offer wall id is used only when adType is 2.
		show();
	}

	@Override
	public void viewDidChangeSize(AdSize oldSize, AdSize newSize) {

		log("BURSTLY: viewDidChangeSize " + oldSize.getWidth() + ", " + oldSize.getHeight());
	}

	@Override
	public void onHide() 
	{
	}

	@Override
	public void onShow() {

	}



	@Override
	public void adNetworkDismissFullScreen(String network) {

		log("BURSTLY: adNetworkDismissFullScreen network:" + network);

		// A dismissed full-screen ad is treated as a hide: bannerState is cleared, and a visible
		// view is popped and destroyed.
		hideBanner();
	}

	@Override
	public void adNetworkPresentFullScreen(String network) {

		log("BURSTLY: adNetworkPresentFullScreen network:" + network);

	}

	@Override
	public void adNetworkWasClicked(String network) {

		log("BURSTLY: adNetworkWasClicked network:" + network);
	}

	@Override
	public void attemptingToLoad(String network) {

		log("BURSTLY: attemptingToLoad network:" + network);

		// A new load attempt invalidates the previous load, so show() waits for didLoad.
		loaded = false;

	}

	@Override
	public final void finishRequestToServer() {

	}

	@Override
	public final void startRequestToServer() 
	{
	}




	/**
	 * After the SDK's delay only interstitials (adType 1) retry, and only by precaching. Other
	 * types stay idle until the next explicit request.
	 */
	@Override
	public final void requestThrottled(int delayMs) {

		// Posted to the main looper, so precacheAd runs on the UI thread once delayMs has passed.
		new Handler(PMActivity.instance.getMainLooper()).postDelayed(
				new Runnable() {
					public void run() {
						if(adType == 1)
						{

							// view is read when the delay expires, so a view that was destroyed in
							// the meantime is skipped.
							if(view != null)
							{
								view.precacheAd();
							}
						}

					};
				}, delayMs);
	}

	public final void hideBanner()
	{
		// This is cleared right away even when nothing is visible, so a didLoad that arrives later
		// will not show the ad.
		bannerState = 0;

		// When the ad is not visible, nothing is posted and any loaded view is kept.
		if(visible && PMActivity.instance != null)
		{
			PMActivity.instance.runOnUiThread(new Runnable() {
				@Override
				public final void run() {

					// Checked again on the UI thread because a queued show or hide may have
					// changed visible in the meantime.
					if(visible)
					{
						if (view != null)
						{
							if(PMActivity.instance != null && view.getContext() == PMActivity.instance)
							{
								// The view is only popped when it belongs to the current activity,
								// because a view from an earlier activity was never pushed into
								// this one.
								PMActivity.popView(view);
							}
							view.setPaused(true);
							view.destroy();
							// Hiding destroys the view, so the next show() has to create and load
							// a new one.
							view = null;
						}
						visible = false;
						log("BURSTLY: hide hidden in thread");
					}
				}
			});
		}
	}

	public final void setZone(String zone) {

		log("BURSTLY: setZone zone:" + zone);

		// An existing view gets the new zone at once, and a later createView reads zoneId. No new
		// request is sent here.
		zoneId = zone;

		if(view != null)
			view.setZoneId(zoneId);
	}



	public final void show()
	{
		// Recorded first so a didLoad arriving later still shows the ad.
		bannerState = 1;

		// While a view is already queued, creating blocks a second one. The new view sends its own
		// request and reaches show again through didLoad.
		if(view == null && !creating)
		{
			createView();
		}

		if(view != null && view.isPaused())
			view.setPaused(false);

		// Without a load or precache, nothing is pushed now. didLoad calls show() again once
		// content arrives.
		if(!visible && 
				(loaded || precached))
		{
			PMActivity.instance.runOnUiThread(new Runnable() {

				@Override
				public final void run() {

					// Checked again here because another queued show may already have pushed the
					// view; without this check it would be pushed twice.
					if(!isVisible()  && 
							(loaded || precached))
					{
						log("BURSTLY: show showing now");
						PMActivity.pushView(view);
						visible = true;
					}
				}
			});

		}
	}

	/**
	 * Requests a new ad on the existing view, or creates a view (which sends its own request) when
	 * none exists or is pending. bannerState is left unchanged, so the load is shown only if
	 * show() was called.
	 */
	public final void sendRequest()
	{

		PMActivity.instance.runOnUiThread(new Runnable() {

			@Override
			public final void run() {

				if(view != null)
					view.sendRequestForAd();
				else if(!creating)
					createView();

			}
		});
	}

	@Override
	public final void didLoad(String network, boolean fullscreen) {

		// Loads that arrive while hidden are dropped without setting loaded.
		if(bannerState == 1)
		{
			log("BURSTLY: didLoad network:" + network);

			// loaded is set before show(), so show's check passes and the view is pushed on this
			// call. For example, on a fresh ad show() queues createView and pushes nothing; the
			// later didLoad then shows it.
			loaded = true;
			show();
		}
		else
		{
			log("BURSTLY: didLoad but bannerState is not visible.  network:" + network + " Banner State:" + bannerState);
		}
		

	}

	@Override
	public final void didPrecacheAd(String network) {

		log("BURSTLY: didPrecacheAd network:" + network);

		// precached does not depend on bannerState, so the next show() can push a precached ad
		// without waiting for didLoad.
		precached = true;
	}

	@Override
	public final void failedToDisplayAds() {

		precached = false;
		loaded = false;
	}

	@Override
	public final void failedToLoad(String network) {

		log("BURSTLY: failedToLoad network:" + network);
		loaded = false;
	}

	public final boolean isVisible() {

		return visible;
	}


	/**
	 * Sends the hide event to the SDK on the calling thread. Unlike pauseView it posts nothing,
	 * and it leaves visible unchanged.
	 */
	public final void hideActivity() {

		if(active)
		{
			if(view  != null)
			{
				view.onHideActivity();
			}
		}
	}

	@Override
	public final void onCollapse() {

	}

	@Override
	public final void onExpand(boolean interstitial) {

	}

	public final void resumeView()
	{
		if(active)
		{
			if(view != null)
			{
				view.onShowActivity();
			}

			// Resuming always hides, so banners must be shown again explicitly after a resume.
			hideBanner();
		}
	}

	/**
	 * Makes the same SDK call as hideActivity, but posts it to the UI thread.
	 */
	public final void pauseView()
	{
		if(active)
		{
			PMActivity.instance.runOnUiThread(new Runnable() 
			{
				@Override
				public final void run() 
				{
					log("BURSTLY: onPause");
					if(view != null)
					{
						view.onHideActivity();
					}					
				}
			});
		}
	}

	public final void restoreView()
	{
		if(active)
		{
			if(view != null)
			{
				view.onShowActivity();
				
				// Only interstitials precache again on restore, and precached is reset until
				// didPrecacheAd confirms it.
				if(adType == 1)
				{
					precached = false;
					view.precacheAd();
				}
				
			}

			hideBanner();
		}
	}

	public final void destroy() 
	{
		if(active)
		{
			// hideBanner destroys a visible view on the UI thread, after popping it; only a view
			// that it does not handle is destroyed here right away.
			boolean hidePosted = visible && PMActivity.instance != null;
			hideBanner();

			if(!hidePosted && view != null)
			{
				view.destroy();
				view = null;
			}
		}
	}
}
