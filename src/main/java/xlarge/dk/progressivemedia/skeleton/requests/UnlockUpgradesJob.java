package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.core.task.AsyncHttpRequest;
import xlarge.dk.progressivemedia.core.task.PendingRequest;
import xlarge.dk.progressivemedia.core.task.TaskBody;

/**
 * Posts an empty body to unlock upgrades for the session's theme user; userId is stored but not
 * part of the URL.
 */
public final class UnlockUpgradesJob implements TaskBody {

    private ParkService session;
    public String userId;

    public UnlockUpgradesJob(ParkService session, String userId) {
        this.session = session;
        this.userId = userId;
    }

    @Override
    public final void execute(PendingRequest request) {
        AsyncHttpRequest asynchttprequest = (AsyncHttpRequest)request;
        String s = session.baseUrl + "unlock/upgrades/themeuser/";
        AsyncHttpRequest httpRequest = HttpRequests.postString(s, "", ContentTypes.contentTypePlain, session.sessionParams);
        httpRequest.perform();
        // A failed transport sets the error and returns without calling finish.
        if (!httpRequest.isOk())
        {
            asynchttprequest.setError(httpRequest.getErrorCode(), httpRequest.getErrorMessage());
            return;
        }
        s = httpRequest.result;
        // The reply text is kept as the result only if it holds no server error.
        if (!session.applyErrorDefault(s, asynchttprequest))
        {
            asynchttprequest.result = s;
        }
        asynchttprequest.finish();
    }
}
