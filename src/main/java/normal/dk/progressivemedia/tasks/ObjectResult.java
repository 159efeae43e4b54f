/*
 * Task subtype that adds one public Object field, value.
 */
package normal.dk.progressivemedia.tasks;

public final class ObjectResult extends Task
{
    public Object value;
}
