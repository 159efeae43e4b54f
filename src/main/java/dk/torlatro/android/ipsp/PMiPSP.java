/*
 * Declares static native entry points into the library loaded by the static block, passing only
 * ints, booleans and strings across and receiving int, boolean or String results.
 */
package dk.torlatro.android.ipsp;

public class PMiPSP
{
	/**
	 * Runs on first use of the class, so the library is loaded before any native method below is
	 * called; a missing library throws UnsatisfiedLinkError.
	 */
	static
	{
		System.loadLibrary("EASPStoreUIExample");
	}

	public static native int CancelRequest(int aTransactionID);

	public static native int DownloadMTXItem(int ItemID);

	public static native int GetAllMTXItems();

	public static native int GetIAMessage();

	public static native int GetMTXStoreBadgesCount();

	public static native String GetMayhemSessionKey();

	public static native String GetMayhemURL();

	public static native String GetMayhemUserId();

	public static native int GetTickers(int aTicker);

	public static native void IAMCancelPressed();

	public static native void IAMOKPressed();

	public static native boolean IsLoggedIn();

	public static native boolean IsLoggingIn();

	/**
	 * Takes two free-text strings alongside the numeric type, event code and event id.
	 */
	public static native void LogEAServer(int aType, int aEventCode, String paramName, int eventId, String aContext);

	public static native int PurchaseMTXItem(int ItemID);

	public static native void RetryAutoLogin();

	public static native void enableTelemetry(boolean enable);

	public static native int onPauseJNI();

	public static native int onResumeJNI();

	public static native int onStopJNI();

	public static native void onUpdate();

	public static native int onWindowFocusChangedJNI(boolean hasFocus);

	public static native void registerHandler(String gameTitle, String gameGuid, String buildID, boolean isKioskMode, String language, boolean acceptsCrossPromotion);

	public static native int shutdownJNI();

	public static native boolean telemetryEnabled();

}
