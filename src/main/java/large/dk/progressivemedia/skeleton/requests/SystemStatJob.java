/*
 * Reads the server's system status XML from the base URL supplied by PMiPSP instead of the
 * client's base URL, then takes the mayhemVersion element. The last dot-separated part of that
 * element becomes the result's text and, parsed as an int, GameConfig.score, before the result is
 * completed. A failed request fails the result with the server's code and message.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;

public final class SystemStatJob implements large.dk.progressivemedia.tasks.ResultListener
{

    private MayhemClient host;

    public SystemStatJob(MayhemClient client)
    {
        host = client;
    }

    @Override
    public final void onComplete(large.dk.progressivemedia.tasks.HttpResult result)
    {
        large.dk.progressivemedia.tasks.StringResult stringResult = (large.dk.progressivemedia.tasks.StringResult) result;

        String url = PMiPSP.GetMayhemBaseURL() + "mh/sysstat/";
        large.dk.progressivemedia.tasks.StringResult r = large.dk.progressivemedia.http.HttpClient.getString(url, host.clientParams);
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
                large.dk.progressivemedia.xml.XmlParser xml = new large.dk.progressivemedia.xml.XmlParser(body);
                large.dk.progressivemedia.xml.XmlParser version = large.dk.progressivemedia.xml.XmlParser.findElement(xml, "mayhemVersion");
                // The last dot-separated part of the version string is kept
                String[] parts = large.dk.progressivemedia.skeleton.math.TextUtils2.splitOnDelimiter(version.getContent(), ".");
                // For version "1.4.213" the text is "213" and GameConfig.score becomes 213. A
                // non-numeric part makes parseInt throw after the text is set, so complete is not
                // reached.
                stringResult.text = parts[parts.length - 1];
                GameConfig.score = Integer.parseInt(parts[parts.length - 1]);
            }
            stringResult.complete();
        }
    }
}
