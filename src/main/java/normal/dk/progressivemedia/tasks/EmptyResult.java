/*
 * Task subtype that adds no fields or behaviour to Task.
 */
package normal.dk.progressivemedia.tasks;

public final class EmptyResult extends Task
{

}
