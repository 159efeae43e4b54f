/*
 * Runs the sign-in sequence that comes before gameplay as a per-frame state machine built only
 * from static fields and methods. start() resets counters, resumes the clock and music and chooses
 * the first state; update() is then called once per frame to poll PMiPSP, StoreManager and the
 * async requests held in the fields, and stop() undoes start. Every transition goes through
 * enterState, which tears down what the old state owned, records the new state and starts the new
 * state's work. The normal path runs from entry point to sign-in, server load, version check,
 * park-existence checks, session validation, receipt redemption and the main menu. Error,
 * migration and Origin-dialog states branch off this path, and dialog callbacks use goToState and
 * handleDialogChoice to steer it.
 */
package xlarge.dk.progressivemedia.skeleton.ingame;

import xlarge.dk.progressivemedia.lib.task.AsyncRequest;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.burstly.BurstlyAd;
import xlarge.dk.progressivemedia.burstly.BurstlyManager;
import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.device.FrameLimiter;
import xlarge.dk.progressivemedia.device.Stage;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.http.HttpHeader;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.xml.XmlParser;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameLog;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.LogEntry;
import xlarge.dk.progressivemedia.skeleton.MusicPlayer;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.ipsp.PurchaseReceiptManager;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.particle.StoreManager;
import xlarge.dk.progressivemedia.skeleton.actions.EventHandler;
import xlarge.dk.progressivemedia.skeleton.actions.ResultDialog;
import xlarge.dk.progressivemedia.skeleton.particles.Slot;
import xlarge.dk.progressivemedia.skeleton.requests.CheckVersionRequest;
import xlarge.dk.progressivemedia.skeleton.requests.ErrorInfo;
import xlarge.dk.progressivemedia.skeleton.requests.MigrateRequest;
import xlarge.dk.progressivemedia.skeleton.requests.ParkService;
import xlarge.dk.progressivemedia.skeleton.requests.SysStatJob;
import xlarge.dk.progressivemedia.skeleton.requests.ThemeUserJob;
import xlarge.dk.progressivemedia.skeleton.requests.ThemeUserLoadRequest;
import xlarge.dk.progressivemedia.skeleton.util.DrawUtils;
import xlarge.dk.progressivemedia.skeleton.util.ImageUpdaterManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.widget.Widget;
import xlarge.dk.progressivemedia.skeleton.widget.LayoutSpacer;
import xlarge.dk.progressivemedia.skeleton.widget.Node;
import xlarge.dk.progressivemedia.skeleton.widget.PanelWidget;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.skeleton.widget.SpriteWidget;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;
import xlarge.dk.progressivemedia.skeleton.widget.TextWidget;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;

/**
 * Has no instance members, so only one login flow exists at a time and all progress lives in the
 * static fields below.
 */
public final class LoginFlow
{
    /**
     * Set only when STATE_MIGRATE_CHOICE is entered. While it is non-null, update polls its
     * background for focus in that state and redraws it every frame. enterState destroys its
     * background and drops it when leaving STATE_MIGRATE_CHOICE.
     */
    private static ResultDialog resultDialog = null;

    /**
     * Indexed by the STATE_ constants to log transitions and park-check results, so position i
     * must name the state whose value is i. A new state needs an entry at its own index, or the
     * lookup in enterState names the wrong state or goes out of bounds.
     */
    public  static final String[] stateNames = {
        "STATE_DEBUG_TEST",
        "STATE_ENTRY_POINT",
        "STATE_SIGNIN",
        "STATE_SERVER_LOAD",
        "STATE_GC_LOGIN",
        "STATE_SERVER_VERSION",
        "STATE_CHECK_EXISTS_UDID_PARK",
        "STATE_CHECK_EXISTS_ORIGIN_PARK",
        "STATE_ORIGIN_FAIL",
        "STATE_ERROR",
        "STATE_DIALOG_CHOICE",
        "STATE_MIGRATE_CHOICE",
        "STATE_MIGRATE_UDID",
        "STATE_VALIDATE_SESSION",
        "STATE_REDEEM_UNUSED_RECEIPTS",
        "STATE_MAINMENU",
        "STATE_ORIGIN_DIALOG_OPEN",
        "STATE_WAIT_FOR_LOGOUT"
    };

    /**
     * Values run from 0 to 17 without gaps, and each one is also an index into stateNames.
     */
    private static final int STATE_DEBUG_TEST=0;
    public static final int STATE_ENTRY_POINT=1;
    private static final int STATE_SIGNIN=2;

    private static final int STATE_SERVER_LOAD=3;
    private static final int STATE_GC_LOGIN=4;
    private static final int STATE_SERVER_VERSION=5;
    private static final int STATE_CHECK_EXISTS_UDID_PARK=6;
    private static final int STATE_CHECK_EXISTS_ORIGIN_PARK=7;
    private static final int STATE_ORIGIN_FAIL=8;
    private static final int STATE_ERROR=9;
    private static final int STATE_DIALOG_CHOICE=10;
    private static final int STATE_MIGRATE_CHOICE=11;
    private static final int STATE_MIGRATE_UDID=12;
    private static final int STATE_VALIDATE_SESSION=13;
    private static final int STATE_REDEEM_UNUSED_RECEIPTS=14;
    private static final int STATE_MAINMENU=15;
    private static final int STATE_ORIGIN_DIALOG_OPEN=16;
    private static final int STATE_WAIT_FOR_LOGOUT=17;

    /**
     * Starts at the entry point. enterState reassigns it only after the old state's cleanup has
     * run, so the cleanup switch still sees the state being left.
     */
    private static int currentState = STATE_ENTRY_POINT;

    private static Widget frameWidget = null;
    private static PanelWidget rootPanel = null;
    private static TextWidget titleLabel        = null;
    private static StateButton loadingAnimation = null;
    private static BurstlyAd cache = null;

    /**
     * Set true by start and false by stop.
     */
    public static boolean running = false;
    private static boolean paused = false;

    /**
     * start clears this when called with mode 1, the logout-wait path.
     */
    private static boolean autoStart = true;
    private static boolean skipIntro = false;
    private static boolean ready = false;

