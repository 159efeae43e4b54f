/*
 * Static entry point for profile scores. applyUpdate finds the item in the current profile and
 * returns a Task whose callback runs a ProfileUpdateTask across all handlers. getActiveToken
 * returns the first non-null token of a logged-in handler. saveProfiles writes the profiles array
 * through ProfileStore.
 */
package normal.dk.progressivemedia.profile;

import normal.dk.progressivemedia.tasks.Task;

/**
 * All state is static; profile must be set before any method that uses it is called.
 */
public final class ProfileManager {
    public static Authenticator authenticator;
    private static Profile profile;
    private static ProfileStore store = new ProfileStore();
    private static Stub[] types = new Stub[0];
    public static ProfileSource[] handlers = new ProfileSource[0];
    private static Profile[] profiles = new Profile[0];
    private static boolean initialized = false;

    public static Task applyUpdate(final String itemName, final long score) {
        // An unknown name gives a null item, which ProfileUpdateTask dereferences when it runs.
        ProfileItem item = profile.findItem(itemName);

        Task task = new Task();
        task.setCallback(new ProfileUpdateTask(handlers, item, score));
        return task;
    }

    public static ProfileItem findProfileItem(String itemName) {
        return profile.findItem(itemName);
    }

    public static boolean isReady() {
        // A null profile short-circuits, but once a profile is set, authenticator must be
        // non-null.
        return profile != null && authenticator.isLoggedIn();
    }

    public static String getProfileName() {
        return profile.getName();
    }

    /**
     * Returns the empty string when no logged-in handler has a non-null token, including when
     * there are no handlers.
     */
    public static String getActiveToken() {
        int i = 0;
        while(i < handlers.length) {
            if(handlers[i].authenticator.isLoggedIn()) {
                String token = handlers[i].authenticator.getToken();
                if(token != null) return token;
            }
            i++;
        }
        return "";
    }

    public static void saveProfiles() {
        // Saves the profiles array and not the profile field; with an empty array only a count of
        // 0 is written.
        store.save(profiles);
    }
}
