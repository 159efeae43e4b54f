/*
 * Keeps the quest catalogue parsed by init, plus the active subset, and drives each quest through
 * its life. activateQuestState puts a quest in the active list and, unless silent, starts it on
 * the server, runs its script and updates the UI. tick checks active quests for completion within
 * a time budget; completeQuest pays rewards and deactivates finished ones, and findNextQuest
 * activates the next eligible one. The many dispatch and report methods pass game events to every
 * active quest. Quests carrying flag 64 are batched to the server by saveQuestStates, which tick
 * calls every time.
 */
package large.dk.progressivemedia.skeleton.game;

import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.skeleton.GameLog;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.LogEntry;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.attraction.BuildingData;
import large.dk.progressivemedia.skeleton.attraction.Gate;
import large.dk.progressivemedia.skeleton.attraction.Path;
import large.dk.progressivemedia.skeleton.attraction.Stall;
import large.dk.progressivemedia.skeleton.building.CarouselRide;
import large.dk.progressivemedia.skeleton.building.ShopTile;
import large.dk.progressivemedia.skeleton.button.DialogView;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.dialogs.DetailDialog;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.menu.FriendsListScreen;
import large.dk.progressivemedia.skeleton.menu.MainMenuScreen;
import large.dk.progressivemedia.skeleton.requests.MayhemClient;
import large.dk.progressivemedia.skeleton.requests.QuestStateRequest;
import large.dk.progressivemedia.skeleton.requests.SlotLayout;
import large.dk.progressivemedia.skeleton.requests.StartQuestTask;
import large.dk.progressivemedia.skeleton.tutorial.ActionScheduler;
import large.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import large.dk.progressivemedia.util.StringTable;

public final class QuestManager {
	/**
	 * Null before init, and again after dispose. isReady checks that both lists exist.
	 */
	private static ObjectList allQuests;
	public static ObjectList activeQuests;
	/**
	 * Sums effectiveDelta across ticks. Above 10000 it forces a full round that ignores the time
	 * budget.
	 */
	private static int tickCounter;

	/**
	 * Returns null while the tutorial runs. Otherwise the quest is activated non-silently with
	 * state 1.
	 */
	public static Quest createQuest(final int questId, final boolean silent) {
		Quest quest = null;
		if (!TutorialScript.tutorialOn) {
			quest = new Quest(-1);
			quest.reset(questId);
			activateQuestState(quest, silent, (byte) 1);
		}
		return quest;
	}

	public static DialogView activateQuest(final Quest quest, final boolean silent) {
		return activateQuestState(quest, silent, (byte) 1);
	}

	/**
	 * Takes one of three paths. If isDone is true the quest is treated as already active, and its
	 * state only rises (for example 1 to 4, never 4 to 1). State 3 is refused. Otherwise the quest
	 * joins activeQuests.
	 */
	public static DialogView activateQuestState(final Quest quest, final boolean silent, final byte state) {
		DetailDialog detailDialog = null;
		GameLog.log(new LogEntry(262144L, "ACTIVATED:" + quest.getDescription()));
		if (quest.isDone()) {
			if (state > quest.getState()) {
				GameLog.log(new LogEntry(262144L, "Updating active quest's state to:" + Quest.STATE_NAMES[state] + " for " + quest.getDescription()));
				quest.setState(state);
			} else {
				GameLog.log(new LogEntry(262144L, "Trying to activate an already active quest:" + quest.getDescription()));
			}
		} else if (quest.getState() == 3) {
			GameLog.log(new LogEntry(262144L, "Trying to activate a completed quest:" + quest.getDescription()));
		} else {
			// Flag 2 marks membership in activeQuests, and deactivateQuest clears it.
			activeQuests.push(quest);
			quest.setState(state);
			quest.setFlags(2);
			// A silent activation clears flag 64, so saveQuestStates does not report it. It also
			// skips all the server, script and UI work below.
			if (silent) {
				quest.clearFlags(64);
			}
			if (!silent) {
				if (state == 1 || state == 4) {
					// A quest id of -1 means no server quest exists, so no StartQuests request is
					// queued.
					if (quest.questId != -1) {
						MayhemClient session = ScriptQueue.getSession();
						final String pid = "" + quest.questId;
						StringResult sr = new StringResult();
						StartQuestTask startQuestTask = new StartQuestTask(session, pid);
						sr.setCallback(startQuestTask);
						ScriptQueue.enqueue("StartQuests", sr, startQuestTask);
					}
					// extra holds a script id, and -1 means there is none to run.
					if (quest.extra != -1) {
						runScriptById(quest, quest.extra);
					}
					if (quest.isActive() && !quest.isCompleted() && !quest.isForceVisible()) {
						detailDialog = DialogQueue.showSprite(quest, true);
					}
				} else {
					detailDialog = null;
				}
				// Adds the quest to the friends list panel and selects the entry at the current
				// active count in the main menu panel.
				if (quest.isActiveIncomplete()) {
					FriendsListScreen.requestAdd(quest);
					MainMenuScreen mainMenuScreen = (MainMenuScreen) GameScreen.panelAt(0);
					GameScreen.panelAt(6);
					mainMenuScreen.selectItem(FriendsListScreen.countActive());
				}
				updateQuestCounts();
			}
		}
		return detailDialog;
	}

