/*
 * Starts a quest on the server by posting an empty plain-text body to start/{questId}/quest/ with
 * the service's session headers, and reports the result on the queued task.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;

public final class QuestStartRequest
implements TaskBody {

    private ParkService service = null;
    public String questId = null;

    public QuestStartRequest(ParkService service, String questId) {
        this.service = service;
        this.questId = questId;
    }

    @Override
    public final void execute(PendingRequest request) {
        AsyncTask2 task = (AsyncTask2) request;
        // E.g. questId "12" gives "start/12/quest/"; a null id would be written as "null".
        String path = "start/" + this.questId + "/quest/";
        AsyncTask2 response = HttpRequests.postString(this.service.baseUrl + path, "", ContentTypes.contentTypePlain, this.service.sessionParams);
        response.dispatch();
        if (!response.isSucceeded()) {
            int errorCode = response.getResultCode();
            String errorMessage = response.getMessage();
            task.finish(errorCode, errorMessage);
        } else {
            String result = response.text;
            // A null message list means any error node is kept on the task as "code: reason", and
            // succeed is still called.
            if(!service.applyError(result, task, null)) {
                task.text = result;
            }
            task.succeed();
        }
    }

}