    private static int frameCount = 0;
    /**
     * Accumulates GameMain.frameTime on each update and is reset to zero by every enterState.
     * STATE_SIGNIN gives up once it passes 30000, and STATE_WAIT_FOR_LOGOUT moves on once it
     * passes 10000.
     */
    private static int stateTime = 0;
    /**
     * Counts automatic re-login attempts made on entering STATE_SIGNIN. start resets it, and so
     * does the third failed attempt before the flow falls back to STATE_ORIGIN_FAIL.
     */
    private static int loginRetries = 0;
    /**
     * While positive, update only counts it down by GameMain.frameDelta and skips all state logic,
     * including the internet check. getStatusMessage also shows its waiting text during this time.
     * Error paths set it so that a dialog stays on screen before anything else is polled.
     */
    private static int waitTimer = 0;

    /**
     * Each handle below is created and submitted when its state is entered, polled in update until
     * isDone returns true, and set back to null in enterState when that state is left.
     */
    private static AsyncTask2 parkRequest = null;
    private static AsyncTask2 sessionRequest       = null;
        private static AsyncRequest migrateRequest     = null;
    private static AsyncTask2 serverLoadRequest = null;
    private static AsyncTask2 versionRequest = null;

    // state entered once the session has been validated
    private static int pendingState = -1;

    /**
     * This class never assigns it. While it stays null, STATE_GC_LOGIN moves on to the version
     * check on its first polled frame.
     */
    private static PendingRequest gcLoginRequest = null;

    /**
     * Reverses start. It clears running, unloads the texture range that start loads, restores
     * ArchiveReader.updateHook, destroys the menu panel and loading animation, and pauses the
     * clock.
     */
    public static void stop()
    {
        running = false;

        TextureManager.unloadRange(1242, 11);

        ArchiveReader.updateHook = true;

        // The null checks allow stop to run before any menu panel or animation was built, and
        // allow a second call.
        if (rootPanel != null) {
            rootPanel.destroy();
            rootPanel = null;
        }

        if (loadingAnimation!=null){
        	loadingAnimation.destroy();
        	loadingAnimation = null;
		}


        Clock.setPaused(true);

        PMiPSP.getIAMessage();

    }

    /**
     * Mode 1 waits for a logout before signing in again and turns off autoStart; any other value
     * starts at the entry point. The sys-stat job is submitted without keeping its handle, so this
     * class never polls its result.
     */
    public static void start(int mode)
    {
        // Calls resume until isPaused returns false, so the login screen never starts while the
        // game reports itself paused.
        while(GameMain.isPaused())
            GameMain.resume();

        GameMain.firstResume = true;

        // Resetting the retry counter here gives each new run of the flow its full allowance of
        // automatic re-logins.
        loginRetries = 0;
        Clock.setPaused(false);
        MusicPlayer.resumePlayback();

        running = true;

        // Loads the same range that stop unloads; update draws image 1242 from it every frame.
        TextureManager.loadRange(1242, 11);

        ArchiveReader.updateHook = false;

        if(mode == 1)
        {
            autoStart=false;
            enterState(STATE_WAIT_FOR_LOGOUT, -1);
        }
        else
        {
            enterState(STATE_ENTRY_POINT, -1);
        }

        ParkService sessionState = TaskQueue.getSessionState();
        AsyncTask2 sysStat = new AsyncTask2();
        sysStat.setExecutor(new SysStatJob(sessionState));
        sysStat.submit();
    }

