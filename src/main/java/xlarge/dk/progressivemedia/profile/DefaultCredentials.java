/*
 * Creates a state store, an app config and a session holder wrapping that config, all at
 * construction. Sign-in status comes from whether a session string is present, and the token is
 * returned as held.
 */
package xlarge.dk.progressivemedia.profile;

import xlarge.dk.progressivemedia.lib.task.StateStore;
import xlarge.dk.progressivemedia.profile.session.AppConfig;
import xlarge.dk.progressivemedia.profile.session.SessionHolder;

/**
 * Default credentials holding a token and a session.
 *
 */
public final class DefaultCredentials implements Credentials {
    private String token;
    private String session;
    public StateStore store;
    public AppConfig appConfig;
    public SessionHolder sessionHolder;

    public DefaultCredentials ()  {
        store = new StateStore();
        appConfig = new AppConfig("YOUR_APP_ID");
        sessionHolder = new SessionHolder(appConfig);
    }

    @Override
    public final boolean isSignedIn() {
        // session and token are private and are not assigned anywhere in this class. A new
        // instance therefore reports signed out and a null token.
        return session != null;
    }

    @Override
    public final String getToken() {
        return token;
    }
}
