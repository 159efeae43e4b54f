/*
 * Two static flags that GlState.init fills from the GL extension string.
 */
package normal.dk.progressivemedia.font;

public final class RenderCaps
{
    public static boolean framebufferObjectSupported;
    public static boolean discardFramebufferSupported;
}
