/*
 * Shows started quests as InfoPanel rows, kept in step through two static queues that other code
 * fills with queueAdd and queueRemove. On each update, queued removals are applied first, then
 * queued additions that are not already shown, with one relayout if anything changed. onEnter
 * shows the shared ad, zeroes the main menu's primary button count and rebuilds the full list from
 * QuestManager.getStartedQuests(), dropping anything still queued.
 */
package xlarge.dk.progressivemedia.skeleton.invite;

import xlarge.dk.progressivemedia.burstly.BurstlyAd;
import xlarge.dk.progressivemedia.burstly.BurstlyManager;
import xlarge.dk.progressivemedia.burstly.ZoneIds;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.particle.Quest;
import xlarge.dk.progressivemedia.skeleton.particle.QuestManager;
import xlarge.dk.progressivemedia.skeleton.popup.InfoPanel;
import xlarge.dk.progressivemedia.skeleton.widget.FlowScroller;
import xlarge.dk.progressivemedia.skeleton.widget.PulseIndicator;
import xlarge.dk.progressivemedia.util.StringTable;

public final class FriendListScreen extends SlidingScreen {
	
	/**
	 * Quests whose rows should be removed; pendingAdds holds quests needing rows. Both are emptied
	 * on every update.
	 */
	private static ObjectList pendingRows = new ObjectList();
	private static ObjectList pendingAdds = new ObjectList();
	private static BurstlyAd cache = null;

	/**
	 * Adds the row without a relayout, so each caller calls refreshLayout after its batch.
	 */
	private InfoPanel createRow(Quest item, boolean notify) {
		InfoPanel pnl = new InfoPanel(item, getColumnWidth(), rootLayer.getHeight());
		rootLayer.addItem(pnl, false);
		return pnl;
	}
	
	public static void queueAdd(Quest item) {
		pendingAdds.push(item);
	}
	
	/**
	 * Drops a pending add so an add followed by a remove in the same frame creates nothing. The
	 * remove is still queued in case the row already exists.
	 */
	public static void queueRemove(Quest title) {
		// remove from add queue
		
		int index = pendingAdds.indexOf(title);
		if (index != -1) {
			pendingAdds.removeAt(index);
		}
		
		// queue in removal
		pendingRows.push(title);
	}
	
	/**
	 * Matches by reference, not equality, and returns -1 when no row holds the quest.
	 */
	private int indexOfRow(Quest item) {
		InfoPanel row;
		for (int i=0; i<rootLayer.getItemCount(); i++) {
			row = (InfoPanel) rootLayer.getItem(i);
			if (row.getQuest() == item) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Counts only queued additions whose quest is not verified; rows already shown are not
	 * counted.
	 */
	public static int countOnline() {
		int count = 0;
		Quest item;
		for (int i=0; i<pendingAdds.size(); i++) {
			item = (Quest) pendingAdds.get(i);
			if (!item.isVerified()) {
				count++;
			}
		}
		return count;
	}
	
	private static void clearQueues() {
		pendingAdds.clear();
		pendingRows.clear();
	}
	
	@Override
	public final void onAction() {
		GameHud.switchPage(0, -1);
		ParkSession.exitState();
	}

	@Override
	public final void init() {
		super.setTitle(StringTable.getString(589830));

		rootLayer = new FlowScroller(0x00FFFFFF, 0, 0, listArea.getWidth(), listArea.getHeight(), 8);
		rootLayer.setMaxDistance(524288);
		rootLayer.setScaleEnabled(false);
		// Centre offset is half the column width plus 16, e.g. a 200 column gives 116.
		rootLayer.setCenterOffset((getColumnWidth() >> 1) + 16);
		listArea.addChild(rootLayer);

		// Anything queued before the screen is built is discarded.
		clearQueues();		
	}
	
	@Override
	public final void release() {
		super.release();
		if (cache != null) {
			cache.hide();
		}
	}
	
	@Override
	public final int update() {
		int i;
		
		boolean flush = false;
		
		// Removals run before additions, so a quest removed then re-added gets a fresh row.
		if (pendingRows.size() > 0) {
			for (i=0; i<pendingRows.size(); i++) {
				// The index is looked up again for each quest, so earlier removals shifting rows
				// do no harm.
				int index = indexOfRow((Quest) pendingRows.get(i));
				if (index != -1) {
					rootLayer.removeItem(index, false);
					flush = true;
				}
			}
			pendingRows.clear();
		}
		if (pendingAdds.size() > 0) {
			for (i=0; i<pendingAdds.size(); i++) {
				Quest item = (Quest) pendingAdds.get(i);
				// Guards against a duplicate row when a quest is queued while already shown.
				if (indexOfRow(item) == -1) {
					createRow(item, false);
					flush = true;
				}
			}
			pendingAdds.clear();
		}
		if (flush) {
			rootLayer.refreshLayout();
		}
		
		int id = super.update();
		
		// Button ids 0 and 1 both notify QuestManager.onStart.
		if (id == 1 || id == 0) {
			QuestManager.onStart();
		}
		
		return id;
	}

	@Override
	public final void onEnter() {
		super.onEnter();

		BurstlyManager.hideAll();
		if (cache == null) {
			cache = new BurstlyAd(8);
			cache.configure(0, ZoneIds.zoneId(ZoneIds.SLOT_7));
		} else {
			cache.show();
		}
		
		MainMenuScreen mnu = (MainMenuScreen) GameHud.getPage(0);
		
		// Assumes page 0 is a MainMenuScreen and resets its primary button count to zero.
		mnu.primaryButton.setCount(0);
		
		rebuildList();
	}
	
	@Override
	public final void hide() {
		super.hide();
		
		if (cache != null) {
			cache.hide();
		}
	}
	
	@Override
	public final void pause() {
		super.pause();
	}
	
	public final void refreshRows() {
		for (int i=0; i<rootLayer.getItemCount(); i++) {
			((InfoPanel) rootLayer.getChild(i)).acknowledge(true);
		}
	}
	
	@Override
	public final void onHideComplete() {
		// Every row is acknowledged before the base class finishes hiding.
		refreshRows();
		super.onHideComplete();
	}
	
	public final void rebuildList() {
		// The full rebuild supersedes queued changes, so they are dropped first.
		clearQueues();
		rootLayer.resetItems();
		ObjectList items = QuestManager.getStartedQuests();
		for (int i=0; i<items.size(); i++) {
			createRow((Quest) items.get(i), false);
		}
		rootLayer.refreshLayout();
		if (rootLayer.getItemCount() > 0) {
			rootLayer.animateTo(0, true, true);
		}
	}
	
	public final void scrollToTop() {
		actionButton.createAnimator(PulseIndicator.MODE_ACCENT, true);
	}

}
