/*
 * Queries mh/sysstat/ under the URL from PMiPSP.GetMayhemBaseURL rather than the client's base
 * URL, while still sending the client's headers. From the reply's mayhemVersion element it keeps
 * the part after the last dot, stores it as the task text and parses it into GameConfig.score.
 * Transport failures fail the task with the response's code and message.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.util.StringUtils;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.xml.XmlElement;

public final class SysStatJob implements Completion {

    private MayhemClient client;

    public SysStatJob(MayhemClient c) {
        client = c;
    }

    @Override
    public final void onFinished(Task t) {
        StringResult result = (StringResult) t;
        String url = PMiPSP.GetMayhemBaseURL() + "mh/sysstat/";
        StringResult res = HttpClient.getString(url, client.headers);
        res.dispatch();
        if (!res.isSucceeded()) {
            result.fail(res.getCode(), res.getMessage());
        } else {
            String reply = res.text;
            if (!client.checkErrorWithOverrides(reply, result, null)) {
                XmlElement elem = XmlElement.findElement(new XmlElement(reply), "mayhemVersion");
                String str_version = elem.getText();
                String[] versionParts = StringUtils.splitString(str_version, ".");
                // A version of 1.2.345 yields "345", which becomes the result text and, parsed,
                // the value 345 in GameConfig.score; a non-numeric last part makes parseInt throw.
                String numericVersion = versionParts[versionParts.length - 1];
                result.text = numericVersion;
                GameConfig.score = Integer.parseInt(numericVersion);
            }
            result.complete();
        }
    }
}