    /**
     * Performs every transition in three steps: it logs the change, runs cleanup for currentState,
     * then stores newState and prepares it. nextState is read only when newState is
     * STATE_VALIDATE_SESSION; that case keeps it in pendingState, and update moves there after a
     * successful validation. Some setup branches call goToState themselves, which re-enters this
     * method. That works because currentState already holds the new state by then, so the nested
     * call cleans up the right one.
     */
    private static void enterState(int newState, int nextState)
    {

        // Runs before currentState is reassigned, so the entry reads as old state -> new state.
        GameLog.log(new LogEntry(32768L, "STATE: "+stateNames[currentState]+"\t -> \t"+stateNames[newState]));

        // init state parameters

        stateTime = 0;

        // state cleanup
        switch (currentState) {
            case STATE_SIGNIN:break;
            case STATE_ORIGIN_FAIL:break;
            case STATE_SERVER_LOAD:
                serverLoadRequest = null;
                break;
            case STATE_GC_LOGIN:break;
            case STATE_SERVER_VERSION:
                versionRequest = null;
                break;
            case STATE_CHECK_EXISTS_ORIGIN_PARK:
            case STATE_CHECK_EXISTS_UDID_PARK:
                parkRequest = null;
                break;
            case STATE_ERROR:break;
            case STATE_DIALOG_CHOICE:
                break;
            // Destroys the migration dialog's background and drops its parts. The break sits
            // inside the if, so with no dialog this case falls into the STATE_MAINMENU cleanup
            // instead.
            case STATE_MIGRATE_CHOICE:
                if(resultDialog!=null){
                    ResultDialog dialog = resultDialog;
                    dialog.background.destroy();
                    dialog.background = null;
                    dialog.textPanel = null;
                    dialog.contentGroup = null;
                    dialog.acceptButton = null;
                    dialog.cancelButton = null;
                    resultDialog = null;
                    break;
                }
                // falls through when there is no dialog
            case STATE_MAINMENU:
                // Undoes the clock pause that STATE_MAINMENU setup applies, and removes the menu
                // panel built there.
                Clock.setPaused(false);
                if (rootPanel!=null){
                    rootPanel.destroy();
                    rootPanel = null;
                }
                break;
            case STATE_MIGRATE_UDID:
                migrateRequest = null;
                break;
            // A failed session validation that leads into STATE_ERROR also asks PMiPSP to retry
            // its automatic login.
            case STATE_VALIDATE_SESSION:
                sessionRequest = null;
                if(newState==STATE_ERROR){
                    PMiPSP.RetryAutoLogin();
                }
                break;
            case STATE_REDEEM_UNUSED_RECEIPTS:break;
        }


        // prepare current state

        currentState = newState;

        switch (newState) {
            case STATE_DEBUG_TEST:
                break;
            case STATE_ENTRY_POINT:{
                // Waits 500 before update first polls this state. It also resets the park-state
                // value of any named UDID (3) or Origin (4) slot to 0, which the STATE_MAINMENU
                // switch treats as unknown. The park checks then have to find these values again.
                waitTimer = 500;

                if(StoreManager.currentAccount.getSlotName(3) != null)
                    StoreManager.currentAccount.setSlotValue(3, 0);
                if(StoreManager.currentAccount.getSlotName(4) != null)
                    StoreManager.currentAccount.setSlotValue(4, 0);
                break;
            }
            case STATE_SIGNIN:
                // Acts only when PMiPSP is not already logging in and reports account state 2.
                // Attempts one and two call RetryAutoLogin and wait 500. On the third,
                // loginRetries++ reaches 3, the counter resets, and the flow goes to
                // STATE_ORIGIN_FAIL after a 5000 wait that delays that state's dialog.
                if (!PMiPSP.IsLoggingIn())
                {
                    if(PMiPSP.getAccountState()==2){

                        if (++loginRetries < 3) {
                            PMiPSP.RetryAutoLogin();
                            waitTimer = 500;
                        } else {
                            loginRetries = 0;
                            waitTimer = 5000;
                            goToState(STATE_ORIGIN_FAIL);
                        }
                    }

                }
                break;
            case STATE_SERVER_LOAD:{

                // Submits the theme-user load; update reads its text in STATE_SERVER_LOAD, looking
                // for an error node.
                ParkService sessionState = TaskQueue.getSessionState();

                AsyncTask2 task = new AsyncTask2();
                task.setExecutor(new ThemeUserLoadRequest(sessionState));
                serverLoadRequest = task;
                serverLoadRequest.submit();
                break;
            }
            case STATE_GC_LOGIN:break;
            case STATE_SERVER_VERSION:{

                int[] versionNumberArr = Clock.getClientVersion();
                String versionNumber = "";

                // Joins the version parts with dots and adds no trailing dot. For example, {1, 4,
                // 2} gives "1" then "1." and so on, ending as "1.4.2".
                for (int varIterator = 0; varIterator < versionNumberArr.length; varIterator++) {
                    versionNumber = versionNumber + versionNumberArr[varIterator];
                    versionNumber = versionNumber +( varIterator < versionNumberArr.length-1 ? "." : "");
                }
                GameLog.log(new LogEntry(8192L,"Client version: "+versionNumber ,true));

                ParkService sessionState = TaskQueue.getSessionState();
                // The version request receives the raw int array rather than the joined string,
                // which is only logged.
                int[] clientVersion = Clock.getClientVersion();
                AsyncTask2 task = new AsyncTask2();
                task.setExecutor(new CheckVersionRequest(sessionState,clientVersion));
                versionRequest = task;
                versionRequest.submit();
                break;
            }
            case STATE_CHECK_EXISTS_ORIGIN_PARK:
            case STATE_CHECK_EXISTS_UDID_PARK:
            {
				// Both park checks share this code. The UDID check reads slot 3 and the Origin
				// check reads slot 4, and each passes that slot's name and the slot itself to the
				// job with 0 as its third argument. Session validation passes 1 or 2 there
				// instead.
				int checkPlatformID = newState==STATE_CHECK_EXISTS_UDID_PARK ? 3 : 4;

                ParkService sessionState = TaskQueue.getSessionState();
                String param1 = StoreManager.currentAccount.getSlotName(checkPlatformID);

                AsyncTask2 task = new AsyncTask2();
                task.setExecutor(new ThemeUserJob(sessionState, param1, 0, StoreManager.currentAccount.getSlot(checkPlatformID)));

                parkRequest = task;
                parkRequest.submit();

                break;
            }
            // Only logs and reports the failure here. The failure dialog appears on the next
            // polled update, after any waitTimer set by the caller has run out.
            case STATE_ORIGIN_FAIL:
                Clock.logMessage("Frontend failure STATE_ORIGIN_FAIL");
                Clock.showFailure();
                break;
            // update does nothing in this state and also skips the internet check for it. The flow
            // leaves STATE_ERROR only through calls from outside update, such as
            // handleDialogChoice or goToState.
            case STATE_ERROR:
                break;
            case STATE_DIALOG_CHOICE:
                break;
            case STATE_MIGRATE_CHOICE:{
                // The dialog is built from the account's primary and secondary values; update
                // checks its focus for choices 41 and 42.
                resultDialog = new ResultDialog(StoreManager.currentAccount.primary, StoreManager.currentAccount.secondary);
                break;
            }
            case STATE_MIGRATE_UDID:{
                ParkService sessionState = TaskQueue.getSessionState();
                // Migrates the mayhem ID cached in the UDID slot. Override confirmation is
                // requested exactly when the Origin slot's park value is 2, meaning an Origin park
                // already exists.
                String mayhemId = StoreManager.currentAccount.getSlotName(3);
                boolean confirmUserOverride = StoreManager.currentAccount.getSlotValue(4) == 2;

                // This local shadows the static migrateRequest field, which is why the assignment
                // below qualifies the field with the class name.
                MigrateRequest migrateRequest = new MigrateRequest(sessionState, mayhemId,true,confirmUserOverride);
                AsyncRequest task = new AsyncRequest();
                task.setExecutor(migrateRequest);

                LoginFlow.migrateRequest = task;
                task.submit();
                break;
            }
            // Before anything is sent, two checks must pass. The slot picked by PMiPSP's current
            // account state must hold PMiPSP's mayhem ID, and its park value must be known
            // (non-zero). If either fails, an error dialog is shown and the flow goes to
            // STATE_ERROR without submitting anything.
            case STATE_VALIDATE_SESSION:
            {
                boolean assert1 = true;

                if(!StoreManager.currentAccount.getSlotName(PMiPSP.getAccountState()).equals(PMiPSP.GetMayhemID())){
                    //Error - cache mayhem ID differs from PMiPSP mayhem ID
                    Clock.logMessage("Error: Cached account info is out of sync with PMiPSP! Cached mayhem ID differs to current mayhem ID or account type has unexpectantly changed. ");
                    assert1 = false;
                }

                if(StoreManager.currentAccount.getSlotValue(PMiPSP.getAccountState())==0) {
                    //Error - cache park state should know by now
                    Clock.logMessage("Error: unknown park state.");
                    assert1 = false;
                }
                if(assert1){

                    // Park value 1 (no park) sends 2 as the job's third argument, and value 2
                    // (park exists) sends 1.
                    boolean flag1 = StoreManager.currentAccount.getSlotValue(PMiPSP.getAccountState()) == 1;

                    ParkService sessionState = TaskQueue.getSessionState();
                    String param1 = PMiPSP.GetMayhemID();
                    int param2 = flag1 ? 1 : 2;

                    Slot slot = StoreManager.currentAccount.getSlot(PMiPSP.getAccountState());

                    AsyncTask2 task = new AsyncTask2();
                    task.setExecutor(new ThemeUserJob(sessionState, param1, param2, slot));

                    sessionRequest = task;
                    sessionRequest.submit();
                    // Records the follow-up state only on this path; update reads it once the
                    // request succeeds.
                    pendingState = nextState;
                    break;
                }
                GameState.createWidgetSimple(StringTable.getString(720936), StringTable.getString(720964), null, 39, -1, true, true);
                goToState(STATE_ERROR);
                break;
            }
            case STATE_REDEEM_UNUSED_RECEIPTS:{
                // Starts redemption of receipts saved earlier; update keeps driving
                // PurchaseReceiptManager until it reports it is no longer redeeming.
                PurchaseReceiptManager.startRedeemSavedReceipts();
                break;
            }
            case STATE_MAINMENU:{
                // Account state 4 greets the user by putting the PMiPSP username into a template;
                // any other state uses a fixed string.
                String overlayString = StoreManager.getAccountState() == 4 ? MathUtils.replacePlaceholder(StringTable.getString(851970), PMiPSP.GetUsername()) : StringTable.getString(851972);

                // Builds a nested widget chain of button, background and title, plus a separate
                // store button that wraps a spacer. Widths and positions are set after rootPanel
                // is assembled, and heights come from layoutDialog at the end.
                SpriteWidget loginButton = new SpriteWidget(false, SkinRenderer.buttonTiles, 255, 0, 0, 0, 0);

                SpriteWidget loginBackground = new SpriteWidget(false, SkinRenderer.sliderTiles, 255, 0, 0, 0, 0);

                titleLabel = new TextWidget(0, 0, 0, 0, 0, overlayString, 5);


                loginBackground.addChild(titleLabel);
                loginButton.addChild(loginBackground);

                LayoutSpacer billBoxOffset = new LayoutSpacer(1252, 0, 0);

                SpriteWidget storeButton = new SpriteWidget(false, SkinRenderer.buttonTiles, 255, 0, 0, 0, 0);
                storeButton.setColor(1, 1);
                storeButton.addChild(billBoxOffset);
                rootPanel = new PanelWidget();
                rootPanel.addChild(loginButton);
                rootPanel.addChild(storeButton);
                rootPanel.setVisible(true);

                // The store button is the spacer's width plus 8 px padding on each side, placed 8
                // px from the right edge. For example, a 100 px spacer with a 480 px design width
                // gives a 116 px button at x 356.
                billBoxOffset.setX(8);
                storeButton.setWidth(billBoxOffset.getWidth()+16);
                storeButton.setX(Graphics.designWidth-storeButton.getWidth()-8);

                titleLabel.setX(8);
                loginBackground.setX(16);
                loginButton.setX(8);
                // The login button fills the space from x 8 to 8 px short of the store button.
                // Inside it the background is inset 16 px per side, so it is 32 px narrower, and
                // the title is inset 8 px per side, so it is 16 px narrower.
                loginButton.setWidth(storeButton.getLeft()-loginButton.getLeft()-8);
                loginBackground.setWidth(loginButton.getWidth()-32);
                titleLabel.setWidth(loginBackground.getWidth()-16);
                storeButton.setOffsets(0, -24, 0, 24);
                loginButton.setOffsets(0, -24, 0, 24);
                billBoxOffset.setY(8);
                storeButton.setHeight(billBoxOffset.getHeight()+16);
                storeButton.setY(0);

                titleLabel.setY(8);
                loginBackground.setY(8);
                loginButton.setY(0);

                // Runs after the widths are set, because it sizes heights from the title's wrapped
                // height.
                layoutDialog();

                // Paused here and unpaused by the cleanup for this state when it is left.
                Clock.setPaused(true);

                break;
            }
            case STATE_ORIGIN_DIALOG_OPEN:break;
            case STATE_WAIT_FOR_LOGOUT:break;

        }

    }



