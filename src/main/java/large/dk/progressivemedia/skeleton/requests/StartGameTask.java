/*
 * Posts an empty body to a fixed start-game path for the theme user and completes the StringResult
 * with the reply or, when the reply holds an error element, the formatted error.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;
import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;

public final class StartGameTask implements ResultListener {

    private MayhemClient client;

    public StartGameTask(MayhemClient client) {
        this.client = client;
    }

    @Override
    public final void onComplete(HttpResult result) {
        StringResult strResult = (StringResult) result;

        StringResult r = HttpClient.postString(client.baseUrl + "startgame/hc2810mc1009/themeuser/", "",
                ContentTypes.textPlain, client.clientParams);

        r.dispatch();


        // fail is used only when the HTTP call itself does not succeed.
        if (!r.isSuccess()) {
            strResult.fail(r.getCode(), r.getMessage());
            
        } else {
            String response = r.text;

            // With a null ignore list every server error is written to the result, exactly as
            // applyError would do.
            if (!client.applyErrorWithIgnores(response, strResult, null)) {
                strResult.text = response;
            }

            strResult.complete();

        }

    }
    
}
