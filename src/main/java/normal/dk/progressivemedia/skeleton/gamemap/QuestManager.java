/*
 * Holds every loaded quest objective and the subset that is active, and routes game events to the
 * active ones. load reads the quest table from a bundle. activateWithState and deactivate move
 * quests in and out of the active list, updating the quest list screen, the menu and the server as
 * they go. tick spreads completion checks over frames under a time budget, and completed quests
 * get their scripts queued and their rewards granted. saveStates uploads changed states in one
 * batched message; load must run before most other methods, and shutdown drops both lists.
 */
package normal.dk.progressivemedia.skeleton.gamemap;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.skeleton.GameLog;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.LogEntry;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.api.EntityRecord;
import normal.dk.progressivemedia.skeleton.api.MayhemClient;
import normal.dk.progressivemedia.skeleton.api.SetStateJob;
import normal.dk.progressivemedia.skeleton.api.StartQuest;
import normal.dk.progressivemedia.skeleton.button.MessageDialog;
import normal.dk.progressivemedia.skeleton.entity.Decoration;
import normal.dk.progressivemedia.skeleton.entity.Fountain;
import normal.dk.progressivemedia.skeleton.entity.RideItem;
import normal.dk.progressivemedia.skeleton.entity.Scenery;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.ai.RideBuilding;
import normal.dk.progressivemedia.skeleton.ai.ShopBuilding;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.dialog.ButtonMenuScreen;
import normal.dk.progressivemedia.skeleton.dialog.QuestListScreen;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.script.ScriptQueue;
import normal.dk.progressivemedia.skeleton.script.TutorialScript;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.util.StringTable;

public final class QuestManager {
    /**
     * Quests in play. Quests made by createAndActivate are added here but never to allQuests, so
     * findQuestById and saveStates do not see them.
     */
    public static ObjectList activeQuests;
    /**
     * Every quest read by load, in bundle order; findQuestById, saveStates and
     * activateFirstAvailable all scan it.
     */
    private static ObjectList allQuests;
    /**
     * Active game time summed by tick since the last full round of checks.
     */
    private static int idleTime;

    static {
        idleTime = 0;
    }

    /**
     * Returns null, with nothing activated, when TutorialScript.tutorialActive is set.
     */
    public static QuestObjective createAndActivate(int templateId, boolean silent) {
        QuestObjective result = null;
        if (!TutorialScript.tutorialActive) {
            // The quest is built with id -1 and filled from templateId, then activated
            // non-silently in state 1.
            result = new QuestObjective(-1);
            result.reset(templateId);
            QuestManager.activateWithState(result, silent, (byte)1);
        }
        return result;
    }

    public static MessageDialog activate(QuestObjective quest, boolean silent) {
        return QuestManager.activateWithState(quest, silent, (byte)1);
    }

