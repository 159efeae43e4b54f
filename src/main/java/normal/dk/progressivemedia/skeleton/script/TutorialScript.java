/*
 * Runs tutorial and quest scripts stored as a stream of 16-bit instructions. Each opcode is
 * followed by a fixed number of operand shorts. advance() walks the stream from pc and calls game,
 * UI and server helpers until it reaches a yield (13), the end of the stream, or one of the
 * opcodes that break out of the run loop (53, 54, 58). Wait opcodes do not stop execution on their
 * own: they OR a bit into waitFlags and set waiting, and later advance calls test those bits
 * against game state until every bit is cleared, after which the next call runs again.
 * onBuildStarted, onShopBuildStarted and dismissArrow clear some bits from outside, while a static
 * 100-byte array of persistent variables is shared by every instance and pushed to the server on
 * each write.
 */
package normal.dk.progressivemedia.skeleton.script;

import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.device.VibrationControl;
import normal.dk.progressivemedia.input.KeyInput;
import normal.dk.progressivemedia.skeleton.skin.Entity;
import normal.dk.progressivemedia.skeleton.skin.Building;
import normal.dk.progressivemedia.skeleton.entity.Ride;
import normal.dk.progressivemedia.skeleton.entity.RideItem;
import normal.dk.progressivemedia.skeleton.entity.Fountain;
import normal.dk.progressivemedia.skeleton.GameLog;
import normal.dk.progressivemedia.skeleton.dialogs.IndexedTrackedButton;
import normal.dk.progressivemedia.skeleton.d.cache.PageLoader;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.d.cache.GameOverlay;
import normal.dk.progressivemedia.skeleton.d.cache.ParkManager;
import normal.dk.progressivemedia.skeleton.gamemap.QuestObjective;
import normal.dk.progressivemedia.skeleton.gamemap.QuestManager;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.ContactManager;
import normal.dk.progressivemedia.skeleton.gamemap.StoreManager;
import normal.dk.progressivemedia.skeleton.gamemap.ProjectileSpawner;
import normal.dk.progressivemedia.skeleton.gamemap.CameraRig;
import normal.dk.progressivemedia.skeleton.ai.RideBase;
import normal.dk.progressivemedia.skeleton.ai.Creature;
import normal.dk.progressivemedia.skeleton.ai.RideBuilding;
import normal.dk.progressivemedia.skeleton.ai.ShopBuilding;
import normal.dk.progressivemedia.skeleton.LogEntry;
import normal.dk.progressivemedia.skeleton.button.MessageDialog;
import normal.dk.progressivemedia.skeleton.api.RedeemVoucherJob;
import normal.dk.progressivemedia.skeleton.api.ScriptPauseEntry;
import normal.dk.progressivemedia.skeleton.api.MayhemClient;
import normal.dk.progressivemedia.skeleton.api.UnlockMicroActions;
import normal.dk.progressivemedia.skeleton.api.UnlockParkOffice;
import normal.dk.progressivemedia.skeleton.api.UnlockSell;
import normal.dk.progressivemedia.skeleton.api.UnlockUpgrades;
import normal.dk.progressivemedia.skeleton.api.ScriptVariables;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.TaskQueue;

/**
 * Bytecode interpreter for tutorial and quest scripts.
 *
 * <p>Opcodes:
 * 0  NOP
 * 1  Wait Time
 * 2  Wait Key
 * 3  Advisor Say
 * 4  Create Dialog
 * 5  If Tutorial
 * 6  Set Tutorial
 * 7  Start Quest
 * 8  Make Quest Visible
 * 9  Advisor Say (second string table)
 * 13 Yield until the next step
 * 14 Set Camera Position
 * 15 Move Camera
 * 16 Wait Camera
 * 17 Wait Quest Complete
 * 18 Unlock Territory Slots
 * 19 Wait XP
 * 20 If Theme (skipped)
 * 21 If Ride
 * 22 If Shop
 * 23 Persistent Set
 * 24 If Persistent
 * 25 If Level Reached
 * 26 Wait UI Counters
 * 27 If Vibra
 * 28 Unlock Ride
 * 29 Unlock Shop
 * 33 Add Park Rank
 * 34 Play Sound
 * 35 Wait Dialog
 * 36 Wait Advisor
 * 37 Unlock Build Slot
 * 38 Add Super Tickets
 * 39 Set Upgrades
 * 40 Unlock Theme
 * 41 Set Micro Actions
 * 42 Start Micro Actions
 * 43 Wait Till Ride Build Started
 * 44 Wait Till Shop Build Started
 * 45 Set Park Office
 * 46 Office Part Unlocked Dialog
 * 47 Show Image Dialog
 * 48 Trigger Telemetry Event
 * 49 Show Arrow
 * 50 Wait Till Buy Screen Opened
 * 51 Wait Till Arrow Dismissed
 * 52 Pause Timers
 * 53 Tutorial Trigger Collect
 * 54 Tutorial Trigger Restock
 * 55 Wait Till Modify Menu Opened
 * 56 Push Dialog Blocking
 * 57 Pop Dialog Blocking
 * 58 Show Quest Complete Dialog And Wait
 * 59 Show Origin Login
 * 60 Set Sell
 * 61 Show App Rater
 * 62 Set Ride Type Flag
 * 63 Set Shop Type Flag
 * 64 Wait Till Build Of Size Started
 * 65 Trigger Origin Message
 * 66 Add Ride Voucher
 * 67 Add Shop Voucher
 * 68 Complete Quest
 * 69 Wait Till Slot Clicked
 * 70 Conditional Block
 */
public final class TutorialScript extends Entity {

    /**
     * Opcodes and operands share one array, so each case must move pc by exactly one plus its
     * operand count; otherwise the next dispatch reads an operand as an opcode.
     */
    private short[] code;           // bytecode stream
    /**
     * Read and written by opcodes 23 and 24 through an operand index, so valid indexes are 0..99.
     * Being static, a value set by one script is seen by every other.
     */
    public static byte[] persistentVars = new byte[100];  // persistent variables shared by all scripts
    public int scriptId;
    public int instanceId;
    /**
     * Static, so opcode 6 in any script changes what opcode 5 tests in all scripts.
     */
    public static boolean tutorialActive = false;        // tutorial flag
    /**
     * Set by advance only when a call moves this script from running to waiting. Being static, it
     * records that some script did so.
     */
    public static boolean scriptWaited = false;          // set when a script enters a wait state
    /**
     * Index of the next opcode. Relative branches add an offset to it, so it can step past
     * code.length, which isFinished treats as the end.
     */
    private int pc;             // instruction pointer (init = 1)
    /**
     * While true, advance only checks wait conditions and runs no opcodes. It is cleared once
     * waitFlags drops to zero.
     */
    private boolean waiting;        // waiting-state flag
    // Wait condition bits: 0x1 time, 0x2 key, 0x4 camera, 0x8 quest, 0x10 XP,
    // 0x20 UI counters, 0x40 advisor, 0x80 dialog
    private int waitFlags;
    /**
     * Dialog produced by the most recent start-quest, unlock or quest-complete opcode. The dialog
     * wait (0x80) stays set while this dialog is still queued in PopupManager.
     */
    private MessageDialog pendingDialog;      // dialog to wait for
    /**
     * A single slot shared by every wait that needs an argument, so a later wait opcode in the
     * same run replaces the value an earlier one stored.
     */
    private int waitParam;      // wait parameter (quest id / xp amount / time)
    /**
     * Lets a dismissal that arrives before opcode 51 has set its flag still satisfy that wait on
     * the next advance.
     */
    private boolean arrowPending;        // arrow dismissed while no arrow wait was active
    /**
     * Sum of every delta passed to advance. The Wait Time deadline is measured against it.
     */
    private int elapsed;         // accumulated time since load
    /**
     * Area whose ride or building the -1,-1 camera forms, arrow cases 5, 6 and 22, and If Ride/If
     * Shop branch 2 refer to.
     */
    private int areaId;     // area id, persisted for restore

