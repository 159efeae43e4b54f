/*
 * Shows a 140-high service panel with two buttons placed at one quarter and three quarters of the
 * panel width. Their events 2 and 3 push game state 5 or switch to panel 5, but only after the
 * slide-in has finished and while the game is not paused. The base dialog's button closes the
 * panel and leaves the game state. A static ad controller is created on the first setupPanel and
 * shown again on later ones, and it is hidden on beginEnter and release.
 */
package large.dk.progressivemedia.skeleton.menu;

import large.dk.progressivemedia.platform.ads.AdManager;
import large.dk.progressivemedia.platform.ads.BurstlyAdController;
import large.dk.progressivemedia.platform.ads.CodeTable;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.game2.StateInGame;

public final class ServiceMenu extends TextDialog
{
	private static BurstlyAdController adController = null;

	@Override
	public final void reset()
	{
		super.showWithHeight("", 140);

		Button leftButton = new Button(false, StringTable.getString(1835024), -1, 296, 296, 296, panel.getWidth()>>2, 35);
		leftButton.setTriggerEvent(1, 2);
		panel.addChild(leftButton);
		// The x position mirrors the left button: panel width minus a quarter of the width.
		Button rightButton = new Button(false, StringTable.getString(1835025), -1, 296, 296, 296, panel.getWidth() - (panel.getWidth()>>2), 35);
		rightButton.setTriggerEvent(1, 3);
		panel.addChild(rightButton);
	}

	@Override
	public final void release()
	{
		if(adController != null)
		{
			adController.hide();
		}
		super.release();
	}
	
	@Override
	public final int pollAction()
	{
		int val = super.pollAction();
		
		// Events that arrive during the slides, or while the game is paused, are returned but not
		// acted on.
		switch(state)
		{
		case 2:
			if(!GameMain.isPaused())
			{
		switch(val)
		{
		case 2: 
			StateInGame.pushState(5);
			break;
		case 3:
			GameScreen.switchPanel(5, -1);
			break;
		}
			}
			break;
		}
		
		return val;
	}
	
	@Override
	public final void setupPanel()
	{
		AdManager.hideAll();
		
		if(adController == null)
		{
			adController = new BurstlyAdController(6);
			adController.requestAd(0, CodeTable.getCode(CodeTable.SLOT_7));
		}
		else
		{
			adController.show();
		}
	}

	@Override
	public final void beginEnter()
	{
		super.beginEnter();
		if(adController != null)
		{
			adController.hide();
		}
	}

	@Override
	public final void onAction()
	{
		GameScreen.switchPanel(0, -1);
		StateInGame.exitState();
	}
}
