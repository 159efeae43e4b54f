/*
 * Switches the given decor view's system UI to low-profile mode.
 */
package dk.torlatro.android;

import android.view.View;

public class PMVersionAPI14
{
	public static void setSystemUiVisibilityLowProfile(View decorView)
	{
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}
}
