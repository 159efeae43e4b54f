/*
 * Posts an upgrade-complete call for one world instance when its task finishes and copies the
 * outcome into that task. If the HTTP call fails, the task fails with the response code and
 * message. Otherwise the owner's error check decides whether the body is stored, and the task
 * completes either way.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;

public final class UpgradeCompleteRequest implements Completion
{
    private MayhemClient owner;

    public String extraParam;
    public int upgradeInstanceId;

    public UpgradeCompleteRequest(MayhemClient client, String extraParam, int upgradeInstanceId)
    {
        this.owner = client;
        this.extraParam = extraParam;
        this.upgradeInstanceId = upgradeInstanceId;
    }

    @Override
    public final void onFinished(final Task task)
    {
        StringResult result = (StringResult)task;

        // Only upgradeInstanceId shapes the request, so id 9 yields
        // "upgrade/complete/worldinstance/9" with an empty body.
        String api = "upgrade/complete/worldinstance/" + upgradeInstanceId;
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
