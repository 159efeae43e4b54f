/*
 * Starts the game session by posting an empty body to a fixed startgame path under the client's
 * baseUrl. The task then completes with the reply text, or with the formatted error when
 * checkErrorWithOverrides finds one.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;

public final class StartGame implements Completion {
    private MayhemClient client;

    public StartGame(MayhemClient client) {
       this.client = client;
    }

    @Override
    public final void onFinished(Task task) {

        StringResult stringResult = (StringResult)task;

        // The segment between startgame/ and /themeuser/ is a constant, not taken from any field.
        StringResult http = HttpClient.postString(this.client.baseUrl + "startgame/" + "hc2810mc1009/themeuser/", "", ContentTypes.plainTextContentType, this.client.headers);
        http.dispatch();

        if (http.isSucceeded()) {
            String string = http.text;

            // With no overrides passed, every error element in the reply is reported to the
            // caller.
            if (!this.client.checkErrorWithOverrides(string, stringResult, null)) {
                stringResult.text = string;
            }

            stringResult.complete();
        }
        else stringResult.fail(http.getCode(), http.getMessage());

    }
}
