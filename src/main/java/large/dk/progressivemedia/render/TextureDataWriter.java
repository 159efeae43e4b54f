/*
 * Forwards bytes to TextureManager.storeImage by image index, with clamp set to true.
 */
package large.dk.progressivemedia.render;

public final class TextureDataWriter {
	
	public static void storeData(int imageIndex, byte[] content ) {
		TextureManager.storeImage( imageIndex, content, true );
	}

}
