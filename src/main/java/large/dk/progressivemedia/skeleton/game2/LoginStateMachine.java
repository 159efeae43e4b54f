/*
 * Runs the sign-in sequence before play as a per-frame state machine: wait for a network state,
 * sign in, load and version-check with the server, look up whether each cached account type has a
 * park, then migrate or validate the session, redeem saved receipts and start a new or saved game.
 * begin() selects the first state, update() runs once per frame, and stop() releases what begin()
 * loaded. All state lives in static fields shared by these methods. setState() cleans up the old
 * state and prepares the new one, often by starting a request that update() then polls. Dialog
 * buttons come back through onDialogChoice(), which restarts the sequence or chooses a migration
 * path.
 */
package large.dk.progressivemedia.skeleton.game2;

import large.dk.progressivemedia.platform.ads.BurstlyAdController;
import large.dk.progressivemedia.platform.ads.AdManager;
import large.dk.progressivemedia.engine.system.FrameLimiter;
import large.dk.progressivemedia.engine.system.StateMachine;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.http.HttpHeader;
import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ObjectTask;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.xml.XmlParser;
import large.dk.progressivemedia.skeleton.GameLog;
import large.dk.progressivemedia.skeleton.LogEntry;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.MusicPlayer;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.skeleton.button.AnimatedWidget;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.button.Column;
import large.dk.progressivemedia.skeleton.button.DialogView;
import large.dk.progressivemedia.skeleton.button.Label;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.button.SceneNode;
import large.dk.progressivemedia.skeleton.button.ToggleWidget;
import large.dk.progressivemedia.skeleton.game.AccountStore;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.particles.Countdown;
import large.dk.progressivemedia.skeleton.dialog.ActionDispatcher;
import large.dk.progressivemedia.skeleton.dialog.ConfirmDialog;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.ipsp.PurchaseReceiptManager;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.ImageUpdaterRegistry;
import large.dk.progressivemedia.skeleton.math.SpriteDrawer;
import large.dk.progressivemedia.skeleton.requests.CheckVersionRequest;
import large.dk.progressivemedia.skeleton.requests.ErrorResponse;
import large.dk.progressivemedia.skeleton.requests.MayhemClient;
import large.dk.progressivemedia.skeleton.requests.MigrateRequestTask;
import large.dk.progressivemedia.skeleton.requests.ServerLoadRequest;
import large.dk.progressivemedia.skeleton.requests.StartGameTask;
import large.dk.progressivemedia.skeleton.requests.SystemStatJob;
import large.dk.progressivemedia.skeleton.requests.ThemeUserRequest;

/**
 * Drives the sign-in and park lookup sequence that runs before the game starts.
 */
public final class LoginStateMachine
{
    /**
     * Built on entering STATE_MIGRATE_CHOICE. While it is non-null, update() reads button events
     * from its background and renders it each frame. setState releases its parts and sets it to
     * null when leaving that state.
     */
    private static ConfirmDialog choiceDialog;

    /**
     * Holds the name of each STATE_ constant at the index equal to its value. setState and the
     * park-check logs read stateNames[state], so a new state needs both a constant and an entry at
     * the matching position.
     */
    public static final String[] stateNames = { //
            "STATE_DEBUG_TEST", //
            "STATE_ENTRY_POINT", //
            "STATE_SIGNIN", //
            "STATE_SERVER_LOAD", //
            "STATE_GC_LOGIN", //
            "STATE_SERVER_VERSION", //
            "STATE_CHECK_EXISTS_UDID_PARK", //
            "STATE_CHECK_EXISTS_ORIGIN_PARK", //
            "STATE_ORIGIN_FAIL", //
            "STATE_ERROR", //
            "STATE_DIALOG_CHOICE", //
            "STATE_MIGRATE_CHOICE", //
            "STATE_MIGRATE_UDID", //
            "STATE_VALIDATE_SESSION", //
            "STATE_REDEEM_UNUSED_RECEIPTS", //
            "STATE_MAINMENU", //
            "STATE_ORIGIN_DIALOG_OPEN", //
            "STATE_WAIT_FOR_LOGOUT"//
    };//

    /**
     * In STATE_DEBUG_TEST, update() skips all state logic and draws a white screen with a centred
     * image. No transition below enters it.
     */
    private static final int STATE_DEBUG_TEST = 0;
    private static final int STATE_ENTRY_POINT = 1;
    private static final int STATE_SIGNIN = 2; // note: signin might be performed with UDID or Origin
    private static final int STATE_SERVER_LOAD = 3;
    /**
     * setState has no setup for STATE_GC_LOGIN. Its update step moves to STATE_SERVER_VERSION once
     * pendingRequest has finished, or at once when pendingRequest is null.
     */
    private static final int STATE_GC_LOGIN = 4;
    private static final int STATE_SERVER_VERSION = 5;
    private static final int STATE_CHECK_EXISTS_UDID_PARK = 6;
    private static final int STATE_CHECK_EXISTS_ORIGIN_PARK = 7;
    /**
     * On entry, STATE_ORIGIN_FAIL logs and shows a frontend failure. On its first frame without a
     * delay, it queues a retry dialog and moves to STATE_ERROR.
     */
    private static final int STATE_ORIGIN_FAIL = 8;
    /**
     * STATE_ERROR has no update step and is excluded from the network check. The machine stays in
     * it until a dialog button reaches onDialogChoice, which usually sends it back to
     * STATE_ENTRY_POINT.
     */
    private static final int STATE_ERROR = 9;
    /**
     * STATE_DIALOG_CHOICE has no setup and no update step. After a migration outcome, the machine
     * waits here until a dialog button is handled in onDialogChoice.
     */
    private static final int STATE_DIALOG_CHOICE = 10;
    private static final int STATE_MIGRATE_CHOICE = 11;
    private static final int STATE_MIGRATE_UDID = 12;
    private static final int STATE_VALIDATE_SESSION = 13;
    private static final int STATE_REDEEM_UNUSED_RECEIPTS = 14;
    private static final int STATE_MAINMENU = 15;
    private static final int STATE_ORIGIN_DIALOG_OPEN = 16;
    private static final int STATE_WAIT_FOR_LOGOUT = 17;

    // account states
    private static final int ACCOUNT_SIGNED_OUT = 2;
    /**
     * The account-type values double as slot indexes into AccountStore.account (getTag,
     * getTimerValue, setTimerValue). They are also compared with PMiPSP.getAccountState(), so
     * getTimerValue(PMiPSP.getAccountState()) reads the slot of the currently signed-in type.
     */
    private static final int ACCOUNT_UDID = 3;
    private static final int ACCOUNT_ORIGIN = 4;