    /**
     * Set only by opcode 58, which stops with pc still on its own opcode. The next call that finds
     * the script not waiting jumps here instead.
     */
    int resumeIndex; // instruction to resume at after a blocking dialog (-1 if none)

    /**
     * Resets all run state, then calls advance(0) at once, so instructions up to the first yield,
     * stop or end run during creation. instanceId is still -1 at that point, so those log lines
     * show #-1 until start() assigns the real id.
     */
    public static TutorialScript create(short[] code, int areaId, int scriptId) {
        TutorialScript script = new TutorialScript();
        script.code = code;
        script.scriptId  = scriptId;
        script.instanceId      = -1;
        script.areaId = areaId;

        script.log("LOADED");
        // Execution begins at index 1, so code[0] is never dispatched as an instruction.
        script.pc      = 1;
        script.resumeIndex = -1;
        script.waiting      = false;
        script.waitFlags    = 0;
        script.waitParam    = 0;
        script.pendingDialog      = null;
        script.log("RESET");

        // A zero delta leaves elapsed at 0, so any Wait Time registered here counts from load
        // time.
        script.advance(0);

        return script;
    }

    private void log(String message) {
        // Prefixes each message with the script id and instance id so lines from concurrent
        // scripts can be told apart.
        GameLog.log(new LogEntry(128L, "Script[" + scriptId + ", #" + instanceId + "]: " + message));
    }

    /** Tutorial step names for the telemetry funnel. */
    private static String[] tutorialStepNames = {"Start Tutorial","Build 1 of any ride","Build 1 of any shop","Collect 1 profit","Restock 1 shop","Play with ride mini-game","Upgrade 1 ride","Open quest log","Empty 1 trash can","Build ride and shop","Build 1 medium ride","Build 1 territory","Hire HQ Head","Visit Advisor Park"};

    /**
     * Numeric comparator.
     * ops: 0 '>', 1 '<', 2 '==', 3 '!='
     */
    private static boolean compare(int value, int op, int target) {
        // An op outside 0..3 leaves the result false. Because the If opcodes branch on a false
        // result, an unknown operator always takes the skip path.
        boolean result = false;
        if (op == 0) {
            if (value > target) result = true;
        } else if (op == 2) {
            if (value == target) result = true;
        } else if (op == 1) {
            if (value < target) result = true;
        } else if (op == 3) {
            if (value != target) result = true;
        }
        return result;
    }

    public static TutorialScript createForId(int id, int areaId) {
        // The id is narrowed to short before the lookup, so ids above 32767 wrap to negative keys.
        short[] bytecode = BundleReader.readShorts((short) id);
        return create(bytecode, areaId, id);
    }

    public static byte getPersistentFlag(int i) {
        // No range check: i must be 0..99 or the array access throws.
        return persistentVars[i];
    }

    public static void setPersistent(int var, byte value, boolean sync) {
        // The value is stored locally before the server call, so reads in the same run see it even
        // if the request fails.
        persistentVars[var] = value;
        String packed = "";
        // Sends the whole table, not just the changed slot. For example, values 0, 1 and 0 in the
        // first three slots start the string as "0,1,0,", with 100 entries in all.
        for (int i = 0; i < persistentVars.length; i++) {
            if (i != 0) packed += ",";
            packed += persistentVars[i];
        }

        MayhemClient mc = TaskQueue.getSession();
        StringResult result = new StringResult();
        ScriptVariables request = new ScriptVariables(mc, packed);
        result.setCallback(request);
        // Hands the request to TaskQueue under the "UpdatePersistantVariables" message name. The
        // result object carries the request as its callback.
        TaskQueue.sendMessage("UpdatePersistantVariables", result, request);
    }

    private boolean hasFlag(int i) {
        // Tests whether any bit of i is set in waitFlags. Callers pass single-bit masks.
        return (waitFlags & i) != 0;
    }
    private void clearFlag(int i) {
        // Clears only the given bit. waiting itself is updated later in advance, once every bit is
        // clear.
        waitFlags &= ~i;
    }

    private void setFlag(int i) {
        waitFlags |= i;
    }

    /**
     * Type id 30 identifies script entities; accepts() matches 30 and also defers to the parent's
     * ids.
     */
    @Override public final int getTypeId() {
        return 30;
    }
    @Override public final boolean accepts(int i) {
        return i == 30 || super.accepts(i);
    }

    public final void start(int sessionId) {
        // Only records the session id used in log prefixes; creation has already run the first
        // part of the script.
        this.instanceId = sessionId;
        log("STARTED");
    }

    /**
     * Serializes code, pc, waiting, wait flags, wait parameter, elapsed time and area id.
     * Camera, advisor, dialog and arrow waits are not persisted.
     */
    public final String serialize() {
        // 0x20C4 is the sum of the camera (0x4), advisor (0x40), dialog (0x80) and arrow (0x2000)
        // bits, so those waits count as already met after a restore.
        int maskedFlags = waitFlags & ~0x20C4;

        String codeStr = "";
        for (int i = 0; i < code.length; i++) {
            if (i != 0) codeStr += ",";
            codeStr += code[i];
        }

        // Fields are separated by ';' and the record ends with '#'. For example, code {0,13}, pc
        // 2, not waiting, no flags, waitParam 0, elapsed 120 and area 7 give
        // "0,13;2;0;0;0;120;7#".
        String result = codeStr + ";" + pc + ";";
        // waiting is written as 1 even when every one of its flags was masked off. After a
        // restore, the next advance then finds waitFlags at 0, clears waiting and resumes.
        result = result + (waiting ? 1 : 0) + ";";
        result = result + maskedFlags + ";";
        result = result + waitParam + ";";
        result = result + elapsed + ";";
        result = result + areaId;
        return result + "#";
    }

