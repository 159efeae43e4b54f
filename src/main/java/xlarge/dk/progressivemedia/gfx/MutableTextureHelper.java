package xlarge.dk.progressivemedia.gfx;

/**
 * Replaces the content of an image with new encoded bitmap data.
 */
public final class MutableTextureHelper {
	/**
	 * Replaces an image's content with encoded image data; the new content survives slot unload
	 * and reload through MutableTextureStore.
	 */
	public static void setMutable (int imgID, byte[] imgData)
	{
		TextureManager.replaceData(imgID, imgData, true);
	}
}
