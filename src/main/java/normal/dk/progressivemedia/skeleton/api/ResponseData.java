/*
 * Holder pairing a response text with its integer code.
 */
package normal.dk.progressivemedia.skeleton.api;

public final class ResponseData
{
    public String text;
    public int code;
}
