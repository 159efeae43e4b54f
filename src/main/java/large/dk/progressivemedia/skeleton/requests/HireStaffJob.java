package large.dk.progressivemedia.skeleton.requests;

/**
 * Posts an empty body to hire the staff member and copies the outcome into the result passed in.
 */
public final class HireStaffJob implements large.dk.progressivemedia.net.ResultListener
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
    public final void process(large.dk.progressivemedia.net.HttpResult result)
    {
        large.dk.progressivemedia.net.StringResult stringResult = (large.dk.progressivemedia.net.StringResult) result;

        // Built from the client's base URL; the baseUrl field here is not used.
        String url = host.baseUrl + "hire/" + staffId + "/staffmember/" + staffCode + "/";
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
            // The body is stored only when the client finds no error in it; otherwise
            // applyErrorWithIgnores is left to fill the result.
            if (!host.applyErrorWithIgnores(body, stringResult, null))
            {
                stringResult.value = body;
            }
            stringResult.markComplete();
        }
    }
}
