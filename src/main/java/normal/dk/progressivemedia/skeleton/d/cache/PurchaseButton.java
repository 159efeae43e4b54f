/*
 * A fixed 69 by 54 list cell for an entity. Its update draws a background frame chosen by the
 * entity's usability, its selectability and the selected flag, then the entity's group image, then
 * a corner marker when the entity is not selectable, before the base update runs.
 */
package normal.dk.progressivemedia.skeleton.d.cache;

import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.ScrollItem;
import normal.dk.progressivemedia.skeleton.effects.ParticleEffect;
import normal.dk.progressivemedia.skeleton.entity.Entity;

public final class PurchaseButton extends ScrollItem {
   public ParticleEffect details;
   public Entity item;
   public int index;
   boolean selected;

   public PurchaseButton(int index, Entity item, int x, int y) {
      super(69, 54);
      this.index = index;
      this.item = item;
      this.selected = false;
   }

   @Override
   public final void dispose() {
      // References are dropped before the base class disposes.
      this.details = null;
      this.item = null;
      super.dispose();
   }

   @Override
   public final void update() {
      int screenX = this.getScreenX();
      int screenY = this.getScreenY();
      int groupId = this.item.groupId;
      int frameX = screenX - 5;
      int frameY = screenY - 3;
      // Usable takes priority over selectability: usable gives 300/301, not selectable gives
      // 302/303, otherwise 298/299. The first id of each pair is used when selected.
      TextureManager.drawFrame(
         this.item.isUsable() ? (this.selected ? 300 : 301) : (!this.item.isSelectable() ? (this.selected ? 302 : 303) : (this.selected ? 298 : 299)), frameX, frameY
      );
      PanelRenderer.drawScaled(groupId, frameX + 5, frameY + 64 - 9, 65536, 0.0F, 1.0F);
      if (!this.item.isSelectable()) {
         // The marker sits 13 px in from the scaled bottom-right corner.
         TextureManager.drawFrame(295, this.getScaledWidth() + screenX - 11 - 2, this.getScaledHeight() + screenY - 11 - 2);
      }

      super.update();
   }
}
