/*
 * Posts an empty body to the script-variables path of one script for the theme user and reports
 * the reply through the StringResult passed to onComplete.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;
import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;

public final class ScriptVariablesTask implements ResultListener {

    private MayhemClient client;
    public String scriptId;

    public ScriptVariablesTask(MayhemClient client, String scriptId) {
        this.client = client;
        this.scriptId = scriptId;
    }

    @Override
    public final void onComplete(HttpResult result) {
        StringResult strResult = (StringResult) result;

        // e.g. scriptId "7" gives "scriptvariables/7/themeuser/".
        String url = "scriptvariables/" + scriptId + "/themeuser/";
        
        StringResult r = HttpClient.postString(client.baseUrl + url, "", ContentTypes.textPlain,
                client.clientParams);
        r.dispatch();




        // Transport failure fails the result; otherwise applyError decides whether text holds the
        // raw response or the error line, and the result completes either way.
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
