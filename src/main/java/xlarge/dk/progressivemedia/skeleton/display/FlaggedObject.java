package xlarge.dk.progressivemedia.skeleton.display;

/**
 * Base display object holding per-object ids and a bitfield of flags.
 */
public class FlaggedObject
{
	public int x;
	
	public int y;
	
	public int width;
	
	public int height;
	
	/**
	 * Ids and indices start at -1, meaning none assigned yet.
	 */
	public int spriteId = -1;
	
	public int kind = -1;
	
	public int priority = 255;
	
	/** Bitfield of flags. */
	public int flags = 0;
	
	public int tileX = -1;
	
	public int tileY = -1;
	
	public int spanX = -1;
	
	public int spanY = -1;
	
	public short offsetX = 0;
	
	public short offsetY = 0;
	
	/** Hook for subclasses; does nothing by default. */
	public void update()
	{
	}
	
	/**
	 * Flags are tested by overlap, so with a mask of several bits this is true when any one of
	 * them is set.
	 */
	public final boolean hasFlag(int flag)
	{
		return (flags & flag) != 0;
	}
	
	/** Sets the specified flag bits. */
	public final void addFlag(int flag)
	{
		// Bits are only ever added here; nothing in this class clears a flag once set.
		flags |= flag;
	}
}
