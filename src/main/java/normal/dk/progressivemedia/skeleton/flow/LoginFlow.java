/*
 * Runs the sign-in sequence that comes before gameplay, as a static state machine whose state
 * codes are the indexes of stateNames. startFlow picks the first state, update is called once per
 * frame to poll the current state's request and move on, and shutdown releases what startFlow
 * loaded. enterState first tears down the state being left and then starts the new state's server
 * request or UI. Data passes from PMiPSP sign-in through server load, version check, park checks
 * for the UDID and Origin slots of StoreManager.lastAccount, optional migration, session
 * validation and receipt redemption, to the main menu, where startGame hands off. A failure shows
 * a popup and moves to STATE_ERROR, with retryDelay pausing all polling, and onDialogChoice
 * applies the user's popup choices. Every field is static, so only one flow exists at a time.
 */
package normal.dk.progressivemedia.skeleton.flow;

import normal.dk.progressivemedia.burstlyads.BurstlyAd;
import normal.dk.progressivemedia.burstlyads.BurstlyManager;
import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.device.FrameController;
import normal.dk.progressivemedia.device.FrameLimiter;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.http.Header;
import normal.dk.progressivemedia.tasks.ObjectResult;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.xml.XmlElement;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameLog;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.skeleton.LogEntry;
import normal.dk.progressivemedia.skeleton.MusicPlayer;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.api.CheckVersionRequest;
import normal.dk.progressivemedia.skeleton.api.ErrorResponse;
import normal.dk.progressivemedia.skeleton.api.MayhemClient;
import normal.dk.progressivemedia.skeleton.api.MigrateRequest;
import normal.dk.progressivemedia.skeleton.api.ServerLoadRequest;
import normal.dk.progressivemedia.skeleton.api.StartGame;
import normal.dk.progressivemedia.skeleton.api.SysStatJob;
import normal.dk.progressivemedia.skeleton.api.ThemeUserJob;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.button.AnimatedWidget;
import normal.dk.progressivemedia.skeleton.button.MessageDialog;
import normal.dk.progressivemedia.skeleton.button.IconSprite;
import normal.dk.progressivemedia.skeleton.button.Node;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.TextWidget;
import normal.dk.progressivemedia.skeleton.button.ToggleWidget;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.skeleton.gamemap.StoreManager;
import normal.dk.progressivemedia.skeleton.d.cache.ActionDispatcher;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.d.cache.PurchaseDialog;
import normal.dk.progressivemedia.skeleton.effects.DurationState;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.ipsp.PurchaseReceiptManager;
import normal.dk.progressivemedia.skeleton.util.DrawUtils;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.ImageUpdateManager;

public final class LoginFlow {
    /**
     * Each state code is an index into this array; for example 9 is STATE_ERROR and 13 is
     * STATE_VALIDATE_SESSION. The transition log in enterState reads names from it, so a new state
     * needs a new entry at the matching index.
     */
    public static final String[] stateNames = new String[]{"STATE_DEBUG_TEST", "STATE_ENTRY_POINT", "STATE_SIGNIN", "STATE_SERVER_LOAD", "STATE_GC_LOGIN", "STATE_SERVER_VERSION", "STATE_CHECK_EXISTS_UDID_PARK", "STATE_CHECK_EXISTS_ORIGIN_PARK", "STATE_ORIGIN_FAIL", "STATE_ERROR", "STATE_DIALOG_CHOICE", "STATE_MIGRATE_CHOICE", "STATE_MIGRATE_UDID", "STATE_VALIDATE_SESSION", "STATE_REDEEM_UNUSED_RECEIPTS", "STATE_MAINMENU", "STATE_ORIGIN_DIALOG_OPEN", "STATE_WAIT_FOR_LOGOUT"};
    /**
     * Starts at STATE_ENTRY_POINT. enterState overwrites it only after running the exit cleanup of
     * the old value, and the per-frame switch in update reads it.
     */
    private static int currentState = 1;
    private static PurchaseDialog purchaseDialog;
    private static AnimatedButton loadingScreen = null;
    private static BurstlyAd banner = null;
    public static boolean active = false;
    private static boolean paused = false;
    private static boolean autoStartEnabled = true;
    private static boolean debugMode = false;
    private static boolean checkedOnce = false;
    private static int unusedCounter = 0;
    /**
     * Time spent in the current state, summed from GameMain.frameDelta and reset to 0 by every
     * enterState. It drives the sign-in timeout (30000) and the logout wait (10000).
     */
    private static int stateElapsed = 0;
    /**
     * Counts consecutive auto-login retries while entering STATE_SIGNIN. It is reset by startFlow
     * and after the third failed attempt, but not by re-entering the entry point.
     */
    private static int signInAttempts = 0;
    /**
     * While positive, update only counts it down and skips all state polling and the offline
     * check. getStateMessage also shows the waiting text instead of the per-state text. The values
     * set here are 500, 5000, 10000 and 30000.
     */
    private static int retryDelay = 0;
    /**
     * Each request field belongs to one state: it is created when that state is entered, polled by
     * update while in it, and set to null by the exit cleanup in enterState, so a later visit
     * never reads an old result.
     */
    private static StringResult parkRequest = null;
    private static StringResult sessionRequest = null;
    private static ObjectResult migrationRequest = null;
    private static StringResult userRequest = null;
    private static StringResult versionRequest = null;
    /**
     * The state that STATE_VALIDATE_SESSION moves to once its request succeeds. It is set from
     * enterState's nextState, which the callers shown pass as 12 or 14.
     */
    private static int returnState = -1;
    private static Task pollRequest = null;
    private static MessageDialog statusPanel = null;
    private static ToggleWidget dialogPanel = null;
    private static TextWidget messageText = null;

