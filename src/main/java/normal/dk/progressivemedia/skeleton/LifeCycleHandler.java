/*
 * Forwards Android activity callbacks to GameMain's app hooks and to the purchase and ad managers.
 * Pause and resume map to losing and regaining focus, stop and start to background and foreground.
 * On start the purchase layer is told before the game; on stop, after it. A new intent hides ads
 * and, when it carries a true "notif" extra, flushes game state and loads from the notification.
 */
package normal.dk.progressivemedia.skeleton;

import android.content.Intent;
import android.os.Bundle;

import dk.torlatro.android.LifeCycleHook;
import dk.torlatro.android.PMActivity;

import normal.dk.progressivemedia.burstlyads.BurstlyManager;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;

public final class LifeCycleHandler extends LifeCycleHook
{
	/**
	 * Needs PMActivity.instance to exist already; GameMain.systemInit calls this once during
	 * startup.
	 */
	public final void installHook()
	{
		PMActivity instance = PMActivity.instance;
		instance.setHook(this);
	}
	
	@Override
	public final void onDestroy()
	{
		PMiPSP.shutdownJNI();
		BurstlyManager.destroyAll();
		// Returns the flow to page 2, by the same route onEnterForeground uses for a reload.
		if (GameConfig.enabled)
			GameConfig.goToPage(2);
		else
		{
			PopupManager.clearAll();
			GameConfig.openScreen(2, 0);
		}
	}
	
	@Override
	public final void onNewIntent(Intent intent)
	{
		Bundle extras = intent.getExtras();
		
		BurstlyManager.hideAll();
		if(extras != null)
		{
			//The intent contains one of the local notifications.
			if(extras.getBoolean("notif"))
			{
				GameMain.flushState();
				PMiPSP.loadFromNotification();
			}
		}
	}
	
	@Override
	public final void onPause()
	{
		GameMain.onResignActive();
		PMiPSP.onPauseJNI();
		BurstlyManager.stopAll();
	}
	
	@Override
	public final void onResume()
	{
		GameMain.onBecomeActive();
		PMiPSP.onResumeJNI();
		BurstlyManager.startAll();
	}
	
	@Override
	public final void onStart()
	{
		PMiPSP.onStartJNI();
		GameMain.onEnterForeground();
	}
	
	@Override
	public final void onStop()
	{
		GameMain.onEnterBackground();
		PMiPSP.onStopJNI();
	}
}
