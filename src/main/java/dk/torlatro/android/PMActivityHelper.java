/*
 * Static helpers that read display, memory, package and manifest meta-data values through
 * PMActivity.instance, so they need onCreate to have set that field. Each meta-data method logs a
 * NameNotFoundException and returns its starting value instead of throwing.
 */
package dk.torlatro.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.DisplayMetrics;
import android.util.Log;

public class PMActivityHelper 
{
	public static String LOG_TAG = "RFLib";
	
	public static int getDisplayDPI()
    {
		DisplayMetrics metrics = new DisplayMetrics();
	        PMActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    	// Scales the default density of 160 by the display's density factor. Example: a factor
	    	// of 1.5 gives 240.
	    	return (int)(DisplayMetrics.DENSITY_DEFAULT * metrics.density);
    }
	/**
	 * Bundle.getBoolean gives false for a missing key, so defaultValue comes back only when the
	 * package lookup throws.
	 */
	public static boolean getManifestMetaDataAsBool( String key , boolean defaultValue )
	{
		boolean value = defaultValue;
		try
		{
			value = PMActivity.instance.getPackageManager().
					getApplicationInfo(PMActivity.instance.getPackageName(), 
							PackageManager.GET_META_DATA).metaData.
					getBoolean(key);
		} catch (NameNotFoundException e)
		{
			Log.e(LOG_TAG, "Cannot read value in manifest for key:"+key);
		}
		return value;		
	}
	/**
	 * A missing key reads as 0. defaultValue is used only when the package lookup throws.
	 */
	public static int getManifestMetaDataAsInt( String key , int defaultValue )
	{
		int value = defaultValue;
		try
		{
			value = PMActivity.instance.getPackageManager().
					getApplicationInfo(PMActivity.instance.getPackageName(), 
										PackageManager.GET_META_DATA).metaData.
										getInt(key);
		} catch (NameNotFoundException e)
		{
			Log.e(LOG_TAG, "Cannot read value in manifest for key:"+key);
		}
		return value;		
	}
	/**
	 * A missing key reads as null. defaultValue is used only when the package lookup throws.
	 */
	public static String getManifestMetaDataAsString( String key , String defaultValue )
	{
		String value = defaultValue;
		try
		{
			value = PMActivity.instance.getPackageManager().
					getApplicationInfo(PMActivity.instance.getPackageName(), 
										PackageManager.GET_META_DATA).metaData.
										getString(key);
		} catch (NameNotFoundException e)
		{
			Log.e(LOG_TAG, "Cannot read value in manifest for key:"+key);
		}
		return value;		
	}

	public static int getMemoryClass()
	{					
		return ((ActivityManager)PMActivity.instance.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}
	
	public static String getPackageName()
	{
		return PMActivity.instance.getApplicationContext().getPackageName();
	}
	
	/**
	 * Lets a caller tell an absent key apart from a stored false, 0 or null before calling the
	 * getters above.
	 */
	public static boolean manifestHasMetaData( String key )
	{
		boolean result = false;
		try
		{
			result = PMActivity.instance.getPackageManager().
			getApplicationInfo(PMActivity.instance.getPackageName(), 
					PackageManager.GET_META_DATA).metaData.
					containsKey(key);
		} catch (NameNotFoundException e)
		{
			// Something has gone wrong. false is valid to expect.
			Log.e(LOG_TAG, "Cannot read manifest for key:"+key);
			e.printStackTrace();
		}
		return result;
	}
}
