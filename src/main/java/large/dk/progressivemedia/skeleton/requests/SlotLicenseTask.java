package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;
import large.dk.progressivemedia.engine.tasks.HttpResult;
import large.dk.progressivemedia.engine.tasks.ResultListener;
import large.dk.progressivemedia.engine.tasks.StringResult;

/**
 * Listener that posts a slot license for one slot id.
 */
public final class SlotLicenseTask implements ResultListener {

    private MayhemClient client;
    public String label;
    public String slotId;
    public boolean early;

    public SlotLicenseTask(MayhemClient client, String label, String slotId, boolean early) {
        this.client = client;
        this.label = label;
        this.slotId = slotId;
        // The early argument is not stored; the field is always false.
        this.early = false;
    }

    @Override
    public final void execute(HttpResult result) {
        StringResult strResult = (StringResult) result;

        // For slot id "a1" the path is "slotlicense/a1/"; a null id gives "slotlicense/null/".
        String url = "slotlicense/" + slotId + "/";

        StringResult r = HttpClient.postString(client.baseUrl + url, "",
                ContentTypes.textPlain, client.clientParams);
        // Waits until the post finishes.
        r.await();


        if (!r.isSuccess()) {
            strResult.fail(r.getErrorCode(), r.getErrorMessage());

        } else {
            String response = r.value;
            // All server errors apply here; none are ignored.
            if (!client.applyError(response, strResult)) {
                strResult.value = response;
            }

            // Completes after a server error as well.
            strResult.complete();

        }

    }
}
