/*
 * Static hub between the game and the PMiPSP platform layer. It asks PMiPSP for store items,
 * friends and tickers, and receives them through setStoreItems, setFriends, setFacebookFriends and
 * onTickersReceived, which filter, sort or split the data and flag the screens that show it. The
 * login callbacks record the account type and mayhem ID in currentAccount, move the device slot's
 * value to the Origin slot when the IDs match, and save the record through saveAccountIfChanged.
 * Each call of updateOriginUi shows or hides the Origin UI from the current stage and flags, and
 * sends out at most one queued message. All state is static and shared by these calls.
 */
package xlarge.dk.progressivemedia.skeleton.particle;

import xlarge.dk.progressivemedia.burstly.BurstlyManager;
import xlarge.dk.progressivemedia.cache.FileStore;
import xlarge.dk.progressivemedia.device.Stage;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameLog;
import xlarge.dk.progressivemedia.skeleton.LogEntry;
import xlarge.dk.progressivemedia.skeleton.NullSafeComparator;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.ingame.LoginFlow;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.ipsp.EAFacebookUser;
import xlarge.dk.progressivemedia.skeleton.ipsp.EAGameItem;
import xlarge.dk.progressivemedia.skeleton.ipsp.EASocialUser;
import xlarge.dk.progressivemedia.skeleton.ipsp.EATicker;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.actions.StoreScreen;
import xlarge.dk.progressivemedia.skeleton.invite.FacebookFriendsScreen;
import xlarge.dk.progressivemedia.skeleton.invite.HireAdvisorScreen;
import xlarge.dk.progressivemedia.skeleton.invite.InviteFriendsScreen;
import xlarge.dk.progressivemedia.skeleton.invite.OptionsMenuScreen;
import xlarge.dk.progressivemedia.skeleton.invite.MenuScreen;
import xlarge.dk.progressivemedia.skeleton.invite.SocialScreen;
import xlarge.dk.progressivemedia.skeleton.particles.SaveData;
import xlarge.dk.progressivemedia.skeleton.particles.Slot;
import xlarge.dk.progressivemedia.skeleton.tutorial.ScriptManager;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;

public final class StoreManager {

    /**
     * The held flag stops updateOriginUi from showing the Origin UI inside the park, and, like
     * pauseRequested, lets queued messages be triggered.
     */
    public static void setOriginUiHeld()    {
        sm_originUiHeld = true;
    }
    public static void clearOriginUiHeld()    {
        sm_originUiHeld = false;
    }

    /**
     * The cast assumes HUD page 19 is an InviteFriendsScreen; a page of another type throws
     * ClassCastException.
     */
    public static void resetStore() {
        QuestManager.onResume();
        ((InviteFriendsScreen)GameHud.getPage( 19 )).markInviteSent();
    }

    public static void publishToWall() {
        PMiPSP.publishToMyWall(StringTable.getString( 1769472 ), StringTable.getString( 1769474 ));
    }

    public static boolean isLoggedOut() {
        return sm_loggedOut;
    }

    /**
     * Inside a started game the login is deferred by handing pending choice 1 to ParkSession;
     * otherwise the Origin window opens at once.
     */
    private static void showOriginLogin() {
        if( ParkSession.gameStarted ) {
            ParkSession.setPendingChoice( 1 );
        } else {
            PMiPSP.openOriginWindow();
        }
    }

    /**
     * Linear scan in array order that skips null slots, so with duplicate sell IDs the earliest
     * entry wins. Returns null when nothing matches. storeItems must be non-null, since the loop
     * reads its length.
     */
    public static EAGameItem findItemBySellId( final int sellId )    {
        for( int i=0;i<storeItems.length;i++ )    {
            if(( storeItems[i] != null ) && ( storeItems[i].sellID == sellId ))    {
                return storeItems[i];
            }
        }
        return null;
    }

    /**
     * Filled by setStoreItems with listed free items removed and the rest sorted; reloadStoreItems
     * sets it to null before asking again.
     */
    public static EAGameItem[] storeItems = null;

    public static EASocialUser[] friends = null;
    public static EAFacebookUser[] facebookFriends = null;