    /**
     * Called once per frame. It advances timing, meters, clock pausing, image updaters and the
     * active GameState first, then runs the login state logic, and last draws the backdrop, status
     * text and widgets before timing and frame limiting. Only the STATE_MAINMENU branch returns
     * early, which skips the drawing and frame limiting for that frame.
     */
    public static void update()
    {
        // Uses frameTime for stateTime, while waitTimer below counts down by frameDelta.
        stateTime += GameMain.frameTime;

        GameMain.updateMeters();

        BurstlyManager.hideAll();

        // Keeps the clock paused while GameState is busy or the store asks for a pause, and
        // resumes it once neither holds. Each branch also checks the clock's current state, so
        // setPaused is called only on a change.
        if((GameState.isBusy() || StoreManager.pauseRequested) && !Clock.isPaused()){
            Clock.setPaused(true);
        }else if(!GameState.isBusy() && !StoreManager.pauseRequested && Clock.isPaused()){
        	Clock.setPaused(false);
		}

        ImageUpdaterManager.updateAll();
        GameState.updateCurrent();

        if(currentState!=STATE_DEBUG_TEST){

            MusicPlayer.updatePlayback();

            if (rootPanel != null) {
                rootPanel.computeFocus();
            }

            // In the frame the timer reaches zero it is only clamped. State logic resumes on the
            // following frame.
            if(waitTimer>0){
                waitTimer-=GameMain.frameDelta;
                if(waitTimer<=0) {
                    waitTimer = 0;
                }
            }else{


                // Checked on every polled frame outside STATE_ERROR. When PMiPSP reports internet
                // state 0, it shows a dialog, enters STATE_ERROR, waits 5000 and asks PMiPSP to
                // recheck the network. The switch below then sees STATE_ERROR and does nothing.
                if(currentState!=STATE_ERROR && PMiPSP.getInternetState()==0){
                    GameState.createWidgetSimple(StringTable.getString(720978), StringTable.getString(720964), null, 39, -1, true, true);
                    enterState(STATE_ERROR, -1);
                    waitTimer = 5000;
                    PMiPSP.checkNetworkStatus();
                }

                switch (currentState) {
                    case STATE_DEBUG_TEST:
                        break;
                    case STATE_ENTRY_POINT:
                        // Stays at the entry point until the internet state is no longer -1.
                        if(PMiPSP.getInternetState()!=-1){
                            enterState(STATE_SIGNIN, -1);
                        }
                        break;
                    case STATE_ERROR:
                        break;
                    case STATE_SIGNIN:{
                        // Gives up on sign-in once stateTime passes 30000, even while PMiPSP is
                        // still logging in.
                        if(stateTime>30000){
                            enterState(STATE_ORIGIN_FAIL, -1);
                        }else{
                            
                            if (!PMiPSP.IsLoggingIn())
                            {
                                // Decides only when PMiPSP has stopped logging in. No mayhem ID
                                // counts as a failure, and account states 3 and 4 count as
                                // success; the log names 3 as UDID and 4 as Origin. Any other
                                // state is a failure that waits 5000 before the failure dialog.
                                if (PMiPSP.GetMayhemID() == null)
                                {
                                    GameLog.log(new LogEntry(32768L, "Sign in failed due to null mayhem ID."));
                                    waitTimer = 5000;
                                    enterState(STATE_ORIGIN_FAIL, -1);
                                }
                                else if (PMiPSP.getAccountState() == 3 || PMiPSP.getAccountState() == 4 )
                                {
                                	GameLog.log(new LogEntry(32768L, "SIGNED IN WITH "+(PMiPSP.getAccountState()==3 ? "UDID" : "ORIGIN")+" mayhemID:"+PMiPSP.GetMayhemID()));
                                    // Session parameters are refreshed for the newly signed-in
                                    // user before the server load request reads them.
                                    TaskQueue.getSessionState().refreshSessionParams();

                                    goToState(STATE_SERVER_LOAD);
                                }
                                else
                                {
                                    GameLog.log(new LogEntry(32768L, "Sign in failed."));
                                    waitTimer = 5000;
                                    goToState(STATE_ORIGIN_FAIL);
                                }
                            }

                        }

                        break;
                    }
                    case STATE_ORIGIN_FAIL:{

                        // Shows the sign-in failure dialog once the wait is over and parks the
                        // flow in STATE_ERROR.
                        GameState.createWidgetSimple(StringTable.getString(720932), StringTable.getString(720931), null, 39, -1, false, true);
                        goToState(STATE_ERROR);
                        break;
                    }
                    case STATE_SERVER_LOAD:{

                        // A transport failure sends the user to Origin login through
                        // requestOriginLogin. A response with an error node shows a dialog
                        // instead. Any other response moves on to the version check.
                        if (serverLoadRequest != null && serverLoadRequest.isDone())
                        {
                            if (!serverLoadRequest.isSucceeded())
                            {
                                requestOriginLogin();
                            }
                            else
                            {
                                XmlParser parseResults = new XmlParser(serverLoadRequest.text);

                                if (XmlParser.findNode(parseResults, "error") != null)
                                {
                                    GameState.createWidget(StringTable.getString(720919), StringTable.getString(720934), null, 39, -1, true);
                                    waitTimer = 30000;//Ensures no other updates are performed here.
                                    goToState(STATE_ERROR);
                                }
                                else
                                {
                                    goToState(STATE_SERVER_VERSION);
                                }
                            }
                        }

                        break;
                    }
                    case STATE_GC_LOGIN:{

                        // Waits for the pending request when there is one; otherwise it continues
                        // at once.
                        if (gcLoginRequest != null)
                        {
                            if (gcLoginRequest.isDone())
                            {
                                goToState(STATE_SERVER_VERSION);
                                gcLoginRequest = null;
                            }
                        }
                        else
                            goToState(STATE_SERVER_VERSION);

                        break;
                    }
                    case STATE_SERVER_VERSION:{
                        // No null check is needed here, because entering this state always assigns
                        // versionRequest before update can reach this case.
                        if (versionRequest.isDone())
                        {
                            if (versionRequest.isSucceeded())
                            {
                                // parseError returns null when the response carries no error. In
                                // that case the UDID park is checked first if the account has ever
                                // signed in with UDID, and the Origin park otherwise.
                                ErrorInfo errorInfo = ParkService.parseError(versionRequest.text, false);

                                if(errorInfo==null){
                                    GameLog.log(new LogEntry(4096L,"Client/server version matches",true));
                                    if (StoreManager.currentAccount.getSlotName(3) != null) //<- Have previously signed in with UDID
                                    {
                                        goToState(STATE_CHECK_EXISTS_UDID_PARK);
                                    }
                                    else
                                    {
                                        goToState(STATE_CHECK_EXISTS_ORIGIN_PARK);
                                    }
                                }else{
                                    GameLog.log(new LogEntry(4096L,"Error getting server version :"+errorInfo.describe(), true));
                                    GameState.createWidgetSimple(StringTable.getString(720930), StringTable.getString(720929), null, -1, 35, false, true);
                                    goToState(STATE_ERROR);
                                }

                            }
                            else
                            {
                                // Transport failures log the result code and message and wait 5000
                                // in STATE_ERROR.
                                GameLog.log(new LogEntry(4096L, "Error getting server version :"+versionRequest.getResultCode()+" - "+versionRequest.getMessage()));
                                GameState.createWidgetSimple(StringTable.getString(720936), StringTable.getString(720931), null, 39, -1, false, true);
                                waitTimer = 5000;
                                goToState(STATE_ERROR);
                            }
                        }
                        break;
                    }
                    case STATE_CHECK_EXISTS_ORIGIN_PARK:
                    case STATE_CHECK_EXISTS_UDID_PARK:{
                        if (parkRequest.isDone())
                        {

                            int checkPlatformID = currentState==STATE_CHECK_EXISTS_UDID_PARK ? 3 : 4;

                            if (parkRequest.isSucceeded())
                            {
                                boolean userHasPark = true;

                                // Only the exact text "false" means no park; any other successful
                                // body counts as a park. The result is stored as 1 for no park and
                                // 2 for park exists, and saved.
                                if (parkRequest.text.equals("false"))
                                {
                                    userHasPark = false;
                                }

                                //Store userHasPark state in account slot
                                StoreManager.currentAccount.setSlotValue(checkPlatformID, userHasPark ? 2 : 1);

                                StoreManager.saveAccountIfChanged();

                                if (userHasPark)
                                    GameLog.log(new LogEntry(32768L, "User has park :"+stateNames[currentState]));
                                else
                                    GameLog.log(new LogEntry(32768L, "User DOESNT have park :"+stateNames[currentState]));

                                // After the UDID check, a user now on Origin (account state 4)
                                // also has the Origin park checked. A user who has never used
                                // Origin goes to session validation and then receipts. A UDID user
                                // who has used Origin before is sent to the Origin dialog state,
                                // which restarts at the entry point once PMiPSP reports a sign-in.
                                if (currentState== STATE_CHECK_EXISTS_UDID_PARK)
                                {
                                    if(PMiPSP.getAccountState()==4){
                                        goToState(STATE_CHECK_EXISTS_ORIGIN_PARK);
                                    }else{
                                        if(StoreManager.currentAccount.getSlotName(4)==null){
                                            // Uses enterState directly because goToState cannot
                                            // pass a follow-up state.
                                            enterState(STATE_VALIDATE_SESSION, STATE_REDEEM_UNUSED_RECEIPTS);
                                        }else{
                                            GameLog.log(new LogEntry(32768L, "Signed in with UDID but have used origin before. forcing Origin login."));
                                            StoreManager.checkInternet();
                                            goToState(STATE_ORIGIN_DIALOG_OPEN);
                                        }

                                    }

                                }
                                else
                                {
                                    // After the Origin check, no UDID history or no UDID park
                                    // leads straight to validation. When both parks exist and the
                                    // slot names match, the server has already merged them, so the
                                    // UDID slot is cleared. When both exist with different IDs the
                                    // user chooses. With only a UDID park, validation is followed
                                    // by an automatic migration.
                                    if (StoreManager.currentAccount.getSlotName(3)==null || StoreManager.currentAccount.getSlotValue(3)==1) //<- Have NOT signed in with UDID
                                    {
                                        enterState(STATE_VALIDATE_SESSION, STATE_REDEEM_UNUSED_RECEIPTS);
                                    }
                                    else if (StoreManager.currentAccount.getSlotValue(4)==2) //<- Now Signed-in with Origin and HAS an origin park
                                    {
                                        if (StoreManager.currentAccount.getSlotName(3).equals(StoreManager.currentAccount.getSlotName(4)))
                                        {
                                            //reset cache info to reflect change
                                            GameLog.log(new LogEntry(32768L, "Server side migration occured. UDID mayhemID is now associated with the Origin MayhemID"));
                                            // Marks the UDID slot as having no park and removes
                                            // its name. The next entry point therefore leaves it
                                            // unchanged and the UDID check is skipped.
                                            StoreManager.currentAccount.setSlotValue(3, 1);
                                            StoreManager.currentAccount.setSlotValue(4, 2);
                                            StoreManager.currentAccount.setSlotName(3, null);
                                            StoreManager.saveAccountIfChanged();

                                            GameState.createWidgetSimple(StringTable.getString(720987), StringTable.getString(720934), null, 39, -1, true, true);
                                            goToState(STATE_DIALOG_CHOICE);
                                        }
                                        else
                                        {
                                            //The user has a UDID park and an Origin park - let them choose which to keep
                                            GameLog.log(new LogEntry(32768L, "Signed in with Origin, but has UDID park too - does the user want to migrate the UDID park or wipe it and continue the Origin park?"));
                                            goToState(STATE_MIGRATE_CHOICE);
                                        }
                                    }
                                    else
                                    {
                                        //User previously used UDID and now signed in via Origin - migrate automatically
                                        GameLog.log(new LogEntry(32768L, "Forcing a migrate from the UDID park to the empty Origin account"));
                                        enterState(STATE_VALIDATE_SESSION, STATE_MIGRATE_UDID);
                                    }
                                }
                            }
                            else
                            {
                                // Shows the request's own message and result code rather than a
                                // string-table text.
                                GameState.createWidget(parkRequest.getMessage()+"\nError Code: "+parkRequest.getResultCode(), "Theme Park", null, 28, -1, true);
                                waitTimer = 5000;
                                goToState(STATE_ERROR);
                            }
                        }

                        break;
                    }
                    case STATE_MIGRATE_CHOICE:{

                        // Only choices 41 and 42 are forwarded. These are the same values that
                        // handleDialogChoice treats as migrate and as delete-the-UDID-park.
                        int dialogChoice = resultDialog.background.computeFocus();
                        if(dialogChoice==42 || dialogChoice==41)
                            EventHandler.handleEvent(dialogChoice, null);
                        break;
                    }
                    case STATE_MIGRATE_UDID:{
                        if (migrateRequest.isDone())
                        {
                            if (migrateRequest.isSucceeded())
                            {
                                MigrateRequest request = (MigrateRequest)migrateRequest.payload;

                                // Statuses 1 and 4 are both handled as success and differ only in
                                // the message shown. Both clear the UDID slot's name and set its
                                // park value to 1. Every outcome, including failures, ends in
                                // STATE_DIALOG_CHOICE, which update does not act on.
                                switch (request.status)
                                {
                                    case 1:
                                    case 4:
                                    {
                                        if(request.status == 1){
                                            GameState.createWidgetSimple(StringTable.getString(720987), StringTable.getString(720934), null, 39, -1, true, true);
                                        }else{
                                            GameState.createWidgetSimple(StringTable.getString(720988), StringTable.getString(720934), null, 39, -1, true, true);
                                        }

                                        StoreManager.currentAccount.setSlotValue(3, 1);
                                        StoreManager.currentAccount.setSlotName(3, null);

                                        StoreManager.saveAccountIfChanged();

                                        goToState(STATE_DIALOG_CHOICE);
                                        break;
                                    }
                                    default :
                                    {
                                        GameLog.log(new LogEntry(4096L, "Migration failed "+request.error.describe()));
                                        GameState.createWidgetSimple(StringTable.getString(720990), StringTable.getString(720934), null, 39, -1, true, true);

                                        goToState(STATE_DIALOG_CHOICE);
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                GameLog.log(new LogEntry(4096L, "Migration failed "+migrateRequest.getMessage()));
                                GameState.createWidgetSimple(StringTable.getString(720990), StringTable.getString(720934), null, 39, -1, true, true);

                                goToState(STATE_DIALOG_CHOICE);
                            }
                        }
                        break;
                    }
                    case STATE_VALIDATE_SESSION:
                    {
                        if (sessionRequest.isDone()){
                            if(sessionRequest.isSucceeded()){

                                // The ThemeUser children are parsed only while the daily bonus is
                                // not yet loaded. A missing ThemeUser node still lets the flow
                                // continue to pendingState.
                                XmlParser parse = new XmlParser(sessionRequest.text);


                                XmlParser themeUser = XmlParser.findNode(parse, "ThemeUser");
                                if (themeUser != null)
                                {
                                    XmlParser data = themeUser.getChild();

                                    if (!GameConfig.dailyBonusLoaded)
                                    {
                                        while (data.advance())
                                        {
                                            String tagName = data.getTagName();

                                            if(tagName.equals("dailyBonusCash"))
                                                GameConfig.dailyBonusCash = Integer.parseInt(data.getContent());
                                            else if(tagName.equals("dailyBonusSuperTickets"))
                                                GameConfig.dailyBonusSuperTickets = Integer.parseInt(data.getContent());
                                            else if(tagName.equals("dailyBonusVoucher"))
                                                GameConfig.dailyBonusVoucher = Integer.parseInt(data.getContent());
                                            else if (tagName.equals("userDaysInARow"))
                                            {
                                                // Integer.parseInt throws NumberFormatException for
                                                // content that is not a plain decimal integer, and
                                                // this loop does not catch it.
                                                GameConfig.userDaysInARow = Integer.parseInt(data.getContent());

                                                // the top bit carries a separate flag
                                                if ((GameConfig.userDaysInARow & Integer.MIN_VALUE) != 0)
                                                {
                                                    GameConfig.streakBroken = true;
                                                    // Clears the top bit so the streak value is
                                                    // non-negative before the reduction below. For
                                                    // example, 0x80000005 sets streakBroken and leaves 5.
                                                    GameConfig.userDaysInARow = GameConfig.userDaysInARow - Integer.MIN_VALUE;
                                                }

                                                // Brings any streak above 28 into 1 to 28 by
                                                // repeated subtraction. For example, 30 becomes 2,
                                                // 56 stays 28 because it is not above 28, and 57
                                                // becomes 1. Zero stays zero.
                                                while (GameConfig.userDaysInARow > 28)
                                                {
                                                    GameConfig.userDaysInARow = GameConfig.userDaysInARow - 28;
                                                }

                                             }
                                            else if(tagName.equals("remainingFriendInvites"))
                                                GameConfig.remainingFriendInvites= Integer.parseInt(data.getContent());

                                            //update themeuser in mayhem sessionstates
                                            else if(tagName.equals("themeUserId")){
                                                // An empty ID leaves the session unchanged.
                                                // Otherwise the ID is stored and also sent as the
                                                // themeuserid header in session parameter slot 5.
                                                String val = data.getContent();
                                                if(!"".equals(val)){
                                                    TaskQueue.getSessionState().themeUserId = val;
                                                    TaskQueue.getSessionState().sessionParams[5] = new HttpHeader("themeuserid", val);
                                                }
                                            }

                                        }
                                        // Marks the bonus as loaded only when the streak is
                                        // non-zero and some bonus is present, with a voucher of -1
                                        // counting as none. Otherwise the next validation parses
                                        // these tags again.
                                        if (GameConfig.userDaysInARow != 0 && (GameConfig.dailyBonusCash > 0 || GameConfig.dailyBonusSuperTickets > 0 || GameConfig.dailyBonusVoucher != -1))
                                            GameConfig.dailyBonusLoaded = true;
                                    }
                                }

                                // Continues to the state chosen by the park check that started
                                // this validation, such as receipt redemption or UDID migration.
                                goToState(pendingState);

                            }else{

                                GameLog.log(new LogEntry(4096L, "Could not validate session"));
                                GameState.createWidgetSimple(StringTable.getString(720936), StringTable.getString(720931), null, 39, -1, false, false);
                                waitTimer = 5000;
                                goToState(STATE_ERROR);
                            }
                        }
                        break;
                    }
                    case STATE_REDEEM_UNUSED_RECEIPTS:{

                            // Each polled frame hands the next queued response to its handler and
                            // advances receipt redemption. The flow moves to the menu once
                            // redemption stops and GameState has nothing active or busy.
                            TaskQueue.processNextResponse();
                            PurchaseReceiptManager.update();

                        if (!PurchaseReceiptManager.isRedeemingSavedReceipts()){
                            if(!GameState.hasActive() && !GameState.isBusy()){
                                goToState(STATE_MAINMENU);
                            }
                        }
                        break;
                    }
                    case STATE_MAINMENU:{
                        // A store account state of 2 while not logging in restarts the flow. The
                        // return ends update for this frame, so the store check, drawing and frame
                        // limiting are skipped once.
                        if(!StoreManager.isLoggingIn() && StoreManager.getAccountState() == 2){
                            goToState(STATE_ENTRY_POINT);
                            return;

                        }
                        // Uses the cached park value for the current account type: 1 starts a new
                        // game, 2 starts the saved game, and 0 or any other value is treated as a
                        // corrupted cache and shown as an error.
                        switch (StoreManager.currentAccount.getSlotValue(PMiPSP.getAccountState()))
                        {
                            case 0://Unknown
                                GameLog.log(new LogEntry(16384L, "Error - something has changed the park state cache to UNKNOWN. We should know if a park exists by this point - has PMiPSP logged in a second time and reset it through EAGame.UserLoggedIn()?", true));
                                    GameState.createWidgetSimple(StringTable.getString(720979), StringTable.getString(720964), null, 39, -1, true, true);
                                    waitTimer = 5000;
                                    goToState(STATE_ERROR);
                                break;
                            case 1://Park doesnt exist
                                startGame(0);
                                break;
                            case 2://Park exists
                                startGame(60);
                                break;
                            default:
                                GameLog.log(new LogEntry(16384L, "Error - something has changed the park state cache to something weird. We should know if a park exists by this point - has PMiPSP logged in a second time and reset it through EAGame.UserLoggedIn()?", true));
                                    GameState.createWidgetSimple(StringTable.getString(720979), StringTable.getString(720964), null, 39, -1, true, true);
                                    waitTimer = 5000;
                                    goToState(STATE_ERROR);
                                break;
                        }

                        break;
                    }
                    case STATE_ORIGIN_DIALOG_OPEN:{
                        // Restarts from the entry point in the frame PMiPSP reports a fresh
                        // sign-in.
                        if(PMiPSP.signedInThisFrame()){
                            goToState(STATE_ENTRY_POINT);
                        }
                        break;
                    }
                    case STATE_WAIT_FOR_LOGOUT:{
                        // Stays put until StoreManager reports a logout or stateTime passes 10000,
                        // then starts over at the entry point.
                        if(!StoreManager.isLoggedOut() && stateTime <= 10000){
                            break;
                        }
                        enterState(STATE_ENTRY_POINT, -1);
                        break;
                    }
                    default:{break;}
                }
            }
        }



        // A touch pressed and released inside the top-left 50×50 area opens the store.
        if (GestureTracker.isReleased() && GestureTracker.isReleasedInside(0, 0, 50, 50))
            StoreManager.openStore();

        // Drawn before the status text and GameState widgets on every frame, in every state.
        DrawUtils.drawImageFitted(1242, 0xffffff, 0, 131072);

        // The debug state replaces the login screen with a white fill and texture 221 centred on
        // the design area.
        if(currentState==STATE_DEBUG_TEST){
            Graphics.setColorRgb(0xffffff);
            Graphics.fillRect(0, 0, Graphics.designWidth, Graphics.designHeight);
            TextureManager.draw(221, (Graphics.designWidth)/2, (Graphics.designHeight)/2);
            GameState.tickActive();
        }
        else{
            // Text is drawn only while GameState is not busy and getStatusMessage returns text. It
            // is centred horizontally: a 200 px label on a 480 px design width starts at (480 -
            // 200) >> 1 = 140. It sits 32 px above a panel's height from the bottom.
            if(!GameState.isBusy() && getStatusMessage()!=null)
                SkinRenderer.drawTitle(getStatusMessage(), (Graphics.designWidth-SkinRenderer.buttonWidth(getStatusMessage()))>>1, Graphics.designHeight-SkinRenderer.panelHeight()-32);
            GameState.tickActive();

            if(resultDialog!=null)
                resultDialog.background.update();
        }

        GameMain.updateTiming();
        FrameLimiter.limitFrame();
    }




    /**
     * Always passes -1 as the follow-up, so a transition into STATE_VALIDATE_SESSION that needs a
     * follow-up must call enterState directly.
     */
    public static void goToState(int state)
    {
        enterState(state, -1);
    }

    /**
     * Does nothing while already in STATE_ERROR, so repeated requests do not reopen the window.
     * Otherwise it shows a dialog, holds the flow for 10000 in STATE_ERROR and opens the Origin
     * window.
     */
    public static void requestOriginLogin()
    {
        if(currentState!=STATE_ERROR){

            GameState.createWidget(StringTable.getString(720970), StringTable.getString(720964), null, 39, -1, true);

            waitTimer = 10000;

            enterState(STATE_ERROR, -1);

            PMiPSP.openOriginWindow();

        }
    }

    /**
     * Acts only while Stage.currentStage is 2, and ignores any value other than 35, 39, 40, 41 and
     * 42. 35 opens an external store page and restarts after 5000. 39 restarts at once, and 40
     * only asks StoreManager to check the internet. 41 starts the UDID migration, and 42 discards
     * the UDID park.
     */
    public static void handleDialogChoice(int btnValue)
    {
        if(Stage.currentStage == 2)
        {
                switch(btnValue)
                {
                    case 35:
                        Clock.prepareForExternalLink();
                        PMiPSP.openURL("market://details?id=com.example.app");
                        waitTimer = 5000;
                        enterState(STATE_ENTRY_POINT, -1);
                        break;
                    case 39:
                        GameLog.log(new LogEntry(1L, "Retry sign-in"));
                        enterState(STATE_ENTRY_POINT, -1);
                        break;
                    case 40:
                        if(Stage.currentStage == 2)
                        {
                            GameLog.log(new LogEntry(1L, "User selected to log into origin rather than continue UDID"));
                            StoreManager.checkInternet();
                        }
                        break;
                    case 41:


                        GameLog.log(new LogEntry(1L, "User selected to migrate last UDID account (Mayhem:"+StoreManager.currentAccount.getSlotName(3)+" to Origin account (Mayhem:"+PMiPSP.GetMayhemID()));
                        goToState(STATE_MIGRATE_UDID);
                        break;
                    case 42:

                        GameLog.log(new LogEntry(1L, "User selected to delete UDID account and continue/start new Origin account"));

                        // Sets the UDID slot's park value to 1 and clears its name. Because the
                        // name is now null, the entry point's reset leaves the 1 in place, and the
                        // version check goes straight to the Origin park check.
                        StoreManager.currentAccount.setSlotValue(3, 1);
                        StoreManager.currentAccount.setSlotName(3, null);
                        StoreManager.saveAccountIfChanged();

                        goToState(STATE_ENTRY_POINT);
                        break;
                }
        }
    }

    /**
     * Mode 0 starts a new game and any other value, 60 here, starts the saved game. Both log the
     * choice, set Stage's target, and reload the store items.
     */
    private static void startGame(int mode)
    {
        GameLog.log(new LogEntry(32768L, "Starting "+(mode == 0 ? "NEW" : "SAVED")+" game"));

        Stage.setTarget(0, mode);
        StoreManager.reloadStoreItems();
    }

    /**
     * Returns true only in STATE_ORIGIN_DIALOG_OPEN; STATE_WAIT_FOR_LOGOUT returns false.
     */
    public static boolean isWaitingForLogout(){
        return currentState==STATE_ORIGIN_DIALOG_OPEN;
    }

    // sizes the title label and grows each parent around it
    private static void layoutDialog(){

        // Each ancestor is 16 px taller than its child. For example, a 100 px title gives 116 and
        // then 132 going up the tree.
        int titleHeight = titleLabel.getWrappedHeight();
        // Called from the STATE_MAINMENU setup after all widths are set, so the wrapped height
        // reflects the final title width.
        titleLabel.setHeight(titleHeight);
        Node currentNode = titleLabel.getParent();

        // Walks up until getParent returns null, so every ancestor up to the root is resized,
        // including rootPanel.
        while (currentNode != null){
            titleHeight = titleHeight + 16;
            currentNode.setHeight(titleHeight);
            currentNode = currentNode.getParent();
        }

    }

    /**
     * Any pending waitTimer overrides the per-state text. States not listed, such as STATE_ERROR
     * and STATE_MAINMENU, return null when no wait is pending, and update then draws no status
     * text.
     */
    private static String getStatusMessage(){

        String out = null;

        if (waitTimer > 0)
            out = StringTable.getString(851978);
        else
            switch (currentState)
            {
                case STATE_SIGNIN:
                case STATE_ENTRY_POINT:
                    out = StringTable.getString(851979);
                    break;
                case STATE_SERVER_VERSION:
                case STATE_SERVER_LOAD:
                    out = StringTable.getString(851981);
                    break;
                case STATE_GC_LOGIN:
                    out = StringTable.getString(851989);
                    break;
                case STATE_CHECK_EXISTS_UDID_PARK:
                    out = StringTable.getString(851982);
                    break;
                case STATE_CHECK_EXISTS_ORIGIN_PARK:
                    out = StringTable.getString(851983);
                    break;
                case STATE_MIGRATE_UDID:
                    out = StringTable.getString(851984);
                    break;
                case STATE_VALIDATE_SESSION:
                    out = StringTable.getString(851986);
                    break;
                case STATE_REDEEM_UNUSED_RECEIPTS:
                    out = StringTable.getString(851990);
                    break;
                case STATE_WAIT_FOR_LOGOUT:
                    out = StringTable.getString(851980);
                    break;
            }

        return out;
    }
}