    public static MessageDialog activateWithState(QuestObjective quest, boolean silent, byte assignState) {
        // Returns the icon popup when one is created, otherwise null. An active quest only has its
        // state raised, never lowered, and a completed quest in state 3 is left alone.
        MessageDialog result = null;
        GameLog.log(new LogEntry(262144L, "ACTIVATED:" + quest.getDescription()));
        if (quest.isActive()) {
            if (assignState > quest.getState()) {
                GameLog.log(new LogEntry(262144L, "Updating active quest's state to:" + QuestObjective.stateNames[assignState] + " for " + quest.getDescription()));
                quest.setState(assignState);
            } else {
                GameLog.log(new LogEntry(262144L, "Trying to activate an already active quest:" + quest.getDescription()));
            }
        } else if (quest.getState() == 3) {
            GameLog.log(new LogEntry(262144L, "Trying to activate a completed quest:" + quest.getDescription()));
        } else {
            activeQuests.add(quest);
            quest.setState(assignState);
            // Flag 2 is set when the quest joins activeQuests and cleared by deactivate when it
            // leaves.
            quest.addFlags(2);
            if (silent) {
                // Clearing flag 64 keeps this quest out of the next saveStates upload, which sends
                // only quests that carry that flag.
                quest.clearFlags(64);
            }
            if (!silent) {
                // Start effects happen only for states 1 and 4. The server is told about quests
                // with a server id, the script named by extraValue is queued when it is not -1,
                // and an icon popup is made for visible quests that are neither pending nor
                // repeatable.
                if (assignState == 1 || assignState == 4) {
                    if (quest.serverId != -1) {
                        MayhemClient client = TaskQueue.getSession();
                        String jsonBody = "" + quest.serverId;
                        StringResult callback = new StringResult();
                        StartQuest job = new StartQuest(client, jsonBody);
                        callback.setCallback(job);
                        TaskQueue.sendMessage("StartQuests", callback, job);
                    }
                    if (quest.extraValue != -1) {
                        QuestManager.runScriptById(quest, quest.extraValue);
                    }
                    if (quest.isVisible() && !quest.isPending() && !quest.isRepeatable()) {
                        result = PopupManager.createIconPopup(quest, true);
                    }
                }
                // Visible, incomplete quests are queued into the quest list, and page 0's shop
                // frame is set to the list's new active count.
                if (quest.isVisibleIncomplete()) {
                    QuestListScreen.queueAdd(quest);
                    ButtonMenuScreen shopPage = (ButtonMenuScreen)MenuScreen.getPage(0);
                    MenuScreen.getPage(6);
                    shopPage.setShopFrame(QuestListScreen.countActive());
                }
                QuestManager.refreshHud();
            }
        }
        return result;
    }

    private static TutorialScript runScriptById(QuestObjective quest, int scriptId) {
        // runScript logs the script and queues it, so it runs later from the script queue rather
        // than here.
        TutorialScript script = TutorialScript.createForId(scriptId, -1);
        return QuestManager.runScript(quest, script);
    }

    private static TutorialScript runScript(QuestObjective quest, TutorialScript script) {
        GameLog.log(new LogEntry(262144L, "QUEST:" + quest.getDescription() + " STARTING SCRIPT:" + script.scriptId));
        ScriptQueue.add(script);
        return script;
    }

    public static void shutdown() {
        // Does nothing while GameConfig.pendingFlow is set. Afterwards both lists are null, so
        // hasQuests turns false and load must run again before any method that walks them.
        if (GameConfig.pendingFlow == null) {
            for (int i = 0; i < allQuests.size(); ++i) {
                ((QuestObjective)allQuests.get(i)).clear();
                allQuests.set(i, null);
            }
            allQuests.clear();
            activeQuests.clear();
            allQuests = null;
            activeQuests = null;
        }
    }

    /**
     * Each notify method passes one game event to every active quest in list order, and each
     * expects load to have run.
     */
    public static void notifyObjective(int value) {
        for (int i = 0; i < activeQuests.size(); ++i) {
            QuestObjective quest = (QuestObjective)activeQuests.get(i);
            quest.onLevelReached(value);
        }
    }

    public static void notifyEventA(RideItem item) {
        for (int i = 0; i < activeQuests.size(); ++i) {
            QuestObjective quest = (QuestObjective)activeQuests.get(i);
            quest.onFirstKindUpdated(item);
        }
    }

    public static void notifyEventB(RideItem item, RideBuilding ride) {
        for (int i = 0; i < activeQuests.size(); ++i) {
            QuestObjective quest = (QuestObjective)activeQuests.get(i);
            quest.onRideUnitChanged(ride);
        }
    }

    public static void notifyEventC(Fountain fountain) {
        for (int i = 0; i < activeQuests.size(); ++i) {
            QuestObjective quest = (QuestObjective)activeQuests.get(i);
            quest.onSecondKindUpdated(fountain);
        }
    }

    public static void notifyEventD(Fountain fountain, ShopBuilding shop) {
        for (int i = 0; i < activeQuests.size(); ++i) {
            QuestObjective quest = (QuestObjective)activeQuests.get(i);
            quest.onOtherUnitChanged(shop);
        }
    }

