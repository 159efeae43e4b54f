/*
 * Adds a summary to the base invite frame: a button panel at the bottom right of pageB, and on
 * pageA at the top right a frame with a title, an info text and a sentCount/5 counter. Each update
 * rewrites the counter from sentCount. While the screen is idle in state 2, a result of 0 sets
 * pending choice 5 on ParkSession and starts the slide out.
 */
package xlarge.dk.progressivemedia.skeleton.invite;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.skeleton.widget.SpriteWidget;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;
import xlarge.dk.progressivemedia.skeleton.widget.TextPanel;
import xlarge.dk.progressivemedia.skeleton.widget.TextWidget;

public final class InviteSummaryScreen extends InviteScreenBase {
    private static StateButton summaryPanel;
    private static TextWidget countLabel;
    private static SpriteWidget countPanel;
    /**
     * Read on every update, so a change shows on the next frame, always written over 5.
     */
    public static int sentCount = 0;
    @Override
    /** {@inheritDoc} */
    public final void init() {
        super.init();
        // The second setColorStop argument is 0, the result that update reacts to.
        summaryPanel = new StateButton(false, null, 288, 221, 221, 221, 0, 0);
        summaryPanel.setColorStop(1, 0, 131);
        summaryPanel.setAbsolutePosition(Graphics.designWidth - summaryPanel.getWidth() - 8,
                Graphics.designHeight - summaryPanel.getHeight() - 8);
        pageB.addChild(summaryPanel);

        // The frame is at least 400 wide, or wider if the title plus the counter text '5/5' plus
        // 32 for margins needs more.
        int frameWidth = Math.max(400, Font.measureText(StringTable.getString(0x1C0009), 7)+Font.measureText("5/5", 8) + 32);
        int frameHeight = 200;
        countPanel = new SpriteWidget(false, SkinRenderer.frameTiles, 255, Graphics.designWidth - 8 - frameWidth, 8, frameWidth, frameHeight);
        pageA.addChild(countPanel);

        // The inner frame is inset 16 on each side and starts below the title line.
        SpriteWidget inner = new SpriteWidget(false, SkinRenderer.sliderTiles, 255, 16, Font.ascent[7] + 16, frameWidth - 32, frameHeight - Font.ascent[7] - 32);
        countPanel.addChild(inner);

        TextPanel txtBox = new TextPanel(0, 0, inner.getWidth(), inner.getHeight());
        inner.addChild(txtBox);

        TextWidget info = new TextWidget(8, 8, inner.getWidth() - 16, inner.getHeight(), 8, StringTable.getString(0x1C000A), 12);
        info.setTextColor(0);
        info.setCentered(true);
        txtBox.addItem(info, true);

        info = new TextWidget(16, 8, countPanel.getWidth(), Font.ascent[7], 0, StringTable.getString(0x1C0009), 7);
        info.setTextColor(0);
        countPanel.addChild(info);

        countLabel = new TextWidget(8, 8, countPanel.getWidth() - 16, Font.ascent[8], 0, sentCount + "/5", 8);
        countLabel.setTextColor(2);
        countPanel.addChild(countLabel);
    }

    @Override
    /** {@inheritDoc} */
    public final void release() {
        super.release();
    }

    @Override
    /** {@inheritDoc} */
    public final int update() {
        int i = super.update();
        // Refreshed before the state check, so the counter stays current during slides as well.
        countLabel.setText(sentCount + "/5");
        switch (state) {
            case 2:
                switch (i) {
                    case 0:
                        ParkSession.setPendingChoice(5);
                        hide();
                        break;
                }
                break;
        }
        return i;
    }
}
