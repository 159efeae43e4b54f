/*
 * Wraps the AppClient given to its constructor; FacebookSession builds one.
 */
package normal.dk.progressivemedia.profile.client;

public final class Client {
    AppClient client;

    public Client(AppClient appClient) {
        this.client = appClient;
    }
}
