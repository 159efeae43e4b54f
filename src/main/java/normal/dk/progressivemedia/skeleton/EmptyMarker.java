/*
 * Final class with no fields or behavior beyond a no-argument constructor.
 */
package normal.dk.progressivemedia.skeleton;

public final class EmptyMarker {

    public EmptyMarker() {
    }

}
