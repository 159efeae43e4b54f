package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;
import large.dk.progressivemedia.engine.tasks.HttpResult;
import large.dk.progressivemedia.engine.tasks.ResultListener;
import large.dk.progressivemedia.engine.tasks.StringResult;

/**
 * Listener that posts a request for one script's variables.
 */
public final class ScriptVariablesTask implements ResultListener {

    private MayhemClient client;
    public String scriptId;

    public ScriptVariablesTask(MayhemClient client, String scriptId) {
        this.client = client;
        this.scriptId = scriptId;
    }

    @Override
    public final void execute(HttpResult result) {
        StringResult strResult = (StringResult) result;

        // The script id goes into the path unencoded; a null id gives
        // "scriptvariables/null/themeuser/".
        String url = "scriptvariables/" + scriptId + "/themeuser/";
        
        StringResult r = HttpClient.postString(client.baseUrl + url, "", ContentTypes.textPlain,
                client.clientParams);
        // Waits for the post to finish.
        r.await();




        if (!r.isSuccess()) {
            strResult.fail(r.getErrorCode(), r.getErrorMessage());
        } else {
            String response = r.value;
            // Any error element replaces the response with the formatted error.
            if (!client.applyError(response, strResult)) {
                strResult.value = response;
            }

            // Completes on both server error and success; only transport failures call fail.
            strResult.complete();

        }

    }

}
