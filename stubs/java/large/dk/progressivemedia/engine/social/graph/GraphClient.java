/*
 * Stand-in for the social sign-in client (outside code, not in this repository) that the large
 * copy keeps under this name: only the members the copy calls. There is no social network here;
 * no sign-in is ever started, so an activity result has nothing to complete.
 */
package large.dk.progressivemedia.engine.social.graph;

import android.content.Intent;

public class GraphClient
{
	public GraphClient(String appId)
	{
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
}
