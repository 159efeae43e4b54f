/*
 * Dispatches numbered UI events to the game systems that handle them; unknown ids do nothing. The
 * meaning and type of data depend on the id: some cases cast it to a Building, Entity, Territory,
 * DailyBonusScreen, dialog or user, and a mismatched object makes that cast throw
 * ClassCastException. The two paid cases share one pattern. They check the bonus point balance,
 * deduct the cost, report the spend, enqueue a task through TaskQueue and then apply the change
 * locally. When the balance is short, they show a choice with the missing amount instead.
 */
package xlarge.dk.progressivemedia.skeleton.actions;

import xlarge.dk.progressivemedia.device.Stage;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.entity.Building;
import xlarge.dk.progressivemedia.skeleton.entity2.Entity;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.particle.StoreManager;
import xlarge.dk.progressivemedia.skeleton.dialogs.ConfirmDialog;
import xlarge.dk.progressivemedia.skeleton.dialogs.FacebookLikeDialog;
import xlarge.dk.progressivemedia.skeleton.invite.HireAdvisorScreen;
import xlarge.dk.progressivemedia.skeleton.territory.Territory;
import xlarge.dk.progressivemedia.skeleton.ingame.LoginFlow;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.ipsp.EASocialUser;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.requests.EawardRequest;
import xlarge.dk.progressivemedia.skeleton.requests.ParkService;
import xlarge.dk.progressivemedia.skeleton.requests.RestoreBuybackTask;
import xlarge.dk.progressivemedia.skeleton.tiles.TileManager;
import xlarge.dk.progressivemedia.skeleton.tutorial.ScriptManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.MutableInt;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;

public final class EventHandler {

