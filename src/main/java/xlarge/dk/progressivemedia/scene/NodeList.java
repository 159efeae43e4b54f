/*
 * Array-backed stack of scene nodes in which top is always count - 1; push appends, growing by
 * growthStep slots when full, and removeAt shifts later entries down.
 */
package xlarge.dk.progressivemedia.scene;

public final class NodeList {
   private SceneNode[] list = new SceneNode[initialCapacity];
   private int count = 0;
   static int initialCapacity = 1;
   /**
    * With a step of 1, each push past capacity copies the whole array.
    */
   static int growthStep = 1;
   private int top = -1;

   /**
    * Index must be below count; e.g. [a, b, c] after removeAt(0) becomes [b, c] with the freed
    * last slot nulled.
    */
   public final void removeAt(int index) {
      this.list[index] = null;

      while(index < this.count - 1) {
         this.list[index] = this.list[index + 1];
         ++index;
      }

      this.list[this.top] = null;
      --this.top;
      --this.count;
   }

   public final void push(SceneNode node) {
      ++this.top;
      ++this.count;
      if(this.top >= this.list.length) {
         SceneNode[] grown = new SceneNode[this.list.length + growthStep];

         for(int index = 0; index < this.list.length; ++index) {
            grown[index] = this.list[index];
            this.list[index] = null;
         }

         this.list = grown;
      }

      this.list[this.top] = node;
   }

   public final boolean isEmpty() {
      return this.count == 0;
   }

   public final int size() {
      return this.count;
   }

   /**
    * Reads the raw array, so an index between count and capacity returns null rather than failing.
    */
   public final SceneNode get(int index) {
      return this.list[index];
   }
}
