/*
 * Manages eighteen advisor slots in six groups of three, shown as panels in a snap scroller; a
 * group is usable only once every slot of the group before it holds a status. The slot entries
 * live in a static list, so other screens can call the static methods to hire a friend or pay for
 * a slot between reset and dispose. Picking a slot in pollResult stores selectedIndex and opens
 * the friend list in friend mode, and a hire then writes the slot, may unlock the next group and
 * starts a server hire job. refreshAdvisors runs on init and after a hire: it relinks slots to the
 * current friend list, frees slots whose friend is gone and recomputes which groups are enabled.
 */
package normal.dk.progressivemedia.skeleton.dialog;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.tasks.EmptyResult;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.NullSafeCompare;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.api.HireStaffJob;
import normal.dk.progressivemedia.skeleton.api.MayhemClient;
import normal.dk.progressivemedia.skeleton.api.RemoveStaffJob;
import normal.dk.progressivemedia.skeleton.button.SnapScroller;
import normal.dk.progressivemedia.skeleton.button.Spinner;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.StoreManager;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.friends.widgets.FriendEntry;
import normal.dk.progressivemedia.skeleton.friends.widgets.FriendEntryPanel;
import normal.dk.progressivemedia.skeleton.ipsp.EASocialUser;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.script.ScriptQueue;
import normal.dk.progressivemedia.skeleton.sprites.SpriteLoader;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.MutableInt;

public final class AdvisorHireScreen extends BaseDialog
{
	private static final int GROUP_COUNT = 6;
	private static final int GROUP_ITEMS = 3;
	/**
	 * Set by setSlotName on a non-matching write and consumed by the next pollResult, which runs
	 * refreshAdvisors once and clears it.
	 */
	public static boolean needsRefreshHire;
	
	/**
	 * Static and shared by every static method here; it exists only between reset and dispose, so
	 * calling them outside that window dereferences null.
	 */
	private static ObjectList advisorList;
	
	/**
	 * One name key per slot, 18 entries in slot order (group * 3 + item); advisorTitleKeys below
	 * holds one title key per group.
	 */
	public static int[] advisorNameKeys = new int[] {
		1966080,
		1966081,
		1966082,
		1966083,
		1966084,
		1966085,
		1966086,
		1966087,
		1966088,
		1966089,
		1966090,
		1966091,
		1966092,
		1966093,
		1966094,
		1966095,
		1966096,
		1966097,
	};
	public static int[] advisorTitleKeys = new int[] {
		2031616,
		2031617,
		2031618,
		2031619,
		2031620,
		2031621,
	};
	
	/**
	 * Slot picked in pollResult, or -1 when none is picked; tryHireFriend, payForAdvisor,
	 * showCostDialog and getSelectedName all index with it, and payForAdvisor sets it back to -1
	 * after a hire.
	 */
	public static int selectedIndex = -1;
	private static EmptyResult listBackground = null;
	
	public static void setSlotName(int index, String username, boolean match)
	{
		boolean old_active = false;
		// One-based number of the group containing index, which is what isGroupComplete expects,
		// and also the zero-based index of the next group. Example: index 4 gives group 2, so
		// slots 3 to 5 are checked and slots 6 to 8 would be unlocked.
		int group = index / GROUP_ITEMS + 1;
		
		// Completion is measured before and after the status text changes, so the unlock below
		// runs only on the write that fills the group; the last group (slots 15 to 17, group 6)
		// has no successor and never counts as active.
		old_active = isGroupComplete(group) && group < GROUP_COUNT;
		
		FriendEntry w = (FriendEntry)advisorList.get(index);
		
		if (username == null)
			w.setStatusText((String)null);
		else
			w.setStatusText(username);	
		
		boolean new_active = isGroupComplete(group) && group < GROUP_COUNT;
		
		if (!old_active && new_active)
		{
			for (int i = 0; i < GROUP_ITEMS; ++i)
			{
				FriendEntry f = getSlot(group * GROUP_ITEMS + i);
				f.enabled = true;
				
				if (f.panel != null)
					f.panel.refreshFromEntry();
				
				// The unlock sound plays once per unlocked slot, three times in all.
				SpriteLoader.playSound(84);
			}
		}
		
		// A write that does not match the expected state asks pollResult for a full refresh and
		// commits game state.
		if (!match)
		{
			SpriteLoader.playSound(95);
			needsRefreshHire = true;
			normal.dk.progressivemedia.skeleton.flow.GameConfig.commitState();
		}
	}
	