    // cached park states
    private static final int PARK_UNKNOWN = 0;
    /**
     * Park values are stored per account slot. STATE_ENTRY_POINT resets known slots to
     * PARK_UNKNOWN, and the park checks write NO_PARK or HAS_PARK. STATE_MAINMENU then starts a
     * new game for NO_PARK and a saved game for HAS_PARK, and treats anything else as an error.
     */
    private static final int NO_PARK = 1;
    private static final int HAS_PARK = 2;

    // dialog buttons
    private static final int BUTTON_UPDATE = 35;
    /**
     * Dialogs return these IDs, and onDialogChoice handles them. BUTTON_MIGRATE_UDID and
     * BUTTON_CONTINUE_ORIGIN can also come from choiceDialog, in which case update() passes them
     * through ActionDispatcher.
     */
    private static final int BUTTON_RETRY = 39;
    private static final int BUTTON_PLAY_WITH_ORIGIN = 40;
    private static final int BUTTON_MIGRATE_UDID = 41;
    private static final int BUTTON_CONTINUE_ORIGIN = 42;

    /**
     * State the state machine is currently in.
     */
    private static int state = STATE_ENTRY_POINT;

    private static DialogView menuPanel = null;

    /**
     * Holds the panels built on entering STATE_MAINMENU, and update() advances them every frame
     * while non-null. They are disposed when setState leaves STATE_MAINMENU, and again in stop().
     */
    private static ToggleWidget scene = null;

    /**
     * The status label inside the main-menu message panel. layoutTitle() sizes it from its wrapped
     * text.
     */
    private static Label messageText = null;

    private static Button overlay = null;

    private static BurstlyAdController syncHandle = null;

    /**
     * Used to indicate if loading sequence is active or not.
     */
    public static boolean flowActive = false;

    private static boolean paused = false;

    /**
     * Enables/disables login sequence.
     */
    private static boolean useLoginFlow = true;

    private static boolean sessionReady = false;

    private static boolean loggedIn = false;

    private static int frameCount = 0;

    /**
     * Counts milliseconds spent in current state.
     */
    private static int stateTimer = 0;

    /**
     * Counts entries into STATE_SIGNIN that found PMiPSP idle and signed out. Only begin() and the
     * third such entry reset it. The count therefore carries across retry loops that pass back
     * through STATE_ENTRY_POINT.
     */
    private static int signInRetries = 0;

    // used to delay next state
    private static int delayMs;

    /**
     * Each request handle below follows the same pattern. setState creates and starts it on
     * entering its state, update() polls isFinished() and isSuccess() while in that state, and
     * setState nulls it when leaving. Only STATE_SERVER_LOAD checks for null before polling, so
     * the others must be polled only in their own state.
     */
    private static StringResult parkRequest;
    private static StringResult validateRequest;
    private static ObjectTask migrationRequest;
    private static StringResult accountRequest;
    private static StringResult versionRequest;

    private static int returnState = -1; // what do do after validating session

    private static HttpResult pendingRequest = null;

    /**
     * Called to unload <code>SequenceRenderer</code> resources.
     */
    public static void stop()
    {
        // Marks the sequence as inactive before its resources are released.
        flowActive = false;
        // Unloads the same 11 textures from 1242 that begin() loads, so the two calls must stay
        // paired.
        TextureManager.unloadRange(1242, 11);

        // Restores the verbose flag that begin() turned off.
        ResourceReader.verbose = true;

        if (scene != null) {
            scene.dispose();
            scene = null;
        }

        if (overlay != null) {
            overlay.dispose();
            overlay = null;
        }

        // Suspends the level again, reversing the setSuspended(false) in begin().
        LevelManager.setSuspended(true);
        PMiPSP.getIAMessage();
    }

    /**
     * flow 1 turns off useLoginFlow and waits for a logout first. Any other value starts at
     * STATE_ENTRY_POINT.
     */
    public static void begin(int flow)
    {
        // Calls resume() until GameMain no longer reports paused, so all pending pauses are
        // cleared before the sequence runs.
        while (GameMain.isPaused()) {
            GameMain.resume();
        }
        GameMain.resumePending = true;
        // Each call to begin() starts with a fresh budget of three sign-in attempts.
        signInRetries = 0;
        LevelManager.setSuspended(false);

        flowActive = true;

        TextureManager.loadRange(1242, 11);

        // Turned back on in stop().
        ResourceReader.verbose = false;

        if (flow == 1) {
            useLoginFlow = false;
            setState(STATE_WAIT_FOR_LOGOUT, -1);
        } else {
            setState(STATE_ENTRY_POINT, -1);
        }

        MayhemClient client = ScriptQueue.getSession();
        StringResult rslt = new StringResult();
        rslt.setCallback(new SystemStatJob(client));
    }

