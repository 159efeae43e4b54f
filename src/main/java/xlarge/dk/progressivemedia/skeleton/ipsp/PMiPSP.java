/*
 * Bridges the game to the store, login and telemetry services, which it reaches through a
 * same-named class in dk.torlatro.android.ipsp, and to Android services reached through
 * PMActivity.instance. The game calls these static methods to start requests, log events and read
 * settings. Results come back through HandleSPEvent and the Product/Ticker callbacks, which pass
 * them to the iPSPReceiverBase given to Init. Init must run before callbacks arrive, since they
 * all use that receiver. All state is static and shared, and settings persist in the
 * "ThemeParkSettings" preferences file; shutdownJNI and onStartJNI take the handler down and bring
 * it back across activity restarts.
 */
package xlarge.dk.progressivemedia.skeleton.ipsp;

import android.app.Activity;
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

import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.profile.ProfileManager;
import xlarge.dk.progressivemedia.xml.XmlParser;

public class PMiPSP {

    public static final int EVT_KEYTYPE_NONE = 0;
    public static final int EVT_KEYTYPE_GAME_SELLID = 1;
    public static final int EVT_KEYTYPE_MTX_SELLID = 2;
    public static final int EVT_KEYTYPE_MTX_CATEGORY = 3;
    public static final int EVT_KEYTYPE_SCREEN_NAME = 4;
    public static final int EVT_KEYTYPE_EVENT_COUNT = 5;
    public static final int EVT_KEYTYPE_DURATION = 7;
    public static final int EVT_KEYTYPE_FREQUENCY = 8;
    public static final int EVT_KEYTYPE_FEATURED = 10;
    public static final int EVT_KEYTYPE_DMG_SECTION = 11;
    public static final int EVT_KEYTYPE_GAME_PRODUCTID = 12;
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
    public static final int MTX_ITEM_PURCHASED = 0;
    public static final int HIRE_FRIEND_TP = 1441;
    public static final int SOCIAL_LEVELGAIN_TP = 1442;
    public static final int USER_STATUS_TP = 1443;
    public static final int EXPANSION_TP = 1444;
    public static final int OFFICEUPGRADE_TP = 1445;
    public static final int VISIT_FRIEND_TP = 1446;
    public static final int THEMEPARK_COLLECT_TIME = 1488;
    public static final int SUPER_TICKET_TP = 1763;
    public static final int FB_INVITE_TP = 1764;
    public static final int FB_INVITE_ACCEPT = 1765;
    public static final int FB_INVITE_SENT = 1791;
    public static final int TP_FB_SIGNIN_ERROR = 1774;
    public static final int TP_FBOOK_CONNECT = 1773;
    public static final int TP_FBOOK_SIGNOUT = 1775;
    public static final int TP_NBR_OF_FRIENDS = 1776;
    public static final int TP_FBOOK_LOGIN = 1777;
    public static final int TP_FB_STREAM_STORY = 1790;
    public static final int RESET_GAME = 70007;
    /**
     * *****************************************
     * LOAD NATIVE LIB
     * *******************************************
     */
    static {
        // Runs when the class is first initialised, so a missing library surfaces as an
        // UnsatisfiedLinkError on first use of any member.
        System.loadLibrary("EASPStoreUIExample");
    }
    private static String mayhemSessionKey = "";
    private static String userId = null;
    private static String mayhemId = "YOUR_MAYHEM_ID";
    private static boolean enabledFlag = true;
    private static boolean userSignedIn = false;
    private static boolean autoLoginPending = false;
    private static boolean unusedFlag = false;
    private static boolean deviceLoggedIn = false;
    private static boolean purchaseInProgress = false;
    private static boolean downloadInProgress = false;
    /**
     * Set at the end of Init and by onStartJNI and cleared by shutdownJNI; Update forwards the
     * per-frame tick only while this is true.
     */
    public static boolean initialised = false;
    /**
     * Reported by getAccountState only while deviceLoggedIn is false; HandleSPEvent moves it to
     * ACCOUNT_ORIGIN and LogOut back to ACCOUNT_NOT_SIGNED_IN.
     */
    private static int accountState = PMiPSP.ACCOUNT_NOT_SIGNED_IN;
    public static final int ACCOUNT_UNINIT = 0;
    public static final int ACCOUNT_SERVER_UNAVAILABLE = 1;
    public static final int ACCOUNT_NOT_SIGNED_IN = 2;
    public static final int ACCOUNT_UDID = 3;
    public static final int ACCOUNT_ORIGIN = 4;
    /**
     * Stays INTERNETSTATE_UNKNOWN until Init or checkNetworkStatus has classified the active
     * network.
     */
    public static int internetState = PMiPSP.INTERNETSTATE_UNKNOWN;
    public static final int INTERNETSTATE_NONE = 0;
    public static final int INTERNETSTATE_WWAN = 1;
    public static final int INTERNETSTATE_WIFI = 2;
    public static final int INTERNETSTATE_UNKNOWN = -1;
    /**
     * Records the item of the most recent DownloadItem call; the in-progress flags beside it are
     * cleared by download events 17 and 18.
     */
    private static int downloadItemId = -1;
    /**
     * Set by shutdownJNI so that onStartJNI knows it must register the handler again.
     */
    public static boolean easpJNIDestroyed = false;
    /**
     * Size of the placeholder friend list built by GetFriends; AddFriend and RemoveFriend change
     * it by one.
     */
    private static int friendCount = 1;
    /**
     * Request id of the outstanding all-items store request, or -1 when none is pending;
     * GetAllStoreItems uses it to throttle and onAllItemsResult resets it.
     */
    private static int allItemsRequestId = -1;
    private static long lastStoreRequestTime = 0;
    /**
     * Holds KeyedValue entries pairing each returned request id with a label; queueRequest appends
     * and getLastRequest reads the newest entry.
     */
    private static ObjectList requestQueue = new ObjectList();
    private static int pendingRequestId = -1;
    /**
     * Next request code for a notification alarm; also the upper bound cancelLocalNotifications
     * loops to, and lives only in memory.
     */
    private static int notificationCount = 0;
    /**
     * PRIVATE
     */
    private static PendingRequest primaryStore = null;
    private static PendingRequest secondaryStore = null;
    private static iPSPReceiverBase receiver;
    public static final int TICKER_MAINMENU = 1;
    public static final int TICKER_STORE = 2;

