package xlarge.dk.progressivemedia.skeleton.invite;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.particle.StoreManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.widget.IconWidget;
import xlarge.dk.progressivemedia.skeleton.widget.LayoutSpacer;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.skeleton.widget.SpriteWidget;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;
import xlarge.dk.progressivemedia.skeleton.widget.TextWidget;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;

/**
 * Shared layout for menu screens: a strip along the bottom of the screen with
 * the points and bonus counters, a get-more button and a side button.
 */
public class MenuScreen extends InviteScreenBase {
    protected SpriteWidget counterPanel;
    protected SpriteWidget topPanel;
    protected SpriteWidget sidePanel;
    public StateButton getMoreButton;
    public TextWidget secondaryLabel;
    public TextWidget primaryLabel;
    
    /** Full initialization — builds the strip panels (placement depends on the clock state), the counters and the get-more button */
    @Override
    public void init() {
        super.init();
        int gh, nx, h;
        // Right edge of the strip, 8 px in from the right side.
        int nw = Graphics.designWidth - 8;
                
        // Running clock puts the 335 px top panel on the right and the side panel on the left;
        // otherwise they swap.
        if (Clock.isRunning()) {
            topPanel = new SpriteWidget(
                true, SkinRenderer.frameTiles, 255, 
                nw - 335, (Graphics.designHeight - 52), 335, 78);
            nx = 0;
        } else {
            topPanel = new SpriteWidget(
                true, SkinRenderer.frameTiles, 255, 
                8, (Graphics.designHeight - 52), 335, 78);
            // nx is the x where the counter panel begins, just after the left-hand panel.
            nx = topPanel.getWidth();
        }
        if (Clock.isRunning()) {
            sidePanel = new SpriteWidget(
                true, SkinRenderer.frameTiles, 255, 
                8, (Graphics.designHeight - 52), 115, 78);
            nx = 115;
        } else {
            sidePanel = new SpriteWidget(
                true, SkinRenderer.frameTiles, 255, 
                nw - 115, (Graphics.designHeight - 52), 115, 78);
        }
        pageB.addChild(sidePanel);

        StateButton m = new StateButton(false, null, -1, 221, 221, 221, 57, 0);
        m.setColorStop(1, 3, 0x83);
        sidePanel.addChild(m);
        // The spacer is a child of the side button, not of the panel.
        m.addChild(new LayoutSpacer(197, -45, -45));

        // Counter width is designWidth - 335 - 20 - 115: whatever the two side panels and two 10
        // px gaps leave; e.g. a design width of 1024 gives 554.
        h = (Graphics.designWidth - topPanel.getWidth()) - 10 - 10 - 115;
        counterPanel = new SpriteWidget(
            true, SkinRenderer.frameTiles, 255, 
            nx + 10, (Graphics.designHeight - 52), h, 78);
        pageB.addChild(counterPanel);
        
        IconWidget iw = new IconWidget(223, 5, -1);
        counterPanel.addChild(iw);
        Clock.advance();
        
        nx = iw.getX() + iw.getWidth() + 5;
        h = counterPanel.getWidth();
        // The label starts 5 px right of the icon and is 52 px tall, the visible part of the
        // strip.
        primaryLabel = new TextWidget(nx, 0, h, 52, 0, "" + Progression.getPoints(false), 0x000A);
        primaryLabel.setTextColor(0);
        primaryLabel.setCentered(true);
        counterPanel.addChild(primaryLabel);
        
        // nx is reused here to hold a text id, not a position.
        nx = GameHud.getTextId(23);
        
        int gw = counterPanel.getWidth();
        // Button x is the panel width minus 60 (0x37 + 5), near the panel's right end.
        gw -= 0x37;
        gw -= 5;

        getMoreButton = new StateButton(false, null, nx, 226, 226, 226, gw, 0);
        getMoreButton.setColorStop(1, 0, 0x83);
        counterPanel.setColorStop(1, 0, 0x83);
        getMoreButton.setAlpha(0x81);
        counterPanel.addChild(getMoreButton);
        
        // Bonus icon x is the get-more button's x minus 131 (0x37 + 0x4C).
        gw = getMoreButton.getX();
        gw -= 0x37;
        gw -= 0x4C;    
        iw = new IconWidget(224, gw, 0);
        counterPanel.addChild(iw);
        Clock.advance();
        
        // label centred on the icon, twice its width
        gw = -(iw.getWidth() >> 1);
        // Example: a 40 px icon gives x -20 and width 80, spanning -20..60, whose centre is the
        // icon's centre at 20.
        gh = 2 * (iw.getWidth());
        
        secondaryLabel = new TextWidget(gw, 0, gh, iw.getHeight(), 0, "" + Progression.getBonusPoints(false), 0x000A);
        
        secondaryLabel.setTextColor(1);
        secondaryLabel.setCentered(true);
        iw.addChild(secondaryLabel);
    }
    
    /** Full cleanup — clears the widget references and delegates to parent */
    @Override
    public final void release() {
        // Only drops the references; the widgets themselves are left to the parent's release.
        secondaryLabel = null;
        primaryLabel = null;
        counterPanel = null;
        topPanel = null;
        sidePanel = null;
        getMoreButton = null;
        super.release();
    }
    
    /** Per-frame update — hides the side panel, handles the strip buttons and refreshes the counters */
    @Override
    public int update() {
        int i = super.update();

        StoreManager.updateOriginUi();
        // Hidden on every update, so the side panel only appears before the first update.
        sidePanel.setVisible(false);
        
        if ((state == 2) &&
            (!GameMain.isPaused() || ParkSession.getState() == 2 || ParkSession.getState() == 17 || ParkSession.getState() == 12 )
            ) {
            if (GestureTracker.isReleased() && (i != 0xFFFFFE) && (i != 0xFFFFFF)) {
                GameConfig.inputConsumed = true;
            }
        
            switch (i) {
                case 0x0000:
                    // Unless the store account is in state 2, this opens the store (state 14)
                    // tagged with its source; otherwise a message widget is shown instead.
                    if (StoreManager.getAccountState() != 2) {
                        ParkSession.storeSource = "Get More Button";
                        ParkSession.pushState(14);
                    } else {
                        GameState.createWidgetSimple(StringTable.getString(720984), StringTable.getString(720986), null, 27, 0, false, true);
                    }
                    break;
                case 0x0001:
                    Clock.advance();
                    break;
                case 0x0002:
                    Clock.advance();
                    break;
                case 0x0003:
                    StoreManager.updateOriginUi();
                    break;
            }
        }

        // Counters are refreshed on every frame, whatever the transition state.
        primaryLabel.setText(MathUtils.formatIntWithLabel(Progression.getPoints(false), "$"));
        secondaryLabel.setText("" + MathUtils.formatThousands(Progression.getBonusPoints(false)));
        getMoreButton.setCount(StoreManager.frontendState);
        return i;
    }
    
    public final int getTimerValue() {
        // Returns pageB's absolute y, not a timer.
        return pageB.getAbsoluteY();
    }
}