	/**
	 * Uses the id "-1" when there is no user, as for a paid slot, then starts a HireStaffJob for
	 * the slot with the current session and reports the hired count, padded to two digits, as a
	 * custom event.
	 */
	private static void sendHireRequest(int slot, EASocialUser user)
	{
		String mayhemId;
		
		if (user != null)
		{
			mayhemId = user.mayhemId;
		}
		else
		{
			mayhemId = "-1";
		}
		
		MayhemClient client = TaskQueue.getSession();
		String token = TaskQueue.getSessionState();
		StringResult result = new StringResult();
		result.setCallback(new HireStaffJob(client, token, slot, mayhemId));
		result.start();
		
		PMiPSP.EventCustom(1441, 15, "0", 15, GameUtils.padTwoDigits(countHired(false)));
	}
	
	/**
	 * Precondition: selectedIndex holds a slot and user is non-null. A friend whose id already
	 * sits in any slot gets a popup and nothing is written; otherwise the id goes into the
	 * selected slot and the hire request is sent.
	 */
	public static void tryHireFriend(EASocialUser user)
	{
		for (int i = 0; i < advisorList.size(); ++i)
		{
			FriendEntry f = (FriendEntry)advisorList.get(i);
			
			if (f.statusText != null && f.statusText.equals(user.mayhemId))
			{
				PopupManager.createSimplePopup(StringTable.getString(720973), StringTable.getString(720934), null, -1, 0, false, false);
				return;
			}
		}
		
		
		setSlotName(selectedIndex, user.mayhemId, false);
		sendHireRequest(selectedIndex, user);
	}
	
	/**
	 * Takes a one-based group number and checks the three slots of that group; group 0 counts as
	 * complete, which keeps the first group always enabled in reset.
	 */
	public static boolean isGroupComplete(int group)
	{
		boolean complete = true;
		
		if (group != 0)
		{
			for (int i = 0; i < GROUP_ITEMS; ++i)
			{
				if (!isSlotActive((group - 1) * GROUP_ITEMS + i))
				{
					complete = false;
					break;
				}
			}
		}
		
		return complete;
	}
	
	/**
	 * Returns true only when the hire went ahead. A paid hire with too few super tickets instead
	 * opens a popup carrying the shortfall (cost 10 with 4 tickets passes 6); a free hire skips
	 * both the check and the charge.
	 */
	public static boolean payForAdvisor(boolean free)
	{
		boolean done = false;
		
		if (!free && GameProgress.getSuperTickets(true) < GameConfig.hireAdvisorCosts[selectedIndex])
		{
			PopupManager.createButtonPopup(StringTable.getString(720949),
					StringTable.getString(720896), new MutableInt(GameConfig.hireAdvisorCosts[selectedIndex] - GameProgress.getSuperTickets(true)),
					0, true, 85);
		}
		else
		{
			if (!free)
			{
				GameProgress.awardSuperTickets(-GameConfig.hireAdvisorCosts[selectedIndex]);
				PMiPSP.EventSpentPaidCredits(GameConfig.hireAdvisorCosts[selectedIndex], "Hired Advisor", GameProgress.getLevel());
			}
			
			setSlotName(selectedIndex, null, false);
			sendHireRequest(selectedIndex, null);
			
			selectedIndex = -1;
			done = true;
		}
		
		return done;
	}
	
	/**
	 * Counts slots that are both enabled and hold a status, so filled slots in a locked group are
	 * not counted.
	 */
	public static int countHired(boolean free)
	{
		int num = 0;
		
		for (int i = 0; i < advisorList.size(); ++i)
		{
			FriendEntry f = (FriendEntry)advisorList.get(i);
			
			if (f.enabled && f.hasStatus)
			{
				num++;
			}
		}
		
		return num;
	}
	
	public static boolean isSlotActive(int slot)
	{
		FriendEntry f = (FriendEntry)advisorList.get(slot);
		return f.hasStatus;
	}
	
