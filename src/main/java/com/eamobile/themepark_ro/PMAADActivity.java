package com.eamobile.themepark_ro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The expansion download screen that PMActivity opens when the game data is missing. Google Play's
 * download service needs a licence check first; no client for it is present here, so the licence
 * is refused and the screen says the download cannot be had. Expansion files already in place and
 * whole need no download: the screen marks them verified and hands on to the game. The marks that
 * PMActivity checks are kept in the app's preferences.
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
		// Reading the whole obb takes long: it is checked off the main thread, and the answer is
		// acted on back on the main thread, unless the screen has been left meanwhile.
		new Thread()
		{
			@Override
			public void run()
			{
				final boolean delivered = expansionFilesDelivered();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (isFinishing())
							return;
						if (delivered)
						{
							prefs(PMAADActivity.this).edit().putBoolean(DOWNLOAD_VERIFIED, true).commit();
							startActivity(new Intent(PMAADActivity.this, PMGameActivity.class));
							finish();
							return;
						}
						// The licence check is refused, so no download URL is given and nothing is downloaded.
						TextView message = new TextView(PMAADActivity.this);
						message.setText("The game data could not be downloaded: the licence was refused.");
						setContentView(message);
					}
				});
			}
		}.start();
	}

	/**
	 * Whether the main expansion file is where Google Play puts it
	 * (<external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb) and whole: every
	 * entry reads through to the CRC that the zip gives it.
	 */
	private boolean expansionFilesDelivered()
	{
		try
		{
			String name = getPackageName();
			int version = getPackageManager().getPackageInfo(name, 0).versionCode;
			ZipFile zip = new ZipFile(new File(Environment.getExternalStorageDirectory(), "Android/obb/" + name + "/main." + version + "." + name + ".obb"));
			boolean whole = true;
			byte[] buf = new byte[8192];
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); whole && entries.hasMoreElements();)
			{
				ZipEntry entry = entries.nextElement();
				CheckedInputStream in = new CheckedInputStream(zip.getInputStream(entry), new CRC32());
				while (in.read(buf) >= 0) {}
				in.close();
				whole = in.getChecksum().getValue() == entry.getCrc();
			}
			zip.close();
			return whole;
		}
		catch (Exception e)
		{
			// No file, or one that is not a whole zip.
			return false;
		}
	}
}