	private static TutorialScript runScriptById(final Quest quest, final int scriptID) {
		return runScript(quest, TutorialScript.createFor(scriptID, -1));
	}

	private static TutorialScript runScript(final Quest quest, final TutorialScript tutorialScript) {
		GameLog.log(new LogEntry(262144L, "QUEST:" + quest.getDescription() + " STARTING SCRIPT:" + tutorialScript.scriptId));
		ActionScheduler.addJob(tutorialScript);
		return tutorialScript;
	}

	/**
	 * Runs only with no username set, so the catalogue is kept while a user is present. Afterwards
	 * isReady is false, and the loops over activeQuests would fail until init runs again.
	 */
	public static void dispose() {
		if (StateInGame.username == null) {
			for (int i = 0; i < allQuests.size(); ++i) {
				((Quest) allQuests.get(i)).clearRules();
				allQuests.set(i, null);
			}
			allQuests.clear();
			activeQuests.clear();
			allQuests = null;
			activeQuests = null;
		}
	}

	public static void dispatchIntEvent(final int credits) {
		for (int i = 0; i < activeQuests.size(); ++i) {
			((Quest) activeQuests.get(i)).addCredits(credits);
		}
	}

	public static void dispatchEventE(final BuildingData buildingData) {
		for (int i = 0; i < activeQuests.size(); ++i) {
			((Quest) activeQuests.get(i)).onBuildingEvent(buildingData);
		}
	}

	public static void dispatchEventEWithM(final BuildingData buildingData, final CarouselRide carouselRide) {
		for (int i = 0; i < activeQuests.size(); ++i) {
			((Quest) activeQuests.get(i)).onRideBuilt(carouselRide);
		}
	}

	public static void dispatchEventF(final Path path) {
		for (int i = 0; i < activeQuests.size(); ++i) {
			((Quest) activeQuests.get(i)).onUnitEvent(path);
		}
	}

	public static void dispatchEventFWithO(final Path path, final ShopTile shopTile) {
		for (int i = 0; i < activeQuests.size(); ++i) {
			((Quest) activeQuests.get(i)).onUnitChanged(shopTile);
		}
	}

	public static void dispatchEventG(final Stall stall) {
		for (int i = 0; i < activeQuests.size(); ++i) {
			((Quest) activeQuests.get(i)).onTechResearched(stall);
		}
	}

	public static void dispatchEventH(final Gate gate) {
		for (int i = 0; i < activeQuests.size(); ++i) {
			((Quest) activeQuests.get(i)).onAgentHired(gate);
		}
	}

	/**
	 * Per quest, the old gate is released before the new one is hired, then recordEvent43 runs.
	 */
	public static void replaceEventH(final Gate gate, final Gate gate2) {
		for (int i = 0; i < activeQuests.size(); ++i) {
			final Quest quest = (Quest) activeQuests.get(i);
			quest.onAgentReleased(gate);
			quest.onAgentHired(gate2);
			quest.recordEvent43();
		}
	}

	/**
	 * Expects the quest to be in activeQuests. It is removed by its index, then flag 2 is cleared
	 * and the counts are updated.
	 */
	public static void deactivateQuest(final Quest quest) {
		GameLog.log(new LogEntry(262144L, "DEACTIVATED:" + quest.describe(true)));
		if (quest.isActiveIncomplete()) {
			FriendsListScreen.requestRemove(quest);
		}
		final int index = activeQuests.indexOf(quest);
		activeQuests.removeAt(index);
		quest.clearFlags(2);
		updateQuestCounts();
	}

