/*
 * Task subtype that adds one public String field, text.
 */
package normal.dk.progressivemedia.tasks;

public final class StringResult extends Task
{
    public String text;
}
