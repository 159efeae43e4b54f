/*
 * Stand-in for the social sign-in client (outside code, not in this repository) that the xlarge
 * copy keeps under this name: only the members the copy calls. There is no social network here;
 * no sign-in is ever started, so an activity result has nothing to complete.
 */
package xlarge.dk.progressivemedia.profile.session;

import android.content.Intent;

/**
 * Ignores the app id and every activity result, because both bodies are empty.
 */
public class AppConfig
{
	public AppConfig(String appId)
	{
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
}
