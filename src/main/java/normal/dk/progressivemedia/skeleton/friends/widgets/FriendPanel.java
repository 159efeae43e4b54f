/*
 * Shows a QuestObjective as a card: a scrolling title, an optional framed icon, a reward row with
 * two counters, and the objective's rule lines in a framed box. setItem builds all the children
 * once, refreshState sets the inherited count, and layoutChildren stacks title, icon, row and
 * content from top to bottom. Subclasses that use the protected constructor call setItem
 * themselves. update draws the card and content frames, then the children, then the icon on top.
 */
package normal.dk.progressivemedia.skeleton.friends.widgets;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.button.AnimatedWidget;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.Rect;
import normal.dk.progressivemedia.skeleton.button.ScrollItem;
import normal.dk.progressivemedia.skeleton.button.ScrollPanel;
import normal.dk.progressivemedia.skeleton.button.SnapScroller;
import normal.dk.progressivemedia.skeleton.button.ColumnLayout;
import normal.dk.progressivemedia.skeleton.button.IconLabel;
import normal.dk.progressivemedia.skeleton.button.IconSprite;
import normal.dk.progressivemedia.skeleton.button.LabelInfo;
import normal.dk.progressivemedia.skeleton.button.ListWidget;
import normal.dk.progressivemedia.skeleton.button.TextScrollContainer;
import normal.dk.progressivemedia.skeleton.gamemap.QuestObjective;

public class FriendPanel extends ScrollItem {

    int iconId;
    QuestObjective objective;
    Rect iconRect;
    ScrollPanel titlePanel;
    TextScrollContainer contentPanel;
    AnimatedWidget rowPanel;

    protected FriendPanel(int width, int height) {
        super(width, height);
    }

    public FriendPanel(QuestObjective objective, int width, int height) {
        super(width, height);
        // Builds with relayout on, so the card is laid out when the constructor returns.
        setItem(objective, 3, false, true);
    }

    @Override
    public final void dispose() {
        this.iconRect = null;
        super.dispose();
    }

    /**
     * The default draws background 663 and then the icon, both centred and scaled to fit 114x114
     * inside the rect less 12px. Nothing is drawn when iconId is -1.
     */
    protected void drawIcon(int x, int y, int width, int height) {
        if (this.iconId != -1) {
            // Calculate icon scale.
            int iconScale = SnapScroller.fitScale(114, 114, width - 12, height - 12);

            // Draw icon.
            int drawX = x + (width >> 1);
            int drawY = y + (height >> 1);
            TextureManager.drawFrameScaled(663, drawX, drawY, iconScale);
            PanelRenderer.drawSprite(this.iconId, drawX, drawY, 255, iconScale);
        }
    }

    /**
     * Each call adds a new title, content panel and reward row, so it has to run only once per
     * panel.
     */
    protected final void setItem(QuestObjective objective, int labelId, boolean isCompleted, boolean relayout) {
        this.objective = objective;

        // A questId of -1 falls back to table string 0x100000.
        String name = StringTable.getString(objective.questId != -1 ? objective.questId : 0x100000);
        int iconId = objective.iconId;

        int width = getWidth();
        int height = getHeight();

        titlePanel = new ScrollPanel(0, 4, getWidth(), FontMetrics.lineHeight[1]);
        titlePanel.addTextItem(name, 1, null, true);
        titlePanel.updateAutoScroll();
        addChild(titlePanel);

        //Init and add icon if exists
        this.iconId = iconId;
        // iconRect is only created when iconId is not -1; layoutChildren and update rely on that
        // pairing.
        if (iconId != -1) {
            iconRect = new Rect();
        }

        //Add substance panel
        contentPanel = new TextScrollContainer(0, 0, getWidth(), getHeight());
        addChild(contentPanel);

        rowPanel = new AnimatedWidget(false, PanelRenderer.tabFrameIds, 255, 0, 0, getWidth(), FontMetrics.lineHeight[5]);
        addChild(rowPanel);
        // Fill the content panel with the objective's rule lines.
        ListWidget contentList = new ListWidget(0, 0, getWidth(), getHeight(), 8, 5);
        LabelInfo[] lines = this.objective.buildRuleLines(isCompleted, false);
        for (int n = 0; n < lines.length; n++) {
            // The second argument is true only for the last line.
            boolean useDivider = (n == lines.length - 1);
            contentList.addItem(lines[n].text, useDivider);
            // Each slot of the returned array is cleared once its text has been added.
            lines[n] = null;
        }
        contentPanel.addTextItem(contentList, true);

        // The row is 1.4 font-5 lines tall; a 20px line gives 28. layoutChildren sets the same
        // height again.
        rowPanel.setHeight((int) (FontMetrics.lineHeight[5] * 1.4f));
        //Add two icons and text to the reward panel.
        ColumnLayout col = new ColumnLayout(false, 2, 0, (rowPanel.getHeight() >> 1) - (FontMetrics.lineHeight[0] >> 1), rowPanel.getWidth(), 16);

        // Each counter hides when its value is 0.
        IconLabel rewardNumber = new IconLabel(IconSprite.create(290), 0, "+" + this.objective.rewardValue, 0, 0, GraphicsCanvas.designWidth);
        if (this.objective.rewardValue == 0) {
            rewardNumber.setVisible(false);
        }
        IconLabel avatarNumber = new IconLabel(IconSprite.create(293), 0, "+" + this.objective.targetCount, 0, 0, GraphicsCanvas.designWidth);
        if (this.objective.targetCount == 0) {
            avatarNumber.setVisible(false);
        }

        col.addItem(0, rewardNumber, false);
        col.addItem(1, avatarNumber, false);
        rowPanel.addChild(col);
        // With both values at 0 the whole row hides, but layoutChildren still reserves its height.
        if (this.objective.rewardValue == 0 && this.objective.targetCount == 0) {
            rowPanel.setVisible(false);
        }
        col.setX(4);
        col.setY(0);
        col.setWidth(rowPanel.getWidth() - 16);
        col.layout();


        // Must run before layoutChildren, which narrows the title when count is not 0.
        refreshState();

        // Update tree for layout if requested.
        if (relayout) {
            layoutChildren();
        }
    }

