/*
 * Throwable for Graph errors carrying a numeric code and detail string besides the message.
 */
package large.dk.progressivemedia.engine.social.graph;

public final class GraphApiException extends Throwable {

	private int code;
	private String detail;

	public GraphApiException(String message, int errorCode, String errorDetail) {
		super(message);
		this.code = errorCode;
		this.detail = errorDetail;
	}
	
}
