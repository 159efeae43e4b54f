/*
 * Asks the server to create a theme statue of a given type in a city district when its task
 * finishes, then copies the outcome into the task. If the HTTP call fails, the task fails. On
 * success the owner's error check decides whether the body is kept, and the task completes either
 * way.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;

public final class CreateThemeStatueRequest implements Completion
{
    private MayhemClient owner;

    public int cityId;
    public int districtId;
    public String statueType;

    public CreateThemeStatueRequest(MayhemClient client, int cityId, int districtId, String statueType)
    {
        this.owner = client;
        this.cityId = cityId;
        this.districtId = districtId;
        this.statueType = statueType;
    }

    @Override
    public final void onFinished(final Task task)
    {
        StringResult result = (StringResult)task;

        // cityId 3, districtId 7 and type "gold" give "create/3/in/7/themestatue/gold", with the
        // type appended exactly as given.
        String api = "create/" + cityId + "/in/" + districtId + "/themestatue/" + statueType;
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