	/**
	 * Compares the user's id against each slot's status text; a null user is never reported as
	 * hired.
	 */
	public static boolean isHiredUser(EASocialUser user)
	{
		boolean hired = false;
		
		if (user != null)
		{
			for (int i = 0; i < advisorList.size(); ++i)
			{
				FriendEntry f = getSlot(i);
				
				if (f.statusText != null && NullSafeCompare.compareNullSafe(f.statusText, user.mayhemId) == 0)
				{
					hired = true;
					break;
				}
			}
		}
		
		return hired;
	}
	
	// List items carry ids offset by 3; returns -1 for anything that is not an advisor slot.
	private int toSlotIndex(int index)
	{
		int i;
		
		// Example with 18 panels: id 3 gives slot 0 and id 20 gives slot 17, while 2 or 21 give
		// -1.
		if (index >= 3 && index < scroller.getCount() + 3)
			i = index - 3;
		else
			i = -1;
		
		return i;
	}
	
	private static FriendEntry getSlot(int slot)
	{
		return (FriendEntry)advisorList.get(slot);
	}
	
	public static void showCostDialog()
	{
		int index = selectedIndex;
		int type;
		String s;
		
		// Slot 0 gets popup type 26 with a fixed text; every other slot gets type 3 with its cost
		// from hireAdvisorCosts placed into the text.
		if (index == 0)
		{
			type = 26;
			s = StringTable.getString(65538);
		}
		else
		{
			type = 3;
			s = GameUtils.replacePlaceholder(StringTable.getString(720975), "" + GameConfig.hireAdvisorCosts[index]);
		}
		
		PopupManager.createSimplePopup(s, StringTable.getString(720971), MenuScreen.getPage(9), type, 0, true, true);
	}
	
	public static int getMinLevel()
	{
		return 18;
	}
	
	public static String getSelectedName()
	{
		return ((FriendEntry)advisorList.get(selectedIndex)).name;
	}
	
	private static void refreshAdvisors()
	{
		FriendEntry f;
		
		EASocialUser[] friends = StoreManager.getFriends(false);

		// The three friend passes run only when StoreManager has a friend list; the group enabling
		// below always runs.
		if (friends != null)
		{
			// Clears the linked user of every filled, non-status-only slot, so the next pass can
			// tell which of them still match a friend.
			for (int j = 0; j < advisorList.size(); ++j)
			{
				f = getSlot(j);
				
				if (f.hasStatus && !f.isStatusOnly())
					f.user = null;
			}
			
			for (int i = 0; i < friends.length; ++i)
			{
				for (int e = 0; e < advisorList.size(); ++e)
				{
					f = getSlot(e);
					
					if (f.hasStatus && !f.isStatusOnly() && NullSafeCompare.compareNullSafe(friends[i].mayhemId, f.statusText) == 0)
					{
						f.user = friends[i];
					}
				}
			}
			
			// A slot still without a friend is emptied locally, and a RemoveStaffJob for that slot
			// index is sent to the server.
			for (int r = 0; r < advisorList.size(); ++r)
			{
				f = getSlot(r);

				if (f.hasStatus && !f.isStatusOnly() && f.user == null)
				{
					f.statusText = null;
					f.user = null;
					f.hasStatus = false;
					
					MayhemClient client = TaskQueue.getSession();
					String token = TaskQueue.getSessionState();
					StringResult result = new StringResult();
					result.setCallback(new RemoveStaffJob(client, token, r));
					result.start();
				}
			}
		}
		
		// A group is unlocked once every slot of the group before it is filled; the first group always is.
		boolean groupActive = true;
		
		for (int groupIdx = 0; groupIdx < GROUP_COUNT; ++groupIdx)
		{
			boolean groupComplete = true;
			
			for (int itemIdx = 0; itemIdx < GROUP_ITEMS; ++itemIdx)
			{
				int idx = groupIdx * GROUP_ITEMS + itemIdx;
				f = getSlot(idx);
				f.enabled = groupActive;
				
				if (!f.hasStatus)
					groupComplete = false;
				
				// Relies on reset having created a panel for every slot.
				f.panel.refreshFromEntry();
			}
			
			groupActive = groupComplete;
		}
	}
	
