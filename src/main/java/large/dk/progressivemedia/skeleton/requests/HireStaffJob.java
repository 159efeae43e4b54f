/*
 * Posts an empty text/plain hire request for one staff id and code and forwards the outcome to the
 * StringResult being completed. On failure it copies the server's code and message. On success it
 * copies the response body unless applyErrorWithIgnores returns true.
 */
package large.dk.progressivemedia.skeleton.requests;

public final class HireStaffJob implements large.dk.progressivemedia.tasks.ResultListener
{

    private MayhemClient host;
    public String baseUrl;
    public int staffId;
    public String staffCode;

    public HireStaffJob(MayhemClient client, String url, int employeeId, String code)
    {
        host = client;
        baseUrl = url;
        staffId = employeeId;
        staffCode = code;
    }

    @Override
    public final void onComplete(large.dk.progressivemedia.tasks.HttpResult result)
    {
        large.dk.progressivemedia.tasks.StringResult stringResult = (large.dk.progressivemedia.tasks.StringResult) result;

        // The client's base URL is used, not the baseUrl field, so staff 12 with code "abc" gives
        // host.baseUrl + "hire/12/staffmember/abc/".
        String url = host.baseUrl + "hire/" + staffId + "/staffmember/" + staffCode + "/";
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
