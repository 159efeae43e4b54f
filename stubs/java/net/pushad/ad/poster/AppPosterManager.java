/*
 * Stand-in for the push-ad SDK's net.pushad.ad.poster.AppPosterManager (outside code, not in this
 * repository): only the constructor that PMActivity calls. The real one fetches ads from its
 * network and posts them as notifications; ads are a host here, with no network, so it posts none.
 */
package net.pushad.ad.poster;

import android.content.Context;

public class AppPosterManager
{
	public AppPosterManager(Context context)
	{
	}
}
