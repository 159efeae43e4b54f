/*
 * Unlocks selling for the theme user by posting an empty plain-text body to unlock/sell/themeuser/
 * with the service's base URL and session headers. It then records the reply or the formatted
 * error on the queued task.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;

public final class UnlockSellRequest
implements TaskBody {

    private ParkService service;

    public UnlockSellRequest(ParkService owner) {
        this.service = owner;
    }

    @Override
    public final void execute(PendingRequest request) {
        AsyncTask2 task = (AsyncTask2) request;
        String prefix = "unlock/";
        String feature = "sell";
        String target = "themeuser";
        // The joined path is "unlock/sell/themeuser/".
        AsyncTask2 response = HttpRequests.postString(this.service.baseUrl + (prefix + feature + "/" + target + "/"), "", ContentTypes.contentTypePlain, this.service.sessionParams);
        response.dispatch();
        // A failed transport ends the task with the HTTP code and message instead of succeed.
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
