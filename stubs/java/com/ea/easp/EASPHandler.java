/*
 * Stand-in for the publisher's framework class com.ea.easp.EASPHandler (outside code, not in this
 * repository): only the members that PMActivity calls. The real one runs the publisher's store and
 * sign-in screens on top of the game's views; the stand-in shows none and handles no events.
 */
package com.ea.easp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.ViewGroup;

public class EASPHandler
{
	public EASPHandler(Activity activity, ViewGroup layout, GLSurfaceView glView)
	{
	}

	public void onCreate()
	{
	}

	public void onDestroy()
	{
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	public void onConfigurationChanged(Configuration configuration)
	{
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}
}
