/*
 * Keeps items in the front of an Object array, items[0] to items[count - 1], with the top at
 * topIndex. Insertions grow the array by growSize when they run past its end, and removals null
 * the freed slot, so the slots past the top are null. get, set and swap check indexes only against
 * the array's length, not against count.
 */
package large.dk.progressivemedia.scene;

/**
 * Growable array used as both a stack and a list; topIndex is always count - 1.
 */
public final class ObjectList
{
    /**
     * Shared by all lists and set to 8 each in the static block; a change affects only lists
     * allocated or grown afterwards.
     */
    static int defaultCapacity;
    static int growSize;
    private Object[] items;
    /**
     * -1 when the list is empty.
     */
    private int topIndex;
    private int count;
    
    public ObjectList() {
        this.allocate(ObjectList.defaultCapacity);
    }
    
    /**
     * n is the initial capacity; 0 works too, since the first push grows the array to 8.
     */
    public ObjectList(final int n) {
        this.allocate(n);
    }
    
    private void grow() {
        // Adds a fixed growSize, so a full array of 8 grows to 16, then 24.
        final Object[] items = new Object[this.items.length + ObjectList.growSize];
        for (int i = 0; i < this.items.length; ++i) {
            items[i] = this.items[i];
            // Old slots are nulled so the discarded array keeps no references.
            this.items[i] = null;
        }
        this.items = items;
    }
    
    private void allocate(final int n) {
        this.items = new Object[n];
        this.topIndex = -1;
        this.count = 0;
    }
    
    public final void clear() {
        for (int i = 0; i < this.count; ++i) {
            this.items[i] = null;
        }
        this.topIndex = -1;
        this.count = 0;
    }
    
    /**
     * Shifts later items down one; the index must be below count or the stack corrupts.
     */
    public final void removeAt(int i) {
        // Removing index 0 from [a, b, c] shifts to [b, c, c], and the top slot is then nulled,
        // leaving [b, c] with count 2.
        this.items[i] = null;
        while (i < this.count - 1) {
            this.items[i] = this.items[i + 1];
            ++i;
        }
        this.items[this.topIndex] = null;
        --this.topIndex;
        --this.count;
    }
    
    /**
     * Indexes are not checked against count, so swapping with a slot past the top moves null into
     * the list.
     */
    public final void swap(final int n, final int n2) {
        final Object o = this.items[n];
        this.items[n] = this.items[n2];
        this.items[n2] = o;
    }
    
    /**
     * n may range from 0 to count; inserting at count behaves like push.
     */
    public final void insertAt(final int n, final Object o) {
        // The counters advance before the grow check, so topIndex already names the slot that the
        // shift fills.
        ++this.topIndex;
        ++this.count;
        if (this.topIndex >= this.items.length) {
            this.grow();
        }
        // Inserting x at 1 into [a, b] moves b to slot 2 and then stores x, giving [a, x, b].
        for (int i = this.topIndex; i > n; --i) {
            this.items[i] = this.items[i - 1];
        }
        this.items[n] = o;
    }
    
    public final void push(final Object o) {
        ++this.topIndex;
        ++this.count;
        // Grows by growSize (8), enough because push adds one item at a time.
        if (this.topIndex >= this.items.length) {
            this.grow();
        }
        // Stores into the slot that the advanced topIndex names, which the grow check above
        // guarantees exists.
        this.items[this.topIndex] = o;
    }
    
    public final void pushAll(final ObjectList objectList) {
        // Items are appended in order, so the source order is kept after the existing items.
        for (int i = 0; i < objectList.count; ++i) {
            this.push(objectList.items[i]);
        }
    }
    
    public final int size() {
        return this.count;
    }
    
    /**
     * null matches a stored null; the result is -1 when nothing matches within count.
     */
    public final int indexOf(final Object o) {
        for (int i = 0; i < this.count; ++i) {
            // Matches by reference, not equals; the first match wins.
            if (o == this.items[i]) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * An index at or past count but inside the array returns null, since those slots are kept
     * null.
     */
    public final Object get(final int n) {
        return this.items[n];
    }
    
    public final void set(final int n, final Object o) {
        this.items[n] = o;
    }
    
    static {
        // Runs once when the class loads, before any constructor reads the values.
        ObjectList.defaultCapacity = 8;
        ObjectList.growSize = 8;
    }
}
