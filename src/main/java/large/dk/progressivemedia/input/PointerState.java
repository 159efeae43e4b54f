/*
 * One touch slot: id, position, per-frame movement, lifecycle code.
 */
package large.dk.progressivemedia.input;

public final class PointerState {

    public int pointerId;
    public int x;
    public int y;
    public int deltaX;
    public int deltaY;
    public int state = 0;
}