    /**
     * Undoes startFlow. It unloads the same texture range (1242, 11) that startFlow loaded, sets
     * BundleReader.listening back to true, disposes the main menu panel and the loading screen if
     * present, and turns the loading indicator on.
     */
    public static void shutdown() {
        active = false;
        TextureManager.unloadRange(1242, 11);
        BundleReader.listening = true;
        if (dialogPanel != null) {
            dialogPanel.dispose();
            dialogPanel = null;
        }
        if (loadingScreen != null) {
            loadingScreen.dispose();
            loadingScreen = null;
        }
        Logger.setLoading(true);
        PMiPSP.getIAMessage();
    }

    /**
     * Starts or restarts the flow. start_mode 1 first waits in STATE_WAIT_FOR_LOGOUT; any other
     * value goes straight to STATE_ENTRY_POINT. The initial state is passed to enterState, so its
     * entry setup, such as the retry delay and the park state reset, runs right away.
     */
    public static void startFlow(int start_mode) {
        // Pops every pending pause level, not just one, so that update is not stalled behind a
        // paused game.
        while (GameMain.isPaused()) {
            GameMain.popPause();
        }
        GameMain.wasResumed = true;
        signInAttempts = 0;
        Logger.setLoading(false);
        active = true;
        TextureManager.loadRange(1242, 11);
        BundleReader.listening = false;
        // Mode 1 also clears autoStartEnabled before the logout wait.
        if (start_mode == 1) {
            autoStartEnabled = false;
            enterState(17, -1);
        } else {
            enterState(1, -1);
        }
        StringResult stringResult = new StringResult();
        stringResult.setCallback(new SysStatJob(TaskQueue.getSession()));
    }

