/*
 * Growable array of objects that the scene code uses for registries and queues. It starts at eight
 * slots (or a given capacity) and grows by eight whenever an add or insert runs past the end.
 * lastIndex always equals size minus one, and slots beyond size are kept null so dropped items can
 * be collected.
 */
package normal.dk.progressivemedia.scene;

public final class ObjectList {
    static int initialCapacity = 8;
    static int growthSize = 8;
    private Object[] items;
    private int lastIndex;
    private int size;

    public ObjectList() {
        this.allocate(initialCapacity);
    }

    public ObjectList(int capacity) {
        this.allocate(capacity);
    }

    /**
     * Copies into an array eight slots longer and clears the old one.
     */
    private void grow() {
        Object[] grown = new Object[this.items.length + growthSize];

        for(int i = 0; i < this.items.length; ++i) {
            grown[i] = this.items[i];
            this.items[i] = null;
        }

        this.items = grown;
    }

    private void allocate(int capacity) {
        this.items = new Object[capacity];
        this.lastIndex = -1;
        this.size = 0;
    }

    /**
     * Nulls the used slots but keeps the current array length, so capacity never shrinks.
     */
    public final void clear() {
        for(int i = 0; i < this.size; ++i) {
            this.items[i] = null;
        }

        this.lastIndex = -1;
        this.size = 0;
    }

    /**
     * index must be below size; later items move down by one.
     */
    public final void removeAt(int index) {
        this.items[index] = null;

        for(int i = index; i < this.size - 1; ++i) {
            this.items[i] = this.items[i + 1];
        }

        this.items[this.lastIndex] = null;
        --this.lastIndex;
        --this.size;
    }

    public final void swap(int first, int second) {
        Object tmp = this.items[first];
        this.items[first] = this.items[second];
        this.items[second] = tmp;
    }

    /**
     * index may range from 0 to size, and items from index on move up one place; for example,
     * inserting x at 1 into [a, b] gives [a, x, b].
     */
    public final void insert(int index, Object item) {
        ++this.lastIndex;
        ++this.size;
        if (this.lastIndex >= this.items.length) {
            this.grow();
        }

        for(int i = this.lastIndex; i > index; --i) {
            this.items[i] = this.items[i - 1];
        }

        this.items[index] = item;
    }

    public final void add(Object item) {
        ++this.lastIndex;
        ++this.size;
        if (this.lastIndex >= this.items.length) {
            this.grow();
        }

        this.items[this.lastIndex] = item;
    }

    public final void addAll(ObjectList other) {
        for(int i = 0; i < other.size; ++i) {
            this.add(other.items[i]);
        }

    }

    public final int size() {
        return this.size;
    }

    /**
     * Compares by identity, not equals, and returns -1 when the item is absent.
     */
    public final int indexOf(Object item) {
        int index = 0;

        while(true) {
            if (index < this.size) {
                if (item != this.items[index]) {
                    ++index;
                    continue;
                }
            } else {
                index = -1;
            }

            return index;
        }
    }

    public final Object get(int index) {
        return this.items[index];
    }

    /**
     * Overwrites a slot without changing size or lastIndex.
     */
    public final void set(int index, Object item) {
        this.items[index] = item;
    }
}
