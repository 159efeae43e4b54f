/*
 * Adapts the static API of dk.torlatro.android.ipsp.PMiPSP for the game and reports results to an
 * iPSPReceiverBase held in springboard. Init stores that receiver, registers the handler for an
 * environment read from the manifest and logs a launch event chosen by comparing the saved and
 * installed version names. HandleSPEvent turns event codes into login and purchase flag changes
 * and springboard calls, and the result callbacks pass their data on to springboard. Ids returned
 * by outgoing requests are pushed onto pendingQueue. Settings persist in the "ThemeParkSettings"
 * shared preferences, and Init must run before anything that reaches springboard.
 */
package large.dk.progressivemedia.skeleton.ipsp;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import dk.torlatro.android.AlarmReceiver;
import dk.torlatro.android.PMActivity;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.engine.social.SocialManager;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.xml.XmlParser;


public class PMiPSP 
{
	
	static {
		// Runs once, when the class is first initialised; if the library cannot be found,
		// System.loadLibrary throws UnsatisfiedLinkError and the class fails to initialise.
		System.loadLibrary( "EASPStoreUIExample");
	}

//#############LOCAL VARS#############
	private static iPSPReceiverBase springboard;
	/**
	 * Refreshed by DeviceLogin and by GetSessionID whenever a device login is active.
	 */
	private static String sessionKey = "";
	private static String mayhemUserId = null;
	/**
	 * Returned by GetMayhemID; DeviceLogin replaces this initial value with the remote user id
	 * once one is available.
	 */
	private static String mayhemId = "MAYHEM_ID_PLACEHOLDER";
	
	private static boolean autoLoginAllowed = true;
	private static boolean signedInNotified = false;
	private static boolean handlerRegistered = false;
	private static boolean storeLoginPending = false;
	/**
	 * Set by a successful DeviceLogin and cleared when HandleSPEvent sees the other class report a
	 * login; while set it overrides accountState in getAccountState and lets GetSessionID fetch a
	 * key.
	 */
	private static boolean deviceLoggedIn = false;
	
	
	/**
	 * Set by event 22 and cleared by events 17, 18 and 24.
	 */
	private static boolean purchasePending = false;
	/**
	 * Set by DownloadItem and cleared by events 17 and 18.
	 */
	private static boolean downloadPending = false;
	
	/**
	 * True after Init or after onStartJNI re-registers, false after shutdownJNI; Update forwards
	 * to the other class only while it is true.
	 */
	public static boolean initialised = false;
	
	private static int accountState = PMiPSP.ACCOUNT_NOT_SIGNED_IN;
	
	/**
	 * Stays INTERNETSTATE_UNKNOWN until checkNetworkStatus first runs, which Init does before
	 * registering the handler.
	 */
	public static int internetState = PMiPSP.INTERNETSTATE_UNKNOWN;
	
	private static int downloadItemId = -1;
	
	private static HttpResult pendingHttpResult = null;
	private static HttpResult lastHttpResult = null;
	
	public static final int TICKER_MAINMENU = 1;
	public static final int TICKER_STORE = 2;
	
//#########END LOCAL VARS#############

//#########HACKS#############
	//Quick and dirty account state flags
	public static final int ACCOUNT_SERVER_UNAVAILABLE = 1;
	/**
	 * Values returned by getAccountState; ACCOUNT_UDID is reported whenever deviceLoggedIn is set,
	 * whatever accountState holds.
	 */
	public static final int ACCOUNT_NOT_SIGNED_IN = 2;
	public static final int ACCOUNT_UDID = 3;
	public static final int ACCOUNT_UNINIT = 0;
	public static final int ACCOUNT_ORIGIN = 4;

	//Quick and dirty item flags
	public static final int MTX_ITEM_PURCHASED = 0;
	
	/**
	 * Set by shutdownJNI; onStartJNI re-registers the handler only while this is true, then clears
	 * it.
	 */
	public static boolean easpJNIDestroyed = false;
	
	//Quick and dirty network flags
	public static final int INTERNETSTATE_NONE = 0;
	/**
	 * checkNetworkStatus maps wifi and ethernet to INTERNETSTATE_WIFI, any other active network
	 * type to INTERNETSTATE_WWAN, and no active network to INTERNETSTATE_NONE.
	 */
	public static final int INTERNETSTATE_WWAN = 1;
	public static final int INTERNETSTATE_WIFI = 2;
	public static final int INTERNETSTATE_UNKNOWN = -1;
	
	//TIMETRACKING
	public static final int THEMEPARK_COLLECT_TIME = 1488;
	
	//FACEBOOK
	public static final int FB_INVITE_TP = 1764;
	public static final int TP_FBOOK_CONNECT = 1773;
	public static final int TP_FB_SIGNIN_ERROR = 1774;
	public static final int TP_FBOOK_SIGNOUT = 1775;
	public static final int TP_NBR_OF_FRIENDS = 1776;
	public static final int TP_FBOOK_LOGIN = 1777;
	
	//SUPERTICKET
	public static final int SUPER_TICKET_TP = 1763;
	
	//STORE - SOCIAL
	public static final int HIRE_FRIEND_TP = 1441;
	public static final int EXPANSION_TP = 1444;
	public static final int SOCIAL_LEVELGAIN_TP = 1442;
	public static final int USER_STATUS_TP = 1443;
	public static final int OFFICEUPGRADE_TP = 1445;
	public static final int VISIT_FRIEND_TP = 1446;
	
	//FACEBOOK WALL POST
	public static final int FB_INVITE_ACCEPT = 1765;
	public static final int FB_INVITE_SENT = 1791;
	
