/*
 * Forwards the game's store, login, telemetry and lifecycle calls to the native plugin class of
 * the same simple name, and turns the plugin's numeric events and product callbacks into calls on
 * the receiver. Init must run first: it stores the receiver that most callbacks dereference,
 * records the network type, registers with the plugin and logs a launch event chosen by comparing
 * the saved app version with the installed one. Requests that return a plugin code are appended to
 * pendingQueue, and GetAllStoreItems uses the newest entry to track its request id. One private
 * preferences file, "ThemeParkSettings", holds the telemetry opt-in, app-rater flags, notification
 * toggle and saved version. shutdownJNI and onStartJNI flip easpJNIDestroyed and initialised, so
 * Update ticks the plugin only while it is registered.
 */
package normal.dk.progressivemedia.skeleton.ipsp;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import dk.torlatro.android.AlarmReceiver;
import dk.torlatro.android.PMActivity;

import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.profile.ProfileManager;
import normal.dk.progressivemedia.xml.XmlElement;

/**
 * Static bridge between the game and the dk.torlatro.android.ipsp.PMiPSP native plugin.
 * All state is static, so there is one session per process, and most callbacks forward to the
 * receiver set in Init.
 */
public class PMiPSP
{
	/**
	 * Runs once when the class is first initialised, so the native library is loaded before any
	 * method here executes.
	 */
	static
	{
		System.loadLibrary("EASPStoreUIExample");
	}

	public static final int TICKER_MAINMENU = 1;
	public static final int TICKER_STORE = 2;

	/**
	 * getAccountState returns one of these: ACCOUNT_UDID whenever deviceLoggedIn is set, otherwise
	 * the stored accountState.
	 */
	public static final int	ACCOUNT_SERVER_UNAVAILABLE	= 1;
	public static final int	ACCOUNT_NOT_SIGNED_IN		= 2;
	public static final int	ACCOUNT_UDID				= 3;
	public static final int	ACCOUNT_ORIGIN				= 4;
	public static final int	ACCOUNT_UNINIT				= 0;

	public static final int MTX_ITEM_PURCHASED	= 0;
	/**
	 * Null until Init assigns it; methods that forward to it throw NullPointerException if called
	 * earlier.
	 */
	private static iPSPReceiverBase				receiver					= null;
	private static String						sessionKey					= "";
	private static String						cachedUserId				= null;
	private static String						mayhemId					= "12304090930134403580996239058047756776";
	/**
	 * Default id, replaced by DeviceLogin when the plugin reports a non-empty user id.
	 */
	private static boolean						enabledFlag					= true;
	/**
	 * Set once by signedInThisFrame and not cleared anywhere here, so that method notifies the
	 * receiver at most once per process.
	 */
	private static boolean						signedInNotified			= false;
	private static boolean						initPending					= false;
	private static boolean						loginFlag					= false;
	private static boolean						deviceLoggedIn				= false;
	/**
	 * Set by DownloadItem and by plugin events 22, and cleared by events 17, 18 and 24 in
	 * HandleSPEvent.
	 */
	private static boolean						purchasePending				= false;
	private static boolean						downloadPending				= false;
	public static boolean						initialised					= false;
	private static int							accountState				= ACCOUNT_NOT_SIGNED_IN;
	public static final int						INTERNETSTATE_UNKNOWN		= -1;
	public static final int						INTERNETSTATE_NONE			= 0;
	public static final int						INTERNETSTATE_WWAN			= 1;
	public static final int						INTERNETSTATE_WIFI			= 2;
	/**
	 * Refreshed by Init and checkNetworkStatus from the active network; stays
	 * INTERNETSTATE_UNKNOWN until one of them runs.
	 */
	public static int							internetState				= INTERNETSTATE_UNKNOWN;
	private static int							downloadItemId				= -1;
	public static boolean						easpJNIDestroyed			= false;
	private static int							friendCount					= 1;
	/**
	 * -1 means no store listing request is outstanding; GetAllStoreItems sets it and
	 * onStoreRequestFinished resets it.
	 */
	private static int							storeRequestId				= -1;
	private static long							lastStoreRequestTime		= 0;
	/**
	 * Entries are appended by enqueueRequest with the plugin's returned code and a label;
	 * peekPendingItem reads the newest one.
	 */
	private static ObjectList					pendingQueue				= new ObjectList();
	private static int							lastRequestResult			= -1;
	/**
	 * Number of alarms scheduled since the last cancel, and also the request code the next alarm
	 * will use.
	 */
	private static int							notificationCount			= 0;
	private static Task							cachedHandler				= null;
	private static Task							backupHandler				= null;

	/**
	 * Grows the generated friend list by one and immediately resends the whole list to the
	 * receiver.
	 */
	public static void AddFriend()
	{
		friendCount++;
		GetFriends();
	}

	public static void CacheFriendInvite(String arg_ID)
	{
	}

	/**
	 * Returns true and copies the plugin's user id and session key only when the id is non-null
	 * and non-empty; otherwise returns false and leaves mayhemId, sessionKey and deviceLoggedIn as
	 * they were.
	 */
	public static boolean DeviceLogin()
	{
		boolean code = true;
		String id = dk.torlatro.android.ipsp.PMiPSP.GetMayhemUserId();
		if (id != null && !id.equals(""))
		{
			mayhemId = id;
			sessionKey = dk.torlatro.android.ipsp.PMiPSP.GetMayhemSessionKey();
			deviceLoggedIn = true;
		}
		else
			code = false;
		return code;
	}

