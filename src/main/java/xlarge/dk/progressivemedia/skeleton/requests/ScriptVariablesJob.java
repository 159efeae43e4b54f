/*
 * Posts an empty plain-text body to "scriptvariables/<scriptId>/themeuser/" under the session's
 * base URL. An HTTP failure is copied into the caller's task. Otherwise applyErrorDefault gets
 * first look at the reply, and the task always ends succeeded.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;

public final class ScriptVariablesJob implements TaskBody {

    private ParkService session;
    public String scriptId;

    public ScriptVariablesJob(ParkService session, String scriptId) {
        this.session = session;
        this.scriptId = scriptId;
    }

    @Override
    public final void execute(PendingRequest request) {
        // The pending request must be an AsyncTask2, or this cast throws ClassCastException.
        AsyncTask2 request2 = (AsyncTask2)request;
        String s = "scriptvariables/" + scriptId + "/themeuser/";
        String url = session.baseUrl + s;
        AsyncTask2 httpRequest = HttpRequests.postString(url, "", ContentTypes.contentTypePlain, session.sessionParams);
        httpRequest.dispatch();
        // Transport failures keep their own code and message, and the reply is not examined.
        if (!httpRequest.isSucceeded())
        {
            request2.finish(httpRequest.getResultCode(), httpRequest.getMessage());
            return;
        }
        String response = httpRequest.text;
        // The raw reply is stored as the task's text only when applyErrorDefault returns false.
        if (!session.applyErrorDefault(response, request2))
        {
            request2.text = response;
        }
        request2.succeed();
    }
}
