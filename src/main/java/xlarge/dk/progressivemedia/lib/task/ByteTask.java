/*
 * Request carrying a byte array alongside its state and result.
 */
package xlarge.dk.progressivemedia.lib.task;

public final class ByteTask extends PendingRequest
{
	public byte[] data;
}
