/*
 * Holds MIME type strings for the Content-Type header of HTTP requests. The fields are public and
 * not final, so any code can reassign them.
 */
package normal.dk.progressivemedia.http;

public final class ContentTypes
{

    public ContentTypes()
    {
    }

    public static String formContentType = "application/x-www-form-urlencoded";
    public static String xmlContentType = "text/xml";
    public static String soapContentType = "application/soap+xml";
    public static String plainTextContentType = "text/plain";
    public static String jsonContentType = "application/json";

}