    /**
     * Performs a transition in two steps: the first switch releases what the old state owned, and
     * the second prepares newState. returnTo is kept only when STATE_VALIDATE_SESSION starts its
     * request. Some preparations call changeState themselves, for example the third failed
     * sign-in, so after this returns the current state may differ from newState.
     */
    private static void setState(int newState, int returnTo)
    {
        // Both names come from stateNames by index, so state and newState must each lie in 0..17.
        GameLog.log(new LogEntry(32768L, "STATE: " + stateNames[state] + "\t -> \t" + stateNames[newState]));

        // Each state measures its own elapsed time from here. This drives the 30000 ms sign-in
        // limit and the 10000 ms logout wait.
        stateTimer = 0;

        // Clean-up previous state
        switch (state) {
            // Dropping the handle makes a later entry into this state start a fresh request
            // instead of reading a finished one.
            case STATE_SERVER_LOAD:
                accountRequest = null;
                break;

            case STATE_SERVER_VERSION:
                versionRequest = null;
                break;

            case STATE_CHECK_EXISTS_UDID_PARK:
            case STATE_CHECK_EXISTS_ORIGIN_PARK:
                parkRequest = null;
                break;

            // Releasing the dialog and nulling it also stops update() from rendering it or reading
            // its events.
            case STATE_MIGRATE_CHOICE:
                if (choiceDialog != null) {
                    choiceDialog.background.dispose();
                    choiceDialog.background = null;
                    choiceDialog.firstButton = null;
                    choiceDialog.secondButton = null;
                    choiceDialog.contentArea = null;
                    choiceDialog.contentClip = null;
                    choiceDialog = null;
                    break;
                }
                // without a dialog this falls through to the main menu clean-up

            case STATE_MAINMENU:
                // Leaving the menu resumes the level that STATE_MAINMENU suspended and discards
                // the menu panels.
                LevelManager.setSuspended(false);
                if (scene != null) {
                    scene.dispose();
                    scene = null;
                }
                break;

            case STATE_MIGRATE_UDID:
                migrationRequest = null;
                break;

            case STATE_VALIDATE_SESSION:
                validateRequest = null;

                // The STATE_VALIDATE_SESSION setup also routes here: its changeState(STATE_ERROR)
                // runs after state is already STATE_VALIDATE_SESSION, so a failed sanity check
                // also calls RetryAutoLogin.
                if (newState == STATE_ERROR) {
                    PMiPSP.RetryAutoLogin();
                }

                break;
        }

        // set new state
        state = newState;

        // prepare new state
        switch (newState) {
            case STATE_ENTRY_POINT:

                // Holds the machine, and shows the delay status text, for 500 ms before the
                // STATE_ENTRY_POINT step checks the network state.
                delayMs = 500;

                // reset the cached park states of known accounts
                if (AccountStore.account.getTag(ACCOUNT_UDID) != null) {
                    // Only slots that already hold an ID are reset, so this run's park checks
                    // query the server again instead of reusing an earlier result.
                    AccountStore.account.setTimerValue(ACCOUNT_UDID, PARK_UNKNOWN);
                }
                if (AccountStore.account.getTag(ACCOUNT_ORIGIN) != null) {
                    AccountStore.account.setTimerValue(ACCOUNT_ORIGIN, PARK_UNKNOWN);
                }

                break;

            case STATE_SIGNIN:

                // An entry counts as a failed attempt only when PMiPSP is idle and signed out.
                // Otherwise the update step simply waits for the sign-in in progress.
                if ((!PMiPSP.IsLoggingIn()) && (PMiPSP.getAccountState() == ACCOUNT_SIGNED_OUT)) {
                    // Pre-increment example: on entries 1 and 2 the count becomes 1 and then 2,
                    // and automatic login is retried after 500 ms. On entry 3 the count reaches 3,
                    // is reset to 0, and the machine goes to STATE_ORIGIN_FAIL with a 5000 ms
                    // delay.
                    if (++signInRetries < 3) {
                        PMiPSP.RetryAutoLogin();
                        delayMs = 500;
                    } else {
                        signInRetries = 0;
                        delayMs = 5000;
                        changeState(STATE_ORIGIN_FAIL);
                    }
                }

                break;

            case STATE_SERVER_LOAD: {

                // The handle is stored before start() so update() can poll it from the next active
                // frame.
                MayhemClient client = ScriptQueue.getSession();

                StringResult rslt = new StringResult();
                rslt.setCallback(new ServerLoadRequest(client));

                // Save result
                accountRequest = rslt;
                accountRequest.start();

                break;
            }

            case STATE_SERVER_VERSION: {
                // Joins the version parts with dots, for example {1, 2, 3} becomes "1.2.3". The
                // dot is skipped after the last part.
                String clientVersion = "";
                int[] version = LevelManager.getClientVersion();
                for (int i = 0; i < version.length; i++) {
                    clientVersion += version[i];
                    clientVersion += (i < version.length - 1) ? "." : "";
                }
                GameLog.log(new LogEntry(8192L, "Client version: " + clientVersion, true));

                MayhemClient client = ScriptQueue.getSession();
                version = LevelManager.getClientVersion();
                StringResult rslt = new StringResult();
                rslt.setCallback(new CheckVersionRequest(client, version));

                // save result
                versionRequest = rslt;
                versionRequest.start();
                break;
            }

            case STATE_CHECK_EXISTS_UDID_PARK:
            case STATE_CHECK_EXISTS_ORIGIN_PARK: {
                // Both park checks share this setup. account selects which slot's ID and Countdown
                // go to ThemeUserRequest, and mode 0 is passed here where session validation
                // passes 1 or 2.
                int account = (newState == STATE_CHECK_EXISTS_UDID_PARK) ? ACCOUNT_UDID : ACCOUNT_ORIGIN;

                MayhemClient client = ScriptQueue.getSession();
                String mayhemID = AccountStore.account.getTag(account);
                Countdown countdown = AccountStore.account.getTimer(account);

                StringResult rslt = new StringResult();
                rslt.setCallback(new ThemeUserRequest(client, mayhemID, 0, countdown));

                // save result
                parkRequest = rslt;
                parkRequest.start();

                break;
            }

            case STATE_ORIGIN_FAIL:
                // Runs on entry. The retry dialog is queued later by the STATE_ORIGIN_FAIL update
                // step.
                LevelManager.logError("Frontend failure STATE_ORIGIN_FAIL");
                LevelManager.showFrontendFailure();

                break;

            case STATE_MIGRATE_CHOICE:
                // The dialog is built from the two timer objects held by the account store.
                choiceDialog = new ConfirmDialog(AccountStore.account.timerOne, AccountStore.account.timerTwo);
                break;

            case STATE_MIGRATE_UDID: {

                MayhemClient client = ScriptQueue.getSession();
                String mayhemID = AccountStore.account.getTag(ACCOUNT_UDID);
                // tryAgain is true only when the ACCOUNT_ORIGIN slot already recorded HAS_PARK. It
                // is passed to the migration task along with the UDID slot's ID.
                boolean tryAgain = AccountStore.account.getTimerValue(ACCOUNT_ORIGIN) == HAS_PARK;

                ObjectTask rslt2 = new ObjectTask();
                rslt2.setCallback(new MigrateRequestTask(client, mayhemID, true, tryAgain));

                // save result
                migrationRequest = rslt2;
                migrationRequest.start();

                break;
            }

            case STATE_VALIDATE_SESSION: {

                // Collects two sanity checks. If either fails, a retry dialog is shown and the
                // state becomes STATE_ERROR without any request being started.
                boolean valid = true;

                // Verify the status of current account matches our view of the world (sanity check)
                String mayhemID1 = AccountStore.account.getTag(PMiPSP.getAccountState());
                // The ID cached in the slot of the current account type must equal the ID PMiPSP
                // reports now.
                String mayhemID2 = PMiPSP.GetMayhemID();
                boolean accountMatches = mayhemID1.equals(mayhemID2);
                if (!accountMatches) {
                    LevelManager.logError("Error: Cached account info is out of sync with PMiPSP! Cached mayhem ID differs to current mayhem ID or account type has unexpectantly changed. ");
                    valid = false;
                }

                // Verify that park state is valid (sanity check)
                boolean knowParkState = AccountStore.account.getTimerValue(PMiPSP.getAccountState()) != PARK_UNKNOWN;
                // The park check for the current account type must have completed since the last
                // reset at STATE_ENTRY_POINT.
                if (!knowParkState) {
                    LevelManager.logError("Error: unknown park state.");
                    valid = false;
                }

                if (valid) {

                    // Selects request mode 1 when the slot holds NO_PARK, and mode 2 otherwise
                    // (PARK_UNKNOWN has already been rejected above).
                    boolean tryAgain = AccountStore.account.getTimerValue(PMiPSP.getAccountState()) == NO_PARK;

                    // We only use this request to validate the session
                    MayhemClient client = ScriptQueue.getSession();
                    String mayhemID = PMiPSP.GetMayhemID();
                    Countdown countdown = AccountStore.account.getTimer(PMiPSP.getAccountState());

                    StringResult rslt = new StringResult();
                    rslt.setCallback(new ThemeUserRequest(client, mayhemID, (tryAgain) ? 1 : 2, countdown));

                    // save result
                    validateRequest = rslt;
                    // returnState is set only on this path, so only a started validation carries a
                    // follow-up state.
                    validateRequest.start();

                    // Save state to return to
                    returnState = returnTo;

                } else {
                    DialogQueue.showDialog(StringTable.getString(720936),
                            StringTable.getString(720964), null, BUTTON_RETRY,
                            -1, true, true);
                    // Because this runs inside setState with state already STATE_VALIDATE_SESSION,
                    // the cleanup for that state runs with newState STATE_ERROR and calls
                    // PMiPSP.RetryAutoLogin().
                    changeState(STATE_ERROR);
                }

                break;
            }

            case STATE_REDEEM_UNUSED_RECEIPTS:
                // The STATE_REDEEM_UNUSED_RECEIPTS update step keeps ticking the redemption until
                // it ends and no dialog is queued.
                PurchaseReceiptManager.startRedeemSavedReceipts();
                break;

            case STATE_MAINMENU: {
                // Status message panel and play button

                String message;
                // Only the ACCOUNT_ORIGIN type gets a personal message, made by filling the first
                // placeholder with the username. Every other type gets a fixed string.
                if (AccountStore.getAccountState() == ACCOUNT_ORIGIN) {
                    message = CommonUtils.replaceFirstPlaceholder(StringTable.getString(851970),
                            PMiPSP.GetUsername());
                } else {
                    message = StringTable.getString(851972);
                }

                // Builds this tree: bg holds bg2, which holds the message label; bg3 holds Column
                // 1252. Both bg and bg3 are direct children of scene, so layoutTitle() later
                // resizes bg2, bg and scene.
                AnimatedWidget bg = new AnimatedWidget(false, MenuLayout.buttonFocusFrames, 0xff, 0, 0, 0, 0);

                AnimatedWidget bg2 = new AnimatedWidget(false, MenuLayout.buttonPressFrames, 0xff, 0, 0, 0, 0);

                messageText = new Label(0, 0, 0, 0, 0, message, 5);
                bg2.addChild(messageText);

                bg.addChild(bg2);

                Column buttonWidth = new Column(1252, 0, 0);
                AnimatedWidget bg3 = new AnimatedWidget(false, MenuLayout.buttonFocusFrames, 0xff, 0, 0, 0, 0);
                bg3.setTriggerEvent(1, 1);

                bg3.addChild(buttonWidth);

                scene = new ToggleWidget();
                scene.addChild(bg);
                scene.addChild(bg3);
                scene.setVisible(true);

                // Horizontal layout runs right to left. Example with designWidth 480 and column
                // width 100: bg3 gets width 112 and x 362. The message panel is then sized to the
                // space left of bg3, with bg2 24 narrower than bg and the label 12 narrower than
                // bg2.
                buttonWidth.setX(6);
                bg3.setWidth(buttonWidth.getWidth() + 12);
                bg3.setX(TextRenderer.designWidth - bg3.getWidth() - 6);

                messageText.setX(6);
                bg2.setX(12);
                bg.setX(6);
                bg.setWidth(bg3.getLeft() - bg.getLeft() - 6);
                bg2.setWidth(bg.getWidth() - 24);
                messageText.setWidth(bg2.getWidth() - 12);

                bg3.setOffsets(0, -18, 0, 18);
                bg.setOffsets(0, -18, 0, 18);

                // The button panel's height is the column height plus 6 padding above and below.
                // The message side gets its heights from layoutTitle() once the label's text has
                // wrapped.
                buttonWidth.setY(6);
                bg3.setHeight(buttonWidth.getHeight() + 12);
                bg3.setY(0);

                messageText.setY(6);
                bg2.setY(6);
                bg.setY(0);

                // size the label to its text and grow the panels around it
                layoutTitle();

                LevelManager.setSuspended(true);

                break;
            }
        }
    }

