/*
 * Thin static wrappers over MotionEvent multi-touch constants and pointer accessors, plus a check
 * of the navigation-hidden configuration flag.
 */
package dk.torlatro.android;

import android.content.res.Configuration;
import android.view.MotionEvent;

public class PMVersionWrap
{
	public static int getActionMask(MotionEvent me)
	{
		// The MotionEvent action constants; the event argument is not read.
		return MotionEvent.ACTION_MASK;
	}

	public static int getActionPointerDown(MotionEvent me)
	{
		return MotionEvent.ACTION_POINTER_DOWN;
	}

	public static int getActionPointerIdShift(MotionEvent me)
	{
		return MotionEvent.ACTION_POINTER_ID_SHIFT;
	}

	public static int getActionPointerUp(MotionEvent me)
	{
		return MotionEvent.ACTION_POINTER_UP;
	}

	public static int getPointerCount(MotionEvent me)
	{
		return me.getPointerCount();
	}

	public static int getPointerId(MotionEvent me, int pointerIndex)
	{
		return me.getPointerId(pointerIndex);
	}

	/**
	 * Extracts the pointer index from the high byte of a pointer action: 0x0105 (pointer 1 with
	 * ACTION_POINTER_DOWN) masks to 0x0100 and shifts to 1.
	 */
	public static int getPointerIndex(int action)
	{
		return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}

	public static float getPointerX(MotionEvent me, int pointerIndex)
	{
		return me.getX(pointerIndex);
	}

	public static float getPointerY(MotionEvent me, int pointerIndex)
	{
		return me.getY(pointerIndex);
	}

	public static boolean navigationHidden(Configuration c)
	{
		// Only NAVIGATIONHIDDEN_YES yields true; NO and UNDEFINED both yield false.
		return (c.navigationHidden == Configuration.NAVIGATIONHIDDEN_YES);
	}
}
