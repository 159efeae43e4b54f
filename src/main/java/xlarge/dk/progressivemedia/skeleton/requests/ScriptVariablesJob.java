package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.core.task.AsyncHttpRequest;
import xlarge.dk.progressivemedia.core.task.PendingRequest;
import xlarge.dk.progressivemedia.core.task.TaskBody;

/**
 * Posts an empty body to the script-variables endpoint for scriptId, under the session's theme
 * user.
 */
public final class ScriptVariablesJob implements TaskBody {

    private ParkService session;
    public String scriptId;

    public ScriptVariablesJob(ParkService session, String scriptId) {
        this.session = session;
        this.scriptId = scriptId;
    }

    @Override
    public final void execute(PendingRequest request) {
        AsyncHttpRequest request2 = (AsyncHttpRequest)request;
        // scriptId is put into the path unescaped, so it must be a plain path segment.
        String s = "scriptvariables/" + scriptId + "/themeuser/";
        String url = session.baseUrl + s;
        AsyncHttpRequest httpRequest = HttpRequests.postString(url, "", ContentTypes.contentTypePlain, session.sessionParams);
        httpRequest.perform();
        // Transport errors end the request through setError, with no finish call.
        if (!httpRequest.isOk())
        {
            request2.setError(httpRequest.getErrorCode(), httpRequest.getErrorMessage());
            return;
        }
        String response = httpRequest.result;
        // Only an error-free reply is stored as the result.
        if (!session.applyErrorDefault(response, request2))
        {
            request2.result = response;
        }
        request2.finish();
    }
}
