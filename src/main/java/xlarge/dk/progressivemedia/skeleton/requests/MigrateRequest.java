/*
 * Posts one migration call that moves data from the account named by sourceId into the current
 * theme user, with optional delete flags as query parameters. The outcome is recorded in status
 * and error. The HTTP post runs synchronously inside execute. On an HTTP-level success the object
 * hands itself to the waiting request as payload; on a transport failure it only finishes the
 * request with the task's code and message.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncRequest;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;

public final class MigrateRequest implements TaskBody {
    /**
     * Outcome code: 0 before execute, 1 on success, 2 on transport failure, 3 on any other server
     * error, and 4 when the parsed error code is "404".
     */
    public int status;
    public ErrorInfo error;
    private String rawResponse;
    private ParkService service;
    private String sourceId;
    private boolean deleteNew;
    private boolean deleteOld;

    public MigrateRequest(ParkService service, String sourceId, boolean deleteOld, boolean deleteNew) {
        this.status = 0;
        this.service = service;
        this.sourceId = sourceId;
        this.deleteNew = deleteNew;
        this.deleteOld = deleteOld;
    }

    @Override
    public final void execute(PendingRequest request) {
        AsyncRequest autoRequest = (AsyncRequest) request;
        String url = "migratefrom/" + sourceId + "/themeuser/";
        // Example: sourceId "abc" with both flags set gives
        // "migratefrom/abc/themeuser/?deletenew=true&deleteold=true". The ampersand is added only
        // when both flags are present.
        if (deleteNew || deleteOld) {
            url = url + "?";
            if (deleteNew) {
                url = url + "deletenew=true";
                if (deleteOld) {
                    url = url + "&";
                }
            }
            if (deleteOld) {
                url = url + "deleteold=true";
            }
        }
        AsyncTask2 httpTask = HttpRequests.postString(
                service.baseUrl + url,
                "",
                ContentTypes.contentTypePlain,
                service.sessionParams);
        httpTask.dispatch();
        if (!httpTask.isSucceeded()) {
            autoRequest.finish(httpTask.getResultCode(), httpTask.getMessage());
            status = 2;
        } else {
            String result = httpTask.text;
            error = ParkService.parseError(result, false);
            if (error == null) {
                status = 1;
                rawResponse = result;
            } else if (error.code.equals("404")) {
                status = 4;
            } else {
                status = 3;
            }
            autoRequest.payload = this;
            autoRequest.succeed();
        }
    }
}
