/*
 * Per-slot touch record: pointer id, position, accumulated movement and a state code.
 */
package normal.dk.progressivemedia.input;

public final class TouchSlot {
    public int pointerId; 
    public int x;
    public int y;
    public int deltaX;
    public int deltaY;
    public int state = 0;
}
