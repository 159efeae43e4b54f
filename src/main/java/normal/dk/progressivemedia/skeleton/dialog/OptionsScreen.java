/*
 * Shows an options panel with a row of six evenly spaced buttons, a close strip, a one-line
 * scrolling ticker and an ad banner, and slides the panel in and out like the main menu. reset()
 * builds the tree: a ToggleWidget holding an AnimatedWidget panel that holds the buttons and a
 * ScrollPanel. beginTransitionIn clears the store tickers and shows or creates the banner.
 * pollResult() later refills the ticker panel when the inherited finished flag is set, and runs
 * the same state 1/2/3 slide and input cycle. The banner is static, so one instance is created
 * once and then shown again or hidden across every OptionsScreen.
 */
package normal.dk.progressivemedia.skeleton.dialog;

import normal.dk.progressivemedia.burstlyads.BurstlyAd;
import normal.dk.progressivemedia.burstlyads.AdConfig;
import normal.dk.progressivemedia.burstlyads.BurstlyManager;
import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.button.AnimatedWidget;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.ScrollPanel;
import normal.dk.progressivemedia.skeleton.button.ToggleWidget;
import normal.dk.progressivemedia.skeleton.gamemap.StoreManager;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.ipsp.EATicker;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.util.GameUtils;

public final class OptionsScreen extends TimedScreen
{
	AnimatedButton mainButton;

	private ToggleWidget pageGroup;
	private AnimatedWidget menuList;
	private AnimatedButton facebookButton;
	private ScrollPanel tickerPanel;
	private AnimatedButton notificationButton;

	private ObjectList tickerList = null;

	/**
	 * Static and created lazily in beginTransitionIn, so it outlives any single screen; dispose
	 * and beginTransitionOut only hide it.
	 */
	private static BurstlyAd banner = null;

	@Override
	public final void reset()
	{
		final int panelWidth = (int)(GraphicsCanvas.designWidth - 8.0f);

		// The panel is one line of font 12 plus 30 pixels tall and sits flush with the bottom of
		// the design area.
		int panelHeight = FontMetrics.lineHeight[12] + 30;

		menuList = new AnimatedWidget(true, PanelRenderer.panelFrameIds, 255, 4, GraphicsCanvas.designHeight-panelHeight, panelWidth, panelHeight);
		// The vertical frame extent of the panel frames is passed as the last offset value.
		menuList.setOffset(0, 0, 0, PanelRenderer.getFrameExtentY(PanelRenderer.panelFrameIds));

		ObjectList buttons = new ObjectList();
		int buttonSize = 221;

		mainButton = new AnimatedButton(false, null, MenuScreen.getResourceId(11), -1,  buttonSize, buttonSize, 0, 0);
		// As with the other buttons, the second setColorAt argument is the value the pollResult
		// switch handles for this button: 1 here opens the options menu through case 0's neighbour
		// order, so the list order does not match result values.
		mainButton.setColorAt(1, 1, 131);		
		buttons.add(mainButton);

		
		AnimatedButton tmpBtn = new AnimatedButton(false, null, 195, -1,  buttonSize, buttonSize, 0, 0);
		tmpBtn.setColorAt(1, 0, 131);		
		buttons.add(tmpBtn);		
		
		tmpBtn = new AnimatedButton(false, null, MenuScreen.getResourceId(14), -1,  buttonSize, buttonSize, 0, 0);
		tmpBtn.setColorAt(1, 2, 131);		
		buttons.add(tmpBtn);
		
		tmpBtn = new AnimatedButton(false, null, MenuScreen.getResourceId(0), -1,  buttonSize, buttonSize, 0, 0);
		tmpBtn.setColorAt(1, 4, 131);		
		buttons.add(tmpBtn);
		

		tmpBtn = new AnimatedButton(false, null, MenuScreen.getResourceId(32), -1,  buttonSize, buttonSize, 0, 0);
		tmpBtn.setColorAt(1, 8, 131);		
		buttons.add(tmpBtn);
		
		// notifications

		notificationButton = new AnimatedButton(false, null, MenuScreen.getResourceId(33), -1,  buttonSize, buttonSize, 0, 0);
		notificationButton.setColorAt(1, 9, 131);	

		// The label reflects the stored notification setting, with one string table entry for on
		// and one for off; case 9 in pollResult reuses the same choice after toggling.
		notificationButton.setLabelFromTable(PMiPSP.getNotificationToggle()? 1835008:1835009);
		notificationButton.setTextOffset(10);

		buttons.add(notificationButton);

		// layout the buttons
		int verticalSpacing = menuList.getWidth() / (buttons.size()+1);
		for(int i=0;i<buttons.size();i++)
		{
			AnimatedButton button = (AnimatedButton)buttons.get(i);

			button.setX( (i+1)*verticalSpacing );
			menuList.addChild(button);
		}

		// A close strip a quarter of the panel height tall, reporting 5, which pollResult handles
		// by returning to page 0.
		AnimatedButton bottomPaddingVButton = new AnimatedButton(false, null, -1,  235, 235, 235, menuList.getWidth()-23, panelHeight>>2);
		bottomPaddingVButton.setColorAt(1, 5, 131);		
		menuList.addChild(bottomPaddingVButton);

		// ticker
		int tickerY = panelHeight-4 - FontMetrics.lineHeight[12];		
		tickerPanel = new ScrollPanel(4, tickerY, menuList.getWidth() - 8, FontMetrics.lineHeight[12]);
		menuList.addChild(tickerPanel);
		
		menuList.setVisible(true);

		pageGroup = new ToggleWidget();
		pageGroup.addChild(menuList);
		pageGroup.setRawPosition(0, GraphicsCanvas.designHeight >> 1);
		pageGroup.setVisible(true);
	}

