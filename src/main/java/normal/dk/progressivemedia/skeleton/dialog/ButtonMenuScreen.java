/*
 * Builds the main menu's bottom button bar on top of the counter panel and store row laid out by
 * CounterScreen and GetMoreScreen, and turns the extra button results into flow modes and menu
 * pages. reset must run first, since the parent reset creates slideA, slideB, panel and
 * bottomPanel that the new buttons hang from. pollResult lets the parent chain animate and handle
 * results 0 to 3, then handles 4 to 8 and 13 itself only while fully shown and not paused.
 */
package normal.dk.progressivemedia.skeleton.dialog;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.friends.widgets.BonusBadge;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.script.TutorialScript;
import normal.dk.progressivemedia.skeleton.util.GameUtils;

public final class ButtonMenuScreen extends GetMoreScreen
{
    public BonusBadge menuButton;
    public AnimatedButton shopButton;
    public AnimatedButton helpButton;
    public AnimatedButton optionButton;

    public ButtonMenuScreen()
    {
    }

    public final void reset()
    {
        super.reset();
        
        // bottomPanel is created by GetMoreScreen.reset but attached only here, so it slides in
        // and out with slideB.
        slideB.addChild(bottomPanel);  
    
        AnimatedButton leaderboardLabel = new AnimatedButton(false, 218, 31, 0);
        // The middle setColorAt value on each button matches a case in pollResult: 6 here, 4 for
        // shop, 5 for help, 7 for the menu button.
        leaderboardLabel.setColorAt(1, 6, 131);
        bottomPanel.addChild(leaderboardLabel);
        
        shopButton = new AnimatedButton(false, 236, 88, 0);
        shopButton.setColorAt(1, 4, 131);
        bottomPanel.addChild(shopButton);
        
        helpButton = new AnimatedButton(false, 238, 145, 0);
        helpButton.setColorAt(1, 5, 131);
        bottomPanel.addChild(helpButton);
        
        // Placed on slideB directly, 82 above the design bottom, not inside bottomPanel.
        AnimatedButton menuButton = new AnimatedButton(false, 237, 34, GraphicsCanvas.designHeight - 82);
        menuButton.setColorAt(1, 7, 131);
        slideB.addChild(menuButton);
        menuButton.getRightEdge();
        Logger.refreshMenu();
        
        //level text box
        this.menuButton = new BonusBadge(panel.getX(), 4 + panel.getBottom(), panel.getWidth(), FontMetrics.lineHeight[2] + 8);
        // Same x and width as the counter panel, 4 below its bottom and one font-2 line plus 8
        // tall; on slideA so it moves with the counter.
        slideA.addChild(this.menuButton); 
    }

    /**
     * Only valid after reset, because shopButton is null until then.
     */
    public final void setShopFrame(int frame)
    {
        shopButton.setBaseFrame(frame);
    }

    public final void beginTransitionIn()
    {
        super.beginTransitionIn();
    }

    public final int pollResult()
    {
        int result = super.pollResult();
        
        if(optionButton != null)
        {
            // Recomputed every poll: shown only while friend invites remain and either the level
            // is above 6 or tutorial variable 10 equals 1.
            if(GameConfig.remainingFriendInvites > 0 && (GameProgress.getLevel() > 6 || TutorialScript.persistentVars[10] == 1))
                optionButton.setVisible(true);
            else
                optionButton.setVisible(false);
        }
        
        if(state == 2 && !GameMain.isPaused())
        {
            if(GestureTracker.isPinchActive() && result != 0xfffffe && result != 0xffffff)
                GameConfig.inputConsumed = true;
            switch(result)
            {
            case 4:
                normal.dk.progressivemedia.skeleton.flow.GameConfig.setMode(16);
                MenuScreen.switchPage(6,2);
                break;
            case 5:
                normal.dk.progressivemedia.skeleton.flow.GameConfig.setMode(4);
                break;
            case 6:
                normal.dk.progressivemedia.skeleton.flow.GameConfig.setMode(16);
                MenuScreen.switchPage(3,2);
                break;
            case 7:
                normal.dk.progressivemedia.skeleton.flow.GameConfig.setMode(3);
                break;
            case 8:
                Logger.refreshMenu();
                break;
            case 13:
                normal.dk.progressivemedia.skeleton.flow.GameConfig.setMode(16);
                MenuScreen.switchPage(19,2);
                // Logs a custom event that carries the current level as formatted by
                // GameUtils.padTwoDigits.
                PMiPSP.EventCustom(1763, 21, GameUtils.padTwoDigits(GameProgress.getLevel()), 0, null);
                break;
            }
        }
        // Runs on every poll, whatever the state or result.
        Logger.refreshMenu();
        return result;
    }

    public final void beginTransitionOut()
    {
        super.beginTransitionOut();
    }

}
