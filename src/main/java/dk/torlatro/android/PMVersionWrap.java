package dk.torlatro.android;

import android.content.res.Configuration;
import android.view.MotionEvent;

public class PMVersionWrap
{
	public static int getActionMask(MotionEvent me)
	{
		// Fixed values matching the MotionEvent action constants; the event argument is not read.
		int value = 0xFF;

		return value;
	}

	public static int getActionPointerDown(MotionEvent me)
	{
		int value = 5;

		return value;
	}

	public static int getActionPointerIdShift(MotionEvent me)
	{
		return 8;
	}

	public static int getActionPointerUp(MotionEvent me)
	{
		int value = 6;

		return value;
	}

	public static int getPointerCount(MotionEvent me)
	{
		int value = me.getPointerCount();

		return value;
	}

	public static int getPointerId(MotionEvent me, int iid)
	{
		int value = me.getPointerId(iid);

		return value;
	}

	public static int getPointerIndex(int action)
	{
		// Example: action 0x0105 gives pointer index 1; only bits 8 to 15 are kept.
		int value = (action & 0xFF00) >> 8;

		return value;
	}

	public static float getPointerX(MotionEvent me, int iid)
	{
		float value = me.getX(iid);

		return value;
	}

	public static float getPointerY(MotionEvent me, int iid)
	{
		float value = me.getY(iid);

		return value;
	}

	public static boolean navigationHidden(Configuration c)
	{
		boolean value = false;

		// Only NAVIGATIONHIDDEN_YES counts as hidden; an undefined value reads as visible.
		value = (c.navigationHidden == Configuration.NAVIGATIONHIDDEN_YES);

		return value;
	}
}
