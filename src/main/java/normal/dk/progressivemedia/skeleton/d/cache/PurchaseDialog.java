/*
 * Builds a full-screen comparison dialog for two DurationState values, all laid out in the
 * constructor. Two equal-width rows sit along the bottom, each showing a title and four filled-in
 * detail lines. A framed body area fills the space above them, and a scroll container over that
 * area holds the dialog title. The public fields expose the widgets for the caller to draw and
 * update.
 */
package normal.dk.progressivemedia.skeleton.d.cache;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.button.AnimatedWidget;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.TextScrollContainer;
import normal.dk.progressivemedia.skeleton.button.TextWidget;
import normal.dk.progressivemedia.skeleton.effects.DurationState;
import normal.dk.progressivemedia.skeleton.util.GameUtils;

public final class PurchaseDialog
{
    public AnimatedWidget panel;
    public AnimatedWidget firstRow;
    public AnimatedWidget secondRow;
    public AnimatedWidget bodyArea;
    public TextScrollContainer bodyScroll;

    public PurchaseDialog(DurationState first, DurationState second)
    {
        // The panel is inset 4 px on every side of the design resolution.
        panel = new AnimatedWidget(true, PanelRenderer.panelFrameIds, 255, 4, 4, GraphicsCanvas.designWidth - 8, GraphicsCanvas.designHeight - 8);
        // 24 px covers the 8 px left margin, 8 px right margin and 8 px gap between rows; a panel
        // width of 312 gives rows 144 wide at x 8 and x 160.
        int rowWidth = (panel.getWidth() - 24) / 2;
        firstRow = buildRow(first, StringTable.getString(720996), rowWidth, 41);
        secondRow = buildRow(second, StringTable.getString(720995), rowWidth, 42);
        firstRow.setX(8);
        secondRow.setX(panel.getWidth() - 8 - secondRow.getWidth());
        // Both rows take the taller height so their tops line up, with their bottoms 8 px above
        // the panel's bottom edge.
        int maxHeight = Math.max(firstRow.getHeight(), secondRow.getHeight());
        firstRow.setHeight(maxHeight);
        secondRow.setHeight(maxHeight);
        firstRow.setY(panel.getHeight() - 8 - maxHeight);
        secondRow.setY(panel.getHeight() - 8 - maxHeight);
        panel.addChild(firstRow);
        panel.addChild(secondRow);
        // The body height comes from the second row's origin Y minus 16 px, which allows the 8 px
        // top inset and an 8 px gap above the rows.
        bodyArea = new AnimatedWidget(true, PanelRenderer.tabFrameIds, 255, 8, 8, panel.getWidth() - 16, secondRow.getOriginY() - 16);
        // The scroll container copies the body area's screen position and size, so it is created
        // after bodyArea exists.
        bodyScroll = new TextScrollContainer(bodyArea.getScreenX(), bodyArea.getScreenY(), bodyArea.getWidth(), bodyArea.getHeight());
        TextWidget title = new TextWidget(0, 0, panel.getWidth(), panel.getHeight(), 5, StringTable.getString(720994), 5);
        title.setStyle(0);
        bodyScroll.addTextItem(title, true);
        panel.addChild(bodyArea);
        panel.addChild(bodyScroll);
    }

    /**
     * Fills four string-table templates from the DurationState: describe(), reserved2 as a plain
     * number, and reserved1 and reserved3 with thousands separators. The row starts at height 0
     * and is then sized to its text.
     */
    private static AnimatedWidget buildRow(DurationState first, String title, int width, int secondaryColor)
    {
        AnimatedWidget row = new AnimatedWidget(false, PanelRenderer.sliderFrameIds, 255, 8, 0, width, 0);
        TextWidget titleLabel = new TextWidget(8, 4, row.getWidth() - 16, 0, 0, title, 7);
        String text = GameUtils.replacePlaceholder(
                StringTable.getString(720997), first.describe()) + "\n"
                + GameUtils.replacePlaceholder(StringTable.getString(720998), "" + first.reserved2) + "\n"
                + GameUtils.replacePlaceholder(StringTable.getString(720999), GameUtils.formatThousands(first.reserved1)) + "\n"
                + GameUtils.replacePlaceholder(StringTable.getString(721000), GameUtils.formatThousands(first.reserved3));
        TextWidget body = new TextWidget(8, 0, row.getWidth() - 16, 0, 0, text, 12);
        // The label heights are set from getTextHeight(), and the body is placed below the title
        // with a 4 px gap. The row then ends 4 px below the body.
        titleLabel.setHeight(titleLabel.getTextHeight());
        titleLabel.setStyle(1);
        body.setStyle(1);
        body.setWrap(true);
        // Measured after setWrap, so the height counts the wrapped lines.
        body.setHeight(body.getTextHeight());
        body.setY(titleLabel.getHeight() + 4);
        // For example, a title height of 12 places the body at y 16, and a body height of 48 gives
        // bottom 64 and a row height of 68.
        row.setHeight(body.getBottom() + 4);
        row.addChild(body);
        row.addChild(titleLabel);
        row.setSecondaryColor(1, secondaryColor);
        return row;
    }
}
