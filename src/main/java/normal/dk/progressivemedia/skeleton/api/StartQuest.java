/*
 * Posts an empty body to start/<questId>/quest/ when its task finishes. A successful HTTP call
 * completes the task with the reply, or with "<code>: <reason>" if the reply carries an error
 * element. A failed call fails the task with the HTTP code and message.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;

public final class StartQuest implements Completion {
    private MayhemClient client;

    public String questId;

    public StartQuest(MayhemClient client, String questId) {
        this.client = client;
        this.questId = questId;
    }

    @Override
    public final void onFinished(Task task) {
        StringResult stringResult = (StringResult)task;

        // questId is inserted as it stands; for example, "q12" gives start/q12/quest/.
        String text = "start/" + this.questId + "/quest/";
        StringResult http = HttpClient.postString(this.client.baseUrl + text, "", ContentTypes.plainTextContentType, this.client.headers);
        http.dispatch();

        if (http.isSucceeded()) {
            String str = http.text;

            if (!this.client.checkErrorWithOverrides(str, stringResult, null)) {
                stringResult.text = str;
            }

            stringResult.complete();
        }
        else stringResult.fail(http.getCode(), http.getMessage());

    }
}
