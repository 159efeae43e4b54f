/*
 * Posts an empty plain-text body to the fixed path "unlock/upgrades/themeuser/" under the
 * session's base URL, using the session parameters. The caller's task gets the HTTP failure if the
 * call fails. Otherwise it succeeds, with the raw reply as text unless applyErrorDefault handles
 * it.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;

public final class UnlockUpgradesJob implements TaskBody {

    private ParkService session;
    public String userId;

    public UnlockUpgradesJob(ParkService session, String userId) {
        this.session = session;
        this.userId = userId;
    }

    @Override
    public final void execute(PendingRequest request) {
        // The pending request must be an AsyncTask2, or this cast throws ClassCastException.
        AsyncTask2 asynchttprequest = (AsyncTask2)request;
        String s = session.baseUrl + "unlock/upgrades/themeuser/";
        AsyncTask2 httpRequest = HttpRequests.postString(s, "", ContentTypes.contentTypePlain, session.sessionParams);
        httpRequest.dispatch();
        if (!httpRequest.isSucceeded())
        {
            asynchttprequest.finish(httpRequest.getResultCode(), httpRequest.getMessage());
            return;
        }
        // s changes here from the request URL to the reply text.
        s = httpRequest.text;
        // Success is signalled even when applyErrorDefault returns true; only the text assignment
        // depends on its result.
        if (!session.applyErrorDefault(s, asynchttprequest))
        {
            asynchttprequest.text = s;
        }
        asynchttprequest.succeed();
    }
}
