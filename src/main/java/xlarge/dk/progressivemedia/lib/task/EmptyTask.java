/*
 * Request with no extra data, only PendingRequest's state and result.
 */
package xlarge.dk.progressivemedia.lib.task;

public final class EmptyTask extends PendingRequest
{
}