    /**
     * Changes state in two steps. The first switch runs exit cleanup for the state being left,
     * keyed on the old currentState. The second switch runs entry setup for the new state.
     * nextState is read only when entering STATE_VALIDATE_SESSION, where it is stored as
     * returnState. The log line is written before currentState is overwritten, so it names both
     * the old state and the new one.
     */
    private static void enterState(int state, int nextState) {
        GameLog.log(new LogEntry(32768L, "STATE: " + stateNames[currentState] + "\t -> \t" + stateNames[state]));
        stateElapsed = 0;
        // Exit cleanup for the state being left. Requests are set to null so that update cannot
        // act on them later. Leaving STATE_MIGRATE_CHOICE tears down its dialog so that the render
        // call in update stops drawing it.
        switch (currentState) {
            case 3:
                userRequest = null;
                break;
            case 5:
                versionRequest = null;
                break;
            case 6:
            case 7:
                parkRequest = null;
                break;
            case 11:
                if (purchaseDialog != null) {
                    PurchaseDialog purchaseDialog = LoginFlow.purchaseDialog;
                    // The panel is disposed and every sub-part is set to null before the field
                    // itself is cleared, so nothing keeps hold of the dialog's widgets.
                    purchaseDialog.panel.dispose();
                    purchaseDialog.panel = null;
                    purchaseDialog.bodyArea = null;
                    purchaseDialog.bodyScroll = null;
                    purchaseDialog.secondRow = null;
                    purchaseDialog.firstRow = null;
                    LoginFlow.purchaseDialog = null;
                    break;
                }
                // without a dialog, falls through to the main menu cleanup
            case 15:
                // Leaving the main menu turns off the loading indicator and disposes the panel
                // built on entry to state 15.
                Logger.setLoading(false);
                if (dialogPanel != null) {
                    dialogPanel.dispose();
                    dialogPanel = null;
                }
                break;
            case 12:
                migrationRequest = null;
                break;
            case 13:
                sessionRequest = null;
                // Only a move from session validation into STATE_ERROR triggers a fresh PMiPSP
                // auto-login. A successful validation exits without it.
                if (state == 9) {
                    PMiPSP.RetryAutoLogin();
                }
                break;
        }
        currentState = state;
        // Entry setup, keyed on the new state. Each request state builds a result object, stores
        // it in its field and starts it, and update then polls it.
        switch (state) {
            case 1:
                // The short 500 wait lets the first step settle before polling begins. Both park
                // slots that hold a mayhem ID are reset to park state 0 (unknown), so their
                // existence is asked of the server again on this pass.
                retryDelay = 500;
                if (StoreManager.lastAccount.getLabel(3) != null) {
                    StoreManager.lastAccount.setState(3, 0);
                }
                if (StoreManager.lastAccount.getLabel(4) != null) {
                    StoreManager.lastAccount.setState(4, 0);
                    return;
                }
                return;
            case 2:
                // Account state 2 with no login in progress counts as a failed auto-login.
                // Attempts 1 and 2 retry with a 500 wait; the third resets the counter, sets a
                // 5000 wait and moves to STATE_ORIGIN_FAIL. Any other account state leaves the
                // per-frame poll in update to decide.
                if (!PMiPSP.IsLoggingIn() && PMiPSP.getAccountState() == 2) {
                    int attempts = signInAttempts + 1;
                    signInAttempts = attempts;
                    if (attempts < 3) {
                        PMiPSP.RetryAutoLogin();
                        retryDelay = 500;
                        return;
                    }
                    signInAttempts = 0;
                    retryDelay = 5000;
                    goToState(8);
                    return;
                }
                return;
            case 3:
                StringResult stringResult = new StringResult();
                stringResult.setCallback(new ServerLoadRequest(TaskQueue.getSession()));
                userRequest = stringResult;
                stringResult.start();
                return;
            case 5:
                // Joins the version parts with dots and no trailing dot, so {1, 2, 3} becomes
                // "1.2.3". An empty array logs an empty string.
                int[] clientVersion = Logger.getClientVersion();
                String str = "";
                for (int part = 0; part < clientVersion.length; part++) {
                    str = (str + clientVersion[part]) + (part < clientVersion.length - 1 ? "." : "");
                }
                GameLog.log(new LogEntry(8192L, "Client version: " + str, true));
                int[] sentVersion = Logger.getClientVersion();
                StringResult versionCheck = new StringResult();
                versionCheck.setCallback(new CheckVersionRequest(TaskQueue.getSession(), sentVersion));
                versionRequest = versionCheck;
                versionCheck.start();
                return;
            case 6:
            case 7:
                // The UDID park check (6) uses account slot 3 and the Origin park check (7) uses
                // slot 4. The same mapping appears in update when the result is stored.
                int slot = state == 6 ? 3 : 4;
                String mayhemId = StoreManager.lastAccount.getLabel(slot);
                DurationState slotDuration = StoreManager.lastAccount.getSlot(slot);
                StringResult parkCheck = new StringResult();
                parkCheck.setCallback(new ThemeUserJob(TaskQueue.getSession(), mayhemId, 0, slotDuration));
                parkRequest = parkCheck;
                parkCheck.start();
                return;
            case 8:
                Logger.logError("Frontend failure STATE_ORIGIN_FAIL");
                Logger.showFailure();
                return;
            case 11:
                // Builds the choice between migrating the UDID park and dropping it. update polls
                // its panel every frame and renders it until exit cleanup tears it down.
                purchaseDialog = new PurchaseDialog(StoreManager.lastAccount.first, StoreManager.lastAccount.second);
                return;
            case 12:
                String udidMayhemId = StoreManager.lastAccount.getLabel(3);
                // Park state 2 means the slot has a park, so the migration request is told whether
                // the Origin account already holds one.
                boolean hasOriginPark = StoreManager.lastAccount.getState(4) == 2;
                ObjectResult objectResult = new ObjectResult();
                objectResult.setCallback(new MigrateRequest(TaskQueue.getSession(), udidMayhemId, true, hasOriginPark));
                migrationRequest = objectResult;
                objectResult.start();
                return;
            case 13: {
                boolean valid = true;
                // Checks that the cached slot for PMiPSP's current account type still holds
                // PMiPSP's mayhem ID and has a known park state. Either mismatch skips the request
                // and shows an error popup instead.
                if (!StoreManager.lastAccount.getLabel(PMiPSP.getAccountState()).equals(PMiPSP.GetMayhemID())) {
                    Logger.logError("Error: Cached account info is out of sync with PMiPSP! Cached mayhem ID differs to current mayhem ID or account type has unexpectantly changed. ");
                    valid = false;
                }
                if (StoreManager.lastAccount.getState(PMiPSP.getAccountState()) == 0) {
                    Logger.logError("Error: unknown park state.");
                    valid = false;
                }
                if (valid) {
                    // Park state 1 (no park) sends mode 1 and park state 2 sends mode 2, while the
                    // park checks in states 6 and 7 send mode 0.
                    boolean noPark = StoreManager.lastAccount.getState(PMiPSP.getAccountState()) == 1;
                    String currentMayhemId = PMiPSP.GetMayhemID();
                    DurationState accountSlot = StoreManager.lastAccount.getSlot(PMiPSP.getAccountState());
                    StringResult sessionCheck = new StringResult();
                    sessionCheck.setCallback(new ThemeUserJob(TaskQueue.getSession(), currentMayhemId, noPark ? 1 : 2, accountSlot));
                    sessionRequest = sessionCheck;
                    sessionCheck.start();
                    // returnState is stored only on the valid path. The invalid path goes to
                    // STATE_ERROR, so the value is never read for it.
                    returnState = nextState;
                    return;
                }
                PopupManager.createSimplePopup(StringTable.getString(720936), StringTable.getString(720964), null, 39, -1, true, true);
                goToState(9);
                return;
            }
            case 14:
                // Redemption runs while update calls PurchaseReceiptManager.update, and update
                // leaves this state once redemption and all popups are done.
                PurchaseReceiptManager.startRedeemSavedReceipts();
                return;
            case 15:
                String replacePlaceholder;
                // Account state 4 gets a greeting with the PMiPSP username placed in the text.
                // Every other account state gets a fixed string.
                if (StoreManager.getAccountState() == 4) {
                    replacePlaceholder = GameUtils.replacePlaceholder(StringTable.getString(851970), PMiPSP.GetUsername());
                } else {
                    replacePlaceholder = StringTable.getString(851972);
                }
                // The main menu banner is a message panel holding an inset with the text, beside
                // an icon box, both inside dialogPanel. Widths are derived from the screen edge
                // inward, heights from the text outward in layoutDialog.
                AnimatedWidget messagePanel = new AnimatedWidget(false, PanelRenderer.buttonFrameIds, 255, 0, 0, 0, 0);
                AnimatedWidget messageInset = new AnimatedWidget(false, PanelRenderer.tabFrameIds, 255, 0, 0, 0, 0);
                messageText = new TextWidget(0, 0, 0, 0, 0, replacePlaceholder, 5);
                messageInset.addChild(messageText);
                messagePanel.addChild(messageInset);
                IconSprite iconSprite = new IconSprite(1252, 0, 0);
                AnimatedWidget iconBox = new AnimatedWidget(false, PanelRenderer.buttonFrameIds, 255, 0, 0, 0, 0);
                iconBox.setSecondaryColor(1, 1);
                iconBox.addChild(iconSprite);
                dialogPanel = new ToggleWidget();
                dialogPanel.addChild(messagePanel);
                dialogPanel.addChild(iconBox);
                dialogPanel.setVisible(true);
                iconSprite.setX(4);
                // The icon box is 8 wider than the icon (4 padding each side) and sits 4 from the
                // right edge. With designWidth 480 and a 32 wide icon, the box is 40 wide at x
                // 436.
                iconBox.setWidth(iconSprite.getWidth() + 8);
                iconBox.setX((GraphicsCanvas.designWidth - iconBox.getWidth()) - 4);
                messageText.setX(4);
                messageInset.setX(8);
                messagePanel.setX(4);
                // The message panel fills the space from its left edge to 4 before the icon box.
                // The inset is then 16 narrower than the panel and the text 8 narrower than the
                // inset, leaving room for their 8 and 4 x-offsets.
                messagePanel.setWidth((iconBox.getLeft() - messagePanel.getLeft()) - 4);
                messageInset.setWidth(messagePanel.getWidth() - 16);
                messageText.setWidth(messageInset.getWidth() - 8);
                // Both top-level boxes get the same offset, so the icon and message panel stay in
                // line.
                iconBox.setOffset(0, -12, 0, 12);
                messagePanel.setOffset(0, -12, 0, 12);
                iconSprite.setY(4);
                iconBox.setHeight(iconSprite.getHeight() + 8);
                iconBox.setY(0);
                messageText.setY(4);
                messageInset.setY(4);
                messagePanel.setY(0);
                // Heights must be set after the widths above, because the text height depends on
                // the width it wraps into.
                layoutDialog();
                // The loading indicator is switched on for the main menu, and the exit cleanup for
                // state 15 switches it off again.
                Logger.setLoading(true);
                return;
            default:
                return;
        }
    }

