package normal.dk.progressivemedia.cache;

import dk.torlatro.android.PMActivity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;

import normal.dk.progressivemedia.util.EmptyTask;

/**
 * Tracks open streams into the asset bundle by key; the fixed-size table allows at most
 * MAX_LOADED_FILES entries at once, and each key is looked up by a linear scan.
 */
public final class StreamCache
{
    /** The maximum number of files open at the same time. */
    private final static int MAX_LOADED_FILES=50;
    private static CacheEntry[] entries=new CacheEntry[MAX_LOADED_FILES];

    // The last key passed to open.
    private static short lastKey=-1;

    /**
     * Get a position in the file that can be read from. 
     * 
     * @param key A key that identifies the bundle.
     * @return The key of the bundle or 0 if it was not found or could not be opened.
     * */
    public static short open(short key)
    {
        // The entry is created before the table is checked, so when all slots are taken it is
        // dropped silently and the key is still returned if the asset opens, but later reads on
        // that key find nothing.
        CacheEntry cur=new CacheEntry();

        cur.key=key;

        // Insert it to a free position:
        try{
            for(int i=0;i< entries.length;i++)
                if(entries[i]==null)
                {
                    entries[i]=cur;
                    break;
                }
        }catch(Exception e)
        {
            return 0;
        }

        // Recorded before the index lookup, so it changes even when the key turns out to be
        // unknown.
        lastKey=key;

        // Called while a task is being listened to:
        if(BundleReader.listening)
            EmptyTask.init();

        // Get the position of the file:
        int index=BundleReader.indexOf(key);
        // An unknown key leaves the new entry in the table with no stream; close(key) removes it.
        if(index==-1)
            return 0;

        cur.length=BundleReader.sizes[index];

        try{
            // Seek to the file.
            if (cur.stream!=null)
            	close(lastKey);

            // fileIds are stored as signed bytes, so the mask maps them to 0..255 for the file
            // name; id -1 opens "255.bfc".
            String file=(BundleReader.fileIds[index]&0xff)+".bfc";
            cur.stream=new DataInputStream(new BufferedInputStream(PMActivity.instance.openReadAsset(file),8*1024));

            int skipLen=BundleReader.offsets[index];

            // InputStream.skip may skip fewer bytes than asked, so it loops until the offset is
            // reached.
            while (skipLen > 0) 
                skipLen -= cur.stream.skip(skipLen);

            // Remember the file and the read position:
            cur.fileNumber=(BundleReader.fileIds[index]);
            cur.position=BundleReader.offsets[index];

        }catch(Exception e)
        {
            return 0;
        }

        return key;
    }

    /** Read a float from a key.
     * @param key The key of the bundle to open.
     * @return The float value read. Returns NaN if the key is not open or the value was not found.
     * */
    public static float readFloat(short key)
    {
        CacheEntry current=find(key);

        if(current==null)
            return Float.NaN;

        // The position advances even when the read then fails.
        current.position+=4;

        try{
            return Float.intBitsToFloat(current.stream.readInt());
        }catch(Exception ex)
        {
            return Float.NaN;
        }
    }

    /**
     * Read a single 16 bit value from a key.
     * 
     * @param key The key of the bundle to open
     * @return The short value read. Returns -1 if the key is not open.
     */
    public static int readShort(short key)
    {
        CacheEntry current=find(key);
        if(current==null)
            return -1;

        current.position+=2;

        try{
            return current.stream.readShort();
        }catch(Exception ex)
        {
            return -1;
        }
    }

    /**
     * Close the stream identified by the key.
     * @param key The key of the bundle to open
     */
    public static void close(short key)
    {
        // Find the entry and remove it:
        CacheEntry current=find(key);

        if(current==null)
            return;

        try{
            // Close errors are ignored; the entry is removed either way.
            current.stream.close();
        }catch(Exception e){}
        current.stream=null;

        for(int i=0;i<entries.length;i++)
            if (entries[i]!=null && entries[i]==current)
            {
                entries[i]=null;
                break;
            }
    }

    /**
     * Returns the first entry with the key, so duplicate opens of one key share the oldest entry.
     */
    private static CacheEntry find(short key)
    {
        for(int i=0;i<entries.length;i++)
            if(entries[i]!=null && entries[i].key==key)
                return entries[i];
        return null;
    }
}
