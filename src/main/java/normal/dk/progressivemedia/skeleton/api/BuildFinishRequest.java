/*
 * Posts the build-finish call for one world instance when its task finishes and copies the outcome
 * into that task. If the HTTP call fails, the task fails with the response code and message.
 * Otherwise the owner's error check runs, the body is stored only if that check returns false, and
 * the task completes either way.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;

public final class BuildFinishRequest implements Completion
{
    private MayhemClient owner;

    public String extraParam;
    public int worldInstanceId;

    public BuildFinishRequest(MayhemClient client, String extraParam, int worldInstanceId)
    {
        this.owner = client;
        this.extraParam = extraParam;
        this.worldInstanceId = worldInstanceId;
    }

    @Override
    public final void onFinished(final Task task)
    {
        StringResult result = (StringResult)task;

        String api = "build/finish/worldinstance/" + worldInstanceId;
        
        // The body repeats the URL's id as one plain-text line, so id 42 gives "entityID=42"
        // followed by a newline.
        String data = "entityID=" + worldInstanceId + "\n";
        StringResult response = HttpClient.postString(owner.baseUrl + api, data,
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
