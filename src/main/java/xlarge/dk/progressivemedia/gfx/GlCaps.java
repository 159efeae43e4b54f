/*
 * Holds two OpenGL ES extension flags, which GlState.init fills from the driver's extension
 * string.
 */
package xlarge.dk.progressivemedia.gfx;

public final class GlCaps {
  public static boolean discardFramebuffer;
  public static boolean framebufferObject;
}