    /**
     * Fixed queue of five message keys, filled by queueMessage and drained one per updateOriginUi
     * call.
     */
    private static String[] sm_pendingMessages = new String[5];

    public static ObjectList platformTickers = new ObjectList();
    public static ObjectList otherTickers = new ObjectList();
    /**
     * True while a friends request is outstanding, so countAppFriends and getFriends don't send a
     * second GetFriends. It is cleared by setFriends, setFacebookFriends and showErrorDialog.
     */
    public static boolean friendsRequested = false;
    private static boolean sm_updateRequested = false;

    public static int frontendState = 0;

    public static String accountFile = "AccountInfo.txt";

    public static int friendCount = 0;

    public static boolean[] featureFlags = new boolean[10];

    public static int loginTicks = 0;
    public static boolean pendingLogin = false;

    public static boolean pauseRequested = false;

    private static boolean sm_originUiHeld = false;

    private static boolean    sm_loggedOut = false;

    // --- Accounts/mayhemID
    //
    public static SaveData currentAccount = new SaveData();
    /**
     * Snapshot of the last loaded or written account data. saveAccountIfChanged compares
     * currentAccount's bytes with it to decide whether to write.
     */
    public static SaveData savedAccount = new SaveData();
    public static void refreshAccount() { saveAccountIfChanged(); }

    public static String timestampUrl = "http://assets.example/gameasset/themepark/mtx/timestamp.txt";
    public static String storeTimestampKey = "storeTimestamp";
    public static String storeCacheKey = "storeCache";

    // Indexed by account state
    public static String[] accountStateNames = {
        "ACCOUNT_UNINIT",
        "ACCOUNT_SERVER_UNAVAILABLE",
        "ACCOUNT_NOT_SIGNED_IN",
        "ACCOUNT_UDID",
        "ACCOUNT_ORIGIN"
    };

    public static void showStoreMessage( final int index, final String message ) {
        StoreScreen.onItemDownloaded( index, message );
    }

    public static void showStoreDialog( final int index ) {
        StoreScreen.onItemPurchaseSuccess( index );
    }

    public static void showPurchaseError() {
        int textIndex = 720914;
        int buttonIndex = 720934;
        boolean quitButton = false;
        GameState.createWidgetSimple( StringTable.getString( textIndex ), StringTable.getString( buttonIndex ), null, 35, 0, true, quitButton );
    }

    /**
     * A disconnect leaves the record untouched. Otherwise the slot of the current account state is
     * set to 2, and the file is rewritten only if that changed its bytes.
     */
    public static void saveAccountOnDemand( boolean isDisconnect ) {
        if( !isDisconnect ) {
            // Update the slot of the current account state
            currentAccount.setSlotValue( PMiPSP.getAccountState(), 2 );
            saveAccountIfChanged();
        }
    }

    public static void setFrontendState( final int newState ) {
        frontendState = newState;
    }

    public static void showInfoDialog() {
        int textIndex = 720918;
        int buttonIndex = 720934;
        boolean quitButton = true;
        GameState.createWidgetSimple( StringTable.getString( textIndex ), StringTable.getString( buttonIndex ), null, 35, -1, true, quitButton );
    }

    public static void showStoreScreen() {
        StoreScreen.setState( 0 );
    }

    public static void hideStoreScreen() {
        StoreScreen.setState( 0 );
    }

    /**
     * Outside the front end a message widget is shown instead of starting the Origin login flow.
     */
    public static void openStore() {
        // Stage 2 is the front end
        if( Stage.currentStage == 2 ) {
            LoginFlow.requestOriginLogin();
        } else {
            GameState.createWidget( StringTable.getString( 720970 ), StringTable.getString( 720964 ), null, 2, -1, true );
        }
    }

