/*
 * Shows the player's visible quests as panels in a snap scroller and keeps them in step with
 * QuestManager through two static queues. Other code may queue changes at any time. Each poll
 * drains removals and then additions, matches panels to objectives by identity, and refreshes the
 * layout at most once. reloadItems rebuilds the whole list from QuestManager and discards both
 * queues. The dialog also owns one static banner ad, which the first onInit creates and which is
 * hidden on transition out and on dispose.
 */
package normal.dk.progressivemedia.skeleton.dialog;

import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.burstlyads.BurstlyAd;
import normal.dk.progressivemedia.burstlyads.AdConfig;
import normal.dk.progressivemedia.burstlyads.BurstlyManager;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.button.SnapScroller;
import normal.dk.progressivemedia.skeleton.button.Spinner;
import normal.dk.progressivemedia.skeleton.gamemap.QuestManager;
import normal.dk.progressivemedia.skeleton.gamemap.QuestObjective;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.friends.widgets.FriendPanel;

/**
 * Dialog that lists visible quests as panels in a snap scroller; changes are queued by static
 * methods and applied on the next poll.
 */
public final class QuestListScreen extends BaseDialog
{

	/**
	 * queueAdd fills pendingAdds, which pollResult uses to
	 * create panels, and queueRemove fills pendingRemoves, which pollResult uses to delete panels.
	 */
	private static ObjectList pendingRemoves = new ObjectList();
	private static ObjectList pendingAdds = new ObjectList();

	/**
	 * Static, so the ad outlives each dialog instance: the first onInit configures it, and later
	 * ones only call show().
	 */
	private static BurstlyAd banner = null;

	/**
	 * Adds the panel without refreshing the layout; pollResult and reloadItems each call
	 * refreshLayout once after their batch.
	 */
	private FriendPanel createItem(QuestObjective stat, boolean isFresh)
	{
		FriendPanel fp = new FriendPanel(stat, getColumnWidth(), scroller.getHeight());
		scroller.addItem(fp, false);
		return fp;
	}

	public static void queueAdd(QuestObjective st)
	{
		pendingAdds.add(st);
	}

	public static void queueRemove(QuestObjective st)
	{
		// Removing an item also drops any pending add for it, so an add followed by a remove in
		// the same frame does not create the panel.
		int ix = pendingAdds.indexOf(st);
		if(ix != -1)
		{
			pendingAdds.removeAt(ix);
		}

		pendingRemoves.add(st);
	}

