/*
 * Forwards replacement image bytes for a frame to TextureManager.replaceFrameData.
 */
package normal.dk.progressivemedia.font;

public final class TextureUploader {
    public static void replaceFrame(int frameIndex, byte[] data) {
        TextureManager.replaceFrameData(frameIndex, data, true);
    }
}
