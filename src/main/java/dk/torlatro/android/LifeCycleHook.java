/*
 * Seven callbacks that follow the activity lifecycle; only onNewIntent receives an argument, the
 * Intent that arrived.
 */
package dk.torlatro.android;

import android.content.Intent;

/**
 * Receives PMActivity's lifecycle callbacks once registered with PMActivity.setHook; a hook
 * overrides the ones it needs, the others do nothing.
 */
public abstract class LifeCycleHook
{
	public void onConfigurationChanged()
	{
	}

	public void onDestroy()
	{
	}

	public void onNewIntent(Intent intent)
	{
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}

	public void onStart()
	{
	}

	public void onStop()
	{
	}
}
