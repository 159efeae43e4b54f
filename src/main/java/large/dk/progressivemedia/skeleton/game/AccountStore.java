/*
 * Holds the game's shared account, store and social state in static fields and sits between the
 * PMiPSP platform layer and the screens. Requests go out through PMiPSP (GetFriends,
 * GetAllStoreItems, getTickers). The setter methods store the incoming item, user and ticker
 * arrays and flag or refresh the panels that show them. The account record is a ScaffoldData pair:
 * account holds the live values and savedAccount mirrors what was last written. loadAccountInfo
 * fills both from AccountInfo.txt, and saveAccountIfChanged writes only when their serialized
 * bytes differ. onUserLoggedIn reconciles the platform's account state and mayhem id with the
 * stored record, moving park state between the device slot (3) and the Origin slot (4).
 */
package large.dk.progressivemedia.skeleton.game;

import large.dk.progressivemedia.cache.FileStore;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameLog;
import large.dk.progressivemedia.skeleton.LogEntry;
import large.dk.progressivemedia.skeleton.NullSafeComparer;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.dialog.PackStore;
import large.dk.progressivemedia.skeleton.game2.LoginStateMachine;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.ipsp.EAFacebookUser;
import large.dk.progressivemedia.skeleton.ipsp.EAGameItem;
import large.dk.progressivemedia.skeleton.ipsp.EASocialUser;
import large.dk.progressivemedia.skeleton.ipsp.EATicker;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.menu.AdvisorScreen;
import large.dk.progressivemedia.skeleton.menu.FriendInviteScreen;
import large.dk.progressivemedia.skeleton.menu.FriendsScreen;
import large.dk.progressivemedia.skeleton.menu.InviteScreen;
import large.dk.progressivemedia.skeleton.menu.OptionsMenuScreen;
import large.dk.progressivemedia.skeleton.menu.StatusScreen;
import large.dk.progressivemedia.skeleton.particles.Countdown;
import large.dk.progressivemedia.skeleton.particles.ScaffoldData;
import large.dk.progressivemedia.skeleton.tutorial.ActionScheduler;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.platform.ads.AdManager;
import large.dk.progressivemedia.engine.system.StateMachine;

/**
 * Every member is static, so all of this state is shared by the whole game.
 */
public final class AccountStore {

	// Store delegate items
	public static EAGameItem[] EAGameItem = null;
	/**
	 * Stays null until setSocialUsers runs. getSocialUsers and countFriendsInGame treat null as
	 * "not fetched yet".
	 */
	public static EASocialUser[] socialUsers = null;
	public static EAFacebookUser[] facebookUsers = null;
	/**
	 * Five fixed slots. queueMessage fills the lowest empty slot and does not store the message
	 * when all five are taken. updateOriginUi sends and clears at most one slot per call, lowest
	 * index first.
	 */
	private static String[] messageQueue = new String[5];
	/**
	 * addTickers sorts incoming tickers into the two lists: type 1 goes to deviceTickers and every
	 * other type to originTickers.
	 */
	public static ObjectList deviceTickers = new ObjectList();
	public static ObjectList originTickers = new ObjectList();
	/**
	 * True while a GetFriends request is outstanding, so only one is sent at a time.
	 * setSocialUsers, setFacebookUsers and showErrorDialog clear it.
	 */
	public static boolean friendsRequested = false;
	private static boolean storeReady = false;

	public static int state = 0;

	public static String accountInfoFile = "AccountInfo.txt";

	public static int counter = 0;

	public static boolean[] slotFlags = new boolean[10];

	public static int lastEventId = 0;
	public static boolean frontendReady = false;

	public static boolean originOverlayActive = false;
	private static boolean originUiSuppressed = false;
	private static boolean loggedOut = false;

	/**
	 * account is the live record and savedAccount is the copy last written to disk.
	 * saveAccountIfChanged compares the two byte for byte to decide whether to write.
	 */
	public static ScaffoldData account = new ScaffoldData();
	public static ScaffoldData savedAccount = new ScaffoldData();

