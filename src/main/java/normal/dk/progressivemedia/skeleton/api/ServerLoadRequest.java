/*
 * Fetches a server-load reading with a GET when its task finishes and hands the body to the task.
 * If the HTTP call fails, the task fails with the code and message; if it succeeds, the task
 * completes with the raw text.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;

public final class ServerLoadRequest implements Completion
{
    private MayhemClient owner;

    public ServerLoadRequest(MayhemClient client)
    {
        this.owner = client;
    }

    @Override
    public final void onFinished(final Task task)
    {
        StringResult result = (StringResult)task;

        StringResult response = HttpClient.getString(owner.baseUrl + "serverload/x/themeuser/", owner.headers);
        response.dispatch();

        if (!response.isSucceeded())
        {
            result.fail(response.getCode(), response.getMessage());
        }
        else
        {
            // Unlike the POST requests here, this body is not passed through the owner's error
            // check.
            result.text = response.text;
            result.complete();
        }
    }
}
