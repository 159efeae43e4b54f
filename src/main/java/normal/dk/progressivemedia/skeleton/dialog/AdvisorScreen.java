/*
 * Shows a scrolling list of user cards: a fixed placeholder card at index 0, followed by the
 * player's friends who use the app, leaving out the player. The static friendMode flag, set by
 * AdvisorHireScreen, decides what picking a card does. In friend mode it asks to hire that friend,
 * or offers a paid hire from the placeholder; otherwise it sets a pending flow and opens screen 0.
 * pollResult rebuilds the list once StoreManager has friends after needsRefresh is set, and maps
 * button codes back to card indexes. An ad banner is created on the first init, shown again on
 * later ones and hidden on transition out and dispose.
 */
package normal.dk.progressivemedia.skeleton.dialog;

import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.burstlyads.BurstlyAd;
import normal.dk.progressivemedia.burstlyads.AdConfig;
import normal.dk.progressivemedia.burstlyads.BurstlyManager;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.NullSafeCompare;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.button.SnapScroller;
import normal.dk.progressivemedia.skeleton.button.Spinner;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.StoreManager;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.friends.widgets.UserCard;
import normal.dk.progressivemedia.skeleton.ipsp.EASocialUser;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.script.TutorialScript;
import normal.dk.progressivemedia.skeleton.util.GameUtils;

public final class AdvisorScreen extends BaseDialog
{
	public static boolean needsRefresh = false;
	/**
	 * Set by highlightFirst, so that the highlight on the first card is applied again after
	 * pollResult rebuilds the list.
	 */
	private static boolean pendingSelect = false;
	public static boolean friendMode = false;
	private boolean listBuilt = false;
	private static AnimatedButton friendsButton = null;
	private static AnimatedButton inviteButton = null;
	/**
	 * Static, so one banner is created on the first init and reused by later instances.
	 */
	private static BurstlyAd banner = null;
	
	private UserCard getItem(int i)
	{
		return (UserCard)scroller.getItemAt(i);
	}
	
	private static void refreshItem(UserCard w)
	{
		// In friend mode the button takes resource 9's label, and its first mode flag is true only
		// for users not already in an advisor slot; otherwise it takes resource 26's label. The
		// plain text label is cleared in both cases.
		if (friendMode)
		{
			w.getButton().setLabel((String)null);
			w.getButton().setLabelFromTable(MenuScreen.getResourceId(9));
			w.getButton().setMode(!AdvisorHireScreen.isHiredUser((EASocialUser)w.getUser()), true);
		}
		else
		{
			w.getButton().setLabelFromTable(MenuScreen.getResourceId(26));
			w.getButton().setLabel((String)null);
		}
	}
	
	@Override
	public void reset()
	{		
		UserCard header = new UserCard(null, 6, 0, 0);
		header.setZOrder(129);
		// The panel is the card height plus 60 tall; the list holds only the placeholder card
		// until pollResult fills it.
		super.buildPanel(StringTable.getString(589825), header.getHeight() + 60);
		
		scroller = new SnapScroller(0xFFFFFF, 0, 0, body.getWidth() - 52, body.getHeight(), 4);
		scroller.disableScaling(false);
		body.addChild(scroller);
		scroller.setHeight(header.getHeight());
		scroller.setGap(header.getWidth() >> 4);
		scroller.addItem(header, true);
		
		if (scroller.getCount() > 0)
		{
			scroller.scrollToItem(0, true, true);
		}
		scroller.setHomeIndex(5);
	}
	
	@Override
	public void dispose()
	{
		if (banner != null)
			banner.hideBanner();
		
		super.dispose();
	}
	