    /**
     * Main on-load sequence update method.
     */
    public static void update()
    {
        // Runs once per frame. It does housekeeping, then, unless in STATE_DEBUG_TEST, either
        // counts delayMs down or runs the network check and the current state's step, and finally
        // handles the corner tap and draws. stateTimer also advances during delays, so the sign-in
        // limit includes delay time.
        stateTimer += GameMain.frameDelta;

        GameMain.disposeScreens();
        AdManager.hideAll();

        // Keep the level active while a dialog or the overlay is showing
        if ((DialogQueue.isBusy() || AccountStore.originOverlayActive) && (!LevelManager.isSuspended())) {
            // Suspension follows whether a dialog or the overlay is showing. Each branch fires
            // only when that condition and the current suspension disagree, so a steady frame
            // toggles nothing.
            LevelManager.setSuspended(true);
        } else if ((!DialogQueue.isBusy() && !AccountStore.originOverlayActive) && LevelManager.isSuspended()) {
            LevelManager.setSuspended(false);
        }

        ImageUpdaterRegistry.updateAll();

        // Must advance dialog states (independant of sub-state)
        DialogQueue.advance();
        // In STATE_DEBUG_TEST, music, the scene, delays and all transitions are skipped.
        if (state != STATE_DEBUG_TEST) {

            // Advance sound playback
            MusicPlayer.update();

            if (scene != null) {
                scene.updateAndGetEvent();
            }

            // While delayMs is positive the state step does not run at all. Example: 500 ms at 16
            // ms per frame reaches 4 after 31 frames, then goes to -12 and is clamped to 0 on the
            // 32nd frame, so the state step runs on the next frame.
            if (delayMs > 0) {
                delayMs -= (int) GameMain.effectiveDelta;
                if (delayMs <= 0) {
                    delayMs = 0;
                }
            } else {

                // Check for network errors, if we have an error fire up a dialog to alert user
                if (state != STATE_ERROR && PMiPSP.internetState == 0) {
                    // internetState 0 sends any state except STATE_ERROR to STATE_ERROR with a
                    // retry dialog and a 5000 ms hold. Because this runs before the switch, the
                    // switch then finds STATE_ERROR and does nothing.
                    DialogQueue.showDialog(StringTable.getString(720978), StringTable.getString(720964), null,
                            BUTTON_RETRY, -1, true, true);
                    setState(STATE_ERROR, -1);
                    delayMs = 5000;
                    PMiPSP.checkNetworkStatus();
                }

                // update state machine
                switch (state) {

                    case STATE_ENTRY_POINT:
                        // Waits for PMiPSP to report any network state other than -1 before
                        // signing in.
                        if (PMiPSP.internetState != -1) {

                            setState(STATE_SIGNIN, -1);

                        }
                        break;

                    case STATE_SIGNIN:
                        // The 30000 ms limit counts from entry into STATE_SIGNIN.
                        if (stateTimer > 30000) {
                            setState(STATE_ORIGIN_FAIL, -1);
                        } else if (!PMiPSP.IsLoggingIn()) {
                            // Checks run in this order: a null ID fails first, then only the UDID
                            // or ORIGIN account types count as signed in, and any other type fails
                            // with a 5000 ms delay.
                            if (PMiPSP.GetMayhemID() == null) {
                                GameLog.log(new LogEntry(32768L, "Sign in failed due to null mayhem ID."));
                                delayMs = 5000;
                                setState(STATE_ORIGIN_FAIL, -1);
                            } else if (((PMiPSP.getAccountState() == ACCOUNT_UDID) ||
                                    ((PMiPSP.getAccountState() == ACCOUNT_ORIGIN)))) {
                                GameLog.log(new LogEntry(32768L, "SIGNED IN WITH " +
                                                ((PMiPSP.getAccountState() == ACCOUNT_UDID) ? "UDID" : "ORIGIN") +
                                                " mayhemID:" + PMiPSP.GetMayhemID()
                                ));
                                // The session's parameters are set up before the first server
                                // request in STATE_SERVER_LOAD.
                                ScriptQueue.getSession().initParams();
                                changeState(STATE_SERVER_LOAD);
                            } else {
                                GameLog.log(new LogEntry(32768L, "Sign in failed."));
                                delayMs = 5000;
                                changeState(STATE_ORIGIN_FAIL);
                            }
                        }
                        break;


                    case STATE_SERVER_LOAD:

                        if (accountRequest != null) {

                            if (accountRequest.isFinished()) {
                                // On transport failure, showOriginWindow() moves to STATE_ERROR
                                // with a 10000 ms hold and opens the sign-in window.
                                if (!accountRequest.isSuccess()) {
                                    showOriginWindow();
                                } else {
                                    // the server load response may still carry an error element
                                    XmlParser p = new XmlParser(accountRequest.text);
                                    // A successful response can still report a problem. If an
                                    // error element is found, the machine holds for 30 s in
                                    // STATE_ERROR behind a retry dialog.
                                    XmlParser n = XmlParser.findElement(p, "error");

                                    if (n != null) {
                                        DialogQueue.showErrorDialog(StringTable.getString(720919),
                                                StringTable.getString(720934), null,
                                                BUTTON_RETRY, -1, true);
                                        delayMs = 30 * 1000;
                                        changeState(STATE_ERROR);

                                    } else {
                                        changeState(STATE_SERVER_VERSION);
                                    }
                                }
                            }
                        }
                        break;

                    case STATE_GC_LOGIN:
                        if (pendingRequest != null) {
                            // pendingRequest is cleared after the transition so a later entry into
                            // STATE_GC_LOGIN does not see a finished request.
                            if (pendingRequest.isFinished()) {
                                changeState(STATE_SERVER_VERSION);
                                pendingRequest = null;
                            }
                        } else {
                            changeState(STATE_SERVER_VERSION);
                        }
                        break;

                    case STATE_SERVER_VERSION:

                        if (versionRequest.isFinished()) {
                            if (versionRequest.isSuccess()) {
                                // A successful response still goes through parseError; null means
                                // the versions match. A mismatch offers BUTTON_UPDATE as the
                                // second button and sets no delay.
                                ErrorResponse error = MayhemClient.parseError(versionRequest.text, false);
                                if (error == null) {
                                    GameLog.log(new LogEntry(4096L, "Client/server version matches", true));

                                    //the follow up thing to do is to check if the UDID park exists
                                    if (AccountStore.account.getTag(ACCOUNT_UDID) != null) {
                                        // When a UDID ID is cached, the UDID park is always
                                        // checked first. Its result then decides whether the
                                        // ORIGIN park is checked.
                                        changeState(STATE_CHECK_EXISTS_UDID_PARK);
                                    } else {
                                        changeState(STATE_CHECK_EXISTS_ORIGIN_PARK);
                                    }
                                } else {
                                    GameLog.log(new LogEntry(4096L, "Error getting server version :" +
                                            error.describe(), true));
                                    DialogQueue.showDialog(StringTable.getString(720930),
                                            StringTable.getString(720929), null,
                                            -1, BUTTON_UPDATE, false, true);
                                    changeState(STATE_ERROR);
                                }

                            } else {
                                // A transport failure holds for 5000 ms in STATE_ERROR behind a
                                // retry dialog.
                                GameLog.log(new LogEntry(4096L, "Error getting server version :" +
                                        versionRequest.getCode() + " - " + versionRequest.getMessage()));
                                DialogQueue.showDialog(StringTable.getString(720936),
                                        StringTable.getString(720931), null,
                                        BUTTON_RETRY, -1, false, true);
                                delayMs = 5000;
                                changeState(STATE_ERROR);
                            }
                        }
                        break;

                    case STATE_MIGRATE_UDID:

                        if (migrationRequest.isFinished()) {
                            if (migrationRequest.isSuccess()) {
                                MigrateRequestTask mrt = (MigrateRequestTask)migrationRequest.value;
                                switch (mrt.status) {
                                    // migrated now (1) or earlier (4)
                                    case 1:
                                    case 4: {
                                        if (mrt.status == 1) {
                                            DialogQueue.showDialog(StringTable.getString(720987),
                                                    StringTable.getString(720934), null,
                                                    BUTTON_RETRY, -1, true, true);
                                        } else {
                                            DialogQueue.showDialog(StringTable.getString(720988),
                                                    StringTable.getString(720934), null,
                                                    BUTTON_RETRY, -1, true, true);
                                        }

                                        // Both successful outcomes clear the UDID slot's ID, mark
                                        // it NO_PARK and save, so later runs skip the UDID park
                                        // check.
                                        AccountStore.account.setTimerValue(ACCOUNT_UDID, NO_PARK);
                                        AccountStore.account.setTimerTag(ACCOUNT_UDID, null);
                                        AccountStore.saveAccountIfChanged();

                                        break;
                                    }

                                    default: {
                                        // Any other status leaves the account slots as they are
                                        // and only logs and reports the failure.
                                        GameLog.log(new LogEntry(4096L, "Migration failed " +
                                                mrt.result.describe()));
                                        DialogQueue.showDialog(StringTable.getString(720990),
                                                StringTable.getString(720934), null,
                                                BUTTON_RETRY, -1, true, true);
                                    }
                                }
                            } else {
                                GameLog.log(new LogEntry(4096L, "Migration failed " +
                                        migrationRequest.getMessage()));
                                DialogQueue.showDialog(StringTable.getString(720990),
                                        StringTable.getString(720934), null,
                                        BUTTON_RETRY, -1, true, true);
                            }

                            // Every finished migration, successful or not, waits in
                            // STATE_DIALOG_CHOICE for the queued dialog's button.
                            changeState(STATE_DIALOG_CHOICE);
                        }
                        break;

                    case STATE_MIGRATE_CHOICE:
                        // Only the two choice buttons are forwarded to ActionDispatcher. Any other
                        // event value from the dialog is ignored.
                        int dialogInput = choiceDialog.background.updateAndGetEvent();
                        if (dialogInput == BUTTON_CONTINUE_ORIGIN || dialogInput == BUTTON_MIGRATE_UDID) {
                            ActionDispatcher.dispatch(dialogInput, null);
                        }
                        break;

                    case STATE_CHECK_EXISTS_UDID_PARK:
                    case STATE_CHECK_EXISTS_ORIGIN_PARK:
                    	// Picks the slot the finished lookup belongs to, matching the choice made
                    	// in setState.
                    	int account = 0;
                        if ((state == STATE_CHECK_EXISTS_UDID_PARK)) {
                        	account = ACCOUNT_UDID;
                        } else {
                        	account = ACCOUNT_ORIGIN;
                        }

                        if (parkRequest.isFinished()) {
                            if (parkRequest.isSuccess()) {
                                // Any successful body other than exactly "false" counts as having
                                // a park. The result is cached in the slot and saved.
                                boolean hasPark = (!parkRequest.text.equals("false"));
                                AccountStore.account.setTimerValue(account, (hasPark) ? HAS_PARK : NO_PARK);
                                AccountStore.saveAccountIfChanged();

                                if (hasPark) {
                                    GameLog.log(new LogEntry(32768L, "User has park :" + stateNames[state]));
                                } else {
                                    GameLog.log(new LogEntry(32768L, "User DOESNT have park :" + stateNames[state]));
                                }

                                // After the UDID check there are three paths. If signed in with
                                // ORIGIN, the ORIGIN park is checked next. If on UDID with a
                                // cached ORIGIN ID, an ORIGIN sign-in is forced and the machine
                                // waits in STATE_ORIGIN_DIALOG_OPEN. Otherwise the session is
                                // validated and then saved receipts are redeemed.
                                if (state == STATE_CHECK_EXISTS_UDID_PARK) {

                                    if (PMiPSP.getAccountState() == ACCOUNT_ORIGIN) {
                                        changeState(STATE_CHECK_EXISTS_ORIGIN_PARK);
                                    } else {
                                        if (AccountStore.account.getTag(ACCOUNT_ORIGIN) != null) {
                                            GameLog.log(new LogEntry(32768L, "Signed in with UDID but have used origin before. forcing Origin login."));
                                       		AccountStore.checkInternet();
                                            changeState(STATE_ORIGIN_DIALOG_OPEN);
                                        } else {
                                            setState(STATE_VALIDATE_SESSION, STATE_REDEEM_UNUSED_RECEIPTS);
                                        }
                                    }

                                } else {
                                    // After the ORIGIN check, a cached UDID park not marked
                                    // NO_PARK leads to one of three outcomes: the server already
                                    // merged it (same ID in both slots), the user chooses
                                    // (different IDs), or, when ORIGIN has no park, the session is
                                    // validated and then the UDID park is migrated. Without such a
                                    // UDID park, the flow validates and then redeems receipts.
                                    if (AccountStore.account.getTag(ACCOUNT_UDID) != null && AccountStore.account.getTimerValue(ACCOUNT_UDID) != NO_PARK) {
                                        if (AccountStore.account.getTimerValue(ACCOUNT_ORIGIN) == HAS_PARK) {
                                            if (AccountStore.account.getTag(ACCOUNT_UDID).equals(AccountStore.account.getTag(ACCOUNT_ORIGIN))) {
                                                // WE WERE UDID, BUT SINCE SERVER SIDE MIGRATED TO ORIGIN
                                                GameLog.log(new LogEntry(32768L, "Server side migration occured. UDID mayhemID is now associated with the Origin MayhemID"));
                                                // Marking UDID as having no park and dropping its ID
                                                // means this migration is not detected again on the
                                                // next run.
                                                AccountStore.account.setTimerValue(ACCOUNT_UDID, NO_PARK);
                                                AccountStore.account.setTimerValue(ACCOUNT_ORIGIN, HAS_PARK);
                                                AccountStore.account.setTimerTag(ACCOUNT_UDID, null);
                                                AccountStore.saveAccountIfChanged();
                                                DialogQueue.showDialog(StringTable.getString(720987),
                                                        StringTable.getString(720934), null, BUTTON_RETRY,
                                                        -1, true, true);
                                                changeState(STATE_DIALOG_CHOICE);
                                            } else {
                                                // ASK USER TO CHOOSE TO MIGRATE UDID OR WIPE ORIGIN
                                                GameLog.log(new LogEntry(32768L, "Signed in with Origin, but has UDID park too - does the user want to migrate the UDID park or wipe it and continue the Origin park?"));
                                                changeState(STATE_MIGRATE_CHOICE);
                                            }
                                        } else {
                                            GameLog.log(new LogEntry(32768L, "Forcing a migrate from the UDID park to the empty Origin account"));
                                            setState(STATE_VALIDATE_SESSION, STATE_MIGRATE_UDID);
                                        }
                                    } else {
                                        setState(STATE_VALIDATE_SESSION, STATE_REDEEM_UNUSED_RECEIPTS);
                                    }
                                }
                            } else {
                                // A failed lookup shows the server message and code, then holds
                                // 5000 ms in STATE_ERROR.
                                DialogQueue.showErrorDialog(parkRequest.getMessage() + "\nError Code: " +
                                        parkRequest.getCode(), "Theme Park", null, 28, -1, true);
                                delayMs = 5000;
                                changeState(STATE_ERROR);
                            }
                        }
                        break;

                    case STATE_ORIGIN_FAIL:
                        // This runs on the first frame after any delay set when entering
                        // STATE_ORIGIN_FAIL, so the failure screen stays up for that long first.
                        DialogQueue.showDialog(StringTable.getString(720932),
                                StringTable.getString(720931), null,
                                BUTTON_RETRY, -1, false, true);
                        changeState(STATE_ERROR);
                        break;

                    case STATE_VALIDATE_SESSION:

                        if (validateRequest.isFinished()) {
                            if (validateRequest.isSuccess()) {

                                String s0 = validateRequest.text;

                                XmlParser parser = new XmlParser(s0);
                                XmlParser theUser = XmlParser.findElement(parser, "ThemeUser");
                                if (theUser != null) {
                                    XmlParser cursor = theUser.getChild();
                                    // Fields are read only while GameConfig.soundMuted is false. A
                                    // qualifying result below sets it to true, after which later
                                    // validations skip this parsing.
                                    if (!GameConfig.soundMuted) {
                                        while (cursor.advance()) {
                                            String name = cursor.getName();
                                            if (name.equals("dailyBonusCash")) {
                                                // Integer.parseInt throws NumberFormatException for
                                                // non-numeric content, and nothing here catches it.
                                                GameConfig.tutorialStep = Integer.parseInt(cursor.getContent());

                                            } else if (name.equals("dailyBonusSuperTickets")) {
                                                GameConfig.unlocked = Integer.parseInt(cursor.getContent());

                                            } else if (name.equals("dailyBonusVoucher")) {
                                                GameConfig.selectedSlot = Integer.parseInt(cursor.getContent());

                                            } else if (name.equals("userDaysInARow")) {
                                                String s = cursor.getContent();
                                                int userDaysInARow = Integer.parseInt(s);
                                                GameConfig.gameMode = (userDaysInARow);

                                                // the high bit carries a separate flag
                                                if ((userDaysInARow & 0x80000000) != 0) {
                                                    // Example: content "-2147483643" parses to
                                                    // 0x80000005. It sets paused, and subtracting
                                                    // 0x80000000 wraps to 5, which keeps the low 31
                                                    // bits.
                                                    GameConfig.paused = true;
                                                    GameConfig.gameMode -= 0x80000000;
                                                }

                                                // Values above 28 are reduced into 1..28, for
                                                // example 30 becomes 2 and 56 becomes 28. Values of
                                                // 28 or less, including zero and negatives, stay as
                                                // they are.
                                                while (GameConfig.gameMode > 28) {
                                                    GameConfig.gameMode -= 28;
                                                }
                                            } else if (name.equals("remainingFriendInvites")) {
                                                GameConfig.cursor = Integer.parseInt(cursor.getContent());

                                            } else if (name.equals("themeUserId")) {
                                                String id = cursor.getContent();
                                                // An empty themeUserId keeps the previous value.
                                                // Otherwise the ID is stored on the session and
                                                // replaces header slot 5 of clientParams.
                                                if (!"".equals(id)) {
                                                    ScriptQueue.getSession().themeUserId = id;
                                                    ScriptQueue.getSession().clientParams[5] = new HttpHeader("themeuserid", id);
                                                }
                                            }
                                        }

                                        // Flag a daily bonus when there is an actual bonus
                                        if (GameConfig.gameMode != 0 &&
                                                (GameConfig.tutorialStep > 0 || GameConfig.unlocked > 0 ||
                                                GameConfig.selectedSlot != -1)) {
                                            // Requires a non-zero gameMode and at least one of
                                            // these: tutorialStep above 0, unlocked above 0, or
                                            // selectedSlot not -1.
                                            GameConfig.soundMuted = true;
                                        }
                                    }
                                }

                                // Each entry into STATE_VALIDATE_SESSION passes
                                // STATE_REDEEM_UNUSED_RECEIPTS or STATE_MIGRATE_UDID, and a
                                // success with no ThemeUser element also moves on.
                                changeState(returnState);
                            } else {
                                GameLog.log(new LogEntry(4096L, "Could not validate session"));
                                DialogQueue.showDialog(StringTable.getString(720936),
                                        StringTable.getString(720931), null,
                                        BUTTON_RETRY, -1, false, false);
                                delayMs = 5000;
                                // Leaving STATE_VALIDATE_SESSION for STATE_ERROR also makes the
                                // cleanup call PMiPSP.RetryAutoLogin().
                                changeState(STATE_ERROR);
                            }
                        }
                        break;

                    case STATE_REDEEM_UNUSED_RECEIPTS:
                        ScriptQueue.processQueue();
                        PurchaseReceiptManager.update();
                        // Waits until redemption has ended and no current or pending dialog
                        // remains, so receipt messages are seen before the game starts.
                        if (!PurchaseReceiptManager.isRedeemingSavedReceipts()
                                && !DialogQueue.hasCurrent()
                                && !DialogQueue.hasPending()) {
                            changeState(STATE_MAINMENU);
                        }
                        break;

                    case STATE_MAINMENU:

                        // A sign-out while in the menu restarts the sequence. The return skips the
                        // rest of update() for this frame, including drawing, updateTimers() and
                        // the frame throttle.
                        if (!AccountStore.isLoggingIn() && AccountStore.getAccountState() == ACCOUNT_SIGNED_OUT) {
                            changeState(STATE_ENTRY_POINT);
                            return;
                        }

                        // The park state cached for the current account type decides whether a new
                        // game starts, a saved game is loaded, or an error is shown.
                        switch (AccountStore.account.getTimerValue(PMiPSP.getAccountState())) {

                            case PARK_UNKNOWN:
                                GameLog.log(new LogEntry(16384L,
                                        "Error - something has changed the park state cache to UNKNOWN. " +
                                                "We should know if a park exists by this point - has PMiPSP logged in a " +
                                                "second time and reset it through EAGame.UserLoggedIn()?", true));

                                DialogQueue.showDialog(StringTable.getString(720979),
                                        StringTable.getString(720964), null,
                                        BUTTON_RETRY, -1, true, true);
                                delayMs = 5000;
                                changeState(STATE_ERROR);
                                break;

                            case NO_PARK:
                                // The server records the new park before it is entered. Restart
                                // type 0 starts a new game and 60 loads a saved game; see
                                // startGame().
                                StringResult started = new StringResult();
                                started.setCallback(new StartGameTask(ScriptQueue.getSession()));
                                started.dispatch();
                                startGame(0);
                                break;

                            case HAS_PARK:
                                startGame(60);
                                break;

                            default:
                                GameLog.log(new LogEntry(16384L,
                                        "Error - something has changed the park state cache to something weird. " +
                                                "We should know if a park exists by this point - has PMiPSP logged " +
                                                "in a second time and reset it through EAGame.UserLoggedIn()?", true));

                                DialogQueue.showDialog(StringTable.getString(720979),
                                        StringTable.getString(720964), null,
                                        BUTTON_RETRY, -1, true, true);
                                delayMs = 5000;
                                changeState(STATE_ERROR);
                                break;
                        }
                        break;

                    case STATE_ORIGIN_DIALOG_OPEN:
                        // Wait for re-login event.
                        if (PMiPSP.signedInThisFrame()) {
                            changeState(STATE_ENTRY_POINT);
                        }
                        break;

                    case STATE_WAIT_FOR_LOGOUT:
                        // Wait for logout, but no longer than 10 seconds
                        if (!AccountStore.isLoggedOut() && stateTimer <= 10000) {
                            break;
                        }
                        setState(STATE_ENTRY_POINT, -1);
                        break;
                }
            }
        }

        // A tap inside the top-left 50 by 50 pixel corner opens the store or login
        // screen from any state.
        if (TouchTracker.isTouchReleased() && TouchTracker.isTapInRect(0, 0, 50, 50)) {
            AccountStore.showStoreOrLogin();
        }

        // Drawn every frame, debug state included, from the texture range that begin() loads.
        SpriteDrawer.drawFittedSprite(1242, 0xFFFFFF, 0, 131072);

        if (state == STATE_DEBUG_TEST) {
            TextRenderer.setColor(0xFFFFFF);
            TextRenderer.fillRect(0, 0, TextRenderer.designWidth, TextRenderer.designHeight);
            TextureManager.draw(221, TextRenderer.designWidth >> 1, TextRenderer.designHeight >> 1);
            DialogQueue.skipCurrent();
        } else { // not showing the logo
            // The status bar appears only when no dialog is busy, centred horizontally and raised
            // 24 above the bottom edge. Example: designWidth 480 and text width 200 give x 140.
            if (DialogQueue.isBusy() == false) {
                String statusText = getStatusText();
                if (statusText != null) {
                    MenuLayout.drawLabelBar(statusText, ((TextRenderer.designWidth - MenuLayout.measureLabelWidth(statusText)) >> 1),
                            TextRenderer.designHeight - MenuLayout.getLabelHeight() - 24);

                }
            }
            DialogQueue.skipCurrent();
            // Rendered after the status bar, so the choice dialog draws over it.
            if (choiceDialog != null) {
                choiceDialog.background.renderTree();
            }
        }

        // Runs last each frame. The early return from STATE_MAINMENU on sign-out skips both calls.
        GameMain.updateTimers();

        FrameLimiter.throttle();
    }