    public static void notifyEventE(Scenery scenery) {
        for (int i = 0; i < activeQuests.size(); ++i) {
            QuestObjective quest = (QuestObjective)activeQuests.get(i);
            quest.onThirdKindAdded(scenery);
        }
    }

    public static void notifyEventF(Decoration decoration) {
        for (int i = 0; i < activeQuests.size(); ++i) {
            QuestObjective quest = (QuestObjective)activeQuests.get(i);
            quest.onFourthKindAdded(decoration);
        }
    }

    /**
     * Each quest sees the old decoration removed before the new one is added, then gets
     * bumpType43.
     */
    public static void replaceEvent(Decoration oldDecor, Decoration newDecor) {
        for (int i = 0; i < activeQuests.size(); ++i) {
            QuestObjective quest = (QuestObjective)activeQuests.get(i);
            quest.onFourthKindRemoved(oldDecor);
            quest.onFourthKindAdded(newDecor);
            quest.bumpType43();
        }
    }

    /**
     * Expects the quest to be in activeQuests. It leaves the quest list screen if it was shown
     * there but stays in allQuests, so a later tryActivate can bring it back.
     */
    public static void deactivate(QuestObjective quest) {
        GameLog.log(new LogEntry(262144L, "DEACTIVATED:" + quest.describe(true)));
        if (quest.isVisibleIncomplete()) {
            QuestListScreen.queueRemove(quest);
        }
        int index = activeQuests.indexOf(quest);
        activeQuests.removeAt(index);
        quest.clearFlags(2);
        QuestManager.refreshHud();
    }

    /**
     * Does nothing while the tutorial runs. The bundle holds a quest count, then for each quest
     * its id and the fields QuestObjective.load reads, which returns the position of the next
     * record. With startPending, pending quests are activated at once, non-silently, in state 1.
     */
    public static void load(boolean startPending) {
        if (!TutorialScript.tutorialActive) {
            int[] data = BundleReader.readInts((short)-10411);
            int pos = 0;
            int count = data[pos++];
            allQuests = new ObjectList();
            activeQuests = new ObjectList();
            for (int request = 0; request < count; ++request) {
                QuestObjective quest = new QuestObjective(data[pos++]);
                pos = quest.load(data, pos);
                allQuests.add(quest);
                if (!startPending || !quest.isPending()) continue;
                QuestManager.activateWithState(quest, false, (byte)1);
            }
        }
    }

    public static void applyUpdates(EntityRecord[] updates) {
        for (int i = 0; i < updates.length; ++i) {
            EntityRecord record = updates[i];
            // Records with id -1, or with no matching loaded quest, are skipped.
            if (record.id == -1) continue;
            QuestObjective quest = QuestManager.findQuestById(record.id);
            if (quest == null) continue;
            quest.applyServerState(record);
        }
    }

    /**
     * Returns null for null; otherwise returns a new quest with id -1 filled by copyFrom, which is
     * added to neither list.
     */
    public static QuestObjective copyQuest(QuestObjective source) {
        QuestObjective result = null;
        if (source == null) {
            result = null;
        } else {
            result = new QuestObjective(-1);
            result.copyFrom(source);
        }
        return result;
    }

    public static void notifyStateA(int progressAmount) {
        for (int i = 0; i < activeQuests.size(); ++i) {
            QuestObjective quest = (QuestObjective)activeQuests.get(i);
            quest.addProgress(progressAmount);
        }
    }

    public static void notifyStateB(RideItem item) {
        for (int i = 0; i < activeQuests.size(); ++i) {
            QuestObjective quest = (QuestObjective)activeQuests.get(i);
            quest.onFirstKindAdded(item);
        }
    }

    public static void notifyStateC(Fountain fountain) {
        for (int i = 0; i < activeQuests.size(); ++i) {
            QuestObjective quest = (QuestObjective)activeQuests.get(i);
            quest.onSecondKindAdded(fountain);
        }
    }

