/*
 * Static registry of profiles, an active profile, credentials and service bindings. Setting
 * lookups and update tasks go through the active profile. Tokens come from the first signed-in
 * binding that has one. save() hands the whole profile array to one shared writer.
 */
package xlarge.dk.progressivemedia.profile;

import xlarge.dk.progressivemedia.lib.task.PendingRequest;

//--------------------------------------------------------------------------------------------
/**
 * Static access to the active profile and its service bindings.
 *
 */
public final class ProfileManager  {

    public static Credentials credentials;
    /**
     * Starts empty, so getToken returns "" and update tasks create no provider requests until
     * bindings are assigned.
     */
    public static Binding bindings[] = new Binding[0];

    private static Marker markers[] = new Marker[0];
    private static Profile profiles[] = new Profile[0];

    private static Profile activeProfile;

    private static boolean loaded = false;
    /**
     * One writer is shared by every save. Its save method is synchronized, so saves from
     * concurrent update tasks run one at a time.
     */
    private static ProfileWriter writer = new ProfileWriter();

    public static PendingRequest createTask (final String key, final long val)  {

        // The active profile must be set. If the key is unknown, findSetting yields null, and
        // UpdateTask reads fields of that setting when it executes.
        final Setting setting = activeProfile.findSetting(key);
        final PendingRequest task = new PendingRequest();
        task.setExecutor(new UpdateTask(bindings, setting, val));
        return task;
    }

    // -----------------------------------------------------------------------------------

    public static Setting findSetting (final String key)  {

        return activeProfile.findSetting(key);
    }

    // -----------------------------------------------------------------------------------

    public static boolean isReady ()  {

        // credentials is only dereferenced when a profile is active, but then it must be non-null.
        return (activeProfile != null) && credentials.isSignedIn();
    }

    // -----------------------------------------------------------------------------------

    public static String getActiveProfileName ()  {

        return activeProfile.getName();
    }

    // -----------------------------------------------------------------------------------

    public static String getToken ()  {

        // Bindings are scanned in array order. A signed-in binding with a null token is skipped,
        // and the next one is tried.
        for (int i = 0 ; i < bindings.length ; ++i)
            if (bindings[i].credentials.isSignedIn())  {
                final String token = bindings[i].credentials.getToken();
                if (token != null)
                    return token;
            }

        return "";
    }

    public static void save () {
        // Writes the profiles array, not just the active profile. With the initial empty array,
        // only a zero profile count is written.
        writer.save(profiles);
    }
}
