/*
 * Carousel card for a Quest: a title bar, an optional square portrait, a footer with the quest's
 * max and min values, and a scrolling list of rule lines. populate builds the children and sets
 * badgeCount through updateState; layoutContent then places them top to bottom as header,
 * portrait, footer and list. tickChildren draws the two backgrounds, then the children, then the
 * portrait. Subclasses use the size-only constructor and call populate and layoutContent
 * themselves.
 */
package large.dk.progressivemedia.skeleton.leaderboard;

import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.skeleton.button.AnimatedWidget;
import large.dk.progressivemedia.skeleton.button.CarouselItem;
import large.dk.progressivemedia.skeleton.button.CarouselView;
import large.dk.progressivemedia.skeleton.button.Column;
import large.dk.progressivemedia.skeleton.button.DetailForm;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.button.PriceTag;
import large.dk.progressivemedia.skeleton.button.Rect;
import large.dk.progressivemedia.skeleton.button.TextBlock;
import large.dk.progressivemedia.skeleton.button.TextEntry;
import large.dk.progressivemedia.skeleton.button.TextPane;
import large.dk.progressivemedia.skeleton.button.TitleBar;
import large.dk.progressivemedia.skeleton.game.Quest;
import large.dk.progressivemedia.util.StringTable;

public class ResultPanel extends CarouselItem {

    TitleBar header;
    int portraitId;
    Rect portraitFrame;
    TextPane listPanel;
    AnimatedWidget scoreFooter;
    Quest result;

    /**
     * Builds no children; populate must run before any update, draw or layout, since those read
     * its fields.
     */
    protected ResultPanel(int pw, int ph) {
        super(pw, ph);
    }

    public ResultPanel(Quest res, int pw, int ph) {
        super(pw, ph);

        // Passes hideComplete false and skipDimension true, so the card is fully laid out when the
        // constructor returns.
        populate(res, 3, false, true);
    }

    @Override
    public final void dispose() {
        portraitFrame = null;
        super.dispose();
    }

    protected void drawPortrait(int x, int y, int w, int h) {
        if (portraitId == -1) {
            return;
        }

        // The 178 by 178 portrait size is fitted into the box less 18 px each way; frame 663 and
        // the portrait are both drawn at the box centre with that scale.
        int portScale = CarouselView.clampDistance(178, 178, w - 18, h - 18);

        int originX = (w >> 1) + x, originY = (h >> 1) + y;

        TextureManager.draw(663, originX, originY, portScale);
        MenuLayout.drawFrameCentered(portraitId, originX, originY, 0xFF, portScale);
    }

    /**
     * style is not read here; skipDimension runs the layout at once, otherwise the caller must
     * call layoutContent.
     */
    protected final void populate(Quest res, int style, boolean hideComplete, boolean skipDimension) {
        this.result = res;

        // An iconId of -1 falls back to string 0x100000 for the title.
        String title = StringTable.getString(res.iconId == -1 ? 0x100000 : res.iconId);
        // targetValue doubles as the portrait frame id, with -1 meaning no portrait.
        int previewFrame = res.targetValue;

        int maxW = getWidth(), maxH = getHeight();

        header = new TitleBar(0, 6, getWidth(), FontTable.glyphHeight[1]);
        header.addLabel(title, 1, null, true);
        header.layoutItems();
        addChild(header);
        
        portraitId = previewFrame;
        
        // portraitFrame is created only with a portrait; layoutContent reads it whenever
        // portraitId is not -1, so both must stay in step.
        if (previewFrame != -1) {
            portraitFrame = new Rect();
        }

        listPanel = new TextPane(0, 0, getWidth(), getHeight());
        addChild(listPanel);

        scoreFooter = new AnimatedWidget(false, MenuLayout.buttonPressFrames, 0xFF, 0, 0, getWidth(), FontTable.glyphHeight[5]);
        addChild(scoreFooter);

        TextBlock listItem = new TextBlock(0, 0, getWidth(), getHeight(), 12, 5);

        TextEntry[] lines = res.buildRuleLines(hideComplete, false);

        for (int i = 0; i < lines.length; ++i) {
            // Only the last line is added with the true flag; each array slot is cleared once
            // copied.
            listItem.addLine(lines[i].text, i == lines.length - 1);

            lines[i] = null;
        }

        listPanel.addTextItem(listItem, true);

        scoreFooter.setHeight((int) (FontTable.glyphHeight[5] * 1.4f));

        // The y offset centres a font-0 line in the footer: footer height 28 and glyph height 12
        // give 14 - 6 = 8.
        DetailForm scoreLabel = new DetailForm(false, 2, 0, (scoreFooter.getHeight() >> 1) - (FontTable.glyphHeight[0] >> 1), scoreFooter.getWidth(), 24);

        PriceTag scoreNumberHigh = new PriceTag(Column.fromId(290), 0, "+" + result.maxValue, 0, 0, TextRenderer.designWidth);

        if (result.maxValue == 0) {
            scoreNumberHigh.setVisible(false);
        }

        PriceTag scoreNumberLow = new PriceTag(Column.fromId(293), 0, "+" + result.minValue, 0, 0, TextRenderer.designWidth);

        if (result.minValue == 0) {
            scoreNumberLow.setVisible(false);
        }

        scoreLabel.addChildToColumn(0, scoreNumberHigh, false);
        scoreLabel.addChildToColumn(1, scoreNumberLow, false);

        scoreFooter.addChild(scoreLabel);

        // A hidden footer still keeps its height in layoutContent, so the list still starts below
        // that gap.
        if (result.maxValue == 0 && result.minValue == 0) {
            scoreFooter.setVisible(false);
        }

        scoreLabel.setX(6);
        scoreLabel.setY(0);
        scoreLabel.setWidth(scoreFooter.getWidth() - 24);
        scoreLabel.layout();

        // Sets badgeCount before layout, because layoutContent narrows the header using badgeCount.
        updateState();

        if (skipDimension) {
            layoutContent();
        }
    }

