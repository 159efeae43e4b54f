/*
 * Posts an empty body to the micro-actions unlock path for the theme user, then completes the
 * given StringResult with the server's reply or a formatted error line.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;
import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;

public final class UnlockMicroActionsTask implements ResultListener {

    private MayhemClient client;
    public String label;

    public UnlockMicroActionsTask(MayhemClient client, String label) {
        this.client = client;
        this.label = label;
    }

    @Override
    public final void onComplete(HttpResult result) {
        StringResult strResult = (StringResult) result;

        StringResult r = HttpClient.postString(client.baseUrl + "unlock/microactions/themeuser/", "",
                ContentTypes.textPlain, client.clientParams);
        r.dispatch();
        // HTTP failure fails the result; otherwise applyError puts either the error line or
        // nothing into text, the raw response fills it in the second case, and complete runs in
        // both.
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
