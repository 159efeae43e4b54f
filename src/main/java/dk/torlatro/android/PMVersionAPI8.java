/*
 * Reads the external files directory for a type and the default display rotation, both through
 * PMActivity.instance.
 */
package dk.torlatro.android;

import java.io.File;

public class PMVersionAPI8
{
	public static File getExternalFilesDir(String type)
	{
		return PMActivity.instance.getExternalFilesDir(type);
	}

	public static int getRotation()
	{
		return PMActivity.instance.getWindowManager().getDefaultDisplay().getRotation();
	}
}
