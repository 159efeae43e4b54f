/*
 * Lays out child nodes as a fixed number of vertical stacks placed side by side. Each stack index
 * has an ObjectList of its nodes and a Rect of metrics, where width is the widest child and height
 * is the stacked height. addChild registers a node and updates the metrics roughly. layoutCells
 * then recomputes them, can resize the panel, spreads the stacks evenly across the width and
 * spreads each stack's cells evenly down the height.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

import xlarge.dk.progressivemedia.scene.ObjectList;

public final class GridPanel extends Node {
    boolean autoSize;

    /**
     * Holds one ObjectList of Nodes per stack; metrics holds that stack's Rect at the same index,
     * so both lists must stay the same length.
     */
    ObjectList rows;
    ObjectList metrics;

    int cellGap;
    int spacing;

    private int getRowSize(final int row) {
        return (getRow(row)).size();
    }

    private final Node getCell(final int row, final int col) {
        return (Node) (getRow(row)).get(col);
    }

    private ObjectList getRow(final int row) {
        return (ObjectList) rows.get(row);
    }

    private final Rect getMetrics(final int w) {
        return (Rect) metrics.get(w);
    }

    public GridPanel(final boolean pAutoSize, final int totalRows, final int pX, final int pY, final int pWidth, final int pHeight) {
        super(pX, pY, pWidth, pHeight);

        // The stack count is fixed here: both lists are filled in step, so every index from 0 to
        // totalRows-1 has a cell list and a zeroed Rect.
        rows = new ObjectList(totalRows);
        metrics = new ObjectList(totalRows);

        cellGap = 8;
        spacing = 0;
        autoSize = pAutoSize;

        for (int w = 0; w < totalRows; ++w) {
            final ObjectList cols = new ObjectList();
            rows.push(cols);
            metrics.push(new Rect(0, 0, 0, 0));
        }
    }

    // destroy
    // ---------------------------------------------------------------------------------------------------------
    @Override
    public final void destroy() {
        // Empties and drops each cell list before releasing the lists; after this rows and metrics
        // are null, so no other method may be called.
        for (int w = 0; w < rows.size(); ++w) {
            final ObjectList cols = (ObjectList) rows.get(w);
            cols.clear();
            rows.set(w, null);
        }

        rows = null;

        metrics.clear();
        metrics = null;

        super.destroy();
    }

    public final void addChild(final int row, final Node c, final boolean tick) {
        final Rect m = getMetrics(row);
        // These metrics ignore spacing; layoutCells overwrites them.
        if (m.width < c.getWidth()) {
            m.width = c.getWidth();
        }
        m.height += c.getHeight();
        super.addChild(c);
        getRow(row).push(c);
    }

    @Override
    public final void renderTree() {
        super.renderTree();
    }

    public final int getTotalRowWidth() {
        int total = 0;

        for (int w = 0; w < rows.size(); ++w) {
            total += getMetrics(w).width;
        }

        return total;
    }

    public final int getMaxRowHeight() {
        int max = 0;

        for (int w = 0; w < rows.size(); ++w) {
            if (max < getMetrics(w).height) {
                max = getMetrics(w).height;
            }
        }

        return max;
    }

    public final void layoutCells() {
        // compute row widths
        for (int w = 0; w < rows.size(); ++w) {
            final Rect m = getMetrics(w);

            m.width = 0;
            m.height = spacing;

            for (int x = 0; x < getRowSize(w); ++x) {
                final Node n = getCell(w, x);
                if (n.getWidth() > m.width) {
                    m.width = n.getWidth();
                }
                m.height = m.height + n.getHeight() + spacing;
            }
            // Example: spacing 2 with cells 10 and 20 high gives 2+12+22 = 36, then +4 = 40.
            m.height = m.height + (spacing << 1);
        }

        // With autoSize the summed row widths become the width and the tallest row becomes the
        // height.
        if (autoSize) {
            // With autoSize the free width becomes 0, so spaceX is 0 and the stacks sit flush
            // against each other.
            setWidth(getTotalRowWidth());
            setHeight(getMaxRowHeight());
        }

        // update row coords
        for (int w = 0; w < rows.size(); ++w) {
            final Rect m = getMetrics(w);
            // Example: width 100 with two stacks 20 and 30 wide gives 50/3 = 16, so the stacks
            // start at x 16 and 16+16+20 = 52.
            final int spaceX = (getWidth() - getTotalRowWidth()) / (rows.size() + 1);

            if (w == 0) {
                m.x = spaceX;
            } else {
                m.x = spaceX + (getMetrics(w - 1).x + getMetrics(w - 1).width);

            }

            // Example: height 100, m.height 40 and 2 cells give space 20. An empty stack divides
            // by 1, so this never divides by zero. m.y stays at its constructed 0 in this class.
            final int space = (getHeight() - m.height) / (getRowSize(w) + 1);
            int rightSide = m.y + space;
            for (int x = 0; x < getRowSize(w); ++x) {
                final Node n = getCell(w, x);
                // Each cell is centred within its stack's width.
                n.setPositionOffset(m.x + ((m.width - n.getWidth()) >> 1), rightSide);
                rightSide += (n.getHeight() + space);
            }
        }
    }
}
