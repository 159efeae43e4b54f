/*
 * Throwable for Graph failures, built from a message alone.
 */
package large.dk.progressivemedia.engine.social.graph;

public final class GraphFailure extends Throwable {

	private int errorCode = 0;
	
	public GraphFailure(String message) {
		super(message);
	}
	
}