    public static void changeState(int newState)
    {
        // Every transition passes -1 as returnTo except the two setState calls that enter
        // STATE_VALIDATE_SESSION.
        setState(newState, -1);
    }


    public static void showOriginWindow()
    {
        // Does nothing while in STATE_ERROR, so repeated failures neither queue more dialogs nor
        // reopen the window. Otherwise it holds 10000 ms in STATE_ERROR.
        if (state != STATE_ERROR) {
            String origin = StringTable.getString(720964);

            DialogQueue.showErrorDialog(StringTable.getString(720970), origin, null,
                    BUTTON_RETRY, -1, true);
            delayMs = 10000;
            setState(STATE_ERROR, -1);

            PMiPSP.openOriginWindow();
        }
    }

    public static void onDialogChoice(int choice)
    {
        // Choices are handled only while StateMachine.currentState is 2. Most of them restart at
        // STATE_ENTRY_POINT.
        if (StateMachine.currentState == 2) {
            switch (choice) {
                case BUTTON_UPDATE:
                    LevelManager.prepareExit();
                    PMiPSP.openURL("market://details?id=com.example.themepark_ro");
                    delayMs = 5000;
                    setState(STATE_ENTRY_POINT, -1);
                    break;

                case BUTTON_RETRY:
                    // Used to retry a blocked state
                    GameLog.log(new LogEntry(1L, "Retry sign-in"));
                    // Restarting at STATE_ENTRY_POINT re-runs the whole sequence. This also clears
                    // the park cache for slots that hold an ID.
                    setState(STATE_ENTRY_POINT, -1);
                    break;

                case BUTTON_PLAY_WITH_ORIGIN: {
                    if (StateMachine.currentState == 2) {
                        GameLog.log(new LogEntry(1L,
                                "User selected to log into origin rather than continue UDID"));
                        // Only checks the internet connection and leaves the state unchanged.
                        AccountStore.checkInternet();
                    }

                    break;
                }

                case BUTTON_MIGRATE_UDID: {
                    GameLog.log(new LogEntry(1L,
                            "User selected to migrate last UDID account (Mayhem:" +
                                    AccountStore.account.getTag(ACCOUNT_UDID) +
                                    " to Origin account (Mayhem:" +
                                    PMiPSP.GetMayhemID()));
                    // Enters STATE_MIGRATE_UDID directly, without a session validation first.
                    changeState(STATE_MIGRATE_UDID);
                    break;
                }

                case BUTTON_CONTINUE_ORIGIN: {
                    GameLog.log(new LogEntry(1L, "User selected to delete UDID account and continue/start new Origin account"));
                    // Clearing the UDID ID makes the restarted sequence skip the UDID park check
                    // and go straight to the ORIGIN park.
                    AccountStore.account.setTimerValue(ACCOUNT_UDID, NO_PARK);
                    AccountStore.account.setTimerTag(ACCOUNT_UDID, null);
                    AccountStore.saveAccountIfChanged();

                    changeState(STATE_ENTRY_POINT);
                    break;
                }
            }
        }
    }

