/*
 * Posts an empty text/plain request to finish an upgrade for one world id and forwards the outcome
 * to the StringResult being completed. On failure it copies the error code and message. On success
 * it copies the response body when applyErrorWithIgnores returns false.
 */
package large.dk.progressivemedia.skeleton.requests;

public final class UpgradeFinishJob implements large.dk.progressivemedia.tasks.ResultListener
{

    private MayhemClient host;
    public String baseUrl;
    public int worldId;

    public UpgradeFinishJob(MayhemClient client, String url, int world)
    {
        host = client;
        baseUrl = url;
        worldId = world;
    }

    @Override
    public final void onComplete(large.dk.progressivemedia.tasks.HttpResult result)
    {
        large.dk.progressivemedia.tasks.StringResult stringResult = (large.dk.progressivemedia.tasks.StringResult) result;

        // host.baseUrl is used rather than the baseUrl field. World 3 gives host.baseUrl +
        // "upgrade/finish/worldinstance/3", with no trailing slash.
        String url = host.baseUrl + "upgrade/finish/worldinstance/" + worldId;
        large.dk.progressivemedia.tasks.StringResult r = large.dk.progressivemedia.http.HttpClient.postString(url, "",
                large.dk.progressivemedia.http.ContentTypes.textPlain,
                host.clientParams);
        r.dispatch();
        if (!r.isSuccess())
        {
            stringResult.fail(r.getCode(), r.getMessage());
        }
        else
        {
            String body = r.text;
            if (!host.applyErrorWithIgnores(body, stringResult, null))
            {
                stringResult.text = body;
            }
            stringResult.complete();
        }
    }
}