	public static final int TP_FB_STREAM_STORY = 1790;
	
	//ResetGame
	public static final int RESET_GAME = 70007;
//#########END HACKS#############

//##########CACHING FOR STORE ITEMS#######
	private static int lastItemRequestId = -1;
/**
 * Counts alarms scheduled since the last cancelLocalNotifications; each alarm used its index as
 * the PendingIntent request code, so cancelling walks codes 0 to notificationCount - 1.
 */
private static int notificationCount;

//############EVENT TYPE ENUMERATORS
	
	public static final int EVT_KEYTYPE_NONE                    = 0;
	/**
	 * Key types passed as keyType1 and keyType2 to LogEAServer, each telling the receiver how to
	 * read the value that follows it.
	 */
	public static final int EVT_KEYTYPE_GAME_SELLID             = 1;
	public static final int EVT_KEYTYPE_MTX_SELLID              = 2;
	public static final int EVT_KEYTYPE_MTX_CATEGORY            = 3;
	public static final int EVT_KEYTYPE_SCREEN_NAME             = 4;
	public static final int EVT_KEYTYPE_EVENT_COUNT             = 5;
	public static final int EVT_KEYTYPE_DURATION                = 7;
	public static final int EVT_KEYTYPE_FREQUENCY               = 8;
	public static final int EVT_KEYTYPE_FEATURED				= 10;
	public static final int EVT_KEYTYPE_DMG_SECTION             = 11;
	public static final int EVT_KEYTYPE_GAME_PRODUCTID          = 12;
	public static final int EVT_KEYTYPE_DMG_CATEGORY            = 13;
	public static final int EVT_KEYTYPE_SCORE                   = 14;
	public static final int EVT_KEYTYPE_ENUMERATION             = 15;
	public static final int EVT_KEYTYPE_TICKERID                = 16;
	public static final int EVT_KEYTYPE_BANNERID                = 17;
	public static final int EVT_KEYTYPE_MESSAGEID               = 18;
	public static final int EVT_KEYTYPE_BANNER_POSITION         = 19;
	public static final int EVT_KEYTYPE_LANGUAGE                = 20;
	public static final int EVT_KEYTYPE_USER_LEVEL_DATA         = 21;
	public static final int EVT_KEYTYPE_FIELD_ID                = 22;
	public static final int EVT_KEYTYPE_LOGO_MESSAGE_ID         = 23;
	public static final int EVT_KEYTYPE_FIELD_TYPE              = 24;

	public static final int EVT_KEYTYPE_LAST_EVENT              = 25;
//###########END ENUMERATORS

//###########CALLBACKS######################
	
	public static void HandleSPEvent( int eCommerceEvent, int eventParam1, int eventParam2)
	{	
		{
			// Dispatches on the event code only; eventParam1 is not read, and any code without a
			// case falls to default and is ignored.
			switch ( eCommerceEvent)
			{
				// Both codes are treated as login results: if the other class reports a login, the
				// device login is dropped and the account becomes ACCOUNT_ORIGIN; otherwise
				// DeviceLogin is tried, and UserLoggedIn is sent only when it finds a remote user
				// id.
				case 217 :
				case 218 :
				{
					if ( dk.torlatro.android.ipsp.PMiPSP.IsLoggedIn())
					{
						deviceLoggedIn = false;
						accountState = ACCOUNT_ORIGIN;
						springboard.UserLoggedIn();
					}
					else
					{
						if ( DeviceLogin())
							springboard.UserLoggedIn();
					}
				}
				break;
				
				case 219 :
				{
					
					// An auto-login failure is reported only if the other class still shows no
					// login, so a login that completed in the meantime is not undone.
					if ( !dk.torlatro.android.ipsp.PMiPSP.IsLoggedIn())
						springboard.AutoLoginFail();
				}
				break;
				
				case 13 :
				{
					// A success result clears storeRequestId, which lets GetAllStoreItems send a
					// new listing request at once instead of waiting out its one-minute window.
					onStoreResult( true);
				}
				break;
				
				case 14 :
				case 26 :
				{
					onStoreResult( false);
				}	
				break;
				
				case 23 :
				{
					// eventParam2 is logged as decimal text under the sell-id key, e.g.
					// eventParam2 = 5 sends "5" with the fixed category name.
					int catId = eventParam2;
					
					String catName = "Build Slot Store";
					
					int eventTP = 40006;
					
					int totalCost = catId;
					
					String tp2 = "" + totalCost;
					
					LogEAServer(eventTP, EVT_KEYTYPE_MTX_SELLID, tp2, EVT_KEYTYPE_MTX_CATEGORY, catName);
				}
				break;
				
				case 24 :
				{
					// Two special eventParam2 values select their own error strings and any other
					// value gets the generic one; every branch then reports PurchaseFailed and
					// clears purchasePending.
					if (eventParam2 ==  - 3333) {
						springboard.Error(StringTable.getString(2228225), false);
					} else if (eventParam2 == -4444)
						springboard.Error(StringTable.getString(2228226), false);
					else {
						springboard.Error(StringTable.getString(2228227), false);
					}

					springboard.PurchaseFailed();
					purchasePending = false;
				}
				break;
				
				case 22 :
				{
					purchasePending = true;	
				}
				break;
				
				case 17 :
				{
					// Clears both pending flags without notifying springboard.
					downloadPending = false;
					purchasePending = false;
				}
				break;
				
				case 18 :
				{
					springboard.Error(StringTable.getString(2228228), false);
					springboard.DownloadFailed();
					downloadPending = false;
					purchasePending = false;
				}	
				break;
				
				case 37 :
				{
					// Only positive counts reach springboard; zero or a negative value is dropped.
					if ( eventParam2 > 0)
						springboard.GotStoreBadgeCount( eventParam2);
					
				}
				break;
				
				case 52 :
				{
					springboard.ServerUnavailable();
				}
				break;
				
				case 39 :
				{
					springboard.MoreGamesExit();
				}
				break;
				
				default :
				{
					
				}
				break;
			}
		}
	}
//###########END CALLBACKS##################
	 
//##########PRIVATE METHODS#################
	static private IntStringPair peekLastRequest()
	{
		// Returns the most recently pushed pair without removing it, or null when nothing has been
		// queued.
		if ( pendingQueue.size() > 0)
			return (IntStringPair)pendingQueue.get( pendingQueue.size() - 1);
		else
			return null;
	}
	