    /**
     * Entries are nulled before the array is dropped, so any other holder of the same array also
     * sees empty slots; then PMiPSP is asked for the full list again.
     */
    public static void reloadStoreItems() {
        if( storeItems != null ) {
            for( int i = 0; i < storeItems.length; ++i ) {
                storeItems[i] = null;
            }
        }
        storeItems = null;
        PMiPSP.GetAllStoreItems();
    }

    
    /**
     * The while loop runs at most twice, and only while the account state is 4. With a friends
     * list it counts entries that are both app users and friends, skips the one whose username
     * equals the signed-in user, then breaks. With no list and no request outstanding it sends
     * GetFriends and checks once more; otherwise it breaks. Example: four app-user friends, one of
     * them the player, give 3, while a still-null list gives 0. Every list entry must be non-null.
     */
    public static int countAppFriends() {
        int count = 0;

        // Only available while signed in with Origin (account state 4)
        while( PMiPSP.getAccountState() == 4 ) {
            if( friends != null ) {
                for( int i=0;i<friends.length;i++ ) {
                    if(( friends[i].is_app_user ) && ( friends[i].isFriend )) {
                            // Assume for now that the list includes self
                            if( NullSafeComparator.compare( getUsername(), friends[i].username ) != 0 ) {
                                ++count;
                            }
                    }
                }
                break;
            } else if( ! friendsRequested ) {
                friendsRequested = true;
                PMiPSP.GetFriends();
            } else {
                break;
            }
        }

        return count;
    }

    /**
     * Any non-zero internet state leads to the Origin login prompt; state 0 does nothing.
     */
    public static void checkInternet() {
        if( PMiPSP.getInternetState() != 0 ) {
            showOriginLogin();
        }
    }

