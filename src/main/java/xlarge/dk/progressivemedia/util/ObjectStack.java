/*
 * Growable object array that only supports appending and indexed reads; size reports how many
 * items have been pushed.
 */
package xlarge.dk.progressivemedia.util;

public final class ObjectStack
{
	static int initialCapacity;
	static int growthStep;
	private Object[] items;
	private int top;
	private int count;

	static {
		ObjectStack.initialCapacity = 8;
		ObjectStack.growthStep = 8;
	}

	public ObjectStack() {
		this.items = new Object[ObjectStack.initialCapacity];
		this.top = -1;
		this.count = 0;
	}

	public final int size() {
		return this.count;
	}

	public final Object get(final int index) {
		// index is not checked against count, so an index at or above size but below the array
		// length returns null.
		return this.items[index];
	}

	public final void push(final Object newItem) {
		++this.top;
		++this.count;
		// The array grows by growthStep slots, so the ninth push turns 8 slots into 16.
		if (this.top >= this.items.length) {
			final Object[] newArray = new Object[this.items.length + ObjectStack.growthStep];
			for (int i = 0; i < this.items.length; ++i) {
				newArray[i] = this.items[i];
				this.items[i] = null;
			}
			this.items = newArray;
		}
		this.items[this.top] = newItem;
	}
}
