/*
 * Keeps static state shared between the game's screens and the PMiPSP account and store service:
 * store items, friends lists, tickers, queued messages and the saved account record.
 * setStoreItems, setFriends and setTickers store the results they are given and then flag or
 * reload the screens that show them; getFriends, clearStoreItems and clearTickers issue requests
 * to PMiPSP. Account data lives in two ScaffoldSave objects: lastAccount is edited in memory, and
 * currentAccount mirrors what was last loaded or written. saveAccountIfChanged therefore writes
 * the file only when their serialized bytes differ. updateOriginUi shows or hides the account
 * overlay and passes queued messages to PMiPSP one per call.
 */
package normal.dk.progressivemedia.skeleton.gamemap;

import normal.dk.progressivemedia.burstlyads.BurstlyManager;
import normal.dk.progressivemedia.cache.FileStore;
import normal.dk.progressivemedia.device.FrameController;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.GameLog;
import normal.dk.progressivemedia.skeleton.LogEntry;
import normal.dk.progressivemedia.skeleton.NullSafeCompare;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.d.cache.IacPackStore;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.dialog.AdvisorHireScreen;
import normal.dk.progressivemedia.skeleton.dialog.AdvisorScreen;
import normal.dk.progressivemedia.skeleton.dialog.FriendListScreen;
import normal.dk.progressivemedia.skeleton.dialog.GetMoreScreen;
import normal.dk.progressivemedia.skeleton.dialog.InviteFriendsScreen;
import normal.dk.progressivemedia.skeleton.dialog.OptionsScreen;
import normal.dk.progressivemedia.skeleton.effects.DurationState;
import normal.dk.progressivemedia.skeleton.effects.ScaffoldSave;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.flow.LoginFlow;
import normal.dk.progressivemedia.skeleton.ipsp.EAFacebookUser;
import normal.dk.progressivemedia.skeleton.ipsp.EAGameItem;
import normal.dk.progressivemedia.skeleton.ipsp.EASocialUser;
import normal.dk.progressivemedia.skeleton.ipsp.EATicker;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.script.ScriptQueue;

public final class StoreManager
{
    public static EAGameItem[] storeItems = null;
    public static EASocialUser[] friends = null;
    public static EAFacebookUser[] facebookFriends = null;

    /**
     * Five slots are filled by queueMessage and emptied by updateOriginUi; a sixth message queued
     * before any is sent is dropped.
     */
    private static String[] pendingMessages = new String[5];

    public static ObjectList primaryTickers = new ObjectList();
    public static ObjectList secondaryTickers = new ObjectList();
    public static int gameState = 0;

    //used for all saving of the ScaffoldSave state.
    public static String accountFileName = "AccountInfo.txt"; 
    
    public static int counter = 0;

    public static boolean[] flags = new boolean[10];

    public static int storeVersion = 0;

    public static boolean frontendActive = false;

    public static boolean originRequested = false;

    private static boolean originUiLocked = false;
    private static boolean loggedOut = false;
    public static boolean friendsRequested = false;
    private static boolean dismissed = false;

    public static ScaffoldSave lastAccount = new ScaffoldSave(); //base account info, written to disk on save
    /**
     * After a save, this holds a re-parsed copy of lastAccount's bytes, or null if that parse
     * fails.
     */
    public static ScaffoldSave currentAccount = new ScaffoldSave(); //copy used for comparisons

    public static String storeTimestampUrl = "http://cdn.store.example/skumasset/gameasset/themepark/mtx/timestamp.txt";
    public static String storeTimestampKey = "storeTimestamp";
    public static String storeCacheKey = "storeCache";

    /**
     * Indexed by account type, which is both PMiPSP.getAccountState() and lastAccount.version;
     * types 3 and 4 are the ones that carry an id label.
     */
    public static String[] accountStateNames =
    {
        "ACCOUNT_UNINIT",
        "ACCOUNT_SERVER_UNAVAILABLE",
        "ACCOUNT_NOT_SIGNED_IN",
        "ACCOUNT_UDID",
        "ACCOUNT_ORIGIN"
    };

    public static void lockOriginUi()
    {
        // While locked, updateOriginUi does not show the overlay in game state 0, but it may pass
        // queued messages on.
        StoreManager.originUiLocked = true;
    }

    public static void unlockOriginUi()
    {
        StoreManager.originUiLocked = false;
    }

