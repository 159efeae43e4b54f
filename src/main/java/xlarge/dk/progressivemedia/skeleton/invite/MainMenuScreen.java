package xlarge.dk.progressivemedia.skeleton.invite;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.popup.BonusPopup;
import xlarge.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;

/**
 * Main menu screen. Adds menu buttons to the bottom strip of the base layout
 * and places a bonus popup below the list area.
 */
public final class MainMenuScreen extends MenuScreen {
    public BonusPopup footer;
    public StateButton primaryButton;
    public StateButton secondaryButton;
    private StateButton counterBadge;
    
    /** Full initialization — extends the base strip layout with the menu buttons and the bonus popup */
    @Override
    public final void init() {
        super.init();
        
        // super.init has already created topPanel; the buttons below are placed in it at x 57, 167
        // and 277.
        pageB.addChild(topPanel);

        StateButton m = new StateButton(false, 218, 57, 0);
        m.setColorStop(1, 6, 0x83);
        topPanel.addChild(m);

        primaryButton = new StateButton(false, 236, 167, 0);
        primaryButton.setColorStop(1, 4, 0x83);
        topPanel.addChild(primaryButton);

        secondaryButton = new StateButton(false, 238, 277, 0);
        secondaryButton.setColorStop(1, 5, 0x83);
        topPanel.addChild(secondaryButton);
        int desiredTop = Graphics.designHeight - 164;
        // Placed 164 px above the bottom of the design area, above the strip.
        StateButton m2 = new StateButton(false, 237, 68, desiredTop);
        m2.setColorStop(1, 7, 0x83);
        pageB.addChild(m2);

        m2.getAbsoluteRight();
        
        Clock.pulse();

        // Sits 8 px below panel, as wide as it, and one line of font 2 tall plus 8 px above and
        // below.
        footer = new BonusPopup(
            panel.getX(), 
            panel.getBottom() + 8, 
            panel.getWidth(), 
            Font.ascent[2] + 16
        );
        pageA.addChild(footer);
    }
    
    /**
     * Shows i as the count on the primary button (id 4).
     */
    public final void onInput(int i) {
        primaryButton.setCount(i);
    }

    @Override
    public final void show() {
        super.show();
    }
    
    @Override
    public final int update() {
        boolean b = false;
        
        int variable = super.update();
        
        if (counterBadge != null) {
            // The badge shows only while friend invites remain and either the level is above 6 or
            // persistent tutorial variable 10 equals 1.
            if (GameConfig.remainingFriendInvites > 0 && (Progression.getLevel() > 6 || TutorialScript.persistentVars[10] == 1)) {
                b = true;
            }

            counterBadge.setVisible(b);
        }
        
        if ((state == 2) && !GameMain.isPaused()) {
            // A release that produced a real result (not 0xFFFFFE or 0xFFFFFF) is marked consumed
            // so it is not handled again elsewhere in the same frame.
            if (GestureTracker.isReleased() && (variable != 0xFFFFFE) && (variable != 0xFFFFFF)) {
                GameConfig.inputConsumed = true;
            }
            
            switch (variable) {
                case 0x04:
                    ParkSession.pushState(16);
                    GameHud.switchPage(6, 2);
                    break;
                case 0x05:
                    ParkSession.setPendingChoice(4);
                    break;
                case 0x06:
                    ParkSession.pushState(16);
                    GameHud.switchPage(3, 2);
                    break;
                case 0x07:
                    ParkSession.pushState(3);
                    break;
                case 0x0D:    
                    ParkSession.pushState(16);
                    GameHud.switchPage(19, 2);
                    // Logs a custom event carrying the current level padded to two digits.
                    PMiPSP.EventCustom(1763, 21, MathUtils.padTwoDigits(Progression.getLevel()), 0, null);
                    break;
                // Last case, so it has no break.
                case 0x08:
                    Clock.pulse();
            }
        }
        
        Clock.pulse();
        return variable;
    }

    @Override
    public final void hide() {
        super.hide();
    }
}
