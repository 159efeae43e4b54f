/*
 * Posts an empty plain-text body to a fixed startgame themeuser path with the owning service's
 * base URL and session headers. It then puts the server reply, or its formatted error, on the
 * queued task.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;

public final class StartGameRequest
implements TaskBody {

    private ParkService owner;

    public StartGameRequest(ParkService owner) {
        this.owner = owner;
    }

    @Override
    public final void execute(PendingRequest request) {
        AsyncTask2 task = (AsyncTask2) request;
        String prefix = "startgame/";
        // The whole path is fixed, so each run sends the same request apart from the headers
        // current at that moment.
        String suffix = "hc2810mc1009/themeuser/";
        AsyncTask2 response = HttpRequests.postString(this.owner.baseUrl + (prefix + suffix), "", ContentTypes.contentTypePlain, this.owner.sessionParams);
        response.dispatch();
        if (!response.isSucceeded()) {
            int errorCode = response.getResultCode();
            String errorMessage = response.getMessage();
            task.finish(errorCode, errorMessage);
        } else {
            String result = response.text;
            if(!owner.applyError(result, task, null)) {
                task.text = result;
            }
            task.succeed();
        }
    }

}