    public static void refreshStore()
    {
        QuestManager.onPause();
        ((InviteFriendsScreen)MenuScreen.getPage(19)).cacheSelectedInvite();
    }

    public static void publishToWall()
    {
        PMiPSP.publishToMyWall(StringTable.getString(1769472), StringTable.getString(1769474));
    }

    public static boolean isLoggedOut()
    {
        return loggedOut;
    }
    
    /**
     * Prompts for login: changes the game state while the scene is active,
     * otherwise opens the Origin window.
     */
    private static void showLoginPrompt()
    {
        if (GameConfig.enabled)
        {
            GameConfig.goToPage(1);   
        }
        else
        {
            PMiPSP.openOriginWindow();
        }
    }

    public static EAGameItem findItemBySellId(int sellId)
    {
        // storeItems must be non-null here; null entries are skipped, the first item with a
        // matching sellID is returned, and null is returned if none matches.
        for (int i = 0; i < storeItems.length; i++)
        {
            if (storeItems[i] != null)
            {
                if (storeItems[i].sellID == sellId)
                {
                    return storeItems[i];
                }
            }
        }
        return null;
    }

    public static void loadAccountInfo()
    {
        if (FileStore.fileExists(accountFileName))
        {
            byte[] data = FileStore.readFile(accountFileName);
            // The data is first parsed into a throwaway object, so a corrupt file leaves both
            // account objects untouched.
            ScaffoldSave save = new ScaffoldSave();
            if (save.load(data))
            {
                lastAccount.load(data);
                // Loading the same bytes into both copies makes them equal, so
                // saveAccountIfChanged writes nothing until lastAccount is edited.
                currentAccount.load(data);
                GameLog.log(new LogEntry(16384L, "Loaded account info." + "  Last accountType: <" + accountStateNames[lastAccount.version] + ">\n" + "    deviceMayhemID:<" + lastAccount.getLabel(3) + ">\n" + "    OriginMayhemID:<" + lastAccount.getLabel(4) + ">"));
            }
            else
            {
                GameLog.log(new LogEntry(16384L, "Loading cached account info from disk - appears to be corrupt. Game will continue as a fresh install"));
            }
        }
        else
        {
            GameLog.log(new LogEntry(16384L, "No cached account data on disk, starting afresh"));
        }
    }

    public static void showDialog(int id, String text)
    {
        IacPackStore.completePurchase(id, text);
    }

    public static void queueMessage(String message)
    {
        // The first empty slot takes the message; when all five are full, the loop ends without
        // storing it.
        for (int i = 0; i < pendingMessages.length; i++)
        {
            if (pendingMessages[i] == null)
            {
                pendingMessages[i] = message;
                break;
            }
        }
    }

    public static void showErrorDialog(String error, boolean forceOffline)
    {
        if (!forceOffline)
        {
            // With forceOffline the popup is skipped, but the request flag is still cleared so a
            // later getFriends can ask again.
            PopupManager.createErrorPopup(error, StringTable.getString(720964), null, 0, -1, true);
        }

        StoreManager.friendsRequested = false;

        if (GameConfig.getMode() == 14)
        {
            IacPackStore.setState(4);
        }
    }

    public static void setFacebookFriends(EAFacebookUser[] ff_array)
    {
        // A null array keeps the previous list, yet the request flag is still cleared and the
        // invite screen is marked as synced.
        if (ff_array != null)
        {
            facebookFriends = ff_array;
        }
        friendsRequested = false;
        InviteFriendsScreen.facebookSynced = true;
    }