	/**
	 * Holds an IntStringPair for each request sent through queueRequest, in the order the requests
	 * were sent.
	 */
	static private ObjectList pendingQueue = new ObjectList();
	
	/**
	 * Pairs the id returned by the other class with a label naming the call, e.g. the id from
	 * GetIAMessage is stored with "GetMessage".
	 */
	static private void queueRequest( int request, String title)
	{
		IntStringPair item = new IntStringPair();
		item.number = request;
		item.text = title;
		pendingQueue.push( item);
	}
	
	/**
	 * Id of the outstanding store listing request, or -1 when none is outstanding; set by
	 * GetAllStoreItems and reset by onStoreResult.
	 */
	private static int storeRequestId = -1;
	/**
	 * Wall-clock time in milliseconds when the last store listing request was sent;
	 * GetAllStoreItems measures its one-minute window from here.
	 */
	private static long lastStoreRequestTime = 0;
	
	/**
	 * Any result, success or failure, ends the outstanding request; only a failure shows an error,
	 * and it passes true as the second Error argument where the other errors here pass false.
	 */
	private static void onStoreResult( boolean success)
	{
		storeRequestId = -1;
		
		if ( !success)
			springboard.Error(StringTable.getString(2228224), true);
	}
	
//###########END PRIVATE METHODS############
	
	private static String logTag = "PMiPSP";
	/**
	 * Size of the list GetFriends builds; AddFriend and RemoveFriend change it by one and rebuild
	 * the list.
	 */
	private static int friendCount = 1;
	public PMiPSP(){}
	
	public static int getAccountState() 
	{ 
		// A device login takes precedence, so LogOut, which only resets accountState, does not
		// change the result while deviceLoggedIn is set.
		if ( deviceLoggedIn)
			return ACCOUNT_UDID;
		else
			return accountState; 
	}
	
	public static int getTimeSinceLastLogin()
	{
		return 0;
	}
	
	public static String GetUserID()
	{
		return SocialManager.getProfileName();
	}
	
	public static String GetOfflineMayhemID()
	{
		return SocialManager.getProfileName();
	}
	
	public static String GetUsername()
	{
		// Returns the SocialManager access token, not a profile name.
		return SocialManager.getAccessToken();
	}
	
	public static void TriggerMessage( String category)
	{
	}
	
	public static void Init( iPSPReceiverBase springboardInstance, String appGroup, boolean isPaid)
	{
		// Stored first because NotifyGameFirstRun below, and any event that arrives once the
		// handler is registered, go through springboard.
		springboard = springboardInstance;
		
		checkNetworkStatus();
		
		handlerRegistered = true;
		// The environment comes from the manifest meta-data via resolveEnvironment, and isPaid is
		// passed straight through.
		dk.torlatro.android.ipsp.PMiPSP.registerHandler( "large/", resolveEnvironment(), "com.eamobile.themepark_ro", true, PMActivity.instance.getVersionName(), isPaid);
		// Reads the saved telemetry flag (true on a first run) and writes it back through
		// enableTelemetry, which also passes it to the other class so the saved choice reaches it
		// at every start.
		enableTelemetry( telemetryEnabled());
		
		// Null until saveAppVersion has run once, which marks a first launch.
		String installedVersion = loadAppVersion();
		String newVersion;
		try 
		{
			newVersion = PMActivity.instance.getPackageManager().getPackageInfo(PMActivity.instance.getPackageName(), 0).versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			Log.e( "tag", e.getMessage());
			// A failed package lookup falls back to "0.0.0", which then takes part in the upgrade
			// comparison like any other name.
			newVersion = "0.0.0";
		}

		// A missing saved version with a known installed one is a first run: the name is saved,
		// event 10002 logged and springboard told; if the installed name itself is null, event
		// 10000 is logged and nothing is saved.
		if (installedVersion == null || newVersion == null)
		{
		    //application first installed
		    if (newVersion != null)
		    {
		        saveAppVersion( newVersion);
		        LogEAServer( 10002, EVT_KEYTYPE_NONE, null, EVT_KEYTYPE_NONE, null);
		        springboard.NotifyGameFirstRun();
		    }
		    else
		    { 
		        
		        LogEAServer( 10000, EVT_KEYTYPE_NONE, null, EVT_KEYTYPE_NONE, null);
		    }
		}
		else
		{
		    //check if new version installed (ie application upgraded); names that do not parse
		    //this way are compared as plain strings
		    boolean upgraded;
		    try {
		        upgraded = Integer.parseInt(newVersion.replace('.', '0')) != Integer.parseInt(installedVersion.replace('.', '0'));
		    } catch (NumberFormatException e) {
		        upgraded = !newVersion.equals(installedVersion);
		    }
		    // An upgrade saves the new name and logs 10003; an unchanged version logs 10000, the
		    // same event as a launch with no readable version name.
		    if (upgraded)
		    {
		    	saveAppVersion( newVersion);
		    	LogEAServer( 10003, EVT_KEYTYPE_NONE, null, EVT_KEYTYPE_NONE, null);
		    }
		    else
		    {
		        LogEAServer( 10000, EVT_KEYTYPE_NONE, null, EVT_KEYTYPE_NONE, null);
		    }
		}

		// Set last so Update does not forward to the other class before registration has finished.
		initialised = true;
	}
	