    //EAGame.UserLoggedIn
    public static void onUserLoggedIn() {

        // --- Dump state
        //
        {
            // One multi-line log entry records the previous and new account type, both mayhem IDs
            // and the park states of slots 3 and 4, before anything is changed.
            String logMessage = "\n";
            logMessage += "\n*************************************************  EAGame.UserLoggedIn()  ******************************************************";
            logMessage += "\n";
            logMessage += "EAGame.UserLoggedIn()";

            // Mayhem id for the last account type
            {
                logMessage += "\n   LastAccount: <" + accountStateNames[ currentAccount.version ] + "> \tMayhemID: <";
                // Only the UDID and Origin types (3 and 4) keep a mayhem ID in their slot, so only
                // they print one.
                switch( currentAccount.version ) {
                    case 3:     // UDID
                    case 4: {   // Origin
                        logMessage += currentAccount.getSlotName( currentAccount.version );
                    } break;
                    default:
                    {
                        if(( currentAccount.version >= 0 ) && ( currentAccount.version <= accountStateNames.length )) {
                            logMessage += "No mayhem id for accountType:" + accountStateNames[ currentAccount.version ];
                        } else {
                            logMessage += (String) null;
                        }
                    } break;
                }
                logMessage += ">";
            }

            logMessage += "\n   New Account: <" + accountStateNames[ PMiPSP.getAccountState() ] + "> \tMayhemID: <" + PMiPSP.GetMayhemID() + ">";
            logMessage += "\n";

            // Park states for the device and Origin slots
            logMessage += "\n   LastParkState DEVICE: <" + Slot.stateNames[ currentAccount.getSlotValue( 3 )] + ">";
            logMessage += "\n   LastParkState ORIGIN: <" + Slot.stateNames[ currentAccount.getSlotValue( 4 )] + ">";

            logMessage += "\n";
            logMessage += "\n********************************************************************************************************************************";

            GameLog.log( new LogEntry( 16384L, logMessage ));     
        }

        GameLog.log( new LogEntry( 16384L, "---------- EAGame.UserLoggedIn() Start ----------" ));
        // Account state 2 with no login in progress only prompts for Origin login. Every other
        // case resets the task session, refreshes tickers and reconciles the stored account
        // record.
        if(( PMiPSP.getAccountState() == 2 )&&( PMiPSP.IsLoggingIn() == false )) {
            // Account not signed in, lets show the Origin login flow to prompt the login
            GameLog.log( new LogEntry( 16384L, "Account not signed in and not logging in....Showing iPSP login to prompt login" ));
            showOriginLogin();
        } else {
            boolean accountStateChanged = false;

            TaskQueue.resetSession();
            refreshTickers();

            //------------------------------------------------------------------
            // Check
            //------------------------------------------------------------------
            {
                String lastAccount = null;
                if( currentAccount.version != 4 && currentAccount.version != 3 ) {
                    lastAccount = "<No Mayhem ID for Account Type>";
                } else {
                    lastAccount = "<" + currentAccount.getSlotName( currentAccount.version ) + ">";
                }

                GameLog.log( new LogEntry( 16384L, "Previous accountType:<" + accountStateNames[ currentAccount.version] + ">   MayhemID:"+lastAccount ));

                GameLog.log( new LogEntry( 16384L, "Logged in with accountType: <" + accountStateNames[ PMiPSP.getAccountState()] + ">   MayhemID:<" + PMiPSP.GetMayhemID() + ">" ));

                int accountState = PMiPSP.getAccountState();
                String mayhemId = PMiPSP.GetMayhemID();
                if( mayhemId != null ) {
                    mayhemId = mayhemId.trim();
                }
                // The new ID is written into the slot of the new account state before the type
                // comparison, whether or not the type changed.
                currentAccount.setSlotName( accountState, mayhemId );

                // A different account type marks the record dirty and runs the migration checks
                // and the save below. With the same type, accountStateChanged stays false, so this
                // path saves nothing.
                if( currentAccount.version != accountState ) {
                    currentAccount.version = accountState;
                    currentAccount.dirty = true;
                    accountStateChanged = true;
                }
                // Check that the mayhem ids are the same for the same account state
                else {
                    if( NullSafeComparator.compare( mayhemId, currentAccount.getSlotName( currentAccount.version ) ) != 0 ) {
                        Clock.warn( "Mayhem ID changed - we are not prepared for this - dont know what it means; pre-existing Origin account not associated with TP signed in?" );
                    }
                    accountStateChanged = false;
                }

                if( accountStateChanged ) {
                    GameLog.log( new LogEntry( 16384L, "...Change in account type or mayhem ID" ));

                    // We logged in with Origin - check for cross platform migration
                    if( PMiPSP.getAccountState() == 4 ) {
                        GameLog.log( new LogEntry( 16384L, "...Now logged in with Origin" ));

                        // The Origin ID matching the stored device ID means the device account now
                        // belongs to Origin. Example: device slot named X with value v leaves the
                        // Origin slot with v and the device slot with 1 and no name.
                        if(( mayhemId != null ) && mayhemId.equals( currentAccount.getSlotName( 3 ) )) {
                            GameLog.log( new LogEntry( 16384L, "...Auto migration occurred. MayhemID now associated with a fresh Origin account!" ));

                            // Migrate the DEVICE slot to ORIGIN
                            if( currentAccount.getSlotValue( 3 ) != 1 ) {
                                // Reached when the device slot's value is not 1; the player is
                                // shown a dialog before the value moves to the Origin slot.
                                GameLog.log( new LogEntry( 16384L, "...May have UDID park" ));
                                GameState.createWidgetSimple( StringTable.getString( 720987 ), StringTable.getString( 720934 ), null, 0, -1, true, true );
                            }
                            currentAccount.setSlotValue( 4, currentAccount.getSlotValue( 3 ) );
                            currentAccount.setSlotValue( 3, 1 );
                            currentAccount.setSlotName( 3, null );
                        } else if( currentAccount.getSlotValue( 3 ) != 1 ) {
                            // The IDs differ but the device slot isn't 1, so the Origin slot is
                            // set to 0. In game the connecting dialog opens so the choice can be
                            // made, the front end handles it itself, stage -1 logs nothing and any
                            // other stage only logs.
                            GameLog.log( new LogEntry( 16384L, "...Migration may be required if UDID park exists- player may need to choose between UDID or Origin park to be associated with Origin account" ));

                            // Reset the Origin slot until the migration is resolved
                            currentAccount.setSlotValue( 4, 0 );

                            if( Stage.currentStage == 0 ) {
                                GameLog.log( new LogEntry( 16384L, "...Current state: STATE_StateInGame - switch to front end" ));
                                ParkSession.openConnectingDialog();
                            } else if( Stage.currentStage == 2 ) {
                                GameLog.log( new LogEntry( 16384L, "...Current state: STATE_StateFrontend - Being handled in the front end." ));
                            } else {
                                if( Stage.currentStage != -1 ) {
                                    GameLog.log( new LogEntry( 16384L, "...Current state:" + Stage.currentStage + " (Unknown) - Origin migration unhandled!" ));
                                }
                            }
                        }
                    }

                    saveAccountIfChanged();
                } else {
                    GameLog.log( new LogEntry( 16384L, "...No changes to account type or mayhem ID." ));
                }
            }

        }

        GameLog.log( new LogEntry( 16384L, "---------- EAGame.UserLoggedIn() End ----------" ));
    }


