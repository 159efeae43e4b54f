/*
 * Growable array list of objects used by SceneManager and the timeline registry. top is always
 * count - 1, and insertion and removal shift entries so they stay contiguous from index 0.
 * Capacity grows by growthStep slots when a push or insert overflows.
 */
package xlarge.dk.progressivemedia.scene;

public final class ObjectList {
   private int count;
   private Object[] items;
   static int initialCapacity = 8;
   static int growthStep = 8;
   private int top;

   public ObjectList() {
      this.allocate(initialCapacity);
   }

   public ObjectList(int capacity) {
      this.allocate(capacity);
   }

   /**
    * Adds growthStep slots, copying every entry and nulling the old array's references.
    */
   private void grow() {
      Object[] grown = new Object[this.items.length + growthStep];

      for(int index = 0; index < this.items.length; ++index) {
         grown[index] = this.items[index];
         this.items[index] = null;
      }

      this.items = grown;
   }

   private void allocate(int capacity) {
      this.items = new Object[capacity];
      this.top = -1;
      this.count = 0;
   }

   /**
    * Nulls only the used slots and keeps the current capacity for reuse.
    */
   public final void clear() {
      for(int index = 0; index < this.count; ++index) {
         this.items[index] = null;
      }

      this.top = -1;
      this.count = 0;
   }

   /**
    * Index must be below count; later entries move down one and the vacated last slot is nulled.
    */
   public final void removeAt(int index) {
      this.items[index] = null;

      while(index < this.count - 1) {
         this.items[index] = this.items[index + 1];
         ++index;
      }

      this.items[this.top] = null;
      --this.top;
      --this.count;
   }

   public final void swap(int first, int second) {
      Object item = this.items[first];
      this.items[first] = this.items[second];
      this.items[second] = item;
   }

   /**
    * Counters move first so the array can grow before shifting, then entries from index up move
    * right by one. index may range from 0 to count, e.g. [a, b] with insertAt(1, x) becomes [a, x,
    * b].
    */
   public final void insertAt(int index, Object item) {
      ++this.top;
      ++this.count;
      if(this.top >= this.items.length) {
         this.grow();
      }

      for(int position = this.top; position > index; --position) {
         this.items[position] = this.items[position - 1];
      }

      this.items[index] = item;
   }

   public final void push(Object item) {
      ++this.top;
      ++this.count;
      if(this.top >= this.items.length) {
         this.grow();
      }

      this.items[this.top] = item;
   }

   /**
    * Appends other's entries in order through push, so this list grows as needed.
    */
   public final void addAll(ObjectList other) {
      for(int index = 0; index < other.count; ++index) {
         this.push(other.items[index]);
      }

   }

   public final int size() {
      return this.count;
   }

   /**
    * Compares by identity, not equals, and returns the first match or -1.
    */
   public final int indexOf(Object item) {
      for(int index = 0; index < this.count; ++index) {
         if(item == this.items[index]) {
            return index;
         }
      }

      return -1;
   }

   public final Object get(int index) {
      return this.items[index];
   }

   /**
    * Overwrites a slot without changing count.
    */
   public final void set(int index, Object item) {
      this.items[index] = item;
   }
}