	public static void ShutDown(){}
	
	public static void shutdownJNI()
	{
		// The shutdown event is logged before the other class shuts down; setting easpJNIDestroyed
		// lets onStartJNI re-register later, and clearing initialised stops Update forwarding.
		LogEAServer( 20000, EVT_KEYTYPE_NONE, null, EVT_KEYTYPE_NONE, null);
		dk.torlatro.android.ipsp.PMiPSP.shutdownJNI();
		easpJNIDestroyed = true;
		initialised = false;
	}
	
	public static void Update()
	{
		if (initialised) 
		{
			dk.torlatro.android.ipsp.PMiPSP.onUpdate();
		}
	}
	
	public static int getAppLaunchCount() { return 1; }
	
	public static boolean signedInThisFrame()
	{
		// Returns true at most once: the first call that finds SocialManager logged in sets
		// signedInNotified and notifies springboard, and this class never clears that flag, so
		// later calls return false.
		if (!signedInNotified && SocialManager.isLoggedIn()) 
		{
			signedInNotified = true;
			springboard.UserLoggedIn();
			return true;
		} 
		return false;
	}
	
	public static boolean isHostActive(){ return true; }
	
	public static String GetMayhemID()
	{
		return mayhemId;
	}
	
	public static String GetSessionID()
	{
		String sessionID = null;
		// Without a device login this returns null and leaves sessionKey unchanged; with one, a
		// fresh key is fetched and cached.
		if ( deviceLoggedIn)
		{
			sessionID = dk.torlatro.android.ipsp.PMiPSP.GetMayhemSessionKey();
			sessionKey = sessionID;
		}
		return sessionID;
	}
	
	public static boolean DeviceLogin()
	{
		String remoteId = dk.torlatro.android.ipsp.PMiPSP.GetMayhemUserId();
		// A null or empty remote id leaves every field unchanged and reports failure.
		if ( remoteId == null || remoteId.equals( ""))
			return false;
		else
		{
			mayhemId = remoteId;
			sessionKey = dk.torlatro.android.ipsp.PMiPSP.GetMayhemSessionKey();
			deviceLoggedIn = true;
			return true;
		}
	}
	
	public static String getError( String xml) 
	{
		// Returns null when the XML has no error element; otherwise builds a string such as "007:
		// field" from the code and reason attributes.
		XmlParser parser = new XmlParser( xml);
		XmlParser node =  XmlParser.findElement( parser, "error");
		
		if ( node != null)
		{
			String errorCode = node.getAttribute("code");
			int errorCodeInt = 0;
			
			if (errorCode.length() != 0) 
			{
				// A code that is not a decimal number makes Integer.parseInt throw
				// NumberFormatException out of this method.
				errorCodeInt = Integer.parseInt(errorCode);
			}
			
			// Left-pads the code to at least three digits, e.g. "7" becomes "007" while "1234"
			// stays as it is.
			while (errorCode.length() < 3)
				errorCode = "0" + errorCode;
			
			String reason = node.getAttribute( "field");
			// The field attribute is preferred, with type as fallback; "Meh" is used only if both
			// are empty.
			if (reason == null || reason.equals(""))
			{
				reason = node.getAttribute( "type");
				
			}
			
			String errorString = "Error Code: " + errorCode + "\n" + "Reason: " + reason;
			
			if (reason == null || reason.equals(""))
				reason = "Meh";
			return errorCode + ": " + reason;
		}
		
		return null;
		
	}
	
	public static boolean GetAllStoreItems()
	{
		// A pending store request younger than a minute is not repeated.
		final long LAST_REQUEST_DELAY_MILLIS = 60000L;
		
		long thisRequestTime = System.currentTimeMillis();
		
		long duration = thisRequestTime - lastStoreRequestTime;
		// A request still outstanding and no older than 60000 ms is not repeated, e.g. one sent at
		// t = 0 blocks calls up to t = 60000 and a call at t = 60001 goes through.
		if ( storeRequestId != -1 && duration <= LAST_REQUEST_DELAY_MILLIS)
		{
			return false;
		}
		else 
		{
			// An outstanding request that has passed the window is cancelled in the other class
			// before the new one is sent, so only one listing request is tracked at a time.
			if (storeRequestId != -1)
			{
				dk.torlatro.android.ipsp.PMiPSP.CancelRequest(storeRequestId);
				storeRequestId = -1;
			}
			
			lastStoreRequestTime = System.currentTimeMillis();
			queueRequest( dk.torlatro.android.ipsp.PMiPSP.GetAllMTXItems(), "GetAllMTXItems");
			
			// Both fields take the id of the request just queued, since peekLastRequest returns
			// the most recent push.
			lastItemRequestId = peekLastRequest().number;
			
			storeRequestId = peekLastRequest().number;
			
			return true;
		}
	}
	
	public static void DownloadItem( int _sellId)
	{
		// The sell id is recorded before the request is sent; events 17 and 18 later clear
		// downloadPending.
		downloadPending = true;
		downloadItemId = _sellId;
		
		queueRequest( dk.torlatro.android.ipsp.PMiPSP.DownloadMTXItem( _sellId), "DownloadMTXItem");
		
	}
	