    /**
     * The bytes are first parsed into a throwaway SaveData, so a corrupt file leaves both records
     * at their defaults. On success both records are loaded from the same bytes and start out
     * equal.
     */
    public static void loadAccount() {
        if( FileStore.exists( accountFile ) ) {
            byte[] data = FileStore.read( accountFile );
            if( new SaveData().load( data ) ) {
                currentAccount.load( data );
                savedAccount.load( data );
                GameLog.log( new LogEntry( 16384L, "Loaded account info.  Last accountType: <" + accountStateNames[ currentAccount.version ] + ">\n    deviceMayhemID:<" + currentAccount.getSlotName( 3 ) + ">\n    OriginMayhemID:<" + currentAccount.getSlotName( 4 ) + ">" ));
            } else {
                GameLog.log( new LogEntry( 16384L, "Loading cached account info from disk - appears to be corrupt. Game will continue as a fresh install" ));
            }
        } else {
            GameLog.log( new LogEntry( 16384L, "No cached account data on disk, starting afresh" ));
        }
    }

    /**
     * Returns true only when the file was written.
     */
    public static boolean saveAccountIfChanged() {
        boolean accountSaved = false;

        // Determine if state is changed, if so, serialise again to disk.
        boolean isEqual =true;
        byte[] savedBytes = savedAccount.toBytes();
        byte[] currentBytes = currentAccount.toBytes();
        // Lengths are compared first, then bytes up to the first difference; equal length and
        // content skip the write entirely.
        if( savedBytes.length != currentBytes.length ) { isEqual = false; } else { for( int i=0;i<savedBytes.length;i++ ) { if( savedBytes[i] != currentBytes[i] ) { isEqual = false; break; }}}
        if( !isEqual ) {
            FileStore.write( currentAccount.toBytes(), accountFile );

            // savedAccount becomes a fresh SaveData parsed from the written bytes rather than
            // currentAccount itself, so later edits to currentAccount still show as a difference.
            // If that parse fails, savedAccount is set to null.
            SaveData s = new SaveData();
            if( s.load( currentAccount.toBytes() ) ) {
                savedAccount = s;
            } else {
                savedAccount = null;
            }

            {
                String debugMessage = "";
                debugMessage += "Saved account info. Last accountType: <" + accountStateNames[currentAccount.version] + ">";
                debugMessage += "\n    deviceMayhemID:<" + currentAccount.getSlotName( 3 ) + ">";
                debugMessage += "\n    OriginMayhemID:<" + currentAccount.getSlotName( 4 ) + ">";
                GameLog.log( new LogEntry( 16384L, debugMessage ));
            }

            accountSaved = true;
        }

        return accountSaved;
    }

    //EAGame.UserLoggedOut
    public static void onUserLoggedOut() {
        // Pending choice 3 goes to ParkSession, and sm_loggedOut stops updateOriginUi from showing
        // or hiding the Origin UI until clearLoggedOut.
        GameLog.log( new LogEntry( 16384L, "User Logged Out" ));
        ParkSession.setPendingChoice( 3 );
        sm_loggedOut = true;
    }

    public static void clearLoggedOut() {
        sm_loggedOut = false;
    }

    //EAGame.AutoLoginFailed
    public static void onAutoLoginFailed() {
        GameLog.log( new LogEntry( 16384L, "Auto Login failed" ));

        // A running login flow proceeds as if login had happened and moves to state 1. A started
        // game defers with pending choice 3. Otherwise all widgets are cleared, a message is shown
        // and a delayed ParkSession transition is started.
        if( LoginFlow.running ) {
            onUserLoggedIn();
            LoginFlow.goToState( 1 );
        } else if( ParkSession.gameStarted ) {
            ParkSession.setPendingChoice( 3 );
        } else {
            GameState.clearAll();
            GameState.createWidgetSimple( StringTable.getString( 720924 ), StringTable.getString( 720934 ), null, 0, -1, false, true );
            ParkSession.delayedTransition( 2, 1 );
        }
    }

