/*
 * Lists one ResultPanel per active quest in a scrolling CarouselView and keeps that list in step
 * with quest changes through two static queues, which static calls can fill while no poll is
 * running. requestAdd pushes a quest onto pendingRemoves, and pollAction turns those quests into
 * new entries. requestRemove pulls the quest back out of pendingRemoves and pushes it onto
 * pendingAdds, and pollAction deletes those quests from the carousel. reset and rebuildList empty
 * both queues, and rebuildList recreates every entry from QuestManager. One static ad controller
 * is created on the first setupPanel and after that is only shown or hidden.
 */
package large.dk.progressivemedia.skeleton.menu;

import large.dk.progressivemedia.platform.ads.BurstlyAdController;
import large.dk.progressivemedia.platform.ads.AdManager;
import large.dk.progressivemedia.platform.ads.CodeTable;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.button.PointerArrow;
import large.dk.progressivemedia.skeleton.button.CarouselView;
import large.dk.progressivemedia.skeleton.game.Quest;
import large.dk.progressivemedia.skeleton.game.QuestManager;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.leaderboard.ResultPanel;
import large.dk.progressivemedia.skeleton.game2.StateInGame;

public final class FriendsListScreen extends TextDialog {
    private static ObjectList pendingAdds;
	private static ObjectList pendingRemoves;
	private static BurstlyAdController loader;
	
	static {
		pendingAdds = new ObjectList();
		pendingRemoves = new ObjectList();
		loader = null;
	}
	
	private ResultPanel createEntry(final Quest quest, final boolean b) {
		final ResultPanel child = new ResultPanel(quest, this.getColumnWidth(), this.transition.getHeight());
		this.transition.addItem(child, false);
		return child;
	}
	
	public static void requestAdd(final Quest obj) {
		FriendsListScreen.pendingRemoves.push(obj);
	}
	
	public static void requestRemove(final Quest obj) {
		// Taking a quest out of pendingRemoves keeps it from being added on the next poll. Only
		// its first occurrence goes, because requestAdd pushes without checking for duplicates.
		final int index = FriendsListScreen.pendingRemoves.indexOf(obj);
		if (index != -1) {
			FriendsListScreen.pendingRemoves.removeAt(index);
		}
		FriendsListScreen.pendingAdds.push(obj);
	}
	
	/**
	 * Searches the carousel items by reference and returns -1 when the quest has no entry.
	 */
	private int indexOf(final Quest quest) {
		for (int i = 0; i < this.transition.getItemCount(); ++i) {
			if (((ResultPanel)this.transition.getItem(i)).getQuest() == quest) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Counts the quests waiting in pendingRemoves that are not verified; for example, three queued
	 * with one verified gives 2.
	 */
	public static int countActive() {
		int n = 0;
		for (int i = 0; i < FriendsListScreen.pendingRemoves.size(); ++i) {
			if (!((Quest)FriendsListScreen.pendingRemoves.get(i)).isVerified()) {
				++n;
			}
		}
		return n;
	}
	
	private static void clearPending() {
		FriendsListScreen.pendingRemoves.clear();
		FriendsListScreen.pendingAdds.clear();
	}
	
	@Override
	public final void reset() {
		super.show(StringTable.getString(589830));
		this.transition = new CarouselView(16777215, 0, 0, this.scrollArea.getWidth(), this.scrollArea.getHeight(), 6);
		this.transition.setViewBand(524288);
		this.transition.disableScaling(false);
		// The centre offset is 12 plus half the column width, so a column 100 wide gives 62.
		this.transition.setCenterOffset(12 + (this.getColumnWidth() >> 1));
		this.scrollArea.addChild(this.transition);
		FriendsListScreen.clearPending();
	}
	
	@Override
	public final void release() {
		super.release();
		if (FriendsListScreen.loader != null) {
			FriendsListScreen.loader.hide();
		}
	}
	
	@Override
	public final int pollAction() {
	    boolean j = false;
		// Deletions run before additions. A quest that was removed and then added again before
		// this poll sits in both queues, so it is deleted first and then shown again.
		if (FriendsListScreen.pendingAdds.size() > 0) {
			for (int i = 0; i < FriendsListScreen.pendingAdds.size(); ++i) {
			    
				final int index = this.indexOf((Quest)FriendsListScreen.pendingAdds.get(i));
				if (index != -1) {
					this.transition.removeItem(index, false);
					j = true;
				}
			}
			FriendsListScreen.pendingAdds.clear();
		}
		
		if (FriendsListScreen.pendingRemoves.size() > 0) {
			for (int i = 0; i < FriendsListScreen.pendingRemoves.size(); ++i) {
				final Quest quest = (Quest)FriendsListScreen.pendingRemoves.get(i);
				// The indexOf check skips quests that are already shown, which also absorbs
				// duplicate pushes.
				if (this.indexOf(quest) == -1) {
					this.createEntry(quest, false);
					j = true;
				}
			}
			FriendsListScreen.pendingRemoves.clear();
		}
		
		// Layout is recomputed at most once per poll, and only when an entry was added or deleted.
		if (j) {
		    this.transition.updateLayout();
		}
		
		final int n = super.pollAction();
		
		// Results 1 and 0 pause the quests before the result is passed on.
		if (n == 1 || n == 0) {
		    QuestManager.pauseQuests();
		}
		return n;
	}
	
	@Override
	public final void setupPanel() {
		super.setupPanel();
		AdManager.hideAll();
		// The controller is static and shared by every instance, so it is built and requested only
		// once. release and beginEnter hide it again.
		if (FriendsListScreen.loader == null) {
			FriendsListScreen.loader = new BurstlyAdController(6);
			FriendsListScreen.loader.requestAd(0, CodeTable.getCode(CodeTable.SLOT_7));
		}
		else {
			FriendsListScreen.loader.show();
		}
		((MainMenuScreen)GameScreen.panelAt(0)).playButton.bindActionKey(0);
		this.rebuildList();
	}
	
	@Override
	public final void beginEnter() {
		super.beginEnter();
		if (FriendsListScreen.loader != null) {
			FriendsListScreen.loader.hide();
		}
	}
	
	@Override
	public final void tick() {
		super.tick();
	}
	
	public final void dismissAll() {
		for (int i = 0; i < this.transition.getItemCount(); ++i) {
			((ResultPanel)this.transition.getChild(i)).onConfirm(true);
		}
	}
	
	@Override
	public final void onAction() {
		GameScreen.switchPanel(0, -1);
		StateInGame.exitState();
	}
	
	@Override
	public final void onClose() {
		// Every entry is confirmed before the base close runs.
		this.dismissAll();
		super.onClose();
	}
	
	public final void rebuildList() {
		// Queued changes are dropped because the rebuild below reads the whole active list from
		// QuestManager.
		FriendsListScreen.clearPending();
		this.transition.resetItems();
		final ObjectList quests = QuestManager.getActiveQuests();
		for (int i = 0; i < quests.size(); ++i) {
			this.createEntry((Quest)quests.get(i), false);
		}
		this.transition.updateLayout();
		// Scrolling to the first entry is skipped when there are no active quests.
		if (this.transition.getItemCount() > 0) {
			this.transition.scrollToItem(0, true, true);
		}
	}
	
	public final void pointAtScrollBar() {
		this.scrollBar.showArrow(PointerArrow.TYPE_TOP, true);
	}
}
