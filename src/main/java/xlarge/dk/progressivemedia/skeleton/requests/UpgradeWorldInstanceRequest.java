/*
 * Starts an upgrade of one world instance by posting an empty plain-text body to
 * upgrade/start/worldinstance/{worldInstanceId} with the service's base URL and session headers.
 * It puts the reply, or its formatted server error, on the queued task.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;

public final class UpgradeWorldInstanceRequest
implements TaskBody {

    private ParkService service;
    public int worldInstanceId;
    public String name;

    public UpgradeWorldInstanceRequest(ParkService service, String name, int worldInstanceId) {
        this.service = service;
        this.name = name;
        this.worldInstanceId = worldInstanceId;
    }

    @Override
    public final void execute(PendingRequest request) {
        AsyncTask2 task = (AsyncTask2) request;
        // E.g. worldInstanceId 9 gives "upgrade/start/worldinstance/9", with no trailing slash,
        // unlike the unlock paths.
        String path = "upgrade/start/worldinstance/" + this.worldInstanceId;
        AsyncTask2 response = HttpRequests.postString(this.service.baseUrl + path, "", ContentTypes.contentTypePlain, this.service.sessionParams);
        response.dispatch();
        if (!response.isSucceeded()) {
            int errorCode = response.getResultCode();
            String errorMessage = response.getMessage();
            task.finish(errorCode, errorMessage);
        } else {
            String result = response.text;
            // A null message list means any error node is reported; the task succeeds in both
            // branches of this check.
            if (!service.applyError(result, task, null)) task.text = result;
            task.succeed();
        }
    }

}
