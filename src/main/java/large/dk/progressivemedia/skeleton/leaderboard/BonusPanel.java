/*
 * Leaderboard row widget that shows a grade image, with an optional bonus symbol beside it, next
 * to a percentage label, and opens a status dialog when tapped. The constructor lays out a fixed
 * grade area, then a strip and a text label after it, and a background image. setGradeIndex picks
 * which frame pair tickChildren draws each tick, and setBonusRatio rewrites the label. A tap is
 * handled only while GameConfig.inputClaimed is false, and handling it sets that flag.
 */
package large.dk.progressivemedia.skeleton.leaderboard;

import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.button.AnimatedWidget;
import large.dk.progressivemedia.skeleton.button.ImageWidget;
import large.dk.progressivemedia.skeleton.button.Label;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.button.Rect;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialogs.TextDialog;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.util.StringTable;

public final class BonusPanel extends AnimatedWidget {

    /**
     * Pair number into frameIds, set only through setGradeIndex with no range check; tickChildren
     * needs it within 0 to 7.
     */
    protected int index;
    // Pairs of grade frame and optional bonus symbol frame (-1 for none), one pair per index
    protected int[] frameIds = {
        619, 618,
        619, -1,
        619, 617,
        620, 618,
        620, -1,
        620, 617,
        621, 618,
        621, -1
    };
    /**
     * Grade drawing area: starts 24 px in, is as wide as "A+" in font 2 and is as tall as the
     * panel.
     */
    protected Rect gradeLabel;
    protected Label bonusText;

    public BonusPanel(int x, int y, int width, int height) {
        super(false, MenuLayout.buttonBgFrames, MenuLayout.buttonFocusFrames, 0xFF, x, y, width, height);

        ImageWidget dialogBg = new ImageWidget(290, getWidth() - 24, getHeight() >> 1, false);
        gradeLabel = new Rect(24, 0, FontTable.measureWidth("A+", 2), getHeight());

        AnimatedWidget label;
        label = new AnimatedWidget(false, MenuLayout.buttonPressFrames, 0xFF, 0, 0, 0, 0);
        // The strip spans from the grade area's right edge to the horizontal middle of dialogBg.
        label.setWidth((dialogBg.getAbsoluteX() + (dialogBg.getWidth() >> 1)) - gradeLabel.getRight());
        label.setHeight(FontTable.glyphHeight[2] - 6);
        // Subtraction binds before the shift, so the y value is (panel height minus strip height)
        // / 2, which centres the strip vertically.
        label.setLocalPosition(gradeLabel.getRight() + 6, getHeight() - label.getHeight() >> 1);

        bonusText = new Label(0, 0, label.getWidth(), FontTable.glyphHeight[2], 0, "+100%", 2);
        bonusText.setLocalPosition(label.getX(), getHeight() - bonusText.getHeight() >> 1);

        addChild(label);
        addChild(bonusText);

        addChild(dialogBg);
    }

    @Override
    public final void dispose() {
        gradeLabel = null;
        super.dispose();
    }

    public final void setBonusRatio(float bonusRatio) {
        // The ratio is scaled to a percent and truncated by the int cast: 1.5f gives "+150%" and
        // 0.257f gives "+25%".
        String bonus = "+" + (int) (bonusRatio * 100) + "%";

        bonusText.setText(bonus);
    }

    public final void setGradeIndex(int index) {
        this.index = index;
    }

    @Override
    public final int updateAndGetEvent() {
        int event = super.updateAndGetEvent();

        // GameConfig.inputClaimed is a global latch, so only one panel can open the dialog until
        // something else clears it.
        if (!GameConfig.inputClaimed) {
            // Reacts only when the event reads 0xFFFFFF or 0xFFFFFE.
            if (event == 0xFFFFFF || event == 0xFFFFFE) {
                if (isTappedInside()) {
                    GameConfig.inputClaimed = true;

                    // With messages, all of them go into one queued TextDialog; with none, a
                    // single dialog shows string 0x250001 instead.
                    String[] statusMessages = Progression.getStatusMessages();

                    if (statusMessages.length > 0) {
                        DialogQueue.enqueue(new TextDialog(statusMessages, StringTable.getString(0x250000), null, -1, 0, false));
                    } else {
                        DialogQueue.showDialog(StringTable.getString(0x250001), StringTable.getString(0x250000), null, -1, 0, false, true);
                    }

                    clearArrow();

                }
            }
        }

        return event;
    }

    @Override
    public final void tickChildren() {
        super.tickChildren();

        // Each index reads two neighbouring entries: index 2 reads offsets 4 and 5, giving frames
        // 619 and 617.
        int gradeFrame = frameIds[index * 2 + 0];
        int bonusSymbol = frameIds[index * 2 + 1];

        int gradeFrameW = TextureManager.getWidth(gradeFrame);
        int gradeFrameH = TextureManager.getHeight(gradeFrame);

        // The grade image x sits half its width to the right of the grade area's left edge, and
        // its y is the area's vertical middle.
        int gradeX = getAbsoluteX() + gradeLabel.left + (gradeFrameW >> 1);
        int gradeY = getAbsoluteY() + gradeLabel.top + (gradeLabel.height >> 1);

        TextureManager.draw(gradeFrame, gradeX, gradeY);

        if (bonusSymbol != -1) {
            // The symbol is offset from the grade point by 12/20 of the grade width to the right
            // and 4/22 of its height upward, using integer division: a 40 by 44 frame gives 24 and
            // 8.
            TextureManager.draw(
                    bonusSymbol,
                    gradeX + (gradeFrameW * 12 / 20),
                    gradeY - (gradeFrameH * 4 / 22));
        }
    }
}
