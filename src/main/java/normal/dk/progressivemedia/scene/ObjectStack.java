/*
 * Keeps a growable LIFO of objects in an array, with top as the index of the last pushed item and
 * -1 when empty.
 */
package normal.dk.progressivemedia.scene;

public final class ObjectStack
{
	private Object[] items;
	private int      top;

	static int INITIAL_CAPACITY = 32;
	static int GROWTH_STEP      = 32;

	public ObjectStack()
	{
		this.items = new Object[ INITIAL_CAPACITY ];
		this.top   = -1;
	}

	public final Object peek()
	{
		if ( this.top == -1 )
		{
			return ( Object ) null;
		}

		return this.items[ this.top ];
	}

	public final Object get( int index )
	{
		return this.items[ index ];
	}

	public final void push( Object item )
	{
		this.top++;

		if ( this.top >= this.items.length )
		{
			// The 33rd push finds top 32 at capacity 32 and grows the array to 64.
			Object[] newArr = new Object[ this.items.length + GROWTH_STEP ];
			for ( int i = 0; i < this.items.length; i++ )
			{
				newArr[ i ] = this.items[ i ];
				this.items[ i ] = null;
			}

			this.items = newArr;
		}

		this.items[ this.top ] = item;
	}

	public final Object bottom()
	{
		return this.items[ 0 ];
	}

	public final void pop()
	{
		// Clears the slot so the stack drops its reference; calling this when empty indexes -1 and
		// throws.
		this.items[ this.top-- ] = null;
	}

	public final int size()
	{
		return this.top + 1;
	}
}
