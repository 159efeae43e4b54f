/*
 * A plain data holder with public fields only and no methods or checks, so any field may be null
 * and version is 0 until set.
 */
package normal.dk.progressivemedia.skeleton.model;

/**
 * One dynamic image as ImageUpdater reads it from an ImageData element: the image comes either
 * inline as Base64 text in imageData or as a download address in imageLink; version is the
 * server's timestamp of the image.
 */
public final class ImageInfo {
    public String imageId;
    public String imageName;
    public String locale;
    public String device;
    public String imageData;
    public String imageLink;
    public long version;
}
