/*
 * Holds one request header name and value, read by HttpClient and HttpLog.
 */
package large.dk.progressivemedia.http;

public final class HttpHeader {
	
	String name;
	String value;
	
	public HttpHeader(String name, String value) {
		this.name = name;
		this.value = value;
	}

}
