/*
 * QuestManager holds the quest catalogue loaded from an archive int array (allQuests) and the
 * subset currently active (activeQuests). It moves quests through activation, completion with
 * rewards, and deactivation. The dispatch and lifecycle methods pass game events on to every
 * active quest. updateQuests is a time-sliced per-frame pass that checks quests for completion and
 * then activates the next pending one. flushStateUpdates batches changed quest states into one
 * server job. loadQuests creates both lists outside the tutorial and shutdown drops them, so the
 * other methods need loadQuests to have run first.
 */
package xlarge.dk.progressivemedia.skeleton.particle;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.skeleton.GameLog;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.LogEntry;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.dialogs.ItemDetailDialog;
import xlarge.dk.progressivemedia.skeleton.entity2.Queue;
import xlarge.dk.progressivemedia.skeleton.entity2.Sign;
import xlarge.dk.progressivemedia.skeleton.entity2.Track;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.invite.FriendListScreen;
import xlarge.dk.progressivemedia.skeleton.invite.MainMenuScreen;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.requests.ParkService;
import xlarge.dk.progressivemedia.skeleton.requests.QuestStartRequest;
import xlarge.dk.progressivemedia.skeleton.requests.SaveRecord;
import xlarge.dk.progressivemedia.skeleton.requests.SetQuestStateJob;
import xlarge.dk.progressivemedia.skeleton.territory.QueueRide;
import xlarge.dk.progressivemedia.skeleton.territory.ShopBuilding;
import xlarge.dk.progressivemedia.skeleton.tutorial.ScriptManager;
import xlarge.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import xlarge.dk.progressivemedia.skeleton.widget.Widget;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;
import xlarge.dk.progressivemedia.skeleton.entity2.Ride;

public final class QuestManager {

    /**
     * Every quest parsed by loadQuests; findQuestById and activateFirstPending search it.
     */
    private static ObjectList allQuests;
    /**
     * Quests that were activated and not yet deactivated; flag 2 is set on entry and cleared on
     * exit.
     */
    public static ObjectList activeQuests;
    /**
     * Frame time added up since the last finished round; a value above 10000 forces a full pass in
     * updateQuests.
     */
    private static int updateTimer = 0;

    /**
     * Returns null while the tutorial runs. Otherwise it builds a fresh quest, initialises it from
     * id and activates it at stage 1, passing start through as forceHide.
     */
    public static Quest createQuest(int id, boolean start) {
        Quest quest;
        if (!TutorialScript.tutorialActive) {
            quest = new Quest(-1);
            quest.init(id);
            activateQuestAtStage(quest, start, (byte) 1);
        } else {
            quest = null;
        }
        return quest;
    }

    public static Widget activateQuest(Quest quest, boolean forceHide) {
        return activateQuestAtStage(quest, forceHide, (byte) 1);
    }

