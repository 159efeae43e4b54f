/*
 * Base for a request whose work is done by the TaskBody given to setExecutor. submit runs it
 * inline, hands it to a TaskListener queue, or starts a new thread. startBlocking asks the
 * listener to run it on the caller's thread, or dispatches it directly when no listener is set.
 * The body ends it with succeed or finish, and both wake awaitCompletion.
 */
package xlarge.dk.progressivemedia.lib.task;

public class PendingRequest
{
	protected TaskBody executor;

	protected TaskListener listener;

	/**
	 * 0 is new, 1 submitted, 4 started blocking, 2 succeeded, 3 ended through finish with a
	 * resultCode and message; isPending is true for 1 and 4, isDone for 2 and 3.
	 */
	protected int state;

	protected int resultCode;

	protected String message;

	protected boolean runInline;

	public PendingRequest()
	{
		state = 0;
		resultCode = 0;
		message = "";
		runInline = false;
	}

	public final synchronized void finish(final int code, final String msg)
	{
		message = msg;
		resultCode = code;
		state = 3;
		notifyAll();
	}

	public final synchronized void setExecutor(final TaskBody executor)
	{
		this.executor = executor;
	}

	public final synchronized void setListener(final TaskListener tasker)
	{
		listener = tasker;
	}

	public final boolean isPending()
	{
		return (state == 1) || (state == 4);
	}

	public final boolean isDone()
	{
		return (state == 2) || (state == 3);
	}

	public final boolean isSucceeded()
	{
		return state == 2;
	}

	public final int getResultCode()
	{
		return resultCode;
	}

	public final String getMessage()
	{
		return message;
	}

	public final void dispatch()
	{
		executor.execute(this);
	}

	public final synchronized void startBlocking()
	{
		state = 4;
		if (listener != null)
		{
			listener.runBlocking(this);
		} else
		{
			dispatch();
		}
	}

	public final synchronized void submit()
	{
		state = 1;
		if (runInline)
		{
			dispatch();
		} else if (listener != null)
		{
			listener.enqueue(this);
		} else
		{
			final Thread newThread = new Thread(new TaskRunnable(this, (byte) 0));
			newThread.start();
		}
	}

	public final synchronized void succeed()
	{
		state = 2;
		notifyAll();
	}

	public final synchronized void awaitCompletion()
	{
		try
		{
			do
			{
				if ((state == 2) || (state == 3))
				{
					break;
				}
				wait();
			} while (true);
		} catch (Exception ex)
		{
		}
	}
}
