/*
 * Posts an empty-trash call for the current user when its task finishes. If the HTTP call fails,
 * the task fails with the response code and message. Otherwise the body is copied into the task
 * only when the owner's error check returns false, and the task completes in both cases.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;

public final class EmptyTrashRequest implements Completion
{
    private MayhemClient owner;

    public EmptyTrashRequest(MayhemClient client)
    {
        this.owner = client;
    }

    @Override
    public final void onFinished(final Task task)
    {
        StringResult result = (StringResult)task;

        // The "1" segment is fixed in the path, and nothing from the caller enters the request.
        String api = "emptytrash/1/themeuser/";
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
                result.text = xml;
            
            result.complete();
        }
    }
}
