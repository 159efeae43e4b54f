package xlarge.dk.progressivemedia.scene;

/**
 * Growable LIFO stack of Objects. Backed by a plain array that grows by a
 * fixed number of slots when it runs out of room.
 *
 * items[0] is the bottom entry, items[size()-1] is the current top.
 * Starting capacity is 32 and it grows in 32-slot chunks.
 */
public final class ObjectStack
{
	static int initialCapacity = 32;
	static int growStep = 32;
	/**
	 * Slots above top are kept null so popped objects are not retained.
	 */
	private Object[] items = new Object[initialCapacity];

    /**
     * -1 means empty; size() is top + 1.
     */
    private int top = -1;

    public ObjectStack() 
    {
		
	}
    
    public final Object peek() 
    {
    	// Returns null on an empty stack instead of throwing.
    	return top == -1 ? null : items[top];
    }
    
    public final Object get(int index) 
    {
    	return items[index];
    }
    
    public final void push(Object object) 
    {
    	top++;
    	// Grows by growStep slots, so a push onto 32 full slots gives a 64-slot array.
    	if (top >= items.length) 
    	{
    		//expand and fill in elements
    		Object[] old = items;
    		items = new Object[old.length + growStep];    		
    		for (int i = 0; i < old.length; i++)
    		{
    			items[i] = old[i];
    			// Clearing the old array drops its references to the stored objects.
    			old[i] = null;
    		}
    	}
    	items[top] = object;
    }
        
    public final Object bottom() 
    {
    	// No empty check: on an empty stack this returns null, since slot 0 is unset.
    	return items[0];
    }

    
    public final void pop()
    {
    	// No empty check: popping an empty stack indexes -1 and throws
    	// ArrayIndexOutOfBoundsException.
    	items[top--] = null;
    }
    
    public final int size()
    {
    	return top + 1;
    }

    
}
