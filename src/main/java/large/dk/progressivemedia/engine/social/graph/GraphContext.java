/*
 * Holds the GraphClient given at construction, for this package.
 */
package large.dk.progressivemedia.engine.social.graph;

public final class GraphContext {

	GraphClient client;
	
	public GraphContext(GraphClient client) {
		this.client = client;
	}
	
}
