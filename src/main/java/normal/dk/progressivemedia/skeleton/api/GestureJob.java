/*
 * Posts an empty plain-text body to gesture/<worldId>/worldinstance/ under the client's base URL
 * when the owning task finishes, so worldId 7 gives gesture/7/worldinstance/. A failed request
 * fails the task with its code and message. Otherwise the reply becomes the task text unless
 * checkErrorWithOverrides flags it, and the task is completed.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;

public final class GestureJob implements Completion {

    private MayhemClient client;
    public String baseUrl;
    public int worldId;

    public GestureJob(MayhemClient c, String url, int id) {
        client = c;
        baseUrl = url;
        worldId = id;
    }

    @Override
    public final void onFinished(Task t) {
        StringResult result = (StringResult) t;
        String url = "gesture/" + worldId + "/worldinstance/";
        StringResult res = HttpClient.postString(client.baseUrl + url, "", ContentTypes.plainTextContentType, client.headers);
        res.dispatch();
        if (!res.isSucceeded()) {
            result.fail(res.getCode(), res.getMessage());
        } else {
            String reply = res.text;
            if (!client.checkErrorWithOverrides(reply, result, null)) {
                result.text = reply;
            }
            result.complete();
        }
    }
}
