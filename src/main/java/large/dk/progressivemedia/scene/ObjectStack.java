/*
 * Array-backed stack of objects with index access, which grows by 32 slots when full.
 */
package large.dk.progressivemedia.scene;

public final class ObjectStack {
    static int initialCapacity = 32;
    static int growStep = initialCapacity;
    private Object[] items;
    private int top;

    public ObjectStack() {
        items = new Object[initialCapacity];
        // -1 means empty, so size is top + 1.
        top = -1;
    }

    public final Object peek() {
        return top == -1 ? null : items[top];
    }

    public final Object get(int i) {
        return items[i];
    }

    public final void push(Object obj) {
        top++;
        // Full: copy into a larger array and clear the old one
        if (top >= items.length) {
            // For example, pushing the 33rd item grows the array from 32 to 64 slots.
            Object[] grown = new Object[items.length + growStep];
            for (int i = 0; i < items.length; i++) {
                grown[i] = items[i];
                items[i] = null;
            }
            items = grown;
        }
        items[top] = obj;
    }

    /**
     * bottom and get do not check size; unused slots read as null.
     */
    public final Object bottom() {
        return items[0];
    }

    /**
     * Clears the slot so the popped object is no longer held; on an empty stack, items[-1] throws.
     */
    public final void pop() {
        items[top--] = null;
    }

    public final int size() {
        return top + 1;
    }
}
