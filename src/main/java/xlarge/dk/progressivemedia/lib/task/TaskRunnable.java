/*
 * Runnable that dispatches one request on a new thread; submit uses it when no listener is set.
 */
package xlarge.dk.progressivemedia.lib.task;

final class TaskRunnable implements Runnable
{
	final PendingRequest task;

	private TaskRunnable(final PendingRequest task)
	{
		this.task = task;
	}

	TaskRunnable(final PendingRequest task, final byte unused)
	{
		this(task);
	}

	@Override
	public final void run()
	{
		task.dispatch();
	}
}