	public static String timestampUrl = "http://cdn.assets.example/gameasset/themepark/mtx/timestamp.txt";

	public static String timestampKey = "storeTimestamp";
	public static String cacheKey = "storeCache";

	/**
	 * Indexed directly by account.total and PMiPSP.getAccountState(), so those values must stay
	 * within 0..4, or the log lines throw ArrayIndexOutOfBoundsException.
	 */
	public static String[] accountStateNames = { "ACCOUNT_UNINIT",
			"ACCOUNT_SERVER_UNAVAILABLE", "ACCOUNT_NOT_SIGNED_IN",
			"ACCOUNT_UDID", "ACCOUNT_ORIGIN", };

	public static void suppressOriginUi() {
		originUiSuppressed = true;
	}

	public static void allowOriginUi() {
		originUiSuppressed = false;
	}

	/**
	 * Casts panel 19 to FriendInviteScreen, so that panel index must hold that screen type or the
	 * cast throws.
	 */
	public static void resetAccountAndRefresh() {
		QuestManager.lateUpdateQuests();
		((FriendInviteScreen) GameScreen.panelAt(19)).sendSelectedInvite();
	}

	public static void publishToWall() {
		PMiPSP.publishToMyWall(StringTable
				.getString(1769472), StringTable
				.getString(1769474));
	}

	public static boolean isLoggedOut() {
		return loggedOut;
	}

	/**
	 * During gameplay this queues wait action 1 rather than opening the Origin window directly.
	 */
	private static void showLoginOrOrigin() {
		if (StateInGame.isGameRunning) {
			StateInGame.queueWaitAction(1);
		} else {
			PMiPSP.openOriginWindow();
		}
	}

	/**
	 * Linear scan that returns the first non-null item with a matching sellID, or null when none
	 * matches. EAGameItem must be non-null, which is not the case after clearStoreItems until
	 * setStoreItems runs again.
	 */
	public static EAGameItem findItemBySellId(int sellId) {
		EAGameItem result = null;
		for (int i = 0; i < AccountStore.EAGameItem.length; i++) {
			if (AccountStore.EAGameItem[i] != null
					&& AccountStore.EAGameItem[i].sellID == sellId) {
				result = AccountStore.EAGameItem[i];
				break;
			}
		}

		return result;

	}

	public static void loadAccountInfo() {
		if (FileStore.exists(accountInfoFile)) {
			byte[] input = FileStore.readBytes(accountInfoFile);
			ScaffoldData tempAccount = new ScaffoldData();
			// The bytes are first parsed into a throwaway record as a validity check. Only on
			// success are both account and savedAccount loaded, so they start equal and the next
			// saveAccountIfChanged writes nothing until something changes.
			if (tempAccount.load(input)) {
				AccountStore.account.load(input);
				AccountStore.savedAccount.load(input);
				GameLog
						.log(new LogEntry(16384L,
								("Loaded account info.  Last accountType: <"
										+ accountStateNames[account.total]
										+ ">" + "\n    deviceMayhemID:<"
										+ account.getTag(3) + ">"
										+ "\n    OriginMayhemID:<"
										+ account.getTag(4) + ">")));
			} else {
				GameLog
						.log(new LogEntry(16384L,
								"Loading cached account info from disk - appears to be corrupt. Game will continue as a fresh install"));
			}
		} else {
			GameLog.log(new LogEntry(16384L,
					"No cached account data on disk, starting afresh"));
		}
	}

	public static void showDialog(int sellID, String sku) {
		PackStore.processPurchase(sellID, sku);
	}

	public static void queueMessage(String message) {
		for (int i = 0; i < messageQueue.length; i++) {
			if (messageQueue[i] == null) {
				messageQueue[i] = message;
				break;
			}
		}
	}