    /**
     * There are three outcomes. An awaiting quest can only be raised to a higher stage, a quest in
     * state 3 is refused, and any other quest is pushed onto activeQuests. The return value is the
     * detail dialog, or null when none was shown.
     */
    public static Widget activateQuestAtStage(Quest quest, boolean forceHide, byte state) {
        GameLog.log(new LogEntry(262144L, "ACTIVATED:" + quest.getDescription()));
        ItemDetailDialog dialog = null;
        if (quest.isAwaiting()) {
            // Stages only move forward: an awaiting quest at stage 1 asked for stage 4 moves to 4,
            // and a request for stage 1 or lower just logs.
            if (state > quest.getState()) {
                GameLog.log(new LogEntry(262144L, "Updating active quest's state to:" + Quest.stateNames[state] + " for " + quest.getDescription()));
                quest.setState(state);
                return dialog;
            }
            GameLog.log(new LogEntry(262144L, "Trying to activate an already active quest:" + quest.getDescription()));
            return dialog;
        } else if (quest.getState() == 3) {
            GameLog.log(new LogEntry(262144L, "Trying to activate a completed quest:" + quest.getDescription()));
            return dialog;
        } else {
            activeQuests.push(quest);
            quest.setState(state);
            // Flag 2 marks membership in activeQuests. On a hidden activation, clearing flag 64
            // leaves this quest out of the next flushStateUpdates unless something sets the flag
            // again.
            quest.addFlags(2);
            if (forceHide) {
                quest.clearFlags(64);
            }
            if (!forceHide) {
                // Stages 1 and 4 count as a start. A quest with a slot sends a start request, a
                // quest with a mode runs its script, and a shown, unresolved, unlocked quest opens
                // its detail dialog.
                if (state == 1 || state == 4) {
                    if (quest.slot != -1) {
                        int slot = quest.slot;
                        ParkService sessionState = TaskQueue.getSessionState();
                        // The server request carries the slot as a decimal string.
                        String str = slot + "";
                        AsyncTask2 asyncTask2 = new AsyncTask2();
                        QuestStartRequest jobQuestStart = new QuestStartRequest(sessionState, str);
                        asyncTask2.setExecutor(jobQuestStart);
                        TaskQueue.enqueue("StartQuests", asyncTask2, jobQuestStart);
                    }
                    if (quest.mode != -1) {
                        runScriptById(quest, quest.mode);
                    }
                    if (quest.isVisible() && !quest.isResolved() && !quest.isLocked()) {
                        dialog = GameState.showItemDetail(quest, true);
                    }
                }
                // Running quests join the FriendListScreen queue, and the updated online count is
                // passed to HUD page 0.
                if (quest.isRunning()) {
                    FriendListScreen.queueAdd(quest);
                    MainMenuScreen menuScreen = (MainMenuScreen) GameHud.getPage(0);
                    GameHud.getPage(6);
                    menuScreen.onInput(FriendListScreen.countOnline());
                }
                refreshHud();
            }
            return dialog;
        }
    }

    /**
     * Looks up the park script for id and launches it through runScript.
     */
    private static TutorialScript runScriptById(Quest quest, int id) {
        TutorialScript script = TutorialScript.forPark(id, -1);
        return runScript(quest, script);
    }

    private static TutorialScript runScript(Quest player, TutorialScript script) {
        GameLog.log(new LogEntry(262144L, "QUEST:" + player.getDescription() + " STARTING SCRIPT:" + script.scriptId));
        ScriptManager.launch(script);
        return script;
    }

    /**
     * Acts only when ParkSession.playerName is null. Each quest is released, then both lists are
     * set to null, so isLoaded turns false and other methods need loadQuests again.
     */
    public static void shutdown() {
        if (ParkSession.playerName == null) {
            for (int i = 0; i < allQuests.size(); i++) {
                ((Quest) allQuests.get(i)).release();
                allQuests.set(i, null);
            }
            allQuests.clear();
            activeQuests.clear();
            allQuests = null;
            activeQuests = null;
        }
    }

