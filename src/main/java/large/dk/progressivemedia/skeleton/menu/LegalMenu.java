/*
 * Shows a scrolling list of legal and settings buttons inside the base text dialog and turns their
 * events into panel switches or opened web pages. reset sizes every button to the widest label and
 * remembers the telemetry button. pollAction then relabels that button each poll from the current
 * telemetry setting. One ad controller is shared by all instances: it is created and requested on
 * the first setupPanel, shown again on later ones, and hidden on beginEnter and release.
 */
package large.dk.progressivemedia.skeleton.menu;

import large.dk.progressivemedia.platform.ads.AdManager;
import large.dk.progressivemedia.platform.ads.BurstlyAdController;
import large.dk.progressivemedia.platform.ads.CodeTable;
import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.button.AnimatedButton;
import large.dk.progressivemedia.skeleton.button.AnimatedWidget;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.button.ScrollPane;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;

public final class LegalMenu extends TextDialog
{
	private static BurstlyAdController adController = null;

	private Button telemetryButton = null;
	
	@Override
	public final void reset()
	{
		super.show(StringTable.getString(1835042));

		AnimatedWidget listRegion = new AnimatedWidget(false, MenuLayout.buttonPressFrames, 255,6,6,scrollArea.getWidth()-12,scrollArea.getHeight()-12);

		scrollArea.addChild(listRegion);
		ScrollPane scrollPane = new ScrollPane(6,6,listRegion.getWidth()-12,listRegion.getHeight()-12);
		scrollPane.setPaddingY(12);
		
		int midx = (panel.getWidth()>>1);
		
		// Pairs of label string id and event id; the event id is what pollAction later receives
		// for that button.
		int[] items = {1835043,2, 
				1835044,3, 
				1835045,4, 
				1835046,5,
				1835048,6,
				1835041,7};
		
		// Lower bound on the width: a label only widens every button if its uppercase width at
		// font 12, plus 12 padding, goes past 409.
		int buttonWidth = 409;

		//measure button widths
		for(int ii=0; ii<items.length; ii+=2)
		{
			int labelId = items[ii];
			int len = FontTable.measureWidth(StringTable.getString(labelId).toUpperCase(), 12) + 12;
			
			if(len>buttonWidth)
			{
				buttonWidth = len;
			}
		}
		
		//add buttons to list
		for(int ii=0; ii<items.length; ii+=2)
		{
			int labelId = items[ii];
			AnimatedButton b = new AnimatedButton(MenuLayout.labelFrames, false, StringTable.getString(labelId),midx,28, buttonWidth);
			b.setEvent(1, items[ii+1] , 0x83);
			b.setTextAlign(6<<1);
			
			scrollPane.addItem(b,false);
			
			//track telemetry button
			if(items[ii+1] == 6)
			{
				telemetryButton = b;
			}
		}

		listRegion.addChild(scrollPane);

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
		
		// The current language code is put into each page path so the page opens in the game's
		// language.
		String lang = GameConfig.currentLanguage();
		
		// Events are handled whatever the slide state is. Event 1 from the base dialog's button
		// reaches onAction through onConfirm instead.
		switch(val)
		{
		case 2:
			GameScreen.switchPanel(13, 2);
			break;
		case 3:
			PMiPSP.openURL("http://legal.example/legalapp/mobileeula/US/" + lang +"/GM/");
			
			break;
		case 4:
			PMiPSP.openURL("http://legal.example/legalapp/WEBPRIVACY/US/" + lang +"/PC/");
			break;
		case 5:
			PMiPSP.openURL("http://legal.example/legalapp/WEBTERMS/US/" + lang +"/PC/");
			break;
		case 6:
			GameScreen.switchPanel(14, 2);
			break;
		case 7:
			GameScreen.switchPanel(11, 2);
			break;
		}
		
		//refresh telemetry button label
		if(PMiPSP.telemetryEnabled())
		{
			telemetryButton.setLabel(StringTable.getString(1835048));
		}
		else
		{
			telemetryButton.setLabel(StringTable.getString(1835047));
		}
		
		return val;
	}
	
	@Override
	public final void setupPanel()
	{
		AdManager.hideAll();
		
		// The controller is static, so the ad is requested only once; later openings just show the
		// existing controller.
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
		GameScreen.switchPanel(3, 2);
	}

}