	/**
	 * The dialog appears only when online is false. friendsRequested is cleared in every case so a
	 * later call can request friends again. In in-game state 14 the pack store is also switched to
	 * state 4.
	 */
	public static void showErrorDialog(String message, boolean online) {
		if (!online) {
			DialogQueue.showErrorDialog(message, StringTable
					.getString(720964), null, 0, -1, true);
		}
		friendsRequested = false;
		if (StateInGame.getCurrentState() == 14) {
			PackStore.setState(4);
		}
	}

	/**
	 * A null array keeps the previous list, but the pending flag is still cleared and the
	 * friend-invite screen is still marked.
	 */
	public static void setFacebookUsers(EAFacebookUser[] users) {
		if (users != null) {
			facebookUsers = users;
		}
		friendsRequested = false;
		FriendInviteScreen.fetchingFriends = true;
	}

	/**
	 * Keeps the passed array itself, not a copy, and edits it in place. An item is dropped (set to
	 * null) only when its sellID appears in GameConfig.buffer and it is flagged freeItem.
	 */
	public static void setStoreItems(EAGameItem[] items) {
		GameLog.log(new LogEntry(524288L,
				"Store items received."));
		AccountStore.EAGameItem = items;

		// Subtract off the free pack store items
		GameLog.log(new LogEntry(524288L,
				"SubtractStoreItems()"));
		for (int i = 0; i < GameConfig.buffer.length; i++) {
			for (int j = 0; j < AccountStore.EAGameItem.length; j++) {
				if (AccountStore.EAGameItem[j] != null
						&& GameConfig.buffer[i] == AccountStore.EAGameItem[j].sellID) {
					if (AccountStore.EAGameItem[j].freeItem) {
						AccountStore.EAGameItem[j] = null;
					}
				}
			}
		}

		// Logic to sort items
		int N = 0;
		boolean sorted = false;

		// Bubble sort that moves nulls to the front and leaves the items in ascending sortOrder
		// after them. Each pass shortens the range by N because the largest item has settled at
		// the end, and the loop stops after a pass with no swaps. Example: [A(2), null, B(1)]
		// becomes [null, A, B] after the first swap, then [null, B, A], and the second pass finds
		// nothing to swap.
		while (!sorted) {
			N++;
			sorted = true;
			for (int i = 0; i < AccountStore.EAGameItem.length - N; i++) {
				if ((AccountStore.EAGameItem[i] != null)
						&& ((AccountStore.EAGameItem[i + 1] == null) || (AccountStore.EAGameItem[i].sortOrder > AccountStore.EAGameItem[i + 1].sortOrder))) {
					EAGameItem temp = AccountStore.EAGameItem[i];
					AccountStore.EAGameItem[i] = AccountStore.EAGameItem[i + 1];
					AccountStore.EAGameItem[i + 1] = temp;
					sorted = false;
				}
			}
		}
		// Runs after the filter and sort, so the pack store is built from the final order.
		PackStore.populateItems();
	}

	/**
	 * Stores the array as given and marks the friends, advisor and invite screens to rebuild their
	 * lists.
	 */
	public static void setSocialUsers(EASocialUser[] users) {
		socialUsers = users;
		friendsRequested = false;
		FriendsScreen.refreshPending = true;
		AdvisorScreen.listDirty = true;
		InviteScreen.refreshPending = true;
	}

	/**
	 * Appends to the existing lists rather than replacing them; refreshTickers is what empties
	 * them. tickers and every entry in it must be non-null.
	 */
	public static void addTickers(EATicker[] tickers) {
		for (int i = 0; i < tickers.length; i++) {
			if (tickers[i].type == 1) {
				deviceTickers.push(tickers[i]);
			} else {
				originTickers.push(tickers[i]);
			}
		}
		GameScreen.unloadPanels();
	}

	/**
	 * With update true and no request pending, this sends GetFriends and returns null for this
	 * call. Otherwise it returns the cached array, which may still be null or may be from an
	 * earlier fetch.
	 */
	public static EASocialUser[] getSocialUsers(boolean update) {
		if (!friendsRequested && update) {
			friendsRequested = true;
			PMiPSP.GetFriends();
			return null;
		}
		return socialUsers;
	}

