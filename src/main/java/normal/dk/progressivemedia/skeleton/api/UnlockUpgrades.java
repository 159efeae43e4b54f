/*
 * Unlocks upgrades by posting an empty body to unlock/upgrades/themeuser/ under the client's
 * baseUrl and headers. The task completes with the reply or with the "<code>: <reason>" text from
 * checkError. It fails only when the HTTP request itself does not succeed.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;

public final class UnlockUpgrades implements Completion {
    private MayhemClient client;
    public String text;

    public UnlockUpgrades(MayhemClient ange, String text) {
        this.client = ange;
        this.text = text;
    }

    @Override
    public final void onFinished(Task task) {
        StringResult stringResult = (StringResult)task;
        StringResult http = HttpClient.postString(this.client.baseUrl + "unlock/upgrades/themeuser/", "", ContentTypes.plainTextContentType, this.client.headers);
        http.dispatch();

        if(http.isSucceeded()) {
            String str = http.text;
            if(!this.client.checkError(str, stringResult)) stringResult.text = str;
            stringResult.complete();
        } else {
            stringResult.fail(http.getCode(), http.getMessage());
        }

    }
}
