/*
 * Returns the app memory class, in megabytes, through the ActivityManager of PMActivity.instance,
 * which must be set first.
 */
package dk.torlatro.android;

import android.app.ActivityManager;
import android.content.Context;

public class PMVersionAPI5
{
	public static int getMemoryClass()
	{
		ActivityManager am = (ActivityManager)PMActivity.instance.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getMemoryClass();
	}
}
