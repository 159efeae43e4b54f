/*
 * Holds the MIME type strings that callers can pass as a POST content type; the static block sets
 * them, and since they are not final they stay reassignable.
 */
package xlarge.dk.progressivemedia.http;

public final class ContentTypes
{
	public static String contentTypeForm;
	public static String contentTypeXml;
	public static String contentTypeSoap;
	public static String contentTypePlain;
	public static String contentTypeJson;

	static {
		ContentTypes.contentTypeForm = "application/x-www-form-urlencoded";
		ContentTypes.contentTypeXml = "text/xml";
		ContentTypes.contentTypeSoap = "application/soap+xml";
		ContentTypes.contentTypePlain = "text/plain";
		ContentTypes.contentTypeJson = "application/json";
	}
}
