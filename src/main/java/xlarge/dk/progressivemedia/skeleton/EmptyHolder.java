/*
 * Declares an empty final class with no fields or methods.
 */
package xlarge.dk.progressivemedia.skeleton;

public final class EmptyHolder
{
}
