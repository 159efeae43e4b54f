/*
 * Holds an integer rectangle as left, top, width and height, and derives the right and bottom
 * edges by addition; the default is a 1 by 1 rectangle at the origin.
 */
package large.dk.progressivemedia.skeleton.button;

public final class Rect
{

    // Rect Fields
    public int left;
    public int top;
    public int width;
    public int height;

    // Rect Functions
    public Rect() {
        super();
        left = 0;
        top = 0;
        width = 1;
        height = 1;
    }

    public Rect(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    
    public final int getRight() {
        return left + width;
    }

    public final void setOrigin(int left, int top) {
        this.left = left;
        this.top = top;
    }

    public final int getBottom() {
        return top + height;
    }
    
}