    /**
     * Public entry to enterState with no follow-up state. Use enterState directly only when
     * entering STATE_VALIDATE_SESSION, which needs a returnState.
     */
    public static void goToState(int state) {
        enterState(state, -1);
    }

    /**
     * Per-frame tick. It advances timers, syncs the loading indicator, runs state polling unless
     * the state is STATE_DEBUG_TEST (0), then draws the background, the status label, popups and
     * the migration dialog, and ends by waiting for the next frame.
     */
    public static void update() {
        stateElapsed = (int) (stateElapsed + GameMain.frameDelta);
        GameMain.flushSurface();
        BurstlyManager.hideAll();
        // The loading indicator is kept on while a popup is busy or an Origin request is pending,
        // and turned off otherwise. It only changes when it differs, so it is not toggled every
        // frame.
        if (PopupManager.isBusy() || StoreManager.originRequested) {
            if (!Logger.isLoading()) {
                Logger.setLoading(true);
            }
        } else if (Logger.isLoading()) {
            Logger.setLoading(false);
        }
        ImageUpdateManager.updateAll();
        PopupManager.dismissCurrent();
        if (currentState != 0) {
            MusicPlayer.updatePlayback();
            String text;
            if (dialogPanel != null) {
                dialogPanel.updateTree();
            }
            // Counts down by GameMain.activeDelta and clamps at 0. A 500 wait with an activeDelta
            // of 16 takes 32 frames, and polling resumes on the frame after it reaches 0.
            if (retryDelay > 0) {
                retryDelay -= (int) GameMain.activeDelta;
                if (retryDelay <= 0) {
                    retryDelay = 0;
                }
            } else {
                // Losing the internet anywhere but STATE_ERROR shows an offline popup, enters
                // STATE_ERROR with a 5000 wait and asks PMiPSP to check the network again. The
                // switch below then finds STATE_ERROR, which has no case, so nothing more runs
                // this frame.
                if (currentState != 9 && PMiPSP.getInternetState() == 0) {
                    PopupManager.createSimplePopup(StringTable.getString(720978), StringTable.getString(720964), null, 39, -1, true, true);
                    enterState(9, -1);
                    retryDelay = 5000;
                    PMiPSP.checkNetworkStatus();
                }
                switch (currentState) {
                    case 1:
                        // Waits until PMiPSP reports an internet state other than -1 before trying
                        // to sign in.
                        if (PMiPSP.getInternetState() != -1) {
                            enterState(2, -1);
                        }
                        break;
                    case 2:
                        // Sign-in gives up once 30000 of frame delta has built up in this state,
                        // whatever PMiPSP is still doing.
                        if (stateElapsed > 30000) {
                            enterState(8, -1);
                            break;
                        }
                        // Once login has finished, a null mayhem ID or an account state other than
                        // 3 (UDID) or 4 (Origin) counts as failure. A good sign-in configures the
                        // task session before the server load request is made.
                        if (!PMiPSP.IsLoggingIn()) {
                            if (PMiPSP.GetMayhemID() == null) {
                                GameLog.log(new LogEntry(32768L, "Sign in failed due to null mayhem ID."));
                                retryDelay = 5000;
                                enterState(8, -1);
                            } else if (PMiPSP.getAccountState() == 3 || PMiPSP.getAccountState() == 4) {
                                GameLog.log(new LogEntry(32768L, "SIGNED IN WITH " + (PMiPSP.getAccountState() == 3 ? "UDID" : "ORIGIN") + " mayhemID:" + PMiPSP.GetMayhemID()));
                                TaskQueue.getSession().configure();
                                goToState(3);
                            } else {
                                GameLog.log(new LogEntry(32768L, "Sign in failed."));
                                retryDelay = 5000;
                                goToState(8);
                            }
                        }
                        break;
                    case 3:
                        if (userRequest != null && userRequest.isDone()) {
                            if (userRequest.isSucceeded()) {
                                // A successful response still fails if its XML contains an error
                                // element, which gives the longest wait (30000). A failed request
                                // goes to the Origin login prompt instead.
                                if (XmlElement.findElement(new XmlElement(userRequest.text), "error") == null) {
                                    goToState(5);
                                } else {
                                    PopupManager.createErrorPopup(StringTable.getString(720919), StringTable.getString(720934), null, 39, -1, true);
                                    retryDelay = 30000;
                                    goToState(9);
                                }
                            } else {
                                promptOriginLogin();
                            }
                        }
                        break;
                    case 4:
                        // Without a pending poll request this state goes straight to the version
                        // check. With one, it waits for that request to finish and then clears it.
                        if (pollRequest != null) {
                            if (pollRequest.isDone()) {
                                goToState(5);
                                pollRequest = null;
                            }
                            break;
                        }
                        goToState(5);
                        break;
                    case 5:
                        if (versionRequest.isDone()) {
                            if (versionRequest.isSucceeded()) {
                                ErrorResponse parseError = MayhemClient.parseError(versionRequest.text, false);
                                // A null parsed error means the server accepts this client
                                // version. The park check then starts with the UDID slot if a UDID
                                // mayhem ID is cached, and otherwise with the Origin slot.
                                if (parseError == null) {
                                    GameLog.log(new LogEntry(4096L, "Client/server version matches", true));
                                    if (StoreManager.lastAccount.getLabel(3) != null) {
                                        goToState(6);
                                    } else {
                                        goToState(7);
                                    }
                                } else {
                                    GameLog.log(new LogEntry(4096L, "Error getting server version :" + parseError.describe(), true));
                                    // This is the only popup in this flow built with choice 35,
                                    // which onDialogChoice handles by closing the game and opening
                                    // a URL.
                                    PopupManager.createSimplePopup(StringTable.getString(720930), StringTable.getString(720929), null, -1, 35, false, true);
                                    goToState(9);
                                }
                                break;
                            }
                            GameLog.log(new LogEntry(4096L, "Error getting server version :" + versionRequest.getCode() + " - " + versionRequest.getMessage()));
                            PopupManager.createSimplePopup(StringTable.getString(720936), StringTable.getString(720931), null, 39, -1, false, true);
                            retryDelay = 5000;
                            goToState(9);
                        }
                        break;
                    case 6:
                    case 7:
                        if (parkRequest.isDone()) {
                            int slot = currentState == 6 ? 3 : 4;
                            if (!parkRequest.isSucceeded()) {
                                PopupManager.createErrorPopup(parkRequest.getMessage() + "\nError Code: " + parkRequest.getCode(), "Theme Park", null, 28, -1, true);
                                retryDelay = 5000;
                                goToState(9);
                                break;
                            }
                            // Only the exact text "false" means no park; any other text, including
                            // an empty one, is stored as park state 2.
                            boolean hasPark = !parkRequest.text.equals("false");
                            StoreManager.lastAccount.setState(slot, hasPark ? 2 : 1);
                            StoreManager.saveAccountIfChanged();
                            if (hasPark) {
                                GameLog.log(new LogEntry(32768L, "User has park :" + stateNames[currentState]));
                            } else {
                                GameLog.log(new LogEntry(32768L, "User DOESNT have park :" + stateNames[currentState]));
                            }
                            // After the UDID check, an Origin account goes on to check its own
                            // slot too. A UDID account that has used Origin before is sent to the
                            // Origin login in state 16. Otherwise the session is validated and
                            // receipts are redeemed next.
                            if (currentState == 6) {
                                if (PMiPSP.getAccountState() == 4) {
                                    goToState(7);
                                } else if (StoreManager.lastAccount.getLabel(4) != null) {
                                    GameLog.log(new LogEntry(32768L, "Signed in with UDID but have used origin before. forcing Origin login."));
                                    StoreManager.checkInternet();
                                    goToState(16);
                                } else {
                                    enterState(13, 14);
                                }
                            } else if (StoreManager.lastAccount.getLabel(3) != null && StoreManager.lastAccount.getState(3) != 1) {
                                if (StoreManager.lastAccount.getState(4) == 2) {
                                    // Equal mayhem IDs in both slots mean the server has already
                                    // merged the accounts. The UDID slot is then marked empty,
                                    // cleared and saved, and the user is told.
                                    if (StoreManager.lastAccount.getLabel(3).equals(StoreManager.lastAccount.getLabel(4))) {
                                        GameLog.log(new LogEntry(32768L, "Server side migration occured. UDID mayhemID is now associated with the Origin MayhemID"));
                                        StoreManager.lastAccount.setState(3, 1);
                                        StoreManager.lastAccount.setState(4, 2);
                                        StoreManager.lastAccount.setText(3, null);
                                        StoreManager.saveAccountIfChanged();
                                        PopupManager.createSimplePopup(StringTable.getString(720987), StringTable.getString(720934), null, 39, -1, true, true);
                                        goToState(10);
                                    } else {
                                        GameLog.log(new LogEntry(32768L, "Signed in with Origin, but has UDID park too - does the user want to migrate the UDID park or wipe it and continue the Origin park?"));
                                        goToState(11);
                                    }
                                } else {
                                    GameLog.log(new LogEntry(32768L, "Forcing a migrate from the UDID park to the empty Origin account"));
                                    // With no Origin park, the UDID park is migrated without
                                    // asking. The session is validated first, and returnState 12
                                    // leads into the migration.
                                    enterState(13, 12);
                                }
                            } else {
                                enterState(13, 14);
                            }
                        }
                        break;
                    case 8:
                        PopupManager.createSimplePopup(StringTable.getString(720932), StringTable.getString(720931), null, 39, -1, false, true);
                        goToState(9);
                        break;
                    case 11:
                        // The panel's updateTree returns the chosen action. Only 41 (migrate) and
                        // 42 (drop the UDID park) are passed on, and onDialogChoice handles those
                        // two codes.
                        int choice = purchaseDialog.panel.updateTree();
                        if (choice == 42 || choice == 41) {
                            ActionDispatcher.dispatch(choice, null);
                        }
                        break;
                    case 12:
                        if (migrationRequest.isDone()) {
                            if (migrationRequest.isSucceeded()) {
                                MigrateRequest migrateRequest = (MigrateRequest) migrationRequest.value;
                                // Outcomes 1 and 4 both count as success and differ only in the
                                // popup text. Either way the UDID slot is marked empty and its
                                // mayhem ID cleared, so the migration is not offered again. Every
                                // other outcome, and a failed request, leaves the account cache
                                // unchanged. All cases end in STATE_DIALOG_CHOICE.
                                switch (migrateRequest.outcome) {
                                    case 1:
                                    case 4:
                                        String text2;
                                        String str;
                                        if (migrateRequest.outcome == 1) {
                                            text2 = StringTable.getString(720987);
                                        } else {
                                            text2 = StringTable.getString(720988);
                                        }
                                        str = text2;
                                        String string = StringTable.getString(720934);
                                        PopupManager.createSimplePopup(str, string, null, 39, -1, true, true);
                                        StoreManager.lastAccount.setState(3, 1);
                                        StoreManager.lastAccount.setText(3, null);
                                        StoreManager.saveAccountIfChanged();
                                        break;
                                    default:
                                        GameLog.log(new LogEntry(4096L, "Migration failed " + migrateRequest.errorResponse.describe()));
                                        PopupManager.createSimplePopup(StringTable.getString(720990), StringTable.getString(720934), null, 39, -1, true, true);
                                        break;
                                }
                            } else {
                                GameLog.log(new LogEntry(4096L, "Migration failed " + migrationRequest.getMessage()));
                                PopupManager.createSimplePopup(StringTable.getString(720990), StringTable.getString(720934), null, 39, -1, true, true);
                            }
                            goToState(10);
                        }
                        break;
                    case 13:
                        if (sessionRequest.isDone()) {
                            if (sessionRequest.isSucceeded()) {
                                // A response without a ThemeUser element is still treated as valid
                                // and moves on to returnState.
                                XmlElement findElement = XmlElement.findElement(new XmlElement(sessionRequest.text), "ThemeUser");
                                if (findElement != null) {
                                    XmlElement child = findElement.getChild();
                                    // The daily bonus fields are parsed only until
                                    // GameConfig.isReady is set, so a later validation does not
                                    // overwrite them. Integer.parseInt throws
                                    // NumberFormatException on non-numeric text.
                                    if (!GameConfig.isReady) {
                                        while (child.parseNext()) {
                                            String name = child.getName();
                                            if (name.equals("dailyBonusCash")) {
                                                GameConfig.dailyBonusCash = Integer.parseInt(child.getText());
                                            } else if (name.equals("dailyBonusSuperTickets")) {
                                                GameConfig.dailyBonusSuperTickets = Integer.parseInt(child.getText());
                                            } else if (name.equals("dailyBonusVoucher")) {
                                                GameConfig.dailyBonusVoucher = Integer.parseInt(child.getText());
                                            } else if (name.equals("userDaysInARow")) {
                                                GameConfig.daysInARow = Integer.parseInt(child.getText());
                                                // the top bit carries a flag alongside the day count
                                                if ((GameConfig.daysInARow & Integer.MIN_VALUE) != 0) {
                                                    GameConfig.isLocked = true;
                                                    // Subtracting Integer.MIN_VALUE wraps around and
                                                    // clears only the sign bit, so 0x80000005 becomes 5.
                                                    GameConfig.daysInARow -= Integer.MIN_VALUE;
                                                }
                                                // Folds the count into the range 1 to 28: 30 becomes
                                                // 2 and 56 becomes 28, while 0 stays 0.
                                                while (GameConfig.daysInARow > 28) {
                                                    GameConfig.daysInARow -= 28;
                                                }
                                            } else if (name.equals("remainingFriendInvites")) {
                                                GameConfig.remainingFriendInvites = Integer.parseInt(child.getText());
                                            } else if (name.equals("themeUserId")) {
                                                text = child.getText();
                                                // An empty ID is ignored. Otherwise the ID is stored
                                                // on the session and also placed in header slot 5,
                                                // so later requests carry it.
                                                if (!"".equals(text)) {
                                                    TaskQueue.getSession().themeUserId = text;
                                                    TaskQueue.getSession().headers[5] = new Header("themeuserid", text);
                                                }
                                            }
                                        }
                                        // The config counts as ready only with a non-zero day
                                        // count and at least one bonus present: positive cash,
                                        // positive super tickets, or a voucher other than -1.
                                        if (!(GameConfig.daysInARow == 0 || (GameConfig.dailyBonusCash <= 0 && GameConfig.dailyBonusSuperTickets <= 0 && GameConfig.dailyBonusVoucher == -1))) {
                                            GameConfig.isReady = true;
                                        }
                                    }
                                }
                                goToState(returnState);
                                break;
                            }
                            GameLog.log(new LogEntry(4096L, "Could not validate session"));
                            PopupManager.createSimplePopup(StringTable.getString(720936), StringTable.getString(720931), null, 39, -1, false, false);
                            retryDelay = 5000;
                            goToState(9);
                        }
                        break;
                    case 14:
                        TaskQueue.processQueue();
                        PurchaseReceiptManager.update();
                        // Keeps processing the task queue and receipts every frame, and moves to
                        // the main menu only when redemption has finished and no popup is showing
                        // or waiting.
                        if (!PurchaseReceiptManager.isRedeemingSavedReceipts() && !PopupManager.hasCurrent() && !PopupManager.hasPending()) {
                            goToState(15);
                        }
                        break;
                    case 15:
                        // If StoreManager reports a finished login with account state 2, the flow
                        // starts again from the entry point instead of starting a game.
                        if (!StoreManager.isLoggingIn() && StoreManager.getAccountState() == 2) {
                            goToState(1);
                            return;
                        }
                        // The slot is picked by PMiPSP's current account type (3 UDID, 4 Origin).
                        // By this point validation has required its park state to be 1 or 2, so
                        // any other value is logged as an error and sent to STATE_ERROR.
                        int slotState = StoreManager.lastAccount.getState(PMiPSP.getAccountState());
                        switch (slotState) {
                            case 0:
                                GameLog.log(new LogEntry(16384L, "Error - something has changed the park state cache to UNKNOWN. We should know if a park exists by this point - has PMiPSP logged in a second time and reset it through EAGame.UserLoggedIn()?", true));
                                PopupManager.createSimplePopup(StringTable.getString(720979), StringTable.getString(720964), null, 39, -1, true, true);
                                retryDelay = 5000;
                                goToState(9);
                                break;
                            case 1:
                                // Slot state 1 (no park) starts a new game and 2 (has park) loads
                                // the saved one. Slot state 0 here means the cache was reset after
                                // validation. The server records the new park before it is entered.
                                StringResult started = new StringResult();
                                started.setCallback(new StartGame(TaskQueue.getSession()));
                                started.dispatch();
                                startGame(0);
                                break;
                            case 2:
                                startGame(60);
                                break;
                            default:
                                GameLog.log(new LogEntry(16384L, "Error - something has changed the park state cache to something weird. We should know if a park exists by this point - has PMiPSP logged in a second time and reset it through EAGame.UserLoggedIn()?", true));
                                PopupManager.createSimplePopup(StringTable.getString(720979), StringTable.getString(720964), null, 39, -1, true, true);
                                retryDelay = 5000;
                                goToState(9);
                                break;
                        }
                        break;
                    case 16:
                        // Stays here until PMiPSP reports a sign-in on this frame, then starts
                        // again from the entry point with the new account.
                        if (PMiPSP.signedInThisFrame()) {
                            goToState(1);
                        }
                        break;
                    case 17:
                        // Leaves once StoreManager reports a logout or after 10000 of frame delta,
                        // whichever comes first.
                        if (!StoreManager.isLoggedOut() && stateElapsed <= 10000) {
                            break;
                        }
                        enterState(1, -1);
                        break;
                    default:
                        break;
                }
            }
        }
        // A pinch with both touches in the 50 by 50 top-left corner opens the store from any
        // state.
        if (GestureTracker.isPinchActive() && GestureTracker.isTwoTouchInside(0, 0, 50, 50)) {
            StoreManager.openStore();
        }
        // The background image is drawn every frame, before any state-specific drawing.
        DrawUtils.drawScaledImage(1242, 16777215, 0, 131072);
        if (currentState == 0) {
            GraphicsCanvas.setColor(16777215);
            GraphicsCanvas.fillRect(0, 0, GraphicsCanvas.designWidth, GraphicsCanvas.designHeight);
            TextureManager.drawFrame(221, GraphicsCanvas.designWidth / 2, GraphicsCanvas.designHeight / 2);
            PopupManager.updateCurrent();
        } else {
            // The status text is drawn only when no popup is busy. It is centred horizontally and
            // placed 16 above the bottom: with designWidth 480 and a 200 wide label, x is 140.
            if (!(PopupManager.isBusy() || getStateMessage() == null)) {
                PanelRenderer.drawLabel(getStateMessage(), (GraphicsCanvas.designWidth - PanelRenderer.labelWidth(getStateMessage())) >> 1, (GraphicsCanvas.designHeight - PanelRenderer.getLabelHeight()) - 16);
            }
            PopupManager.updateCurrent();
            if (purchaseDialog != null) {
                purchaseDialog.panel.render();
            }
        }
        // Timers are updated after drawing, and the frame limiter runs last.
        GameMain.updateTimers();
        FrameLimiter.waitForNextFrame();
    }

