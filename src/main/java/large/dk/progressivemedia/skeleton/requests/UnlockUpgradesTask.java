/*
 * Asks the server to unlock upgrades for the theme user with an empty POST, and completes the
 * given StringResult with the reply or a formatted error line.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;
import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;

public final class UnlockUpgradesTask implements ResultListener {

    private MayhemClient client;
    public String label;

    public UnlockUpgradesTask(MayhemClient client, String label) {
        this.client = client;
        this.label = label;
    }

    @Override
    public final void onComplete(HttpResult result) {
        StringResult strResult = (StringResult) result;

        StringResult r = HttpClient.postString(client.baseUrl + "unlock/upgrades/themeuser/", "",
                ContentTypes.textPlain, client.clientParams);
        r.dispatch();


        // Only an unsuccessful HTTP call reaches fail; a server error element still completes the
        // result, so callers have to inspect text to tell success from error.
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
