/*
 * Arranges child nodes in a fixed number of columns: addItem attaches each node as a child and
 * appends it to one column, and layout measures every column and then positions its items.
 * Per-column sizes live in a parallel list of Rect entries that addItem and layout both write and
 * that getTotalWidth and getMaxHeight read. Those two getters therefore reflect either the running
 * totals from addItem or the figures from the last layout.
 */
package normal.dk.progressivemedia.skeleton.button;

import normal.dk.progressivemedia.scene.ObjectList;

public final class ColumnLayout extends Node {

   boolean centered;
   int gap;
   int padding;
   ObjectList columns;
   /**
    * One Rect per column at the same index as columns; x, width (widest item) and height (stacked
    * item heights) are written here.
    */
   ObjectList columnStats;
   
   public ColumnLayout(boolean flag, int columnCount, int x, int y, int width, int height)
   {
      super(x, y, width, height);
      centered = false;
      this.columns = new ObjectList(columnCount);
      this.columnStats = new ObjectList(columnCount);
      this.gap = 4;
      this.padding = 0;
      this.centered = flag;

      for(int i = 0; i < columnCount; i++)
      {
         ObjectList column = new ObjectList();
         this.columns.add(column);
         this.columnStats.add(new Rect(0, 0, 0, 0));
      }

   }

   private Rect getColumnStats(int column)
   {
      return (Rect)this.columnStats.get(column);
   }

   private Node getItem(int column, int index)
   {
      return (Node)this.getColumn(column).get(index);
   }

   private ObjectList getColumn(int column)
   {
      return (ObjectList)this.columns.get(column);
   }

   private int getColumnSize(int column)
   {
      return this.getColumn(column).size();
   }

   @Override
   public final void dispose()
   {
      for(int i = 0; i < this.columns.size(); ++i)
      {
         ((ObjectList)this.columns.get(i)).clear();
         this.columns.set(i, (Object)null);
      }

      this.columns = null;
      this.columnStats.clear();
      this.columnStats = null;
      super.dispose();
   }

   /**
    * The column index must be below the count given to the constructor. Stats grow here as running
    * totals without padding, and layout later recomputes them from scratch.
    */
   public final void addItem(int column, Node item, boolean flag)
   {
      Rect stats = this.getColumnStats(column);
      if(stats.width < item.getWidth())
         stats.width = item.getWidth();

      stats.height += item.getHeight();
      super.addChild(item);
      this.getColumn(column).add(item);
   }

   @Override
   public final void update()
   {
      super.update();
   }


   /**
    * Sum of the column widths with no spacing between them; layout subtracts it from the node
    * width to get the free horizontal space.
    */
   public final int getTotalWidth()
   {
      int total = 0;

      for(int i = 0; i < this.columns.size(); ++i)
      {
         total += this.getColumnStats(i).width;
      }

      return total;
   }

   public final int getMaxHeight()
   {
      int max = 0;

      for(int i = 0; i < this.columns.size(); ++i)
      {
         if(max < this.getColumnStats(i).height)
            max = this.getColumnStats(i).height;
      }

      return max;
   }

   /**
    * Runs in two passes: first recompute each column's stats from its items, then place columns
    * left to right and items top to bottom. Item positions only change when this runs again.
    */
   public final void layout()
   {
      for(int column = 0; column < this.columns.size(); ++column)
      {
         Rect stats = this.getColumnStats(column);
         stats.width = 0;
         // Height becomes padding, plus each item's height plus padding, plus twice padding at the
         // end; with padding 0 and items 20 and 30 tall it is 50.
         stats.height = this.padding;

         for(int i = 0; i < this.getColumnSize(column); i++)
        {
            Node item = this.getItem(column, i);
            if(item.getWidth() > stats.width)
               stats.width = item.getWidth();

            stats.height += item.getHeight() + this.padding;
         }

         stats.height += this.padding << 1;
      }

      // When centered, the node shrinks to its content, so the horizontal spacing below becomes 0
      // and the tallest column gets no vertical spacing.
      if(this.centered)
      {
         this.setWidth(this.getTotalWidth());
         this.setHeight(this.getMaxHeight());
      }

      // spread columns evenly across the width, then items evenly down each column
      for(int column = 0; column < this.columns.size(); ++column)
      {
         Rect stats = this.getColumnStats(column);
         // Free width is split into column count plus one equal gaps: width 200, column widths
         // totalling 140 and two columns give (200-140)/3 = 20, so column 0 sits at x 20 and
         // column 1 sits 20 past column 0's right edge.
         int spacing = (this.getWidth() - this.getTotalWidth()) / (this.columns.size() + 1);
         if(column == 0)
            stats.x = spacing;
         else
            stats.x = spacing + (this.getColumnStats(column - 1).x + this.getColumnStats(column - 1).width);

         // Vertical spacing is worked out per column: height 100, a column height of 60 and three
         // items give (100-60)/4 = 10 above, between and below the items.
         spacing = (this.getHeight() - stats.height) / (this.getColumnSize(column) + 1);
         int itemY = stats.y + spacing;

         for(int i = 0; i < this.getColumnSize(column); ++i)
         {
            Node item = this.getItem(column, i);
            // Each item is centred in its column; the shift applies to the width difference, so a
            // 30-wide item in a 50-wide column sits 10 in.
            item.setAnchoredPosition(stats.x + (stats.width - item.getWidth() >> 1), itemY);
            itemY += item.getHeight() + spacing;
         }
      }

   }
}
