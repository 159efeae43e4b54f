/*
 * Routes a numeric button action to the game behaviour it triggers, with data being the object
 * that owns the pressed button, cast to whatever type that action needs. A single static switch
 * sends each code to buildings, territories, popups, screen flow, login flow, the store or
 * analytics, and any code it does not list does nothing. The two spending actions, 17 and 30,
 * check the super-ticket balance first. If the player is short, a popup shows the shortfall;
 * otherwise the tickets are deducted, a spend event is logged and a server message is queued
 * before the local unlock or streak change runs.
 */
package normal.dk.progressivemedia.skeleton.d.cache;

import normal.dk.progressivemedia.device.FrameController;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.api.EAwardRequest;
import normal.dk.progressivemedia.skeleton.api.PurchaseBuybackRequest;
import normal.dk.progressivemedia.skeleton.api.MayhemClient;
import normal.dk.progressivemedia.skeleton.skin.Building;
import normal.dk.progressivemedia.skeleton.entity.Entity;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.skeleton.gamemap.StoreManager;
import normal.dk.progressivemedia.skeleton.dialogs.FacebookLikeDialog;
import normal.dk.progressivemedia.skeleton.dialogs.PromptDialog;
import normal.dk.progressivemedia.skeleton.dialog.AdvisorHireScreen;
import normal.dk.progressivemedia.skeleton.ai.Territory;
import normal.dk.progressivemedia.skeleton.ai.RideBase;
import normal.dk.progressivemedia.skeleton.ipsp.EASocialUser;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.script.ScriptQueue;
import normal.dk.progressivemedia.skeleton.sprites.SpriteLoader;
import normal.dk.progressivemedia.skeleton.flow.LoginFlow;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.MutableInt;

