/*
 * Fetches image data for one key, locale and device and hands the response text to the
 * StringResult being completed. Each step is logged under a tag naming the key, locale and device.
 * A failure copies the HTTP code and message into the outer result. A successful body is stored
 * unless applyErrorWithIgnores returns true, and the result is completed either way.
 */
package large.dk.progressivemedia.skeleton.requests;

public final class DynamicImageJob implements large.dk.progressivemedia.tasks.ResultListener
{

    private MayhemClient host;
    private boolean useCache;
    private String imageKey;
    private String locale;
    private String deviceId;

    public DynamicImageJob(MayhemClient client, boolean cacheEnabled, String key, String device, String lang)
    {
        host = client;
        useCache = cacheEnabled;
        imageKey = key;
        locale = lang;
        deviceId = device;
    }

    private void logProgress(String msg)
    {
        large.dk.progressivemedia.skeleton.game.LevelManager.debugLog("DYNAMIC IMAGE JOB: " + imageKey + " " + locale + " " + deviceId + " : " + msg);
    }

    @Override
    public final void onComplete(large.dk.progressivemedia.tasks.HttpResult result)
    {
        large.dk.progressivemedia.tasks.StringResult stringResult = (large.dk.progressivemedia.tasks.StringResult) result;

        // Segments are joined as given, so locale "en", device "d1" and key "logo" give baseUrl +
        // "locale/en/device/d1/imagedata/logo".
        String url = host.baseUrl + "locale/" + locale + "/device/" + deviceId + "/imagedata/" + imageKey;
        large.dk.progressivemedia.tasks.StringResult r = large.dk.progressivemedia.http.HttpClient.getString(url, host.clientParams);
        r.dispatch();
        logProgress("Updating from: " + url);
        if (!r.isSuccess())
        {
            // The error is logged before the outer result is failed.
            logProgress("Error: (code:" + r.getCode() + ") " + r.getMessage());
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