	@Override
	public int pollResult()
	{
		int ret = super.pollResult();
		int i;
		
		// A rebuild needs dialog state 1 or 2, account state 4 and a pending refresh. needsRefresh
		// is cleared even when no friends are available yet, so a later refresh must set it again.
		if ((state == 1 || state == 2) && StoreManager.getAccountState() == 4 && needsRefresh)
		{
			EASocialUser[] friends = StoreManager.getFriends(false);
			
			if (friends != null && !StoreManager.friendsRequested)
			{
				// The list is repopulated between resetItems and refreshLayout, with the placeholder
				// card first so it always sits at index 0.
				scroller.resetItems();
				
				UserCard w = new UserCard(null, 6, 0, 0);
				w.setZOrder(129);
				scroller.addItem(w, false);
				refreshItem(w);
				
				// Only app users who are friends qualify, and the player's own username is
				// skipped.
				for (i = 0; i < friends.length; ++i) if (friends[i].is_app_user && friends[i].isFriend)
				{
					if (NullSafeCompare.compareNullSafe(StoreManager.getUsername(), friends[i].username) != 0)
					{
						// Card ids are the card's list position plus 6, so ret - 6 below gives the
						// index back; the first friend, added when the count is 1, gets id 7 and
						// index 1.
						w = new UserCard(friends[i], scroller.getCount() + 6, 0, 0);
						w.setZOrder(128 - i);
						refreshItem(w);
						
						scroller.addItem(w, i == friends.length - 1);
					}
				}
				listBuilt = true;
				scroller.refreshLayout();
				
				if (scroller.getCount() > 0)
				{
					scroller.scrollToItem(0, true, true);
				}
				
				if (pendingSelect)
				{
					UserCard item = getItem(0);
					
					if (item != null)
						item.getButton().createTransitionOnce(Spinner.TYPE_ALT);
				}
			}
			
			needsRefresh = false;
		}
		
		switch (state)
		{
		case 2:
			if (!GameMain.isPaused())
			{
				i = -1;
				
				// Code 3 switches to mode 16 and page 19, code 4 does nothing, code 5 acts on the
				// focused card, and any other code is read as a card id; codes 0 to 2 give
				// negative indexes, which the range check drops.
				switch (ret)
				{
				case 3:
					GameConfig.setMode(16);
					MenuScreen.switchPage(19, 2);
					break;
				case 4:
					break;
				case 5:
					i = scroller.getFocusedIndex();
					break;
				default:
					i = ret - 6;
					break;
				}
				
				if (i >= 0 && i < scroller.getCount())
				{
					if (friendMode)
					{
						// Users already hired are ignored. The placeholder opens the paid-hire
						// cost dialog for AdvisorHireScreen's selected slot, and a friend card
						// opens a confirm popup carrying that user, with the friend's and the
						// slot's names in its text.
						if (!AdvisorHireScreen.isHiredUser((EASocialUser)getItem(i).getUser()))
						{
							if (i == 0)
							{
								AdvisorHireScreen.showCostDialog();
							}
							else
							{
								EASocialUser u = (EASocialUser)getItem(i).getUser();
								
								PopupManager.createSimplePopup(GameUtils.replacePlaceholderPair(StringTable.getString(720974), u.username, AdvisorHireScreen.getSelectedName()),
											StringTable.getString(720972), u, 34, 0, true, true);
							}
						}
					}
					else
					{
						// Outside friend mode, the placeholder picks the default flow and sets
						// tutorial flag 99 the first time; a friend card picks that friend's
						// mayhem id.
						if (i == 0)
						{
							GameConfig.pendingFlow = GameConfig.defaultFlow;
							
							if (TutorialScript.getPersistentFlag(99) == 0)
								TutorialScript.setPersistent(99, (byte)1, false);
						}
						else
							GameConfig.pendingFlow = getItem(i).getMayhemId();
						
						GameConfig.openScreen(0, 2);
						PMiPSP.EventCustom(1446, 15, "0", 21, GameUtils.padTwoDigits(GameProgress.getLevel()));
					}
					
					pendingSelect = false;
				}
			}
			break;
		default:
			break;
		}
		
		return ret;
	}
	
	@Override
	public void onInit()
	{
		BurstlyManager.hideAll();
		
		if (banner == null)
		{
			banner = new BurstlyAd(4);
			banner.configure(0, AdConfig.getZoneId(AdConfig.SLOT_7));
		}
		else
		{
			banner.show();
		}
		
		for (int i = 0; i < scroller.getCount(); ++i)
		{
			refreshItem(getItem(i));
		}
		
		// The friends and invite buttons are shown only outside friend mode, each guarded against
		// null.
		if (friendMode)
		{
			if (friendsButton != null)
				friendsButton.setVisible(false);
			
			if (inviteButton != null)
				inviteButton.setVisible(false);
		}
		else
		{
			if (friendsButton != null)
				friendsButton.setVisible(true);
			
			if (inviteButton != null)
				inviteButton.setVisible(true);
		}
		
		
		// Asks StoreManager for friends when the account is in state 4; the list itself is rebuilt
		// later in pollResult.
		if (StoreManager.getAccountState() == 4)
		{
			StoreManager.getFriends(true);
		}
	}
	
	@Override
	public void beginTransitionOut()
	{
		super.beginTransitionOut();
		
		if (banner != null)
			banner.hideBanner();
	}
	
	@Override
	public void onConfirm()
	{
		super.onConfirm();
		
		// With any account state other than 4, confirming queues a register-friends message.
		if (StoreManager.getAccountState() != 4)
		{
			StoreManager.queueMessage("themepark_logo_regfriends1");
		}
	}
	
	public void highlightFirst()
	{
		UserCard item = getItem(0);
		
		if (item != null)
			item.getButton().createTransitionOnce(Spinner.TYPE_ALT);
		
		pendingSelect = true;
	}
	
	@Override
	public void onDismissed()
	{
		// Friend mode goes back to page 9; otherwise the screen goes to page 0 and calls
		// GameConfig.popMode.
		if (friendMode)
		{
			MenuScreen.switchPage(9, 2);
		}
		else
		{
			MenuScreen.switchPage(0, -1);
			GameConfig.popMode();
		}
	}
}
