/*
 * Adds tile coordinates and a parent/child chain to Entity, with one child slot per tile. addChild
 * links two tiles. getRootX and getRootY follow parent links to the topmost tile and return its
 * origin. reposition detaches a tile and makes its new coordinates its origin. The origin differs
 * from tileX and tileY after setRootX or setRootY, or after direct writes to the public tile
 * fields. accepts widens the Entity type check with 18.
 */
package normal.dk.progressivemedia.skeleton.skin;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.skeleton.ai.PipeTile;

public class Tile extends Entity {
   public Tile parent = null;
   public Tile child = null;
   public int tileX;
   public int tileY;
   private int originX;
   private int originY;
   public boolean selected;

   public Tile() {
      this.tileX = -1;
      this.tileY = -1;
      this.originX = -1;
      this.originY = -1;
      this.selected = false;
   }

   public Tile(int x, int y) {
      this.tileX = x;
      this.tileY = y;
      this.originX = x;
      this.originY = y;
      this.selected = false;
   }

   public final Tile getChild() {
      return this.child;
   }

   public void onTick() {
   }

   /**
    * The empty loop walks up to the tile with no parent; an unlinked tile returns its own origin.
    */
   public final int getRootX() {
      Tile p;
      for(p = this; p.parent != null; p = p.parent) {
      }

      return p.originX;
   }

   public final int getRootY() {
      Tile p;
      for(p = this; p.parent != null; p = p.parent) {
      }

      return p.originY;
   }

   public void reset() {
      this.child = null;
      this.parent = null;
   }

   /**
    * Only one child slot exists: a second call replaces the child, while the earlier child keeps
    * this tile as its parent.
    */
   public final void addChild(Tile node) {
      node.parent = this;
      this.child = node;
   }

   @Override
   public boolean accepts(int objType) {
      return objType == 18 || super.accepts(objType);
   }

   public boolean onEvent(int eventId, int x, int y, int loadedPage, PipeTile source) {
      return false;
   }

   @Override
   public int getTypeId() {
      return 18;
   }

   public final void reposition(int tx, int ty) {
      this.parent = null;
      this.child = null;
      this.tileX = tx;
      this.tileY = ty;
      this.originX = this.tileX;
      this.originY = this.tileY;
   }

   public void addConnections(int bits) {
   }

   public void removeConnections(int bits) {
   }

   public final void setRootX(int value) {
      this.originX = value;
   }

   public final void setRootY(int value) {
      this.originY = value;
   }

   /**
    * Draws three debug lines, each lineHeight[12] apart, and returns the y after them, which is y
    * plus three line heights.
    */
   public int logTileInfo(int y) {
      GraphicsCanvas.drawString(2, y, "TILEBASE:", 0);
      int lineY = y + FontMetrics.lineHeight[12];
      GraphicsCanvas.drawString(2, lineY, "tileX -> " + this.tileX, 0);
      lineY += FontMetrics.lineHeight[12];
      GraphicsCanvas.drawString(2, lineY, "tileY -> " + this.tileY, 0);
      return lineY + FontMetrics.lineHeight[12];
   }
}
