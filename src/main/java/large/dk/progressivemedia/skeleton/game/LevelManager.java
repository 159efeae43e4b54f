/*
 * Static device services for the game: logging, wall-clock time, a lazily opened preference store,
 * version parsing, free space and a performance level. init must run before any level getter, or
 * they all report 0. The five float factors all share one formula, the level divided by 3.
 * refreshState and refreshLevel only flag the in-game HUD for a redraw.
 */
package large.dk.progressivemedia.skeleton.game;

import java.security.MessageDigest;
import java.util.Locale;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.StatFs;
import android.util.Log;

import dk.torlatro.android.PMActivity;
import large.dk.progressivemedia.skeleton.game2.StateInGame;

/**
 * The device: its log, clock, settings, version, free space and performance level. The level runs
 * from 0 (a fast device) to 3 (a slow one); the factors are the level over 3, so a slow device
 * gets fewer guests, particles and sounds.
 */
public final class LevelManager {

	public static boolean deviceLogEnabled = true;
	/**
	 * Stays 0, the fast tier, until init has run.
	 */
	private static int level = 0;
	private static boolean suspended = false;
	/**
	 * Opened on the first getBoolean call, and reset depends on that call having happened.
	 */
	private static SharedPreferences settings;

	public static void init() {
		int memory = ((ActivityManager) PMActivity.instance.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// Example: a memory class of 96 fails the 128 test and passes the 64 test, so the level is
		// 1 and each factor is about 0.333.
		level = memory >= 128 ? 0 : memory >= 64 ? 1 : memory >= 32 ? 2 : 3;
	}

	public static void deinit() {
		flushLog();
	}

	public static void log(String text) {
		// Info and debug output obey deviceLogEnabled, while warnings and errors are always
		// written.
		if (deviceLogEnabled) {
			Log.i(PMActivity.LOG_TAG, text);
		}
	}

	public static void debugLog(String text) {
		if (deviceLogEnabled) {
			Log.d(PMActivity.LOG_TAG, text);
		}
	}

	public static void logWarning(String text) {
		Log.w(PMActivity.LOG_TAG, text);
	}

	public static void logError(String text) {
		Log.e(PMActivity.LOG_TAG, text);
	}

	public static void flushLog() {
		// Flushes only System.out.
		System.out.flush();
	}

	public static long now() {
		return System.currentTimeMillis();
	}

	/**
	 * Identical to now(); both return wall-clock milliseconds.
	 */
	public static long currentTime() {
		return System.currentTimeMillis();
	}

	/** A setting of the game's preferences; def when it was never written. */
	public static boolean getBoolean(String name, boolean def) {
		if (settings == null) {
			settings = PMActivity.instance.getSharedPreferences("settings", Context.MODE_PRIVATE);
		}
		return settings.getBoolean(name, def);
	}

	/** True when text holds digits only, such as an error code. */
	public static boolean isNumeric(String text) {
		// An empty string counts as not numeric. Character.isDigit also accepts non-ASCII Unicode
		// digits.
		if (text.length() == 0) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isDigit(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** SHA-256 of the text, in lower-case hex. */
	public static String sign(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < hash.length; i++) {
				// ORing with 256 and then dropping the first character forces two hex digits: byte
				// 0x0a becomes "10a" and then "0a".
				hex.append(Integer.toHexString((hash[i] & 255) | 256).substring(1));
			}
			return hex.toString();
		} catch (Exception e) {
			// If hashing fails, the input is returned unchanged.
			return text;
		}
	}

	/** 0 for North America, 1 for the rest of the world. */
	public static int getRegion() {
		String country = Locale.getDefault().getCountry();
		// Only the exact country codes "US" and "CA" give 0; an empty country gives 1.
		return country.equals("US") || country.equals("CA") ? 0 : 1;
	}

	/** The version name's numbers, for example {1, 4, 2} for "1.4.2". */
	public static int[] getVersion() {
		// Example: "2.10" gives {2, 10, 0}, and parts after the third are ignored. A null name
		// becomes "null", which gives {0, 0, 0}.
		String[] parts = String.valueOf(PMActivity.instance.getVersionName()).split("\\.");
		int[] version = new int[3];
		for (int i = 0; i < version.length && i < parts.length; i++) {
			version[i] = isNumeric(parts[i]) ? Integer.parseInt(parts[i]) : 0;
		}
		return version;
	}

	public static int[] getClientVersion() {
		return getVersion();
	}

	public static String getClientName() {
		return "android";
	}

	public static String getAppId() {
		return PMActivity.instance.getPackageName();
	}

	/** Free kilobytes where the game keeps its files. */
	public static long getFreeSpace() {
		StatFs stat = new StatFs(PMActivity.instance.getFilesDir().getPath());
		// Integer division drops any leftover partial kilobyte.
		return stat.getAvailableBytes() / 1024L;
	}

	public static int getDifficulty() {
		return level;
	}

	public static int getQualityTier() {
		return level;
	}

	public static int getDeviceTier() {
		return level;
	}

	public static int getLevelNumber() {
		return level;
	}

	public static int getParticleCount() {
		return level;
	}

	public static float getDetailFactor() {
		// Example: level 2 gives about 0.667 and level 0 gives 0.
		return level / 3.0f;
	}

	public static float getLoadFactor() {
		return level / 3.0f;
	}

	public static float getAudioLoadFactor() {
		return level / 3.0f;
	}

	public static float getAudioRangeFactor() {
		return level / 3.0f;
	}

	public static float getDensity() {
		return level / 3.0f;
	}

	/** Set while a front-end screen or dialog holds the game's frame. */
	public static void setSuspended(boolean value) {
		suspended = value;
	}

	public static boolean isSuspended() {
		return suspended;
	}

	/** No language of the game is written right to left, so the HUD is never mirrored. */
	public static boolean isEnabled() {
		return false;
	}

	public static void refreshState() {
		StateInGame.refreshDisplay();
	}

	public static void refreshLevel() {
		StateInGame.refreshDisplay();
	}

	/** Forgets the settings, so every one falls back to its default. */
	public static void reset() {
		// This call exists so that settings is opened before clear; on a first use settings would
		// otherwise still be null.
		getBoolean("DeviceLogEnabled", true);
		settings.edit().clear().commit();
	}

	public static void prepareExit() {
		flushLog();
	}

	public static void showFrontendFailure() {
		logError("Frontend failure");
		flushLog();
	}
}
