/*
 * Turns integer event ids from dialogs and buttons into game actions. The meaning of source
 * depends on the id: Building for 1, 12, 13, 18 and 23, Entity for 17, Territory for 19 and 20,
 * DailyBonusScreen for 30, EASocialUser for 34, FacebookLikeDialog for 36 and ChoiceDialog for 49.
 * A caller passing the wrong type gets a ClassCastException. Ids with no case do nothing.
 */
package large.dk.progressivemedia.skeleton.dialog;

import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.engine.system.StateMachine;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.actor.Building;
import large.dk.progressivemedia.skeleton.attraction.Entity;
import large.dk.progressivemedia.skeleton.game.AccountStore;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.building.Territory;
import large.dk.progressivemedia.skeleton.dialogs.ChoiceDialog;
import large.dk.progressivemedia.skeleton.dialogs.FacebookLikeDialog;
import large.dk.progressivemedia.skeleton.menu.AdvisorScreen;
import large.dk.progressivemedia.skeleton.game2.LoginStateMachine;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.ipsp.EASocialUser;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.MutableInt;
import large.dk.progressivemedia.skeleton.requests.EntitlementAwardRequest;
import large.dk.progressivemedia.skeleton.requests.MayhemClient;
import large.dk.progressivemedia.skeleton.requests.PurchaseBuybackRequest;
import large.dk.progressivemedia.skeleton.sound.SoundManager;
import large.dk.progressivemedia.skeleton.tutorial.ActionScheduler;