    public static void resetAll() {
        for (int i = 0; i < activeQuests.size(); ++i) {
            QuestObjective quest = (QuestObjective)activeQuests.get(i);
            quest.bumpType12();
        }
    }

    /**
     * Linear search of allQuests by serverId that returns the first match, or null.
     */
    public static QuestObjective findQuestById(int serverId) {
        for (int i = 0; i < allQuests.size(); ++i) {
            QuestObjective q = (QuestObjective)allQuests.get(i);
            if (q.serverId != serverId) continue;
            return q;
        }
        return null;
    }

    /**
     * Starts the quest's completion script when its update reports so, and once the quest
     * is in state 3 grants its rewards and deactivates it. Returns true in that case.
     */
    private static boolean completeIfDone(QuestObjective quest) {
        boolean completed = false;
        if (quest.update() && !TutorialScript.tutorialActive && quest.isVisible()) {
            // The generated script carries the quest's serverId. For a quest with a groupId, it is
            // appended to that group's script; otherwise it runs alone.
            short[] scriptCode = new short[]{0, 58, (short)quest.serverId, 35, 13, 68, (short)quest.serverId};
            TutorialScript script;
            if (quest.groupId == -1) {
                script = TutorialScript.create(scriptCode, quest.serverId, 65536);
            } else {
                script = TutorialScript.createForId(quest.groupId, -1);
                script.appendCode(scriptCode);
            }
            QuestManager.runScript(quest, script);
            // The news post needs a pending quest and account state 4.
            if (quest.isPending() && StoreManager.getAccountState() == 4) {
                PMiPSP.PostNewsItem("themepark_news_achievement1", "USERNAME", PMiPSP.GetUsername(), "ACHIEVEMENT", StringTable.getString(quest.questId), null, null);
            }
        }
        if (quest.getState() == 3) {
            completed = true;
            if (quest.isPending()) {
                PMiPSP.EventTrophyUnlocked(StringTable.getString(quest.questId), GameProgress.getLevel());
            }
            if (quest.regionId != -1) {
                QuestManager.runScriptById(quest, quest.regionId);
            }
            // The xp reward is recorded in progress and on the server for any non-zero value, but
            // addXp adds it locally only when it is positive; the cash reward below follows the
            // same pattern.
            if (quest.targetCount != 0) {
                GameProgress.addProgress(quest.targetCount);
                PMiPSP.EventXPGained(quest.targetCount, "Quest complete " + quest.getDescription(), GameProgress.getLevel());
                MayhemClient client = TaskQueue.getSession();
                client.modifyXp(quest.targetCount);
                if (quest.targetCount > 0) {
                    GameProgress.addXp(quest.targetCount);
                }
            }
            if (quest.rewardValue != 0) {
                GameProgress.awardCash(quest.rewardValue, false);
                PMiPSP.EventEarnedFreeCredits(quest.rewardValue, "Quest complete " + quest.getDescription());
                MayhemClient client = TaskQueue.getSession();
                client.modifyCash((String) null, quest.rewardValue);
                if (quest.rewardValue > 0) {
                    GameProgress.addMoney(quest.rewardValue);
                }
            }
            // This removes the quest from activeQuests, so callers walking that list must allow
            // for the removal.
            QuestManager.deactivate(quest);
        }
        return completed;
    }