	public static void DisableAppRateDialog()
	{
		// Mode 0 is Context.MODE_PRIVATE; commit writes the flag synchronously.
		SharedPreferences preferences = PMActivity.instance.getSharedPreferences(
				"ThemeParkSettings", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("appRaterEnabled", false);
		editor.commit();
	}

	public static void DisplayAppRater(String Title, String Description,
			String RateNowLabel, String RateLaterLabel)
	{
		SharedPreferences preferences = PMActivity.instance.getSharedPreferences(
				"ThemeParkSettings", 0);
		// The flag defaults to false, so the dialog appears only after EnableAppRateDialog has
		// stored true.
		if (preferences.getBoolean("appRaterEnabled", false))
			receiver.createAppRaterDialog(Title, Description, RateNowLabel,
					RateLaterLabel);
	}

	/**
	 * Records the item and pending flag before issuing the request, so they are already set when
	 * the plugin's events arrive.
	 */
	public static void DownloadItem(int arg_ItemID)
	{
		downloadPending = true;
		downloadItemId = arg_ItemID;
		enqueueRequest(dk.torlatro.android.ipsp.PMiPSP.DownloadMTXItem(arg_ItemID), "DownloadMTXItem");
	}

	public static void EnableAppRateDialog()
	{
		SharedPreferences preferences = PMActivity.instance.getSharedPreferences(
				"ThemeParkSettings", 0);
		// Once PermanantlyDisableAppRateDialog has set appRaterKilled, this no longer turns the
		// rater back on.
		if (!preferences.getBoolean("appRaterKilled", false))
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("appRaterEnabled", true);
			editor.commit();
		}
	}

	public static void EventConnectivityError(String object, String error)
	{
	}

	public static void EventCustom(int type, int key1Type, String key1Data, int key2Type, String key2Data)
	{
		// Goes through LogEAServer rather than the plugin directly, so the telemetry opt-out
		// applies.
		LogEAServer(type, key1Type, key1Data, key2Type, key2Data);
	}

	public static void EventEarnedFreeCredits(int arg_Credits,
			String arg_Location)
	{
		// Key type 14 is EVT_KEYTYPE_SCORE and 15 is EVT_KEYTYPE_ENUMERATION; credits are sent as
		// a decimal string, so 250 becomes "250".
		LogEAServer(40011, 14,
				arg_Credits + "", 15, arg_Location);
	}

	public static void EventEarnedPaidCredits(int arg_Credits,
			String arg_Location)
	{
		LogEAServer(40012, 14,
				arg_Credits + "", 15, arg_Location);
	}

	public static void EventGameplayError(String object, String error)
	{
	}

	public static void EventLevelUp(int arg_Level, int arg_FreeXP, int arg_TotalXP)
	{
		// LOG IN LEVEL
		LogEAServer(40028, 14, arg_FreeXP + "", 21, arg_Level + "");
		LogEAServer(40029, 14, arg_TotalXP + "", 21, arg_Level + "");
	}

	public static void EventLevelUpTime(int arg_Level, int arg_FreeTime, int arg_TotalTime)
	{
		// LOG IN BASE LEVEL
		LogEAServer(70005, EVT_KEYTYPE_DURATION, arg_Level + "", EVT_KEYTYPE_USER_LEVEL_DATA, arg_TotalTime + "");
		LogEAServer(70006, EVT_KEYTYPE_DURATION, arg_FreeTime + "", EVT_KEYTYPE_USER_LEVEL_DATA, arg_TotalTime + "");
	}

	public static void EventSpentFreeCredits(int arg_Credits, String arg_Item,
			int arg_Level)
	{
		// Two events per spend: one pairs the amount with the item, the second pairs the item with
		// the player level (key type 21, EVT_KEYTYPE_USER_LEVEL_DATA).
		LogEAServer(40020, 14,
				arg_Credits + "", 15, arg_Item);

		LogEAServer(40021, 15, arg_Item, 21, arg_Level + "");
	}

	public static void EventSpentPaidCredits(int arg_Credits, String arg_Item,
			int arg_Level)
	{
		LogEAServer(40018, 14,
				arg_Credits + "", 15, arg_Item);

		LogEAServer(40019, 15, arg_Item, 21, arg_Level + "");
	}

	public static void EventStartingBalance(int freeCredits, int paidCredits)
	{
		// Both keys use the score key type, free credits first and paid credits second.
		LogEAServer(40022, 14,
				freeCredits + "", 14, paidCredits+"");
	}

	public static void EventStartingXP(int Level, int XP)
	{
		LogEAServer(70010, 14, XP + "", 21, Level + "");
	}

	public static void EventTrophyUnlocked(String trophyID,int level)
	{
		LogEAServer(70007, EVT_KEYTYPE_ENUMERATION, trophyID, EVT_KEYTYPE_USER_LEVEL_DATA, level + "");
	}

	public static void EventTutorialFunnel(String arg_Step)
	{
		LogEAServer(60004, 15,
				"Intro Tutorial", 15, arg_Step);
	}

