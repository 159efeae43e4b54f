/*
 * Posts a lock or unlock call for the shop or ride menu of one size and reports the server reply
 * through the given request, which must be an AsyncTask2. The HTTP post runs synchronously inside
 * execute before the outcome is recorded.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.skeleton.territory.ShopBuilding;

public final class UnlockRequest implements TaskBody {
    public int footprint;
    private ParkService service;
    private boolean lock;
    private int size;

    public UnlockRequest(ParkService service, int footprint, boolean lock, int size) {
        this.service = service;
        this.footprint = footprint;
        this.lock = lock;
        this.size = size;
    }

    @Override
    public final void execute(PendingRequest request) {
        AsyncTask2 autoRequest = (AsyncTask2) request;

        // Sizes -2, 8, 21 and 23 map to "all", "small", "medium" and "large"; any other size adds
        // nothing to the path.
        String sizeStr;
        if (size == -2) {
            sizeStr = "all";
        } else if (size == 8) {
            sizeStr = "small";
        } else if (size == 21) {
            sizeStr = "medium";
        } else if (size == 23) {
            sizeStr = "large";
        } else {
            sizeStr = "";
        }

        String menuStr = footprint == ShopBuilding.getFootprint() ? "shopmenu" : "ridemenu";

        // Example: lock true, the shop footprint and size 8 give
        // "unlock/lshopmenusmall/themeuser/".
        String url = "unlock/" + (lock ? "l" : "u") + menuStr + sizeStr + "/themeuser/";

        AsyncTask2 httpTask = HttpRequests.postString(
                service.baseUrl + url,
                "",
                ContentTypes.contentTypePlain,
                service.sessionParams);

        httpTask.dispatch();

        if (!httpTask.isSucceeded()) {
            autoRequest.finish(httpTask.getResultCode(), httpTask.getMessage());
        } else {
            String result = httpTask.text;
            // The reply text is stored only when applyError returns false; succeed is called in
            // both cases.
            if (!service.applyError(result, autoRequest, null)) {
                autoRequest.text = result;
            }
            autoRequest.succeed();
        }
    }
}
