/*
 * Holds MIME type strings, as for the contentType of HttpClient.postString, in public static
 * fields that are not final.
 */
package large.dk.progressivemedia.http;

public final class ContentTypes {
	
	public static String formUrlEncoded = "application/x-www-form-urlencoded";
	public static String textXml = "text/xml";
	public static String soapXml = "application/soap+xml";
	public static String textPlain = "text/plain";
	public static String applicationJson = "application/json";

}