    public static void setStoreItems(EAGameItem[] array)
    {
        GameLog.log(new LogEntry(524288L, "Store items received."));
        StoreManager.storeItems = array;
        GameLog.log(new LogEntry(524288L, "SubtractStoreItems()"));
        //remove free items whose sell id is listed in GameConfig.scratchSlots
        for (int f = 0; f < normal.dk.progressivemedia.skeleton.GameConfig.scratchSlots.length; f++)
        {
            for (int i = 0; i < StoreManager.storeItems.length; i++)
            {
                if (StoreManager.storeItems[i] != null)
                {
                    if ((normal.dk.progressivemedia.skeleton.GameConfig.scratchSlots[f] == StoreManager.storeItems[i].sellID) && StoreManager.storeItems[i].freeItem)
                    {
                        StoreManager.storeItems[i] = null;
                    }
                }
            }
        }

        //bubble sort by sortOrder, moving null entries to the end
        int control = 0;
        boolean doLoop = true;
        // A pass moves a non-null item one step right when the next slot is null or has a lower
        // sortOrder. Each pass covers one slot fewer as control grows, and the loop stops after a
        // pass with no swap. For sortOrders [3, 1, 2], pass one gives [1, 2, 3] and pass two swaps
        // nothing.
        while (doLoop)
        {
            control++;
            doLoop = false;
            for (int w = 0; w < StoreManager.storeItems.length - control; w++)
            {
                if (StoreManager.storeItems[w] != null)
                {
                    if (StoreManager.storeItems[w + 1] == null || StoreManager.storeItems[w].sortOrder > StoreManager.storeItems[w + 1].sortOrder)
                    {
                        //switch them
                        EAGameItem item = StoreManager.storeItems[w];
                        StoreManager.storeItems[w] = StoreManager.storeItems[w + 1];
                        StoreManager.storeItems[w + 1] = item;
                        doLoop = true;
                    }
                }
            }
        }
        // populateItems runs after filtering and sorting, so it sees the final order.
        IacPackStore.populateItems();
    }

    public static void setFriends(EASocialUser[] array)
    {
        friends = array;
        // Clearing the flag lets getFriends and countAppFriends issue a new request later.
        friendsRequested = false;
        AdvisorScreen.needsRefresh = true;
        AdvisorHireScreen.needsRefreshHire = true;
        FriendListScreen.rebuildPending = true;
    }

    public static void setTickers(EATicker[] tickers)
    {
        // Tickers are appended, not replaced; clearTickers empties both lists before new ones are
        // requested. Type 1 goes to the primary list and any other type to the secondary list.
        for (int i = 0; i < tickers.length; i++)
        {
            if (tickers[i].type == 1)
            {
                primaryTickers.add(tickers[i]);
            }
            else
            {
                secondaryTickers.add(tickers[i]);
            }
        }
        MenuScreen.reloadPages();
    }

    public static EASocialUser[] getFriends(boolean force)
    {
        // A forced call starts a request and returns null even when a list is already cached; a
        // call without force, or while a request is pending, returns whatever is cached, possibly
        // null.
        if (!friendsRequested && force)
        {
            friendsRequested = true;
            PMiPSP.GetFriends();
            return null;
        }
        return friends;
    }

    public static ObjectList getTickerList(boolean secondary)
    {
        return secondary ? secondaryTickers : primaryTickers;
    }

    public static void saveAccountNow()
    {
        StoreManager.saveAccountIfChanged();
    }

    public static void showNotice(int param)
    {
        IacPackStore.startDownload(param);
    }

    public static void updateAccountState(boolean recalc)
    {
        if (recalc == false)
            {
                // Going by setState(slot, value) as used in onUserLoggedIn, this records value 2
                // for the current account type's slot before saving.
                lastAccount.setState(PMiPSP.getAccountState(), 2);
                StoreManager.saveAccountIfChanged();
           }
    }

    public static void setGameState(int state)
    {
        gameState = state;
    }

    public static void showRetryDialog()
    {
        PopupManager.createSimplePopup(StringTable.getString(720914),
                StringTable.getString(720934), null, 35, 0, true, false);
    }

    public static void showOfflineDialog()
    {
        PopupManager.createSimplePopup(StringTable.getString(720918),
                StringTable.getString(720934), null, 35, -1, true, true);
    }

    public static void dismissDialogs()
    {
        IacPackStore.setState(0);
    }

    public static void clearDialogs()
    {
        IacPackStore.setState(0);
    }

    public static void openStore()
    {
        // lastState 2 is the front end, per the log messages in onUserLoggedIn; anywhere else an
        // error popup is shown instead of a login prompt.
        if (FrameController.lastState == 2)
        {
            LoginFlow.promptOriginLogin();
        }
        else
        {
            PopupManager.createErrorPopup(StringTable.getString(720970), StringTable.getString(720964), null, 2, -1, true);
        }
    }

    public static void clearStoreItems()
    {
        if (StoreManager.storeItems != null)
        {
            for (int i = 0; i < storeItems.length; i++)
            {
                StoreManager.storeItems[i] = null;
            }
        }
        StoreManager.storeItems = null;
        // storeItems stays null until setStoreItems receives a new array, so findItemBySellId must
        // not run in between.
        PMiPSP.GetAllStoreItems();
    }

