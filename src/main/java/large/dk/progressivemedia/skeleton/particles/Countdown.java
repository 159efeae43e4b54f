/*
 * Holds a tag string and an integer value, which are saved through their getters and `toBytes`,
 * and turns a number of seconds into a localized duration text. `describe` picks the largest unit
 * that fits and chooses a singular or plural string for it. The other public counters are plain
 * fields.
 */
package large.dk.progressivemedia.skeleton.particles;

import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.util.StringTable;

public final class Countdown
{
	public static String[] stateNames =
	{
		"STATE_UNKNOWN",
		"STATE_NO",
		"STATE_YES"
	};

	private String tag = null;
	private int value = 0;
	public int seconds = 0;
	public int cash = 0;
	public int xpLevel = 0;
	public int superTickets = 0;

	public final int getValue()
	{
		return value;
	}

	public final void setValue(int val)
	{
		value = val;
	}

	public final void setTag(String string)
	{
		tag = string;
	}

	public final String getTag()
	{
		return tag;
	}

	/**
	 * Uses the platform default charset; a null tag gives an empty array, so a saved record stores
	 * length 0.
	 */
	public final byte[] toBytes()
	{
		if (tag != null)
			return tag.getBytes();
		return new byte[0];
	}

	/**
	 * Thresholds are minute 60, hour 3600, day 86400, week 604800, 30-day month 2592000 and
	 * 365-day year 31536000. Zero or negative seconds get a fixed string. Division truncates: 5400
	 * s gives 1 hour, so the singular string is used.
	 */
	public final String describe()
	{
		String message = null;
		if (seconds <= 0)
			message = StringTable.getString(196615);
		else if (seconds < 60)
		{
			if (seconds == 1)
				message = CommonUtils.replaceFirstPlaceholder(StringTable.getString(196616), "" + seconds);
			else
				message = CommonUtils.replaceFirstPlaceholder(StringTable.getString(196617), "" + seconds);
		}
		else if (seconds >= 60 && seconds < 3600)
		{
			// 119 s gives 1 here, so the text reads as one minute.
			int arg = seconds / 60;
			if (arg == 1)
				message = CommonUtils.replaceFirstPlaceholder(StringTable.getString(196618), "" + arg);
			else
				message = CommonUtils.replaceFirstPlaceholder(StringTable.getString(196619), "" + arg);
		}
		else if (seconds >= 3600 && seconds < 86400)
		{
			int arg = seconds / 3600;
			if (arg == 1)
				message = CommonUtils.replaceFirstPlaceholder(StringTable.getString(196620), "" + arg);
			else
				message = CommonUtils.replaceFirstPlaceholder(StringTable.getString(196621), "" + arg);
		}
		else if (seconds >= 86400 && seconds < 604800)
		{
			int arg = seconds / 86400;
			if (arg == 1)
				message = CommonUtils.replaceFirstPlaceholder(StringTable.getString(196622), "" + arg);
			else
				message = CommonUtils.replaceFirstPlaceholder(StringTable.getString(196623), "" + arg);
		}
		else if (seconds >= 604800 && seconds < 2592000)
		{
			int arg = seconds / 604800;
			if (arg == 1)
				message = CommonUtils.replaceFirstPlaceholder(StringTable.getString(196624), "" + arg);
			else
				message = CommonUtils.replaceFirstPlaceholder(StringTable.getString(196625), "" + arg);
		}
		else if (seconds >= 2592000 && seconds < 31536000)
		{
			int arg = seconds / 2592000;
			if (arg == 1)
				message = CommonUtils.replaceFirstPlaceholder(StringTable.getString(196626), "" + arg);
			else
				message = CommonUtils.replaceFirstPlaceholder(StringTable.getString(196627), "" + arg);
		}
		else
		{
			// Anything from 31536000 s up is shown in years.
			int arg = seconds / 31536000;
			if (arg == 1)
				message = CommonUtils.replaceFirstPlaceholder(StringTable.getString(196628), "" + arg);
			else
				message = CommonUtils.replaceFirstPlaceholder(StringTable.getString(196629), "" + arg);
		}
		return message;
	}
}