    /**
     * Only the availability changes here; count is recomputed only when refreshState runs.
     */
    public final void markRead(boolean isCompleted) {
        objective.setAvailable(true);
    }

    @Override
    public final int updateTree() {
        return super.updateTree();
    }

    @Override
    public final void update() {
        int drawX = getOriginX();
        int drawY = getOriginY();
        PanelRenderer.drawFrame9Slice(PanelRenderer.panelFrameIds, 255, drawX, drawY, getWidth(), getHeight());
        PanelRenderer.drawFrame9Slice(PanelRenderer.tabFrameIds, 255, contentPanel.getOriginX(), contentPanel.getOriginY(), contentPanel.getWidth(), contentPanel.getHeight());
        super.update();
        // iconRect exists only when setItem saw an icon. The icon draws after the children, so it
        // sits on top of them.
        if (this.iconRect != null) {
            drawIcon(drawX + this.iconRect.x, drawY + this.iconRect.y, this.iconRect.width, this.iconRect.height);
        }
    }

    public final void layoutChildren() {
        //Position title panel.
        if (count != 0) {
            // 17px more room is kept on the right of the title when count is set.
            titlePanel.setWidth(getWidth() - (16 + 17));
        } else {
            titlePanel.setWidth(getWidth() - 16);
        }
        titlePanel.setRawPosition(8, 4);
        titlePanel.updateAutoScroll();

        //Position icon rect below title panel.
        int offsetY;
        if (iconId != -1) {
            // The icon is a square whose side is half the height left after the title and row; 300
            // - 30 - 28 gives 121.
            iconRect.height = (int) ((getHeight() - titlePanel.getHeight() - rowPanel.getHeight()) / 2.0f);
            iconRect.width = iconRect.height;
            iconRect.setPosition((getWidth() - iconRect.width) >> 1, titlePanel.getBottom());
            offsetY = iconRect.getBottom();
        } else {
            offsetY = titlePanel.getBottom();
        }

        //Reward row goes beneath the icon, content panel fills the space below it.
        rowPanel.setWidth(getWidth() - 16);
        rowPanel.setHeight((int) (FontMetrics.lineHeight[5] * 1.4f));
        rowPanel.setRawPosition(8, offsetY);

        contentPanel.setWidth(getWidth() - 16);
        // With the box placed 8px below the row, this height leaves an 8px margin at the card's
        // bottom.
        contentPanel.setHeight(getHeight() - offsetY - rowPanel.getHeight() - 16);
        contentPanel.setRawPosition(8, rowPanel.getBottom() + 8);

        // Relies on the ColumnLayout being the row's first child, as setItem adds it.
        ColumnLayout col = (ColumnLayout) rowPanel.getChild(0);
        col.setY(4);
    }

    public final QuestObjective getObjective() {
        return objective;
    }

    public void refreshState() {
        // count is 0 when the objective is available and -1 when it is not.
        count = objective.isAvailable() ? 0 : -1;
    }
}