    /**
     * Checks active quests for completion in rounds spread over frames. Each call walks from the
     * end of the list, skips quests already flagged 32 this round, and stops once the budget is
     * spent; reaching index 0 ends the round. For example, with four active quests and room for
     * two checks per call, the first call checks 3 and 2, and the next skips those and checks 1
     * and 0.
     */
    public static void tick(boolean forceAll) {
        idleTime = (int)((float)idleTime + GameMain.activeDelta);
        // after more than 10 seconds every quest is checked regardless of the 5 ms budget
        boolean bypassIdle = idleTime > 10000;
        long tickStart = Logger.currentTime();
        // Walking backwards lets completeIfDone remove the current quest without shifting any
        // quest still waiting to be checked.
        for (int i = activeQuests.size() - 1; i >= 0; --i) {
            long elapsed = Logger.currentTime() - tickStart;
            if (!bypassIdle && (int)elapsed >= 5) break;
            QuestObjective quest = (QuestObjective)activeQuests.get(i);
            if (quest.hasFlag(32) && !bypassIdle) continue;
            QuestManager.completeIfDone(quest);
            quest.addFlags(32);
            // At the end of a round, the flags are cleared for the next round, state is committed,
            // the idle clock restarts and at most one new quest is activated.
            if (i != 0) continue;
            for (int j = 0; j < activeQuests.size(); ++j) {
                ((QuestObjective)activeQuests.get(j)).setFlag(32, false);
            }
            GameConfig.commitState();
            idleTime = 0;
            QuestManager.activateFirstAvailable();
            break;
        }
        // Runs on every call, whether or not a round finished.
        QuestManager.saveStates();
    }

    public static boolean hasQuests() {
        // True once load has created both lists, until shutdown drops them.
        return allQuests != null && activeQuests != null;
    }

    /**
     * Returns a new list of the visible, incomplete active quests, in reverse order of
     * activeQuests.
     */
    public static ObjectList getVisibleQuests() {
        ObjectList result = new ObjectList();
        for (int i = activeQuests.size() - 1; i >= 0; --i) {
            QuestObjective quest = (QuestObjective)activeQuests.get(i);
            if (!quest.isVisibleIncomplete()) continue;
            result.add(quest);
        }
        return result;
    }

    /**
     * Goes by the code rather than the name: it scans all loaded quests, active or not, and
     * returns those that are both visible and pending, in load order.
     */
    public static ObjectList getActiveQuests() {
        ObjectList result = new ObjectList();
        for (int i = 0; i < allQuests.size(); ++i) {
            QuestObjective quest = (QuestObjective)allQuests.get(i);
            if (!quest.isVisible() || !quest.isPending()) continue;
            result.add(quest);
        }
        return result;
    }

    /**
     * Gathers every quest flagged 64 that has a server id into two matching comma-separated lists
     * and sends them in one forced UpdateQuestState message. For example, quest 12 in state 1 and
     * quest 40 in state 3 give "12,40" and "1,3". Flag 64 is cleared on every flagged quest, with
     * or without a server id, and the method returns the number sent; with zero, nothing is sent.
     */
    public static int saveStates() {
        String idsCsv = "";
        String statesCsv = "";
        int countUnused = 0;
        for (int i = 0; i < allQuests.size(); ++i) {
            QuestObjective quest = (QuestObjective)allQuests.get(i);
            if (!quest.hasFlag(64)) continue;
            if (quest.serverId != -1) {
                // A comma goes before every entry except the first.
                if (countUnused > 0) {
                    idsCsv = idsCsv + ",";
                    statesCsv = statesCsv + ",";
                }
                idsCsv = idsCsv + quest.serverId;
                statesCsv = statesCsv + quest.getState();
                ++countUnused;
            }
            quest.clearFlags(64);
        }
        if (countUnused > 0) {
            GameLog.log(new LogEntry(262144L, "Quest states updated:" + countUnused));
            MayhemClient client = TaskQueue.getSession();
            TaskQueue.getSessionState();
            StringResult callback = new StringResult();
            SetStateJob job = new SetStateJob(client, idsCsv, statesCsv);
            callback.setCallback(job);
            TaskQueue.sendMessageWithForce("UpdateQuestState", callback, job, true);
        }
        return countUnused;
    }

