/*
 * An HttpResult that carries its payload as a public byte array.
 */
package large.dk.progressivemedia.tasks;

public final class BinaryResult extends HttpResult
{
	public byte[] bytes;
}
