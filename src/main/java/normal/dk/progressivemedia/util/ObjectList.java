/*
 * Append-only list that keeps its objects in an array growing by a fixed step. lastIndex and count
 * advance together on each add.
 */
package normal.dk.progressivemedia.util;

public final class ObjectList
{

    public ObjectList()
    {
        items = new Object[initialCapacity];
        lastIndex = -1;
        count = 0;
    }

    public final int size()
    {
        return count;
    }

    public final Object get(int i)
    {
        // The index is checked only against the array length, so indices from count up to the
        // capacity return null.
        return items[i];
    }

    public final void add(Object obj)
    {
        lastIndex++;
        count++;
        // With capacity 8, the ninth add sets lastIndex to 8 and copies the items into a 16-slot
        // array.
        if(lastIndex >= items.length)
        {
            Object newItems[] = new Object[items.length + growthSize];
            for(int i = 0; i < items.length; i++)
            {
                newItems[i] = items[i];
                items[i] = null;
            }

            items = newItems;
        }
        items[lastIndex] = obj;
    }

    static int initialCapacity = 8;
    static int growthSize;
    private Object items[];
    private int lastIndex;
    private int count;

    static 
    {
        // Static initializers run in order, so initialCapacity is already 8 here.
        growthSize = initialCapacity;
    }
}
