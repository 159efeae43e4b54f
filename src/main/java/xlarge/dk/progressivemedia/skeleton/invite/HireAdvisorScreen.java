/*
 * Manages eighteen advisor slots in six groups of three, held as PlayerSlot entries in the static
 * advisorList and shown as SlotView rows in a FlowScroller. init builds the entries and views.
 * update turns a tapped row into selectedAdvisor and switches the HUD to page 5. Static methods
 * called from elsewhere then resolve the slot locally and submit a HireStaffMemberJob.
 * assignAdvisor sets refreshPending, so the next update reconciles slots with the friend list and
 * recomputes which groups are unlocked. Static methods that read advisorList need init to have run
 * and release not yet.
 */
package xlarge.dk.progressivemedia.skeleton.invite;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.NullSafeComparator;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.ipsp.EASocialUser;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.particle.StoreManager;
import xlarge.dk.progressivemedia.skeleton.popup.PlayerSlot;
import xlarge.dk.progressivemedia.skeleton.popup.SlotView;
import xlarge.dk.progressivemedia.skeleton.requests.HireStaffMemberJob;
import xlarge.dk.progressivemedia.skeleton.requests.ParkService;
import xlarge.dk.progressivemedia.skeleton.requests.RemoveStaffMemberJob;
import xlarge.dk.progressivemedia.skeleton.tiles.TileManager;
import xlarge.dk.progressivemedia.skeleton.tutorial.ScriptManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.MutableInt;
import xlarge.dk.progressivemedia.skeleton.widget.FlowScroller;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.widget.PulseIndicator;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;

public final class HireAdvisorScreen extends SlidingScreen
{
	/**
	 * Set by assignAdvisor on non-dirty calls; the next update calls refreshAssignments and clears
	 * it.
	 */
	public static boolean refreshPending;
	/**
	 * Filled by init in slot order, so a list index equals a slot index; release sets it back to
	 * null.
	 */
	private static ObjectList advisorList = null;
	/**
	 * String table keys for slot names, three per group in group order; entry i*3+j is slot j of
	 * group i.
	 */
	public static int[] advisorSlotIds = {
			0x1e0000, 0x1e0001, 0x1e0002,
			0x1e0003, 0x1e0004, 0x1e0005,
			0x1e0006, 0x1e0007, 0x1e0008,
			0x1e0009, 0x1e000a, 0x1e000b,
			0x1e000c, 0x1e000d, 0x1e000e,
			0x1e000f, 0x1e0010, 0x1e0011
		};
	/**
	 * String table keys for group names, one per group of three slots.
	 */
	public static int[] advisorGroupIds = {0x1f0000, 0x1f0001, 0x1f0002, 0x1f0003, 0x1f0004, 0x1f0005};
	/**
	 * Set from a tapped row in update and read by hireAdvisor, tryHire, showHireConfirmation and
	 * getSelectedTitle; only a successful tryHire resets it to -1.
	 */
	public static int selectedAdvisor = -1;
	private static AsyncTask2 cachedLayer = null;
	
	/**
	 * groupIndex is 1-based: slot 4 gives 4/3+1 = 2, the group of slots 3 to 5. Completion is
	 * sampled before and after resolve so that only the call that completes the group unlocks
	 * slots 6 to 8 by clearing enabled. Group 6 has no following group, hence the groupIndex < 6
	 * guard. A dirty call skips the tile load and the scheduled refresh.
	 */
	public static void assignAdvisor(final int slotIndex, final String mayhemId, final boolean dirty)
	{
		final int groupIndex = slotIndex / 3 + 1;
		// Keep track of the 'completed' state to detect changes later
		final boolean complete = HireAdvisorScreen.isGroupComplete(groupIndex) && groupIndex < 6;
		final PlayerSlot playerSlot = (PlayerSlot) HireAdvisorScreen.advisorList.get(slotIndex);
		// Resolve the slot
		if (mayhemId == null)
		{
			playerSlot.resolve(null);
		}
		else
		{
			playerSlot.resolve(mayhemId);
		}
		// Check the 'completed' state again
		final boolean nowComplete = HireAdvisorScreen.isGroupComplete(groupIndex) && groupIndex < 6;
		if (!complete && nowComplete)
		{
			// The group was completed just now, unlock the next group
			for (int i = 0; i < 3; ++i)
			{
				final PlayerSlot slot = HireAdvisorScreen.getEntry(groupIndex * 3 + i);
				slot.enabled = false;
				// view is null when init has not wired the views or release has cleared them, so
				// only the flag changes then.
				if (slot.view != null)
				{
					slot.view.refresh();
				}
				TileManager.loadTile(84);
			}
		}
		if (!dirty)
		{
			TileManager.loadTile(95);
			// Schedule a refresh of the assignments
			HireAdvisorScreen.refreshPending = true;
			ParkSession.refreshAll();
		}
	}
	
