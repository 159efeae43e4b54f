/*
 * Asks the server to grant an entity license for one instance type of a qaward. It posts an empty
 * plain-text body to qaward/{awardId}/instancetypes/{instanceTypeCode}/entitylicense/ under the
 * service's base URL with its session headers, then records the outcome on the queued task.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;

public final class QAwardLicenseRequest
implements TaskBody {

    private ParkService service;
    public String awardId;
    public String instanceTypeCode;

    public QAwardLicenseRequest(ParkService service, String awardId, String instanceTypeCode) {
        this.service = service;
        this.awardId = awardId;
        this.instanceTypeCode = instanceTypeCode;
    }

    @Override
    public final void execute(PendingRequest request) {
        AsyncTask2 task = (AsyncTask2) request;
        // E.g. awardId "5" and code "A" build "qaward/5/instancetypes/A/entitylicense"; the
        // trailing slash is added in the post call.
        String path = "qaward/";
        path = path + this.awardId;
        path = path + "/";
        path = path + "instancetypes";
        path = path + "/";
        path = path + this.instanceTypeCode;
        path = path + "/";
        path = path + "entitylicense";
        AsyncTask2 response = HttpRequests.postString(this.service.baseUrl + (path + "/"), "", ContentTypes.contentTypePlain, this.service.sessionParams);
        response.dispatch();
        // A transport failure ends the task through finish with the response's code and message.
        // Otherwise the task succeeds, holding either the formatted server error or the raw
        // response text.
        if (!response.isSucceeded()) {
            int errorCode = response.getResultCode();
            String errorMessage = response.getMessage();
            task.finish(errorCode, errorMessage);
        } else {
            String result = response.text;
            if(!service.applyErrorDefault(result, task)) task.text = result;
            task.succeed();
        }
    }

}