    public static void handleEvent(int event_id, Object data) {

        switch (event_id) {

            // StatueHud is dismissed before the building passed in data is sold.
            case 1:
                StatueHud.dismiss();
                ((Building) data).sell();
                TileManager.loadTile(77);
                break;

            // Schedules a transition and then clears game state; case 10 only clears.
            case 2:
                ParkSession.delayedTransition(-1, -1);
                GameState.clearAll();
                break;

            // Both ids go through tryHire, which is told whether the id was 26; the page switches
            // only when tryHire returns true.
            case 3:
            case 26:
                if (HireAdvisorScreen.tryHire(event_id == 26)) {
                    GameHud.switchPage(9, 2);
                }
                break;

            case 10:
                GameState.clearAll();
                break;

            case 11:
                ParkSession.setPendingChoice(2);
                break;

            case 12:
                ((Building) data).skipConstruction();
                break;

            case 13:
                ((Building) data).skipUpgrade();
                break;

            case 16:
                ParkSession.openChoiceDialog();
                Progression.saveCheckpoint();
                ScriptManager.cancelByKind(17326);
                break;

            case 17:
            {
                Entity info = (Entity) data;

                // slotId serves as the point cost here. With 10 needed and 4 held, the else branch
                // shows a choice carrying 6.
                if (Progression.getBonusPoints(true) >= info.slotId) {
                    TileManager.loadTile(124);
                    Progression.addPoints(-info.slotId);
                    PMiPSP.EventSpentPaidCredits(info.slotId, "Unlocked Object Early", Progression.getLevel());

                    // The award request is queued under its name before placeItem updates the park
                    // locally.
                    ParkService ss = TaskQueue.getSessionState();
                    AsyncTask2 request = new AsyncTask2();

                    // getResourceCount gives the instance type of the entity's category.
                    EawardRequest eawardRequest = new EawardRequest(ss, info.label, ParkManager.getResourceCount(info.getCategory()));
                    request.setExecutor(eawardRequest);
                    TaskQueue.enqueue("EarlyUnlockEntity", request, eawardRequest);

                    ParkManager.placeItem(info, true, true);

                } else {
                    // showChoice receives the missing amount wrapped in a MutableInt.
                    GameState.showChoice(StringTable.getString(720949), StringTable.getString(720896), new MutableInt(info.slotId - Progression.getBonusPoints(true)), 0, true, 85);
                }
            }

            break;

            case 18:
                // Only a data object that passes this type check is cast to the territory Building
                // class and has its task skipped; StatueHud is dismissed either way.
                if (((Building) data).matchesType(xlarge.dk.progressivemedia.skeleton.particle.territory.Building.isBuilding())) {
                    ((xlarge.dk.progressivemedia.skeleton.particle.territory.Building) data).skipTask();
                }
                StatueHud.dismiss();
                break;

            case 19:
                ((Territory) data).showOptions();
                break;

            case 20:
                ((Territory) data).unlockEarly();
                break;

            case 21:
                // storeSource is set before ParkSession switches to state 14.
                ParkSession.storeSource = "'Not enough' dialog box";
                ParkSession.setState(14);
                break;

            case 22:
                // Clears the player name and requests choice 2 unless the account state is 2.
                if (StoreManager.getAccountState() != 2) {
                    ParkSession.playerName = "";
                    ParkSession.setPendingChoice(2);
                }
                break;

            case 23:
                if (((Building) data).isSellable()) {
                    StatueHud.dismiss();
                }
                break;

            // Acts only while LoginFlow is running.
            case 24:
                if (LoginFlow.running) {
                    LoginFlow.goToState(1);
                }
                break;

            case 27:
                StoreManager.checkInternet();
                break;

            case 28:
                PMiPSP.RetryAutoLogin();
                LoginFlow.goToState(1);
                break;

            case 29:
                Clock.resetTimers();
                break;

            case 30:
                DailyBonusScreen db = (DailyBonusScreen) data;
                // restoreCost was set when the screen was built. With a cost of 5 and 3 points
                // held, the shortfall shown is 2.
                if (Progression.getBonusPoints(true) >= db.restoreCost) {
                    Progression.addPoints(-db.restoreCost);
                    PMiPSP.EventSpentPaidCredits(db.restoreCost, "Restored Streak", Progression.getLevel());

                    ParkService ss = TaskQueue.getSessionState();
                    
                    AsyncTask2 task2 = new AsyncTask2();
                    RestoreBuybackTask buyback = new RestoreBuybackTask(ss);
                    task2.setExecutor(buyback);
                    
                    TaskQueue.enqueue("BuyBackStreak", task2, buyback);
                    
                    // The state is exited before the streak fields are cleared. With streakBroken
                    // false, a later DailyBonusScreen neither bumps the count nor offers a
                    // restore.
                    ParkSession.exitState();
                    
                    GameConfig.streakBroken = false;
                    GameConfig.userDaysInARow = 0;
                    
                } else {
                    GameState.showChoice(StringTable.getString(720949), StringTable.getString(720896), new MutableInt(db.restoreCost - Progression.getBonusPoints(true)), 0, true, 85);
                }
                break;

            case 31:
                GameState.createWidgetSimple(
                        StringTable.getString(721004),
                        StringTable.getString(721001),
                         null, 32, 0, true, false);
                break;

            case 32:
                ParkSession.delayedTransition(0, 0);
                GameState.clearAll();

                // Reports the reset with the level padded to two digits.
                PMiPSP.EventCustom(70007, 15, "Reset Game", 21, MathUtils.padTwoDigits( Progression.getLevel() ));
                break;

            case 33:

                // A free-credit reward wins over a paid one; the one granted is cleared.
                if (GameConfig.dailyBonusCash > 0) {
                    PMiPSP.EventEarnedFreeCredits(GameConfig.dailyBonusCash, "Daily Bonus Day " + GameConfig.userDaysInARow);
                    Progression.addPointsOrDeduct(GameConfig.dailyBonusCash, false);

                    GameConfig.dailyBonusCash = 0;
                
                } else if (GameConfig.dailyBonusSuperTickets > 0) {
                    PMiPSP.EventEarnedPaidCredits(GameConfig.dailyBonusSuperTickets, "Daily Bonus Day " + GameConfig.userDaysInARow);
                    Progression.addPoints(GameConfig.dailyBonusSuperTickets);
                    GameConfig.dailyBonusSuperTickets = 0;
                }

                // The streak count is zeroed whichever branch ran, even when neither reward was
                // positive.
                GameConfig.userDaysInARow = 0;
                break;

            case 34:
                HireAdvisorScreen.hireAdvisor((EASocialUser) data);
                GameHud.switchPage(9, 2);
                break;

            // All these dialog ids are forwarded to LoginFlow with the id itself, so it can tell
            // them apart.
            case 35:
            case 39:
            case 40:
            case 41:
            case 42:
                LoginFlow.handleDialogChoice(event_id);
                break;

            case 36:
                ((FacebookLikeDialog) data).tick();
                break;

            case 37:
                // Inside an active park session a choice is queued; otherwise the stage target is
                // changed directly.
                if (ParkSession.active) {
                    ParkSession.setPendingChoice(2);
                } else {
                   Stage.setTarget(2, 0);
                }
                break;

            case 38:
                ParkSession.setPendingChoice(2);
                break;

            case 43:
                // Sets slot 3 of the current account to 1 before saveAccountIfChanged runs.
                StoreManager.currentAccount.setSlotValue(3, 1);
                StoreManager.saveAccountIfChanged();
                break;

            case 44:
                ParkSession.setConnectingState(0);
                break;

            case 45:
                PMiPSP.fbLogin();
                break;

            case 46:
                // Returns the HUD to page 0 before leaving the session state.
                GameHud.switchPage(0, -1);
                ParkSession.exitState();
                break;

            case 47:
                StoreScreen.clearItemList();
                StoreScreen.setState(0);
                break;

            case 48:
                ParkSession.exitState();
                break;

            case 49:
                PMiPSP.IAMOKPressed();
                // The address to open is carried in the dialog's secondaryText.
                PMiPSP.openURL(((ConfirmDialog) data).secondaryText);
                break;

            case 50:
				PMiPSP.IAMCancelPressed();
                break;

            case 51:
                // On stage 0 a choice is queued through ParkSession; any other stage resets the
                // screen.
                if (Stage.currentStage == 0) {
                    ParkSession.setPendingChoice(6);
                } else {
                    GameMain.resetScreen();
                }
                break;

            case 52:
                PMiPSP.DisableAppRateDialog();
                break;

            case 53:
                PMiPSP.DisableAppRateDialog();
                PMiPSP.PermanantlyDisableAppRateDialog();
                // After the rate dialog is disabled for good, the address opened is built from the
                // app's package name.
                PMiPSP.openURL("https://play.google.com/store/apps/details?id=" + Clock.packageName());
                break;

            default:
                break;
        }
    }
}