    public static void pauseStore() {
        // Besides the script save in game, the flag stops updateOriginUi from hiding the Origin UI
        // and lets queued messages go out; resumeStore clears it.
        pauseRequested = true;
        if( ParkSession.gameStarted ) { ScriptManager.saveScriptState(); }
    }

    public static void resumeStore() {
        pauseRequested = false;
        if( LoginFlow.running ) { LoginFlow.goToState( 1 ); }
    }

    public static int getAccountState() {
        return PMiPSP.getAccountState();
    }

    public static boolean isLoggingIn() {
        return PMiPSP.IsLoggingIn();
    }

    public static String getUsername() {
        // Empty string, not null, when not signed in with Origin; countAppFriends compares this
        // with friend usernames.
        return PMiPSP.getAccountState() == 4 ? PMiPSP.GetUsername() : "";
    }

    public static void refreshTickers() {
        // Both lists are emptied first, so the next tickers received replace the previous batch
        // instead of adding to it.
        platformTickers.clear();
        otherTickers.clear();
        PMiPSP.getTickers();
    }

    public static void showPendingOrigin() {
        // A null page is skipped; a page of another type would throw on the cast.
        OptionsMenuScreen screen = (OptionsMenuScreen)GameHud.getPage( 3 );
        if( screen != null ) {
            screen.refreshFacebookToggle();
        }
    }

    public static void requestUpdate() {
        sm_updateRequested = true;
    }

    public static void resumeOrigin() {
        QuestManager.onReload();
    }

    /**
     * In game inside a park, the Origin UI is shown with the menu screen's timer value unless
     * held. At the front end while waiting for logout it is shown with 0. In any other case it is
     * hidden unless a pause is pending.
     */
    public static void updateOriginUi() {
        if( !sm_loggedOut ) {
            BurstlyManager.prepare();

            // Stage 0 is in game, stage 2 is the front end
            if(( Stage.currentStage == 0 )&&( ParkSession.isInPark())) {
                MenuScreen screen = (MenuScreen)GameHud.getPage( 1 );
                if( screen != null ) {
                    if( !sm_originUiHeld ) {
                        PMiPSP.ShowOriginUI( screen.getTimerValue() );
                    }
                }
            } else {
                if(( Stage.currentStage == 2 ) && ( LoginFlow.isWaitingForLogout() )) {
                    PMiPSP.ShowOriginUI( 0 );
                } else {
                    if( !pauseRequested ) {
                        PMiPSP.HideOriginUI();
                    }
                }
            }
        }

        // While held or paused and no platform message is displayed, the lowest-index queued key
        // is triggered and its slot freed, so each call sends at most one. Example: keys in slots
        // 0 and 2 go out over two calls, slot 0 first.
        if(( sm_originUiHeld || pauseRequested ) && ( !PMiPSP.isMessageDisplaying() ) ) {
            for( int i=0;i<sm_pendingMessages.length;i++ ) {
                if( sm_pendingMessages[ i ] != null ) {
                    PMiPSP.TriggerMessage( sm_pendingMessages[ i ] );
                    sm_pendingMessages[ i ] = null;
                    break;
                }
            }
        }
    }
    
    /**
     * Stores the key in the lowest free slot, and drops it when all five are taken. Delivery
     * follows slot index, so a new key placed in a freed low slot goes out before older keys in
     * higher slots.
     */
    public static void queueMessage( final String messageKey ) {
        for( int i=0;i<sm_pendingMessages.length;i++ ) {
            if( sm_pendingMessages[ i ] == null ) {
                sm_pendingMessages[ i ] = messageKey;
                break;
            }
        }
    }