	public static void GetFriends()
	{
		// Builds friendCount synthetic friends, e.g. with a count of 2 they are named "Friend 1"
		// and "Friend 2" with mayhemId "0" and "1"; a count of 0 yields an empty array and a
		// negative count throws NegativeArraySizeException.
		EASocialUser[] friendsList = new EASocialUser[friendCount];
			
		for ( int i=0, cnt=friendsList.length; i<cnt; ++i)
		{
			EASocialUser newFriend = new EASocialUser();
			friendsList[i] = newFriend;
			newFriend.isFriend = true;
			newFriend.is_app_user = true;
			newFriend.username = "Friend " + (i+1);
			newFriend.displayname = "Friend "+ (i+1);
			newFriend.nucleusId = "Friend "+ (i+1);
			newFriend.mayhemId = "" + i;
			newFriend.avatar = 1306;
		}
				
		// Return the results to iPSPReceiver
		springboard.GotFriendsList( friendsList);
	}
	
	public static void AddFriend()
	{
		friendCount++;
		GetFriends();
	}
	
	public static void RemoveFriend()
	{
		friendCount--;
		GetFriends();
	}
	
	public static void EventSpentPaidCredits( int amount, String desc, int currentLevel)
	{
		// The unary plus and "" turn amount into text, e.g. 50 becomes "50"; two events are sent,
		// one pairing the amount with the description and one pairing the description with the
		// level.
		LogEAServer(40018, EVT_KEYTYPE_SCORE, + amount + "", EVT_KEYTYPE_ENUMERATION, desc);
		LogEAServer(40019, EVT_KEYTYPE_ENUMERATION, desc, EVT_KEYTYPE_USER_LEVEL_DATA, currentLevel + "");
		
	}
	
	public static void EventSpentFreeCredits( int amount, String desc, int currentLevel)
	{
		LogEAServer(40020, EVT_KEYTYPE_SCORE, + amount + "", EVT_KEYTYPE_ENUMERATION, desc);
		LogEAServer(40021, EVT_KEYTYPE_ENUMERATION, desc, EVT_KEYTYPE_USER_LEVEL_DATA, currentLevel + "");
	}
	
	public static void EventEarnedPaidCredits( int amount, String desc)
	{
		LogEAServer(40012, EVT_KEYTYPE_SCORE, + amount + "", EVT_KEYTYPE_ENUMERATION, desc);
	}
	
	public static void EventEarnedFreeCredits( int amount, String desc)
	{
		LogEAServer(40011, EVT_KEYTYPE_SCORE, + amount + "", EVT_KEYTYPE_ENUMERATION, desc);
	}
	
	
	
	public static void EventVisitedStore( String sectionID, String categoryID)
	{
		LogEAServer(40017, EVT_KEYTYPE_ENUMERATION, sectionID, EVT_KEYTYPE_ENUMERATION, categoryID);
	}
	
	public static void PurchaseItem( EAGameItem item)
	{
		// Free items go straight to springboard, with no telemetry event and no request to the
		// other class.
		if (item.freeItem)
		{
			springboard.PurchaseFreeItem( item);
			return;
		}
		
		int product = item.sellID;
		
		String itemID = "" + product;
		
		// The purchase event is logged before the request is sent, with the sell id as decimal
		// text.
		LogEAServer(40003, EVT_KEYTYPE_MTX_SELLID, itemID, EVT_KEYTYPE_ENUMERATION, "IAP Menu");
		
		queueRequest( dk.torlatro.android.ipsp.PMiPSP.PurchaseMTXItem( product), "PurchaseMTXItem");
	}
	
	public static void ShowOriginUI( int classId) {}
	
	public static void HideOriginUI() {}
	
	public static void EventGameplayError( String name, String code) {}
	
	public static void EventConnectivityError( String name, String code) {}
	
	public static void EventCustom(int eventTP, int keyType1, String value1, int keyType2, String value2) 
	{
		LogEAServer( eventTP, keyType1, value1, keyType2, value2);
	}
	
	public static void EventStartingBalance(int freeBalance, int paidBalance)
	{
		LogEAServer(40022, EVT_KEYTYPE_SCORE, "" + freeBalance, EVT_KEYTYPE_SCORE, "" + paidBalance);
	}
	
	public static void EventLevelUp(int newLevel, int freeBalance, int paidBalance)
	{		
		LogEAServer(40028, EVT_KEYTYPE_SCORE, "" + freeBalance, EVT_KEYTYPE_USER_LEVEL_DATA, "" + newLevel);
		LogEAServer(40029, EVT_KEYTYPE_SCORE, "" + paidBalance, EVT_KEYTYPE_USER_LEVEL_DATA, "" + newLevel);
	}
	
	public static void EventTutorialFunnel(String section)
	{	
		String tutorial_id = "Intro Tutorial";
		
		LogEAServer( 60004, EVT_KEYTYPE_ENUMERATION, tutorial_id, EVT_KEYTYPE_ENUMERATION, section);
	}
	
	public static void EventStartingXP( int currentLevel, int currentXP)
	{
		LogEAServer(70010, EVT_KEYTYPE_SCORE, "" + currentXP, EVT_KEYTYPE_USER_LEVEL_DATA, "" + currentLevel);
	}
	
	public static void EventXPGained(int xp, String type, int currentLevel)
	{
		LogEAServer(70008, EVT_KEYTYPE_SCORE, "" + xp, EVT_KEYTYPE_ENUMERATION, type);
		LogEAServer(70009, EVT_KEYTYPE_ENUMERATION, type, EVT_KEYTYPE_USER_LEVEL_DATA, "" + currentLevel);
	}
	
