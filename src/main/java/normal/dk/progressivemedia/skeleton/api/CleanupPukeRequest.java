/*
 * Posts a cleanup call for the current user when its task finishes. If the HTTP call fails, the
 * task fails with the response code and message. Otherwise the owner's error check decides whether
 * the body is copied into the task, which completes either way.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;

public final class CleanupPukeRequest implements Completion
{
    private MayhemClient owner;

    public CleanupPukeRequest(MayhemClient client)
    {
        this.owner = client;
    }

    @Override
    public final void onFinished(final Task task)
    {
        StringResult result = (StringResult)task;

        String api = "cleanuppuke/sickbucket/themeuser/";
        // The URL path alone names the action, so the body sent is empty.
        StringResult response = HttpClient.postString(owner.baseUrl + api, "",
                ContentTypes.plainTextContentType, owner.headers);
        response.dispatch();

        if (!response.isSucceeded())
        {
            result.fail(response.getCode(), response.getMessage());
        }
        else
        {
            String xml = response.text;

            if (!owner.checkErrorWithOverrides(xml, result, null))
            {
                result.text = xml;
            }

            result.complete();
        }
    }
}
