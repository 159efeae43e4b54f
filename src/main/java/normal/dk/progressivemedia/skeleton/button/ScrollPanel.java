/*
 * Horizontal ticker: entries are laid out in a row, each vertically centred, and while auto-scroll
 * is on the row drifts left each frame and restarts at the right edge once it has fully passed.
 * updateTree drives it by counting down a start delay held in bounce, laying out entries at the
 * current offset, and then moving the offset. update clips drawing to the panel width only while
 * auto-scrolling. updateAutoScroll enables scrolling only when the row is wider than the panel.
 */
package normal.dk.progressivemedia.skeleton.button;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.skeleton.GameMain;

public final class ScrollPanel extends Node {

   /**
    * Speed factor: the offset drops by half of it per second, so 25 units per second at 50.
    */
   private float gravity = 50.0F;
   /**
    * Seconds left before scrolling starts, counted down by frameDelta divided by 1000.
    */
   private float bounce = 1.5F;
   private boolean autoScroll = true;
   private float scrollOffset = 0.0F;
   private ObjectList entries = new ObjectList();

   public ScrollPanel(int x, int y, int width, int height) {
      super(x, y, width, height);
   }

   public final Node getEntry(int index) {
      return (Node)this.entries.get(index);
   }

   @Override
   public final void dispose() {
      this.entries.clear();
      this.entries = null;
      super.dispose();
   }

   public final void setScrollOffset(float offset) {
      this.scrollOffset = offset;
   }

   public final void addTextItem(String text, int font, String url, boolean relayout) {
      // Empty or null text never gets a link.
      if(text == null || text.length() == 0)
         url = null;

      LinkWidget link = new LinkWidget(0, 0, FontMetrics.measureWidth(text, font), FontMetrics.lineHeight[font], 0, text, font, url);
      link.setWrap(true);
      link.setStyle(0);
      this.addChild(link, relayout);
   }

   /**
    * entries holds only children added through here, and only these are laid out and scrolled.
    */
   public final void addChild(Node child, boolean relayout) {
      this.entries.add(child);
      this.addChild(child);
      if(relayout)
         this.layoutEntries();

   }

   @Override
   public final int updateTree() {
      if(this.bounce > 0.0F)
         this.bounce -= (float)GameMain.frameDelta / 1000.0F;

      int contentWidth = this.layoutEntries();
      // once the start delay has run out, scroll left and wrap around at the end
      if(this.bounce <= 0.0F && this.autoScroll) {
         this.bounce = 0.0F;
         this.scrollOffset -= 0.5F * this.gravity * (float)GameMain.frameDelta / 1000.0F;
      }

      // Wraps once the row's right end has passed the left edge: with a content width of 300 the
      // offset resets to the panel width when it drops below -300.
      if(this.autoScroll && this.scrollOffset < (float)(-contentWidth))
         this.scrollOffset = (float)this.getWidth();

      return super.updateTree();
   }

   /**
    * Turning it on restarts the delay and the offset; turning it off pins the row at offset 0 with
    * no delay.
    */
   public final void setAutoScroll(boolean autoScroll) {
      this.autoScroll = autoScroll;
      if(autoScroll)
         this.resetScroll();
      else {
         this.scrollOffset = 0.0F;
         this.bounce = 0.0F;
      }

   }

   @Override
   public final void update() {
      if(this.autoScroll)
         PanelRenderer.drawClipped(this.getOriginX(), 0, this.getWidth(), GraphicsCanvas.designHeight);

      super.update();
      if(this.autoScroll)
         PanelRenderer.restoreClip();

   }


   /**
    * Returns the row width: child widths plus half the panel width between neighbours, so two
    * 100-wide children in a 200-wide panel give 100+100+100 = 300. Only children overlapping the
    * panel are marked visible.
    */
   public final int layoutEntries() {
      int offset = 0;

      for(int i = 0; i < this.entries.size(); ++i) {
         Node child = (Node)this.entries.get(i);
         // The shift applies to the height difference, centring the child vertically in the panel.
         child.setAnchoredPosition((int)this.scrollOffset + offset, this.getHeight() - child.getHeight() >> 1);
         offset += child.getWidth();
         if(i < this.entries.size() - 1)
            offset += this.getWidth() >> 1;

         child.setVisible(child.getLeft() <= this.getWidth() && child.getRight() >= 0);
      }

      return offset;
   }

   public final void resetScroll() {
      if(this.autoScroll)
         this.bounce = 1.5F;

      this.scrollOffset = 0.0F;
   }

   public final void updateAutoScroll() {
      this.setAutoScroll(this.layoutEntries() > this.getWidth());
   }

   public final void clearChildren() {
      // Walks backwards so that removeAt does not shift indices not yet visited.
      for(int i = this.entries.size() - 1; i >= 0; --i) {
         Node child = this.getEntry(i);
         this.entries.removeAt(i);
         this.removeChild(child);
         child.dispose();
      }

   }
}