    /**
     * Runs completion checks over all active quests, with no time budget, pass after pass until
     * one pass completes nothing, then commits state. Returns the number of passes, which is at
     * least 1; completions on the first pass only give 2.
     */
    public static int finishAll() {
        QuestManager.activateFirstAvailable();
        boolean anyCompleted;
        int iterations = 0;
        do {
            anyCompleted = false;
            for (int i = activeQuests.size() - 1; i >= 0; --i) {
                QuestObjective quest = (QuestObjective)activeQuests.get(i);
                // The call comes first so that it runs for every quest; the other way round, the
                // || would skip the remaining quests once one had completed.
                anyCompleted = QuestManager.completeIfDone(quest) || anyCompleted;
            }
            ++iterations;
        } while (anyCompleted);
        GameConfig.commitState();
        return iterations;
    }

    /**
     * Activates at most one quest per call, the first in load order whose tryActivate reports
     * true, and returns it, or null if there is none.
     */
    private static QuestObjective activateFirstAvailable() {
        for (int i = 0; i < allQuests.size(); ++i) {
            QuestObjective quest = (QuestObjective)allQuests.get(i);
            if (!quest.tryActivate()) continue;
            QuestManager.activateWithState(quest, false, (byte)1);
            return quest;
        }
        return null;
    }

    /**
     * Refreshes the menu screens through MenuScreen.onShow after the set of active quests changes.
     */
    private static void refreshHud() {
        int activeOpenCount = 0;
        for (int i = 0; i < activeQuests.size(); ++i) {
            QuestObjective quest = (QuestObjective)activeQuests.get(i);
            if (!quest.isVisible() || quest.isAvailable() || quest.isPending()) continue;
            ++activeOpenCount;
        }
        MenuScreen.onShow();
    }

    /**
     * Each lifecycle hook passes its event to every active quest as a bump call; all of them
     * except onUpdate expect load to have run.
     */
    public static void onRestart() {
        for (int i = 0; i < activeQuests.size(); ++i) {
            QuestObjective quest = (QuestObjective)activeQuests.get(i);
            quest.bumpType26();
        }
    }

    public static void onPause() {
        for (int i = 0; i < activeQuests.size(); ++i) {
            QuestObjective quest = (QuestObjective)activeQuests.get(i);
            quest.bumpType48();
        }
    }

    public static void onResume() {
        for (int i = 0; i < activeQuests.size(); ++i) {
            QuestObjective quest = (QuestObjective)activeQuests.get(i);
            quest.bumpType27();
        }
    }

    /**
     * Unlike the other hooks, this one does nothing before load or after shutdown, and it skips
     * null entries.
     */
    public static void onUpdate() {
        if (activeQuests != null) {
            for (int i = 0; i < activeQuests.size(); ++i) {
                QuestObjective quest = (QuestObjective)activeQuests.get(i);
                if (quest == null) continue;
                quest.bumpType41();
            }
        }
    }

    public static void onDraw() {
        for (int i = 0; i < activeQuests.size(); ++i) {
            QuestObjective quest = (QuestObjective)activeQuests.get(i);
            quest.bumpType30();
        }
    }

    public static void onEnter() {
        for (int i = 0; i < activeQuests.size(); ++i) {
            QuestObjective quest = (QuestObjective)activeQuests.get(i);
            quest.bumpType31();
        }
    }

    public static void onExit() {
        for (int i = 0; i < activeQuests.size(); ++i) {
            QuestObjective quest = (QuestObjective)activeQuests.get(i);
            quest.bumpType36();
        }
    }

    public static void onReset() {
        for (int i = 0; i < activeQuests.size(); ++i) {
            QuestObjective quest = (QuestObjective)activeQuests.get(i);
            quest.bumpType37();
        }
    }

    public static void onTick() {
        for (int i = 0; i < activeQuests.size(); ++i) {
            QuestObjective quest = (QuestObjective)activeQuests.get(i);
            quest.bumpType34();
        }
    }

    public static void onEvent() {
        for (int i = 0; i < activeQuests.size(); ++i) {
            QuestObjective quest = (QuestObjective)activeQuests.get(i);
            quest.bumpType44();
        }
    }
}
