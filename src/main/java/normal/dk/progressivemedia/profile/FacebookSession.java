/*
 * Authenticator that counts as logged in exactly when userId is non-null, whatever accessToken
 * holds. getToken can therefore return null while logged in, and ProfileManager.getActiveToken
 * skips such handlers. It also wraps an AppClient in a Client.
 */
package normal.dk.progressivemedia.profile;

import normal.dk.progressivemedia.profile.client.AppClient;
import normal.dk.progressivemedia.profile.client.Client;
import normal.dk.progressivemedia.tasks.TaskQueue;

public final class FacebookSession implements Authenticator {
    private String accessToken;
    private String userId;

    public TaskQueue requestClient = new TaskQueue();

    public AppClient appClient = new AppClient("YOUR_APP_ID");

    public Client client = new Client(this.appClient);

    @Override
    public final boolean isLoggedIn() {
        return this.userId != null;
    }

    @Override
    public final String getToken() {
        return this.accessToken;
    }
}
