/*
 * Draws a panel with a badge sprite on the left, a framed percentage label in the middle and an
 * icon at the right, and opens a feedback popup when pressed. The constructor sizes the frame and
 * label from the badge rect and the icon's position. setBonusPercent rewrites the label text, and
 * setSpriteIndex picks the pair of frames from spriteIds that update draws after the children.
 * updateTree passes on the action from the base widget; on a press inside the badge it sets the
 * shared GameConfig flag, queues one popup and disposes any running transition.
 */
package normal.dk.progressivemedia.skeleton.friends.widgets;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.button.AnimatedWidget;
import normal.dk.progressivemedia.skeleton.button.IconItem;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.Rect;
import normal.dk.progressivemedia.skeleton.button.TextWidget;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.dialogs.MessageDialog;

public final class BonusBadge extends AnimatedWidget {

    protected int index;
    /**
     * Read as pairs: entry index*2 is the badge frame and index*2+1 an overlay frame, where -1
     * means no overlay. There are 16 entries, so index runs 0 to 7; index 1 gives 619 with no
     * overlay.
     */
    protected int[] spriteIds = new int[]{
            619, 618, 619, -1, 619, 617, 620, 618, 620, -1, 620, 617, 621, 618, 621, -1};
    protected Rect badgeSprite;
    protected TextWidget valueLabel;

    public BonusBadge(int x, int y, int width, int height) {
        super(false, PanelRenderer.panelFrameIds, PanelRenderer.buttonFrameIds, 255, x, y, width, height);
        IconItem icon = new IconItem(290, getWidth() - 16, getHeight() >> 1, false);
        // Starts 16px in, is as wide as "A+" in font 2 and as tall as the panel; update uses it
        // only to place the badge.
        this.badgeSprite = new Rect(16, 0, FontMetrics.measureWidth("A+", 2), getHeight());
        AnimatedWidget valueFrame = new AnimatedWidget(false, PanelRenderer.tabFrameIds, 255, 0, 0, 0, 0);
        // The frame runs from the badge's right edge to the icon's centre, so the icon covers the
        // frame's right end.
        valueFrame.setWidth((icon.getScreenX() + (icon.getWidth() >> 1)) - badgeSprite.getRight());
        valueFrame.setHeight(FontMetrics.lineHeight[2] - 4);
        // Set 4px right of the badge and centred vertically in the panel.
        valueFrame.setRawPosition(badgeSprite.getRight() + 4, (getHeight() - valueFrame.getHeight()) >> 1);
        this.valueLabel = new TextWidget(0, 0, valueFrame.getWidth(), FontMetrics.lineHeight[2], 0, "+100%", 2);
        // The label shares the frame's x and is centred vertically on its own height.
        this.valueLabel.setRawPosition(valueFrame.getX(), (getHeight() - this.valueLabel.getHeight()) >> 1);
        addChild(valueFrame);
        addChild(this.valueLabel);
        addChild(icon);
    }

    public final void setBonusPercent(float value) {
        // The cast truncates, so 0.25 gives "+25%" and 0.999 gives "+99%".
        String text = "+" + ((int) (100.0f * value)) + "%";
        this.valueLabel.setText(text);
    }

    public final void setSpriteIndex(int value) {
        // Must be 0 to 7, because update reads spriteIds[index*2+1] and a larger value runs past
        // the 16 entries.
        this.index = value;
    }

    @Override
    public final void dispose() {
        this.badgeSprite = null;
        super.dispose();
    }

    @Override
    public final int updateTree() {
        int action = super.updateTree();
        // GameConfig.inputConsumed works as a one-shot latch: once set, later presses return the action
        // without opening another popup.
        if (!GameConfig.inputConsumed && (action == 16777215 || action == 16777214) && containsScaled()) {
            GameConfig.inputConsumed = true;
            String[] feedbackMessages = GameProgress.getFeedbackMessages();
            // If there are feedback messages, a dialog lists them all; otherwise a simple popup
            // shows a fixed table string under the same title.
            if (feedbackMessages.length > 0) {
                PopupManager.enqueue(new MessageDialog(feedbackMessages, StringTable.getString(2424832), null, -1, 0, false));
            } else {
                PopupManager.createSimplePopup(StringTable.getString(2424833), StringTable.getString(2424832), null, -1, 0, false, true);
            }
            // Any transition on this widget is disposed and cleared once the popup is queued.
            if (this.transition != null) {
                this.transition.dispose();
                this.transition = null;
            }
        }
        return action;
    }

    @Override
    public final void update() {
        super.update();
        int badgeId = this.spriteIds[(this.index * 2) + 0];
        int starId = this.spriteIds[(this.index * 2) + 1];
        int badgeW = TextureManager.getWidth(badgeId);
        int badgeH = TextureManager.getHeight(badgeId);
        // The draw point is half the texture width right of the badge rect's left edge, at the
        // rect's vertical middle.
        int drawX = getScreenX() + this.badgeSprite.x + (badgeW >> 1);
        int drawY = getScreenY() + this.badgeSprite.y + (this.badgeSprite.height >> 1);
        TextureManager.drawFrame(badgeId, drawX, drawY);
        if (starId != -1) {
            // The overlay sits 12/20 of the badge width right and 4/22 of its height up; a 40x44
            // badge puts it 24 right and 8 up.
            TextureManager.drawFrame(starId, drawX + ((badgeW * 12) / 20), drawY - ((badgeH * 4) / 22));
        }
    }
}
