/*
 * Builds a shared frame for invite screens: two panels, pageA starting above the screen and pageB
 * below, with a level badge, a progress bar and a progress/target label on pageA. Subclasses call
 * init first and then add their own widgets to pageA and pageB. Each update refreshes the labels,
 * bar and digits from Progression and moves the pages. State 1 slides them in over 250 time units
 * and ends in state 2, and state 3 slides them out and ends in state 0. In state 2 a tap marks
 * input consumed unless the result is 16777214 or 16777215. show and hide set startY and targetY
 * for these slides.
 */
package xlarge.dk.progressivemedia.skeleton.invite;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.widget.IconWidget;
import xlarge.dk.progressivemedia.skeleton.widget.PanelWidget;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.skeleton.widget.SpriteWidget;
import xlarge.dk.progressivemedia.skeleton.widget.TextWidget;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;

/**
 * Base class for invite screens.
 *
 */
public class InviteScreenBase extends ScreenTransition {
    private TextWidget inviteCountLabel;
    /** First digit of the level display. */
    public IconWidget tensDigit;
    /** Second digit of the level display. */
    public IconWidget onesDigit;
    protected SpriteWidget panel;
    protected PanelWidget pageA;
    protected PanelWidget pageB;
    private TextWidget totalLabel;
    private IconWidget digitsGroup;
    private IconWidget ratioBar;
    private IconWidget ratioMarker;
    private IconWidget backButton;
    private int barY;
    /**
     * Level the digit icons currently show; -1 makes the first update set them.
     */
    private int lastCount = -1;

    /** {@inheritDoc} */
    @Override
    public void init() {
        lastCount = -1;
        
        barY = 58;
        pageA = new PanelWidget();
        pageB = new PanelWidget();

        panel = new SpriteWidget(true, SkinRenderer.frameTiles, 255, 8, 8, 278, 106);
        pageA.addChild(panel);

        digitsGroup = new IconWidget(227, 0, 53, false);
        IconWidget icon = new IconWidget(228, 74-digitsGroup.getMarginLeft()-8, barY, false);
        // Scales are 16.16 fixed point, so 2.8f * 65536 stretches this icon to 2.8 times its
        // width, the full length of the bar.
        icon.setScale((int)(1.0f * 2.8f * 65536), 65536);
        panel.addChild(icon);
        icon = new IconWidget(229, 74-digitsGroup.getMarginLeft()-8+icon.getWidth(), barY, false);
        panel.addChild(icon);
        ratioBar = new IconWidget(230, 74-digitsGroup.getMarginLeft()-8, barY, false); //progress
        // The progress bar starts at 1% of its width, and update rescales it every frame.
        ratioBar.setScale((int)(0.01f * 65536), 65536);
        panel.addChild(ratioBar);
        ratioMarker = new IconWidget(231, 74-digitsGroup.getMarginLeft()-8+ratioBar.getWidth(), barY, false); //progress marker
        panel.addChild(ratioMarker);
        panel.addChild(digitsGroup);
        tensDigit = new IconWidget(597, 0, 0, false);
        onesDigit = new IconWidget(597, 0, 0, false);
        onesDigit.setVisible(false);
        digitsGroup.addChild(tensDigit);
        digitsGroup.addChild(onesDigit);
        icon = new IconWidget(GameHud.getTextId(15), 74-digitsGroup.getMarginLeft(), 12);
        panel.addChild(icon);
        backButton = new IconWidget(232, panel.getWidth() - 14 - 29, panel.getHeight() - 26 - 9);
        panel.addChild(backButton);
        // The total text is '/' plus the next level target with thousands formatting, placed so it
        // ends 16 pixels left of the back icon.
        String txt = "/"+MathUtils.formatThousands(Progression.getNextLevelTarget());
        int backW = Font.measureText(txt, 1);
        totalLabel = new TextWidget(backButton.getX() - backW - 16, panel.getHeight() - 8 - Font.ascent[1],
                backW, Font.ascent[5], 0, txt, 1);
        totalLabel.setTextColor(0);
        totalLabel.setCentered(false);
        panel.addChild(totalLabel);
        int value = Progression.getLevelProgress(false);
        txt = ""+value;
        // The progress label sits left of the total label; update moves it each frame so its right
        // edge meets the total label's left edge.
        inviteCountLabel = new TextWidget(totalLabel.getX() - totalLabel.getWidth(), panel.getHeight() - 8 - Font.ascent[5],
                panel.getWidth(), Font.ascent[5], 0, txt, 5);
        inviteCountLabel.setTextColor(0);
        inviteCountLabel.setCentered(false);
        panel.addChild(inviteCountLabel);
       
        // Pages start one design height above and below the screen, and show slides them toward 0.
        pageA.setAbsolutePosition(0, -Graphics.designHeight);
        pageA.setVisible(true); pageB.setVisible(true);
        pageB.setAbsolutePosition(0, Graphics.designHeight);
    }

    /** {@inheritDoc} */
    @Override
    public void release() {
        super.release();
        // Both pages are destroyed and nulled, so update or pause after release would fail until
        // init runs again.
        pageA.destroy(); pageA = null;
        pageB.destroy(); pageB = null;
    }

