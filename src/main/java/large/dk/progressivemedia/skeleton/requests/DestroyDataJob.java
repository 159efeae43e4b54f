/*
 * Posts an empty text/plain body to the destroydata endpoint under the client's base URL and
 * passes the outcome on to the StringResult it is completing. A failed request fails that result
 * with the same code and message. Otherwise the result is completed, carrying the response body
 * unless applyErrorWithIgnores returns true.
 */
package large.dk.progressivemedia.skeleton.requests;

public final class DestroyDataJob implements large.dk.progressivemedia.tasks.ResultListener
{

    private MayhemClient host;

    public DestroyDataJob(MayhemClient client)
    {
        host = client;
    }

    @Override
    public final void onComplete(large.dk.progressivemedia.tasks.HttpResult result)
    {
        large.dk.progressivemedia.tasks.StringResult stringResult = (large.dk.progressivemedia.tasks.StringResult) result;

        String url = host.baseUrl + "destroydata/8008135/themeuser";
        large.dk.progressivemedia.tasks.StringResult r = large.dk.progressivemedia.http.HttpClient.postString(url, "",
                large.dk.progressivemedia.http.ContentTypes.textPlain,
                host.clientParams);
        // Status and text are read straight after dispatch returns.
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
