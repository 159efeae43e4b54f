/*
 * Shows the quests from QuestManager.getVisibleQuests as a vertical FlowScroller of BadgePanel
 * items. init creates the scroller once inside listArea. Each onEnter clears and refills it
 * through rebuildList. release acknowledges verified panels through markCompleted before the base
 * class tears the screen down.
 */
package xlarge.dk.progressivemedia.skeleton.invite;

import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.particle.Quest;
import xlarge.dk.progressivemedia.skeleton.particle.QuestManager;
import xlarge.dk.progressivemedia.skeleton.popup.BadgePanel;
import xlarge.dk.progressivemedia.skeleton.widget.FlowScroller;
import xlarge.dk.progressivemedia.util.StringTable;

public final class AdvisorListScreen extends SlidingScreen
{
	@Override
	public final void onAction()
	{
		GameHud.switchPage(7, -1);
	}
	
	@Override
	public final void init()
	{
		super.setTitle(StringTable.getString(1835015));
		final int w = this.listArea.getWidth();
		final int h = this.listArea.getHeight();
		(this.rootLayer = new FlowScroller(16777215, 0, 0, w, h, 8)).setMaxDistance(524288);
		this.rootLayer.setScaleEnabled(false);
		this.listArea.addChild(this.rootLayer);
	}
	
	@Override
	public final int update()
	{
		final int code = super.update();
		return code;
	}
	
	@Override
	public final void onEnter()
	{
		super.onEnter();
		// Rebuilding on every entry picks up quests whose visibility or verified state changed
		// while the screen was away.
		rebuildList();
	}
	
	@Override
	public final void pause()
	{
		super.pause();
	}
	
	@Override
	public final void release()
	{
		markCompleted();
		super.release();
	}
	
	/**
	 * Acknowledges every panel whose quest is verified and leaves the others untouched. The cast
	 * holds because rebuildList only adds BadgePanel items.
	 */
	public final void markCompleted()
	{
		for (int i = 0; i < this.rootLayer.getItemCount(); ++i)
		{
			final BadgePanel panel = (BadgePanel) this.rootLayer.getChild(i);
			if (panel.getQuest().isVerified())
			{
				panel.acknowledge(true);
			}
		}
	}
	
	/**
	 * The two passes keep the source order within each group: for quests A (unverified), B
	 * (verified) and C (verified) the list becomes B, C, A.
	 */
	public final void rebuildList()
	{
		// resetItems and refreshLayout wrap the rebuild of the items.
		this.rootLayer.resetItems();
		final ObjectList allQuests = QuestManager.getVisibleQuests();
		// The quests that are not verified; they are added after all verified quests.
		final ObjectList unverified = new ObjectList();
		// Verified quests are listed first, the others after them
		for (int i = 0; i < allQuests.size(); ++i)
		{
			final Quest quest = (Quest) allQuests.get(i);
			if (quest.isVerified())
			{
				final BadgePanel child = new BadgePanel(quest, getColumnWidth(), this.rootLayer.getHeight());
				this.rootLayer.addItem(child, false);
			}
			else
			{
				unverified.push(quest);
			}
		}
		for (int i = 0; i < unverified.size(); ++i)
		{
			final Quest quest = (Quest) unverified.get(i);
			final BadgePanel child = new BadgePanel(quest, getColumnWidth(), this.rootLayer.getHeight());
			this.rootLayer.addItem(child, false);
		}
		this.rootLayer.refreshLayout();
		// Scrolling to the first item is skipped when no quest is visible, so animateTo is never
		// asked for an item in an empty list.
		if (this.rootLayer.getItemCount() > 0)
		{
			this.rootLayer.animateTo(0, true, true);
		}
	}
}