	/**
	 * Slots with index -1 are skipped, and ids with no matching quest are ignored.
	 */
	public static void applyServerStates(final SlotLayout[] array) {
		for (int i = 0; i < array.length; ++i) {
			final SlotLayout slotLayout = array[i];
			if (slotLayout.slotIndex != -1) {
				final Quest questById = findQuestById(slotLayout.slotIndex);
				if (questById != null) {
					questById.loadFromServer(slotLayout);
				}
			}
		}
	}

	/**
	 * Null passes through. Otherwise the copy starts as id -1 and takes the rest from copyFrom.
	 */
	public static Quest copyQuest(final Quest quest) {
		Quest quest2;
		if (quest == null) {
			quest2 = null;
		} else {
			quest2 = new Quest(-1);
			quest2.copyFrom(quest);
		}
		return quest2;
	}

	public static void reportIntEvent(final int credits) {
		for (int i = 0; i < activeQuests.size(); ++i) {
			((Quest) activeQuests.get(i)).addCredits(credits);
		}
	}

	public static void reportEventE(final BuildingData buildingData) {
		for (int i = 0; i < activeQuests.size(); ++i) {
			((Quest) activeQuests.get(i)).onBuildingBuilt(buildingData);
		}
	}

	public static void reportEventF(final Path path) {
		for (int i = 0; i < activeQuests.size(); ++i) {
			((Quest) activeQuests.get(i)).onUnitTrained(path);
		}
	}

	/**
	 * The array layout is [count, id, rules..., id, rules...]; parseRules returns the offset just
	 * past its rules. For example, the first quest reads its id at 1 and its rules from 2.
	 */
	public static void init(final boolean activateCompleted) {
		if (!TutorialScript.tutorialOn) {
			final int[] array = ResourceReader.readIntArray((short) -10411);
			final int questCount = array[0];
			allQuests = new ObjectList();
			activeQuests = new ObjectList();
			int offset = 1;
			for (int i = 0; i < questCount; ++i) {
				final Quest quest = new Quest(array[offset]);
				offset = quest.parseRules(array, offset + 1);
				allQuests.push(quest);
				// Quests already reporting isCompleted are reactivated non-silently, so their
				// server, script and UI steps run.
				if (activateCompleted && quest.isCompleted()) {
					activateQuestState(quest, false, (byte) 1);
				}
			}
		}
	}

	public static boolean isReady() {
		return allQuests != null && activeQuests != null;
	}

	/**
	 * Walks active quests from last to first. This order means a quest that completeQuest removes
	 * shifts only entries already visited.
	 */
	public static void tick(final boolean flag) {
		QuestManager.tickCounter = (int) (QuestManager.tickCounter + GameMain.effectiveDelta);
		final boolean forceAll = QuestManager.tickCounter > 10000;
		final int timeBudget = 5;
		final long timeMillis = LevelManager.now();
		int i = activeQuests.size() - 1;
		while (i >= 0) {
			final long elapsed = LevelManager.now() - timeMillis;
			// The budget is 5 units of LevelManager.now(). Each quest processed gets flag 32, so
			// the next tick resumes with the unflagged ones.
			if (!forceAll && (int) elapsed >= timeBudget) {
				break;
			}
			final Quest quest = (Quest) activeQuests.get(i);
			if (!quest.isFlagSet(32) || forceAll) {
				completeQuest(quest);
				quest.setFlags(32);
				// Reaching index 0 ends a round: the flags are cleared, the display is refreshed,
				// the counter is reset and at most one new quest is activated.
				if (i == 0) {
					for (int j = 0; j < activeQuests.size(); ++j) {
						((Quest) activeQuests.get(j)).setFlag(32, false);
					}
					StateInGame.refreshDisplay();
					final int tickCounter = QuestManager.tickCounter;
					QuestManager.tickCounter = 0;
					findNextQuest();
					break;
				}
			}
			--i;
		}
		// Runs on every tick, including one cut short by the budget.
		saveQuestStates();
	}