    /**
     * Each dispatch method below passes one event to every active quest in list order.
     */
    public static void dispatchIntEvent(int index) {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onLevelReached(index);
        }
    }

    public static void dispatchEvent(Ride event) {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onSpecialAdded(event);
        }
    }

    /**
     * Only queueRide reaches the quests; event is not passed on.
     */
    public static void dispatchEventWithData(Ride event, QueueRide queueRide) {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onRideAdded(queueRide);
        }
    }

    public static void dispatchFEvent(Track track) {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onSpecialAddedAlt(track);
        }
    }

    /**
     * Only shopBuilding reaches the quests; track is not passed on.
     */
    public static void dispatchFEventWithData(Track track, ShopBuilding shopBuilding) {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onEventAdded(shopBuilding);
        }
    }

    public static void dispatchGEvent(Queue queue) {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onItemUsed(queue);
        }
    }

    public static void dispatchHEvent(Sign sign) {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onThirdBuilt(sign);
        }
    }

    /**
     * For each quest in turn, the old sign is removed before the new one is counted, and rule 43
     * is bumped after both.
     */
    public static void replaceHEventHandlers(Sign sign, Sign sign2) {
        for (int i = 0; i < activeQuests.size(); i++) {
            Quest quest = (Quest) activeQuests.get(i);
            quest.onItemRemoved(sign);
            quest.onThirdBuilt(sign2);
            quest.bumpRule43();
        }
    }

    /**
     * Takes the quest off the friend list queue if it is running and out of activeQuests, clears
     * its active flag, and refreshes the HUD.
     */
    public static void deactivateQuest(Quest quest) {
        GameLog.log(new LogEntry(262144L, "DEACTIVATED:" + quest.describe(true)));
        if (quest.isRunning()) {
            FriendListScreen.queueRemove(quest);
        }
        activeQuests.removeAt(activeQuests.indexOf(quest));
        quest.clearFlags(2);
        refreshHud();
    }

    public static void loadQuests(boolean autoActivate) {
        if (!TutorialScript.tutorialActive) {
            int[] data = ArchiveReader.readIntArray((short) -10411);
            int count = data[0];
            allQuests = new ObjectList();
            activeQuests = new ObjectList();
            // Each quest record starts with its id, followed by the data it parses itself
            int offset = 1;
            for (int i = 0; i < count; i++) {
                Quest quest = new Quest(data[offset]);
                // parseFrom returns where the next record begins. With count 2, the first id is
                // data[1] and parsing starts at 2; if it returns 7, the next id is data[7].
                offset = quest.parseFrom(data, offset + 1);
                allQuests.push(quest);
                // Resolved quests are activated as they load, so allQuests is still partly filled
                // while activateQuestAtStage runs.
                if (autoActivate && quest.isResolved()) {
                    activateQuestAtStage(quest, false, (byte) 1);
                }
            }
        }
    }

    /**
     * Records with id -1 are skipped, and ids are matched against quest slots. Ids with no
     * matching quest are ignored.
     */
    public static void applyRecords(SaveRecord[] records) {
        for (int i = 0; i < records.length; i++) {
            SaveRecord record = records[i];
            if (record.id != -1) {
                Quest quest = findQuestById(record.id);
                if (quest != null) {
                    quest.applySaveRecord(record);
                }
            }
        }
    }

    /**
     * Null gives null; otherwise a fresh quest copies the source's data.
     */
    public static Quest copyQuest(Quest source) {
        Quest copy;
        if (source == null) {
            copy = null;
        } else {
            copy = new Quest(-1);
            copy.copyFrom(source);
        }
        return copy;
    }

    public static void dispatchIntEventAlt(int index) {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).addToRule51(index);
        }
    }

    public static void dispatchEventAlt(Ride event) {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onFirstBuilt(event);
        }
    }

    public static void dispatchFEventAlt(Track track) {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).onSecondBuilt(track);
        }
    }

    /**
     * The argument is overwritten at once: a pass is forced only once updateTimer exceeds 10000.
     * The loop walks backwards, because completeIfFinished can remove the quest at i while lower
     * indexes stay valid.
     */
    public static void updateQuests(boolean doWork) {
        updateTimer = (int) (updateTimer + GameMain.frameDelta);
        doWork = updateTimer > 10000;
        long startTime = Clock.now();
        for (int i = activeQuests.size()-1; i >= 0; i--) {
            // Unless forced, the loop stops once 5 clock units have passed since the call began.
            // The check runs before each quest, so the first quest is normally still processed.
            if ((int) (Clock.now() - startTime) >= 5
                    && !doWork) {
                break;
            }
            Quest quest = (Quest) activeQuests.get(i);
            // Flag 32 marks a quest as checked in the current round, so a round can span frames.
            // With three quests, if time runs out after index 2, the next frame skips 2 and checks
            // 1 and 0.
            if (!quest.hasFlag(32) || doWork) {
                completeIfFinished(quest);
                quest.addFlags(32);
                // Reaching index 0 ends the round. All check marks are cleared, the park is
                // refreshed, the timer restarts and at most one pending quest is activated.
                if (i == 0) {
                    int j = 0;
                    while (j < activeQuests.size()) {
                        ((Quest) activeQuests.get(j)).setFlag(32, false);
                        j = j + 1;
                    }
                    ParkSession.refreshAll();
                    int updateTime = updateTimer;
                    updateTimer = 0;
                    activateFirstPending();
                    break;
                }
            }
        }
        // Runs on every call, even when the time budget stopped the loop early.
        flushStateUpdates();
    }

    public static boolean isLoaded() {
        return allQuests != null && activeQuests != null;
    }

    /**
     * Matches on slot, not on the id given to the constructor; the first match wins, and null
     * means none matched.
     */
    public static Quest findQuestById(int id) {
        Quest quest;
        int i = 0;
        while (i < allQuests.size()) {
            quest = (Quest) allQuests.get(i);
            if (quest.slot == id) {
                return quest;
            }
            i = i + 1;
        }
        quest = null;
        return quest;
    }

    public static void tickAll() {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).bumpRule12();
        }
    }

    /**
     * Returns true only when the quest reached state 3 and was deactivated here. The first block
     * runs a short script when update() reports progress outside the tutorial for a visible quest.
     */
    private static boolean completeIfFinished(Quest quest) {
        TutorialScript script;
        boolean hasCompleted = false;
        if (quest.update() && !TutorialScript.tutorialActive && quest.isVisible()) {
            short[] shortBuffer = new short[]{(short) 0, (short) 58, (short) quest.slot, (short) 35, (short) 13, (short) 68, (short) quest.slot};
            // With no zone, the buffer becomes a script of its own. Otherwise it is appended to
            // the zone's park script.
            if (quest.zoneId == -1) {
                script = TutorialScript.create(shortBuffer, quest.slot, 65536);
            } else {
                script = TutorialScript.forPark(quest.zoneId, -1);
                script.appendCode(shortBuffer);
            }
            runScript(quest, script);
            // The news item is posted only for resolved quests while the account state is 4.
            if (quest.isResolved() && StoreManager.getAccountState() == 4) {
                PMiPSP.PostNewsItem("themepark_news_achievement1", "USERNAME", PMiPSP.GetUsername(), "ACHIEVEMENT", StringTable.getString(quest.questId), null, null);
            }
        }
        if (quest.getState() == 3) {
            if (quest.isResolved()) {
                PMiPSP.EventTrophyUnlocked(StringTable.getString(quest.questId), Progression.getLevel());
            }
            if (quest.rewardId != -1) {
                runScriptById(quest, quest.rewardId);
            }
            // PROGRESS_MIN is reported as XP. With PROGRESS_MIN -5, addProgress(-5) and
            // modifyXp(-5) still run, but addXp does not.
            if (quest.PROGRESS_MIN != 0) {
                Progression.addProgress(quest.PROGRESS_MIN);
                PMiPSP.EventXPGained(quest.PROGRESS_MIN, "Quest complete " + quest.getDescription(), Progression.getLevel());
                TaskQueue.getSessionState().modifyXp(quest.PROGRESS_MIN);
                if (quest.PROGRESS_MIN > 0) {
                    Progression.addXp(quest.PROGRESS_MIN);
                }
            }
            // PROGRESS_MAX is reported as free credits and follows the same rule: negative amounts
            // are deducted, and addMoney runs only for positive amounts.
            if (quest.PROGRESS_MAX != 0) {
                Progression.addPointsOrDeduct(quest.PROGRESS_MAX, false);
                PMiPSP.EventEarnedFreeCredits(quest.PROGRESS_MAX, "Quest complete " + quest.getDescription());
                TaskQueue.getSessionState().modifyCash(null, quest.PROGRESS_MAX);
                if (quest.PROGRESS_MAX > 0) {
                    Progression.addMoney(quest.PROGRESS_MAX);
                }
            }
            // Deactivation comes last so the quest stays in activeQuests while rewards are given;
            // callers iterate backwards to allow this removal.
            deactivateQuest(quest);
            hasCompleted = true;
        }
        return hasCompleted;
    }

    /**
     * Each lifecycle method from here on bumps one numbered rule on every active quest.
     */
    public static void onPause() {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).bumpRule26();
        }
    }

    public static void onResume() {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).bumpRule48();
        }
    }

    public static void onSuspend() {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).bumpRule27();
        }
    }

    public static void onReload() {
        // Unlike the other lifecycle methods, this one tolerates an unloaded list and null
        // entries.
        if (activeQuests != null) {
            Quest player;
            int i = 0;
            while (i < activeQuests.size()) {
                player = (Quest) activeQuests.get(i);
                if (player != null) {
                    player.bumpRule41();
                }
                i = i + 1;
            }
        }
    }

    public static void onStart() {
        int i = 0;
        while (i < activeQuests.size()) {
            ((Quest) activeQuests.get(i)).bumpRule30();
            i = i + 1;
        }
    }

    public static void onStop() {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).bumpRule31();
        }
    }

    public static void onSave() {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).bumpRule36();
        }
    }

    public static void onRestore() {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).bumpRule37();
        }
    }

    public static void onReset() {
        int i = 0;
        while (i < activeQuests.size()) {
            ((Quest) activeQuests.get(i)).bumpRule34();
            i = i + 1;
        }
    }

    public static void onUnload() {
        for (int i = 0; i < activeQuests.size(); i++) {
            ((Quest) activeQuests.get(i)).bumpRule44();
        }
    }

    /**
     * Collects running quests from the end of activeQuests towards the start.
     */
    public static ObjectList getStartedQuests() {
        ObjectList objectList = new ObjectList();
        for (int i = activeQuests.size() - 1; i >= 0; i--) {
            Quest quest = (Quest) activeQuests.get(i);
            if (quest.isRunning()) {
                objectList.push(quest);
            }
        }
        return objectList;
    }

    /**
     * Searches the whole catalogue, not just the active quests.
     */
    public static ObjectList getVisibleQuests() {
        ObjectList objectList = new ObjectList();
        for (int i = 0; i < allQuests.size(); i++) {
            Quest quest = (Quest) allQuests.get(i);
            if (quest.isVisible() && quest.isResolved()) {
                objectList.push(quest);
            }
        }
        return objectList;
    }

    /**
     * Quests flagged 64 with a slot are sent as two parallel comma-separated strings: slots 4 and
     * 9 with states 1 and 3 give "4,9" and "1,3". Quests with slot -1 lose the flag without being
     * sent. Returns the number sent.
     */
    public static int flushStateUpdates() {

        int process = 0;
        String result = "";
        String str = "";
        for (int i = 0; i < allQuests.size(); i++) {
            Quest quest = (Quest) allQuests.get(i);
            if (quest.hasFlag(64)) {
                if (quest.slot != -1) {
                    if (process > 0) {
                        result = result + ",";
                        str = str + ",";
                    }
                    result = result + quest.slot;
                    str = str + quest.getState();
                    process = process + 1;
                }
                quest.clearFlags(64);
            }
        }
        if (process > 0) {
            GameLog.log(new LogEntry(262144L, "Quest states updated:" + process));
            ParkService sessionState = TaskQueue.getSessionState();
            TaskQueue.getSessionId();
            AsyncTask2 asyncTask2 = new AsyncTask2();
            SetQuestStateJob jobSetQuestState = new SetQuestStateJob(sessionState, result, str);
            asyncTask2.setExecutor(jobSetQuestState);
            TaskQueue.enqueue("UpdateQuestState", asyncTask2, jobSetQuestState, true);
        }
        return process;
    }

    /**
     * Activates one pending quest, then repeats full passes until a pass completes nothing. The
     * non-short-circuit | makes every quest get checked. One completion in the first pass gives a
     * return value of 2.
     */
    public static int processAllQuests() {
        int process = 0;
        activateFirstPending();
        boolean hasCompleted = true;
        while (hasCompleted) {
            hasCompleted = false;
            for (int i = activeQuests.size() - 1; i >= 0; i--) {
                hasCompleted = completeIfFinished((Quest) activeQuests.get(i)) | hasCompleted;
            }
            process = process + 1;
        }
        ParkSession.refreshAll();
        return process;
    }

    /**
     * Activates at stage 1 the first catalogue quest whose tryComplete() is true, at most one per
     * call, and returns it or null.
     */
    private static Quest activateFirstPending() {
        Quest quest;
        int i = 0;
        while (i < allQuests.size()) {
            quest = (Quest) allQuests.get(i);
            if (quest.tryComplete()) {
                activateQuestAtStage(quest, false, (byte) 1);
                return quest;
            }
            i = i + 1;
        }
        quest = null;
        return quest;
    }

    private static void refreshHud() {
        int sum = 0;
        for (int i = 0; i < activeQuests.size(); i++) {
            Quest quest = (Quest) activeQuests.get(i);
            if (quest.isVisible() && !quest.isSkipped() && !quest.isResolved()) {
                sum = sum + 1;
            }
        }
        GameHud.noOp();
    }
}
