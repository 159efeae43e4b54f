/*
 * Shows a full-width panel holding one button in its bottom-right corner, sliding it up from half
 * the design height to the top and back down. The panel and button are static, so all instances
 * share them; init must run before show, update or hide. show and hide record the panel's current
 * y as startY and set targetY, and update eases between them over 250 ms. A result of 0 while
 * fully shown hides the panel and leaves the current session state.
 */
package xlarge.dk.progressivemedia.skeleton.invite;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.widget.PanelWidget;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;

public final class FadeScreen extends ScreenTransition {
    private static PanelWidget background;
    private static StateButton backdrop;
    
    @Override
    public final void init() {
        background = new PanelWidget();
        
        // Placed with an 8 px margin from the right and bottom edges of the design area.
        backdrop = new StateButton(false, null, 205, 221, 221, 221, 0, 0);
        backdrop.setColorStop(1, 0, 0x83);
        
        backdrop.setAbsolutePosition(
            Graphics.designWidth - backdrop.getWidth() - 8,
            Graphics.designHeight - backdrop.getHeight() - 8 
        );
        
        background.addChild(backdrop);
        background.setVisible(true);
        
        // Starts halfway down, which is where show begins sliding from and where hide slides back
        // to.
        background.setAbsolutePosition(0, Graphics.designHeight >> 1);
    }
    
    @Override
    public final void release() {
        super.release();
        background.destroy();
        background = null;
    }
        
    @Override
    public final void show() {
        super.show();
        backdrop.setPressed(true);
        startY = (int) background.getPosition().y;
        targetY = 0;
    }
    
    @Override
    public final int update() {
        int var = super.update();
        
        // 0xFFFFFE is what the base update returns, so the panel's focused child supplies the
        // result instead.
        if (var == 0xFFFFFE) {
            var = background.computeFocus();
        }
        
        switch (state) {
        case 1:
            timer -= GameMain.frameTime;
            if (timer <= 0) {
                timer = 0;
                state = 2;
            }
            
            // Progress is 1 - timer/250, e.g. timer 125 gives 0.5, halfway from startY to targetY;
            // on the frame the timer reaches 0 the progress is 1 and the panel lands on targetY.
            int t = (int) MathUtils.smoothstep(startY, targetY, 1.0f - (float) timer / (float) 250);
            background.setAbsolutePosition(background.getAbsoluteX(), t);

            break;
            
        case 2:
            switch (var) {
                case 0x0000:
                    hide();
                    ParkSession.exitState();
                    break;
            }
            break;
            
        case 3:
            timer -= GameMain.frameTime;
            if (timer <= 0) {
                timer = 0;
                state = 0;
            }

            // The clamp keeps progress within 0..1 if the timer is above 250.
            t = timer > 250 ? 250 : timer;

            t = (int) MathUtils.smoothstep(startY, targetY, 1.0f - (float) t / (float) 250);
            background.setAbsolutePosition(background.getAbsoluteX(), t);
            break;
          }
        return var;
    }

    @Override
    public final void hide() {
        super.hide();
        startY = (int) background.getPosition().y;
        targetY = Graphics.designHeight >> 1;
    }
    
    @Override
    public final void pause() {
        background.update();
    }
}