	/**
	 * A null user, as passed by tryHire, is sent with "-1" as its id. Both callers assign the slot
	 * locally first, so the tracked countAvailable already includes this hire if its group is
	 * unlocked.
	 */
	private static void submitHireRequest(final int slotIndex, final EASocialUser user)
	{
		final String mayhemId = (user != null) ? user.mayhemId : "-1";
		// Hire a new staff member using a remote job
		final ParkService session = TaskQueue.getSessionState();
		final String sessionKey = TaskQueue.getSessionId();
		final AsyncTask2 at = new AsyncTask2();
		at.setExecutor(new HireStaffMemberJob(session, sessionKey, slotIndex, mayhemId));
		at.submit();
		// Track appointing advisor
		PMiPSP.EventCustom(1441, 15, "0", 15, MathUtils.padTwoDigits(HireAdvisorScreen.countAvailable(false)));
	}
	
	/**
	 * Needs a non-null user and a selectedAdvisor set beforehand. A user whose id already sits in
	 * any slot gets an error widget, and nothing is assigned or sent.
	 */
	public static void hireAdvisor(final EASocialUser user)
	{
		// Check if the user is already assigned
		for (int i = 0; i < HireAdvisorScreen.advisorList.size(); ++i)
		{
			final PlayerSlot entry = (PlayerSlot) HireAdvisorScreen.advisorList.get(i);
			if (entry.lookupResult != null && entry.lookupResult.equals(user.mayhemId))
			{
				GameState.createWidgetSimple(StringTable.getString(720973), StringTable.getString(720934), null, -1, 0, false, false);
				return;
			}
		}
		// Assign the user to the corresponding slot
		assignAdvisor(HireAdvisorScreen.selectedAdvisor, user.mayhemId, false);
		// Submit the changes
		submitHireRequest(HireAdvisorScreen.selectedAdvisor, user);
	}
	