public final class ActionDispatcher {
	public static void dispatch(int eventId, Object source) {
		switch (eventId) {
			case 1:
				GameHud.beginExit();
				((Building) source).sell();
				SoundManager.loadSlot(77);
				break;
			case 2:
				StateInGame.scheduleTransition(-1, -1);
				DialogQueue.clear();
				break;
			case 3:
			case 26:
				// Both ids hire through the same call, with the flag true only for 26. The panel
				// switches only if hiring reports success.
				if (AdvisorScreen.hireAdvisor(eventId == 26)) {
					GameScreen.switchPanel(9, 2);
				}
				break;
			case 10:
				DialogQueue.clear();
				break;
			case 11:
				StateInGame.queueWaitAction(2);
				break;
			case 12:
				((Building) source).skipConstruction();
				break;
			case 13:
				((Building) source).skipUpgrade();
				break;
			case 16:
				StateInGame.startVomitTask();
				Progression.saveLevel();
				ActionScheduler.scheduleJob(17326);
				break;
			case 17: {
					// slotId serves as the price of the early unlock.
					Entity entity = (Entity) source;
					// When money falls short, a panel shows the shortfall and nothing is charged;
					// money 30 against price 50 shows 20.
					if (Progression.getMoneyPoints(true) < entity.slotId) {
						DialogQueue.showPanel(
								StringTable.getString(720949),
								StringTable.getString(720896),
								new MutableInt(entity.slotId - Progression.getMoneyPoints(true)),
								0, true, 85);
						break;
					}
					SoundManager.loadSlot(124);
					// Spending is a negative addXp. The spend is reported, and an entitlement
					// award request is queued on the session before the item is bought.
					Progression.addXp(-entity.slotId);
					PMiPSP.EventSpentPaidCredits(entity.slotId, "Unlocked Object Early", Progression.getLevel());
					MayhemClient client = ScriptQueue.getSession();
					String itemKey = entity.label;
					int itemId = ParkManager.getCapacity(entity.getType());
					StringResult token = new StringResult();
					EntitlementAwardRequest request = new EntitlementAwardRequest(client, itemKey, itemId);
					token.setCallback(request);
					ScriptQueue.enqueue("EarlyUnlockEntity", token, request);
					ParkManager.buyItem(entity, true, true);
					break;
				}
			case 18:
				// Profiteering is skipped only when the building accepts the building kind; exit
				// begins either way.
				if (((Building) source).accepts(large.dk.progressivemedia.skeleton.game.building.Building.getBuildingKind())) {
					((large.dk.progressivemedia.skeleton.game.building.Building) source).skipProfiteering();
				}
				GameHud.beginExit();
				break;
			case 19:
				((Territory) source).showInfo();
				break;
			case 20:
				((Territory) source).closeInfo();
				break;
			case 21:
				StateInGame.pendingText = "'Not enough' dialog box";
				StateInGame.pushState(14);
				break;
			case 22:
				// The username is cleared and the wait action queued only when the account state
				// is not 2.
				if (AccountStore.getAccountState() != 2) {
					StateInGame.username = "";
					StateInGame.queueWaitAction(2);
				}
				break;
			case 23:
				if (((Building) source).isRepairable()) {
					GameHud.beginExit();
				}
				break;
			case 24:
				// Changes the login state only while the login flow is active.
				if (LoginStateMachine.flowActive) {
					LoginStateMachine.changeState(1);
				}
				break;
			case 27:
				AccountStore.checkInternet();
				break;
			case 28:
				PMiPSP.RetryAutoLogin();
				LoginStateMachine.changeState(1);
				break;
			case 29:
				LevelManager.reset();
				break;
			case 30: {
					DailyBonusScreen bonus = (DailyBonusScreen) source;
					// Same shortfall check as the early unlock, but using the cost stored by
					// DailyBonusScreen.
					if (Progression.getMoneyPoints(true) < bonus.cost) {
						DialogQueue.showPanel(
								StringTable.getString(720949),
								StringTable.getString(720896),
								new MutableInt(bonus.cost - Progression.getMoneyPoints(true)),
								0, true, 85);
						break;
					}
					Progression.addXp(-bonus.cost);
					PMiPSP.EventSpentPaidCredits(bonus.cost, "Restored Streak", Progression.getLevel());
					MayhemClient client = ScriptQueue.getSession();
					StringResult token = new StringResult();
					// After the buy-back request is queued, the state is left, paused is cleared
					// and gameMode is reset to 0.
					PurchaseBuybackRequest request = new PurchaseBuybackRequest(client);
					token.setCallback(request);
					ScriptQueue.enqueue("BuyBackStreak", token, request);
					StateInGame.exitState();
					GameConfig.paused = false;
					GameConfig.gameMode = 0;
					break;
				}
			case 31: {
					DialogQueue.showDialog(
							StringTable.getString(721004),
							StringTable.getString(721001),
							null, 32,
							0, true, false);
					break;
				}
			case 32:
				StateInGame.scheduleTransition(0, 0);
				DialogQueue.clear();
				PMiPSP.EventCustom(70007, 15, "Reset Game", 21,
						CommonUtils.padTwoDigits(Progression.getLevel()));
				break;
			case 33:
				// Free credits take priority; each is zeroed after award, and gameMode is reset in
				// both paths.
				if (GameConfig.tutorialStep > 0) {
					PMiPSP.EventEarnedFreeCredits(GameConfig.tutorialStep, "Daily Bonus Day " + GameConfig.gameMode);
					Progression.addXpChecked(GameConfig.tutorialStep, false);
					GameConfig.tutorialStep = 0;
				} else if (GameConfig.unlocked > 0) {
					PMiPSP.EventEarnedPaidCredits(GameConfig.unlocked, "Daily Bonus Day " + GameConfig.gameMode);
					Progression.addXp(GameConfig.unlocked);
					GameConfig.unlocked = 0;
				}
				GameConfig.gameMode = 0;
				break;
			case 34:
				AdvisorScreen.hireFriendAdvisor((EASocialUser) source);
				GameScreen.switchPanel(9, 2);
				break;
			case 35:
			case 39:
			case 40:
			case 41:
			case 42:
				// The id is forwarded unchanged so the login state machine can tell the five
				// choices apart.
				LoginStateMachine.onDialogChoice(eventId);
				break;
			case 36:
				((FacebookLikeDialog) source).advanceState();
				break;
			case 37:
				// Queues the wait action while a game runs, otherwise sets the state machine
				// straight to state 2.
				if (StateInGame.isGameRunning) {
					StateInGame.queueWaitAction(2);
				} else {
					StateMachine.setState(2, 0);
				}
				break;
			case 38:
				StateInGame.queueWaitAction(2);
				break;
			case 43: {
					AccountStore.account.setTimerValue(3, 1);
					AccountStore.saveAccountIfChanged();
					break;
				}
			case 44:
				StateInGame.setConnectingState(0);
				break;
			case 45:
				PMiPSP.fbLogin();
				break;
			case 46:
				GameScreen.switchPanel(0, -1);
				StateInGame.exitState();
				break;
			case 47:
				PackStore.clearSelection();
				PackStore.setState(0);
				break;
			case 48:
				StateInGame.exitState();
				break;
			case 49:
				PMiPSP.IAMOKPressed();
				PMiPSP.openURL(((ChoiceDialog) source).label);
				break;
			case 50:
				PMiPSP.IAMCancelPressed();
				break;
			case 51:
				// In state 0 it queues wait action 6, otherwise the UI is reset.
				if (StateMachine.currentState == 0) {
					StateInGame.queueWaitAction(6);
				} else {
					GameMain.resetUi();
				}
				break;
			case 52:
				PMiPSP.DisableAppRateDialog();
				break;
			case 53:
				PMiPSP.DisableAppRateDialog();
				// Both calls run before the store page for LevelManager.getAppId() is opened.
				PMiPSP.PermanantlyDisableAppRateDialog();
				PMiPSP.openURL("https://play.google.com/store/apps/details?id=" + LevelManager.getAppId());
				break;
			default:
				break;
		}
	}
}
