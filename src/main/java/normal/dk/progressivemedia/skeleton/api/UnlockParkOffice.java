/*
 * Unlocks the park office by posting an empty body to unlock/parkoffice/themeuser/ with the
 * client's headers. A successful HTTP call completes the task, with the reply text unless
 * checkError has already written a formatted server error there. A failed call fails the task with
 * the HTTP code and message.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;

public final class UnlockParkOffice implements Completion {
    private MayhemClient client;
    public String text;

    public UnlockParkOffice(MayhemClient ange, String text) {
        this.client = ange;
        this.text = text;
    }

    @Override
    public final void onFinished(Task task) {

        StringResult stringResult = (StringResult)task;
        StringResult http = HttpClient.postString(this.client.baseUrl + "unlock/parkoffice/themeuser/", "", ContentTypes.plainTextContentType, this.client.headers);
        http.dispatch();

        if(http.isSucceeded()) {
            String str = http.text;

            if(!this.client.checkError(str, stringResult)) stringResult.text = str;

            stringResult.complete();
        }
        else stringResult.fail(http.getCode(), http.getMessage());

    }
}