	@Override
	public void reset()
	{
		super.buildWithTitle(StringTable.getString(524294));
		
		scroller = new SnapScroller(0xFFFFFF, 0, 0, body.getWidth(), body.getHeight(), 4);
		scroller.setSnapRange(0x80000);
		scroller.disableScaling(false);
		body.addChild(scroller);
		
		advisorList = new ObjectList();
		
		for (int g = 0; g < GROUP_COUNT; ++g)
		{
			String groupName = StringTable.getString(advisorTitleKeys[g]);
			
			for (int i = 0; i < GROUP_ITEMS; ++i)
			{
				String memname = StringTable.getString(advisorNameKeys[g * GROUP_ITEMS + i]);
				FriendEntry f = new FriendEntry(g * GROUP_ITEMS + i, memname, groupName);
				advisorList.add(f);
			}
		}  

		// Each panel is 30% of the design width, and the gap set below is a sixteenth of that
		// width.
		int itemWidth = (int)(GraphicsCanvas.designWidth * 0.30f);
		for (int i = 0; i < advisorList.size(); ++i)
		{
			FriendEntry f = getSlot(i);
			// i / 3 is the zero-based group, which as isGroupComplete's one-based argument names
			// the group before it. Example: slot 4 gives 1, so slots 0 to 2 must all hold a
			// status.
			f.enabled = isGroupComplete(i / GROUP_ITEMS);
			// Panel ids are slot + 3, matching toSlotIndex; z-order falls from 128 for slot 0 to
			// 111 for slot 17.
			FriendEntryPanel p = new FriendEntryPanel(f, itemWidth, scroller.getHeight(), i + 3, 2);
			p.setZOrder((0x80 - i));
			f.panel = p;
			scroller.addItem(p, i != advisorList.size() - 1);
		}
		scroller.setGap(itemWidth >> 4);
		
		if (scroller.getCount() > 0)
		{
			scroller.scrollToItem(0, true, true);
		}
	}
	
	@Override
	public void dispose()
	{
		// Drops the panels' and users' references before clearing the static list; after this
		// every static slot method fails until reset runs again.
		scroller.dispose();
		
		for (int i = 0; i < advisorList.size(); ++i)
		{
			FriendEntry f = (FriendEntry)advisorList.get(i);
			f.panel = null;
			f.user = null;
		}
		advisorList.clear();
		advisorList = null;
		
		listBackground = null;
		
		super.dispose();
	}
	
	@Override
	public int pollResult()
	{
		int ret = super.pollResult();
		
		// The refresh runs before input is handled, so a slot written by the previous hire is
		// current when the next pick is read.
		if (needsRefreshHire)
		{
			refreshAdvisors();
			needsRefreshHire = false;
		}

		switch (state)
		{
		case 2:
			if (!GameMain.isPaused())
			{
				// Code 2 opens an information popup; a code that maps to a slot stores the pick,
				// opens the friend list page and puts it in friend mode for hiring.
				if (ret == 2)
				{
					PopupManager.createSimplePopup(StringTable.getString(524293), StringTable.getString(524292), null, -1, 0, false, true);
				}
				else if (toSlotIndex(ret) != -1)
				{
					selectedIndex = toSlotIndex(ret);
					MenuScreen.switchPage(5, 2);
					AdvisorScreen.friendMode = true;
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
		// Relinks and re-enables the slots each time the screen opens.
		refreshAdvisors();
	}
	
	@Override
	public void tick()
	{
		super.tick();
	}
	
	/**
	 * Highlights the first panel's action button, or releases all queued script steps when there
	 * is no such button.
	 */
	public void focusFirst()
	{
		FriendEntryPanel e = (FriendEntryPanel)scroller.getItemAt(0);
		
		if (e != null && e.actionButton != null)
			e.actionButton.createTransitionOnce(Spinner.TYPE_ALT);
		else
			ScriptQueue.releaseAll();
	}
	
	public void showTutorial()
	{
		closeButton.createTransition(Spinner.TYPE_ALT, true);
	}
	
	@Override
	public void onDismissed()
	{
		// Closing returns to menu page 7.
		MenuScreen.switchPage(7, -1);
	}
}
