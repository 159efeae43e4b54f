/*
 * Stand-in for the social sign-in client (outside code, not in this repository) that the normal
 * copy keeps under this name: only the members the copy calls. There is no social network here;
 * no sign-in is ever started, so an activity result has nothing to complete.
 */
package normal.dk.progressivemedia.profile.client;

import android.content.Intent;

public class AppClient
{
	public AppClient(String appId)
	{
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
}
