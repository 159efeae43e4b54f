/*
 * Name and value pair that the listeners set on the connection as a request property.
 */
package xlarge.dk.progressivemedia.http;

public final class HttpHeader
{
	String name;
	String value;

	public HttpHeader(final String name, final String value) {
		this.name = name;
		this.value = value;
	}
}