    public static int countAppFriends()
    {
        int counter = 0;

        // The loop runs at most twice, and only while the account type is 4. With a cached list,
        // each entry that is both an app user and a friend is counted unless its username matches
        // the player's; three such entries, one of them the player, give 2. With no list and no
        // request pending, a request is made; if the flag is already clear again after that call,
        // the loop repeats to count the list, otherwise 0 is returned.
        while (PMiPSP.getAccountState() == 4)
        {
            EASocialUser[] f = StoreManager.friends;
            if (f != null)
            {
                for (int i = 0; i < f.length; i++)
                {
                    if (f[i].is_app_user && f[i].isFriend)
                    {
                        if (NullSafeCompare.compareNullSafe(StoreManager.getUsername(), f[i].username) != 0)
                        {
                            counter++;
                        }
                    }
                }
                break;
            }
            else if (!friendsRequested) //friends is null and we haven't requested yet
            {
                friendsRequested = true;
                PMiPSP.GetFriends(); //request friend set

                if (!friendsRequested) //got the friend list back immediately
                {
                    continue;
                }
            }
            break;
        }

        return counter;
    }

    public static void checkInternet()
    {
        //check internet
        if (PMiPSP.getInternetState() != 0)
        {
            showLoginPrompt();
        }
    }

    public static void onUserLoggedIn()
    {
        String s;

        s =  "\n";
        s += "\n*************************************************  EAGame.UserLoggedIn()  ******************************************************";
        s += "\nEAGame.UserLoggedIn()";
        String MID = null;
        // Only types 3 and 4 have an id label to show; other types get a placeholder text.
        switch (lastAccount.version)
        {
            case 4:
            case 3:
                MID = lastAccount.getLabel(lastAccount.version);
                break;
            default:
            {
                if (lastAccount.version >= 0 && lastAccount.version <= accountStateNames.length)
                {
                    MID = "No mayhem id for accountType:" + accountStateNames[lastAccount.version];
                }
            }
        }
        s += "\n   LastAccount: <" + accountStateNames[lastAccount.version] + "> \tMayhemID: <" + MID + ">";
        s += "\n   New Account: <" + accountStateNames[PMiPSP.getAccountState()] + "> \tMayhemID: <" + PMiPSP.GetMayhemID() + ">";
        s += "\n";
        s += "\n   LastParkState DEVICE: <" + DurationState.STATE_NAMES[lastAccount.getState(3)] + ">";
        s += "\n   LastParkState ORIGIN: <" + DurationState.STATE_NAMES[lastAccount.getState(4)] + ">";
        s += "\n";
        s += "\n********************************************************************************************************************************";
        GameLog.log(new LogEntry(16384L, s));

        boolean accountChanged = false;
        String current;
        GameLog.log(new LogEntry(16384L, "---------- EAGame.UserLoggedIn() Start ----------"));

        // Type 2 is ACCOUNT_NOT_SIGNED_IN; when no login is in progress, the player is prompted
        // and the account record is left unchanged.
        if (PMiPSP.getAccountState() == 2 && !PMiPSP.IsLoggingIn())
        {
            GameLog.log(new LogEntry(16384L, "Account not signed in and not logging in....Showing iPSP login to prompt login"));
            showLoginPrompt();
        }
        else
        {
            TaskQueue.resetSession();

            //Clear the ticker cache so we can add the newly downloaded ones.
            clearTickers();

            // Get last logged in account type
            String mayhemId = (lastAccount.version == 4 || lastAccount.version == 3) ? ("<" + lastAccount.getLabel(lastAccount.version) + ">") : "<No Mayhem ID for Account Type>";

            GameLog.log(new LogEntry(16384L, "Previous accountType:<" + accountStateNames[lastAccount.version] + ">   MayhemID:" + mayhemId));

            // Log account type
            GameLog.log(new LogEntry(16384L, "Logged in with accountType: <" + accountStateNames[PMiPSP.getAccountState()] + ">   MayhemID:<" + PMiPSP.GetMayhemID() + ">"));

            int state = PMiPSP.getAccountState();
            current = PMiPSP.GetMayhemID();
            if (current != null)
            {
                current = current.trim();
            }
            // The trimmed id is stored under the new account type's slot before the types are
            // compared, so it is kept even when the type is unchanged.
            lastAccount.setText(state, current);

            // Only a change of account type marks the record as changed and leads to a save here.
            if (lastAccount.version != state)
            {
                lastAccount.version = state;
                lastAccount.dirty = true;
                accountChanged = true;
            }
            else
            {
                if (NullSafeCompare.compareNullSafe(current, lastAccount.getLabel(lastAccount.version)) != 0)
                {
                    Logger.warn("Mayhem ID changed - we are not prepared for this - dont know what it means; pre-existing Origin account not associated with TP signed in?");
                }
            }

            if (accountChanged)
            {
                GameLog.log(new LogEntry(16384L, "...Change in account type or mayhem ID"));

                //do more advanced checking
                if (PMiPSP.getAccountState() == 4)//Migrating to origin
                {
                    GameLog.log(new LogEntry(16384L, "...Now logged in with Origin"));
                    // A match with the device slot's id means that id now belongs to the new
                    // account, so the device slot's state is carried over below.
                    if (current != null && current.equals(lastAccount.getLabel(3)))
                    {
                        GameLog.log(new LogEntry(16384L, "...Auto migration occurred. MayhemID now associated with a fresh Origin account!"));
                        if (lastAccount.getState(3) != 1)
                        {
                            GameLog.log(new LogEntry(16384L, "...May have UDID park"));
                            PopupManager.createSimplePopup(StringTable.getString(720987), StringTable.getString(720934), null, 0, -1, true, true);
                        }
                        // The device state is copied into the Origin state, then the device
                        // state is reset and its id blanked so this migration is not detected again.
                        lastAccount.setState(4, lastAccount.getState(3));
                        lastAccount.setState(3, 1);
                        
                        //blank the device mayhem id
                        lastAccount.setText(3, null);
                    }
                    else if (lastAccount.getState(3) != 1)//prompt for migration
                    {
                        GameLog.log(new LogEntry(16384L, "...Migration may be required if UDID park exists- player may need to choose between UDID or Origin park to be associated with Origin account"));
                        // With no id match but a device state other than 1, the new slot's state
                        // is set to 0; in game (state 0) the player is sent to the front end,
                        // where the choice is handled.
                        lastAccount.setState(4, 0);

                        //in theme park
                        if (FrameController.lastState == 0)
                        {
                            GameLog.log(new LogEntry(16384L, "...Current state: STATE_StateInGame - switch to front end"));
                            GameConfig.switchToFrontEnd();
                        }
                        else if (FrameController.lastState == 2)
                        {
                            GameLog.log(new LogEntry(16384L, "...Current state: STATE_StateFrontend - Being handled in the front end."));
                        }
                        else if (FrameController.lastState != -1)
                        {
                            GameLog.log(new LogEntry(16384L, "...Current state:" + FrameController.lastState + " (Unknown) - Origin migration unhandled!"));
                        }
                    }
                }
                // This save runs only after a type change, and it writes only if the serialized
                // record differs from currentAccount.
                saveAccountIfChanged();
            }
            else
            {
                GameLog.log(new LogEntry(16384L, "...No changes to account type or mayhem ID."));
            }
        }
        GameLog.log(new LogEntry(16384L, "---------- EAGame.UserLoggedIn() End ----------"));
    }

