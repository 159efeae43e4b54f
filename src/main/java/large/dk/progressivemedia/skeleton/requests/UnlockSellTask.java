/*
 * Asks the server to unlock selling for the theme user with an empty POST, and completes the given
 * StringResult with the reply or a formatted error line.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;
import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;

public final class UnlockSellTask implements ResultListener {

    private MayhemClient client;

    public UnlockSellTask(MayhemClient client) {
        this.client = client;
    }

    @Override
    public final void onComplete(HttpResult result) {
        StringResult strResult = (StringResult) result;

        StringResult r = HttpClient.postString(client.baseUrl + "unlock/sell/themeuser/", "",
                ContentTypes.textPlain, client.clientParams);
        r.dispatch();

        // A failed call fails the result; a successful one always completes it, with text holding
        // either the error line or the raw reply.
        if (!r.isSuccess()) {
            strResult.fail(r.getCode(), r.getMessage());
        } else {
            String response = r.text;
            if (!client.applyError(response, strResult)) {
                strResult.text = response;
            }

            strResult.complete();

        }

    }

}
