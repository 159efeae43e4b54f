package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.core.task.AsyncHttpRequest;
import xlarge.dk.progressivemedia.core.task.PendingRequest;
import xlarge.dk.progressivemedia.core.task.TaskBody;

/**
 * Posts an empty body that sets a quest to the given state, both values carried in the URL path.
 */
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
        AsyncHttpRequest asynchttprequest = (AsyncHttpRequest)request;
        // questId and state go into the path unescaped and must not contain slashes.
        String s = "setstate/" + questId + "/to/" + state + "/quest/";
        s = session.baseUrl + s;
        AsyncHttpRequest httpRequest = HttpRequests.postString(s, "", ContentTypes.contentTypePlain, session.sessionParams);
        httpRequest.perform();
        // Transport failure calls setError and returns without finish.
        if (!httpRequest.isOk())
        {
            asynchttprequest.setError(httpRequest.getErrorCode(), httpRequest.getErrorMessage());
            return;
        }
        s = httpRequest.result;
        // The reply becomes the result only if applyErrorDefault finds no error.
        if (!session.applyErrorDefault(s, asynchttprequest))
        {
            asynchttprequest.result = s;
        }
        asynchttprequest.finish();
    }
}
