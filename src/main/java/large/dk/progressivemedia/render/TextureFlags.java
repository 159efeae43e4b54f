/*
 * Global switches; lowMemory decides whether loadMipmapped calls glGenerateMipmapOES.
 */
package large.dk.progressivemedia.render;

public final class TextureFlags {
	
	public static boolean mipmaps;
	public static boolean lowMemory;
	
}
