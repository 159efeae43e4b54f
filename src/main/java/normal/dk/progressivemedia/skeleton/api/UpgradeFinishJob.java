/*
 * Posts an empty plain-text body to upgrade/finish/worldinstance/<worldId> under the client's base
 * URL when the owning task finishes; worldId 12 gives upgrade/finish/worldinstance/12, with no
 * trailing slash. A failed request fails the task with its code and message. Otherwise the reply
 * becomes the task text unless checkErrorWithOverrides flags it.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;

public final class UpgradeFinishJob implements Completion {

    private MayhemClient client;
    public String baseUrl;
    public int worldId;

    public UpgradeFinishJob(MayhemClient c, String url, int id) {
        client = c;
        baseUrl = url;
        worldId = id;
    }

    @Override
    public final void onFinished(Task t) {
        StringResult result = (StringResult) t;
        String url = "upgrade/finish/worldinstance/" + worldId;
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
