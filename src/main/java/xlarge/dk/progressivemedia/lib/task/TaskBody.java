/*
 * Work for a request; dispatch passes the request itself in.
 */
package xlarge.dk.progressivemedia.lib.task;

public interface TaskBody
{
	void execute(PendingRequest task);
}
