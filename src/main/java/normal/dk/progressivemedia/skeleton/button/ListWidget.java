/*
 * Holds ListItem entries, measures them against the inner width, and draws each as the placeholder
 * followed by wrapped text. relayoutItems fills each item's height and the running totalHeight,
 * which getTextHeight and update depend on. It must run after items are added, unless addItem is
 * called with relayout true, and it reruns whenever width or height is set.
 */
package normal.dk.progressivemedia.skeleton.button;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.scene.ObjectList;

/**
 * Bulleted list drawn with the placeholder string before each item; item heights are cached in
 * ListItem.height by relayoutItems().
 */
public final class ListWidget extends TextWidget {

   public String placeholder;
   public ObjectList items;
   /**
    * Sum of the item heights from the last relayoutItems, without margins.
    */
   int totalHeight;

   public ListWidget(int x, int y, int width, int height, int margin, int font) {
      super(x, y, width, height, margin, (String)null, font);
      this.placeholder = "-";
      this.items = new ObjectList();
   }

   private int getPlaceholderWidth() {
      return FontMetrics.measureWidth(this.placeholder, this.getFont());
   }

   private int getInnerWidth() {
      // Width left for the wrapped text: node width minus a margin on each side minus the bullet
      // width; width 200, margin 5 and bullet 10 give 180.
      return this.getWidth() - (this.margin << 1) - this.getPlaceholderWidth();
   }

   @Override
   public final int getHeight() {
      return super.getHeight();
   }

   /**
    * Returns the new item count. With relayout false the item keeps height 0 until relayoutItems
    * runs, so update advances past it by only the gap.
    */
   public final int addItem(String text, boolean relayout) {
      ListItem item = new ListItem();
      item.text = text;
      item.height = 0;
      this.items.add(item);
      if(relayout)
         this.relayoutItems();

      return this.items.size();
   }

   @Override
   public final void dispose() {
      super.dispose();

      for(int i = 0; i < this.items.size(); ++i)
         ((ListItem)this.items.get(i)).text = null;

      this.items.clear();
      this.items = null;
   }

   /**
    * Empty override: a table string is never stored, so the list shows only its items.
    */
   @Override
   public final void setTextFromTable(int stringId) {
   }

   @Override
   public final void update() {
      int left = this.getOriginX() + this.margin;
      int top = this.getOriginY() + this.margin;
      int innerWidth = this.getInnerWidth();
      int innerHeight = super.getHeight() - (this.margin << 1);
      int gap = this.margin;
      int cursorY;
      // Wrapped mode centres the whole list vertically using getTextHeight(), the total list
      // height.
      if(this.wrap) {
         // For example, innerHeight 100 and a text height of 60 put the first item 20 below top.
         cursorY = top + (innerHeight - this.getTextHeight() >> 1);
      } else {
         cursorY = top + (gap >> 1);
      }

      int bulletWidth = this.getPlaceholderWidth();

      for(int i = 0; i < this.items.size(); ++i) {
         ListItem item = (ListItem)this.items.get(i);
         // The cursor moves to the item's centre, back to its top for drawing, then on by the
         // other half plus the gap, so each item advances it by its height plus the margin.
         cursorY += item.height >> 1;
         GraphicsCanvas.drawString(left, cursorY - (item.height >> 1), this.placeholder, this.getFont());
         PanelRenderer.drawWrappedText(item.text, this.getFont(), left + bulletWidth, cursorY - (item.height >> 1), innerWidth, item.height, 0, 0, false);
         cursorY += (item.height >> 1) + gap;
      }

   }

   public final ListItem getItem(int index) {
      return (ListItem)this.items.get(index);
   }

   @Override
   public final int getTextHeight() {
      // Adds one margin per gap, counting before the first and after the last item: three items 20
      // tall with margin 5 give 60 + 4*5 = 80.
      return this.totalHeight + this.margin * (this.items.size() + 1);
   }

   public final void relayoutItems() {
      this.totalHeight = 0;

      for(int i = 0; i < this.items.size(); ++i) {
         ListItem item = (ListItem)this.items.get(i);
         // Wrapping uses the inner width, which already excludes the margins and the bullet, so
         // margin 0 is passed.
         item.height = PanelRenderer.wrappedHeight(item.text, this.getFont(), this.getInnerWidth(), 0);
         this.totalHeight += item.height;
      }

   }

   @Override
   public final void setWidth(int width) {
      super.setWidth(width);
      this.relayoutItems();
   }

   @Override
   public final void setHeight(int height) {
      super.setHeight(height);
      this.relayoutItems();
   }
}
