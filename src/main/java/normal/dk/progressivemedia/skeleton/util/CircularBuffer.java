/*
 * Fixed-size object ring whose head and count are advanced by GraphSeries.addSample.
 */
package normal.dk.progressivemedia.skeleton.util;

public final class CircularBuffer {

   Object[] items;
   int head;
   int count;

   public CircularBuffer(int size) {
      this.items = new Object[size];
      this.head = 0;
      this.count = 0;
   }

   /**
    * Index 0 is the newest item: with 300 slots and head 0 it reads slot 299.
    */
   public final Object get(int index) {
      int offset;
      for(offset = this.head - 1 - index; offset < 0; offset += this.items.length) {
         ;
      }

      return this.items[offset];
   }
}