    public final void restoreState(ScriptPauseEntry snapshot) {
        // Rebuild bytecode array
        code = new short[snapshot.scriptData.length];
        for (int i = 0; i < snapshot.scriptData.length; i++) {
            code[i] = (short) snapshot.scriptData[i];
        }

        // Offset becomes pc directly, so the snapshot must point at an opcode boundary of the same
        // stream.
        pc = snapshot.offset;
        // resumeIndex is not part of the serialized string, so a restored script never jumps to a
        // resume point. pendingDialog and arrowPending are also left as they were.
        resumeIndex = -1;
        waiting = snapshot.paused != 0;
        waitFlags = snapshot.pauseType;
        waitParam = snapshot.pauseData;
        elapsed = snapshot.time;
        areaId = snapshot.param;
    }

    /** Appends instructions to the end of the stream; pc is left unchanged. */
    public final void appendCode(short[] appended) {
        // Copies the old stream first and the appended shorts after it. If the script had run to
        // the end with pc equal to the old length, the appended instructions become the next ones
        // to run and isFinished turns false again.
        short[] merged = new short[code.length + appended.length];
        for (int i = 0; i < code.length; i++) {
            merged[i] = code[i];
        }
        for (int i = 0; i < appended.length; i++) {
            merged[code.length + i] = appended[i];
        }
        code = merged;
    }

