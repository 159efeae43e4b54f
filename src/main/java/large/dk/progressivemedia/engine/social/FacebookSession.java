/*
 * Session that counts as logged in exactly when a user id is present, and returns its stored
 * access token. It also builds a job queue, a Graph client from an app id, and a Graph context
 * that wraps that same client, all public for other code to use.
 */
package large.dk.progressivemedia.engine.social;

import large.dk.progressivemedia.tasks.JobQueue;
import large.dk.progressivemedia.engine.social.graph.GraphClient;
import large.dk.progressivemedia.engine.social.graph.GraphContext;

public final class FacebookSession implements AuthSession {

	private String accessToken;
	private String userId;
	public JobQueue client = new JobQueue();
	public GraphClient graphClient = new GraphClient("YOUR_FACEBOOK_APP_ID");
	public GraphContext graphContext = new GraphContext(graphClient);
	
	public FacebookSession() {
	}

	@Override
	public final boolean isLoggedIn() {
		return userId != null;
	}

	@Override
	public final String getAccessToken() {
		return accessToken;
	}

}
