/*
 * Runnable that delivers one HttpResult on whatever thread runs it.
 */
package large.dk.progressivemedia.tasks;

final class JobRunner implements Runnable
{
	final HttpResult job;

	JobRunner(HttpResult job)
	{
		this.job = job;
	}

	@Override
	public final void run()
	{
		job.deliver();
	}
}
