/*
 * Sends a POST with an empty plain-text body to the destroydata/8008135/themeuser path under the
 * client's base URL when the owning task finishes, and copies the outcome into that task. A
 * transport failure fails the task with the response's code and message. Otherwise the reply is
 * stored unless checkErrorWithOverrides reports an error, and the task is completed either way.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;

public final class DestroyThemeDataJob implements Completion {

    private MayhemClient client;

    public DestroyThemeDataJob(MayhemClient c) {
        client = c;
    }

    @Override
    public final void onFinished(Task t) {
        StringResult result = (StringResult) t;
        String url = "destroydata/8008135/themeuser";
        StringResult res = HttpClient.postString(client.baseUrl + url, "", ContentTypes.plainTextContentType, client.headers);
        res.dispatch();
        if (!res.isSucceeded()) {
            result.fail(res.getCode(), res.getMessage());
        } else {
            String reply = res.text;
            // checkErrorWithOverrides is given the outer result, and the reply text is copied into
            // it only when that check returns false.
            if (!client.checkErrorWithOverrides(reply, result, null)) {
                result.text = reply;
            }
            result.complete();
        }
    }
}
