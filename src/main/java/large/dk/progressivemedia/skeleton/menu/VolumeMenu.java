/*
 * Volume panel with an effects button, a music button and a third button, spaced evenly across the
 * content area. Each press of the effects or music button raises Progression.shieldLimitAlt or
 * Progression.shieldLimit by 51 and wraps to 0 past 255, and the icons are refreshed from those
 * values every poll. The third button opens one of two dialogs depending on the score. Confirming
 * switches panels and queues a request that saves both volume values. Ad handling follows the
 * other text dialogs: a static controller is created once and then shown or hidden.
 */
package large.dk.progressivemedia.skeleton.menu;

import large.dk.progressivemedia.platform.ads.AdManager;
import large.dk.progressivemedia.platform.ads.BurstlyAdController;
import large.dk.progressivemedia.platform.ads.CodeTable;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.MusicPlayer;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.requests.MayhemClient;
import large.dk.progressivemedia.skeleton.requests.SetVolumeRequest;

public final class VolumeMenu extends TextDialog
{	
	private static BurstlyAdController adController = null;

	private Button sfxButton = null;
	private Button musicButton = null;
	
	/**
	 * Six icons, one for each level 0, 51, 102, 153, 204 and 255; refreshIcons indexes them by
	 * level/51.
	 */
	private int[] volumeIcons = {0x500, 0x501, 0x502, 0x503, 0x504, 0x505};
	
	private void refreshIcons()
	{
		if(sfxButton != null)
		{
			// The index stays within 0–5 only while the level stays within 0–305; the wrap in
			// pollAction keeps it within 0–255.
			sfxButton.setOverlay(volumeIcons[Progression.shieldLimitAlt/51]);
		}
		
		if(musicButton != null)
		{
			musicButton.setOverlay(volumeIcons[Progression.shieldLimit/51]);
		}
	}
	
	@Override
	public final void reset()
	{
		super.showWithHeight("", 140);
		
		ObjectList buttons = new ObjectList();
		sfxButton = new Button(false, null, 0x4FC, -1, 296, 296, 0, 0);
		sfxButton.setEvent(1, 3, 0x83);
		sfxButton.setTextAlign(0);
		buttons.push(sfxButton);
		
		musicButton = new Button(false, null, 0x4FD, -1, 296, 296, 0, 0);
		musicButton.setEvent(1, 4, 0x83);
		musicButton.setTextAlign(0);
		buttons.push(musicButton);
		
		Button unlockButton = new Button(false, null, 0x4FF, -1, 296, 296, 0, 0);
		unlockButton.setEvent(1, 6, 0x83);
		buttons.push(unlockButton);
		
		// Splits the width into buttons+1 equal gaps and puts button ii at (ii+1) gaps; with three
		// buttons they sit at 1/4, 2/4 and 3/4 of the width.
		int xInterval = scrollArea.getWidth()/(buttons.size()+1);
		
		for(int ii=0; ii<buttons.size(); ii++)
		{
			Button button = (Button) buttons.get(ii);
			scrollArea.addChild(button);
			button.setX((ii+1)*xInterval);
		}
		
		refreshIcons();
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
		// Runs before this poll's events are handled, so a press changes the icon on the next
		// poll.
		refreshIcons();

		int val = super.pollAction();
		
		// Keeps the music button's enabled state matching whether music is playing; it changes
		// only when the two differ.
		if(MusicPlayer.isPlaying() && !musicButton.isActive())
		{
			musicButton.setEnabled(true, true);
		}
		else
		if(!MusicPlayer.isPlaying() && musicButton.isActive())
		{
			musicButton.setEnabled(false, true);
		}
		
		switch(val)
		{
		case 3:
			// Steps through 0, 51, … 255: for example 255 + 51 = 306 is over 255, so it wraps to
			// 0.
			Progression.shieldLimitAlt += 51;
			if(Progression.shieldLimitAlt > 255)
			{
				Progression.shieldLimitAlt = 0;
			}
			break;
		case 4:
			Progression.shieldLimit += 51;
			if(Progression.shieldLimit > 255)
			{
				Progression.shieldLimit = 0;
			}
			break;
		case 6:
			// Only the dialog's message string depends on the score; the title and other arguments
			// are the same.
			if(GameConfig.score > 800)
			{
				DialogQueue.showDialog(StringTable.getString(721002), StringTable.getString(721001),
						null, 31, 0, true, false);
			}
			else
			{
				DialogQueue.showDialog(StringTable.getString(721003), StringTable.getString(721001),
						null, 31, 0, true, false);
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
		GameScreen.switchPanel(3, 2);
		
		MayhemClient session = ScriptQueue.getSession();
		
		short music = Progression.shieldLimit;
		short sfx = Progression.shieldLimitAlt;
		
		// The result object's callback is the request itself, and both are queued together under
		// the "SaveVolume" name.
		StringResult loadResult = new StringResult();
		SetVolumeRequest action = new SetVolumeRequest(session, music, sfx);
	
		loadResult.setCallback(action);
		
		ScriptQueue.enqueue("SaveVolume", loadResult, action);
	}
}