    /**
     * dir is ignored; badgeCount follows only when updateState is next called.
     */
    public final void onConfirm(boolean dir) {
        result.setRewardPending(true);
    }

    @Override
    public final int updateAndGetEvent() {
        return super.updateAndGetEvent();
    }

    @Override
    public final void tickChildren() {
        int left = getAbsoluteLeft(), top = getAbsoluteTop();

        MenuLayout.drawNineSlice(MenuLayout.buttonBgFrames, 0xFF, left, top, getWidth(), getHeight());
        MenuLayout.drawNineSlice(MenuLayout.buttonPressFrames, 0xFF, listPanel.getAbsoluteLeft(), listPanel.getAbsoluteTop(), listPanel.getWidth(), listPanel.getHeight());

        super.tickChildren();

        // Null exactly when no portrait was set up, so cards without a target value draw none.
        if (portraitFrame != null) {
            drawPortrait(portraitFrame.left + left, portraitFrame.top + top, portraitFrame.width, portraitFrame.height);
        }
    }

    public final void layoutContent() {
        // badgeCount of 0 (reward pending) leaves an extra 27 px to the header's right.
        if (badgeCount != 0) {
            header.setWidth(getWidth() - 51);
        } else {
            header.setWidth(getWidth() - 24);
        }

        header.setLocalPosition(12, 6);
        header.layoutItems();

        int footerOrigin;

        if (portraitId != -1) {
            // The portrait is a square half the height left after the header and footer: height
            // 300, header 20 and footer 30 give 125 by 125, centred horizontally under the header.
            portraitFrame.height = (int) ((float) (getHeight() - header.getHeight() - scoreFooter.getHeight()) / 2.0f);
            portraitFrame.width = portraitFrame.height;
            portraitFrame.setOrigin(getWidth() - portraitFrame.width >> 1, header.getBottom());
            footerOrigin = portraitFrame.getBottom();
        } else {
            footerOrigin = header.getBottom();
        }

        scoreFooter.setWidth(getWidth() - 24);
        scoreFooter.setHeight((int) (FontTable.glyphHeight[5] * 1.4f));
        scoreFooter.setLocalPosition(12, footerOrigin);
        listPanel.setWidth(getWidth() - 24);
        // The list takes the rest, 12 px below the footer with a 12 px bottom margin: footer
        // origin 145 and footer height 30 in a 300 card give 300 - 145 - 30 - 24 = 101.
        listPanel.setHeight(getHeight() - footerOrigin - scoreFooter.getHeight() - 24);
        listPanel.setLocalPosition(12, scoreFooter.getBottom() + 12);
        ((DetailForm) scoreFooter.getChild(0)).setY(6);
    }

    public final Quest getQuest() {
        return result;
    }

    public void updateState() {
        // A pending reward gives a badge count of 0; anything else gives -1.
        badgeCount = result.isRewardPending() ? 0 : -1;
    }
}
