/*
 * Posts an empty body to the fixed path unlock/microactions/themeuser/ and completes its task with
 * the server reply. When the reply holds an error element, the task completes with the "<code>:
 * <reason>" text that checkError writes. Only a failed HTTP request fails the task, passing on its
 * code and message.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;

public final class UnlockMicroActions implements Completion {
    private MayhemClient client;
    public String text;

    public UnlockMicroActions(MayhemClient ange, String text) {
        this.client = ange;
        this.text = text;
    }

    @Override
    public final void onFinished(Task task) {
        StringResult stringResult = (StringResult)task;

        StringResult http = HttpClient.postString(this.client.baseUrl + "unlock/microactions/themeuser/", "", ContentTypes.plainTextContentType, this.client.headers);
        http.dispatch();

        if(http.isSucceeded()) {
            String str = http.text;
            if(!this.client.checkError(str, stringResult)) stringResult.text = str;

            stringResult.complete();
        }
        else stringResult.fail(http.getCode(), http.getMessage());
    }
}
