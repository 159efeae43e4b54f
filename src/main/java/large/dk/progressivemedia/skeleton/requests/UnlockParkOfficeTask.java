/*
 * Asks the server to unlock the park office for the theme user with an empty POST, and completes
 * the given StringResult with the reply or a formatted error line.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;
import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;

public final class UnlockParkOfficeTask implements ResultListener {

    private MayhemClient client;
    public String label;

    public UnlockParkOfficeTask(MayhemClient client, String label) {
        this.client = client;
        this.label = label;
    }

    @Override
    public final void onComplete(HttpResult result) {
        StringResult strResult = (StringResult) result;

        StringResult r = HttpClient.postString(client.baseUrl + "unlock/parkoffice/themeuser/", "",
                ContentTypes.textPlain, client.clientParams);
        r.dispatch();



        // A failed call fails the result; a successful one always completes it, with text holding
        // the error line when applyError finds one and the raw reply otherwise.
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