	public static void EventVisitedStore(String arg_DisplayName,
			String arg_Language)
	{
		LogEAServer(40017, 15,
				arg_DisplayName, 15, arg_Language);
	}

	public static void EventXPGained(int amount, String source, int level)
	{
		LogEAServer(70008, EVT_KEYTYPE_SCORE, amount + "", EVT_KEYTYPE_ENUMERATION, source);
		LogEAServer(70009, EVT_KEYTYPE_ENUMERATION, source, EVT_KEYTYPE_USER_LEVEL_DATA, level + "");
	}

	public static boolean FBLikeDialogEnabled()
	{
		return false;
	}

	public static boolean GetAllStoreItems()
	{
		// Throttles store listing requests: a new one is sent only when none is outstanding or the
		// last was started more than 60000 ms ago. Example: a request at t=0 that has not finished
		// blocks a call at t=30 s (returns false), but a call at t=61 s cancels it and sends a
		// fresh one.
		long diff = System.currentTimeMillis() - lastStoreRequestTime;
		if (storeRequestId == -1 || diff > 60000)
		{
			if (storeRequestId != -1)
			{
				dk.torlatro.android.ipsp.PMiPSP.CancelRequest(storeRequestId);
				storeRequestId = -1;
			}
			lastStoreRequestTime = System.currentTimeMillis();
			enqueueRequest(dk.torlatro.android.ipsp.PMiPSP.GetAllMTXItems(), "GetAllMTXItems");
			// The entry just appended is the newest in the list, so peekPendingItem returns it and
			// its code is the plugin id of this request.
			lastRequestResult = peekPendingItem().code;
			storeRequestId = peekPendingItem().code;
			return true;
		}
		else
			return false;
	}

	public static String[] GetCachedFriendInvites()
	{
		return null;
	}

	public static String GetDeviceID()
	{
		return "anandroid";
	}

	/**
	 * Builds friendCount placeholder users rather than real friends; with friendCount 2 the
	 * receiver gets "Friend 1" and "Friend 2" with mayhem ids "0" and "1".
	 */
	public static void GetFriends()
	{
		EASocialUser[] userArray = new EASocialUser[friendCount];
		for (int i = 0; i < userArray.length; i++)
		{
			userArray[i] = new EASocialUser();
			userArray[i].isFriend = true;
			userArray[i].is_app_user = true;
			userArray[i].username = "Friend " + (i + 1);
			userArray[i].displayname = "Friend " + (i + 1);
			userArray[i].nucleusId = "Friend " + (i + 1);
			userArray[i].mayhemId = "" + i;
			userArray[i].avatar = 1306;
		}
		receiver.GotFriendsList(userArray);
	}

	public static String GetMayhemBaseURL()
	{
		return dk.torlatro.android.ipsp.PMiPSP.GetMayhemURL();
	}

	public static String GetMayhemID()
	{
		return mayhemId;
	}

	public static String GetMayhemURL()
	{
		// Appends the game's fixed path to the plugin's base URL, which GetMayhemBaseURL returns
		// unchanged.
		return dk.torlatro.android.ipsp.PMiPSP.GetMayhemURL() + "/mh/games/themepark/";
	}

	public static String GetOfflineMayhemID()
	{
		return ProfileManager.getProfileName();
	}

	/**
	 * Returns null unless DeviceLogin has succeeded, and re-reads the key from the plugin on each
	 * call so the cached sessionKey stays current.
	 */
	public static String GetSessionID()
	{
		String returnString = null;
		if (deviceLoggedIn)
		{
			sessionKey = dk.torlatro.android.ipsp.PMiPSP.GetMayhemSessionKey();
			returnString = sessionKey;
		}
		return returnString;
	}

	public static void GetStoreBadgeCount()
	{
		enqueueRequest(dk.torlatro.android.ipsp.PMiPSP.GetMTXStoreBadgesCount(), "GetMTXStoreBadgesCount");
	}

	public static String GetUserID()
	{
		return ProfileManager.getProfileName();
	}

	public static String GetUsername()
	{
		return ProfileManager.getActiveToken();
	}