	@Override
	public final void dispose()
	{
		// pageGroup is disposed and several references are nulled, so reset() must run before this
		// screen is used again; the static banner is only hidden, not released.
		super.dispose();
		
		if(banner != null)
		{
			banner.hideBanner();
		}
		pageGroup.dispose();
		pageGroup = null;
		tickerPanel = null;
		tickerList = null;
		mainButton = null;
	}

	@Override
	public final void beginTransitionIn()
	{
		super.beginTransitionIn();
		// Store tickers are cleared on entry, so the ticker panel is filled only from tickers
		// gathered after the screen opens.
		StoreManager.clearTickers();
		
		BurstlyManager.hideAll();
		// The first entry creates and configures the shared banner, and later entries just show it
		// again.
		if(banner == null)
		{
			banner = new BurstlyAd(4);
			banner.configure(0, AdConfig.getZoneId(AdConfig.SLOT_7));
		}
		else
		{
			banner.show();
		}
		
		baseY = (int)pageGroup.getPosition().y;
		offset = 0;
	}

	@Override
	public final int pollResult()
	{
		int res = super.pollResult();

		if(res == 16777214)
		{
			res = pageGroup.updateTree();
		}
		
		// When finished is set, the ticker panel is rebuilt from the store's current list, with
		// the last message flagged. The source list is then cleared, so the same messages are not
		// added twice, and the flag is reset.
		if(finished)
		{				
			ObjectList tickers = StoreManager.getTickerList(false);
						
			tickerPanel.clearChildren();			
			if(tickers != null)
			{					
				for(int i=0;i<tickers.size();i++)
				{
					EATicker ticker = (EATicker) tickers.get(i);
					tickerPanel.addTextItem(ticker.getMessage(), 12, ticker.url, (i==tickers.size()-1));
				}
				tickers.clear();				
			}
			finished = false;
		}
		
		if(facebookButton != null)
		{
			if(PMiPSP.isSignedInToFacebook())
			{
				if(!facebookButton.isActive())
				{
					facebookButton.setMode(true, true);			
				}
			}
			else if(facebookButton.isActive())
			{
				facebookButton.setMode(false, true);
			}
		}
		
		switch(state)
		{
		case 1:
			{
				timer -= GameMain.frameDelta;

				if(timer <= 0)
				{
					timer = 0;
					state = 2;

					pageGroup.setRawPosition(pageGroup.getX(), offset);
				}
				else
				{
					// For example, with 250 as the full duration, a timer of 200 gives perc 0.2,
					// early on the smoothStep curve from baseY toward offset.
					float perc = 1.0f - timer / 250.0f;
					int newY = (int)GameUtils.smoothStep( baseY, offset, perc);

					pageGroup.setRawPosition(pageGroup.getX(), newY);
				}
			}
			break;

		case 2:
			if(!GameMain.isPaused())
			{
				// A real result during a pinch marks the input as consumed, so the gesture is not
				// also applied elsewhere.
				if(GestureTracker.isPinchActive() && res != 16777214 && res != 16777215)
				{
					GameConfig.inputConsumed = true;
				}

				switch(res)
				{
				case 0:
					normal.dk.progressivemedia.skeleton.flow.GameConfig.openMenu("Options Menu");
					break;
				case 1:
					PMiPSP.openURL("http://moregames.example/?chId=292&ep=mg&p=46002&mc=FB-CH-MG");
					break;
				case 2:
					MenuScreen.switchPage(15, 2);
					break;
				case 4:
					MenuScreen.switchPage(12, 2);
					break;
				case 5:
					MenuScreen.switchPage(0, -1);
					normal.dk.progressivemedia.skeleton.flow.GameConfig.popMode();
					break;
				case 6:					
					// Logging out is followed by notifying the store, so store state tied to the
					// user is updated in the same frame.
					PMiPSP.LogOut();
					StoreManager.onUserLoggedOut();
					break;
				case 7:
				// Results 7 and 8 share one popup built from two string table entries.
				case 8:
					PopupManager.createSimplePopup(StringTable.getString(721012), StringTable.getString(721011), null, 51, 0, false, false);
					break;
				case 9:
					// The setting is flipped and saved first, so the relabel on the next line
					// reads the new value.
					PMiPSP.saveNotificationToggle(!PMiPSP.getNotificationToggle());					
					notificationButton.setLabelFromTable(PMiPSP.getNotificationToggle()? 1835008:1835009);
					break;
				}
			}
			break;

		case 3:
			{
				// The slide-out eases on the pre-decrement timer clamped to 250, so a timer above
				// 250 keeps the panel at baseY until it drops into range.
				int sourceY = timer;

				if(timer > 250)
				{
					sourceY = 250;
				}

				timer -= GameMain.frameDelta;

				if(timer <= 0)
				{
					timer = 0;
					// Ending in state 0 stops all button handling for this screen.
					state = 0;

					pageGroup.setRawPosition(pageGroup.getX(), offset);
				}
				else
				{
					float perc = 1.0f - sourceY / 250.0f;
					int newY = (int)GameUtils.smoothStep( baseY, offset, perc);

					pageGroup.setRawPosition(pageGroup.getX(), newY);
				}
			}
			break;
		}

		return res;
	}

	public final void refresh()
	{
		// Re-activates the main button; because dispose nulls mainButton, this only works between
		// reset and dispose.
		mainButton.setMode(true, false);
	}

	@Override
	public final void beginTransitionOut()
	{
		super.beginTransitionOut();
		
		// The banner is hidden as the slide-out starts, not when it ends.
		if(banner != null)
		{
			banner.hideBanner();
		}

		baseY = (int)pageGroup.getPosition().y;
		offset = (GraphicsCanvas.designHeight)>>1;
	}

	@Override
	public final void tick()
	{
		menuList.update();
	}
}
