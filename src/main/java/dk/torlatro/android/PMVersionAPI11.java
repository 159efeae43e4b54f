package dk.torlatro.android;

import android.opengl.GLSurfaceView;

public class PMVersionAPI11
{
	// Set to keep context when paused
	public static void setPreserveEGLContextOnPause(GLSurfaceView view, boolean flag)
	{
		// Exists from API level 11 only; call it only on devices at that level or above.
		view.setPreserveEGLContextOnPause(flag);
	}

}
