/*
 * Posts a license request for one theme slot with an early flag in the body, treats a 409 "already
 * exists" reply as success, and completes the given StringResult.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;
import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.skeleton.RequestMessage;

public final class ThemeSlotLicenseTask implements ResultListener {

    private MayhemClient client;
    public String label;
    public String slotId;
    public boolean early;

    public ThemeSlotLicenseTask(MayhemClient client, String label, String slotId, boolean early) {
        this.client = client;
        this.label = label;
        this.slotId = slotId;
        this.early = early;
    }

    @Override
    public final void onComplete(HttpResult result) {
        StringResult strResult = (StringResult) result;

        String url = "themeslot/" + slotId + "/slotlicense/";

        // The body is exactly "early=true" or "early=false".
        String contents = early ? "early=true" : "early=false";

        StringResult r = HttpClient.postString(client.baseUrl + url, contents,
                ContentTypes.textPlain, client.clientParams);
        r.dispatch();

        if (!r.isSuccess()) {
            strResult.fail(r.getCode(), r.getMessage());
           
        } else {
            String response = r.text;

            // A fresh ignore list is built for each reply; RequestMessage.send receives it with
            // code 409, its message and true, and applyErrorWithIgnores skips a matching error
            // whose entry is flagged.
            ObjectList errorsToIgnore = new ObjectList();
            RequestMessage.send(errorsToIgnore, 409, "A slot with this ID already exists for this user.", true);


            // When the 409 is skipped, applyErrorWithIgnores returns false, so the raw response
            // becomes the text and only the log shows the error.
            if (!client.applyErrorWithIgnores(response, strResult, errorsToIgnore)) {
                strResult.text = response;
            }

            strResult.complete();

        }

    }
    
}
