/*
 * Arranges child nodes in a fixed number of columns inside the node's own rectangle. Each column
 * has a child list and a bounds Rect, held in two parallel lists indexed by column and filled in
 * the constructor. addChildToColumn registers a child and grows its column's bounds. layout
 * re-measures every column, optionally resizes the form to fit, then spreads the columns and their
 * children over the leftover space.
 */
package large.dk.progressivemedia.skeleton.button;

import large.dk.progressivemedia.scene.ObjectList;

public final class DetailForm extends SceneNode {

    boolean autoLayout = false;
    ObjectList columns;
    ObjectList columnBounds;
    int columnGap;
    int padding;

    /**
     * Column indexes passed to later calls must be below columnCount, since both lists hold
     * exactly that many entries.
     */
    public DetailForm(boolean autoSize, int columnCount, int x, int y, int w, int h) {
        super(x, y, w, h);
        columns = new ObjectList(columnCount);
        columnBounds = new ObjectList(columnCount);
        columnGap = 6;
        padding = 0;
        autoLayout = autoSize;
        for (int i = 0; i < columnCount; i++) {
            ObjectList col = new ObjectList();
            columns.push(col);
            columnBounds.push(new Rect(0, 0, 0, 0));
        }
    }

    private int columnSize(int index)
    {
        return getColumn(index).size();
    }

    private SceneNode childAt(int column, int index)
    {
        return (SceneNode)getColumn(column).get(index);
    }

    private ObjectList getColumn(int index)
    {
        return (ObjectList)columns.get(index);
    }

    private Rect getBounds(int index)
    {
        return (Rect)columnBounds.get(index);
    }

    @Override
    public final void dispose()
    {
        for (int i = 0; i < columns.size(); i++)
        {
            ((ObjectList)columns.get(i)).clear();
            columns.set(i, null);
        }

        columns = null;
        columnBounds.clear();
        columnBounds = null;
        super.dispose();
    }

    /**
     * Keeps a rough running size for the column, ignoring padding; layout recomputes it from
     * scratch. The child becomes a scene child, so it is ticked, and a column entry, so layout
     * places it.
     */
    public final void addChildToColumn(int columnIndex, SceneNode child, boolean clipped)
    {
        Rect rect = getBounds(columnIndex);

        if(rect.width < child.getWidth())
            rect.width = child.getWidth();

        rect.height = rect.height + child.getHeight();
        super.addChild(child);
        getColumn(columnIndex).push(child);
    }

    @Override
    public final void tickChildren()
    {
        super.tickChildren();
    }

    public final int totalWidth()
    {
        int w = 0;
        for (int i = 0; i < columns.size(); i++)
            w += getBounds(i).width;

        return w;
    }

    public final int maxHeight()
    {
        int h = 0;
        for (int i = 0; i < columns.size(); i++)
            if(h < getBounds(i).height)
                h = getBounds(i).height;

        return h;
    }

    public final void layout()
    {
        // Measure each column: widest child and summed heights with padding
        for (int i = 0; i < columns.size(); i++)
        {
            Rect b = getBounds(i);
            b.width = 0;
            // Height starts at padding, each child adds padding plus its height, and two more
            // paddings close it: padding 2 with children of 10 and 20 gives 2+12+22+4 = 40.
            b.height = padding;
            for (int j = 0; j < columnSize(i); j++)
            {
                SceneNode child = childAt(i, j);
                if(child.getWidth() > b.width)
                    b.width = child.getWidth();
                b.height = b.height + padding + child.getHeight();
            }

            b.height += padding << 1;
        }

        // With autoLayout the form takes the summed widths and the tallest column, so there is no
        // free width and every xRem below is 0.
        if (autoLayout)
        {
            setWidth(totalWidth());
            setHeight(maxHeight());
        }
        // Spread columns and their children evenly over the free space
        for (int i = 0; i < columns.size(); i++)
        {
            Rect b = getBounds(i);
            // Free width is split into columns+1 equal gaps by integer division: width 200, total
            // 140 and two columns give 20, so column 0 starts at 20 and column 1 starts 20 past
            // column 0's right edge.
            int xRem = (getWidth() - totalWidth()) / (columns.size() + 1);
            if (i == 0)
                b.left = xRem;
            else
                b.left = xRem + (getBounds(i - 1).left + getBounds(i - 1).width);
            // Vertical gaps are per column, from the form height minus the column's padded height,
            // split over children+1 gaps; an empty column divides by 1.
            int yRem = (getHeight() - b.height) / (columnSize(i) + 1);
            int startY = b.top + yRem;
            for (int j = 0; j < columnSize(i); j++)
            {
                SceneNode child = childAt(i, j);
                // Shift binds looser than minus, so each child is centred within its column's
                // width.
                child.setOffset(b.left + (b.width - child.getWidth() >> 1), startY);
                startY = startY + child.getHeight() + yRem;
            }
        }
    }
}