	public static ObjectList getTickers(boolean origin) {
		return origin ? originTickers : deviceTickers;
	}

	public static void setState(int stateNum) {
		state = stateNum;
	}

	public static void saveAccount() {
		saveAccountIfChanged();
	}

	public static void showPanel(int id) {
		PackStore.startDownload(id);
	}

	public static void showLoginPrompt() {
		DialogQueue.showDialog(StringTable
				.getString(720914), StringTable
				.getString(720934), null,
				35, 0, true,
				false);
	}

	/**
	 * Only when the account did not change: writes park state value 2 into the slot of the current
	 * account state, then saves if that altered the serialized bytes.
	 */
	public static void onAccountChecked(boolean accountChanged) {
		if (!accountChanged) {
			account.setTimerValue(PMiPSP.getAccountState(), 2);
			saveAccountIfChanged();
		}
	}

	public static void showLogoutPrompt() {
		DialogQueue.showDialog(StringTable
				.getString(720918), StringTable
				.getString(720934), null,
				35, -1, true, true);
	}

	public static void showMainPanel() {
		PackStore.setState(0);
	}

	public static void hideDialogs() {
		PackStore.setState(0);
	}

	/**
	 * In front-end state 2 this opens the Origin window; in any other state it shows an error
	 * dialog instead.
	 */
	public static void showStoreOrLogin() {
		if (StateMachine.currentState == 2) {
			LoginStateMachine.showOriginWindow();
		} else {
			DialogQueue.showErrorDialog(StringTable
					.getString(720970), StringTable
					.getString(720964), null,
					2, -1, true);
		}
	}

	/**
	 * Nulls each entry before dropping the reference. Because setStoreItems keeps the caller's
	 * array, anyone still holding it sees empty slots. A fresh item list is then requested.
	 */
	public static void clearStoreItems() {

		if (EAGameItem != null) {
			for (int i = 0; i < EAGameItem.length; i++) {
				EAGameItem[i] = null;
			}
		}

		EAGameItem = null;
		PMiPSP.GetAllStoreItems();

	}

	/**
	 * Counts app users who are friends, excluding the entry whose username matches the signed-in
	 * user, and only while the account state is 4. The while body breaks on every path, so it runs
	 * at most once. When no list is cached it sends GetFriends and returns 0.
	 */
	public static int countFriendsInGame() {
		int result = 0;
		while (getAccountState() == 4) {
			if (socialUsers != null) {
				for (int i = 0; i < socialUsers.length; i++) {
					if (socialUsers[i].is_app_user && socialUsers[i].isFriend
							&& NullSafeComparer.compareNullSafe(
									getUsername(), socialUsers[i].username) != 0) {
						result++;
					}
				}
				break;
			} else if (!friendsRequested) {
				friendsRequested = true;
				PMiPSP.GetFriends();
			}

			if (friendsRequested) {
				break;
			}
		}

		return result;
	}

	/**
	 * Any internet state other than 0 leads to the login prompt or the Origin window.
	 */
	public static void checkInternet() {
		if (PMiPSP.internetState != 0) {
			showLoginOrOrigin();
		}
	}

