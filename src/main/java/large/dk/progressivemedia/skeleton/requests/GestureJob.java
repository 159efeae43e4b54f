/*
 * Posts an empty text/plain request for one gesture id and forwards the outcome to the
 * StringResult being completed. On failure it copies the error code and message. On success it
 * copies the response body when applyErrorWithIgnores returns false.
 */
package large.dk.progressivemedia.skeleton.requests;

public final class GestureJob implements large.dk.progressivemedia.tasks.ResultListener
{

    private MayhemClient host;
    public String baseUrl;
    public int gestureId;

    public GestureJob(MayhemClient client, String url, int gesture)
    {
        host = client;
        baseUrl = url;
        gestureId = gesture;
    }

    @Override
    public final void onComplete(large.dk.progressivemedia.tasks.HttpResult result)
    {
        large.dk.progressivemedia.tasks.StringResult stringResult = (large.dk.progressivemedia.tasks.StringResult) result;

        // The URL comes from the client's base URL, not this job's baseUrl field, so gesture 4
        // gives host.baseUrl + "gesture/4/worldinstance/".
        String url = host.baseUrl + "gesture/" + gestureId + "/worldinstance/";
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
