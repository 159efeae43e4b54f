package large.dk.progressivemedia.skeleton.requests;

/**
 * Posts an empty body to finish an upgrade for the given world instance.
 */
public final class UpgradeFinishJob implements large.dk.progressivemedia.net.ResultListener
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
    public final void process(large.dk.progressivemedia.net.HttpResult result)
    {
        large.dk.progressivemedia.net.StringResult stringResult = (large.dk.progressivemedia.net.StringResult) result;

        // Unlike the other world-instance paths, this one has no trailing slash.
        String url = host.baseUrl + "upgrade/finish/worldinstance/" + worldId;
        large.dk.progressivemedia.net.StringResult r = large.dk.progressivemedia.http.HttpClient.postString(url, "",
                large.dk.progressivemedia.http.ContentTypes.textPlain,
                host.clientParams);
        r.send();
        if (!r.isSuccess())
        {
            // On transport failure the result gets the error and is not marked complete.
            stringResult.setError(r.getErrorCode(), r.getErrorMessage());
        }
        else
        {
            String body = r.value;
            // Body is kept only when the client reports no error in it; complete is still marked
            // afterwards.
            if (!host.applyErrorWithIgnores(body, stringResult, null))
            {
                stringResult.value = body;
            }
            stringResult.markComplete();
        }
    }
}