	public static void onUserLoggedIn() {
		// Only device and Origin accounts carry a mayhem id
		String lastMayhemId;
		// Only slots 3 and 4 store a tag, so for other account types the log shows a descriptive
		// text instead of an id.
		switch (AccountStore.account.total) {
		case 3:
		case 4:
			lastMayhemId = AccountStore.account.getTag(AccountStore.account.total);
			break;
		default:
			lastMayhemId = AccountStore.account.total >= 0
					&& AccountStore.account.total <= accountStateNames.length ? "No mayhem id for accountType:"
					+ accountStateNames[AccountStore.account.total]
					: null;
			break;
		}
		String logMessage = "\n"
				+ "\n*************************************************  EAGame.UserLoggedIn()  ******************************************************";
		logMessage += "\n" + "EAGame.UserLoggedIn()";
		logMessage += "\n" + "   LastAccount: <"
				+ accountStateNames[AccountStore.account.total]
				+ "> \tMayhemID: <"
				+ lastMayhemId + ">";
		logMessage += "\n" + "   New Account: <"
				+ accountStateNames[PMiPSP.getAccountState()]
				+ "> \tMayhemID: <" + PMiPSP.GetMayhemID() + ">";
		logMessage += "\n";
		logMessage += "\n"
				+ "   LastParkState DEVICE: <"
				+ Countdown.stateNames[AccountStore.account
						.getTimerValue(3)] + ">";
		logMessage += "\n"
				+ "   LastParkState ORIGIN: <"
				+ Countdown.stateNames[AccountStore.account
						.getTimerValue(4)] + ">";
		logMessage += "\n";
		logMessage += "\n********************************************************************************************************************************";
		GameLog.log(new LogEntry(16384L, logMessage));

		GameLog.log(new LogEntry(16384L,
				"---------- EAGame.UserLoggedIn() Start ----------"));

		// State 2 is ACCOUNT_NOT_SIGNED_IN. If no login is in progress, the player is prompted and
		// nothing in the record changes.
		if (PMiPSP.getAccountState() == 2
				&& !PMiPSP.IsLoggingIn()) {
			GameLog
					.log(new LogEntry(
							16384L,
							"Account not signed in and not logging in....Showing iPSP login to prompt login"));
			showLoginOrOrigin();
		} else {
			// A completed login starts a new session: the script queue is reset, and the tickers
			// are cleared and requested again.
			ScriptQueue.resetSession();
			refreshTickers();

			String str;
			if (account.total != 4 && account.total != 3) {
				str = "<No Mayhem ID for Account Type>";
			} else {
				str = "<" + account.getTag(account.total) + ">";
			}
			GameLog
					.log(new LogEntry(16384L,
							"Previous accountType:<"
									+ accountStateNames[account.total]
									+ ">   MayhemID:" + str));

			GameLog.log(new LogEntry(16384L,
					"Logged in with accountType: <"
							+ accountStateNames[PMiPSP.getAccountState()] + ">"
							+ "   MayhemID:<" + PMiPSP.GetMayhemID()
							+ ">"));

			int currentState = PMiPSP.getAccountState();

			String tmpMayhemID = PMiPSP.GetMayhemID();
			if (tmpMayhemID != null) {
				tmpMayhemID = tmpMayhemID.trim();
			}
			// The trimmed mayhem id is stored under the new state's slot before any comparison.
			account.setTimerTag(currentState, tmpMayhemID);

			boolean accountChanged = false;
			// Only a change of account type counts as a change here: it updates total, marks the
			// record dirty and leads to a save.
			if (account.total != currentState) {
				account.total = currentState;
				account.dirty = true;
				accountChanged = true;
			} else {
				if (NullSafeComparer.compareNullSafe(tmpMayhemID, account
						.getTag(account.total)) != 0) {
					LevelManager
							.logWarning("Mayhem ID changed - we are not prepared for this - dont know what it means; pre-existing Origin account not associated with TP signed in?");
				}
			}

			if (accountChanged) {
				GameLog.log(new LogEntry(16384L,
						"...Change in account type or mayhem ID"));
				if (PMiPSP.getAccountState() == 4) {
					GameLog.log(new LogEntry(16384L,
							"...Now logged in with Origin"));
					// Migration case: the new Origin id equals the stored device id. The device
					// slot's park state is copied to the Origin slot, the device slot is set to 1
					// and its tag cleared. Example: a device value of 2 becomes Origin 2 and
					// device 1.
					if (tmpMayhemID != null && tmpMayhemID.equals(
							account.getTag(3))) {
						GameLog
								.log(new LogEntry(
										16384L,
										"...Auto migration occurred. MayhemID now associated with a fresh Origin account!"));
						if (account.getTimerValue(3) != 1) {
							GameLog.log(new LogEntry(
									16384L,
									"...May have UDID park"));
							DialogQueue
									.showDialog(StringTable
											.getString(720987),
											StringTable
													.getString(720934),
											null,
											0,
											-1, true, true);
						}

						// The device slot is copied into the Origin slot and then set to 1.
						account.setTimerValue(
								4,
								account.getTimerValue(3));
						account.setTimerValue(3,
								1);
						// We can withdraw any previous mayhem id
						account.setTimerTag(3, null);
					} else {
						// Different id, and the device slot is not 1: the Origin slot is reset to
						// 0. The follow-up depends on the state machine. In state 0 (in game) it
						// starts connecting. In state 2 (front end) it only logs. In other states
						// except -1 it logs a warning.
						if (account.getTimerValue(3) != 1) {
							GameLog
									.log(new LogEntry(
											16384L,
											"...Migration may be required if UDID park exists- player may need to choose between UDID or Origin park to be associated with Origin account"));
							account.setTimerValue(4, 0);

							if (StateMachine.currentState == 0) {
								GameLog
										.log(new LogEntry(
												16384L,
												"...Current state: STATE_StateInGame - switch to front end"));
								StateInGame.startConnecting();
							} else if (StateMachine.currentState == 2) {
								GameLog
										.log(new LogEntry(
												16384L,
												"...Current state: STATE_StateFrontend - Being handled in the front end."));
							} else if (StateMachine.currentState != -1) {
								GameLog
										.log(new LogEntry(
												16384L,
												"...Current state:"
														+ StateMachine.currentState
														+ " (Unknown)"
														+ " - Origin migration unhandled!"));
							}
						}
					}
				}
				saveAccountIfChanged();
			} else {
				GameLog.log(new LogEntry(16384L,
						"...No changes to account type or mayhem ID."));
			}
		}

		GameLog.log(new LogEntry(16384L,
				"---------- EAGame.UserLoggedIn() End ----------"));
	}