    /**
     * Shows the Origin login error popup, waits 10000 in STATE_ERROR and opens the Origin window.
     * The guard stops a second popup and window if the flow is already in STATE_ERROR.
     */
    public static void promptOriginLogin() {
        if (currentState != 9) {
            PopupManager.createErrorPopup(StringTable.getString(720970), StringTable.getString(720964), null, 39, -1, true);
            retryDelay = 10000;
            enterState(9, -1);
            PMiPSP.openOriginWindow();
        }
    }

    /**
     * Handles popup and dialog choices, but only while FrameController.lastState is 2; at any
     * other time every choice is ignored.
     */
    public static void onDialogChoice(int choice) {
        if (FrameController.lastState == 2) {
            switch (choice) {
                case 35:
                    Logger.closeGame();
                    PMiPSP.openURL("market://details?id=com.example.game");
                    retryDelay = 5000;
                    enterState(1, -1);
                    return;
                case 39:
                    GameLog.log(new LogEntry(1L, "Retry sign-in"));
                    enterState(1, -1);
                    return;
                // Only calls StoreManager.checkInternet and leaves the state as it is, the same
                // call made before entering state 16.
                case 40:
                    if (FrameController.lastState == 2) {
                        GameLog.log(new LogEntry(1L, "User selected to log into origin rather than continue UDID"));
                        StoreManager.checkInternet();
                        return;
                    }
                    return;
                case 41:
                    GameLog.log(new LogEntry(1L, "User selected to migrate last UDID account (Mayhem:" + StoreManager.lastAccount.getLabel(3) + " to Origin account (Mayhem:" + PMiPSP.GetMayhemID()));
                    goToState(12);
                    return;
                case 42:
                    GameLog.log(new LogEntry(1L, "User selected to delete UDID account and continue/start new Origin account"));
                    // Marks the UDID slot as having no park and clears its mayhem ID before
                    // saving, so the restarted flow will not offer migration again.
                    StoreManager.lastAccount.setState(3, 1);
                    StoreManager.lastAccount.setText(3, null);
                    StoreManager.saveAccountIfChanged();
                    goToState(1);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * gameState 0 starts a new game and 60 loads the saved one, as the log line shows. Store items
     * are cleared after FrameController switches state.
     */
    private static void startGame(int gameState) {
        GameLog.log(new LogEntry(32768L, "Starting " + (gameState == 0 ? "NEW" : "SAVED") + " game"));
        FrameController.setState(0, gameState);
        StoreManager.clearStoreItems();
    }

    /**
     * True only while waiting for the Origin login window, STATE_ORIGIN_DIALOG_OPEN.
     */
    public static boolean isOriginDialogOpen() {
        return currentState == 16;
    }

    /**
     * Sets the text to its wrapped height and then gives each ancestor 8 more than the one inside
     * it. A text height of 20 makes the inset 28, the message panel 36 and dialogPanel 44, and the
     * walk stops at the first null parent.
     */
    private static void layoutDialog() {
        int textHeight = messageText.getTextHeight();
        messageText.setHeight(textHeight);
        Node parent = messageText.getParent();
        while (parent != null) {
            textHeight += 8;
            parent.setHeight(textHeight);
            parent = parent.getParent();
        }
    }

    /**
     * While a retry wait is running, the waiting text wins over any per-state text. States with no
     * text (for example STATE_ERROR and the main menu) return null, and update then draws no
     * label.
     */
    private static String getStateMessage() {
        if (retryDelay > 0) {
            return StringTable.getString(851978);
        }
        switch (currentState) {
            case 1:
            case 2:
                return StringTable.getString(851979);
            case 3:
            case 5:
                return StringTable.getString(851981);
            case 4:
                return StringTable.getString(851989);
            case 6:
                return StringTable.getString(851982);
            case 7:
                return StringTable.getString(851983);
            case 12:
                return StringTable.getString(851984);
            case 13:
                return StringTable.getString(851986);
            case 14:
                return StringTable.getString(851990);
            case 17:
                return StringTable.getString(851980);
            default:
                return null;
        }
    }
}
