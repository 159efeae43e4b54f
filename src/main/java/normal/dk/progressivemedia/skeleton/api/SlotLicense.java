/*
 * Requests a slot license by posting an empty body to slotlicense/<slotId>/, and ends the task's
 * StringResult with the reply or a formatted server error. MayhemClient.unlockSlots creates it
 * with the world id as label and the comma-joined location list as slotId, so ids such as "3,7,1"
 * go into the path as they are.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;

public final class SlotLicense implements Completion {
    private MayhemClient client;
    public String label;
    public String slotId;
    public boolean early;

    public SlotLicense(MayhemClient client, String label, String slotId, boolean early) {
        this.client = client;
        this.label = label;
        this.slotId = slotId;
        this.early = false;
    }

    @Override
    public final void onFinished(Task task) {
        StringResult stringResult = (StringResult)task;

        String slotRequest = "slotlicense/" + this.slotId + "/";
        StringResult http = HttpClient.postString(this.client.baseUrl + slotRequest, "", ContentTypes.plainTextContentType, this.client.headers);
        http.dispatch();

        if(http.isSucceeded()) {
            String str = http.text;

            // checkError fills text itself when the reply carries an error, so the raw reply is
            // copied only when it does not.
            if(!this.client.checkError(str, stringResult)) {
                stringResult.text = str;
            }

            stringResult.complete();
        }
        else stringResult.fail(http.getCode(), http.getMessage());

    }
}