	/**
	 * Serializes both records and compares the bytes. It writes AccountInfo.txt and returns true
	 * only when they differ. savedAccount is rebuilt by loading a fresh save into a new record, so
	 * it does not share an instance with account. Identical bytes return false with no file
	 * access.
	 */
	public static boolean saveAccountIfChanged() {
		ScaffoldData tmpSaved = savedAccount;
		ScaffoldData tmpCurrent = account;
		byte[] a = tmpSaved.save();
		byte[] b = tmpCurrent.save();

		boolean arraysEqual = false;
		if (a.length == b.length) {
			arraysEqual = true;
			for (int i = 0; i < a.length; i++) {
				if (a[i] != b[i]) {
					arraysEqual = false;
					break;
				}
			}
		}

		if (!arraysEqual) {
			FileStore.writeBytes(account.save(), accountInfoFile);
			ScaffoldData tmp = new ScaffoldData();
			savedAccount = tmp.load(account.save()) ? tmp : null;
			GameLog
					.log(new LogEntry(16384L,
							("Saved account info. Last accountType: <"
									+ accountStateNames[account.total] + ">"
									+ "\n    deviceMayhemID:<"
									+ account.getTag(3) + ">"
									+ "\n    OriginMayhemID:<"
									+ account.getTag(4) + ">")));
			return true;
		}

		return false;
	}

	/**
	 * Queues wait action 3 and sets loggedOut, which stops updateOriginUi from showing or hiding
	 * the Origin UI until clearLoggedOut runs.
	 */
	public static void onUserLoggedOut() {
		GameLog.log(new LogEntry(16384L, "User Logged Out"));
		StateInGame.queueWaitAction(3);
		loggedOut = true;
	}

	public static void clearLoggedOut() {
		loggedOut = false;
	}