    public static void showErrorDialog( final String errorText, boolean nullError ) {
        // nullError only suppresses the dialog. The request flag is cleared in both cases so a
        // later getFriends can ask again, and session state 14 sends the store screen to state 4.
        if( !nullError ) {
            GameState.createWidget( errorText, StringTable.getString( 720964 ), null, 0, -1, true );
        }

        friendsRequested = false;
        if( ParkSession.getState() == 14 ) {
            StoreScreen.setState( 4 );
        }
    }

    public static void setFacebookFriends( EAFacebookUser[] friends ) {
        // A null list keeps the previous Facebook friends, but still ends the request and marks
        // the invite screen as loaded.
        if( friends != null ) {
            facebookFriends = friends;
        }
        friendsRequested = false;
        InviteFriendsScreen.friendsLoaded = true;
    }

    public static void setStoreItems( EAGameItem[] items ) {
        GameLog.log( new LogEntry( 524288L, "Store items received." ));

        // The given array is kept and edited in place, not copied.
        storeItems = items;

        // Free items whose sell ID appears in GameConfig.buffer are removed by nulling their slot;
        // paid items with a listed ID stay.
        GameLog.log( new LogEntry( 524288L, "SubtractStoreItems()" ));

        // Iterate through given items and erase store items from list
        for( int i=0;i<GameConfig.buffer.length;i++ ) {
            for( int j=0;j<storeItems.length;j++ ) {
                if(( storeItems[j] != null ) && ( GameConfig.buffer[i] == storeItems[j].sellID ) && ( storeItems[j].freeItem ) ) {                  
                    storeItems[j] = null;
                }
            }
        }

        //
        // Super lame bubble sort :(
        //
        int i = 0;
        // The flag is true when the last pass made a swap. Each pass shortens the range by one,
        // and the loop ends after a pass with no swaps. A null to the right of an item is swapped
        // with it, so nulls gather at the front and items follow in ascending sortOrder, with
        // equal values keeping their order. Example: [A(2), null, B(1)] becomes [null, A, B], then
        // [null, B, A].
        boolean sorted = true;
        while( sorted ) {
            ++i;
            sorted = false;

            for( int j=0;j<storeItems.length - i;j++ ) {
                if( storeItems[j] == null ) {
                    continue;
                }

                if(( storeItems[j+1] == null ) || ( storeItems[j].sortOrder > storeItems[j+1].sortOrder ) ) {
                    EAGameItem tmpItem = storeItems[j];
                    storeItems[j] = storeItems[j+1];
                    storeItems[j+1] = tmpItem;
                    sorted = true;
                }
            }
        }

        // Runs only after filtering and sorting, so the screen receives the final order.
        StoreScreen.populateItems();
    }

    public static void setFriends( EASocialUser[] friendsList ) {
        // Unlike setFacebookFriends, a null list replaces the current one; three screens are then
        // flagged to reload friend data.
        friends = friendsList;
        friendsRequested = false;

        FacebookFriendsScreen.friendsLoadPending = true;
        HireAdvisorScreen.refreshPending = true;
        SocialScreen.refreshFriends = true;
    }

    //
    // Tickers received from call to API getTickers()
    //
    public static void onTickersReceived( EATicker[] tickers ) {
        // Type 1 tickers go to platformTickers and all others to otherTickers, and getTickers
        // picks one list by Origin widget visibility. The array must be non-null.
        for( int i = 0; i < tickers.length; ++i ) {
            if( tickers[i].type == 1 ) {
                platformTickers.push( tickers[i] );
            } else {
                otherTickers.push( tickers[i] );
            }
        }

        GameHud.releasePages();
    }

    public static EASocialUser[] getFriends( boolean requestFriendsIfNecessary ) {
        // With requests allowed and none outstanding, GetFriends is started and this call returns
        // null. Otherwise the current list is returned, which stays null until setFriends supplies
        // one.
        if(( friendsRequested == false ) && ( requestFriendsIfNecessary )) {
            friendsRequested = true;
            PMiPSP.GetFriends();
            return null;
        }

        return friends;
    }

    public static ObjectList getTickers( boolean isOriginWidgetVisible ) {
        return isOriginWidgetVisible ? otherTickers : platformTickers;
    }

    public static boolean isDisabled() {
        return false;
    }
}