    /** {@inheritDoc} */
    @Override
    public void show() {
        super.show();
        // The slide in starts from pageA's current y, so a slide out that was cut short continues
        // from where it stopped.
        startY = (int) pageA.getPosition().y;
        targetY = 0;
    }

    /** {@inheritDoc} */
    @Override
    public int update() {
        int i = super.update();
        // When super returns 16777214, pageA and then pageB are asked for focus, and the first
        // result other than 16777214 is kept.
        if (i==16777214) {
            i = pageA.computeFocus();
            if (i==16777214) i = pageB.computeFocus();
        }
        // Rebuilt every frame because the level target can change while the screen is open.
        String txt = "/"+MathUtils.formatThousands(Progression.getNextLevelTarget());
        int backW = Font.measureText(txt, 1);
        totalLabel.setText(txt);
        totalLabel.setPositionRaw(backButton.getX() - backW - 16, panel.getHeight() - 8 - Font.ascent[1]);
        totalLabel.setWidth(backW);
        // level digits
        if (lastCount != Progression.getLevel()) {
            // Digits are rebuilt only when the level changes. Level 42 gives tens 4 and ones 2, so
            // the icons are 611 and 599 at x 25 and 60. Level 7 shows only icon 604, placed at
            // half the group width.
            lastCount = Progression.getLevel();
            int X = 25;
            if (lastCount < 10) {
                X = digitsGroup.getWidth()>>1;
                onesDigit.setVisible(false);
            } else {
                onesDigit.setVisible(true);
            }
            int tens = lastCount/10;
            int ones = lastCount - (tens * 10);
            if (lastCount < 10) {//single digit
                tensDigit.setIconIndex(597 + ones);
            } else {
                tensDigit.setIconIndex(607 + tens);
                onesDigit.setIconIndex(597 + ones);
            }
            tensDigit.setPositionRaw(X, 0);
            onesDigit.setPositionRaw(X + 35, 0);
        }
        txt = ""+MathUtils.formatThousands(Progression.getLevelProgress(false));
        backW = Font.measureText(txt, 5);
        inviteCountLabel.setText(txt);
        inviteCountLabel.setPositionRaw(totalLabel.getX() - backW, panel.getHeight() - 8 - Font.ascent[5]);
        // Bar scale is progress over target times 2.8, in 16.16 fixed point: 300 of 1000 gives
        // 0.84 * 65536 = 55050. The marker is then moved to the bar's new right end.
        ratioBar.setScale((int)((Progression.getLevelProgress(false)/(float)Progression.getNextLevelTarget()) * 2.8f * 65536), 65536);
        ratioMarker.setPositionRaw(74-digitsGroup.getMarginLeft()-8+ratioBar.getWidth(), barY);
        switch (state) {
            case 1:
                timer -= GameMain.frameTime;
                if (timer <= 0) {
                    pageA.setAbsolutePosition(pageA.getAbsoluteX(), targetY);
                    pageB.setAbsolutePosition(pageB.getAbsoluteX(), -targetY);
                    timer = 0;
                    state = 2;
                } else {
                    // pageB moves to the mirror of pageA's offset; with timer 125 the fraction is
                    // 0.5, halfway from startY to targetY.
                    int transY = (int)MathUtils.lerp(startY, targetY, 1.0f - (timer / 250.0f));
                    pageA.setAbsolutePosition(pageA.getAbsoluteX(), transY);
                    pageB.setAbsolutePosition(pageB.getAbsoluteX(), -transY);
                }
                break;
            case 3:
                // Capped at 250 and read before this frame's decrement, so the slide out uses the
                // time left as of the previous frame.
                int timeLeft = timer > 250 ? 250 : timer;
                timer -= GameMain.frameTime;
                if (timer <= 0) {
                    pageA.setAbsolutePosition(pageA.getAbsoluteX(), targetY);
                    pageB.setAbsolutePosition(pageB.getAbsoluteX(), -targetY);
                    timer = 0;
                    state = 0;
                } else {
                    int transY = (int)MathUtils.lerp(startY, targetY, 1.0f - (timeLeft / 250.0f));
                    pageA.setAbsolutePosition(pageA.getAbsoluteX(), transY);
                    pageB.setAbsolutePosition(pageB.getAbsoluteX(), -transY);
                }
                break;
            case 2:
                if (!GameMain.isPaused() && GestureTracker.isTapped()) {
                    // Only a tap whose result is neither 16777214 nor 16777215 marks the input as
                    // consumed for the rest of the game.
                    if (i != 16777214 && i != 16777215) {
                        GameConfig.inputConsumed = true;
                    }
                }
                break;
        }
        return i;
    }

    /** {@inheritDoc} */
    @Override
    public void hide() {
        super.hide();
        startY = (int) pageA.getPosition().y;
        // Unary minus binds before the shift, so with designHeight 320 the target is -160, and
        // pageB mirrors to +160.
        targetY = -Graphics.designHeight>>1;
    }

    /** {@inheritDoc} */
    @Override
    public final void pause() {
        // Only the two pages are updated; the base pause is not called.
        pageA.update();
        pageB.update();
    }
}