    private static void startGame(int restartType)
    {
        // restartType 0 is logged as NEW and any other value as SAVED. The type is passed as the
        // second argument to StateMachine.setState(0, ...).
        GameLog.log(new LogEntry(32768L, "Starting " + ((restartType == 0) ? "NEW" : "SAVED") + " game"));

        StateMachine.setState(0, restartType);
        AccountStore.clearStoreItems();
    }

    /**
     * True only while waiting for a fresh sign-in in
     * STATE_ORIGIN_DIALOG_OPEN.
     */
    public static boolean isOriginDialogOpen()
    {
        return (state == STATE_ORIGIN_DIALOG_OPEN);
    }


    // Sets the label height from its text and grows each enclosing node by 12 per level
    private static void layoutTitle()
    {
        // Example: a wrapped height of 40 gives the label 40, bg2 52, bg 64 and scene 76. The loop
        // stops at the first node with no parent.
        int main = messageText.getWrappedHeight();
        messageText.setHeight(main);
        SceneNode parent = messageText.getParent();
        while (parent != null) {
            parent.setHeight(main += 12);
            parent = parent.getParent();
        }
    }

    private static String getStatusText()
    {
        String statusText;

        // While a delay is running, the delay text replaces the per-state text whatever the state.
        if (delayMs > 0) {
            statusText = StringTable.getString(851978);
        } else {
            // Text to render (depends on current render state)
            switch (state) {
                case STATE_ENTRY_POINT:
                case STATE_SIGNIN:
                    statusText = StringTable.getString(851979);
                    break;

                case STATE_SERVER_LOAD:
                case STATE_SERVER_VERSION:
                    statusText = StringTable.getString(851981);
                    break;

                case STATE_GC_LOGIN:
                    statusText = StringTable.getString(851989);
                    break;

                case STATE_CHECK_EXISTS_UDID_PARK:
                    statusText = StringTable.getString(851982);
                    break;

                case STATE_CHECK_EXISTS_ORIGIN_PARK:
                    statusText = StringTable.getString(851983);
                    break;

                case STATE_MIGRATE_UDID:
                    statusText = StringTable.getString(851984);
                    break;

                case STATE_VALIDATE_SESSION:
                    statusText = StringTable.getString(851986);
                    break;

                case STATE_REDEEM_UNUSED_RECEIPTS:
                    statusText = StringTable.getString(851990);
                    break;

                case STATE_WAIT_FOR_LOGOUT:
                    statusText = StringTable.getString(851980);
                    break;

                default: {
                    // States without text, such as STATE_ERROR and STATE_MAINMENU, return null,
                    // and update() then draws no status bar.
                    statusText = null;
                    break;
                }
            }
        }
        return statusText;
    }
}
