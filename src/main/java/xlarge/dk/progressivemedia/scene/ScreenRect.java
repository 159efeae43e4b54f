/*
 * Integer screen rectangle for an Entity, linked into a QuadNode through container and into a list
 * through next and previous. Model.refreshBounds creates it, updates it through setBounds and
 * moves it between quad-tree nodes; container starts out null.
 */
package xlarge.dk.progressivemedia.scene;

public final class ScreenRect
{
    int x;
    int y;
    int width;
    int height;
    Entity owner;
    QuadNode container;
    public ScreenRect next;
    public ScreenRect previous;

    public ScreenRect(Entity owner, int x, int y, int w, int h)
    {
        this.owner = owner;
        setBounds(x, y, w, h);
        this.container = null;
        this.next = null;
        this.previous = null;
    }

    public final void setBounds(int x, int y, int w, int h)
    {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }
}
