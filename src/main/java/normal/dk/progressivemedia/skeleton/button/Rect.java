/*
 * Holds a mutable integer rectangle as a corner position plus a size. The default constructor
 * gives a 1 by 1 rectangle at (0, 0), and getRight and getBottom add the size to the position, so
 * Rect(10, 20, 5, 5) has right 15 and bottom 25.
 */
package normal.dk.progressivemedia.skeleton.button;

public final class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
        this.x = 0;
        this.y = 0;
        this.width = 1;
        this.height = 1;
    }

    public Rect(int nx, int ny, int nw, int nh) {
        this.x = nx;
        this.y = ny;
        this.width = nw;
        this.height = nh;
    }

    public final int getRight() {
        return this.x + this.width;
    }

    public final void setPosition(int nx, int ny) {
        this.x = nx;
        this.y = ny;
    }

    public final int getBottom() {
        return this.y + this.height;
    }
}
