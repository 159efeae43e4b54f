/*
 * Posts an empty plain-text body to slotlicense/{licenseId}/ with the service's session headers
 * and reports the server's answer on the queued task. ParkService.unlockSlots, and through it
 * modifyAttractions, create these jobs.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;

public final class SlotLicenseRequest
implements TaskBody {

    private ParkService service;
    public boolean initialized;
    public String slotName;
    public String licenseId;

    public SlotLicenseRequest(ParkService service, String slotName, String slotLicense, boolean initialized) {
        this.service = service;
        this.slotName = slotName;
        this.licenseId = slotLicense;
        // The passed flag is ignored; requests always start uninitialized.
        this.initialized = false;
    }

    @Override
    public final void execute(PendingRequest request) {
        AsyncTask2 task = (AsyncTask2) request;
        // E.g. a license id of "3,8,12" from modifyAttractions yields "slotlicense/3,8,12/".
        String path = "slotlicense/" + this.licenseId + "/";
        AsyncTask2 response = HttpRequests.postString(this.service.baseUrl + path, "", ContentTypes.contentTypePlain, this.service.sessionParams);
        response.dispatch();
        // Transport failures finish the task with the HTTP layer's code and message. A reply with
        // an error node still succeeds, with the formatted error as task.text.
        if (!response.isSucceeded()) {
            int errorCode = response.getResultCode();
            String errorMessage = response.getMessage();
            task.finish(errorCode, errorMessage);
        } else {
            String result = response.text;
            if (!service.applyErrorDefault(result, task)) task.text = result;
            task.succeed();
        }
    }

}
