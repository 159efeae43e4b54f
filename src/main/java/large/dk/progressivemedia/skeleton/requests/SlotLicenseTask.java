/*
 * Requests a license for one slot by posting an empty body to a path built from slotId, then
 * completes the given StringResult with the reply or an error line.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;
import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;

public final class SlotLicenseTask implements ResultListener {

    private MayhemClient client;
    public String label;
    public String slotId;
    public boolean early;

    public SlotLicenseTask(MayhemClient client, String label, String slotId, boolean early) {
        this.client = client;
        this.label = label;
        this.slotId = slotId;
        // early is set to false whatever the constructor receives.
        this.early = false;
    }

    @Override
    public final void onComplete(HttpResult result) {
        StringResult strResult = (StringResult) result;

        // slotId goes into the path as given, so a comma list from sendJoinedRequest such as "3,7"
        // yields "slotlicense/3,7/".
        String url = "slotlicense/" + slotId + "/";

        StringResult r = HttpClient.postString(client.baseUrl + url, "",
                ContentTypes.textPlain, client.clientParams);
        r.dispatch();


        // Only an HTTP failure calls fail; server errors complete the result with the error text.
        if (!r.isSuccess()) {
            strResult.fail(r.getCode(), r.getMessage());

        } else {
            String response = r.text;
            if (!client.applyError(response, strResult)) {
                strResult.text = response;
            }

            strResult.complete();

        }

    }
}
