package xlarge.dk.progressivemedia.skeleton.invite;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.widget.FlowScroller;
import xlarge.dk.progressivemedia.skeleton.widget.PanelWidget;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.skeleton.widget.SpriteWidget;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;
import xlarge.dk.progressivemedia.skeleton.widget.TextWidget;

/**
 * Screen with a framed content panel (title, list area and action button)
 * that slides in from the bottom of the screen and slides back out.
 */
public class SlidingScreen extends ScreenTransition {
    protected FlowScroller rootLayer = null;
    protected SpriteWidget contentPanel;
    
    protected TextWidget titleLabel;
    protected PanelWidget listArea;
    protected StateButton actionButton;
    protected PanelWidget rootGroup;
        
    public void onAction() {}

    public final void setTitle(String n) {
        // The panel is as tall as the screen less the menu area and 16 px, so its top sits 16 px
        // plus the menu height from the top.
        buildLayout(n, Graphics.designHeight - SkinRenderer.menuArea.height - 2*8);
    }
    
    public final void buildLayout(String n, int h) {
        // Resets state, timer and positions, so calling it on a live screen restarts it as hidden.
        super.init();
        
        int gh, gw;
        gh = h;
        gw = (int)(Graphics.designWidth - 2.0f*8.0f);
        // Anchored to the bottom of the design area with 8 px side margins.
        contentPanel = new SpriteWidget(true, SkinRenderer.frameTiles, 255, 8, (Graphics.designHeight - gh), gw, gh);
        
        contentPanel.setOffsets(0, 0, 0, SkinRenderer.getPanelInset(SkinRenderer.frameTiles));
        
        titleLabel = new TextWidget(20, 8, contentPanel.getWidth(), Font.ascent[6], 0, n, 6);
        titleLabel.setTextColor(0);
        contentPanel.addChild(titleLabel);

        // The list starts 16 px under the title and leaves 8 px at the bottom: height is gh -
        // titleBottom - 24.
        listArea = new PanelWidget(8, titleLabel.getBottom() + 2*8, gw - 2*8, gh - titleLabel.getBottom() - 3*8);
        listArea.setVisible(true);
        contentPanel.addChild(listArea);

        gh = 0x30;
        gw = contentPanel.getWidth() - gh;
        gh = 2*gh;
        // The button sits at x = panel width - 48 and y = 48.
        actionButton = new StateButton(false, null, -1, 235, 235, 235, gw, gh/2);
        actionButton.setColorStop(1, 1, 0x83);
        contentPanel.addChild(actionButton);
        rootGroup = new PanelWidget();
        rootGroup.addChild(contentPanel);
        // Starting at designHeight keeps the whole panel below the visible area until show slides
        // it up.
        rootGroup.setAbsolutePosition(0, Graphics.designHeight);
        rootGroup.setVisible(true);
    }

    @Override
    public void release() {
        super.release();
        contentPanel = null;
        listArea = null;
        titleLabel = null;
        rootLayer = null;
        actionButton = null;
        // rootGroup must be non-null here, so release is only valid after buildLayout.
        rootGroup.destroy();
        rootGroup = null;
    }
    
    @Override
    public final void show() {
        onEnter();
        super.show();
        // Starting from the current y lets a show that interrupts a hide continue from where the
        // panel is.
        startY = (int) rootGroup.getPosition().y;
        targetY = 0;
    }
    
    @Override
    public int update() {
        int render = super.update();
        
        if (render == 0xFFFFFE) {
            render = rootGroup.computeFocus();
        }
        
        switch (state) {
            case 0:
                break;
                
            case 1:
                timer -= GameMain.frameTime;
                if (timer <= 0) {
                    timer = 0;
                    state = 2;
                    // Snaps to the exact target on the last frame, since the eased value is
                    // truncated to int.
                    rootGroup.setAbsolutePosition(rootGroup.getAbsoluteX(), targetY);
                } else {
                    int tf = 250;
                    int t = (int) MathUtils.smoothstep(startY, targetY, 1.0f - (float) timer / (float) tf);
                    rootGroup.setAbsolutePosition(rootGroup.getAbsoluteX(), t);
                }
                break;

            case 2:
                switch (render) {
                    case 0x0001:
                        select();
                        break;
                    }
                    break;
                
            case 3:
                int timeFactor = 250;
                // Progress here uses the timer from before this frame's decrement, clamped to 250
                // so it stays within 0..1.
                timeFactor = timer > 250 ? timeFactor : timer;
                timer -= GameMain.frameTime;
                if (timer <= 0) {
                    timer = 0;
                    state = 0;
                    rootGroup.setAbsolutePosition(rootGroup.getAbsoluteX(), targetY);
                    onHideComplete();
                } else {
                    int tf = 250;
                    int t = (int) MathUtils.smoothstep(startY, targetY, 1.0f - timeFactor / (float) tf);
                    rootGroup.setAbsolutePosition(rootGroup.getAbsoluteX(), t);
                }
                break;

            }
        
        return render;
    }
    public void onEnter() {}
    
    @Override
    public void hide() {
        super.hide();
        startY = (int) rootGroup.getPosition().y;
        // The target is the panel's height: rootGroup at y = h puts the panel's top (designHeight
        // - h inside the group) exactly at designHeight, the screen's bottom edge.
        targetY = contentPanel.getHeight();
    }
    
    @Override
    public void pause() {
        contentPanel.update();
    }
 
    public void select() {
        onAction();
    }

     public void onHideComplete() {}
    public final int getColumnWidth() {
        // A third of the content panel's width, rounded down by integer division.
        return contentPanel.getWidth() / 3;
    }
}
