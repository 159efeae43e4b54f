/*
 * Switch-style node whose enabledMask picks which children take part: bit i enables the child at
 * index i for visibility passes and ticks, and getChild returns the lowest enabled one.
 */
package xlarge.dk.progressivemedia.scene;

import xlarge.dk.progressivemedia.cache.ArchiveReader;

public final class ChildLogic extends SceneNode {
   private static int typeId = ArchiveReader.crc16("FFChildLogic");
   /**
    * Starts at 0, so no child is active until a bit is set; only indices 0 to 31 have distinct
    * bits, since Java masks int shift counts to five bits.
    */
   private int enabledMask = 0;

   public ChildLogic(SceneNode parent) {
      super((SceneNode)null);
   }

   public final int getMask() {
      return this.enabledMask;
   }

   @Override
   public final int getTypeId() {
      return typeId;
   }

   public final void enableChild(int index) {
      this.enabledMask |= 1 << index;
   }

   public final void setChildEnabled(int index, boolean enabled) {
      if(enabled) {
         this.enabledMask |= 1 << index;
      } else {
         this.enabledMask &= ~(1 << index);
      }

   }

   public final void setAllEnabled(boolean enabled) {
      if(enabled) {
         // -1 sets all 32 bits, enabling every index the mask can represent.
         this.enabledMask = -1;
      } else {
         this.enabledMask = 0;
      }

   }

   @Override
   public final int childCount() {
      return this.children == null?0:1;
   }

   @Override
   public final void setVisible(boolean visible) {
      int count = this.children.size();

      for(int index = 0; index < count; ++index) {
         // A child runs only when its own bit is set; e.g. mask 0b101 visits indices 0 and 2.
         if((this.enabledMask & 1 << index) == 1 << index) {
            this.children.get(index).setVisible(visible);
         }
      }

   }

   /**
    * Ignores position and returns the lowest-index enabled child, e.g. index 1 for mask 0b110, or
    * null when the list is empty or no listed child is enabled.
    */
   @Override
   public final SceneNode getChild(int position) {
      if(!this.children.isEmpty()) {
         int count = this.children.size();

         for(int index = 0; index < count; ++index) {
            if((this.enabledMask & 1 << index) == 1 << index) {
               return this.children.get(index);
            }
         }
      }

      return null;
   }

   @Override
   public final void tick() {
      // Uses the same mask test as setVisible, so disabled children are neither visited nor
      // ticked.
      int count = this.children.size();

      for(int index = 0; index < count; ++index) {
         if((this.enabledMask & 1 << index) == 1 << index) {
            this.children.get(index).tick();
         }
      }

   }
}
