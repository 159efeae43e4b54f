/*
 * Claims an award for an instance type when its task finishes, posting an empty body to a path
 * built from both values. If the HTTP call fails, the task fails with the code and message.
 * Otherwise the owner's error check decides whether the body is stored, and the task completes.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;

public final class EAwardRequest implements Completion
{
    private MayhemClient owner;

    public String awardId;
    public int instanceType;

    public EAwardRequest(MayhemClient client, String awardId, int instanceType)
    {
        this.owner = client;
        this.awardId = awardId;
        this.instanceType = instanceType;
    }

    @Override
    public final void onFinished(final Task task)
    {
        StringResult result = (StringResult)task;

        // awardId "a1" with instanceType 2 yields "eaward/a1/instancetype/2/entitylicense/".
        String api = "eaward/" + awardId + "/instancetype/" + instanceType + "/entitylicense/";
        StringResult response = HttpClient.postString(owner.baseUrl + api, "",
                ContentTypes.plainTextContentType, owner.headers);
        response.dispatch();
        // The body is read before the status check but is only used on the success path.
        String xml = response.text;

        if (!response.isSucceeded())
        {
            result.fail(response.getCode(), response.getMessage());
        }
        else
        {
            if (!owner.checkErrorWithOverrides(xml, result, null))
            {
                result.text = xml;
            }

            result.complete();
        }
    }
}
