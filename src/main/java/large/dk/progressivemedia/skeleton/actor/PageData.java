/*
 * Loads one resource record by id: seeks to it, reads an int count and then that many ints into
 * pages, and resets the shared reader afterwards.
 */
package large.dk.progressivemedia.skeleton.actor;

import large.dk.progressivemedia.cache.ResourceReader;

public final class PageData
{
    public short pageId;
    public int[] pages;

    public PageData(short id)
    {
        load(id);
    }

    private void load(short id)
    {
        pageId = id;
        ResourceReader.seek(id);
        int count = ResourceReader.readInt();
        pages = new int[count];

        for (int i = 0; i < count; ++i)
        {
            pages[i] = ResourceReader.readInt();
        }

        ResourceReader.reset();
    }
}