    /**
     * Runs the script until it waits or ends, or checks pending wait conditions.
     * Returns whether the script has finished.
     */
    public final boolean advance(int delta) {
        // Once finished, the call returns at once and elapsed stops accumulating.
        if (isFinished()) return true;
        elapsed += delta;
        // Applies a dismissal recorded while no arrow wait was set. If opcode 51 has since set the
        // bit, the wait counts as met before any other check runs.
        if (arrowPending && hasFlag(8192)) {
            clearFlag(8192);
            arrowPending = false;
        }

        // Remembered so that scriptWaited is raised only on a transition into waiting during this
        // call, not while a script stays waiting.
        boolean wasWaiting = waiting;
        if (!waiting)
        {
            // Only the not-waiting path applies the resume point, so opcode 58's jump takes effect
            // on the first call after its dialog wait clears.
            if (resumeIndex != -1)
            {
                pc = resumeIndex;
                resumeIndex = -1;
            }
            // Labelled so cases can stop the whole run with break run, or skip to the next opcode
            // with continue run, from inside nested switches.
            run:
            while (pc < code.length)
            {
                // Each case reads its operands at pc+1 onward before moving pc. Wait cases fall
                // through to the next instruction in the same call, so several waits can be
                // registered before a yield.
                switch (code[pc])
                {
                    case 0:
                        pc++;
                        break; // NOP

                    case 1:
                        // Wait Time
                        log("Wait Time");
                        waiting = true;
                        // The operand is scaled by 10. For example, operand 50 at elapsed 1000
                        // sets a deadline of 1500, which clears once elapsed exceeds 1500.
                        waitParam = elapsed + (code[pc + 1] * 10);
                        setFlag(0x0001);
                        pc += 2;
                        break;

                    case 2:
                        // Wait Key
                        log("Wait Key");
                        waiting = true;
                        setFlag(0x0002);
                        pc++;
                        break;

                    case 3:
                        // Advisor Say
                        {
                            // Operand 1 is shifted up by one before it is passed as the advisor
                            // message type, so operand 0 becomes type 1.
                            int type = code[pc + 1] + 1;
                            // The string id is a fixed base plus operand 2; operand 5 gives
                            // 655365. Opcode 9 uses a different base.
                            int stringId = 655360 + code[pc + 2];
                            log("Advisor say: (" + code[pc + 2] + ")" + StringTable.getString(stringId));
                            // Only queues the text. Opcode 36 is what makes the script wait for
                            // the advisor.
                            PageLoader.enqueue(StringTable.getString(stringId), type);
                            pc += 3;
                        }
                        break;

                    case 4:
                        // Creating Dialog
                        {
                            log("Creating dialog");
                            // Content comes from operand 1 and the title from operand 2, both
                            // offset from the same base.
                            int contentId = 720896 + code[pc + 1];
                            String title = StringTable.getString(720896 + code[pc + 2]);
                            String content = StringTable.getString(contentId);
                            // The returned popup is not kept, so opcode 35 waits for it only
                            // through the general check that no popup is current.
                            PopupManager.createSimplePopup(title, content, null, 0, -1, false, false);
                            pc += 3;
                        }

                        break;

                    case 5:
                        // If Tutorial
                        log("If Tutorial");
                        {
                            // The branch offset in operand 2 is added before the instruction
                            // length. At pc 10 with offset 4 and a non-matching tutorial flag, pc
                            // becomes 10 + 4 + 3 = 17, skipping the 4 shorts after the
                            // instruction.
                            boolean tutFlag = (code[pc+1] == 1);
                            if (tutorialActive != tutFlag)
                            {
                                pc += code[pc + 2];
                            }
                        }
                        pc += 3;
                        break;

                    case 6:
                        // Setting Tutorial
                        log("Setting Tutorial");
                        // Operand 1 equal to 1 turns the flag on; any other value turns it off.
                        tutorialActive = (code[pc + 1] == 1);
                        pc += 2;
                        break;

                    case 7:
                        // Start Quest
                        {
                            // An unknown quest id only consumes the operand and logs nothing.
                            QuestObjective quest = QuestManager.findQuestById(code[pc + 1]);
                            if (quest != null) {
                                log("Start Quest: " + quest.getDescription());
                                if (!quest.isActive()) {
                                    // Quests in state 3 are not activated again; activation
                                    // happens only for quests that are neither active nor in that
                                    // state.
                                    if (quest.getState() == 3) {
                                        log("   Quest already completed: " + quest.getDescription());
                                    } else {
                                        // The activation dialog is kept so that a following Wait
                                        // Dialog does not clear while it is still queued.
                                        pendingDialog = QuestManager.activate(quest, false);
                                    }
                                } else {
                                    log("   Quest already active: " + quest.getDescription());
                                }
                            }
                            pc += 2;
                            break;
                        }

                    case 8:
                        // Make Quest Visible
                    {
                        QuestObjective quest = QuestManager.findQuestById(code[pc + 1]);
                        if (quest != null) {
                            log("Make Quest Visible: " + quest.getDescription());
                            // Forces the quest into state 4 whatever its current state.
                            quest.setState((byte) 4);
                        }
                        pc += 2;
                        break;
                    }
                    case 9:
                        // Advisor Say 2
                    {
                        int type = code[pc + 1] + 1;
                        // Same layout as opcode 3, but the string id base is 65536 instead of
                        // 655360.
                        int stringId = 65536 + code[pc + 2];
                        log("Advisor say: (" + code[pc + 2] + ")" + StringTable.getString(stringId));
                        PageLoader.enqueue(StringTable.getString(stringId), type);
                        pc += 3;
                    }
                    break;
                    case 13:
                        // Yield until the next step
                        pc++;
                        // Moves past the yield before stopping, so the next advance continues with
                        // the following instruction.
                        break run;

                    case 14:
                        // Setting Camera Position
                    {
                        log("Setting Camera pos");
                        short px = code[pc + 1];
                        short py = code[pc + 2];
                        // The pair -1,-1 selects the area's ride instead of a literal coordinate.
                        if (px == -1 && py == -1)
                        {
                            // Point at area ride
                            Building building = GameConfig.findRideBase(areaId);
                            if (building != null)
                            {
                                // If the area has no ride, the camera is left where it is.
                                GameConfig.cameraRig.setPosition(building.sprite.getPosition());
                            }
                        }
                        else
                        {
                            // Use specified position
                            Vector3 pos = new Vector3(px * 32, -py * 32, 0.0F);
                            GameConfig.cameraRig.setPosition(pos);
                        }
                        pc += 3;
                    }
                    break;

                    case 15:
                        // Moving Camera to
                    {
                        log("Moving camera to");
                        short px = code[pc + 1];
                        short py = code[pc + 2];
                        short time = code[pc + 3];
                        Vector3 pos = null;

                        if (px == -1 && py == -1)
                        {
                            RideBase ride = GameConfig.findRideBase(areaId);
                            if (ride != null)
                            {
                                pos = new Vector3(ride.sprite.getPosition());
                                // Moves the target from the ride sprite toward the middle of its
                                // footprint, using half of location.x times 32 on both axes. A
                                // location.x of 2 gives x - 32 and y + 32.
                                pos.x -= ride.getLocation().x * 32.0F / 2.0F;
                                pos.y += ride.getLocation().x * 32.0F / 2.0F;
                            }
                            else
                            {
                                // Falls back to a plain building and a fixed 16-unit shift when
                                // the area has no ride. If neither exists, pos stays null and the
                                // camera is not touched.
                                Building building = GameConfig.findBuilding(areaId);
                                if (building != null)
                                {
                                    pos = new Vector3(building.sprite.getPosition());
                                    pos.x -= 16.0F;
                                    pos.y += 16.0F;
                                }
                            }
                        }
                        else
                        {
                            pos = new Vector3(px * 32.0F, -py * 32.0F, 0.0F);
                        }
                        if (pos != null) {
                            // In mode 0 the camera jumps straight to the target; otherwise it
                            // zooms there over the time in operand 3, which opcode 16 can wait
                            // for.
                            if (GameConfig.getMode() == 0) {
                                GameConfig.cameraRig.setPosition(pos);
                            } else {
                                GameConfig.cameraRig.zoomTo(pos.x, pos.y, pos.z, time, true);
                            }
                        }
                        pc += 4;
                    }
                    break;

                    case 16:
                        // Wait Camera
                        log("Wait Camera");
                        waiting = true;
                        setFlag(0x0004);
                        pc++;
                        break;

                    case 17:
                        // Wait Quest Complete
                    {
                        waiting = true;
                        // Stores the quest id for the wait branch, which polls isCompletedVerified
                        // on that quest.
                        waitParam = code[pc + 1];
                        setFlag(0x0008);
                        QuestObjective quest = QuestManager.findQuestById(waitParam);
                        if (quest != null) {
                            log("Wait Quest Complete: " + quest.getDescription());
                        }
                        pc += 2;
                        break;
                    }
                    case 18:
                        // Unlock Territory Slots
                    {
                        log("Unlock territory slots");
                        // Operand -1 selects the script's own area; any other value is used as the
                        // level directly for both selection and slot lookup.
                        int level = code[pc + 1];
                        Creature[] slots;
                        if (level == -1)
                        {
                            GameConfig.cameraRig.selectLevel(areaId);
                            slots = GameMap.getRideSlotsByType(areaId);
                        }
                        else
                        {
                            GameConfig.cameraRig.selectLevel(code[pc + 1]);
                            slots = GameMap.getRideSlotsByType(code[pc + 1]);
                        }

                        MayhemClient mc = TaskQueue.getSession();
                        TaskQueue.getSessionState();
                        // Sends the ids of the slots found for that level to the server session.
                        mc.sendIds(slots);

                        pc += 2;
                    }
                    break;

                    case 19:
                        // Wait XP
                        log("Wait XP");
                        waiting = true;
                        waitParam = code[pc + 1];
                        setFlag(0x0010);
                        pc += 2;
                        break;

                    case 20:
                        // If Theme
                        log("If Theme");
                        // Consumes its three operands without testing anything, so execution
                        // always continues with the next instruction.
                        pc += 4;
                        break;

                    case 21:
                        // If Ride
                    {
                        log("If Ride");
                        short branch = code[pc + 1];
                        short arg = code[pc + 2];
                        // Branch 0 skips unless the ride exists with linkId 1, branch 1 skips
                        // unless it exists with linkId 0, branch 2 skips unless operand 2 equals
                        // areaId, and any other branch never skips.
                        switch (branch) {
                            case 0:
                                RideItem ride = ParkManager.findRideByKey(arg);
                                if (ride == null || ride.linkId != 1)
                                    pc += code[pc + 3];
                                break;
                            case 1:
                                ride = ParkManager.findRideByKey(arg);
                                if (ride == null || ride.linkId != 0)
                                    pc += code[pc + 3];
                                break;
                            case 2:
                                if (arg != areaId)
                                    pc += code[pc + 3];
                                break;
                            default:
                                break;
                        }
                    }
                    pc += 4;
                    break;

                    case 22:
                        // If Shop
                    {
                        log("If Shop");
                        short branch = code[pc + 1];
                        short arg = code[pc + 2];
                        // Same branch rules as If Ride, applied to the shop looked up by key.
                        switch (branch) {
                            case 0:
                                Fountain shop = ParkManager.findShopByKey(arg);
                                if (shop == null || shop.linkId != 1)
                                    pc += code[pc + 3];
                                break;
                            case 1:
                                shop = ParkManager.findShopByKey(arg);
                                if (shop == null || shop.linkId != 0)
                                    pc += code[pc + 3];
                                break;
                            case 2:
                                if (arg != areaId)
                                    pc += code[pc + 3];
                                break;
                            default:
                                break;
                        }
                    }
                    pc += 4;
                    break;

                    case 23:
                        // Persistent Set
                        log("Persistent Set");
                        // The value is cast to byte, so operands outside -128..127 wrap. Every set
                        // triggers a full upload of the table.
                        setPersistent(code[pc + 1], (byte) code[pc + 2], true);
                        pc += 3;
                        break;

                    case 24:
                        // If Persistent
                    {
                        log("If Persistent");
                        // A target of 100 or more names another variable: 103 compares against
                        // persistentVars[3] instead of the literal 103.
                        int value = code[pc + 3];
                        if (value >= 100) {
                            value = persistentVars[value - 100];
                        }
                        // Operand 1 is the variable index, operand 2 the operator, operand 4 the
                        // skip offset used when the comparison fails.
                        if (!compare(persistentVars[code[pc + 1]], code[pc + 2], value))
                            pc += code[pc + 4];
                    }
                    pc += 5;
                    break;

                    case 25:
                        // If Level Reached
                    {
                        log("If Level Reached");
                        // Compares the current level with operand 2 using the operator in operand
                        // 1, and skips by operand 3 when that is false.
                        if (!compare(GameProgress.getLevel(), code[pc + 1], code[pc + 2]))
                            pc += code[pc + 3];
                    }
                    pc += 4;
                    break;

                    case 26:
                        // Wait UI Counters
                        log("Wait UI Counters");
                        // Cleared once the menu is idle and no projectiles are alive.
                        setFlag(0x0020);
                        waiting = true;
                        pc++;
                        break;

                    case 27:
                        // If Vibra
                    {
                        log("If Vibra");
                        boolean enabled = code[pc + 1] == 1;
                        // Skips by operand 2 when the device vibration setting differs from the
                        // wanted state in operand 1.
                        if (VibrationControl.enabled != enabled)
                            pc += code[pc + 2];
                        pc += 3;
                        break;
                    }
                    case 28:
                    {
                        log("Unlock Ride");
                        short rideKey = code[pc + 1];
                        RideItem ride = ParkManager.findRideByKey(rideKey);
                        if (ride != null) {
                            // An unknown key does nothing and leaves the previous pendingDialog in
                            // place.
                            pendingDialog = ParkManager.unlock(ride, false, true);
                        }
                    }
                    pc += 2;
                    break;

                    case 29:
                        // Unlock Shop
                    {
                        log("Unlock Shop");
                        short shopKey = code[pc + 1];
                        Fountain shop = ParkManager.findShopByKey(shopKey);
                        if (shop != null) {
                            pendingDialog = ParkManager.unlock(shop, false, true);
                        }
                    }
                    pc += 2;
                    break;
                    case 33:
                    {
                        log("Add Park Rank");
                        short amount = code[pc + 1];
                        // The same amount is added to local progress, reported to the server and
                        // logged as quest XP. addXp runs only for positive amounts.
                        GameProgress.addProgress(amount);
                        TaskQueue.getSession().modifyXp(amount);
                        PMiPSP.EventXPGained(amount, "Completed Quest", GameProgress.getLevel());
                        if (amount > 0) GameProgress.addXp(amount);
                        pc += 2;
                    }
                    break;
                    case 34:
                        // Playing Sound
                    {
                        log("Playing sound");
                        int texSlot = code[pc + 1];
                        normal.dk.progressivemedia.skeleton.sprites.SpriteLoader.playSound(texSlot);
                        pc += 2;
                    }
                    break;
                    case 35:
                        // Wait Dialog
                        log("Wait Dialog");
                        setFlag(0x0080);
                        waiting = true;
                        pc++;
                        break;
                    case 36:
                        // Wait Advisor
                        log("Wait Advisor");
                        setFlag(0x0040);
                        waiting = true;
                        pc++;
                        break;

                    case 37:
                    {
                        log("Unlock Build Slot");
                        int slotId = code[pc + 1];
                        Creature slot = GameMap.getRideSlotById(slotId);
                        // Acts only on slots that are neither alive nor idle, so unlocking a slot
                        // that is already open does not repeat the server call or sound.
                        if (!slot.isAlive() && !slot.isIdle()) {
                            slot.revive();
                            MayhemClient client = TaskQueue.getSession();
                            String ride = TaskQueue.getSessionState();
                            client.unlockSlots(ride, "" + slot.getStartState());
                            normal.dk.progressivemedia.skeleton.sprites.SpriteLoader.playSound(0x5d);
                        }
                    }
                    pc += 2;
                    break;
                    case 38:
                    {
                        short ticketReward = code[pc + 1];
                        short voucherId = code[pc + 2];
                        // Operand 2 indexes the one-time voucher flag table; the flag names both
                        // the telemetry event and the voucher redeemed on the server.
                        String voucherFlag = RedeemVoucherJob.oneTimeFlags[voucherId];
                        log("Add Super Tickets:" + ticketReward + "  voucher:" + voucherFlag);
                        GameProgress.awardSuperTickets(ticketReward);
                        PMiPSP.EventEarnedPaidCredits(ticketReward, voucherFlag);

                        MayhemClient mc = TaskQueue.getSession();
                        String ride = TaskQueue.getSessionState();
                        mc.redeemSuperticketVoucher(voucherFlag);
                    }

                    pc += 3;
                    break;
                    case 39:
                    {
                        log("Setting Upgrades");
                        // Operand 1 equal to 1 enables the feature locally; the request is sent in
                        // either case.
                        GameProgress.rewardsEnabled = code[pc + 1] == 1;
                        MayhemClient mc = TaskQueue.getSession();

                        String ride = TaskQueue.getSessionState();
                        StringResult result = new StringResult();
                        UnlockUpgrades request = new UnlockUpgrades(mc, ride);
                        result.setCallback(request);
                        TaskQueue.sendMessage("UnlockUpgrades", result, request);
                        pc += 2;
                    }
                    break;
                    case 40:
                        // Unlock Theme
                        log("Unlock Theme");
                        short themeId = code[pc + 1];
                        // Unlocks every staff entry whose flags contain the theme's bit.
                        // pendingDialog ends up holding the last dialog returned.
                        for (int i = 0; i < ParkManager.staffView.length; i++) {
                            if ((ParkManager.staffView[i].flags & (1 << themeId)) != 0)
                                pendingDialog = ParkManager.unlock(ParkManager.staffView[i], false, true);
                        }
                        pc += 2;
                        break;
                    case 41:
                    {
                        log("Setting Microactions");
                        GameProgress.featuresUnlocked = code[pc + 1] == 1;
                        MayhemClient mc = TaskQueue.getSession();

                        String ride = TaskQueue.getSessionState();
                        StringResult result = new StringResult();
                        UnlockMicroActions request = new UnlockMicroActions(mc, ride);
                        result.setCallback(request);
                        TaskQueue.sendMessage("UnlockMicroActions", result, request);
                        pc += 2;
                    }

                    break;
                    case 42:
                    {
                        log("Start Micro Actions");
                        short levelId = code[pc + 1];
                        short unlockState = code[pc + 2];
                        // State 1 waits until activateTopItems(level, 1) reports success in the
                        // wait branch; any other state is applied once with no wait.
                        if (unlockState == 1)
                        {
                            waiting = true;
                            waitParam = levelId;
                            setFlag(0x0400);
                        }
                        else
                        {
                            GameProgress.activateTopItems(levelId, unlockState);
                        }
                        pc += 3;
                    }
                    break;
                    case 43:
                        log("Wait till ride build started");

                        // The id is matched in onBuildStarted, so this wait only clears through
                        // that callback.
                        waitParam = code[pc + 1];
                        setFlag(0x0100);
                        waiting = true;
                        pc += 2;
                        break;
                    case 44:
                        log("Wait till shop build started");

                        // Cleared only when onShopBuildStarted reports a matching shop id.
                        waitParam = code[pc + 1];
                        setFlag(0x0200);
                        waiting = true;
                        pc += 2;
                        break;
                    case 45:
                    {
                        log("Setting Park Office");
                        // Same pattern as opcodes 39 and 41: set a local flag from operand 1, then
                        // send the unlock request to the server.
                        GameProgress.adsEnabled = code[pc + 1] == 1;
                        MayhemClient mc = TaskQueue.getSession();

                        String ride = TaskQueue.getSessionState();
                        StringResult result = new StringResult();
                        UnlockParkOffice request = new UnlockParkOffice(mc, ride);
                        result.setCallback(request);
                        TaskQueue.sendMessage("UnlockParkOffice", result, request);
                        pc += 2;
                    }
                    break;
                    case 46:
                        log("Creating Office Part Unlocked dialog");

                        // The body string id is operand 1 plus a fixed base; the title id is
                        // fixed.
                        int newId = code[pc + 1] + 786432;

                        IndexedTrackedButton menu = new IndexedTrackedButton(187, true, StringTable.getString(720960), StringTable.getString(newId), 0, true);
                        PopupManager.enqueue(menu);

                        pc += 2;
                        break;
                    case 47:
                    {
                        log("Show Image Dialog");
                        // Switches to the image screen. Opcode 35 waits until pendingImageId
                        // returns to -1. The operand is consumed but not read.
                        GameConfig.setMode(19);
                        GameConfig.pendingImageId = MenuScreen.getResourceId(35);
                        pc += 2;
                    }

                    break;
                    case 48:
                    {
                        log("Trigger telemetry event");
                        int eventStr = code[pc + 1];
                        // Step numbers are 1-based; operand 2 sends "2 - Build 1 of any ride".
                        String eventName = eventStr  + " - " + tutorialStepNames[eventStr - 1];
                        PMiPSP.EventTutorialFunnel(eventName);
                        pc += 2;
                    }
                    break;
                    case 49:
                        log("Show arrow");
                        // Operand 1 selects the highlight or action; several choices act only in a
                        // specific game mode, and unlisted values do nothing.
                        switch (code[pc + 1])
                        {
                            case 29:
                                MenuScreen.showAdvisorHireTutorial();
                                break;
                            case 28:
                                if (GameConfig.getMode() == 15)
                                    ParkManager.focusTutorialOffice();
                                break;
                            case 27:
                                if (GameConfig.getMode() == 2)
                                    ParkManager.focusSecondTutorialRide();
                                break;
                            case 26:
                                GameMap.getRideSlotById(14287).showHitFlash(0.0F);
                                break;
                            case 25:
                            {
                                ShopBuilding building = GameConfig.getShop(0);
                                if (building != null) GameMap.getRideSlotById(building.queueId).showHitFlash(64.0F);
                            }
                            break;
                            case 24:
                            {
                                RideBuilding building = GameConfig.getRide(0);
                                if (building != null) GameMap.getRideSlotById(building.queueId).showHitFlash(48.0F);
                            }
                            break;
                            case 23:
                                GameMap.getRideSlotById(14290).showHitFlash(0.0F);
                                break;
                            case 22:
                            {
                                RideBase ride = GameConfig.findRideBase(areaId);
                                if (ride != null) ride.stopConstructionTimer();
                            }
                            break;
                            case 21:
                                MenuScreen.animateHelpButton();
                                break;
                            case 20:
                                MenuScreen.refreshOfficeMenuLabels();
                                break;
                            case 19:
                                MenuScreen.animateMainMenuSecondItem();
                                break;
                            case 18:
                                MenuScreen.highlightAdvisorFirst();
                                break;
                            case 17:
                                MenuScreen.focusAdvisorHireFirst();
                                break;
                            case 16:
                                MenuScreen.playFriendsTapSound();
                                break;
                            case 15:
                                ContactManager.updateAll();
                                break;
                            case 14:
                                if (GameConfig.getMode() == 2)
                                    ParkManager.openRideTab();
                                break;
                            case 13:
                                ParkManager.activateTabBar();
                                break;
                            case 12:
                                GameOverlay.hideDialog();
                                break;
                            case 11:
                                MenuScreen.animateMainMenuFirstItem();
                                break;
                            case 10:
                                MenuScreen.animateShopButton();
                                break;
                            case 9:
                                GameMap.parkOffice.onTap();
                                break;
                            case 8:
                                GameMap.getThemeSlotById(235).showHitFlash(0.0F);
                                break;
                            case 7:
                                MenuScreen.animateMenuButton();
                                break;
                            case 6:
                            {
                                RideBase ride = GameConfig.findRideBase(areaId);
                                if (ride != null) ride.setSpinner();
                            }
                            break;
                            case 5:
                            {
                                RideBase ride = GameConfig.findRideBase(areaId);
                                if (ride != null) ride.setSpinner();
                            }
                            break;
                            case 4:
                                MenuScreen.animateFourthButton();
                                break;
                            case 3:
                                if (GameConfig.getMode() == 2)
                                    ParkManager.focusTutorialShop();
                                break;
                            case 2:
                                if (GameConfig.getMode() == 2)
                                    ParkManager.openShopTab();
                                break;
                            case 1:
                                if (GameConfig.getMode() == 2)
                                    ParkManager.focusFirstTutorialRide();
                                break;
                            case 0:
                                GameMap.getRideSlotById(14289).showHitFlash(0.0F);
                                break;
                            case 35:
                                GameMap.getRideSlotById(14614).showHitFlash(0.0F);
                                GameMap.getRideSlotById(14613).showHitFlash(0.0F);
                                break;
                            case 36:
                                GameOverlay.queueAction(RideBuilding.getStaticTypeId());
                                break;
                            case 37:
                                GameOverlay.queueAction(ShopBuilding.getBuildingType());
                                break;
                            default:
                                break;
                        }
                        // Every variant consumes one operand, whether it acted or not.
                        pc += 2;
                        break;
                    case 50:
                        log("Wait Till Buy Screen Opened");
                        waiting = true;
                        // Cleared on a zero-delta call once ParkManager reports it is active.
                        setFlag(0x0800);
                        pc++;
                        break;
                    case 51:
                        log("Wait Till Arrow Dismissed");
                        waiting = true;
                        // Cleared by dismissArrow, or at the start of advance if the dismissal
                        // came first.
                        setFlag(0x2000);
                        pc++;
                        break;

                    case 52:
                    {
                        // Pause Timers — freeze/unfreeze all game timers
                        int pauseVal = code[pc + 1];
                        // Only operand value 1 pauses; anything else resumes. The same state is
                        // sent to the server for all timers.
                        boolean pause = (pauseVal == 1);
                        log("Pause Timers: " + (pause ? "ON" : "OFF"));
                        GameConfig.setTimersPaused(pause);

                        // Sync to server
                        MayhemClient mc = TaskQueue.getSession();
                        mc.pauseTimers(pause, "all");
                        pc += 2;
                    }
                    break;
                    case 53:
                    {
                        log("Tutorial Trigger Collect");
                        RideBuilding building = GameConfig.getRide(0);
                        // Collects only while the first ride is upgrading. Otherwise pc stays on
                        // this opcode and the script waits on 0x4000, so the opcode runs again
                        // once that ride starts upgrading.
                        if (building != null && building.isUpgrading())
                        {
                            building.collect(false);
                            MayhemClient client = TaskQueue.getSession();
                            // The server is told by the building's id with the "collect" action
                            // after the local collect.
                            client.unlockSlots("" + building.getId(), "collect");
                            pc++;
                        }
                        else
                        {
                            setFlag(0x4000);
                            waiting = true;
                            break run;
                        }
                    }
                    break;
                    case 54:
                    {
                        log("Tutorial Trigger Restock");
                        ShopBuilding shop = GameConfig.getShop(0);
                        // Same retry pattern as opcode 53, applied to the first shop and reported
                        // as "nurture".
                        if (shop != null && shop.isUpgrading())
                        {
                            shop.collect(false);
                            MayhemClient client = TaskQueue.getSession();
                            client.unlockSlots("" + shop.getId(), "nurture");
                            pc++;
                        }
                        else
                        {
                            setFlag(0x8000);
                            waiting = true;
                            break run;
                        }
                    }

                    break;
                    case 55:
                        // Wait Till Modify Menu Opened
                        log("Wait Till Modify Menu Opened");
                        waiting = true;
                        // Cleared on a zero-delta call once the game mode is 13.
                        setFlag(0x1000);
                        pc++;
                        break;

                    case 56:
                        // Push dialog blocking
                        ScriptQueue.lock();
                        log("Push Dialog blocking. Block count now:" + ScriptQueue.getLockDepth());
                        pc++;
                        break;

                    case 57:
                        // Pop dialog blocking
                        ScriptQueue.unlock();
                        log("Pop Dialog blocking. Block count now:" + ScriptQueue.getLockDepth());
                        pc++;
                        break;

                    case 58:
                        // Show quest complete dialog and wait
                    {
                        log("Show Quest Complete Dialog And Wait");
                        QuestObjective quest = QuestManager.findQuestById(code[pc + 1]);
                        // A pending quest gets a message popup with the quest name substituted
                        // into the template. Otherwise a quest with a location gets an object
                        // popup, and any other quest gets no popup, though the dialog wait is
                        // still set.
                        if (quest.isPending()) {
                            String message = StringTable.getString(983099);
                            message = GameUtils.replacePlaceholder(message, StringTable.getString(quest.questId));
                            pendingDialog = PopupManager.createMessagePopup(quest, message, quest, true);
                        } else if (quest.locationId != -1) {
                            pendingDialog = PopupManager.createObjectPopup(quest, quest, true);
                        }
                        setFlag(0x80);
                        waiting = true;
                        // pc is left on this opcode and the run stops; the resume point skips the
                        // opcode and its one operand once the dialog wait clears.
                        resumeIndex = pc + 2;
                    }
                    break run;

                    case 59:
                        // Show Origin Login
                        log("Show Origin Login");
                        // The login check runs only when the account state is not 4.
                        if (PMiPSP.getAccountState() != 4) {
                            StoreManager.checkInternet();
                        }
                        pc++;
                        break;

                    case 60:
                    {
                        log("Setting Sell");
                        // Sends UnlockSell with just the session, unlike the other unlock
                        // requests, which also carry the session state.
                        GameProgress.bonusEnabled = code[pc + 1] == 1;
                        MayhemClient mc = TaskQueue.getSession();
                        StringResult result = new StringResult();
                        UnlockSell request = new UnlockSell(mc);
                        result.setCallback(request);
                        TaskQueue.sendMessage("UnlockSell", result, request);
                        pc += 2;
                    }
                    break;
                    case 61:
                    {
                        // Operand 1 selects the menu page before the app-rating dialog is enabled
                        // and shown with four fixed strings.
                        MenuScreen.switchPage(code[pc + 1], (int) MenuScreen.getSpeedFactor());
                        PMiPSP.EnableAppRateDialog();
                        PMiPSP.DisplayAppRater(StringTable.getString(720934), StringTable.getString(851969), StringTable.getString(851974), StringTable.getString(851975));
                        pc += 2;
                        break;
                    }
                    case 62:
                    {
                        int slot = code[pc + 2];
                        // Ride slots are shifted up by one bit, so slot 3 sets bit 4 (mask 16),
                        // while -2 selects a fixed combined mask. The server still receives the
                        // unshifted operand.
                        if (slot != -2) slot += 1;
                        int mask = slot == -2 ? 20972032 : (1 << slot);
                        if (code[pc + 1] == 1)
                        {
                            GameProgress.tierCounter |= mask;
                        }
                        else
                        {
                            GameProgress.tierCounter &= ~mask;
                        }

                        MayhemClient mc = TaskQueue.getSession();
                        mc.lockAttraction(RideBuilding.getStaticTypeId(), code[pc + 1] == 1, code[pc + 2]);
                    }
                    pc += 3;
                    break;
                    case 63:
                    {
                        int slot = code[pc + 2];
                        // Unlike opcode 62, shop slots are not shifted: slot 3 gives mask 8.
                        int mask = slot == -2 ? 10486016 : (1 << slot);
                        if (code[pc + 1] == 1)
                        {
                            GameProgress.spinCounter |= mask;
                        }
                        else
                        {
                            GameProgress.spinCounter &= ~mask;
                        }

                        MayhemClient mc = TaskQueue.getSession();
                        mc.lockAttraction(ShopBuilding.getBuildingType(), code[pc + 1] == 1, code[pc + 2]);
                    }
                    pc += 3;
                    break;
                    case 64:
                    {
                        // Mode 0 waits on a ride build and any other mode on a shop build. A size
                        // of -2 accepts any size in the callbacks.
                        int mode = code[pc + 1];
                        waitParam = code[pc + 2];
                        if (mode == 0)
                        {
                            setFlag(0x10000);
                            log("Wait till Ride build started of size:" + waitParam);
                        }
                        else
                        {
                            setFlag(0x20000);
                            log("Wait till Shop build started of size:" + waitParam);
                        }
                        waiting = true;
                        pc += 3;
                        break;
                    }
                    case 65:
                        // Origin Message
                    {
                        String msgType = "";
                        int arg = code[pc + 1];
                        // Each operand value maps to a message key. Unknown values leave the key
                        // empty, and it is still queued.
                        switch (arg) {
                            case 30:
                                msgType = "themepark_logo_5tickets";
                                break;
                            case 31:
                                msgType = "themepark_logo_2tickets";
                                break;
                            case 32:
                                // Values 32 and 33 queue their message only when the account state
                                // is not 4; otherwise the instruction is skipped by moving pc and
                                // continuing the run loop.
                                if (StoreManager.getAccountState() != 4)
                                    msgType = "themepark_logo_register";
                                else {
                                    pc += 2;
                                    continue run;
                                }
                                break;
                            case 33:
                                if (StoreManager.getAccountState() != 4)
                                    msgType = "themepark_logo_regfriends1";
                                else {
                                    pc += 2;
                                    continue run;
                                }
                                break;
                            case 34:
                                msgType = "themepark_logo_dailynews";
                                break;
                            default:
                                break;
                        }
                        log("Triggering Origin Message " + msgType);
                        StoreManager.queueMessage(msgType);
                        pc += 2;
                    }
                    break;

                    case 66:
                    case 67:
                    {
                        short itemKey = code[pc + 1];
                        short count = code[pc + 2];
                        short vouchId = code[pc + 3];
                        String vouch = RedeemVoucherJob.oneTimeFlags[vouchId];

                        Ride ride;
                        // Opcodes 66 and 67 share the body; the opcode itself selects the ride or
                        // shop lookup.
                        if (code[pc + 0] == 66)
                            ride = ParkManager.findRideByKey(itemKey);
                        else
                            ride = ParkManager.findShopByKey(itemKey);

                        // Vouchers are added and the server voucher redeemed only when the item
                        // exists; the instruction's four shorts are consumed in both cases.
                        if (ride != null)
                        {
                            ride.addVoucher(count);
                            log("Add Voucher for:" + count + "x " + StringTable.getString(ride.itemId) + "  using voucher:" + vouch);

                            MayhemClient mc = TaskQueue.getSession();
                            TaskQueue.getSessionState();
                            mc.redeemSuperticketVoucher(vouch);
                        }
                    }
                    pc += 4;
                    break;
                    case 68:
                    {
                        QuestObjective quest = QuestManager.findQuestById(code[pc + 1]);
                        if (quest != null)
                        {
                            log("Complete Quest: " + quest.getDescription());

                            // Only a quest in state 2 is completed; others are just logged.
                            if (quest.getState() == 2)
                                quest.complete();
                            else
                                log("Complete Quest: " + quest.getDescription());
                        }
                    }
                    pc += 2;
                    break;
                    case 69:
                        log("Wait Till Slot Clicked");
                        waiting = true;
                        // Cleared on a zero-delta call when the selected ride id equals this
                        // operand.
                        waitParam = code[pc + 1];
                        setFlag(0x40000);
                        pc += 2;
                        break;
                    case 70:
                        // Conditional block: argument 39 runs it, anything else skips it

                        pc += code[pc+1] == 39 ? 3 : code[pc + 2] + 3;
                        break;
                    default:
                        break;
                }
            }
        }
        else
        {
            // Polled conditions are split by delta: nonzero-delta calls check time, key, camera,
            // quest, XP, UI, advisor, dialog, micro-action and trigger waits, and zero-delta calls
            // check buy screen, modify menu and slot-click waits.
            if (delta != 0)
            {
                // The comparison is strict, so with a deadline of 1500, elapsed must reach at
                // least 1501.
                if (hasFlag(0x0001) && waitParam < elapsed) { clearFlag(0x0001); }
                if (hasFlag(0x0002) && KeyInput.isPressed(1)) { clearFlag(0x0002); }
                if (hasFlag(0x0004) && !GameConfig.cameraRig.isMoving && !CameraRig.isActive()) { clearFlag(0x0004); }
                // Looks the quest up again on each poll from the stored id.
                if (hasFlag(0x0008) && QuestManager.findQuestById(waitParam).isCompletedVerified()) { clearFlag(0x0008); }
                if (hasFlag(0x0010) && GameProgress.getLevel() >= waitParam ) { clearFlag(0x0010); }
                // A null projectile list counts as zero projectiles.
                if (hasFlag(0x0020) && !MenuScreen.isBusy() && ((ProjectileSpawner.projectiles == null ? 0 : ProjectileSpawner.projectiles.size()) == 0)) { clearFlag(0x0020); }
                // The advisor wait ends once PageLoader no longer reports loaded content.
                if (hasFlag(0x0040) && !PageLoader.isLoaded()) { clearFlag(0x0040); }
                // Requires no current popup, no pending image and the remembered dialog no longer
                // queued; the reference is then dropped.
                if (hasFlag(0x0080) && !PopupManager.hasCurrent() && GameConfig.pendingImageId == -1 && !PopupManager.isQueued(pendingDialog)) { clearFlag(0x0080); pendingDialog = null; }
                // Polls activateTopItems with state 1 on each nonzero-delta call until it returns
                // true.
                if (hasFlag(0x0400) && GameProgress.activateTopItems(waitParam, 1)) { clearFlag(0x0400); }
                if (hasFlag(0x4000))
                {
                    RideBuilding ride = GameConfig.getRide(0);
                    // Only clears the wait; opcode 53 re-executes on the next run and performs the
                    // collect.
                    if (ride != null && ride.isUpgrading()) { clearFlag(0x4000); }
                }
                if (hasFlag(0x8000))
                {
                    ShopBuilding shop = GameConfig.getShop(0);
                    if (shop != null && shop.isUpgrading()) { clearFlag(0x8000); }
                }

            }
            else
            {
                if (hasFlag(0x0800) && ParkManager.isActive())
                {
                    clearFlag(0x0800);
                }
                if (hasFlag(0x1000) && GameConfig.getMode() == 13)
                {
                    clearFlag(0x1000);
                }
                if (hasFlag(0x40000))
                {
                    if (GameMap.getSelectedRideId() == waitParam) {
                        clearFlag(0x40000);
                    }
                }
            }
            // Waiting ends only when every registered bit is clear, so the combined waits from one
            // run all have to be met.
            if (waitFlags == 0) { waiting = false; }
        }
        // Raised only on the transition into waiting within this call.
        if (!wasWaiting && waiting) { scriptWaited = true; }
        return isFinished();
    }

