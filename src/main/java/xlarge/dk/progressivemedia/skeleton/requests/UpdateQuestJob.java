/*
 * Posts an empty body to a quest-update path that carries the update id and three parameters,
 * under the session's base URL. The caller's task ends with the HTTP failure, or it succeeds with
 * the raw reply as text unless applyErrorDefault handles it.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;

public final class UpdateQuestJob implements TaskBody {

    private ParkService session;
    public String updateId;
    public String param1;
    public String param2;
    public String param3;

    public UpdateQuestJob(ParkService session, String updateId, String param1, String param2, String param3) {
        this.session = session;
        this.updateId = updateId;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
    }

    @Override
    public final void execute(PendingRequest request) {
        AsyncTask2 request2 = (AsyncTask2)request;
        // Fields are concatenated as given, e.g. updateId "5" with params "1", "2", "3" gives
        // "update/5/params1/1/params2/2/params3/3/quest/". A null field appears as "null".
        String s = "update/" + updateId + "/params1/" + param1 + "/params2/" + param2 + "/params3/" + param3 + "/quest/";
        s = session.baseUrl + s;
        AsyncTask2 httpRequest = HttpRequests.postString(s, "", ContentTypes.contentTypePlain, session.sessionParams);
        httpRequest.dispatch();
        // A failed call passes its code and message on and skips reading the reply.
        if (!httpRequest.isSucceeded())
        {
            request2.finish(httpRequest.getResultCode(), httpRequest.getMessage());
            return;
        }
        s = httpRequest.text;
        // The reply becomes the task's text only when applyErrorDefault returns false; the task
        // succeeds either way.
        if (!session.applyErrorDefault(s, request2))
        {
            request2.text = s;
        }
        request2.succeed();
    }
}