    /**
     * Classifies the network, registers the handler, re-applies the stored telemetry choice and
     * then compares the saved app version with the installed one. It logs one launch event: 10002
     * plus NotifyGameFirstRun when no version was saved, 10003 when the version differs, and 10000
     * otherwise. initialised is set last, so Update does nothing until all of this has finished.
     */
    public static void Init(iPSPReceiverBase receiver, String autoLoginState, boolean testEnv) {
        PMiPSP.receiver = receiver;

        ConnectivityManager connectivityManager =
                (ConnectivityManager) PMActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Same classification as checkNetworkStatus: Wi-Fi and Ethernet count as Wi-Fi, any other
        // active type as WWAN, and no active network as none.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_ETHERNET:
                    internetState = INTERNETSTATE_WIFI;
                    break;
                default:
                    internetState = INTERNETSTATE_WWAN;
                    break;
            }
        } else {
            internetState = INTERNETSTATE_NONE;
        }

        // Marked before registration so the flag is already set when the auto-login started by
        // registration reports back.
        autoLoginPending = true;

        dk.torlatro.android.ipsp.PMiPSP.registerHandler("xlarge/", getEnvironment(), "YOUR_GAME_CLIENT_ID", true,
                PMActivity.instance.getVersionName(), testEnv);
        
        // Reads the stored choice (default true) and writes it back, which also hands it to the
        // platform class once the handler exists.
        enableTelemetry(telemetryEnabled());

        String storedVersion;
        String currentVersion;

        storedVersion = loadAppVersion();
        try {
            PackageManager manager = PMActivity.instance.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(
                    PMActivity.instance.getPackageName(), 0);
            // versionName can be null when the manifest declares none, which leads to the null
            // branch below.
            currentVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("tag", e.getMessage());
            currentVersion = "0.0.0";
        }

        // A null stored version means no version was ever saved, which is treated as a first run
        // as long as the installed version is known.
        if ((storedVersion == null) || (currentVersion == null)) {
            if (currentVersion != null) {
                saveAppVersion(currentVersion);
                LogEAServer(10002, 0, null, 0, null);
                PMiPSP.receiver.NotifyGameFirstRun();
            } else {
                // With no installed version name nothing is saved, so the next launch takes this
                // same path again.
                LogEAServer(10000, 0, null, 0, null);
            }
        } else {
            // Each dot becomes a zero before parsing, e.g. "1.2.3" -> 10203. Version names that
            // do not parse this way are compared as plain strings instead.
            int storedVersionInt;
            int currentVersionInt;
            try {
                storedVersionInt = Integer.parseInt(storedVersion.replace('.', '0'));
                currentVersionInt = Integer.parseInt(currentVersion.replace('.', '0'));
            } catch (NumberFormatException e) {
                // Fallback keeps only equality: identical strings give 0 and 0, e.g. "1.2b" both
                // times logs 10000, while any difference gives -1 and 0 and logs an update.
                storedVersionInt = storedVersion.equals(currentVersion) ? 0 : -1;
                currentVersionInt = 0;
            }
            // Only inequality is tested, so installing an older version is logged and saved the
            // same way as an upgrade.
            if (currentVersionInt != storedVersionInt) {
                saveAppVersion(currentVersion);
                LogEAServer(10003, 0, null, 0, null);
            } else {
                LogEAServer(10000, 0, null, 0, null);
            }
        }
        initialised = true;
    }

    /**
     * Defaults to the live environment if none valid is found in the Manifest meta-data for the easp environment.
     * */
    private static String environmentKey = "easp_environment";
    private static String defaultEnvironment = "live";

    private static String logTag = "PMiPSP";

    /**
     * Accepts only "int", "stage" or "live" from the manifest meta-data; a missing key yields
     * null, which matches none of them, so it falls back to "live".
     */
    private static String getEnvironment() {
        // Only a log line; the lookup below runs either way and the validity check decides the
        // result.
        if (!manifestHasMetaData(environmentKey)) {
            Log.i(logTag, "EASP Environment missing from AndroidManifest for key: " + environmentKey);
        }

        String env = getManifestMetaDataAsString(environmentKey, null);

        String[] environments = new String[] { "int", "stage", "live" };
        boolean isValid = false;

        // check that the environment in the manifest is valid, if not then
        // log the error and default to
        // live environment.
        for (int i = 0; i < environments.length; i++) {
            if (environments[i].equals(env)) {
                isValid = true;
            }
        }

        if (!isValid) {
            Log.e(logTag, "EASP environment in AndroidManifest is not valid: "
                    + " \"" + env + "\" Defaulting to " + defaultEnvironment);
            env = defaultEnvironment;
        }

        Log.i(logTag, "** EASP Environment: " + "\"" + env + "\"" + "**");

        return env;
    }

    /**
     * Native interface
     */
    public static void onStartJNI() {

        // this flag is set when jni is shutdown so we know when to reload it.
        if (easpJNIDestroyed) {
            easpJNIDestroyed = false;
            dk.torlatro.android.ipsp.PMiPSP.registerHandler("xlarge/", getEnvironment(), "YOUR_GAME_CLIENT_ID", true,
                    PMActivity.instance.getVersionName(), false);
            initialised = true;
        }
    }

    public static void onWindowFocusChangedJNI(boolean onFocus) {
        dk.torlatro.android.ipsp.PMiPSP.onWindowFocusChangedJNI(onFocus);
    }

    public static void onPauseJNI() {
        dk.torlatro.android.ipsp.PMiPSP.onPauseJNI();
    }

    public static void onResumeJNI() {
        dk.torlatro.android.ipsp.PMiPSP.onResumeJNI();
    }

    public static void onStopJNI() {
        dk.torlatro.android.ipsp.PMiPSP.onStopJNI();
    }

    public static void shutdownJNI() {

        // Logged before the platform shutdown call and while telemetry gating still applies.
        LogEAServer(20000, 0, null, 0, null);

        dk.torlatro.android.ipsp.PMiPSP.shutdownJNI();
        easpJNIDestroyed = true;
        initialised = false;
    }

    public static void Update() {
        if (initialised) { // JNI is initialised
            dk.torlatro.android.ipsp.PMiPSP.onUpdate();
        }
    }

    /**
     * Rebuilds and redelivers the whole placeholder list instead of adding one entry.
     */
    public static void AddFriend() {
        friendCount++;
        GetFriends();
    }

    public static void CacheFriendInvite(String SocialNetworkId) {
    }

    /*
     * Devicelogin
     */
    public static boolean DeviceLogin() {
        boolean result = true;

        String mayhemid = dk.torlatro.android.ipsp.PMiPSP.GetMayhemUserId();
        if (mayhemid != null && !mayhemid.equals("")) {
            mayhemId = mayhemid;
            mayhemSessionKey = dk.torlatro.android.ipsp.PMiPSP.GetMayhemSessionKey();
            deviceLoggedIn = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Clears only the enabled flag, so a later EnableAppRateDialog can turn the dialog back on.
     */
    public static void DisableAppRateDialog() {
        SharedPreferences storage = PMActivity.instance.getSharedPreferences("ThemeParkSettings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = storage.edit();
        ed.putBoolean("appRaterEnabled", false);
        ed.commit();
    }

    /**
     * The enabled flag defaults to false, so the dialog shows only after EnableAppRateDialog has
     * stored true.
     */
    public static void DisplayAppRater(String title, String headline, String yes, String no) {
        SharedPreferences storage = PMActivity.instance.getSharedPreferences("ThemeParkSettings", Activity.MODE_PRIVATE);
        boolean enabled = storage.getBoolean("appRaterEnabled", false);
        if (enabled) {
            receiver.createAppRaterDialog(title, headline, yes, no);
        }
    }

    /**
     * Flags stay set until HandleSPEvent receives event 17 or 18.
     */
    public static void DownloadItem(int itemId) {
        downloadInProgress = true;
        downloadItemId = itemId;
        queueRequest(dk.torlatro.android.ipsp.PMiPSP.DownloadMTXItem(itemId), "DownloadMTXItem");
    }

    /**
     * Has no effect once PermanantlyDisableAppRateDialog has stored appRaterKilled.
     */
    public static void EnableAppRateDialog() {
        SharedPreferences storage = PMActivity.instance.getSharedPreferences("ThemeParkSettings", Activity.MODE_PRIVATE);
        boolean disabledForever = storage.getBoolean("appRaterKilled", false);
        if (!disabledForever) {
            SharedPreferences.Editor ed = storage.edit();
            ed.putBoolean("appRaterEnabled", true);
            ed.commit();
        }
    }

    public static void EventConnectivityError(String event, String argString) {
    }

    public static void EventCustom(int eventId, int keyType1, String keyValue1, int keyType2, String keyValue2) {
        LogEAServer(eventId, keyType1, keyValue1, keyType2, keyValue2);
    }

    /**
     * The amount is sent as a string under the score key type, with argString as an enumeration
     * value.
     */
    public static void EventEarnedFreeCredits(int amount, String argString) {
        LogEAServer(40011, EVT_KEYTYPE_SCORE, "" + amount,
                EVT_KEYTYPE_ENUMERATION, argString);
    }

    public static void EventEarnedPaidCredits(int amount, String argString) {
        LogEAServer(40012, EVT_KEYTYPE_SCORE, "" + amount,
                EVT_KEYTYPE_ENUMERATION, argString);
    }

    public static void EventGameplayError(String aString, String argString) {
    }

    /**
     * Sends two events that share the level as their second key, one with the free balance and one
     * with the paid balance.
     */
    public static void EventLevelUp(int level, int free_balance, int paid_balance) {
        LogEAServer(40028, EVT_KEYTYPE_SCORE, "" + free_balance,
                EVT_KEYTYPE_USER_LEVEL_DATA, "" + level);
        LogEAServer(40029, EVT_KEYTYPE_SCORE, "" + paid_balance,
                EVT_KEYTYPE_USER_LEVEL_DATA, "" + level);
    }

    public static void EventLevelUpTime(int time, int free_time, int paid_time) {
        LogEAServer(70005, EVT_KEYTYPE_DURATION, "" + time,
                EVT_KEYTYPE_USER_LEVEL_DATA, "" + paid_time);
        LogEAServer(70006, EVT_KEYTYPE_DURATION, "" + free_time,
                EVT_KEYTYPE_USER_LEVEL_DATA, "" + paid_time);
    }

    /**
     * Sends two events: one pairs the amount with the type, the other pairs the type with the id
     * as level data.
     */
    public static void EventSpentFreeCredits(int amount, String type, int id) {
        LogEAServer(40020, EVT_KEYTYPE_SCORE, "" + amount,
                EVT_KEYTYPE_ENUMERATION, type);
        LogEAServer(40021, EVT_KEYTYPE_ENUMERATION, type,
                EVT_KEYTYPE_USER_LEVEL_DATA, id + "");
    }

    public static void EventSpentPaidCredits(int amount, String type, int id) {
        LogEAServer(40018, EVT_KEYTYPE_SCORE, "" + amount,
                EVT_KEYTYPE_ENUMERATION, type);
        LogEAServer(40019, EVT_KEYTYPE_ENUMERATION, type,
                EVT_KEYTYPE_USER_LEVEL_DATA, id + "");
    }

    public static void EventStartingBalance(int free_balance, int paid_balance) {
        LogEAServer(40022, EVT_KEYTYPE_SCORE, "" + free_balance,
                EVT_KEYTYPE_SCORE, "" + paid_balance);
    }

    public static void EventStartingXP(int level, int xp) {
        LogEAServer(70010, EVT_KEYTYPE_SCORE, "" + xp,
                EVT_KEYTYPE_USER_LEVEL_DATA, "" + level);
    }

    public static void EventTrophyUnlocked(String trophy, int xp) {
        LogEAServer(70007, EVT_KEYTYPE_ENUMERATION, trophy,
                EVT_KEYTYPE_USER_LEVEL_DATA, "" + xp);
    }

    public static void EventTutorialFunnel(String step) {
        LogEAServer(60004, EVT_KEYTYPE_ENUMERATION, "Intro Tutorial",
                EVT_KEYTYPE_ENUMERATION, step);
    }

    public static void EventVisitedStore(String reason, String storeType) {
        LogEAServer(40017, EVT_KEYTYPE_ENUMERATION, reason,
                EVT_KEYTYPE_ENUMERATION, storeType);
    }

    public static void EventXPGained(int amount, String type, int xp) {
        LogEAServer(70008, EVT_KEYTYPE_SCORE, "" + amount,
                EVT_KEYTYPE_ENUMERATION, type);
        LogEAServer(70009, EVT_KEYTYPE_ENUMERATION, type,
                EVT_KEYTYPE_USER_LEVEL_DATA, "" + xp);
    }

    public static boolean FBLikeDialogEnabled() {
        return false;
    }

    public static void PermanantlyDisableFBLikeDialog() {
    }

    /**
     * Throttles the all-items store request, measuring elapsed time in milliseconds against 60000.
     * With a request sent at t=0 and no result yet, a call at 30 s returns false; a call at 61 s
     * cancels the old request id and queues a new one. Once events 13, 14 or 26 have reset
     * allItemsRequestId to -1, the next call sends straight away.
     */
    public static boolean GetAllStoreItems() {
        boolean sent = false;
        long secondsAgo = System.currentTimeMillis() - lastStoreRequestTime;
        if (allItemsRequestId == -1 || secondsAgo > 1 * 60 * 1000) {// one minute
            if (allItemsRequestId != -1) {
                dk.torlatro.android.ipsp.PMiPSP.CancelRequest(allItemsRequestId);
                allItemsRequestId = -1;
            }
            lastStoreRequestTime = System.currentTimeMillis();
            queueRequest(dk.torlatro.android.ipsp.PMiPSP.GetAllMTXItems(), "GetAllMTXItems");
            // queueRequest has just pushed, so getLastRequest returns the entry for this request
            // and is not null here.
            pendingRequestId = getLastRequest().index;
            allItemsRequestId = getLastRequest().index;
            sent = true;
        }
        return sent;
    }

    public static String[] GetCachedFriendInvites() {
        return null;
    }

    public static String GetDeviceID() {
        return "anandroid";
    }

    /**
     * Builds friendCount placeholder users with ids counted from zero and names counted from one;
     * a count of 2 gives "Friend 1"/"0" and "Friend 2"/"1", all with avatar 1306, and passes the
     * whole array to the receiver.
     */
    public static void GetFriends() {
        EASocialUser temp[] = new EASocialUser[friendCount];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = new EASocialUser();
            temp[i].isFriend = true;
            temp[i].is_app_user = true;
            temp[i].username = "Friend " + (i + 1);
            temp[i].displayname = "Friend " + (i + 1);
            temp[i].nucleusId = "Friend " + (i + 1);
            temp[i].mayhemId = "" + i;
            temp[i].avatar = 1306;
        }
        receiver.GotFriendsList(temp);
    }

    public static String GetMayhemBaseURL() {
        return dk.torlatro.android.ipsp.PMiPSP.GetMayhemURL();
    }

    public static String GetMayhemID() {
        return mayhemId;
    }

    /**
     * Appends the game path to the platform's base URL, which GetMayhemBaseURL returns unchanged.
     */
    public static String GetMayhemURL() {
        return dk.torlatro.android.ipsp.PMiPSP.GetMayhemURL() + "/mh/games/themepark/";
    }

    public static String GetOfflineMayhemID() {
        return ProfileManager.getActiveProfileName();
    }

    /**
     * Returns null unless DeviceLogin has succeeded and no Origin login has since cleared
     * deviceLoggedIn; otherwise it refreshes the cached session key from the platform.
     */
    public static String GetSessionID() {
        String result = null;
        if (deviceLoggedIn) {
            result = dk.torlatro.android.ipsp.PMiPSP.GetMayhemSessionKey();
            mayhemSessionKey = result;
        }
        return result;
    }

    public static void GetStoreBadgeCount() {
        queueRequest(dk.torlatro.android.ipsp.PMiPSP.GetMTXStoreBadgesCount(), "GetMTXStoreBadgesCount");
    }

    public static String GetUserID() {
        return ProfileManager.getActiveProfileName();
    }

    public static String GetUsername() {
        return ProfileManager.getToken();
    }

    /**
     * Dispatches platform event codes to the receiver and updates the login, purchase and download
     * flags. For events 37 and 23 the error argument carries a payload, the badge count or a sell
     * id, rather than an error.
     */
    public static void HandleSPEvent(int spEvent, int EventContext, int error) {
        switch (spEvent) {
            case 217: { // logged in
                // Events 217 and 218 are handled the same way: an Origin login wins and clears any
                // device login; otherwise a device login is tried, and the receiver hears nothing
                // if that fails too.
                if (dk.torlatro.android.ipsp.PMiPSP.IsLoggedIn()) {
                    deviceLoggedIn = false;
                    accountState = ACCOUNT_ORIGIN;
                    receiver.UserLoggedIn();
                } else {
                    if (DeviceLogin()) {
                        receiver.UserLoggedIn();
                    }
                }
            }
                break;
            case 219: { // auto login failed
                if (dk.torlatro.android.ipsp.PMiPSP.IsLoggedIn() == false) {
                    receiver.AutoLoginFail();
                }
            }
                break;
            case 218: { // logged in, falling back to the device login
                if (dk.torlatro.android.ipsp.PMiPSP.IsLoggedIn()) {
                    deviceLoggedIn = false;
                    accountState = ACCOUNT_ORIGIN;
                    receiver.UserLoggedIn();
                } else {
                    if (DeviceLogin()) {
                        receiver.UserLoggedIn();
                    }
                }
            }
                break;
            case 22: { // purchase started
                purchaseInProgress = true;
            }
                break;
            case 17: { // download finished
                downloadInProgress = false;
                purchaseInProgress = false;
            }
                break;
            case 18: { // download failed
                receiver.Error(StringTable.getString(2228228), false);
                receiver.DownloadFailed();

                downloadInProgress = false;
                purchaseInProgress = false;
            }
                break;
            case 24: { // purchase failed
                // The error value only picks which string-table message is shown; any code other
                // than these two gets the third message.
                if (error == -3333) {
                    receiver.Error(StringTable.getString(2228225), false);
                } else if (error == -4444) {
                    receiver.Error(StringTable.getString(2228226), false);
                } else {
                    receiver.Error(StringTable.getString(2228227), false);
                }
                receiver.PurchaseFailed();
                purchaseInProgress = false;
            }
                break;
            case 13: { // store items received
                // Event 13 counts as success and 14 or 26 as failure; either clears
                // allItemsRequestId, so GetAllStoreItems may send again at once.
                onAllItemsResult(true);
            }
                break;
            case 14:
            case 26: { // store items request failed
                onAllItemsResult(false);
            }
                break;

            case 52: {
                receiver.ServerUnavailable();

            }
                break;

            case 39: {
                receiver.MoreGamesExit();
            }
                break;
            case 37: { // store badge count
                // Zero or negative counts are dropped, so the receiver is told only when there is
                // a badge to show.
                if (error > 0) {
                    receiver.GotStoreBadgeCount(error);
                }
            }
                break;

            // build slot store
            case 23: {
                LogEAServer(40006, EVT_KEYTYPE_MTX_SELLID, "" + error,
                        EVT_KEYTYPE_MTX_CATEGORY, "Build Slot Store");
            }
                break;

        }
    }

    public static void HideOriginUI() {
    }

    public static void IAMCancelPressed() {
        dk.torlatro.android.ipsp.PMiPSP.IAMCancelPressed();
    }

    public static void IAMOKPressed() {
        dk.torlatro.android.ipsp.PMiPSP.IAMOKPressed();
    }

    public static boolean IsLoggingIn() {
        return dk.torlatro.android.ipsp.PMiPSP.IsLoggingIn();
    }

    /**
     * Reads the stored telemetry preference on each call and drops the event while it is false.
     */
    public static void LogEAServer(int eventId, int keyType1, String keyValue1, int keyType2, String keyValue2) {
        if (telemetryEnabled()) {
            dk.torlatro.android.ipsp.PMiPSP.LogEAServer(eventId, keyType1, keyValue1, keyType2, keyValue2);
        }
    }

    /**
     * Changes only accountState; while deviceLoggedIn is set, getAccountState still reports
     * ACCOUNT_UDID.
     */
    public static void LogOut() {
        accountState = ACCOUNT_NOT_SIGNED_IN;
    }

    public static void PermanantlyDisableAppRateDialog() {
        SharedPreferences storage = PMActivity.instance.getSharedPreferences("ThemeParkSettings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = storage.edit();
        ed.putBoolean("appRaterKilled", true);
        ed.commit();
    }

    public static void PostNewsItem(String updatedHead, String updatedBody, String pickedImage, String link, String linkHead,
            String linkDesc, String linkSrc) {
    }

    public static void ProductDownloaded(int productId, String ocdString) {
        receiver.ItemDownloaded(productId, ocdString);
    }

    public static void ProductPurchased(int itemId, boolean success, String status, String message) {
        receiver.PurchaseItemDone(itemId, status, message);
    }

    public static void ProductReceived(EAGameItem items[]) {
        receiver.AvailableItemsDownloaded(items);
    }

    /**
     * Free items go straight to the receiver with no telemetry and no platform request; paid items
     * log event 40003 with the sell id and then queue the purchase.
     */
    public static void PurchaseItem(EAGameItem item) {
        if (item.freeItem) {
            receiver.PurchaseFreeItem(item);
        } else {
            int sellId = item.sellID;
            LogEAServer(40003, EVT_KEYTYPE_MTX_SELLID, sellId + "",
                    EVT_KEYTYPE_ENUMERATION, "IAP Menu");
            queueRequest(dk.torlatro.android.ipsp.PMiPSP.PurchaseMTXItem(sellId), "PurchaseMTXItem");
        }
    }

    public static void ReceivedIAMessage(String messageType, String messageId, String messageHeader, String messageText,
            String universalLink) {
        receiver.ReceivedIAM(messageType, messageId, messageHeader, messageText, universalLink);
    }

    public static void RemoveFriend() {
        friendCount--;
        GetFriends();
    }

    public static void RetryAutoLogin() {
        autoLoginPending = true;
        dk.torlatro.android.ipsp.PMiPSP.RetryAutoLogin();
    }

    public static void ShowLogin() {
    }

    public static void ShowMoreGames() {
    }

    public static void ShowOriginUI(int originId) {
    }

    public static void ShutDown() {
    }

    public static void TickerReceived(EATicker tickers[]) {
        receiver.TickersLoaded(tickers);
    }

    public static void TriggerMessage(String messageId) {
    }

    public static void UpdateLastLoggedInDate() {
    }

    /**
     * Returns the most recently queued entry, or null when nothing has been queued yet.
     */
    private static KeyedValue getLastRequest() {
        KeyedValue kv = null;
        if (requestQueue.size() > 0) {
            kv = (KeyedValue) requestQueue.get((requestQueue.size() - 1));
        }
        return kv;
    }

    /**
     * The id returned by the platform call becomes the entry's index, which GetAllStoreItems later
     * uses to cancel that request.
     */
    private static void queueRequest(int id, String name) {
        KeyedValue kv = new KeyedValue();
        kv.index = id;
        kv.label = name;
        requestQueue.push(kv);
    }

    /**
     * Shows the failure message through receiver.Error with its flag set to true, unlike the other
     * errors in this class.
     */
    private static void onAllItemsResult(boolean completed) {
        allItemsRequestId = -1;
        if (!completed) {
            receiver.Error(StringTable.getString(2228224), true);
        }
    }

    /**
     * Schedules a broadcast to AlarmReceiver carrying the text, measured on the elapsed-realtime
     * clock and waking the device; 3600 seconds gives now plus 3600000 ms. The product is computed
     * in int, so secondsFromNow must stay at or below 2147483. Turning the toggle off only stops
     * new alarms, not ones already set.
     */
    public static void addLocalNotification(int secondsFromNow, String text) {
        // Only add notification if the toggle is on
        if (getNotificationToggle()) {
            Intent notificationIntent = new Intent(PMActivity.instance, AlarmReceiver.class);
            notificationIntent.putExtra("alarm_message", text);
            // Each call uses the current count as its request code, so earlier alarms are not
            // replaced; FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same code.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(PMActivity.instance, notificationCount, notificationIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            long futureInMilis = SystemClock.elapsedRealtime() + (secondsFromNow * 1000);
            AlarmManager alarmManager = (AlarmManager) PMActivity.instance
                    .getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMilis, pendingIntent);

            // Increment the notification count.  This is used to make sure every notification has a unique int id. 
            notificationCount++;
        }
    }

    public static void cacheItemPurchasePrice(float price, String itemId) {
    }

    /**
     * Alarms are found again by rebuilding PendingIntents for the same component with request
     * codes 0 to notificationCount-1. Intent matching ignores extras, so leaving out the message
     * text still matches the intents created by addLocalNotification.
     */
    public static void cancelLocalNotifications() {
        // Clear all pending alarms 
        Intent notificationIntent = new Intent(PMActivity.instance, AlarmReceiver.class);
        AlarmManager alarmManager = (AlarmManager) PMActivity.instance.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < notificationCount; i++) {
            PendingIntent pIntent = PendingIntent.getBroadcast(PMActivity.instance, i, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                // Each cancel is wrapped on its own, so one failure does not stop the remaining
                // codes from being cancelled.
                alarmManager.cancel(pIntent);
            }
            catch (Exception e) {
            }
        }

        // Reset the count to 0
        notificationCount = 0;

        // Remove all pending notifications from the tray
        ((NotificationManager) PMActivity.instance.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancelAll();
    }

    public static void checkNetworkStatus() {
        checkNetworkStatus(PMActivity.instance);
    }

    /**
     * Takes a context so it can be called where PMActivity.instance is not wanted; the result goes
     * into the shared internetState that getInternetState returns.
     */
    public static void checkNetworkStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_ETHERNET:
                    internetState = INTERNETSTATE_WIFI;
                    break;
                default:
                    internetState = INTERNETSTATE_WWAN;
                    break;
            }
        } else {
            internetState = INTERNETSTATE_NONE;
        }
    }

    /**
     * Persists the choice first and then passes it to the platform class, so LogEAServer and the
     * platform layer agree.
     */
    public static void enableTelemetry(boolean enabled) {
        SharedPreferences storage = PMActivity.instance.getSharedPreferences("ThemeParkSettings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = storage.edit();
        ed.putBoolean("telemetryEnabled", enabled);
        ed.commit();
        dk.torlatro.android.ipsp.PMiPSP.enableTelemetry(enabled);
    }

    public static void fbLogOut() {
    }

    public static void fbLogin() {
    }

    public static void gameCenterNotification(String title, String message) {
    }

    /**
     * A device login takes precedence over whatever accountState holds.
     */
    public static int getAccountState() {
        return deviceLoggedIn ? ACCOUNT_UDID : accountState;
    }

    public static int getAppLaunchCount() {
        return 1;
    }

    /**
     * Returns null when the XML has no error node. Otherwise the code is left-padded with zeros to
     * three digits and joined with the field attribute, or the type attribute when field is empty,
     * or "Meh" when both are empty: code "5" with field "email" gives "005: email".
     */
    static public String getError(String eXml) {
        XmlParser xml = new XmlParser(eXml);
        xml = XmlParser.findNode(xml, "error");
        if (xml != null) {
            String code = xml.getAttribute("code");
            if (code.length() != 0) {
                int i = Integer.parseInt(code);
            }
            // An empty code becomes "000"; codes of three or more digits are left as they are.
            while (code.length() < 3) {
                code = "0" + code;
            }
            String field = xml.getAttribute("field");
            if ((field == null) || (field.equals(""))) {
                field = xml.getAttribute("type");
            }

            String s = "Error Code: " + code + "\nReason: " + field;
            s = code + ": " + ((field == null) || (field.equals("")) ? "Meh" : field);
            return s;
        }
        return null;
    }

    public static void getFBUserAvatar(EAFacebookUser user, int id) {

    }

    public static void getFacebookFriends() {
    }

    public static void getIAMessage() {
        queueRequest(dk.torlatro.android.ipsp.PMiPSP.GetIAMessage(), "GetMessage");
    }

    public static int getInternetState() {
        return internetState;
    }

    /**
     * Get a string value from the Android Manifest metadata with the specified key
     * 
     * */
    public static String getManifestMetaDataAsString(String key, String def) {
        // The default is returned if the package lookup fails or there is no meta-data. A key
        // that is not present gives null, not the default.
        String s = def;

        try {
            PackageManager pm = null;
            pm = PMActivity.instance.getPackageManager();

            ApplicationInfo appInfo = null;
            appInfo = pm.getApplicationInfo(PMActivity.instance.getPackageName(),
                    PackageManager.GET_META_DATA);

            Bundle bundle = appInfo.metaData;
            // metaData is null when the manifest has no meta-data at all.
            if (bundle != null)
                s = bundle.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "Cannot read value in manifest for key:" + key);
        }

        return s;
    }

    public static boolean getNotificationToggle() {
        SharedPreferences storage = PMActivity.instance.getSharedPreferences("ThemeParkSettings", Activity.MODE_PRIVATE);
        return storage.getBoolean("NotificationsEnabled", true);
    }

    /**
     * Queues two requests, main-menu and store, under the same label, so the queue entries differ
     * only by id.
     */
    public static void getTickers() {
        queueRequest(dk.torlatro.android.ipsp.PMiPSP.GetTickers(TICKER_MAINMENU), "GetTickers");
        queueRequest(dk.torlatro.android.ipsp.PMiPSP.GetTickers(TICKER_STORE), "GetTickers");
    }

    public static int getTimeSinceLastLogin() {
        return 0;
    }

    public static boolean hasLikedThemePark(int id) {
        return false;
    }

    public static boolean isGameCenterNotificationUp() {
        return false;
    }

    public static boolean isHostActive() {
        return true;
    }

    public static boolean isMessageDisplaying() {
        return false;
    }

    public static boolean isSignedInToFacebook() {
        return ProfileManager.isReady();
    }

    public static void likeThemePark() {

    }

    /**
     * Null means no version has been saved yet, which Init treats as a first run.
     */
    static public String loadAppVersion() {
        SharedPreferences storage = PMActivity.instance.getSharedPreferences("ThemeParkSettings", Activity.MODE_PRIVATE);
        return storage.getString("appVersion", null);
    }

    public static void loadFromNotification() {
        LogEAServer(10001, 0, null, 0, null);
    }

    /**
     * Check if the manifest has the specified metadata. Returns true if the information is found in the manifest,
     * false otherwise
     * 
     * */
    public static boolean manifestHasMetaData(String key) {
        // Only containsKey is checked, so a key present with any value type, or no value, counts
        // as found.
        boolean b = false;

        try {
            final PackageManager pm = PMActivity.instance.getPackageManager();
            final ApplicationInfo appInfo = pm.getApplicationInfo(PMActivity.instance.getPackageName(),
                    PackageManager.GET_META_DATA);
            final Bundle bundle = appInfo.metaData;
            // metaData is null when the manifest has no meta-data at all.
            if (bundle != null && bundle.containsKey(key)) {
                b = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "Cannot read manifest for key:" + key);
            e.printStackTrace();
        }

        return b;
    }

    /**
     * Reports true only on the first call after ProfileManager becomes ready, and tells the
     * receiver at that moment; nothing in this class clears userSignedIn, so later calls return
     * false.
     */
    public static boolean signedInThisFrame() {
        boolean result = false;
        if (!userSignedIn) {
            if (ProfileManager.isReady()) {
                result = true;
                userSignedIn = true;

                receiver.UserLoggedIn();
            }
        }
        return result;

    }

    /**
     * Defaults to true, so telemetry is on until enableTelemetry stores false.
     */
    public static boolean telemetryEnabled() {
        SharedPreferences storage = PMActivity.instance.getSharedPreferences("ThemeParkSettings", Activity.MODE_PRIVATE);
        return storage.getBoolean("telemetryEnabled", true);
    }

    public static void openOriginWindow() {
    }

    /**
     * startActivity throws ActivityNotFoundException when no installed app can view the URI.
     */
    public static void openURL(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PMActivity.instance.startActivity(i);
    }

    public static void publishToFriendWall(String friendUserId, String storyId, String param, int type) {
    }

    public static void publishToMyWall(String storyId, String param) {
    }

    /**
     * commit writes synchronously, so the saved version is on disk before Init goes on to log the
     * launch event.
     */
    public static void saveAppVersion(String version) {
        SharedPreferences storage = PMActivity.instance.getSharedPreferences("ThemeParkSettings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = storage.edit();
        ed.putString("appVersion", version);
        ed.commit();
    }

    /**
     * Read back by getNotificationToggle, which defaults to true when nothing has been saved.
     */
    public static void saveNotificationToggle(boolean enabled) {
        SharedPreferences storage = PMActivity.instance.getSharedPreferences("ThemeParkSettings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = storage.edit();
        ed.putBoolean("NotificationsEnabled", enabled);
        ed.commit();
    }

}
