/*
 * Scheduler for requests: runBlocking uses the caller's thread, enqueue queues.
 */
package xlarge.dk.progressivemedia.lib.task;

public interface TaskListener
{
	void runBlocking(PendingRequest task);

	void enqueue(PendingRequest task);
}
