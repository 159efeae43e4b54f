/*
 * Public mutable record with no logic, filled field by field by its reader; any field the reader
 * does not set stays null, or 0 for version.
 */
package large.dk.progressivemedia.skeleton.requests;

/**
 * One dynamic image as ImageUpdater reads it from an ImageData element: the image either comes
 * inline as Base64 text in imageData or as a download address in imageLink; version is the
 * server's timestamp of the image.
 */
public final class DynamicImageInfo {
    public String imageId;
    public String imageName;
    public String locale;
    public String device;
    public String imageData;
    public String imageLink;
    public long version;
}