	/**
	 * level is 1-based, and 0 counts as complete so that group 0 starts unlocked. For example,
	 * level 2 checks slots 3, 4 and 5 through isHired.
	 */
	public static boolean isGroupComplete(final int level)
	{
		if (level == 0)
		{
			return true;
		}
		for (int i = 0; i < 3; ++i)
		{
			if (!isHired((level - 1) * 3 + i))
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * With dirty true the credit check and the charge are skipped. Otherwise, with a cost of 10
	 * and 7 bonus points, the choice dialog gets a MutableInt of 3 and false is returned with
	 * selectedAdvisor unchanged.
	 */
	public static boolean tryHire(boolean dirty)
	{
		// Check if we have enough credits
		if (!dirty && Progression.getBonusPoints(true) < GameConfig.hireAdvisorCosts[HireAdvisorScreen.selectedAdvisor])
		{
			// Not enough credits, display error message
			GameState.showChoice(StringTable.getString(720949), StringTable.getString(720896), new MutableInt(GameConfig.hireAdvisorCosts[HireAdvisorScreen.selectedAdvisor] - Progression.getBonusPoints(true)), 0, true, 85);
			return false;
		}
		else
		{
			// Spend the credits
			if (!dirty)
			{
				// Credits are deducted before the slot is resolved with a null id; selectedAdvisor
				// is cleared only on this success path.
				Progression.addPoints(-GameConfig.hireAdvisorCosts[HireAdvisorScreen.selectedAdvisor]);
				PMiPSP.EventSpentPaidCredits(GameConfig.hireAdvisorCosts[HireAdvisorScreen.selectedAdvisor], "Hired Advisor", Progression.getLevel());
			}
			HireAdvisorScreen.assignAdvisor(HireAdvisorScreen.selectedAdvisor, null, false);
			// Submit the changes
			submitHireRequest(HireAdvisorScreen.selectedAdvisor, null);
			HireAdvisorScreen.selectedAdvisor = -1;
			return true;
		}
	}
	
	/**
	 * Counts slots whose resolved flag is set and whose enabled flag is false.
	 */
	public static int countAvailable(final boolean includeHired)
	{
		int result = 0;
		for (int i = 0; i < HireAdvisorScreen.advisorList.size(); ++i)
		{
			final PlayerSlot entry = (PlayerSlot) HireAdvisorScreen.advisorList.get(i);
			if (!entry.enabled && entry.resolved)
			{
				++result;
			}
		}
		return result;
	}
	
	public static boolean isHired(final int index)
	{
		final PlayerSlot entry = (PlayerSlot) HireAdvisorScreen.advisorList.get(index);
		return entry.resolved;
	}
	
	/**
	 * Compares each slot that has a lookupResult with the user's mayhemId through
	 * NullSafeComparator; a null user gives false.
	 */
	public static boolean isUserAssigned(final EASocialUser user)
	{
		if (user != null)
		{
			for (int i = 0; i < HireAdvisorScreen.advisorList.size(); ++i)
			{
				final PlayerSlot slot = HireAdvisorScreen.getEntry(i);
				if (slot.lookupResult != null)
				{
					final int result = NullSafeComparator.compare(slot.lookupResult, user.mayhemId);
					if (result == 0)
					{
						return true;
					}
				}
			}
			return false;
		}
		return false;
	}
	
	/**
	 * init builds row views with i + 3, and update passes its result code here. Codes 3 to
	 * itemCount + 2 map back to slot indices: code 5 gives slot 2, while code 2 or a code past the
	 * last row gives -1.
	 */
	private int toListIndex(final int index)
	{
		return (index >= 3 && index < this.rootLayer.getItemCount() + 3) ? (index - 3) : -1;
	}
	
	private static PlayerSlot getEntry(final int i)
	{
		return (PlayerSlot) HireAdvisorScreen.advisorList.get(i);
	}
	
	/**
	 * Slot 0 uses mode 26 and a fixed string. Every other slot puts its cost from
	 * GameConfig.hireAdvisorCosts into the template and uses mode 3.
	 */
	public static void showHireConfirmation()
	{
		final int index = HireAdvisorScreen.selectedAdvisor;
		final int mode;
		final String text;
		// The first slot shows a fixed text, the others show their credit cost
		if (index == 0)
		{
			mode = 26;
			text = StringTable.getString(65538);
		}
		else
		{
			mode = 3;
			text = MathUtils.replacePlaceholder(StringTable.getString(720975), "" + GameConfig.hireAdvisorCosts[index]);
		}
		GameState.createWidgetSimple(text, StringTable.getString(720971), GameHud.getPage(9), mode, 0, true, true);
	}
	
	/**
	 * Matches the six groups of three slots that init creates.
	 */
	public static int getMaxCount()
	{
		return 18;
	}
	
	public static String getSelectedTitle()
	{
		return ((PlayerSlot) HireAdvisorScreen.advisorList.get(HireAdvisorScreen.selectedAdvisor)).name;
	}
	
	/**
	 * When a friend list exists, three passes handle slots whose resolved field is set but whose
	 * isResolved() returns false. First their user is cleared, then it is re-linked to the friend
	 * with the same mayhemId. Slots still without a friend are reset, and a RemoveStaffMemberJob
	 * is submitted for that slot index. The lock pass after that runs even when the friend list is
	 * null.
	 */
	private static void refreshAssignments()
	{
		final EASocialUser[] friends = StoreManager.getFriends(false);
		if (friends != null)
		{
			// Clear the users of resolved entries
			for (int i = 0; i < HireAdvisorScreen.advisorList.size(); ++i)
			{
				final PlayerSlot slot = HireAdvisorScreen.getEntry(i);
				if (slot.resolved && !slot.isResolved())
				{
					slot.user = null;
				}
			}
			// Match entries against the friend list
			for (int i = 0; i < friends.length; ++i)
			{
				for (int j = 0; j < HireAdvisorScreen.advisorList.size(); ++j)
				{
					final PlayerSlot slot = HireAdvisorScreen.getEntry(j);
					if (slot.resolved && !slot.isResolved() && NullSafeComparator.compare(friends[i].mayhemId, slot.lookupResult) == 0)
					{
						slot.user = friends[i];
					}
				}
			}
			// Clear unresolved entries
			for (int i = 0; i < HireAdvisorScreen.advisorList.size(); ++i)
			{
				final PlayerSlot slot = HireAdvisorScreen.getEntry(i);
				if (slot.resolved && !slot.isResolved() && slot.user == null)
				{
					slot.lookupResult = null;
					slot.user = null;
					slot.resolved = false;
					// Remove staff member remotely using a job
					final ParkService session = TaskQueue.getSessionState();
					final String sessionKey = TaskQueue.getSessionId();
					final AsyncTask2 at = new AsyncTask2();
					at.setExecutor(new RemoveStaffMemberJob(session, sessionKey, i));
					at.submit();
				}
			}
		}
		// Unlock levels, each level depends on the previous one being complete
		boolean previousComplete = true;
		// previousComplete starts true, so group 0 always has enabled false. Example: with slots 0
		// to 2 resolved and slot 4 not, groups 0 and 1 get enabled false and groups 2 to 5 get
		// enabled true.
		for (int level = 0; level < 6; ++level)
		{
			boolean complete = true;
			for (int i = 0; i < 3; ++i)
			{
				final PlayerSlot slot = HireAdvisorScreen.getEntry(level * 3 + i);
				slot.enabled = !previousComplete;
				if (!slot.resolved)
				{
					complete = false;
				}
				// Needs every slot's view set, so this only works between init and release.
				slot.view.refresh();
			}
			previousComplete = complete;
		}
	}
	
	@Override
	public final void onAction()
	{
		GameHud.switchPage(7, -1);
	}
	
	@Override
	public final void init()
	{
		super.setTitle(StringTable.getString(524294));
		final int w = this.listArea.getWidth();
		final int h = this.listArea.getHeight();
		(this.rootLayer = new FlowScroller(16777215, 0, 0, w, h, 8)).setMaxDistance(524288);
		this.rootLayer.setScaleEnabled(false);
		this.listArea.addChild(this.rootLayer);
		// Rebuilt on each init, so entries always follow advisorSlotIds order and start without
		// users.
		HireAdvisorScreen.advisorList = new ObjectList();
		for (int i = 0; i < 6; ++i)
		{
			final String group = StringTable.getString(HireAdvisorScreen.advisorGroupIds[i]);
			for (int j = 0; j < 3; ++j)
			{
				final String id = StringTable.getString(HireAdvisorScreen.advisorSlotIds[i * 3 + j]);
				final PlayerSlot entry = new PlayerSlot(i * 3 + j, id, group);
				HireAdvisorScreen.advisorList.push(entry);
			}
		}
		// Rows are 30% of the design width tall; the spacing set below is one sixteenth of that.
		final int itemHeight = (int)(Graphics.designWidth * 0.3f);
		for (int i = 0; i < HireAdvisorScreen.advisorList.size(); ++i)
		{
			final PlayerSlot entry = HireAdvisorScreen.getEntry(i);
			// Because isGroupComplete is 1-based, i / 3 checks the group before slot i's own. For
			// slots 0 to 2 it checks level 0, which returns true, so enabled starts false.
			entry.enabled = !isGroupComplete(i / 3);
			final SlotView view = new SlotView(entry, itemHeight, this.rootLayer.getHeight(), i + 3, 2);
			// Alpha falls by one per row from 128: row 0 gets 128 and row 17 gets 111.
			view.setAlpha((int)(0.5f * 256.0f) - i);
			entry.view = view;
			this.rootLayer.addItem(view, i != HireAdvisorScreen.advisorList.size() - 1);
		}
		this.rootLayer.setSpacing(itemHeight >> 4);
		if (this.rootLayer.getItemCount() > 0)
		{
			this.rootLayer.animateTo(0, true, true);
		}
	}
	
	@Override
	public final void release()
	{
		// Views and users are detached from the entries before the list is dropped, so no
		// PlayerSlot keeps a destroyed view.
		this.rootLayer.destroy();
		for (int i = 0; i < HireAdvisorScreen.advisorList.size(); ++i)
		{
			final PlayerSlot entry = (PlayerSlot) HireAdvisorScreen.advisorList.get(i);
			entry.view = null;
			entry.user = null;
		}
		HireAdvisorScreen.advisorList.clear();
		HireAdvisorScreen.advisorList = null;
		HireAdvisorScreen.cachedLayer = null;
		super.release();
	}
	
	@Override
	public final int update()
	{
		final int code = super.update();
		// The pending refresh runs before input handling, so locks already reflect a hire made
		// elsewhere when the next tap is read.
		if (HireAdvisorScreen.refreshPending)
		{
			refreshAssignments();
			HireAdvisorScreen.refreshPending = false;
		}
		switch (this.state)
		{
			// Input acts only in state 2 while the game is not paused. Result code 2 shows an info
			// widget, and a row code selects a slot before the page switch.
			case 2:
			{
				if (!GameMain.isPaused())
				{
					if (code == 2)
					{
						GameState.createWidgetSimple(StringTable.getString(524293), StringTable.getString(524292), null, -1, 0, false, true);
					}
					else if (toListIndex(code) != -1)
					{
						HireAdvisorScreen.selectedAdvisor = toListIndex(code);
						GameHud.switchPage(5, 2);
						FacebookFriendsScreen.isFacebookLinked = true;
					}
				}
				break;
			}
		}
		return code;
	}
	
	@Override
	public final void onEnter()
	{
		// Reconciles slots and locks each time the screen is shown, using the views made in init.
		refreshAssignments();
	}
	
	@Override
	public final void pause()
	{
		super.pause();
	}
	
	/**
	 * Pulses the first row's status button when it exists; otherwise ScriptManager.updateAll is
	 * called instead.
	 */
	public final void showHint()
	{
		final SlotView view = (SlotView) this.rootLayer.getItem(0);
		if (view == null || view.statusButton == null)
		{
			ScriptManager.updateAll();
		}
		else
		{
			view.statusButton.createSimpleAnimator(PulseIndicator.MODE_ACCENT);
		}
	}
	
	public final void showInfoPanel()
	{
		this.actionButton.createAnimator(PulseIndicator.MODE_ACCENT, true);
	}
}
