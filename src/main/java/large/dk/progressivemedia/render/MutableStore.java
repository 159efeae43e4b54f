/*
 * Keeps the encoded bytes of mutable textures keyed by texture index, in an app-private file named
 * PMMutable plus the index, with a singly linked list starting at head as the in-memory fallback.
 * TextureManager.storeImage writes the file and calls storeMutable only when that write throws.
 * loadMutable reads the file when it is listed and otherwise searches the list. deleteMutable
 * touches the list only when no file was deleted.
 */
package large.dk.progressivemedia.render;

import dk.torlatro.android.PMActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class MutableStore {

	static StoreNode head;
	
	/**
	 * Replaces the bytes of an existing node with this key, or else pushes a new node at head;
	 * since this is the only insertion, each key appears at most once.
	 */
	static void storeMutable( int imageIndex, byte[] content ) {
		for ( StoreNode node = head; node != null; node = node.next ) {
			if ( node.key == imageIndex ) {
				node.data = content;
				return;
			}
		}
		
		StoreNode node = new StoreNode();
		node.key = imageIndex;
		node.data = content;
		node.next = head;
		head = node;
	}
	
	public static byte[] loadMutable( int imageIndex ) {
		byte[] content = null;
		
		String fileName = "PMMutable" + imageIndex;
		String[] fileList = PMActivity.instance.fileList();
		
		InputStream is = null;

		for ( String s : fileList ) {
			if ( s.equals(fileName)) {
				try {
					final int BUFFER = 64 * 1024;
					byte[] tempBuffer = new byte[BUFFER];
					ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFFER);
					is = PMActivity.instance.openFileInput(fileName);
					int readed = 0;
					// Reads 64 KB blocks until read returns 0 or less; an exception while opening
					// or reading leaves content null, so the list lookup below decides.
					while ( (readed = is.read(tempBuffer, 0, BUFFER)) > 0 )
						baos.write(tempBuffer, 0, readed);
					content = baos.toByteArray();
				} catch ( Exception ex ) {
				} finally {
					if ( is != null ) {
						try {
							is.close();
						} catch ( Exception e ) {}
					}
				}
			}
		}
		
		// fall back to the in-memory copy when no file could be read
		if ( content == null ) {
			content = findMutable( imageIndex );
		}
		
		return content;
	}

	public static void deleteMutable(int imageIndex) {
		String fileName = "PMMutable" + imageIndex;
		if ( !PMActivity.instance.deleteFile(fileName) )
			removeMutable( imageIndex );
	}
	
	private static byte[] findMutable( int imageIndex ) {
		for ( StoreNode node = head; node != null; node = node.next ) {
			if ( node.key == imageIndex )
				return node.data;
		}
		return null;
	}
	
	/**
	 * The head is handled apart because the loop inspects node.next, unlinking a match by pointing
	 * its predecessor past it.
	 */
	private final static void removeMutable( int imageIndex ) {
		if ( head == null )
			return;
		else if ( head.key == imageIndex )
			head = head.next;
		else
			for ( StoreNode node = head; node.next != null; node = node.next )
				if ( node.next.key == imageIndex ) {
					node.next = node.next.next;
					return;
				}
	}
	
}
