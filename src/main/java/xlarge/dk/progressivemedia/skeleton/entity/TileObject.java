package xlarge.dk.progressivemedia.skeleton.entity;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.skeleton.territory.PathTile;

/**
 * Objects can be chained by parent and child links; the root of the chain holds the root tile.
 */
public class TileObject extends GameObject {
   public TileObject parent = null;
   public TileObject child = null;
   public int tileX;
   public int tileY;
   private int rootX;
   private int rootY;
   public boolean needsRedraw;

   public TileObject() {
      this.tileX = -1;
      this.tileY = -1;
      this.rootX = -1;
      this.rootY = -1;
      this.needsRedraw = false;
   }

   public TileObject(int tileX, int tileY) {
      this.tileX = tileX;
      this.tileY = tileY;
      this.rootX = tileX;
      this.rootY = tileY;
      this.needsRedraw = false;
   }

   public final TileObject getChild() {
      return this.child;
   }

   public void onReset() {
   }

   public final int getRootTileX() {
      TileObject current;
      // Climbs to the topmost parent; a cycle in the links would never end.
      for(current = this; current.parent != null; current = current.parent) {
         ;
      }

      return current.rootX;
   }

   public final int getRootTileY() {
      TileObject current;
      for(current = this; current.parent != null; current = current.parent) {
         ;
      }

      return current.rootY;
   }

   public void detach() {
      this.child = null;
      this.parent = null;
   }

   public final void attachTo(TileObject other) {
      // Sets both links, making this object the parent of other; other's previous links are not
      // cleared.
      other.parent = this;
      this.child = other;
   }

   @Override
   public boolean matchesType(int type) {
      return type == 18 || super.matchesType(type);
   }

   public boolean handleEvent(int eventType, int param1, int param2, int param3, PathTile path) {
      return false;
   }

   @Override
   public int getType() {
      return 18;
   }

   public final void resetTo(int tileX, int tileY) {
      // Drops the chain links and makes the given tile both the current tile and the root tile.
      this.parent = null;
      this.child = null;
      this.tileX = tileX;
      this.tileY = tileY;
      this.rootX = tileX;
      this.rootY = tileY;
   }

   public void onTimeChanged(int deltaMs) {
   }

   public void onAnimate(int deltaMs) {
   }

   public final void setRootX(int rootX) {
      this.rootX = rootX;
   }

   public final void setRootY(int rootY) {
      this.rootY = rootY;
   }

   // Draws the tile debug lines starting at the given y and returns the y below them.
   public int computeTileOffset(int tileOffset) {
      Graphics.drawText(2, tileOffset, "TILEBASE:", 0);
      // Each debug line moves down by the ascent of font 12, so three lines take three ascents.
      int lineY = tileOffset + Font.ascent[12];
      Graphics.drawText(2, lineY, "tileX -> " + this.tileX, 0);
      int nextLineY = lineY + Font.ascent[12];
      Graphics.drawText(2, nextLineY, "tileY -> " + this.tileY, 0);
      int endY = nextLineY + Font.ascent[12];
      return endY;
   }
}
