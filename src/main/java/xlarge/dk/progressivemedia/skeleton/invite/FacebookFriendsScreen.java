/*
 * Shows a scrollable list of player cards. The list starts with one fixed row that has no user,
 * and is rebuilt from the friend list once one arrives. onEnter shows the ad, restyles every row,
 * toggles two static buttons and, when the account state is 4, asks StoreManager for friends.
 * update rebuilds the rows while state is 1 or 2 and friendsLoadPending is set, and in state 2
 * turns a pressed button id into a row index. The static flags isFacebookLinked and
 * selectionPending are shared by every instance and decide how rows look and what picking a row
 * does.
 */
package xlarge.dk.progressivemedia.skeleton.invite;

import xlarge.dk.progressivemedia.burstly.BurstlyAd;
import xlarge.dk.progressivemedia.burstly.BurstlyManager;
import xlarge.dk.progressivemedia.burstly.ZoneIds;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.NullSafeComparator;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.ipsp.EASocialUser;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.particle.StoreManager;
import xlarge.dk.progressivemedia.skeleton.popup.UserCardPanel;
import xlarge.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.widget.FlowScroller;
import xlarge.dk.progressivemedia.skeleton.widget.PulseIndicator;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;

/**
 * Displays the list of friends who also play the game.
 * 
 */
public final class FacebookFriendsScreen extends SlidingScreen {
	
	
	
	/**
	 * Static buttons whose visibility onEnter sets: hidden when linked, shown otherwise. Either
	 * may be null, so each use checks first.
	 */
	private static StateButton friendsCacheA = null;
	private static StateButton friendsCacheB = null;
	
	/**
	 * One ad shared by every instance, created on the first onEnter and only shown or hidden after
	 * that.
	 */
	private static BurstlyAd cache = null;
	
	/**
	 * Picks the row style in styleRow and the branch taken in onAction and in update's selection
	 * handling.
	 */
	public static boolean isFacebookLinked = false;
	
	private boolean friendsLoaded = false;
	/**
	 * Rebuilds happen only while this is true, and update clears it after a single check even if
	 * the friend list was not ready.
	 */
	public static boolean friendsLoadPending = false;
	
	/**
	 * Set by markSelectionPending and cleared once a valid row is picked; while set, each rebuild
	 * pulses row 0's button again.
	 */
	private static boolean selectionPending = false;
	
	private UserCardPanel getRow(int id) {
		return (UserCardPanel) rootLayer.getItem(id);
	}
	
	/**
	 * When linked, the button shows text image 9 and accepts input only if HireAdvisorScreen does
	 * not already have that row's user assigned. When not linked, it shows text image 26.
	 */
	private static void styleRow(UserCardPanel r) {
		if (isFacebookLinked) {
			r.getActionButton().setLabel((String) null);
			r.getActionButton().setNormalImage(GameHud.getTextId(9));
			r.getActionButton().setInput(!HireAdvisorScreen.isUserAssigned((EASocialUser) r.getUser()), true);
		} else {
			r.getActionButton().setNormalImage(GameHud.getTextId(26));
			r.getActionButton().setLabel((String) null);
		}
	}
	
	@Override
	public final void onAction() {
		if (isFacebookLinked) {
			// Linked goes to page 9; otherwise it returns to page 0 and leaves the park session
			// state.
			GameHud.switchPage(9, 2);
		} else {
			GameHud.switchPage(0, -1);
			ParkSession.exitState();
		}
	}
	
	/**
	 * Build the layout for the panel.
	 */
	@Override
	public final void init() {
		
		// The user-less first row gets id 6, so in update button id 6 maps to index 0 through id -
		// 6.
		UserCardPanel r = new UserCardPanel(null, 6, 0, 0);
		r.setAlpha(0x81);

		super.buildLayout(StringTable.getString(589825), r.getHeight() + 40 + 80);

		rootLayer = new FlowScroller(0x00FFFFFF, 0, 0, listArea.getWidth() - 105,
				listArea.getHeight(), 8);
		rootLayer.setScaleEnabled(false);
		listArea.addChild(rootLayer);
		
		rootLayer.setHeight(r.getHeight());
		// Spacing is a sixteenth of the row width, e.g. a 320-wide row gives 20.
		rootLayer.setSpacing(r.getWidth() >> 4);
		
		rootLayer.addItem(r, true);

		if (rootLayer.getItemCount() > 0) {
			rootLayer.animateTo(0, true, true);
		}
		
		rootLayer.setStartIndex(5);
	
	}

	/**
	 * Releases the memory used by the screen.
	 */
	@Override
	public final void release() {

		if (cache != null) {
			cache.hide();
		}
		
		super.release();
		
	}