    public static boolean saveAccountIfChanged()
    {
        ScaffoldSave c1 = StoreManager.currentAccount;
        ScaffoldSave c2 = StoreManager.lastAccount;

        byte[] Buffer1 = c1.save();
        byte[] Buffer2 = c2.save();

        boolean same = false;
        // same is true when the buffers are equal; a length mismatch counts as
        // changed.
        if (Buffer1.length == Buffer2.length)
        {
            same = true;
            // The comparison is byte by byte; buffers [1,2,3] and [1,2,4] differ at index 2, so
            // the file is written.
            for (int m = 0; m < Buffer1.length; m++)
            {
                if (Buffer1[m] != Buffer2[m])
                {
                    same = false;
                    break;
                }
            }
        }
        if (same == false)
        {
            //accounts not deep equal, save back to disk
            FileStore.writeFile(StoreManager.lastAccount.save(), accountFileName);

            // currentAccount is rebuilt from the same bytes that were written, so the next
            // comparison finds the two equal.
            ScaffoldSave rereader = new ScaffoldSave();

            ScaffoldSave parentSave = StoreManager.lastAccount;
            byte[] saveState = parentSave.save();
            
            if (!rereader.load(saveState))
            {
                rereader = null;
            }
            StoreManager.currentAccount = rereader;

            GameLog.log(new LogEntry(16384L, "Saved account info." + " Last accountType: <" + accountStateNames[lastAccount.version] + ">\n" + "    deviceMayhemID:<" + lastAccount.getLabel(3) + ">\n" + "    OriginMayhemID:<" + lastAccount.getLabel(4) + ">"));
            return true;
        }
        return false;
    }

