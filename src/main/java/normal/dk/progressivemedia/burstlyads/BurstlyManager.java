/*
 * Keeps a registry of every ad ever built, and each lifecycle method loops over it and calls one
 * matching method on each ad. initialize must run first: it selects the zone table and posts SDK
 * and currency setup to the UI thread. The currency manager and its balance listener are shared
 * statics; startAll attaches the listener and stopAll detaches it.
 */
package normal.dk.progressivemedia.burstlyads;

import com.burstly.lib.BurstlySdk;
import com.burstly.lib.currency.CurrencyManager;
import com.burstly.lib.util.LoggerExt;

import dk.torlatro.android.PMActivity;
import dk.torlatro.android.PMActivityHelper;

import normal.dk.progressivemedia.scene.ObjectList;

public final class BurstlyManager {

	private static boolean initialized = false;
	/**
	 * Every ad constructor adds an entry and nothing removes one, so each loop also visits
	 * released ads, whose own active or visible checks skip the work.
	 */
	private static ObjectList adRegistry = new ObjectList();

	static BalanceListener balanceListener;
	static CurrencyManager currencyManager;

	public static void addAd(BurstlyAd ad) {
		adRegistry.add(ad);
	}

	public static int getBannerHeightPx(int scale) {
		// The banner is 50 dp converted to pixels, plus 8 px padding. For example, at 240 dpi this
		// gives 50*240/160+8 = 83. Integer division truncates, and scale is unused.
		return (50 * PMActivityHelper.getDisplayDPI() / 160) + 8; // 50dp
		// for
		// 160dpi
		// screens
	}

	public static void initialize() {

		// The first zone table is selected before anything else, so getZoneId does not index with
		// SLOT_NONE.
		AdConfig.setIndex(AdConfig.INDEX_FIRST);
		
		initialized = true;
		// The SDK init and currency setup run later on the UI thread, after initialize has already
		// returned.
		PMActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public final void run() {

				BurstlySdk.init(PMActivity.instance); 

				setDebugLogging(false);

				currencyManager = new CurrencyManager();
				// The currency manager is set up only on the UI thread. Until that runnable runs,
				// currencyManager and balanceListener are null, and spendCredits has no null
				// check. onResume's startAll has run by then, so the listener is attached here.
				currencyManager.initManager(PMActivity.instance, "BURSTLY_PUBLISHER_ID");

				balanceListener = new BalanceListener();
				currencyManager.addCurrencyListener(balanceListener);
			}
		});
	}

	public static void setDebugLogging(boolean debug) {

		LoggerExt.setLogLevel(7); 

	}

	public static boolean isAvailable() {

		return false;
	}

	public static void prepare() {

	}

	public static void hideAll() {

		if (adRegistry != null) {
			for (int i = 0; i < adRegistry.size(); i++)
				((BurstlyAd) adRegistry.get(i)).hideBanner();
		}
	}

	public static void spendCredits(int credits)
	{
		currencyManager.decreaseBalance(credits);
	}

	public static void pauseAll() {

		if (adRegistry != null) {
			for (int i = 0; i < adRegistry.size(); i++)
				((BurstlyAd) adRegistry.get(i)).hideActivity();
		}
	}

	public static void resumeAll() {

		if (adRegistry != null) {
			for (int i = 0; i < adRegistry.size(); i++)
				((BurstlyAd) adRegistry.get(i)).resumeView();
		}
	}

	
	public static void stopAll() {

		if (adRegistry != null) {
			// Each pauseView posts its SDK call to the UI thread, so the ads may not be paused yet
			// when stopAll returns.
			for (int i = 0; i < adRegistry.size(); i++)
				((BurstlyAd) adRegistry.get(i)).pauseView();
		}

		// The listener is detached while stopped and re-attached in startAll, so balance updates
		// reach it only between start and stop.
		if(currencyManager != null)
			currencyManager.removeCurrencyListener(balanceListener);
	}

	public static void startAll() {

		if (adRegistry != null) {
			for (int i = 0; i < adRegistry.size(); i++)
				((BurstlyAd) adRegistry.get(i)).restoreView();
		}
		// currencyManager is null until the UI runnable in initialize has run, so a startAll
		// before that attaches nothing and checks no balance.
		if(currencyManager != null)
		{
			currencyManager.addCurrencyListener(balanceListener);

			try
			{
				// Exceptions from the balance check are swallowed so that startup continues.
				currencyManager.checkForUpdate();
			}
			catch(Exception e)
			{

			}
		}
	}

	public static void destroyAll() 
	{
		if (adRegistry != null) {
			for (int i = 0; i < adRegistry.size(); i++)
				((BurstlyAd) adRegistry.get(i)).destroy();
		}

		// Unlike shutdown(), this runs on the calling thread and leaves initialized set.
		BurstlySdk.shutdown(PMActivity.instance);
	}

	public static void shutdown() {

		// releaseView runs on the calling thread before the SDK shutdown is posted, so every view
		// is destroyed before the SDK shuts down.
		if (adRegistry != null) {
			for (int i = 0; i < adRegistry.size(); i++)
				((BurstlyAd) adRegistry.get(i)).releaseView();
		}

		PMActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public final void run() {

				BurstlySdk.shutdown(PMActivity.instance);
			}
		});

		// This is cleared before the posted SDK shutdown has run.
		initialized = false;
	}
}
