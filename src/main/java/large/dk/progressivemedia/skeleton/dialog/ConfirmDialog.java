/*
 * Builds a confirmation panel that compares two Countdown records side by side. Each record
 * becomes a selectable row that raises its own event code: 41 for the first and 42 for the second.
 * The constructor insets the background 6 px inside the design area and has createInfoRow build
 * each row sized to its stats. It then aligns both rows along the bottom edge and fills the space
 * above them with a content area and a TextPane holding the title.
 */
package large.dk.progressivemedia.skeleton.dialog;

import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.button.AnimatedWidget;
import large.dk.progressivemedia.skeleton.button.Label;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.button.TextPane;
import large.dk.progressivemedia.skeleton.particles.Countdown;
import large.dk.progressivemedia.skeleton.math.CommonUtils;

public final class ConfirmDialog {

    // Background
    public AnimatedWidget background = new AnimatedWidget(
            true,
            MenuLayout.buttonBgFrames,
            255,
            6,
            6,
            TextRenderer.designWidth - 12,
            TextRenderer.designHeight - 12);
    // Buttons
    public AnimatedWidget firstButton;
    public AnimatedWidget secondButton;
    // Text
    public AnimatedWidget contentArea;
    public TextPane contentClip;

    /**
     * Standard confirm dialog
     */
    public ConfirmDialog(Countdown first, Countdown second) {
        // Item widths
        int itemWidth = (background.getWidth() - 36) / 2;

        // Buttons
        this.firstButton = createInfoRow(first, StringTable.getString(720996), itemWidth, 41);
        this.secondButton = createInfoRow(second, StringTable.getString(720995), itemWidth, 42);
        this.firstButton.setX(12);
        this.secondButton.setX(background.getWidth() - 12 - this.secondButton.getWidth());
        // Each row sized itself to its own text, so both take the taller height to stay level,
        // anchored 12 px above the background's bottom.
        int rowHeight = Math.max(this.firstButton.getHeight(), this.secondButton.getHeight());

        this.firstButton.setHeight(rowHeight);
        this.secondButton.setHeight(rowHeight);
        this.firstButton.setY(background.getHeight() - 12 - rowHeight);
        this.secondButton.setY(background.getHeight() - 12 - rowHeight);
        this.background.addChild(this.firstButton);
        this.background.addChild(this.secondButton);

        // Panel
        this.contentArea = new AnimatedWidget(
                true,
                MenuLayout.buttonPressFrames,
                255,
                12,
                12,
                background.getWidth() - 24,
                this.secondButton.getAbsoluteTop() - 24);
        // The pane takes the content area's absolute position and size, so the title is laid out
        // over that same rectangle.
        this.contentClip = new TextPane(
                this.contentArea.getAbsoluteX(),
                this.contentArea.getAbsoluteY(),
                this.contentArea.getWidth(),
                this.contentArea.getHeight());

        // Title
        Label titleLabel = new Label(
                0,
                0,
                background.getWidth(),
                background.getHeight(),
                5,
                StringTable.getString(720994),
                5);
        titleLabel.setTextAlign(0);
        this.contentClip.addTextItem(titleLabel, true);
        this.background.addChild(this.contentArea);
        this.background.addChild(this.contentClip);
    }

    /**
     * Builds one row of the given width whose height follows its content. Each of the four stat
     * lines comes from a string-table template with its first placeholder replaced, and cash and
     * super tickets are formatted with separators.
     */
    private static AnimatedWidget createInfoRow(Countdown stats, String title, int width, int eventCode) {
        // Button
        AnimatedWidget panel = new AnimatedWidget(
                false, MenuLayout.buttonDisabledFrames, 255,
                12,
                0,
                width, 0);

        // Title
        Label titleLabel = new Label(
                12,
                6,
                panel.getWidth() - 24,
                0,
                0,
                title,
                7);

        // Text
        String text = CommonUtils.replaceFirstPlaceholder(StringTable.getString(720997), stats.describe()) + "\n"
                + CommonUtils.replaceFirstPlaceholder(StringTable.getString(720998), "" + stats.xpLevel) + "\n"
                + CommonUtils.replaceFirstPlaceholder(StringTable.getString(720999), CommonUtils.formatWithSeparators(stats.cash)) + "\n"
                + CommonUtils.replaceFirstPlaceholder(StringTable.getString(721000), CommonUtils.formatWithSeparators(stats.superTickets));

        // Stats
        Label statsLabel = new Label(
                12,
                0,
                panel.getWidth() - 24,
                0,
                0,
                text,
                12);

        // Rows
        titleLabel.setHeight(titleLabel.getWrappedHeight());
        titleLabel.setTextAlign(1);
        statsLabel.setTextAlign(1);
        // Wrapping is switched on before the height is measured, so the height covers every
        // wrapped line.
        statsLabel.setWrap(true);
        statsLabel.setHeight(statsLabel.getWrappedHeight());
        // The title sits at y 6, so this places the stats right under it. With a title 20 high and
        // stats 60 high, the stats span 26 to 86 and the row is 92 high.
        statsLabel.setY(titleLabel.getHeight() + 6);
        panel.setHeight(statsLabel.getBottom() + 6);
        panel.addChild(statsLabel);
        panel.addChild(titleLabel);
        // Selecting the row raises the caller's event code, which is how the two rows are told
        // apart.
        panel.setTriggerEvent(1, eventCode);
        return panel;
    }
}