	/**
	 * Linear search that returns the first match, or null when there is none.
	 */
	public static Quest findQuestById(final int questId) {
		Quest quest = null;
		for (int i = 0; i < allQuests.size(); ++i) {
			final Quest quest2 = (Quest) allQuests.get(i);
			if (quest2.questId == questId) {
				quest = quest2;
				break;
			}
		}
		return quest;
	}

	public static void refreshQuests() {
		for (int i = 0; i < activeQuests.size(); ++i) {
			((Quest) activeQuests.get(i)).recordEvent12();
		}
	}

	/**
	 * Has two phases. First, if update() reports true for an active quest outside the tutorial, a
	 * command script embedding the quest id twice is queued; it is a new script, or the quest's
	 * sessionKey script with the commands appended. Second, a quest in state 3 pays out and is
	 * deactivated, and only that case returns true.
	 */
	private static boolean completeQuest(final Quest quest) {
		if (quest.update() && !TutorialScript.tutorialOn && quest.isActive()) {
			final short[] array = {0, 58, (short) quest.questId, 35, 13, 68, (short) quest.questId};
			TutorialScript tutorialScript;
			if (quest.sessionKey == -1) {
				tutorialScript = TutorialScript.create(array, quest.questId, 65536);
			} else {
				tutorialScript = TutorialScript.createFor(quest.sessionKey, -1);
				tutorialScript.appendCommands(array);
			}
			runScript(quest, tutorialScript);
			if (quest.isCompleted() && AccountStore.getAccountState() == 4) {
				PMiPSP.PostNewsItem("themepark_news_achievement1", "USERNAME", PMiPSP.GetUsername(), "ACHIEVEMENT", StringTable.getString(quest.iconId), (String) null, (String) null);
			}
		}
		boolean completed;
		if (quest.getState() == 3) {
			if (quest.isCompleted()) {
				PMiPSP.EventTrophyUnlocked(StringTable.getString(quest.iconId), Progression.getLevel());
			}
			if (quest.category != -1) {
				runScriptById(quest, quest.category);
			}
			// minValue goes to Progression.addMoney, is reported as XP and is sent through
			// modifyXp. Only positive values also go to addXpPersistent.
			if (quest.minValue != 0) {
				Progression.addMoney(quest.minValue);
				PMiPSP.EventXPGained(quest.minValue, "Quest complete " + quest.getDescription(), Progression.getLevel());
				ScriptQueue.getSession().modifyXp(quest.minValue);
				if (quest.minValue > 0) {
					Progression.addXpPersistent(quest.minValue);
				}
			}
			// maxValue goes to addXpChecked and modifyCash. Only positive values also go to
			// addMoneyPersistent, so negative values are still applied to the other calls.
			if (quest.maxValue != 0) {
				Progression.addXpChecked(quest.maxValue, false);
				PMiPSP.EventEarnedFreeCredits(quest.maxValue, "Quest complete " + quest.getDescription());
				ScriptQueue.getSession().modifyCash(null, quest.maxValue);
				if (quest.maxValue > 0) {
					Progression.addMoneyPersistent(quest.maxValue);
				}
			}
			deactivateQuest(quest);
			completed = true;
		} else {
			completed = false;
		}
		return completed;
	}

	public static void markPendingAll() {
		for (int i = 0; i < activeQuests.size(); ++i) {
			((Quest) activeQuests.get(i)).recordEvent26();
		}
	}

	public static void lateUpdateQuests() {
		for (int i = 0; i < activeQuests.size(); ++i) {
			((Quest) activeQuests.get(i)).recordEvent48();
		}
	}

	public static void fixedUpdateQuests() {
		for (int i = 0; i < activeQuests.size(); ++i) {
			((Quest) activeQuests.get(i)).recordEvent27();
		}
	}

	public static void drawQuests() {
		if (activeQuests != null) {
			for (int i = 0; i < activeQuests.size(); ++i) {
				final Quest quest = (Quest) activeQuests.get(i);
				if (quest != null) {
					quest.recordEvent41();
				}
			}
		}
	}

	public static void pauseQuests() {
		for (int i = 0; i < activeQuests.size(); ++i) {
			((Quest) activeQuests.get(i)).recordEvent30();
		}
	}

	public static void resumeQuests() {
		for (int i = 0; i < activeQuests.size(); ++i) {
			((Quest) activeQuests.get(i)).recordEvent31();
		}
	}

