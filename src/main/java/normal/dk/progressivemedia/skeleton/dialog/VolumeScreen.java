/*
 * Runs a dialog with sound and music buttons that step two stored mix levels, plus an info button
 * that shows a popup chosen by score. reset() builds the buttons inside the base dialog's body.
 * Each pollResult refreshes the button icons from GameProgress and mirrors whether music is
 * playing onto the music button's active state. onInit shows or creates a static ad banner shared
 * by all instances. onDismissed switches pages and queues a save of both levels through TaskQueue.
 */
package normal.dk.progressivemedia.skeleton.dialog;

import normal.dk.progressivemedia.burstlyads.BurstlyAd;
import normal.dk.progressivemedia.burstlyads.AdConfig;
import normal.dk.progressivemedia.burstlyads.BurstlyManager;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.MusicPlayer;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.api.MayhemClient;
import normal.dk.progressivemedia.skeleton.api.MusicVolumeJob;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;

public final class VolumeScreen extends BaseDialog
{
	private static BurstlyAd banner = null;

	private AnimatedButton soundButton = null;
	private AnimatedButton musicButton = null;
	
	/**
	 * Six icons for the six levels 0, 51, 102, 153, 204 and 255; mixRight and mixLeft must stay
	 * below 306 so that dividing by 51 stays in range.
	 */
	private int[] iconIds = new int[]{1280, 1281, 1282, 1283, 1284, 1285 };

	// picks the icon that matches the current volume level (0..255 in steps of 51)
	private void updateButtonFrames()
	{
		if(soundButton != null)
			soundButton.setOverlayFrame(iconIds[GameProgress.mixRight / 51]);

		if(musicButton != null)
			musicButton.setOverlayFrame(iconIds[GameProgress.mixLeft / 51]);
	}

	@Override
	public final void reset()
	{		
		super.buildPanel("", 89);

		ObjectList buttons = new ObjectList();

		soundButton = new AnimatedButton(false, null, 1276, -1, 296, 296, 0, 0);
		soundButton.setColorAt(1, 3, 131);
		soundButton.setBaseFrame(0);
		buttons.add(soundButton);
	
		musicButton = new AnimatedButton(false, null, 1277, -1, 296, 296, 0, 0);
		musicButton.setColorAt(1, 4, 131);
		musicButton.setBaseFrame(0);
		buttons.add(musicButton);

		AnimatedButton tmpBtn = new AnimatedButton(false, null, 1279, -1, 296, 296, 0, 0);
		tmpBtn.setColorAt(1, 6, 131);
		buttons.add(tmpBtn);

		// The three buttons split the body width into four equal gaps, so with a width of 300 they
		// sit at x 75, 150 and 225.
		int verticalSpacing = body.getWidth() / (buttons.size()+1);
		for(int i=0;i<buttons.size();i++)
		{
			AnimatedButton button = (AnimatedButton)buttons.get(i);

			body.addChild(button);
			button.setX( (i+1)*verticalSpacing );	
		}

		updateButtonFrames();
	}

	@Override
	public final void dispose()
	{	
		if(banner != null)
		{
			banner.hideBanner();
		}

		super.dispose();
	}

	@Override
	public final int pollResult()
	{
		// Icons are refreshed before results are handled, so a level changed in this poll shows on
		// the next poll.
		updateButtonFrames();

		int result = super.pollResult();

		// The music button's active look follows the player, and it is switched only when it
		// differs, to avoid re-setting the mode every frame.
		if (MusicPlayer.isPlaying())
		{
			if(!musicButton.isActive())
			{
				musicButton.setMode(true, true);				
			}
		}
		else if(musicButton.isActive())
		{
			musicButton.setMode(false, true);
		}
		

		switch(result)
		{
		case 3:
			// Each press raises the sound level by 51 and wraps past 255 back to 0: 204 becomes
			// 255, and 255 becomes 306, which resets to 0. 306 still fits in a short, so the cast
			// does not wrap before the check.
			GameProgress.mixRight = (short) (GameProgress.mixRight + 51);
			if (GameProgress.mixRight > 255) {
				GameProgress.mixRight = 0;
			}
			break;

		case 4:
			GameProgress.mixLeft = (short) (GameProgress.mixLeft + 51);
			if (GameProgress.mixLeft > 255) {
				GameProgress.mixLeft = 0;
			}
			break;

		case 6:

			// Only the first string differs: entry 721002 above a score of 800, entry 721003 at
			// 800 or below; both use 721001.
			if (GameConfig.score > 800)
			{
				PopupManager.createSimplePopup(StringTable
						.getString(721002),
						StringTable.getString(721001),
						null, 31, 0, true, false);
			} 
			else 
			{
				PopupManager.createSimplePopup(StringTable
						.getString(721003),
						StringTable.getString(721001),
						null, 31, 0, true, false);
			}
			break;
		}

		return result;
	}

	@Override
	public final void onInit()
	{
		// Other banners are hidden first; the shared banner is created on first use and shown
		// again afterwards.
		BurstlyManager.hideAll();
		if(banner == null)
		{
			banner = new BurstlyAd(4);
			banner.configure(0, AdConfig.getZoneId(AdConfig.SLOT_7));
		}
		else
		{
			banner.show();
		}
	}

	@Override
	public final void beginTransitionOut()
	{
		super.beginTransitionOut();

		if(banner != null)
		{
			banner.hideBanner();
		}
	}

	@Override
	public final void onDismissed()
	{
		MenuScreen.switchPage(3, 2);
		// The levels are read at dismissal, so the saved values are whatever the last presses
		// left. The job is registered as the result's callback before the message is queued.
		MayhemClient m = TaskQueue.getSession();

		short music = GameProgress.mixLeft;
		short sound = GameProgress.mixRight;

		StringResult result = new StringResult();
		MusicVolumeJob job = new MusicVolumeJob(m, music, sound);

		result.setCallback(job);
		TaskQueue.sendMessage("SaveVolume", result, job);
	}
}
