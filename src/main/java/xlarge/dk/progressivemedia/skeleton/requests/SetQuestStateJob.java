/*
 * Sets a quest's state by posting an empty body to "setstate/<questId>/to/<state>/quest/" under
 * the session's base URL. The caller's task receives either the HTTP failure or a success,
 * carrying the raw reply as text unless applyErrorDefault handles it.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;

public final class SetQuestStateJob implements TaskBody {

    private ParkService session;
    public String questId;
    public String state;

    public SetQuestStateJob(ParkService session, String questId, String state) {
        this.session = session;
        this.questId = questId;
        this.state = state;
    }

    @Override
    public final void execute(PendingRequest request) {
        AsyncTask2 asynchttprequest = (AsyncTask2)request;
        // questId and state are inserted as given; a null field becomes the text "null" through
        // string concatenation.
        String s = "setstate/" + questId + "/to/" + state + "/quest/";
        // s holds the full URL here and is reused for the reply text below.
        s = session.baseUrl + s;
        AsyncTask2 httpRequest = HttpRequests.postString(s, "", ContentTypes.contentTypePlain, session.sessionParams);
        httpRequest.dispatch();
        if (!httpRequest.isSucceeded())
        {
            asynchttprequest.finish(httpRequest.getResultCode(), httpRequest.getMessage());
            return;
        }
        s = httpRequest.text;
        // The task is marked succeeded even when applyErrorDefault returns true, leaving the text
        // to whatever that call set.
        if (!session.applyErrorDefault(s, asynchttprequest))
        {
            asynchttprequest.text = s;
        }
        asynchttprequest.succeed();
    }
}
