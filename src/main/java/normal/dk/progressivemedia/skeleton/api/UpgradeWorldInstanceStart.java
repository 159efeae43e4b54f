/*
 * Starts an upgrade by posting an empty body to upgrade/start/worldinstance/ followed by the
 * instance type number. It completes the task with the reply, or with the formatted error from
 * checkErrorWithOverrides, and fails it only on an unsuccessful HTTP request.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;

public final class UpgradeWorldInstanceStart implements Completion {
    private MayhemClient client;
    public String worldInstanceId;
    public int worldInstanceType;

    public UpgradeWorldInstanceStart(MayhemClient client, String worldInstanceId, int worldInstanceType) {
        this.client = client;
        this.worldInstanceId = worldInstanceId;
        this.worldInstanceType = worldInstanceType;
    }

    @Override
    public final void onFinished(Task task) {
        StringResult stringCallback = (StringResult)task;

        // Only the type number enters the path, and no trailing slash is added; for example, type
        // 12 gives upgrade/start/worldinstance/12.
        String text = "upgrade/start/worldinstance/" + this.worldInstanceType;
        StringResult http = HttpClient.postString(this.client.baseUrl + text, "", ContentTypes.plainTextContentType, this.client.headers);
        http.dispatch();

        if(http.isSucceeded()) {
            String str = http.text;

            if(!this.client.checkErrorWithOverrides(str, stringCallback, null))
                stringCallback.text = str;

            stringCallback.complete();
        }
        else stringCallback.fail(http.getCode(), http.getMessage());

    }
}
