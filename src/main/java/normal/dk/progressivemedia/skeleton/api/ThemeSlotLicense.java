/*
 * Buys a theme slot license by posting early=true or early=false to
 * themeslot/<slotId>/slotlicense/, then completes the task with the reply or a formatted error.
 * Unlike SlotLicense, it passes an override list so that a 409 reply about an existing slot can
 * count as success.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.skeleton.MessagePacket;

public final class ThemeSlotLicense implements Completion {
    private MayhemClient client;
    public String label;
    public String slotId;
    public boolean early;

    public ThemeSlotLicense(MayhemClient client, String label, String slotId, boolean early) {
        this.client = client;
        this.label = label;
        this.slotId = slotId;
        this.early = early;
    }

    @Override
    public final void onFinished(Task task) {

        StringResult stringResult = (StringResult)task;

        String slotProductId = "themeslot/" + this.slotId + "/slotlicense/";
        String earlyString = this.early?"early=true":"early=false";

        StringResult http = HttpClient.postString(this.client.baseUrl + slotProductId, earlyString, ContentTypes.plainTextContentType, this.client.headers);
        http.dispatch();

        if(http.isSucceeded()) {
            String str = http.text;

            ObjectList overides = new ObjectList();
            // MessagePacket.send is given the list, code 409, a message and true.
            // checkErrorWithOverrides matches list entries by messageId and drops the error when
            // reliable is true, and in that case the raw reply becomes the result text.
            MessagePacket.send(overides, 409, "A slot with this ID already exists for this user.", true);

            if(!this.client.checkErrorWithOverrides(str, stringResult, overides)) {
                stringResult.text = str;
            }

            stringResult.complete();
        }
        else stringResult.fail(http.getCode(), http.getMessage());

    }
}
