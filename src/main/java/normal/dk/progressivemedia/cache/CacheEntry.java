package normal.dk.progressivemedia.cache;

import java.io.DataInputStream;

/** A simple cache entry for keeping the read positions in memory */
final class CacheEntry
{
/** The key of the cache entry.  */
	public short key;
	
	/** The length of the bundle.  */
	public int length;
	
	/** The stream associated with the position.  */
	public DataInputStream stream=null;
	
    /** The limit of the read.  */
	public int limit=-1;

	/** The current position.  */
	public int position=-1;
	
    /** The current file number.  */
	public int fileNumber=-1;
}