	/**
	 * Linear scan that compares objectives by reference, so two equal but distinct objectives
	 * count as different; returns -1 when no panel matches.
	 */
	private int indexOf(QuestObjective st)
	{
		for(int i=0;i<scroller.getCount();i++)
		{
			if(((FriendPanel)scroller.getItemAt(i)).getObjective() == st)
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * Counts queued, not yet shown, objectives that are not verified complete; this is a pending
	 * count, not the number of panels.
	 */
	public static int countActive()
	{
		int count = 0;
		// Only pendingAdds is scanned, so an empty queue gives 0 even while panels are on screen,
		// and queued removals are not subtracted.
		for(int i=0;i<pendingAdds.size();i++)
		{
			QuestObjective st = (QuestObjective) pendingAdds.get(i);

			if(!st.isCompletedVerified())
			{
				count++;
			}

		}

		return count;
	}

	private static void clearQueues()
	{
		pendingAdds.clear();	
		pendingRemoves.clear();
	}

	@Override
	public final void reset()
	{
		super.buildWithTitle(StringTable.getString(589830));

		// A new scroller replaces any earlier one, so panels from a previous build are gone.
		scroller = new SnapScroller(16777215, 0, 0, body.getWidth(), body.getHeight(), 4);
		// The 512 << 10 shift suggests the snap range uses a 10-bit fixed-point scale.
		scroller.setSnapRange(512 << 10);	
		scroller.disableScaling(false);		
		// Half a column plus 8 px; for example, a 200 px column gives 100 + 8 = 108.
		scroller.setLeadPadding((getColumnWidth()>>1) + 8);

		body.addChild(scroller);

		// Changes queued before the rebuild are dropped.
		clearQueues();
	}

	@Override
	public final void dispose()
	{
		super.dispose();

		if(banner != null)
		{
			banner.hideBanner();
		}
	}

	@Override
	public final int pollResult()
	{
		boolean dirty = false;

		// Removals are applied before additions; panels are matched by objective identity, so
		// duplicates are never created and missing items are skipped.
		if(pendingRemoves.size() > 0)
		{
			for(int i=0;i<pendingRemoves.size();i++)
			{
				QuestObjective st = (QuestObjective) pendingRemoves.get(i);

				int ix = indexOf(st);

				if(ix != -1)
				{
					scroller.removeItem(ix, false);
					dirty = true;
				}				
			}
			pendingRemoves.clear();
		}

		if(pendingAdds.size() > 0)
		{
			for(int i=0;i<pendingAdds.size();i++)
			{
				QuestObjective st = (QuestObjective) pendingAdds.get(i);
				// An objective queued twice still gets one panel, because the second indexOf finds
				// the panel that the first iteration just added.
				int ix = indexOf(st);

				if(ix == -1)
				{
					createItem(st, false);
					dirty = true;
				}
			}
			pendingAdds.clear();
		}

		// The scroller is refreshed once per frame, and only if something changed.
		if(dirty)
		{
			scroller.refreshLayout();
		}

		int res = super.pollResult();

		if(res == 1 || res == 0)
		{
			QuestManager.onDraw();
		}

		return res;
	}

	@Override
	public final void onInit()
	{
		super.onInit();
		// All banners are hidden first, which also clears this banner's bannerState until show()
		// sets it again.
		BurstlyManager.hideAll();

		if(banner == null)
		{
			banner = new BurstlyAd(4);
			// adType 0 makes this a plain top-right banner on the slot-7 zone.
			banner.configure(0, AdConfig.getZoneId(AdConfig.SLOT_7));
		}
		else
		{
			// Later openings reuse the same ad; show() creates a new view if an earlier hide
			// destroyed it.
			banner.show();
		}
		// Assumes page 0 is a ButtonMenuScreen; opening this dialog clears that screen's shop
		// badge.
		ButtonMenuScreen bms = (ButtonMenuScreen)MenuScreen.getPage(0);
		bms.shopButton.setCount(0);
		// The full list comes from QuestManager, so anything queued while the dialog was closed is
		// replaced rather than applied.
		reloadItems();
	}

	@Override
	public final void beginTransitionOut()
	{
		super.beginTransitionOut();

		// Hiding here as well as in dispose clears bannerState early, so a load that arrives
		// during the transition is not shown.
		if(banner != null)
		{
			banner.hideBanner();
		}
	}

	@Override
	public final void tick()
	{
		super.tick();
	}

	/**
	 * Only marks panels read; it does not reload or reorder them.
	 */
	public final void refreshItems()
	{
		for(int i=0;i<scroller.getCount();i++)
		{
			FriendPanel fp = (FriendPanel)scroller.getItemAt(i);
			fp.markRead(true);
		}
	}

	@Override
	public final void onTimeout()
	{
		// Marks every panel read before the base timeout handling runs.
		refreshItems();		
		super.onTimeout();
	}

	public final void reloadItems()
	{
		// Queues are cleared first so stale queued changes do not repeat items rebuilt from the
		// full quest list.
		clearQueues();
		scroller.resetItems();

		ObjectList quests = QuestManager.getVisibleQuests();

		for(int i=0;i<quests.size();i++)
		{
			createItem((QuestObjective) quests.get(i), false);
		}
		scroller.refreshLayout();

		if(scroller.getCount() > 0)
		{
			// Scrolls to the first item only if one exists.
			scroller.scrollToItem(0, true, true);
		}
	}

	/**
	 * Starts a Spinner.TYPE_ALT transition on the close button.
	 */
	public final void playTapSound()
	{
		closeButton.createTransition(Spinner.TYPE_ALT, true);
	}

	@Override
	public final void onDismissed()
	{
		// Returns the menu to page 0, then pops the current GameConfig mode.
		MenuScreen.switchPage(0, -1);
		GameConfig.popMode();
	}
}
