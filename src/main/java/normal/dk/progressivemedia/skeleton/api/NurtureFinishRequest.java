/*
 * Posts a nurture-finish call for one world instance when its task finishes, optionally forcing it
 * through. The outcome is copied into the task. If the HTTP call fails, the task fails with the
 * code and message. If it succeeds, the task completes, and the body is stored only when the
 * owner's error check returns false.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;

public final class NurtureFinishRequest implements Completion
{
    private MayhemClient owner;

    public int nurtureInstanceId;
    private String forceThru;

    public NurtureFinishRequest(MayhemClient client, int nurtureInstanceId, String forceThru)
    {
        this.owner = client;
        this.nurtureInstanceId = nurtureInstanceId;
        this.forceThru = forceThru;
    }

    @Override
    public final void onFinished(final Task task)
    {
        StringResult result = (StringResult)task;

        String api = "nurture/finish/worldinstance/" + nurtureInstanceId;
        String data = "";
        // An empty forceThru sends an empty body and "1" sends "forcethru=1". A null forceThru
        // throws here.
        if (!forceThru.equals(""))
            data = "forcethru=" + forceThru;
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
                result.text = xml;

            result.complete();
        }
    }
}
