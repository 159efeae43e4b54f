package xlarge.dk.progressivemedia.gfx;

import dk.torlatro.android.PMActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Keeps the encoded image data of mutable textures, on disk or in memory,
 * so that a texture can be disposed safely and later restored to the same content.
 */
public final class MutableTextureStore {
	/**
	 * Singly linked list of in-memory copies, one node per slot id, used only when writing the
	 * file failed.
	 */
	static Node head;
	
	static void storeMutable(int id, byte[] rgb8888)
	{
		// An existing node for the id is updated in place, so each id appears at most once.
		for (Node i=head; i!=null; i=i.next)
		{
			if (i.id == id)
			{
				i.data = rgb8888;
				return;
			}
		}
		
		// Create a new mutable texture cache item
		Node newnode = new Node();
		newnode.id = id; 
		newnode.data = rgb8888;
		newnode.next = head;
		head = newnode;
	}
	
	
	public static byte[] loadMutable(int id)
	{
		byte[] newdata = null;
		// Check if the file has been created
		String fname = "PMMutable"+id;
		boolean saved = false;
        // The file is looked up in the app's file list because a missing file should fall back to
        // memory, not throw.
        for (String s:PMActivity.instance.fileList())
        {
            if (s.equals(fname)) saved = true;
        }
        if (saved)
        {
            InputStream is = null;
            try
            {
                final int BLOCK_BUFFER_SIZE = 65536;
                byte[] blockBuffer = new byte[BLOCK_BUFFER_SIZE];
                ByteArrayOutputStream boas = new ByteArrayOutputStream(BLOCK_BUFFER_SIZE);
                int read;
                is = PMActivity.instance.openFileInput(fname);
                // Reads the whole file in 64 KiB blocks until end of stream.
                while ((read = is.read(blockBuffer,0,BLOCK_BUFFER_SIZE)) > 0)
                {
                    boas.write(blockBuffer, 0, read);
                }
                newdata = boas.toByteArray();
            } catch (Exception e) {
            } finally {
                if (is != null) try { is.close(); } catch (Exception e) {}
            }
        }        

        return newdata != null ? newdata : findInMemory(id);
    }

	
	public static void deleteMutable(int id)
	{
        String fname = "PMMutable"+id;
        // The memory copy is removed only when no file was deleted, because storeMutable keeps one
        // only after the file write failed.
        if (!PMActivity.instance.deleteFile(fname)) 
        {
            // No file existed, delete in memory
            removeFromMemory(id);
        }
    }
	
	
	private static byte[] findInMemory(int id)
	{
		byte[] ret = null;
		for (Node i=head; i!=null; i=i.next)
		{
			if (i.id == id) 
			{
				ret = i.data;
				break;
			}
		}
		return ret;
	}
	
	
	private static void removeFromMemory(int id)
	{
		if (head == null) return; 
		
		if (head.id != id)
		{
			// Unlinks just the first match; the loop stops at the tail, so a missing id changes
			// nothing.
			for (Node i=head; i.next!=null; i=i.next)
			{
				if (i.next.id == id) {i.next = i.next.next; break;}
			}
		} else {
			head = head.next;
		}
	}
}
