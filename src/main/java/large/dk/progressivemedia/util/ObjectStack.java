/*
 * Stores pushed objects in an array that grows by growthStep slots when full; top and count always
 * advance together.
 */
package large.dk.progressivemedia.util;

public final class ObjectStack {
	
	static int initialCapacity = 8;
	static int growthStep = 8;
	
	private Object[] items = new Object[initialCapacity];
	private int top = -1;
	private int count = 0;
	
	public final int size() {
		return count;
	}
	
	public final Object get(int i) {
		return items[i];
	}
	
	public final void push(Object o) {
		top++;
		count++;
		// With the default sizes, the ninth push makes top 8 and grows the array from 8 to 16
		// slots.
		if(top >= items.length) {
			Object[] itemsCopy = new Object[items.length + growthStep];
			for(int i = 0; i < items.length; i++) {
				itemsCopy[i] = items[i];
				items[i] = null;
			}
			items = itemsCopy;
		}
		items[top] = o;
	}
	
}
