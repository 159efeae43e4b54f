package large.dk.progressivemedia.skeleton.requests;

/**
 * Posts an empty body to record a sent invite.
 */
public final class FriendInviteJob implements large.dk.progressivemedia.net.ResultListener
{

    private MayhemClient host;

    public FriendInviteJob(MayhemClient client)
    {
        host = client;
    }

    @Override
    public final void process(large.dk.progressivemedia.net.HttpResult result)
    {
        large.dk.progressivemedia.net.StringResult stringResult = (large.dk.progressivemedia.net.StringResult) result;

        String url = host.baseUrl + "sentinvite/friendFaced/themeuser/";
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
