/*
 * Node that exposes a transform and an index to its descendants; an attached PooledActor, when
 * present, supplies both in place of the node's own localTransform and index. tick pushes the node
 * on SceneManager.modifiers around its children so they can reach it.
 */
package xlarge.dk.progressivemedia.scene;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.math.Matrix4;

public final class MaterialModifier extends SceneNode {
   private static int typeId = ArchiveReader.crc16("FFMaterialModifier");
   public boolean dirty;
   public PooledActor modifier;
   public float offsetX;
   public int index;
   public Matrix4 localTransform;
   public float offsetY;

   public MaterialModifier(SceneNode parent) {
      super((SceneNode)null);
      // -1 marks an index that was never set.
      this.index = -1;
      this.dirty = false;
      this.localTransform = new Matrix4();
      this.localTransform.identity();
   }

   public final int getIndex() {
      return this.modifier != null?this.modifier.parentIndex:this.index;
   }

   @Override
   public final int getTypeId() {
      return typeId;
   }

   /**
    * offsetX and offsetY keep only the latest values, while localTransform is passed through
    * translate on every call.
    */
   public final void setOffset(float offsetX, float offsetY) {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.localTransform.translate(offsetX, offsetY, 0.0F);
   }

   public final void setIndex(int index) {
      this.index = index;
   }

   public final void setDirty(boolean dirty) {
      this.dirty = dirty;
   }

   @Override
   public final void destroy() {
      this.localTransform = null;
      if(this.modifier != null) {
         this.modifier = null;
      }

      super.destroy();
   }

   /**
    * As with getIndex, a present modifier wins over the local transform.
    */
   public final Matrix4 getTransform() {
      return this.modifier != null?this.modifier.matrix:this.localTransform;
   }

   @Override
   public final void tick() {
      // clearModifiers pops exactly the one entry pushed here, keeping the stack balanced.
      SceneManager.addModifier(this);
      super.tick();
      SceneManager.clearModifiers();
   }
}
