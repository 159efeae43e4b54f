/*
 * Abstract OpenGL surface that also serves as its own renderer; subclasses must supply pause state
 * and react to activity destruction, activity results and window focus changes.
 */
package dk.torlatro.android;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;

public abstract class PMGLSurface extends GLSurfaceView implements GLSurfaceView.Renderer
{

	public PMGLSurface(Context context)
	{
		super(context);
	}

	public abstract boolean isPaused();

	public abstract void onActivityDestroy();

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	@Override
	public abstract void onWindowFocusChanged(boolean hasFocus);

	public abstract void setPaused(boolean paused);
}
