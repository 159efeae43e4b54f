/*
 * Adds the bottom store bar beneath the counter panel: a get-more button panel, a row with the
 * cash value, the super ticket count and a counter button, and a bottomPanel that subclasses
 * attach. reset extends CounterScreen.reset and puts the panels on slideB, swapping sides when
 * Logger.isMirroredLayout is true. pollResult lets CounterScreen animate and collect a result,
 * acts on results 0 to 3, then refreshes the cash text, ticket text and button frame on every call
 * whatever the state.
 */
package normal.dk.progressivemedia.skeleton.dialog;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.button.AnimatedWidget;
import normal.dk.progressivemedia.skeleton.button.IconItem;
import normal.dk.progressivemedia.skeleton.button.IconSprite;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.TextWidget;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.skeleton.gamemap.StoreManager;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.util.GameUtils;

public class GetMoreScreen extends CounterScreen
{
    protected AnimatedWidget rowPanel;
    protected AnimatedWidget bottomPanel;
    protected AnimatedWidget buttonPanel;
    public AnimatedButton getMoreButton;
    public TextWidget scoreText;
    public TextWidget countText;

    public GetMoreScreen()
    {
    }

    public void reset()
    {
        super.reset();
        int newWidth = 0;
        // Right edge of the usable area, 4 in from the design width.
        int curWidth = (GraphicsCanvas.designWidth - 4);
        // Not mirrored, bottomPanel sits at the left and its width feeds newWidth so rowPanel
        // starts after it; mirrored, it is right-aligned and rowPanel starts after the 62-wide
        // buttonPanel at the left instead.
        if(Logger.isMirroredLayout())
            bottomPanel = new AnimatedWidget(true, PanelRenderer.panelFrameIds, 255, curWidth - 176, GraphicsCanvas.designHeight - 26, 176, 39);
        else
        {
            bottomPanel = new AnimatedWidget(true, PanelRenderer.panelFrameIds, 255, 4, GraphicsCanvas.designHeight - 26, 176, 39);
            newWidth += bottomPanel.getWidth();
        }       
        
        if(Logger.isMirroredLayout())
        {
            buttonPanel = new AnimatedWidget(true, PanelRenderer.panelFrameIds, 255, 4, GraphicsCanvas.designHeight - 26, 62, 39);
            newWidth = 62;
        } else
            buttonPanel = new AnimatedWidget(true, PanelRenderer.panelFrameIds, 255, (curWidth - 52) - 10, GraphicsCanvas.designHeight - 26, 62, 39);
        
        slideB.addChild(buttonPanel);
        AnimatedButton getmore = new AnimatedButton(false, null, -1, 221, 221, 221, 31, 0);
        // The middle setColorAt value matches a case in pollResult: 3 for this button, 0 for the
        // counter button below.
        getmore.setColorAt(1, 3, 131);
        buttonPanel.addChild(getmore);
        getmore.addChild(new IconSprite(197, -23, -23));
        // rowPanel fills what remains beside the 176 and 62 wide panels with 20 of gaps: for a
        // design width of 480 it is 480 - 176 - 20 - 62 = 222 wide, at x 186 unmirrored or 72
        // mirrored.
        int rowWidth = (GraphicsCanvas.designWidth - bottomPanel.getWidth() - 20) - 62;
        rowPanel = new AnimatedWidget(true, PanelRenderer.panelFrameIds, 255, newWidth + 10, GraphicsCanvas.designHeight - 26, rowWidth, 39);
        slideB.addChild(rowPanel);
        IconItem scoreIcon = new IconItem(223, 5, -1);
        rowPanel.addChild(scoreIcon);
        Logger.refreshHud();     
        scoreText = new TextWidget(scoreIcon.getX() + scoreIcon.getWidth() + 5, 0, rowPanel.getWidth(), 26, 0, "" + GameProgress.getCash(false), 10);
        scoreText.setStyle(0);
        scoreText.setWrap(true);
        rowPanel.addChild(scoreText);        
        // Positioned 27 plus 5 in from rowPanel's right edge.
        AnimatedButton counterbut = new AnimatedButton(false, null, MenuScreen.getResourceId(23), 226, 226, 226, (rowPanel.getWidth() - 27) - 5, 0);
        getMoreButton = counterbut;     
        counterbut.setColorAt(1, 0, 131);
        rowPanel.setColorAt(1,0,131);
        counterbut.setZOrder(129);
        rowPanel.addChild(counterbut);
        IconItem countIcon = new IconItem(224, (counterbut.getX() - 27) - 38, 0);
        rowPanel.addChild(countIcon);
        Logger.refreshHud();     
        // Centred on the ticket icon: it starts half the icon width to the left and is twice as
        // wide.
        countText = new TextWidget(-(countIcon.getWidth() >> 1), 0, countIcon.getWidth() * 2, countIcon.getHeight(), 0, "" + GameProgress.getSuperTickets(false), 10);
        countText.setStyle(1);
        countText.setWrap(true);
        countIcon.addChild(countText);      
    }

    public final void dispose()
    {
        // References are dropped before CounterScreen.dispose disposes the slides that contain
        // these widgets.
        countText = null;
        scoreText = null;
        rowPanel = null;
        bottomPanel = null;
        buttonPanel = null;
        getMoreButton = null;
        super.dispose();
    }

    public int pollResult()
    {
        int result = super.pollResult();
        StoreManager.isOriginDisabled();
        // The get-more button panel is hidden on every poll, regardless of state.
        buttonPanel.setVisible(false);
        // only react while shown and not paused, or while paused in flow states 2, 17 or 12
        if(state != 2 || GameMain.isPaused() && normal.dk.progressivemedia.skeleton.flow.GameConfig.getMode() != 2 && normal.dk.progressivemedia.skeleton.flow.GameConfig.getMode() != 17 && normal.dk.progressivemedia.skeleton.flow.GameConfig.getMode() != 12)
            ;
        else
        {
            if(GestureTracker.isPinchActive() && result != 0xfffffe && result != 0xffffff)  
                 GameConfig.inputConsumed = true; 
            
            switch(result)
            {
            case 0:
                // Account state 2 shows a popup instead of opening the get-more dialog.
                if(StoreManager.getAccountState() != 2)
                {
                    normal.dk.progressivemedia.skeleton.flow.GameConfig.dialogName = "Get More Button";
                    normal.dk.progressivemedia.skeleton.flow.GameConfig.setMode(14);                   
                } else
                    PopupManager.createSimplePopup(StringTable.getString(0xb0058), StringTable.getString(0xb005a), null, 27, 0, false, true);
                break;
            
            case 1:
                Logger.refreshHud();
                break;

            case 2:
                Logger.refreshHud();
                break;

            case 3:
                StoreManager.isOriginDisabled();
                break;
            }
        }
        // Refreshed every poll, replacing the unformatted values set in reset.
        scoreText.setText(GameUtils.prefixInteger(GameProgress.getCash(false), "$"));
        countText.setText("" + GameUtils.formatThousands(GameProgress.getSuperTickets(false)));
        // The counter button's frame follows StoreManager.gameState on each poll.
        getMoreButton.setBaseFrame(StoreManager.gameState);
        return result;
    }

    public final int getSlideHeight()
    {
        // Screen y of slideB, which changes during transitions.
        return slideB.getScreenY();
    }

}
