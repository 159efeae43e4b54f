/*
 * Unlocks the park office feature for the theme user by posting an empty plain-text body to
 * unlock/parkoffice/themeuser/ with the service's base URL and headers. It records the reply or
 * the formatted server error on the queued task.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;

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
        // The joined path is "unlock/parkoffice/themeuser/", the same on each run.
        AsyncTask2 response = HttpRequests.postString(this.service.baseUrl + (prefix + feature + "/" + target + "/"), "", ContentTypes.contentTypePlain, this.service.sessionParams);
        response.dispatch();
        if (!response.isSucceeded()) {
            int errorCode = response.getResultCode();
            String errorMessage = response.getMessage();
            task.finish(errorCode, errorMessage);
        } else {
            String result = response.text;
            // When applyErrorDefault finds no error node it returns false and the raw reply is
            // stored; either way the task then succeeds.
            if(!service.applyErrorDefault(result, task)) task.text = result;
            task.succeed();
        }
    }

}