	/**
	 * Update.
	 */
	@Override
	public final int update() {
		
		int id = super.update();

		// Account state 4 is the same condition onEnter uses before requesting friends.
		if ((state == 1 || state == 2) && (StoreManager.getAccountState() == 4) && friendsLoadPending) {
			EASocialUser[] users = StoreManager.getFriends(false);
			// A null list or a request still in flight leaves the current rows untouched.
			if (users != null && !StoreManager.friendsRequested) {
				rootLayer.resetItems();
				
				UserCardPanel r = new UserCardPanel(null, 6, 0, 0);
				r.setAlpha(0x81);
				
				rootLayer.addItem(r, false);
				
				styleRow(r);
				
				for (int i=0; i<users.length; i++) {
					// Only friends who use the app, excluding the current user
					if (users[i].is_app_user && users[i].isFriend && (NullSafeComparator.compare(StoreManager.getUsername(), users[i].username) != 0)) {
						// Ids continue from item count + 6, so row n gets id n + 6. For example,
						// the first friend added after the fixed row gets id 7, which is index 1.
						r = new UserCardPanel(users[i], rootLayer.getItemCount() + 6, 0, 0);
						// Alpha drops by one per array position, including skipped users, e.g. i =
						// 3 gives 0x7D.
						r.setAlpha(0x80 - i);
						
						styleRow(r);
						
						rootLayer.addItem(r, i == users.length - 1);
					}
				}
				
				friendsLoaded = true;
				
				rootLayer.refreshLayout();
				
				if (rootLayer.getItemCount() > 0) {
					rootLayer.animateTo(0, true, true);
				}

				// Rebuilding made new rows, so a pending pulse must be put back on the new row 0.
				if (selectionPending) {
					UserCardPanel row = (UserCardPanel) rootLayer.getItem(0);
					if (row != null) {
						row.getActionButton().createSimpleAnimator(PulseIndicator.MODE_ACCENT);
					}
				}
				
				
			}
			friendsLoadPending = false;
		}
		
		switch (state) {

		// Only state 2 reacts to button ids, and only while the game is not paused.
		case 2:
			if (!GameMain.isPaused()) {
				int index;
				switch (id) {
				
				// Id 3 pushes state 16 and opens page 19 without picking a row.
				case 3:
					ParkSession.pushState(16);
					GameHud.switchPage(19, 2);
					index = -1;
					break;
					
				case 4:
					index = -1;
					break;
					
				// Id 5 acts on the row that currently has focus in the scroller.
				case 5:
					index = rootLayer.getFocusIndex();
					break;
					
				default:
					// Row ids map back to indices, e.g. id 8 becomes index 2.
					index = id - 6;
					break;
					
				}
				
				// Rejects the -1 set for ids 3 and 4, and ids beyond the list.
				if (index >= 0 && index < rootLayer.getItemCount()) {
					
					if (isFacebookLinked) {
						if (!HireAdvisorScreen.isUserAssigned((EASocialUser) getRow(index).getUser())) {
							// Row 0 opens the hire confirmation. Other rows show a widget naming
							// the friend and the selected title.
							if (index == 0) {
								HireAdvisorScreen.showHireConfirmation();
							} else {
								EASocialUser user = (EASocialUser) getRow(index).getUser();
								GameState.createWidgetSimple(MathUtils.replacePlaceholders(StringTable.getString(720974), user.username, 
										HireAdvisorScreen.getSelectedTitle()), 
										StringTable.getString(720972), user, 34, 0, true, true);
							}
						}
					} else {
						// Row 0 uses the default player name and sets persistent flag 99 once.
						// Other rows use that row's id as the name.
						if (index == 0) {
							ParkSession.playerName = ParkSession.defaultText;
							if (TutorialScript.getPersistentFlag(99) == 0) {
								TutorialScript.setPersistentVar(99, (byte) 1, false);
							}
						} else {
							ParkSession.playerName = ((UserCardPanel) rootLayer.getItem(index)).getMayhemId();
						}
						
						ParkSession.delayedTransition(0, 2);
						
						PMiPSP.EventCustom(1446, 15, "0", 21, MathUtils.padTwoDigits(Progression.getLevel()));
						
					}
					// Cleared only after an in-range selection, so the pulse survives presses that
					// hit no row.
					selectionPending = false;
				}
			}
			break;
		
		default:
			break;
		}
		
		return id;
		
	}

	@Override
	public final void onEnter() {
		// Show the ad
		BurstlyManager.hideAll();

		if (cache == null) {
			cache = new BurstlyAd(8);
			cache.configure(0, ZoneIds.zoneId(ZoneIds.SLOT_7));
		} else {
			cache.show();
		}

		// Rows are restyled because isFacebookLinked may have changed since they were built.
		for (int i = 0; i < rootLayer.getItemCount(); i++) {
			styleRow(((UserCardPanel) rootLayer.getItem(i)));
		}

		if (isFacebookLinked) {
			if (friendsCacheA != null) {
				friendsCacheA.setVisible(false);
			}
			if (friendsCacheB != null) {
				friendsCacheB.setVisible(false);
			}
		} else {
			if (friendsCacheA != null) {
				friendsCacheA.setVisible(true);
			}
			if (friendsCacheB != null) {
				friendsCacheB.setVisible(true);
			}
		}

		// Request the friend list when logged in
		if (StoreManager.getAccountState() == 4) {
			StoreManager.getFriends(true);
		}

	}

	@Override
	public final void hide() {
		super.hide();

		if (cache != null) {
			cache.hide();
		}

	}
	
	@Override
	public final void select() {
		super.select();
		
		if (StoreManager.getAccountState() != 4) {
			
			StoreManager.queueMessage("themepark_logo_regfriends1");
			
		}
	}
	
	/**
	 * Pulses row 0 now if it exists, and the flag makes update repeat the pulse after a rebuild
	 * replaces the rows.
	 */
	public final void markSelectionPending() {
		UserCardPanel row = (UserCardPanel) rootLayer.getItem(0);
		if (row != null) {
			row.getActionButton().createSimpleAnimator(PulseIndicator.MODE_ACCENT);
		}
		selectionPending = true;
	}

}
