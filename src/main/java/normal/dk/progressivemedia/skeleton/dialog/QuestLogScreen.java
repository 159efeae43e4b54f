/*
 * Shows the active quest objectives as a scrollable list of panels. reset builds the titled body
 * and its snapping scroller, and onInit then fills it through rebuildList, with verified-complete
 * objectives placed first. When the dialog times out, updateOnlineStatus marks the verified rows
 * before the base timeout runs. Dismissing the dialog switches MenuScreen to page 7. The scroller
 * is the one piece of state that all of these methods share.
 */
package normal.dk.progressivemedia.skeleton.dialog;

import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.button.SnapScroller;
import normal.dk.progressivemedia.skeleton.gamemap.QuestManager;
import normal.dk.progressivemedia.skeleton.gamemap.QuestObjective;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.friends.widgets.FriendItemPanel;

/**
 * Dialog that lists the active quest objectives as FriendItemPanel rows inside a snapping
 * scroller, verified-complete ones first.
 */
public final class QuestLogScreen extends BaseDialog {

    @Override
    public final int pollResult() {
        return super.pollResult();
    }

    @Override
    public final void onInit() {
        super.onInit();
        rebuildList();
    }

    @Override
    public final void tick() {
        super.tick();
    }

    @Override
    public final void reset() {
        super.buildWithTitle(StringTable.getString(1835015));
        // The scroller fills the dialog body; rebuildList and updateOnlineStatus both assume it
        // exists, so reset must run before onInit.
        this.scroller = new SnapScroller(16777215, 0, 0, this.body.getWidth(), this.body.getHeight(), 4);
        this.scroller.setSnapRange(524288);
        this.scroller.disableScaling(false);
        this.body.addChild(this.scroller);
    }

    public final void updateOnlineStatus() {
        for (int i = 0; i < this.scroller.getCount(); i++) {
            // The cast holds because rebuildList only ever adds FriendItemPanel rows to the
            // scroller.
            FriendItemPanel panel = (FriendItemPanel) this.scroller.getChild(i);
            // Only rows whose objective is verified complete are marked available; the others are
            // left untouched.
            if (panel.getObjective().isCompletedVerified()) {
                panel.markRead(true);
            }
        }
    }

    @Override
    public final void onTimeout() {
        // Runs before the base timeout handling so the objectives are updated while the rows still
        // exist.
        updateOnlineStatus();
        super.onTimeout();
    }

    public final void rebuildList() {
        // Two passes keep verified-complete objectives ahead of the rest, each group in the order
        // QuestManager returned it.
        this.scroller.resetItems();
        ObjectList activeQuests = QuestManager.getActiveQuests();
        ObjectList otherQuests = new ObjectList();
        for (int i = 0; i < activeQuests.size(); i++) {
            QuestObjective quest = (QuestObjective) activeQuests.get(i);
            if (quest.isCompletedVerified()) {
                // Every row gets the same size: one column wide and as tall as the scroller.
                FriendItemPanel panel = new FriendItemPanel(quest, getColumnWidth(), this.scroller.getHeight());
                this.scroller.addItem(panel, false);
            } else {
                otherQuests.add(quest);
            }
        }
        for (int i = 0; i < otherQuests.size(); i++) {
            QuestObjective quest = (QuestObjective) otherQuests.get(i);
            FriendItemPanel panel = new FriendItemPanel(quest, getColumnWidth(), this.scroller.getHeight());
            this.scroller.addItem(panel, false);
        }
        // Layout is refreshed once, after all rows of both passes are added, rather than once per
        // row.
        this.scroller.refreshLayout();
        // With no active quests the scroller is empty, so scrolling to item 0 is skipped.
        if (this.scroller.getCount() > 0) {
            // The jump goes to the first row, so a verified-complete objective is shown at the top
            // whenever one exists.
            this.scroller.scrollToItem(0, true, true);
        }
    }

    @Override
    public final void onDismissed() {
        MenuScreen.switchPage(7, -1);
    }
}