    public final void finish()
    {
        log("COMPLETED");
    }

    public final boolean isFinished()
    {
        // A script paused on its final instruction's wait is not finished until that wait clears.
        return pc >= code.length && !waiting;
    }

    public final void onBuildStarted(int rideId, int size) {
        // Only clears a bit; waiting itself is reset by the next advance once all flags are zero.
        if ((waitFlags & 0x0100) != 0 && waitParam == rideId)
        {
            clearFlag(0x0100);
        }
        // waitParam -2 accepts any size; otherwise the reported size must equal it.
        if ((waitFlags & 0x10000) != 0 && (waitParam == -2 || size == waitParam))
        {
            clearFlag(0x10000);
        }
    }

    public final void onShopBuildStarted(int shopId, int size) {
        // Mirrors onBuildStarted for shop builds, using bits 0x200 and 0x20000.
        if ((waitFlags & 0x0200) != 0 && waitParam == shopId)
        {
            clearFlag(0x0200);
        }
        if ((waitFlags & 0x20000) != 0 && (waitParam == -2 || size == waitParam))
        {
            clearFlag(0x20000);
        }
    }

    public final void dismissArrow()
    {
        // When no arrow wait is set, the dismissal is remembered so a later opcode 51 is satisfied
        // on the next advance.
        if (!hasFlag(0x2000))
        {
            arrowPending = true;
        }
        clearFlag(0x2000);
    }
}