public final class ActionDispatcher
{
	// Handles a button action; data is the object the pressed button belongs to.
	public static void dispatch(int action, Object data)
	{
		// The caller must pass data of the type that the matching case casts it to. Actions with
		// no data dependency ignore it.
		switch (action)
		{
			case 1:
			{
				Building building = (Building) data;

				GameOverlay.beginClose();
				building.sell();

				SpriteLoader.playSound(77);

				break;
			}

			case 2:
			{
				normal.dk.progressivemedia.skeleton.flow.GameConfig.openScreen(-1, -1);
				PopupManager.clearAll();
				break;
			}

			case 3:
			case 26:
			{
				// Codes 3 and 26 share one hiring path, and only 26 passes true to payForAdvisor.
				// The menu switches to page 9, section 2 only when the payment reports success.
				boolean buyingMore = action == 26;

				boolean purchased = AdvisorHireScreen.payForAdvisor(buyingMore);
				if (purchased)
				{
					MenuScreen.switchPage(9, 2);
				}

				break;
			}

			case 10:
			{
				PopupManager.clearAll();
				break;
			}

			case 11:
			{
				normal.dk.progressivemedia.skeleton.flow.GameConfig.goToPage(2);
				break;
			}

			case 12:
			{
				Building building = (Building) data;
				building.skipUpgrade();
				break;
			}

			case 13:
			{
				Building building = (Building) data;
				building.skipConstruction();
				break;
			}

			case 16:
			{
				normal.dk.progressivemedia.skeleton.flow.GameConfig.resetFlow();
				GameProgress.markLevel();

				ScriptQueue.addById(17326);

				break;
			}

			case 17:
			{
				Entity unlockable = (Entity) data;
				// Shortfall example: with 3 super tickets and unlockable.y1 of 10, the popup gets
				// a MutableInt of 7, the amount still missing. Nothing is deducted in this branch.
				if (GameProgress.getSuperTickets(true) < unlockable.y1)
				{
					PopupManager.createButtonPopup( //
							StringTable.getString(720949), //
							StringTable.getString(720896), //
							new MutableInt(unlockable.y1 - GameProgress.getSuperTickets(true)), //
							0, true, 85);

				}
				else
				{
					SpriteLoader.playSound(124);

					// Spending is done by awarding a negative amount. The check above means the
					// balance was at least y1 when it was read.
					GameProgress.awardSuperTickets(-unlockable.y1);
					PMiPSP.EventSpentPaidCredits(unlockable.y1, "Unlocked Object Early", GameProgress.getLevel());

					MayhemClient clienttasks = TaskQueue.getSession();
					String unlockableName = unlockable.label;
					// The number sent with the award request comes from ParkManager.countOf for
					// the entity's type, not from a field of the entity itself.
					int unlockableId = ParkManager.countOf(unlockable.getType());
					StringResult stringresult = new StringResult();
					EAwardRequest easwardclienttasks = new EAwardRequest(clienttasks, unlockableName, unlockableId);
					// The same EAwardRequest is registered as the result's callback and also
					// passed to sendMessage as the message payload.
					stringresult.setCallback(easwardclienttasks);
					TaskQueue.sendMessage("EarlyUnlockEntity", stringresult, easwardclienttasks);

					// The local unlock runs right after queueing and does not look at any server
					// reply.
					ParkManager.unlock(unlockable, true, true);
				}
				break;
			}

			case 18:
			{
				Building building = (Building) data;
				// Only when accepts returns true for the ride tile size is data used as a RideBase
				// and asked to skip. The overlay starts closing in either case.
				if (building.accepts(RideBase.getTileSize()))
				{
					((RideBase) data).trySkip();
				}

				GameOverlay.beginClose();
				break;
			}

			case 19:
			{
				Territory attraction = (Territory) data;
				attraction.showDetails();
				break;
			}

			case 20:
			{
				Territory attraction = (Territory) data;
				attraction.unlockEarly();
				break;
			}

			case 21:
			{
				// The dialog name is assigned before setMode(14), so it is already in place when
				// the mode changes.
				normal.dk.progressivemedia.skeleton.flow.GameConfig.dialogName = "'Not enough' dialog box";

				normal.dk.progressivemedia.skeleton.flow.GameConfig.setMode(14);

				break;
			}

			case 22:
			{
				// Account state 2 leaves the screen as it is. Any other state clears the pending
				// flow to an empty string and goes to page 2.
				if (StoreManager.getAccountState() != 2)
				{
					normal.dk.progressivemedia.skeleton.flow.GameConfig.pendingFlow = "";
					normal.dk.progressivemedia.skeleton.flow.GameConfig.goToPage(2);
				}
				break;
			}

			case 23:
			{
				Building building = (Building) data;
				if (building.canUpgrade())
				{
					GameOverlay.beginClose();
				}

				break;
			}

			case 24:
			{
				if (LoginFlow.active)
				{
					LoginFlow.goToState(1);
				}
				break;
			}

			case 27:
			{
				StoreManager.checkInternet();
				break;
			}

			case 28:
			{
				PMiPSP.RetryAutoLogin();
				LoginFlow.goToState(1);
				break;
			}

			case 29:
			{
				Logger.clearLog();
				break;
			}

			case 30:
			{
				DailyBonusScreen bonusScreen = (DailyBonusScreen) data;
				// Same shortfall check as action 17, but the price is the cost the
				// DailyBonusScreen took from the buy-back table when it was built in the locked
				// state.
				if (GameProgress.getSuperTickets(true) < bonusScreen.cost)
				{
					PopupManager.createButtonPopup(//
							StringTable.getString(720949), //
							StringTable.getString(720896), //
							new MutableInt(bonusScreen.cost - GameProgress.getSuperTickets(true)), //
							0, true, 85);
				}
				else
				{
					GameProgress.awardSuperTickets(-bonusScreen.cost);
					PMiPSP.EventSpentPaidCredits(bonusScreen.cost, "Restored Streak", GameProgress.getLevel());

					MayhemClient clienttasks = TaskQueue.getSession();
					StringResult stringresult = new StringResult();
					PurchaseBuybackRequest buysave = new PurchaseBuybackRequest(clienttasks);
					stringresult.setCallback(buysave);
					TaskQueue.sendMessage("BuyBackStreak", stringresult, buysave);

					// Once the purchase is queued, the bonus mode is popped, the lock is cleared
					// and daysInARow is set to 0.
					normal.dk.progressivemedia.skeleton.flow.GameConfig.popMode();
					GameConfig.isLocked = false;
					GameConfig.daysInARow = 0;
				}
				break;
			}

			case 31:
			{
				// The popup is given 32, the same code the reset-game case below handles.
				PopupManager.createSimplePopup(StringTable.getString(721004), StringTable.getString(721001), null,
						32, 0, true, false);

				break;
			}

			case 32:
			{
				normal.dk.progressivemedia.skeleton.flow.GameConfig.openScreen(0, 0);
				PopupManager.clearAll();

				PMiPSP.EventCustom(70007, 15, "Reset Game", 21,
						GameUtils.padTwoDigits(GameProgress.getLevel()));

				break;
			}

			case 33:
			{
				// Cash wins over super tickets. If both are pending, only the cash is paid and
				// cleared, and the super-ticket amount stays for a later press. daysInARow is set
				// to 0 either way.
				if (GameConfig.dailyBonusCash > 0)
				{
					// The event label uses daysInARow before it is reset below, so a streak of 3
					// is reported as "Daily Bonus Day 3".
					PMiPSP.EventEarnedFreeCredits(GameConfig.dailyBonusCash, "Daily Bonus Day " + GameConfig.daysInARow);
					GameProgress.awardCash(GameConfig.dailyBonusCash, false);
					GameConfig.dailyBonusCash = 0;
				}
				else if (GameConfig.dailyBonusSuperTickets > 0)
				{
					PMiPSP.EventEarnedPaidCredits(GameConfig.dailyBonusSuperTickets, "Daily Bonus Day " + GameConfig.daysInARow);
					// pendingPaidCredits is cleared here, like pendingFreeCredits.
					GameProgress.awardSuperTickets(GameConfig.dailyBonusSuperTickets);
					GameConfig.dailyBonusSuperTickets = 0;
				}

				GameConfig.daysInARow = 0;

				break;
			}

			case 34:
			{
				EASocialUser friendInfo = (EASocialUser) data;

				AdvisorHireScreen.tryHireFriend(friendInfo);

				MenuScreen.switchPage(9, 2);

				break;
			}

			// Codes 35 and 39 to 42 are forwarded unchanged, so LoginFlow.onDialogChoice can tell
			// the choices apart.
			case 35:
			case 39:
			case 40:
			case 41:
			case 42:
			{
				LoginFlow.onDialogChoice(action);
				break;
			}

			case 36:
			{
				FacebookLikeDialog fbdialog = (FacebookLikeDialog) data;

				fbdialog.handlePress();
				break;
			}

			case 37:
			{
				// When the flow config is enabled the game goes to page 2; otherwise the frame
				// controller is put in state 2.
				if (normal.dk.progressivemedia.skeleton.flow.GameConfig.enabled)
				{
					normal.dk.progressivemedia.skeleton.flow.GameConfig.goToPage(2);
				}
				else
				{
					FrameController.setState(2, 0);
				}
				break;
			}

			case 38:
			{
				normal.dk.progressivemedia.skeleton.flow.GameConfig.goToPage(2);
				break;
			}

			case 43:
			{
				StoreManager.lastAccount.setState(3, 1);
				StoreManager.saveAccountIfChanged();
				break;
			}

			case 44:
			{
				normal.dk.progressivemedia.skeleton.flow.GameConfig.setConnectingState(0);
				break;
			}

			case 45:
			{
				PMiPSP.fbLogin();
				break;
			}

			case 46:
			{
				MenuScreen.switchPage(0, -1);
				normal.dk.progressivemedia.skeleton.flow.GameConfig.popMode();
				break;
			}

			case 47:
			{
				// The pack items are cleared before the store state is reset to 0.
				IacPackStore.clearItems();
				IacPackStore.setState(0);
				break;
			}

			case 48:
			{
				normal.dk.progressivemedia.skeleton.flow.GameConfig.popMode();
				break;
			}

			case 49:
			{
				// The OK press is reported before the URL held in the prompt dialog's text is
				// opened.
				PMiPSP.IAMOKPressed();
				PromptDialog promptDialog = (PromptDialog) data;
				PMiPSP.openURL(promptDialog.text);
				break;
			}

			case 50:
			{
				PMiPSP.IAMCancelPressed();
				break;
			}

			case 51:
			{
				// A last frame state of 0 goes to page 6; any other state clears the screen
				// instead.
				if (FrameController.lastState == 0)
				{
					normal.dk.progressivemedia.skeleton.flow.GameConfig.goToPage(6);

				}
				else
				{
					GameMain.clearScreen();
				}
				break;
			}

			case 52:
			{
				PMiPSP.DisableAppRateDialog();
				break;
			}

			case 53:
			{
				// Both disable calls run before the store page for this app's own package name is
				// opened.
				PMiPSP.DisableAppRateDialog();
				PMiPSP.PermanantlyDisableAppRateDialog();
				PMiPSP.openURL("https://play.google.com/store/apps/details?id=" + Logger.getPackageName());
				break;
			}

			// Codes the switch does not list, such as 4 to 9, 14, 15 and 25, fall through here and
			// have no effect.
			default:
				break;
		}
	}
}
