/*
 * Public mutable fields with no behaviour. imageData must be base64-decoded by its reader, and a
 * version of 0 means the tag was absent.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

/**
 * The ImageData element of a dynamic image query, one field per child tag. Tags missing from the
 * response leave their field null (0 for version). imageData is base64 text; version is the
 * server's timestamp of the image.
 */
public final class ImageResponse {
    public String imageId;
    public String imageName;
    public String locale;
    public String device;
    public String imageData;
    public String imageLink;
    public long version;
}
