/*
 * One JobQueue list entry: the job, the next node, and the owning queue.
 */
package large.dk.progressivemedia.tasks;

final class QueueNode
{
	public HttpResult job;
	public QueueNode next;
	final JobQueue owner;

	QueueNode(JobQueue owner)
	{
		this.owner = owner;
	}
}