	/**
	 * Translates the plugin's numeric event types into receiver calls and pending-flag updates;
	 * param1 is not read, and unlisted types are ignored.
	 */
	public static void HandleSPEvent(int eventType, int param1, int param2)
	{
		switch (eventType)
		{
			// Event 13 ends the store listing request quietly, while 14 and 26 end it and show an
			// error.
			case 13 :
				onStoreRequestFinished(true);
				break;
			case 14 :
			case 26 :
				onStoreRequestFinished(false);
				break;
			case 17 :
				downloadPending = false;
				purchasePending = false;
				break;
			case 18 :
				receiver.Error(StringTable.getString(2228228), false);
				receiver.DownloadFailed();
				downloadPending = false;
				purchasePending = false;
				break;
			case 22 :
				purchasePending = true;
				break;
			case 23 :
				LogEAServer(40006, 2, param2 + "", 3, "Build Slot Store");
				break;
			case 24 :
				// param2 picks one of three error strings: -3333, -4444, or any other value.
				if (param2 == -3333)
					receiver.Error(StringTable.getString(2228225), false);
				else if (param2 == -4444)
					receiver.Error(StringTable.getString(2228226), false);
				else
					receiver.Error(StringTable.getString(2228227), false);
				receiver.PurchaseFailed();
				purchasePending = false;
				break;
			case 37 :
				// Only positive badge counts are forwarded; zero or negative leaves the receiver
				// untouched.
				if (param2 > 0)
					receiver.GotStoreBadgeCount(param2);
				break;
			case 39 :
				receiver.MoreGamesExit();
				break;
			case 52 :
				receiver.ServerUnavailable();
				break;
			// A plugin-side login takes precedence and clears the device login so getAccountState
			// reports ACCOUNT_ORIGIN; otherwise a successful DeviceLogin also notifies the
			// receiver, and if both fail nothing is reported.
			case 217 :
				if (dk.torlatro.android.ipsp.PMiPSP.IsLoggedIn())
				{
					deviceLoggedIn = false;
					accountState = ACCOUNT_ORIGIN;
					receiver.UserLoggedIn();
				}
				else if (DeviceLogin())
				{
					receiver.UserLoggedIn();
				}
				break;
			// Handled exactly like event 217.
			case 218 :
				if (dk.torlatro.android.ipsp.PMiPSP.IsLoggedIn())
				{
					deviceLoggedIn = false;
					accountState = ACCOUNT_ORIGIN;
					receiver.UserLoggedIn();
				}
				else if (DeviceLogin())
				{
					receiver.UserLoggedIn();
				}
				break;
			// Only a failed automatic login is reported; success produces no callback here.
			case 219 :
				if (!dk.torlatro.android.ipsp.PMiPSP.IsLoggedIn())
					receiver.AutoLoginFail();
				break;
			default :
				break;
		}
	}

	public static void HideOriginUI()
	{
	}

	public static void IAMCancelPressed()
	{
		dk.torlatro.android.ipsp.PMiPSP.IAMCancelPressed();
	}

	public static void IAMOKPressed()
	{
		dk.torlatro.android.ipsp.PMiPSP.IAMOKPressed();
	}

	/**
	 * Must run before any receiver callback or Update; the connectivity check below repeats
	 * checkNetworkStatus inline.
	 */
	public static void Init(iPSPReceiverBase base, String arg_MayhemID,
			boolean arg_UseLocalServer)
	{
		receiver = base;
		boolean wifi = false;
		ConnectivityManager cmg = (ConnectivityManager) PMActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cmg.getActiveNetworkInfo();
		if (ni != null)
		{
			switch (ni.getType())
			{
				// Wi-Fi and Ethernet both count as Wi-Fi; any other active network counts as WWAN,
				// and no active network as none.
				case ConnectivityManager.TYPE_WIFI :
				case ConnectivityManager.TYPE_ETHERNET :
					wifi = true;
				default :
					break;
			}
		}

		if (wifi)
			internetState = INTERNETSTATE_WIFI;
		else if (ni != null)
			internetState = INTERNETSTATE_WWAN;
		else
			internetState = INTERNETSTATE_NONE;
		initPending = true;
		dk.torlatro.android.ipsp.PMiPSP.registerHandler("normal/", getEnvironment(), "com.eamobile.themepark_ro", true, PMActivity.instance.getVersionName(), arg_UseLocalServer);
		// Re-sends the stored opt-in to the plugin, which defaults to enabled when nothing has
		// been saved.
		enableTelemetry(telemetryEnabled());

		//LOG APP
		String oldVersion = loadAppVersion();
		String newVersion = null;
		try
		{
			PackageManager pm = PMActivity.instance.getPackageManager();
			PackageInfo i = pm.getPackageInfo(PMActivity.instance
					.getPackageName(), 0);
			newVersion = i.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("tag", e.getMessage());
			newVersion = "0.0.0";
		}

		// A saved version that differs from the installed one is saved and logged as an update, an
		// equal one as a normal launch; with no saved version the launch is treated as the first
		// run and the receiver is told; a null installed version logs a normal launch without
		// saving.
		if (oldVersion != null && newVersion != null)
		{
			// Dots become zeros before parsing, so "1.2.3" becomes "10203", which is 10203. A
			// version that does not parse this way is compared as a plain string.
			boolean changed;
			try
			{
				changed = Integer.parseInt(newVersion.replace('.', '0')) != Integer.parseInt(oldVersion.replace('.', '0'));
			}
			catch (NumberFormatException e)
			{
				changed = !newVersion.equals(oldVersion);
			}
			if (changed)
			{
				saveAppVersion(newVersion);
				LogEAServer(10003, 0, null, 0, null);
			}
			else
				LogEAServer(10000, 0, null, 0, null);
		}
		else if (newVersion != null)
		{
			// First Time Load
			saveAppVersion(newVersion);
			LogEAServer(10002, 0, null, 0, null);
			receiver.NotifyGameFirstRun();
		}
		else
			LogEAServer(10000, 0, null, 0, null);
		// Set last, so Update starts ticking the plugin only once registration and launch logging
		// are done.
		initialised = true;

	}

	public static boolean IsLoggingIn()
	{
		return dk.torlatro.android.ipsp.PMiPSP.IsLoggingIn();
	}