	public static void EventLevelUpTime(int level_1_time, int level_n_time, int currentLevel)
	{
		LogEAServer(70005, EVT_KEYTYPE_DURATION, "" + level_1_time, EVT_KEYTYPE_USER_LEVEL_DATA, "" + currentLevel);
		LogEAServer(70006, EVT_KEYTYPE_DURATION, "" + level_n_time, EVT_KEYTYPE_USER_LEVEL_DATA, "" + currentLevel);
	}
	
	public static void EventTrophyUnlocked(String trophy_name, int level)
	{
		LogEAServer(70007, EVT_KEYTYPE_ENUMERATION, trophy_name, EVT_KEYTYPE_USER_LEVEL_DATA, "" + level);
	}
	
	public static void LogEAServer(int eventTP, int keyType1, String value1, int keyType2, String value2)
	{
		// The preference is read on every call, so a change made through enableTelemetry applies
		// to the very next event.
		if (telemetryEnabled())
			dk.torlatro.android.ipsp.PMiPSP.LogEAServer(eventTP, keyType1, value1, keyType2, value2);
	}
	
	public static void DisableAppRateDialog()
	{
		SharedPreferences pref = PMActivity.instance.getSharedPreferences( "ThemeParkSettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean( "appRaterEnabled", false);
		edit.commit();
	}
	
	public static void EnableAppRateDialog()
	{
		SharedPreferences pref = PMActivity.instance.getSharedPreferences( "ThemeParkSettings", Context.MODE_PRIVATE);
		
		// Once PermanantlyDisableAppRateDialog has set appRaterKilled, this call leaves
		// appRaterEnabled untouched.
		if (!pref.getBoolean( "appRaterKilled", false))
		{
			SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean( "appRaterEnabled", true);
			edit.commit();
		}
	}
	
	public static void PermanantlyDisableAppRateDialog()
	{
		SharedPreferences pref = PMActivity.instance.getSharedPreferences( "ThemeParkSettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean( "appRaterKilled", true);
		edit.commit();
	}
	
	public static void DisplayAppRater( String title, String message, String confirm, String reject)
	{
		SharedPreferences pref = PMActivity.instance.getSharedPreferences( "ThemeParkSettings", Context.MODE_PRIVATE);
		
		// appRaterEnabled defaults to false, so the dialog appears only after EnableAppRateDialog
		// has stored true.
		if ( pref.getBoolean( "appRaterEnabled", false)) 
		{
			springboard.createAppRaterDialog(  title, message, confirm, reject);
		}
	}
	
	public static void enableTelemetry( boolean enable)
	{
		SharedPreferences pref = PMActivity.instance.getSharedPreferences( "ThemeParkSettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		
		// Persisted before the other class is told, so telemetryEnabled and LogEAServer see the
		// new value from now on.
		edit.putBoolean( "telemetryEnabled", enable);
		edit.commit();
		
		dk.torlatro.android.ipsp.PMiPSP.enableTelemetry( enable);
	}
	
	public static boolean FBLikeDialogEnabled() { return false; }
	
	public static void PermanantlyDisableFBLikeDialog() {}
	
	public static boolean telemetryEnabled()
	{
		SharedPreferences pref = PMActivity.instance.getSharedPreferences( "ThemeParkSettings", Context.MODE_PRIVATE);
		
		// Defaults to true, so telemetry is on until a false value has been saved.
		return pref.getBoolean( "telemetryEnabled", true);
	}
	
	public static void CacheFriendInvite( String mayhemID) {}
	
	public static String[] GetCachedFriendInvites() { return null; }
	
	public static void ShowMoreGames(){}
	
	public static String GetDeviceID(){ return "anandroid"; }
	
	public static void publishToMyWall(String product, String link)
	{
	}
	
	public static void PostNewsItem( String id, String url, String caption, String header, String title, String body, String imgUrl)
	{
	}
	
	public static void ProductReceived (EAGameItem [] game) 
	{
		springboard.AvailableItemsDownloaded(game);
	}

	public static void ProductPurchased (int sellId, boolean success, String receipt, String signature) 
	{
		// Only sellId, receipt and signature are passed to springboard.
		springboard.PurchaseItemDone( sellId, receipt, signature);
	}

	public static void ProductDownloaded( int lPId, String url) 
	{
		springboard.ItemDownloaded( lPId, url);
	}

	public static void ReceivedIAMessage ( String msgId, String title, String desc, String cont, String opts)
	{
		springboard.ReceivedIAM (msgId, title, desc, cont, opts);
	}
	
	public static void getIAMessage()
	{
		queueRequest( dk.torlatro.android.ipsp.PMiPSP.GetIAMessage(), "GetMessage");
	}
	
	public static void IAMOKPressed()
	{
		dk.torlatro.android.ipsp.PMiPSP.IAMOKPressed();
	}
	
	public static void IAMCancelPressed()
	{
		dk.torlatro.android.ipsp.PMiPSP.IAMCancelPressed();
	}
	
	public static void TickerReceived( EATicker [] ticker)
	{
		springboard.TickersLoaded( ticker);
	}
	
	public static void getTickers() 
	{
		// Requests ticker sets 1 and 2, the values of TICKER_MAINMENU and TICKER_STORE, as two
		// separate queued requests.
		queueRequest(dk.torlatro.android.ipsp.PMiPSP.GetTickers( 1), "GetTickers");
		queueRequest(dk.torlatro.android.ipsp.PMiPSP.GetTickers( 2), "GetTickers");
	}
	
	public static boolean hasLikedThemePark( int themepark)
	{
		return false;
	}
	
		
	public static void GetStoreBadgeCount()
	{
		queueRequest( dk.torlatro.android.ipsp.PMiPSP.GetMTXStoreBadgesCount(), "GetMTXStoreBadgesCount");
	}
	
	public static boolean IsLoggingIn()
	{
		return dk.torlatro.android.ipsp.PMiPSP.IsLoggingIn();
	}	

	public static String GetMayhemURL()
	{
		return dk.torlatro.android.ipsp.PMiPSP.GetMayhemURL() + "/mh/games/themepark/";	
	}
	
	public static String GetMayhemBaseURL()
	{
		return dk.torlatro.android.ipsp.PMiPSP.GetMayhemURL();
	}
	
	public static void RetryAutoLogin()
	{
		// Sets handlerRegistered again, as Init does, before asking the other class to retry.
		handlerRegistered = true;
		dk.torlatro.android.ipsp.PMiPSP.RetryAutoLogin();
	}
	
	public static boolean isSignedInToFacebook()
	{
		return SocialManager.isLoggedIn();
	}
	
	public static void likeThemePark(){}
	
	public static void cacheItemPurchasePrice(float price, String currencyCode)
	{
	}
	
	public static void cancelLocalNotifications()
	{
		// Rebuilds the same AlarmReceiver intent; PendingIntent matching ignores extras, so with
		// request codes 0 to notificationCount - 1 it finds each alarm that addLocalNotification
		// scheduled.
		Intent intent = new Intent( PMActivity.instance, AlarmReceiver.class);
		AlarmManager alarmManager = ( AlarmManager) PMActivity.instance.getSystemService( Context.ALARM_SERVICE);
        
		for ( int i = 0; i < notificationCount; ++i)
		{
	        PendingIntent sender = PendingIntent.getBroadcast( PMActivity.instance, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);		        
	        
	        // Any exception from cancelling a single alarm is ignored, so the remaining alarms are
	        // still cancelled and the count is still reset.
	        try {
		        alarmManager.cancel( sender);
	        } catch (Exception e){};	        	
        }
		
		notificationCount = 0;
		
		NotificationManager m = ( NotificationManager) PMActivity.instance.getSystemService( Context.NOTIFICATION_SERVICE);	        
        // Also removes notifications already posted, not just the pending alarms.
        m.cancelAll();
	}
	
	public static void addLocalNotification( int delayInSeconds, String notificationText)
	{
		// Nothing is scheduled and notificationCount is unchanged while the notification toggle is
		// off.
		if (getNotificationToggle())
		{	
			
			Intent intent = new Intent( PMActivity.instance, AlarmReceiver.class);
			intent.putExtra( "alarm_message", notificationText);
			
	        // Using notificationCount as the request code keeps each alarm distinct;
	        // FLAG_CANCEL_CURRENT replaces any older PendingIntent that had the same code.
	        PendingIntent sender = PendingIntent.getBroadcast( PMActivity.instance, notificationCount, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	        // Counted on the elapsed-realtime clock, e.g. a delay of 3600 gives 3600000 ms ahead;
	        // the multiplication is int arithmetic, so delays above 2147483 seconds overflow
	        // before widening to long.
	        long triggerMillis = SystemClock.elapsedRealtime() + ( delayInSeconds * 1000);
	        
	        AlarmManager alarmManager = ( AlarmManager) PMActivity.instance.getSystemService( Context.ALARM_SERVICE);
	        alarmManager.set( AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerMillis, sender);
	        
	        ++notificationCount;
		}
		
	}
	
	public static void onStartJNI()
	{
		// Re-registers only after shutdownJNI; isPaid is passed as false here whatever Init
		// received.
		if (easpJNIDestroyed)
		{
			easpJNIDestroyed = false;
			dk.torlatro.android.ipsp.PMiPSP.registerHandler( "large/", resolveEnvironment(), "com.eamobile.themepark_ro", true, PMActivity.instance.getVersionName(), false);
			initialised = true;
		}
	}
	
	public static void onStopJNI()
	{
		 dk.torlatro.android.ipsp.PMiPSP.onStopJNI();
	}
	public static void onPauseJNI()
	{
		 dk.torlatro.android.ipsp.PMiPSP.onPauseJNI();
	}
	public static void onResumeJNI()
	{
		dk.torlatro.android.ipsp.PMiPSP.onResumeJNI();
	}
	
	public static void onWindowFocusChangedJNI( boolean hasFocus)
	{
		dk.torlatro.android.ipsp.PMiPSP.onWindowFocusChangedJNI( hasFocus);
	}
	
	public static void openURL( String url)
	{
	     Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	     // If no installed activity handles the URL, startActivity throws
	     // ActivityNotFoundException.
	     PMActivity.instance.startActivity(webIntent);
	}
	
	public static void saveNotificationToggle( boolean b)
	{
		SharedPreferences pref = PMActivity.instance.getSharedPreferences( "ThemeParkSettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean( "NotificationsEnabled", b);
		edit.commit();
	}
	
	public static boolean getNotificationToggle()
	{
		SharedPreferences pref = PMActivity.instance.getSharedPreferences( "ThemeParkSettings", Context.MODE_PRIVATE);
		
		// Defaults to true, so notifications are scheduled until the toggle is saved as false.
		return pref.getBoolean( "NotificationsEnabled", true);
	}
	
	public static void loadFromNotification()
	{
		LogEAServer( 10001, EVT_KEYTYPE_NONE, null, EVT_KEYTYPE_NONE, null);
	}
	
	public static void saveAppVersion( String newVersion)
	{
		SharedPreferences pref = PMActivity.instance.getSharedPreferences( "ThemeParkSettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString( "appVersion", newVersion);
		edit.commit();
	}
	
	public static String loadAppVersion()
	{
		SharedPreferences pref = PMActivity.instance.getSharedPreferences( "ThemeParkSettings", Context.MODE_PRIVATE);
		// Returns null when no version was ever saved, which Init treats as a first launch.
		return pref.getString( "appVersion", null);
	}
	
	public static void checkNetworkStatus()
	{
		checkNetworkStatus( PMActivity.instance );
	}
	 
	 public static void checkNetworkStatus( Context context) 
	 {
		 
		 ConnectivityManager connectivityManager = ( ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE);
		 // Null when there is no active network, which maps to INTERNETSTATE_NONE.
		 NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		 if ( activeNetworkInfo != null) 
		 { 
			 switch ( activeNetworkInfo.getType()) 
			 {
			 	case ConnectivityManager.TYPE_WIFI:
			 	case ConnectivityManager.TYPE_ETHERNET: 
			 	{
			 		internetState = INTERNETSTATE_WIFI;
			 	} 
			 	break;
			 	
			 	default: 
			 	{
			 		internetState = INTERNETSTATE_WWAN;
			 	} 
			 	break;
		 	} 
		 } 
		 else 
		 {
			 internetState = INTERNETSTATE_NONE;
		 }
    }
	
	  public static boolean isGameCenterNotificationUp() { return false; }
	  
	  public static void gameCenterNotification(String arg0, String arg1) {}
	  
	  public static boolean isMessageDisplaying() { return false; }
	  
	  public static void fbLogin() {}
	  
	  public static void fbLogOut() {}
	  
	  public static void getFacebookFriends() {}
	  
	  public static void getFBUserAvatar(EAFacebookUser arg0, int arg1) {}
	  
	  public static void publishToFriendWall(String arg0, String arg1, String arg2, int arg3) {}
	  
	
	  public static void UpdateLastLoggedInDate() {}
	  
	  public static void ShowLogin() {}
	  
	  public static void LogOut()
	  {
		  // Only accountState is reset; a device login stays in effect and still makes
		  // getAccountState return ACCOUNT_UDID.
		  accountState = ACCOUNT_NOT_SIGNED_IN;
	  }
	  
	  public static void openOriginWindow() {}
	  
	  /**
	   * Manifest meta-data key read by resolveEnvironment; the value must be one of
	   * environmentNames, otherwise defaultEnvironment is used.
	   */
	  static private String environmentMetaKey = "easp_environment";
	  static private String defaultEnvironment = "live";
	  static private String[] environmentNames = { "int", "stage", "live", };
	  
	  public static boolean manifestHasMetaData( String key)
	  {
		  boolean hasKey = false;
		  
		  try 
		  {  
			  PackageManager m = PMActivity.instance.getPackageManager();  
			  String s = PMActivity.instance.getPackageName();  
			  PMActivity.instance.getPackageManager();
			  ApplicationInfo ai = m.getApplicationInfo( s, PackageManager.GET_META_DATA);  
			  Bundle bundle = ai.metaData;
			   
			  // metaData is null when the manifest has no meta-data at all, so it is checked
			  // before containsKey is called.
			  hasKey = bundle != null && bundle.containsKey( key);	     
		  } 
		  catch (PackageManager.NameNotFoundException e)
		  {  
			  Log.e( logTag, "Cannot read manifest for key:" + key);  
			  e.printStackTrace(); 
		  }  
		  return hasKey;
	  }
	  
	  public static String getManifestMetaDataAsString( String key, String fallback)
	  {
		  String result = fallback;
		  
		  try 
		  {  
			  PackageManager m = PMActivity.instance.getPackageManager();  
			  String s = PMActivity.instance.getPackageName();  
			  PMActivity.instance.getPackageManager();
			  ApplicationInfo ai = m.getApplicationInfo( s, PackageManager.GET_META_DATA);  
			  Bundle bundle = ai.metaData;
			 
			  // The fallback is kept only when there is no meta-data or the lookup fails; if
			  // meta-data exists but lacks the key, or holds a non-string value, Bundle.getString
			  // returns null instead.
			  if ( bundle != null)
				  result = bundle.getString( key);	     
		  } 
		  catch (PackageManager.NameNotFoundException e)
		  {  
			  Log.e( logTag, "Cannot read value in manifest for key:" + key);  
		  }  
		  return result;
	  }
	  
	  static private String resolveEnvironment()
	  {
		  boolean found = false;
		  
		  // A missing key is only logged here; the null value that follows fails the name check
		  // below and falls back to the default.
		  if ( !manifestHasMetaData( environmentMetaKey))
		  {
			  Log.i( logTag, "EASP Environment missing from AndroidManifest for key: " + environmentMetaKey);
		  }
		  
		  String platform = getManifestMetaDataAsString( environmentMetaKey, null);
		  
		  // Exact, case-sensitive match against the allowed names, e.g. "stage" is accepted while
		  // "Stage" or "prod" become "live"; a null value never matches because equals(null) is
		  // false.
		  for ( int i = 0; i < environmentNames.length; i++)
		  {
			  if ( environmentNames[i].equals( platform))
				  found = true;
		  }		  
		  
		  if (!found)
		  {
			  Log.e( logTag, "EASP environment in AndroidManifest is not valid:  \"" + platform + "\" Defaulting to " + defaultEnvironment);
			  platform = defaultEnvironment;
		  }
		  
		  Log.i( logTag, "** EASP Environment: \"" + platform + "\"**");
		  
		  return platform;
	  }
	
}