    public static void onUserLoggedOut()
    {
        GameLog.log(new LogEntry(16384L, "User Logged Out"));

        GameConfig.goToPage(3);

        //flag checked by updateOriginUi
        loggedOut = true;
    }

    public static void clearLoggedOut()
    {
        loggedOut = false;
    }

    //Fires after an unsuccessful auto. login attempt
    public static void onAutoLoginFailed()
    {
        GameLog.log(new LogEntry(16384L, "Auto Login failed"));

        // In the login flow, the game carries on as if logged in and the flow moves to state 1;
        // with the scene enabled, page 3 opens; otherwise all popups are cleared, and a message
        // popup and screen 2 are shown.
        if (LoginFlow.active)
        {
            StoreManager.onUserLoggedIn();
            LoginFlow.goToState(1);
        }
        else if (GameConfig.enabled)
        {
            GameConfig.goToPage(3);
        }
        else
        {
            PopupManager.clearAll();
            PopupManager.createSimplePopup(StringTable.getString(720924), StringTable.getString(720934), null, 0, -1, false, true);

            GameConfig.openScreen(2, 1);
        }
    }

    public static void setPaused()
    {
        // originRequested keeps updateOriginUi from hiding the overlay and lets it pass queued
        // messages on.
        StoreManager.originRequested = true;
        if (GameConfig.enabled)
        {
            ScriptQueue.saveIfChanged();
        }
    }

    public static void clearPaused()
    {
        StoreManager.originRequested = false;
        if (LoginFlow.active)
        {
            LoginFlow.goToState(1);
        }
    }

    public static int getAccountState()
    {
        return PMiPSP.getAccountState();
    }   

    public static boolean isLoggingIn()
    {
        return PMiPSP.IsLoggingIn();
    }
    
    public static String getUsername()
    {
        // Only type 4 has a username; other types give an empty string, which countAppFriends
        // compares against friends' names.
        if (PMiPSP.getAccountState() == 4)
        {
            return PMiPSP.GetUsername();
        }
        return "";
    }

    public static void clearTickers()
    {
        // Both lists are emptied before the request, so setTickers appends to empty lists.
        primaryTickers.clear();
        secondaryTickers.clear();
        PMiPSP.getTickers();
    }

    public static void updateStoreOverlay()
    {
        OptionsScreen storeOverlay = (OptionsScreen)MenuScreen.getPage(3);
        if (storeOverlay != null)
        {
            storeOverlay.refresh();
        }
    }

    public static void setDismissed()
    {
        StoreManager.dismissed = true;
    }

    public static void stopStore()
    {
        QuestManager.onUpdate();
    }

    public static void updateOriginUi()
    {
        if (StoreManager.loggedOut == false)
        {
            BurstlyManager.isAvailable();

            // In game (state 0) with the scene ready, the overlay is shown at the GetMoreScreen
            // page's slide height unless locked, and a locked overlay is neither shown nor hidden.
            // In the front end it is shown at 0 only while the login dialog is open; otherwise it
            // is hidden unless originRequested is set. All of this is skipped after a logout until
            // clearLoggedOut runs.
            if (FrameController.lastState == 0 && GameConfig.isSceneReady())
            {
                GetMoreScreen storeOverlay = (GetMoreScreen)MenuScreen.getPage(1);
                if (storeOverlay != null && !StoreManager.originUiLocked)
                {
                    PMiPSP.ShowOriginUI(storeOverlay.getSlideHeight());
                }
            }
            else if (FrameController.lastState == 2 && LoginFlow.isOriginDialogOpen())
            {
                PMiPSP.ShowOriginUI(0);
            }
            else if (StoreManager.originRequested == false)
            {
                PMiPSP.HideOriginUI();
            }
        }

        // Messages are sent only while locked or requested and while no other message is on
        // screen; the return sends at most one per call, starting from the lowest slot.
        if (StoreManager.originUiLocked || StoreManager.originRequested)
        {
            if (!PMiPSP.isMessageDisplaying())
            {
                for (int i = 0; i < pendingMessages.length; i++)
                {
                    if (pendingMessages[i] != null)
                    {
                        PMiPSP.TriggerMessage(pendingMessages[i]);
                        pendingMessages[i] = null;
                        return;
                    }
                }
            }
        }
    }

    public static boolean isOriginDisabled()
    {
        return false;
    }
}
