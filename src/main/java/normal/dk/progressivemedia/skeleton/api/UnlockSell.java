/*
 * Posts an empty body to unlock/sell/themeuser/ when its task finishes. On HTTP success the task
 * completes, holding the raw reply or the error text from checkError, so callers must check the
 * text as well as completion. On HTTP failure the task fails with the code and message.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;

public final class UnlockSell implements Completion {
    private MayhemClient client;

    public UnlockSell(MayhemClient ange) {
        this.client = ange;
    }

    @Override
    public final void onFinished(Task task) {

        StringResult stringResult = (StringResult)task;
        StringResult http = HttpClient.postString(this.client.baseUrl + "unlock/sell/themeuser/", "", ContentTypes.plainTextContentType, this.client.headers);
        http.dispatch();

        if(http.isSucceeded()) {
            String str = http.text;
            if(!this.client.checkError(str, stringResult)) {
                stringResult.text = str;
            }

            stringResult.complete();
        }
        else stringResult.fail(http.getCode(), http.getMessage());
    }
}
