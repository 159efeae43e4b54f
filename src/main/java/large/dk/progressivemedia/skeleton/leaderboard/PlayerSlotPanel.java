/*
 * Carousel card for one PlayerSlot, showing its name, its subtitle in a one-item text pane, its
 * avatar on a pedestal and, for an empty slot, an action button. The constructor stacks the pane
 * at the bottom, the title above it, and the avatar frame in the space left above the title.
 * refresh copies text and button setup from the slot, updateAndGetEvent follows avatar changes
 * each tick, and tickChildren draws backgrounds and images before the children. slot must stay set
 * until dispose.
 */
package large.dk.progressivemedia.skeleton.leaderboard;

import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.button.CarouselItem;
import large.dk.progressivemedia.skeleton.button.CarouselView;
import large.dk.progressivemedia.skeleton.button.Label;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.button.Rect;
import large.dk.progressivemedia.skeleton.button.TextPane;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.util.FixedMath;

public final class PlayerSlotPanel extends CarouselItem {

    PlayerSlot slot;
    Label title;
    TextPane scroll;
    int fallbackIcon, selectedIcon, currentIcon;
    public Button icon;
    Rect frame;

    /**
     * An inactive slot counts as empty.
     */
    private boolean isEmpty() {
        return !slot.active;
    }

    public PlayerSlotPanel(PlayerSlot slot, int w, int h, int fallbackIconId, int i) {
        super(w, h);

        fallbackIcon = fallbackIconId;
        selectedIcon = 2;
        this.slot = slot;
        title = new Label(0, 0, getWidth(), MenuLayout.charSpan(12, 3), 0, "", 12);
        title.setWrap(true);
        title.setTextAlign(0);
        addChild(title);

        currentIcon = -1;

        frame = new Rect();

        scroll = new TextPane(0, 0, getWidth(), getHeight());

        Label item = new Label(0, 0, getWidth(), getHeight(), 6, "", 5);
        scroll.addTextItem(item, false);

        addChild(scroll);
        scroll.initialize();

        icon = new Button(false, -1, 0, 0);
        addChild(icon);

        // refresh reads title, scroll and icon, so it runs only after all three are created and
        // added.
        refresh();

        scroll.setWidth(getWidth() - 24);
        scroll.setHeight(FontTable.glyphHeight[5] * 2 + 24);
        // The pane keeps a 12 px margin on the left, right and bottom, and is two font-5 lines
        // plus 24 px tall.
        scroll.setLocalPosition(12, getBottom() - scroll.getHeight() - 12);

        title.setWidth(getWidth() - 24);
        title.setLocalPosition(12, scroll.getAbsoluteTop() - title.getHeight());

        // The frame takes all the height above the title and keeps the 164:154 ratio, capped at
        // the panel width: a height of 77 gives width 82, centred by (panel width minus 82) >> 1.
        frame.height = title.getAbsoluteTop() - getAbsoluteTop();
        frame.width = Math.min(getWidth(), (frame.height * 164) / 154);
        frame.setOrigin(getWidth() - frame.width >> 1, 0);

        // The button sits 15 px left of the frame's right edge and 36 px above its bottom.
        icon.setLocalPosition(frame.getRight() - 15, frame.getBottom() - 36);
    }

    @Override
    public final void dispose() {
        if (title != null) {
            title.dispose();
            title = null;
        }

        if (icon != null) {
            icon.dispose();
            icon = null;
        }

        frame = null;

        if (scroll != null) {
            scroll.dispose();
            scroll = null;
        }

        // Clearing slot means updateAndGetEvent and tickChildren must not run after dispose.
        slot = null;
        super.dispose();
    }

    @Override
    public final int updateAndGetEvent() {
        int event = super.updateAndGetEvent();

        // Picks up avatar changes each tick; only the image changes, while the icon and text
        // update only through refresh.
        if (slot.getAvatarId() != currentIcon) {
            currentIcon = slot.getAvatarId();
        }

        return event;
    }

    @Override
    public final void tickChildren() {
        int top = getAbsoluteTop(), left = getAbsoluteLeft();

        MenuLayout.drawNineSlice(MenuLayout.buttonBgFrames, 0xFF, left, top, getWidth(), getHeight());
        MenuLayout.drawNineSlice(MenuLayout.buttonPressFrames, 0xFF, scroll.getAbsoluteLeft(), scroll.getAbsoluteTop(), scroll.getWidth(), scroll.getHeight());

        int avatarW, avatarH;
        int scale, avatarId;

        int pedastalScale;

        avatarW = 164;
        avatarH = 154;

        // One fit scale, from the 164 by 154 size into the frame, serves the pedestal and, for
        // empty or ready slots, the avatar too.
        scale = pedastalScale = CarouselView.clampDistance(avatarW, avatarH, frame.width, frame.height);

        TextureManager.draw(150, frame.left + left + (frame.width >> 1), frame.getBottom() + top, pedastalScale);

        // Empty slots draw frame 151 rather than the tracked avatar.
        avatarId = isEmpty() ? 151 : currentIcon;
        int oy, sy;
        float ys;

        if (isEmpty() || (slot != null && slot.isReady())) {
            // With a 16.16 scale, 0xf0000 is 15, so the image is placed 15 scaled pixels above the
            // frame bottom with vertical factor 1.
            oy = frame.getBottom() - (FixedMath.multiply(0xf0000, scale) >> 16);
            ys = 1;
        } else {
            avatarW = CommonUtils.fixedPointLimit(164, scale);
            avatarH = CommonUtils.fixedPointLimit(154, scale);

            // Other slots refit the real texture size into a 132 by 122 box shrunk by the pedestal
            // scale, and are centred on the frame's vertical middle.
            scale = CarouselView.clampDistance(TextureManager.getWidth(avatarId), TextureManager.getHeight(avatarId), CommonUtils.fixedPointLimit(132, pedastalScale), CommonUtils.fixedPointLimit(122, pedastalScale));

            oy = frame.top + (frame.height >> 1);
            ys = 0.5f;
        }

        MenuLayout.drawScaledFrame(avatarId, left + frame.left + (frame.width >> 1), top + oy, scale, 0.5f, ys);

        super.tickChildren();
    }

    /**
     * Call after the slot's name, subtitle, active or enabled state changes; the pane is
     * initialised again after its item text is set, as in the constructor.
     */
    public final void refresh() {
        title.setText(slot.name);
        scroll.getItem(0).setText(slot.subtitle);
        scroll.initialize();

        currentIcon = slot.getAvatarId();

        if (isEmpty()) {
            icon.setVisible(true);
            // A locked empty slot (its group not yet open: enabled false, as AdvisorScreen sets it)
            // shows frame 295 with selectedIcon; an open one shows panel 9 with fallbackIcon, its
            // slot's action.
            if (!slot.enabled) {
                icon.setBaseImage(295);
                icon.setEvent(1, selectedIcon, 131);
            } else {
                icon.setBaseImage(GameScreen.panelId(9));
                icon.setEvent(1, fallbackIcon, 131);
            }
        } else {
            // Filled slots hide the button; its image and event are left as they were.
            icon.setVisible(false);
        }
    }
}
