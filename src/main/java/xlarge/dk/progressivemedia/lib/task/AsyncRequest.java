/*
 * Request carrying an arbitrary object payload for its TaskBody.
 */
package xlarge.dk.progressivemedia.lib.task;

public final class AsyncRequest extends PendingRequest
{
	public Object payload;
}