	public static void resetQuests() {
		for (int i = 0; i < activeQuests.size(); ++i) {
			((Quest) activeQuests.get(i)).recordEvent36();
		}
	}

	public static void stopQuests() {
		for (int i = 0; i < activeQuests.size(); ++i) {
			((Quest) activeQuests.get(i)).recordEvent37();
		}
	}

	public static void onLoadQuests() {
		for (int i = 0; i < activeQuests.size(); ++i) {
			((Quest) activeQuests.get(i)).recordEvent34();
		}
	}

	public static void onUnloadQuests() {
		for (int i = 0; i < activeQuests.size(); ++i) {
			((Quest) activeQuests.get(i)).recordEvent44();
		}
	}

	/**
	 * Built in reverse, so the most recently activated quest comes first.
	 */
	public static ObjectList getActiveQuests() {
		final ObjectList objectList = new ObjectList();
		for (int i = activeQuests.size() - 1; i >= 0; --i) {
			final Quest quest = (Quest) activeQuests.get(i);
			if (quest.isActiveIncomplete()) {
				objectList.push(quest);
			}
		}
		return objectList;
	}

	public static ObjectList getReadyQuests() {
		final ObjectList objectList = new ObjectList();
		for (int i = 0; i < allQuests.size(); ++i) {
			final Quest quest = (Quest) allQuests.get(i);
			if (quest.isActive() && quest.isCompleted()) {
				objectList.push(quest);
			}
		}
		return objectList;
	}

	/**
	 * Builds parallel comma-separated lists, for example ids "5,9" with states "1,3". Flag 64 is
	 * cleared on every flagged quest, but those with id -1 are not sent. Returns the number sent.
	 */
	public static int saveQuestStates() {
		String ids = "";
		String states = "";
		int count = 0;
		for (int i = 0; i < allQuests.size(); ++i) {
			final Quest quest = (Quest) allQuests.get(i);
			if (quest.isFlagSet(64)) {
				if (quest.questId != -1) {
					if (count > 0) {
						ids = ids + ",";
						states = states + ",";
					}
					ids += quest.questId;
					states += quest.getState();
					++count;
				}
				quest.clearFlags(64);
			}
		}
		if (count > 0) {
			GameLog.log(new LogEntry(262144L, "Quest states updated:" + count));
			final MayhemClient session = ScriptQueue.getSession();
			ScriptQueue.getSessionState();
			final StringResult sr = new StringResult();
			final QuestStateRequest questStateRequest = new QuestStateRequest(session, ids, states);
			sr.setCallback(questStateRequest);
			ScriptQueue.enqueue("UpdateQuestState", sr, questStateRequest, true);
		}
		return count;
	}

	/**
	 * Repeats full passes until one completes nothing, so the result is at least 1. For example,
	 * if one completion enables another, there are 2 passes that complete something plus a final
	 * empty pass, giving 3.
	 */
	public static int completeAllQuests() {
		findNextQuest();
		int passes = 0;
		boolean anyCompleted;
		do {
			anyCompleted = false;
			// Backwards, so that a quest removed by completeQuest does not cause the next one to
			// be skipped.
			for (int i = activeQuests.size() - 1; i >= 0; --i) {
				anyCompleted = (completeQuest((Quest) activeQuests.get(i)) || anyCompleted);
			}
			++passes;
		} while (anyCompleted);
		StateInGame.refreshDisplay();
		return passes;
	}

	/**
	 * Activates only the first catalogue quest whose tryComplete returns true, and returns it, or
	 * null.
	 */
	private static Quest findNextQuest() {
		Quest quest = null;
		for (int i = 0; i < allQuests.size(); ++i) {
			final Quest quest2 = (Quest) allQuests.get(i);
			if (quest2.tryComplete()) {
				activateQuestState(quest2, false, (byte) 1);
				quest = quest2;
				break;
			}
		}
		return quest;
	}

	private static void updateQuestCounts() {
		int count = 0;
		for (int i = 0; i < activeQuests.size(); ++i) {
			final Quest quest = (Quest) activeQuests.get(i);
			if (quest.isActive() && !quest.isRewardPending() && !quest.isCompleted()) {
				++count;
			}
		}
		GameScreen.noop();
	}

	static {
		QuestManager.tickCounter = 0;
	}
}
