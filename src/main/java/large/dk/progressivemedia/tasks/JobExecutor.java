/*
 * Lets a result be delivered immediately via execute or queued via enqueue.
 */
package large.dk.progressivemedia.tasks;

public interface JobExecutor
{
	public void execute(HttpResult result);

	public void enqueue(HttpResult result);
}
