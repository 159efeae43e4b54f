/*
 * Swaps an existing theme statue to another type when its task finishes, posting an empty body. If
 * the HTTP call fails, the task fails with the code and message. Otherwise the body is stored only
 * if the owner's error check returns false, and the task completes.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;

public final class SwapThemeStatueRequest implements Completion
{
    private MayhemClient owner;

    public int statueId;
    public String statueType;

    public SwapThemeStatueRequest(MayhemClient client, int statueId, String statueType)
    {
        this.owner = client;
        this.statueId = statueId;
        this.statueType = statueType;
    }

    @Override
    public final void onFinished(final Task task)
    {
        StringResult result = (StringResult)task;

        // statueId 12 with type "red" gives "swap/12/themestatue/red", with the type appended
        // unchanged.
        String api = "swap/" + statueId + "/themestatue/" + statueType;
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
