/*
 * Static entry point for profile syncing. createRequest looks up an item in the current profile
 * and returns an HttpResult whose callback is a SyncTask over all sources. That task later calls
 * saveProfiles. profile and session must be set before most calls, or they fail on null.
 */
package large.dk.progressivemedia.engine.social;

import large.dk.progressivemedia.tasks.HttpResult;

/**
 * Requires profile and session to be set before use.
 */
public final class SocialManager {

	private static Profile profile;
	private static ProfileStore store = new ProfileStore();
	
	public static AuthSession session;
	private static ProfileMarker[] markers = new ProfileMarker[0];
	public static ProfileSource[] sources = new ProfileSource[0];
	private static Profile[] profiles = new Profile[0];
	
	private static boolean loaded = false;
	
	public static HttpResult createRequest(String name, long time) {
		
		// The item may be null when no name matches; SyncTask then completes at once without
		// sending anything.
		ProfileItem item = profile.findItem(name);
		
		HttpResult result = new HttpResult();
		result.setCallback(new SyncTask(sources, item, time));
		
		return result;
	}
	
	public static ProfileItem findItem(String name) {
		return profile.findItem(name);
	}

	public static boolean isLoggedIn() {
		// A null profile short-circuits the check, so session is only touched once a profile
		// exists.
		return profile != null && session.isLoggedIn();
	}

	public static String getProfileName() {
		return profile.getName();
	}

	/**
	 * Returns the first non-null token from a logged-in source, in array order. For example, if
	 * source 0 is logged out and source 1 has the token "abc", the result is "abc". If no source
	 * qualifies, the result is the empty string.
	 */
	public static String getAccessToken() {
		for (int i = 0; i < sources.length; i++) {
			if (!sources[i].session.isLoggedIn()) continue;
			String token = sources[i].session.getAccessToken();
			if (token != null) {
				return token;
			}
		}
		return "";
	}

	public static void saveProfiles() {
		store.save(profiles);
	}
	
}
