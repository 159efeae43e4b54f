/*
 * Holds one job's state, outcome and callback, and routes delivery to the callback inline, through
 * a JobExecutor, or on a fresh thread. Callers set the callback, optionally an executor, then call
 * start or dispatch; complete or fail record the outcome and wake threads blocked in await.
 */
package large.dk.progressivemedia.tasks;

public class HttpResult
{
	public static final int STARTED = 4;
	public static final int PENDING = 1;
	public static final int SUCCESSFUL = 2;
	public static final int FAILED = 3;
	public static final int READY = 0;

	protected ResultListener callback;
	protected JobExecutor executor;
	protected int state = READY;
	protected int code = 0;
	protected String message = "";
	protected boolean inline = false;

	public final synchronized void fail(int code, String message)
	{
		this.message = message;
		this.code = code;
		state = FAILED;
		notifyAll();
	}

	public final synchronized void setCallback(ResultListener callback)
	{
		this.callback = callback;
	}

	public final synchronized void setExecutor(JobExecutor executor)
	{
		this.executor = executor;
	}

	public final boolean isActive()
	{
		return(state == PENDING || state == STARTED);
	}

	public final boolean isFinished()
	{
		return(state == SUCCESSFUL || state == FAILED);
	}

	public final boolean isSuccess()
	{
		return(state == SUCCESSFUL);
	}

	public final int getCode()
	{
		return code;
	}

	public final String getMessage()
	{
		return message;
	}

	/**
	 * Calls the listener directly, so setCallback must run first or this throws
	 * NullPointerException.
	 */
	public final void deliver()
	{
		callback.onComplete(this);
	}

	public final synchronized void dispatch()
	{
		state = STARTED;

		if(executor != null)
		{
			executor.execute(this);
		}
		else
		{
			deliver();
		}
	}

	/**
	 * Unlike dispatch, which delivers now, this queues on the executor or spawns a JobRunner
	 * thread when none is set.
	 */
	public final synchronized void start()
	{
		state = PENDING;

		if(inline)
		{
			deliver();
		}
		else if(executor != null)
		{
			executor.enqueue(this);
		}
		else
		{
			new Thread(new JobRunner(this)).start();
		}
	}

	public final synchronized void complete()
	{
		state = SUCCESSFUL;
		notifyAll();
	}

	/**
	 * Returns once complete or fail has run; an interrupt also ends the wait, leaving the state
	 * unfinished.
	 */
	public final synchronized void await()
	{
		while(state != SUCCESSFUL && state != FAILED)
		{
			try
			{
				wait();
			}
			catch(Exception e)
			{
				break;
			}
		}
	}
}
