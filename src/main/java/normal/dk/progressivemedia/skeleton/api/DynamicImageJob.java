/*
 * Fetches image data for one image name, locale and device id with a GET request when the owning
 * task finishes, logging the request URL and any failure. The path is built as
 * locale/<loc>/device/<device>/imagedata/<name>, so locale "en", device "d1" and name "logo" give
 * locale/en/device/d1/imagedata/logo. The reply text becomes the task's result unless
 * checkErrorWithOverrides flags it. A failed request fails the task with the response's code and
 * message.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;

public final class DynamicImageJob implements Completion {

    private MayhemClient client;
    private boolean forceUpdate;
    private String imageName;
    private String locale;
    private String deviceId;

    public DynamicImageJob(MayhemClient c, boolean force, String name, String device, String loc) {
        client = c;
        forceUpdate = force;
        imageName = name;
        locale = loc;
        deviceId = device;
    }

    /**
     * Prefixes every log line with the image name, locale and device id, so lines from different
     * jobs can be told apart.
     */
    private void logMessage(String msg) {
        Logger.log("DYNAMIC IMAGE JOB: " + imageName + " " + locale + " " + deviceId + " : " + msg);
    }

    @Override
    public final void onFinished(Task t) {
        StringResult result = (StringResult) t;
        String url = "locale/" + locale + "/device/" + deviceId + "/imagedata/" + imageName;
        StringResult res = HttpClient.getString(client.baseUrl + url, client.headers);
        res.dispatch();
        // The URL is logged after dispatch has run, so this line appears after the request, just
        // before its outcome.
        logMessage("Updating from: " + client.baseUrl + url);
        if (!res.isSucceeded()) {
            logMessage("Error: (code:" + res.getCode() + ") " + res.getMessage());
            result.fail(res.getCode(), res.getMessage());
        } else {
            String reply = res.text;
            if (!client.checkErrorWithOverrides(reply, result, null)) {
                result.text = reply;
            }
            result.complete();
        }
    }
}