	/**
	 * Reads the opt-in preference on every call, so enableTelemetry(false) suppresses all
	 * following events immediately.
	 */
	public static void LogEAServer(int type, int key1Type, String key1Data, int key2Type, String key2Data)
	{
		//Dont Allow Log when user opts out
		if (telemetryEnabled())
		{
			dk.torlatro.android.ipsp.PMiPSP.LogEAServer(type, key1Type, key1Data, key2Type, key2Data);
		}
	}

	/**
	 * Only resets accountState; deviceLoggedIn is untouched, so getAccountState still returns
	 * ACCOUNT_UDID after a device login.
	 */
	public static void LogOut()
	{
		accountState = ACCOUNT_NOT_SIGNED_IN;
	}

	public static void PermanantlyDisableAppRateDialog()
	{
		SharedPreferences preferences = PMActivity.instance.getSharedPreferences(
				"ThemeParkSettings", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("appRaterKilled", true);
		editor.commit();
	}

	public static void PermanantlyDisableFBLikeDialog()
	{
	}

	public static void PostNewsItem(String title, String headline, String body,
			String imageURL, String externalURL, String videoURL,
			String template)
	{
	}

	public static void ProductDownloaded(int arg_ProductID, String arg_Code)
	{
		receiver.ItemDownloaded(arg_ProductID, arg_Code);
	}

	public static void ProductPurchased(int arg_SellID, boolean arg_Success,
			String arg_Error, String arg_Code)
	{
		receiver.PurchaseItemDone(arg_SellID, arg_Error, arg_Code);
	}

	public static void ProductReceived(EAGameItem[] items)
	{
		receiver.AvailableItemsDownloaded(items);
	}

	/**
	 * Free items are handed straight back to the receiver with no plugin request; paid items are
	 * logged with their sell id and then requested from the plugin.
	 */
	public static void PurchaseItem(EAGameItem item)
	{
		if (item.freeItem)
		{
			receiver.PurchaseFreeItem(item);
		}
		else
		{
			int sellID = item.sellID;
			LogEAServer(40003, 2, sellID+"", 15, "IAP Menu");
			enqueueRequest(dk.torlatro.android.ipsp.PMiPSP.PurchaseMTXItem(sellID), "PurchaseMTXItem");
		}
	}

	public static void ReceivedIAMessage(String title, String message,
			String okText, String cancelText, String okUrl)
	{
		receiver.ReceivedIAM(title, message, okText, cancelText, okUrl);
	}

	public static void RemoveFriend()
	{
		friendCount--;
		GetFriends();
	}

	/**
	 * Marks an init as pending again before asking the plugin to retry, matching what Init does.
	 */
	public static void RetryAutoLogin()
	{
		initPending = true;
		dk.torlatro.android.ipsp.PMiPSP.RetryAutoLogin();
	}

	public static void ShowLogin()
	{
	}

	public static void ShowMoreGames()
	{
	}

	public static void ShowOriginUI(int appID)
	{
	}

	public static void ShutDown()
	{
	}

	public static void TickerReceived(EATicker[] arg_Tickers)
	{
		receiver.TickersLoaded(arg_Tickers);
	}

	public static void TriggerMessage(String arg_Screen)
	{
	}

	public static void Update()
	{
		if (initialised)
			dk.torlatro.android.ipsp.PMiPSP.onUpdate();
	}

	public static void UpdateLastLoggedInDate()
	{
	}

	/**
	 * Returns the most recently added entry, or null when the list is empty.
	 */
	private static TaggedValue peekPendingItem()
	{
		return pendingQueue.size() > 0
				? (TaggedValue) pendingQueue.get(pendingQueue.size() - 1)
				: null;
	}

	/**
	 * Wraps the plugin's returned code with a label naming the call and appends it.
	 */
	private static void enqueueRequest(int code, String text)
	{
		TaggedValue v = new TaggedValue();
		v.code = code;
		v.text = text;
		pendingQueue.add(v);
	}

	private static void onStoreRequestFinished(boolean success)
	{
		// Clearing the id lets the next GetAllStoreItems send at once, without waiting out the
		// 60000 ms window; a failure shows an error with the flag set to true.
		storeRequestId = -1;
		if (!success)
			receiver.Error(StringTable.getString(2228224), true);
	}

	public static void saveNotificationToggle(boolean flag)
	{
		SharedPreferences preferences = PMActivity.instance.getSharedPreferences("ThemeParkSettings", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("NotificationsEnabled", flag);
		editor.commit();
	}

	/**
	 * Accepts only "int", "stage" or "live" from the easp_environment manifest entry and falls
	 * back to "live" otherwise. Example: a value of "dev", or a missing key (read as null), is
	 * logged and replaced by "live".
	 */
	private static String getEnvironment()
	{
		String arg_Server;
		boolean validEnvironment = false;

		if (manifestHasMetaData(environmentKey) == false)
		{
			//no environment key, just continue to get value again which will be default live variable
			Log.i(logTag, "EASP Environment missing from AndroidManifest for key: " + environmentKey);

		}
		//get setting for environment
		arg_Server = getManifestMetaDataAsString(environmentKey, null);

		for (int i = 0; i < environments.length; i++)
		{
			if (environments[i].equals(arg_Server))
			{
				validEnvironment = true;
			}

		}

		//if invalid environemnt e.g. not in array then use default
		if (validEnvironment == false)
		{
			Log.e(logTag ,"EASP environment in AndroidManifest is not valid:  \"" + arg_Server + "\" Defaulting to " + defaultEnvironment);
			arg_Server = defaultEnvironment;

		}
		//safe to use
		Log.i(logTag, "** EASP Environment: \"" + arg_Server + "\"**");
		return arg_Server;
	}

	/**
	 * Returns false when the application has no meta-data bundle or its package info cannot be
	 * read.
	 */
	public static boolean manifestHasMetaData(String Key)
	{
		boolean hasKey = false;
		try
		{
			PackageManager packman = PMActivity.instance.getPackageManager();
			ApplicationInfo appinfo = packman.getApplicationInfo(PMActivity.instance.getPackageName(), PackageManager.GET_META_DATA);
			Bundle arg_Bundle = appinfo.metaData;
			if (arg_Bundle != null)
			{
				//see if key exists
				hasKey = arg_Bundle.containsKey(Key);
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(logTag, "Cannot read manifest for key:" + Key);
			e.printStackTrace();
		}
		return hasKey;
	}

	public static void onWindowFocusChangedJNI(boolean hasFocus)
	{
		dk.torlatro.android.ipsp.PMiPSP.onWindowFocusChangedJNI(hasFocus);
	}

	/**
	 * Re-registers only after shutdownJNI has run, and always without the local server, unlike
	 * Init which passes its argument through.
	 */
	public static void onStartJNI()
	{
		/** EASP Plugin **/
		if (easpJNIDestroyed)
		{
			easpJNIDestroyed = false;
			dk.torlatro.android.ipsp.PMiPSP.registerHandler("normal/", getEnvironment(), "com.eamobile.themepark_ro", true, PMActivity.instance.getVersionName(), false);
			initialised = true;
		}
		/** EASP Plugin **/
	}

	public static void onResumeJNI()
	{
		dk.torlatro.android.ipsp.PMiPSP.onResumeJNI();
	}

	public static void onPauseJNI()
	{
		dk.torlatro.android.ipsp.PMiPSP.onPauseJNI();
	}

	public static void onStopJNI()
	{
		dk.torlatro.android.ipsp.PMiPSP.onStopJNI();
	}

	/**
	 * Logs the shutdown event first, while the plugin is still registered, then marks it destroyed
	 * so onStartJNI re-registers and Update stops ticking.
	 */
	public static void shutdownJNI()
	{
		LogEAServer(20000, 0, null, 0, null);
		/** EASP Plugin **/
		dk.torlatro.android.ipsp.PMiPSP.shutdownJNI();
		easpJNIDestroyed = true;
		initialised = false;
		/** EASP Plugin **/
	}

	/**
	 * Returns null when no version was ever saved, which Init treats as a first run.
	 */
	public static String loadAppVersion()
	{
		SharedPreferences preferences = PMActivity.instance.getSharedPreferences("ThemeParkSettings", 0);
		return preferences.getString("appVersion", null);
	}

	public static void saveAppVersion(String newVersion)
	{
		SharedPreferences preferences = PMActivity.instance.getSharedPreferences("ThemeParkSettings", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("appVersion", newVersion);
		editor.commit();
	}

	public static void gameCenterNotification(String strFileName, String strMessge)
	{
	}

	public static boolean isGameCenterNotificationUp()
	{
		return false;
	}

	public static boolean isSignedInToFacebook()
	{
		return ProfileManager.isReady();
	}

	public static boolean isHostActive()
	{
		return true;
	}

	public static void fbLogin()
	{
	}

	public static void fbLogOut()
	{
	}

	public static void publishToFriendWall(String mayhemID, String message, String linkName, int avatarID)
	{
	}

	public static void publishToMyWall(String linkName, String linkCaption)
	{
	}

	public static void getFacebookFriends()
	{
	}

	public static void likeThemePark()
	{
	}

	public static boolean hasLikedThemePark(int avatarID)
	{
		return false;
	}

	public static void getFBUserAvatar(EAFacebookUser fbUser, int avatarID)
	{
	}

	public static void openOriginWindow()
	{
	}

	/**
	 * Polled by the caller; returns true only on the first poll at which the profile is ready, and
	 * false on every poll before and after.
	 */
	public static boolean signedInThisFrame()
	{
		if (!signedInNotified && ProfileManager.isReady())
		{
			signedInNotified = true;
			receiver.UserLoggedIn();
			return true;
		}
		return false;
	}

	/**
	 * Rebuilds a PendingIntent for each request code from 0 to notificationCount - 1 with the same
	 * receiver component; extras play no part in PendingIntent matching, so each one matches an
	 * alarm set by addLocalNotification and is cancelled.
	 */
	public static void cancelLocalNotifications()
	{
		Intent notificationIntent = new Intent(PMActivity.instance, AlarmReceiver.class);

		AlarmManager alarmManager = (AlarmManager) PMActivity.instance.getSystemService(Context.ALARM_SERVICE);

		for (int i = 0; i < notificationCount; i++)
		{
			PendingIntent contentIntent = PendingIntent.getBroadcast(PMActivity.instance, i, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			try
			{
				alarmManager.cancel(contentIntent);
			}
			catch (Exception e) {}
		}
		// Resetting the count makes the next scheduled alarm reuse request code 0.
		notificationCount = 0;

		NotificationManager notificationManager = (NotificationManager) PMActivity.instance.getSystemService(Context.NOTIFICATION_SERVICE);
		// Also removes notifications already posted, not just alarms still waiting.
		notificationManager.cancelAll();
	}

	public static int getTimeSinceLastLogin()
	{
		int time = 0;

		return time;
	}

	public static int getAppLaunchCount()
	{
		int count = 1;
		return count;
	}

	public static void cacheItemPurchasePrice(float purchasePriceInDollars, String currencyCode)
	{
	}

	/**
	 * Same classification as in Init, but with the caller's Context, so it can run from any
	 * component.
	 */
	public static void checkNetworkStatus(Context context)
	{
		boolean wifi = false;
		ConnectivityManager cmg = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cmg.getActiveNetworkInfo();
		if (ni != null)
		{
			switch (ni.getType())
			{
				case ConnectivityManager.TYPE_WIFI :
				case ConnectivityManager.TYPE_ETHERNET :
					wifi = true;
				default :
					break;
			}
		}

		if (wifi)
			internetState = INTERNETSTATE_WIFI;
		else if (ni != null)
			internetState = INTERNETSTATE_WWAN;
		else
			internetState = INTERNETSTATE_NONE;
	}

	/**
	 * This setting is enabled by the user to let developers track how the game
	 * is being played. Some examples of what might be tracked are: currency
	 * earned/spent, stores visited, level up information, and tutorial walkthrough
	 * details.
	 */

	public static void enableTelemetry(boolean flag)
	{
		// The preference is written before the plugin is told, so LogEAServer and the plugin agree
		// from this point on.
		SharedPreferences preferences = PMActivity.instance.getSharedPreferences("ThemeParkSettings", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("telemetryEnabled", flag);
		editor.commit();

		dk.torlatro.android.ipsp.PMiPSP.enableTelemetry(flag);
	}

	/**
	 * Reads the "error" element from an XML string and formats it as a padded code and a reason,
	 * or returns null when there is no such element. Example: code "7" with type "quota" and no
	 * field yields "007: quota".
	 */
	public static String getError(String error)
	{
		XmlElement xml = XmlElement.findElement(new XmlElement(error),"error");
		String atv = null;
		if (xml != null)
		{
			String errorCode = atv = xml.getAttributeValueByName("code");
			if(errorCode.length() != 0)
			{
	            // Throws NumberFormatException for a non-numeric, non-empty code, and the
	            // exception propagates to the caller.
	            Integer.parseInt(errorCode);
	        }

	        // Left-pads with zeros to at least three digits; longer codes are left as they are.
	        while(errorCode.length() < 3)
	        {
	            errorCode = "0" + errorCode;

	        }

			String errorText = xml.getAttributeValueByName("field");
			// Prefers the "field" attribute and falls back to "type" when field is null or empty;
			// if both are empty the result uses "Meh".
			if(errorText == null || errorText.equals(""))
			{
				errorText = xml.getAttributeValueByName("type");
			}

			String errorName = "Error Code: " + errorCode + "\nReason: " + errorText;
			atv = errorCode + ": " + (errorText == null || errorText.equals("") ? "Meh" : errorText);
		}

		return atv;
	}

	public static void getIAMessage()
	{
		enqueueRequest(dk.torlatro.android.ipsp.PMiPSP.GetIAMessage(), "GetMessage");
	}

	public static String getManifestMetaDataAsString(String key, String defaultValue)
	{
		try
		{
			PackageManager packman = PMActivity.instance.getPackageManager();
			ApplicationInfo appinfo = packman.getApplicationInfo(PMActivity.instance.getPackageName(), PackageManager.GET_META_DATA);
			Bundle arg_Bundle = appinfo.metaData;
			if (arg_Bundle != null)
			{
				//see if key exists
				defaultValue = arg_Bundle.getString(key);
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(logTag, "Cannot read value in manifest for key:" + key);
		}
		return defaultValue;
	}

	/**
	 * Two separate requests, one per ticker location, each adding its own list entry.
	 */
	public static void getTickers()
	{
		enqueueRequest(dk.torlatro.android.ipsp.PMiPSP.GetTickers(TICKER_MAINMENU), "GetTickers");
		enqueueRequest(dk.torlatro.android.ipsp.PMiPSP.GetTickers(TICKER_STORE), "GetTickers");
	}

	/**
	 * Reports that the game was opened from one of its local notifications.
	 */
	public static void loadFromNotification()
	{
		LogEAServer(10001, EVT_KEYTYPE_NONE, null, EVT_KEYTYPE_NONE, null);
	}

	/**
	 * Defaults to true, so notifications are on until saveNotificationToggle(false) is stored.
	 */
	public static boolean getNotificationToggle()
	{
		SharedPreferences preferences = PMActivity.instance.getSharedPreferences("ThemeParkSettings", 0);
		return preferences.getBoolean("NotificationsEnabled", true);
	}

	/**
	 * Does nothing while notifications are toggled off; otherwise schedules one alarm that
	 * broadcasts to AlarmReceiver with the text in "alarm_message".
	 */
	public static void addLocalNotification(int seconds, String text)
	{
		if (getNotificationToggle())
		{
			Intent notificationIntent = new Intent(PMActivity.instance, AlarmReceiver.class);
			notificationIntent.putExtra("alarm_message", text);

			// Using notificationCount as the request code gives each alarm its own PendingIntent,
			// so a later alarm does not replace an earlier one.
			PendingIntent contentIntent = PendingIntent.getBroadcast(PMActivity.instance, notificationCount, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

			// Elapsed-realtime time counts from boot, including sleep, and is unaffected by
			// wall-clock changes; 3600 seconds schedules it 3,600,000 ms ahead.
			long futureInMillis = SystemClock.elapsedRealtime() + seconds * 1000;
			AlarmManager alarmManager = (AlarmManager) PMActivity.instance.getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, contentIntent);

			notificationCount++;
		}
	}

	public static boolean isMessageDisplaying()
	{
		return false;
	}

	public static void openURL(String URL)
	{
		// ACTION_VIEW with the parsed URI lets the system choose which app opens it.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
		PMActivity.instance.startActivity(browserIntent);
	}

	public static boolean telemetryEnabled()
	{
		SharedPreferences preferences = PMActivity.instance.getSharedPreferences("ThemeParkSettings", 0);
		// Defaults to true, so events are logged until the user opts out.
		return preferences.getBoolean("telemetryEnabled", true);
	}

	public static int getAccountState()
	{
		// A device login overrides whatever accountState holds.
		if (deviceLoggedIn)
		{
			return ACCOUNT_UDID;
		}
		else
		{
			return accountState;
		}
	}

	public static int getInternetState()
	{
		return internetState;
	}

	public static void checkNetworkStatus()
	{
		checkNetworkStatus(PMActivity.instance);
	}
	public static final int EXPANSION_TP= 1444;
	public static final int OFFICEUPGRADE_TP= 1445;
	public static final int USER_STATUS_TP= 1443;
	public static final int HIRE_FRIEND_TP= 1441;
	public static final int VISIT_FRIEND_TP= 1446;

	//Socal Levels
	public static final int SOCIAL_LEVELGAIN_TP = 1442;

	//THEMEPARK Friend Bonus Invite scheme
	public static final int SUPER_TICKET_TP = 1763;
	public static final int FB_INVITE_TP = 1764;
	public static final int FB_INVITE_ACCEPT = 1765;
	public static final int FB_INVITE_SENT = 1791;

	public static final int TP_FBOOK_CONNECT = 1773;
	public static final int TP_FB_SIGNIN_ERROR = 1774;
	public static final int TP_FBOOK_SIGNOUT = 1775;
	public static final int TP_NBR_OF_FRIENDS = 1776;
	public static final int TP_FBOOK_LOGIN = 1777;
	public static final int TP_FB_STREAM_STORY = 1790;

	public static final int RESET_GAME =70007;

	public static final int THEMEPARK_COLLECT_TIME = 1488;
	/**
	 * Key types passed as key1Type and key2Type to LogEAServer; several event methods use the
	 * matching literals, such as 2 for MTX_SELLID, 14 for SCORE, 15 for ENUMERATION and 21 for
	 * USER_LEVEL_DATA.
	 */
	public static final int EVT_KEYTYPE_GAME_SELLID = 1;
	public static final int EVT_KEYTYPE_MTX_SELLID = 2;
	public static final int EVT_KEYTYPE_MTX_CATEGORY = 3;
	public static final int EVT_KEYTYPE_SCREEN_NAME = 4;
	public static final int EVT_KEYTYPE_EVENT_COUNT = 5;
	public static final int EVT_KEYTYPE_DURATION = 7;
	public static final int EVT_KEYTYPE_FREQUENCY = 8;
	public static final int EVT_KEYTYPE_DMG_SECTION = 11;
	public static final int EVT_KEYTYPE_DMG_CATEGORY = 13;
	public static final int EVT_KEYTYPE_SCORE = 14;
	public static final int EVT_KEYTYPE_ENUMERATION = 15;
	public static final int EVT_KEYTYPE_TICKERID = 16;
	public static final int EVT_KEYTYPE_BANNERID = 17;
	public static final int EVT_KEYTYPE_MESSAGEID = 18;
	public static final int EVT_KEYTYPE_BANNER_POSITION = 19;
	public static final int EVT_KEYTYPE_LANGUAGE = 20;
	public static final int EVT_KEYTYPE_USER_LEVEL_DATA = 21;
	public static final int EVT_KEYTYPE_FIELD_ID = 22;
	public static final int EVT_KEYTYPE_LOGO_MESSAGE_ID = 23;
	public static final int EVT_KEYTYPE_FIELD_TYPE = 24;
	public static final int EVT_KEYTYPE_LAST_EVENT = 25;
	public static final int EVT_KEYTYPE_GAME_PRODUCTID = 12;
	public static final int EVT_KEYTYPE_NONE = 0;
	public static final int EVT_KEYTYPE_FEATURED = 10;

	/**
	 * Manifest meta-data key, fallback and accepted values used by getEnvironment.
	 */
	private static String environmentKey = "easp_environment";
	private static String defaultEnvironment = "live";
	private static String[] environments = {"int", "stage", "live"};
	private static String logTag = "PMiPSP";
}
