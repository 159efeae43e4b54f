/*
 * Task subtype that adds one public byte array field, bytes.
 */
package normal.dk.progressivemedia.tasks;

public final class ByteResult extends Task
{
    public byte[] bytes;
}
