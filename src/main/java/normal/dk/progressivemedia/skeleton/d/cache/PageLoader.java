/*
 * Shows one page at a time in a shared ItemInfoDialog and drives a Tweener session between an
 * expected index and a finished index. enqueue starts a page at once only when nothing is pending,
 * the session has finished at expectedState and busy is false; otherwise it queues a PageRequest.
 * start builds the PageSlot, shows it and moves the session to finishedState. finish moves the
 * session back and, when addTime is true, logs the page text and clears pending. view and session
 * must be assigned before these methods are called.
 */
package normal.dk.progressivemedia.skeleton.d.cache;

import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.skeleton.GameLog;
import normal.dk.progressivemedia.skeleton.LogEntry;
import normal.dk.progressivemedia.skeleton.dialogs.ItemInfoDialog;
import normal.dk.progressivemedia.skeleton.util.Tweener;

public final class PageLoader
{
	public static int				pageIndex;
	public static int				step;
	public static ObjectList		queue;
	public static PageSlot			pending;
	public static ItemInfoDialog	view;
	public static Tweener			session;
	public static int				expectedState;
	public static int				finishedState;
	public static boolean			busy;
	public static boolean			waiting;

	public static void start(int index, String name)
	{
		pending = new PageSlot(0, index, name);
		view.showItem(pending.getValue(), pending.getText());
		commit();
		step = 0;
		waiting = false;
	}

	// Starts the page at once when nothing is pending and the session is ready, otherwise queues it.
	public static void enqueue(String name, int index)
	{
		if (pending != null || !canStart() || busy)
		{
			PageRequest request = new PageRequest();
			request.pageName = name;
			request.pageNumber = index;
			queue.add(request);
		}
		else
		{
			start(index, name);
		}
	}

	public static void finish(boolean addTime)
	{
		if (pending != null)
		{
			// finish acts only while the session is still away from expectedState. When addTime is
			// false, pending stays set, so enqueue keeps queueing rather than starting pages.
			boolean swapping = session.getTargetIndex() != expectedState;
			if (swapping)
			{
				step = 0;
				session.moveTo(expectedState, pageIndex);

				if (addTime)
				{
					GameLog.log(new LogEntry(2L, pending.getText()));
					pending = null;
				}
			}
		}
	}

	public static boolean hasFrame()
	{
		return view != null;
	}

	public static boolean isLoaded()
	{
		return hasFrame() && session.getTargetIndex() == finishedState;
	}

	public static boolean canStart()
	{
		return session.isFinished() && session.getTargetIndex() == expectedState;
	}

	public static void commit()
	{
		session.moveTo(finishedState, pageIndex);
		view.setButtonEnabled(true);
	}
}