	/**
	 * Inside the login flow, the failure is run through onUserLoggedIn and the login machine moves
	 * to state 1. During gameplay it queues wait action 3. Otherwise it clears pending dialogs,
	 * shows a message and schedules a transition.
	 */
	public static void onAutoLoginFailed() {
		GameLog.log(new LogEntry(16384L, "Auto Login failed"));
		if (LoginStateMachine.flowActive) {
			onUserLoggedIn();
			LoginStateMachine.changeState(1);
		} else {
			if (StateInGame.isGameRunning) {
				StateInGame.queueWaitAction(3);
			} else {
				DialogQueue.clear();
				DialogQueue.showDialog(StringTable
						.getString(720924),
						StringTable.getString(720934),
						null, 0, -1, false, true);
				StateInGame
						.scheduleTransition(2,
								1);
			}
		}
	}

	/**
	 * While the overlay is active, updateOriginUi does not hide the Origin UI and may deliver
	 * queued messages. The running game saves its script first.
	 */
	public static void enterOriginOverlay() {
		originOverlayActive = true;
		if (StateInGame.isGameRunning) {
			ActionScheduler.saveScript();
		}
	}

	public static void exitOriginOverlay() {
		originOverlayActive = false;
		if (LoginStateMachine.flowActive) {
			LoginStateMachine
					.changeState(1);
		}
	}

	public static boolean isOriginDisabled() {
		return false;
	}

	public static int getAccountState() {
		return PMiPSP.getAccountState();
	}

	public static boolean isLoggingIn() {
		return PMiPSP.IsLoggingIn();
	}

	/**
	 * Returns the empty string unless the account state is 4 (Origin). countFriendsInGame compares
	 * each username against this value.
	 */
	public static String getUsername() {
		return PMiPSP.getAccountState() == 4 ? PMiPSP
				.GetUsername() : "";
	}

	/**
	 * The lists are cleared before the request so the tickers that addTickers appends are not
	 * mixed with earlier ones.
	 */
	public static void refreshTickers() {
		deviceTickers.clear();
		originTickers.clear();
		PMiPSP.getTickers();
	}

	public static void refreshStore() {
		OptionsMenuScreen o = (OptionsMenuScreen) GameScreen.panelAt(3);
		if (o != null) {
			o.connectFacebook();
		}
	}

	public static void markStoreReady() {
		storeReady = true;
	}

	public static void resetAccount() {
		QuestManager.drawQuests();
	}

	/**
	 * Meant to be called repeatedly. Visibility is chosen in this order, skipped entirely while
	 * logged out: in game (state 0) and ready, show it at the status screen's right-layer height
	 * unless suppressed. In the front end (state 2) with the Origin dialog open, show it at 0.
	 * Otherwise hide it unless the overlay is active.
	 */
	public static void updateOriginUi() {
		if (!loggedOut) {
			AdManager.isAvailable();
			if (StateMachine.currentState == 0 && StateInGame.isReady()) {
				StatusScreen statusScreen = ((StatusScreen) GameScreen.panelAt(1));
				if (statusScreen != null && !originUiSuppressed) {
					PMiPSP.ShowOriginUI(statusScreen.getRightLayerHeight());
				}
			} else if (StateMachine.currentState == 2 && LoginStateMachine.isOriginDialogOpen()) {
				PMiPSP.ShowOriginUI(0);
			} else {
				if (!originOverlayActive) {
					PMiPSP.HideOriginUI();
				} 
			}
		}

		// Queued messages go out one per call, only while the UI is suppressed or the overlay is
		// active and no platform message is already on screen.
		if (((originUiSuppressed || originOverlayActive) && !PMiPSP.isMessageDisplaying())) {
			for (int i = 0; i < messageQueue.length; i++) {
				if (messageQueue[i] != null) {
					PMiPSP.TriggerMessage(messageQueue[i]);
					messageQueue[i] = null;
					break;
				}
			}
		}
	}
	
}
