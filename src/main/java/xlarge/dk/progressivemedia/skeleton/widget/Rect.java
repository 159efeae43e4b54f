/*
 * Holds a mutable rectangle with public fields; getRight and getBottom add the size to the
 * position.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

public final class Rect {

    public int x = 0;
    public int y = 0;
    /**
     * The no-argument constructor leaves a 1 by 1 box at the origin.
     */
    public int width = 1;
    public int height = 1;

    public Rect() {
    }

    public Rect(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getBottom() {
        return y + this.height;
    }

    public final int getRight() {
        return x + this.width;
    }
}
