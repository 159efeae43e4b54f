/*
 * Runs an ad SDK and a virtual-currency manager, and fans app lifecycle events out to every
 * registered ad controller. initialize picks code set 0 and then posts SDK and currency setup to
 * the UI thread. Each lifecycle method loops over the controller list and calls the matching
 * controller method. onPause drops the credit listener and onResume adds it back and asks for a
 * balance check, so balance events reach it only between a resume and a pause.
 */
package large.dk.progressivemedia.platform.ads;

import com.burstly.lib.BurstlySdk;
import com.burstly.lib.currency.CurrencyManager;
import com.burstly.lib.util.LoggerExt;

import dk.torlatro.android.PMActivity;
import dk.torlatro.android.PMActivityHelper;

import large.dk.progressivemedia.scene.ObjectList;

public final class AdManager  {
	
	static CurrencyManager currencyManager;
	static CreditBalanceListener currencyListener;
	private static boolean initialized = false;

	public static int dpToPixels(final int dp) {
		// Multiplying before the integer division keeps precision; at 240 DPI this gives 12 +
		// 12000/160 = 87.
		final int pixels = 12 + (PMActivityHelper.getDisplayDPI() * 50) / 160;
		return pixels;
	}
	
	public static void initialize() {		
		// The selected set starts at -1, so CodeTable.getCode would throw until a set is chosen
		// here.
		CodeTable.selectSet(CodeTable.SET_0);

		initialized = true;
		
		// currencyManager and currencyListener stay null until this Runnable has run on the UI
		// thread, so spendCredits must come after it.
		PMActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				BurstlySdk.init(PMActivity.instance);					
				setLogLevel(false);			
				currencyManager = new CurrencyManager();
				currencyManager.initManager(PMActivity.instance, "YOUR_BURSTLY_PUBLISHER_ID");				
				currencyListener = new CreditBalanceListener();
			}
		});		
	}
	
	/**
	 * Holds every controller passed to register; each loop below casts its entries back to
	 * BurstlyAdController.
	 */
	private static ObjectList listeners = new ObjectList();
	public static void register(BurstlyAdController listener) {
		listeners.push(listener);
	}
	
	public static void setLogLevel(boolean release) {		
		LoggerExt.setLogLevel(7);
	}
	
	public static void destroyAll() {
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				BurstlyAdController adController = (BurstlyAdController)listeners.get(i);
				adController.destroyView();
			}
		}
		// The SDK shutdown is posted to the UI thread, so it runs after the views above are
		// destroyed.
		PMActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				BurstlySdk.shutdown(PMActivity.instance);				
			}
		});
		initialized = false;
	}

	public static void spendCredits(int creditsToSpend) {
		currencyManager.decreaseBalance(creditsToSpend);
	}

	public static boolean isAvailable() {
		return false;
	}

	public static void onStart() {		
	}

	public static void hideAll() {
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				BurstlyAdController adController = (BurstlyAdController)listeners.get(i);
				adController.hide();
			}
		}		
	}	
	
	public static void pauseAll() {
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				BurstlyAdController adController = (BurstlyAdController)listeners.get(i);
				adController.hideView();
			}
		}		
	}
	
	public static void resumeAll() {
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				BurstlyAdController adController = (BurstlyAdController)listeners.get(i);
				adController.restoreView();
			}
		}
	}
	
	public static void onPause() {
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				BurstlyAdController adController = (BurstlyAdController)listeners.get(i);
				adController.pauseView();
			}
		}
		// The null check covers a pause that comes before the UI-thread setup has run.
		if (currencyManager != null) {
			currencyManager.removeCurrencyListener(currencyListener);
		}
	}	
	
	public static void onResume() {
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				BurstlyAdController adController = (BurstlyAdController)listeners.get(i);
				adController.onResume();
			}
		}
		if (currencyManager != null) {
			currencyManager.addCurrencyListener(currencyListener);
		}
		// Any exception from the balance check is swallowed, including a NullPointerException when
		// setup has not yet run.
		try {
			currencyManager.checkForUpdate();
		} catch (Exception e) {			
		}
	}	
	
	public static void shutdown() {
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				BurstlyAdController adController = (BurstlyAdController)listeners.get(i);
				adController.release();
			}
		}
		// Unlike destroyAll, this shuts the SDK down directly on the calling thread.
		BurstlySdk.shutdown(PMActivity.instance);
	}
}
