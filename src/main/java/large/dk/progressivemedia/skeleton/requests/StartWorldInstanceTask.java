/*
 * Starts the upgrade of one world instance by posting an empty body to a path ending in its
 * numeric id, then completes the given StringResult with the reply or an error line.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;
import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;

public final class StartWorldInstanceTask implements ResultListener {

    private MayhemClient client;
    public int worldInstanceId;
    public String label;

    public StartWorldInstanceTask(MayhemClient client, String label, int worldInstanceId) {
        this.client = client;
        this.label = label;
        this.worldInstanceId = worldInstanceId;
    }

    @Override
    public final void onComplete(HttpResult result) {
        StringResult strResult = (StringResult) result;

        // Unlike the other paths this one has no trailing slash: id 42 gives
        // "upgrade/start/worldinstance/42".
        String url = "upgrade/start/worldinstance/" + worldInstanceId;

        StringResult r = HttpClient.postString(client.baseUrl + url, "",
                ContentTypes.textPlain, client.clientParams);

        r.dispatch();

        // Only an unsuccessful HTTP call fails the result; every other outcome reaches complete,
        // with text holding either the reply or the error line.
        if (!r.isSuccess()) {
            strResult.fail(r.getCode(), r.getMessage());
        } else {
            String response = r.text;
            if (!client.applyErrorWithIgnores(response, strResult, null)) {
                strResult.text = response;

            }

            strResult.complete();

        }

    }

}
