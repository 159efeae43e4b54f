/*
 * Lists the active quests as summary panels in a carousel, with finished quests first. setupPanel
 * rebuilds the list each time the screen is set up. onClose calls onConfirm on the panels of
 * finished quests before closing.
 */
package large.dk.progressivemedia.skeleton.menu;

import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.skeleton.button.CarouselView;
import large.dk.progressivemedia.skeleton.game.Quest;
import large.dk.progressivemedia.skeleton.game.QuestManager;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.leaderboard.SummaryPanel;

public final class ItemListScreen extends TextDialog {

    @Override
    public final void reset() {
        super.show(StringTable.getString(1835015));
        this.transition = new CarouselView(0xffffff, 0, 0, this.scrollArea.getWidth(), this.scrollArea.getHeight(), 6);
        this.transition.setViewBand(524288);
        this.transition.disableScaling(false);
        this.scrollArea.addChild(this.transition);
    }

    @Override
    public final int pollAction() {
        return super.pollAction();
    }

    @Override
    public final void setupPanel() {
        super.setupPanel();
        populateList();
    }

    @Override
    public final void tick() {
        super.tick();
    }

    /**
     * Calls onConfirm(true) on every panel whose quest is finished, so it expects populateList to
     * have filled the carousel with SummaryPanel items.
     */
    public final void refreshItems() {
        for (int i = 0; i < this.transition.getItemCount(); i++) {
            SummaryPanel panel = (SummaryPanel) this.transition.getItem(i);
            if (panel.getQuest().isDone()) {
                panel.onConfirm(true);
            }
        }
    }

    @Override
    public final void onAction() {
        GameScreen.switchPanel(7, -1);
    }

    @Override
    public final void onClose() {
        refreshItems();
        super.onClose();
    }

    /**
     * Builds the list in two passes and keeps the original order within each: quests A (open), B
     * (done) and C (done) appear as B, C, A.
     */
    public final void populateList() {
        this.transition.resetItems();
        ObjectList activeQuests = QuestManager.getActiveQuests();
        ObjectList backlog = new ObjectList();
        // Finished quests are listed first, the rest follow
        for (int i = 0; i < activeQuests.size(); i++) {
            Quest q = (Quest) activeQuests.get(i);
            if (q.isDone()) {
                SummaryPanel panel = new SummaryPanel(q, getColumnWidth(), this.transition.getHeight());
                this.transition.addItem(panel, false);
            } else {
                backlog.push(q);
            }
        }
        for (int i2 = 0; i2 < backlog.size(); i2++) {
            Quest q2 = (Quest) backlog.get(i2);
            SummaryPanel panel = new SummaryPanel(q2, getColumnWidth(), this.transition.getHeight());
            this.transition.addItem(panel, false);
        }
        this.transition.updateLayout();
        if (this.transition.getItemCount() > 0) {
            this.transition.scrollToItem(0, true, true);
        }
    }
}
