package large.dk.progressivemedia.skeleton.math;

/**
 * Fixed-capacity circular store; head is the next slot to write and count is how many slots hold
 * data.
 */
public final class RingBuffer {
   Object[] buffer;
   int head;
   int count;

   public RingBuffer(int capacity) {
      this.buffer = new Object[capacity];
      this.head = 0;
      this.count = 0;
   }

   // Returns the element stepsBack positions before the most recently added one.
   public final Object get(int stepsBack) {
      int index;
      // Wraps negative indices; stepsBack beyond capacity loops around, and callers must keep it
      // below count to avoid empty slots.
      for (index = this.head - 1 - stepsBack; index < 0; index += this.buffer.length) {
      }

      return this.buffer[index];
   }
}
