/*
 * Fetches the server's version-check reply for a dotted client version when its task finishes. The
 * version parts are joined into the URL path and sent as a GET with the owner's headers. The task
 * then either fails with the HTTP code and message or completes holding the raw body.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;

public final class CheckVersionRequest implements Completion
{
    private MayhemClient owner;
    private int[] versionParts;

    public CheckVersionRequest(MayhemClient client, int[] versionParts)
    {
        this.owner = client;
        this.versionParts = versionParts;
    }

    @Override
    public final void onFinished(final Task task)
    {
        StringResult result = (StringResult)task;

        // serialize versionParts
        String result_str = "";
        // Parts {1, 4, 2} become "1.4.2", giving "checkversionandroid/1.4.2/themeuser/", while an
        // empty array leaves that path segment empty.
        for (int i = 0; i < versionParts.length; i++)
        {
            result_str += versionParts[i];
            if (i < versionParts.length - 1) // not last, add dot
                result_str += ".";
        }
        String api = "checkversionandroid/" + result_str + "/themeuser/";

        StringResult response = HttpClient.getString(owner.baseUrl + api, owner.headers);
        response.dispatch();

        if (!response.isSucceeded())
        {
            result.fail(response.getCode(), response.getMessage());
        }
        else
        {
            result.text = response.text;
            result.complete();
        }
    }
}
