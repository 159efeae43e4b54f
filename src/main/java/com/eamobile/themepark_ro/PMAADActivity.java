package com.eamobile.themepark_ro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

/**
 * The expansion download screen that PMActivity opens when the game data is missing. Google Play's
 * download service needs a licence check first; no client for it is present here, so the licence
 * is refused and the screen says the download cannot be had. The marks that PMActivity checks are
 * kept in the app's preferences.
 */
public class PMAADActivity extends Activity
{
	private static final String DOWNLOAD_ATTEMPTED = "aad_download_attempted";
	private static final String DOWNLOAD_VERIFIED = "aad_download_verified";

	private static SharedPreferences prefs(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean hasAttemptedDownload(Context context)
	{
		return prefs(context).getBoolean(DOWNLOAD_ATTEMPTED, false);
	}

	public static boolean hasVerifiedDownload(Context context)
	{
		return prefs(context).getBoolean(DOWNLOAD_VERIFIED, false);
	}

	public static void clearDownloadVerified(Context context)
	{
		prefs(context).edit().putBoolean(DOWNLOAD_VERIFIED, false).commit();
	}

	public static void setDownloadAttempted(Context context)
	{
		prefs(context).edit().putBoolean(DOWNLOAD_ATTEMPTED, true).commit();
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// The licence check is refused, so no download URL is given and nothing is downloaded.
		TextView message = new TextView(this);
		message.setText("The game data could not be downloaded: the licence was refused.");
		setContentView(message);
	}
}
