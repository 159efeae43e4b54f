package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.core.tasks.AsyncTask2;
import xlarge.dk.progressivemedia.core.tasks.PendingRequest;
import xlarge.dk.progressivemedia.core.tasks.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;

/**
 * Task body that unlocks the park office; parkOfficeId is stored but the path does not include it.
 */
public final class UnlockParkOfficeRequest
implements TaskBody {

    private ParkService service;
    public String parkOfficeId;

    public UnlockParkOfficeRequest(ParkService service, String parkOfficeId) {
        this.service = service;
        this.parkOfficeId = parkOfficeId;
    }

    @Override
    public final void execute(PendingRequest request) {
        AsyncTask2 task = (AsyncTask2) request;
        String prefix = "unlock/";
        String feature = "parkoffice";
        String target = "themeuser";
        // Posts "unlock/parkoffice/themeuser/" with an empty body.
        AsyncTask2 response = HttpRequests.postString(this.service.baseUrl + (prefix + feature + "/" + target + "/"), "", ContentTypes.contentTypePlain, this.service.sessionParams);
        response.execute();
        // Only transport failures call fail; server errors still complete the task.
        if (!response.isSuccessful()) {
            String errorCode = response.getErrorCode();
            String errorMessage = response.getErrorMessage();
            task.fail(errorCode, errorMessage);
        } else {
            String result = response.result;
            // task.result holds either the raw reply or the formatted error message.
            if(!service.applyErrorDefault(result, task)) task.result = result;
            task.complete();
        }
    }

}
