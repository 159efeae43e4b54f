/*
 * Starts one quest on the server by posting an empty body to a path containing questId, and
 * reports the outcome through the given StringResult.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;
import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;

public final class StartQuestTask implements ResultListener {

    private MayhemClient client;
    public String questId;

    public StartQuestTask(MayhemClient client, String questId) {
        this.client = client;
        this.questId = questId;
    }

    @Override
    public final void onComplete(HttpResult result) {
        StringResult strResult = (StringResult) result;

        // e.g. questId "q1" gives "start/q1/quest/".
        String url = "start/" + questId + "/quest/";

        StringResult r = HttpClient.postString(client.baseUrl + url, "",
                ContentTypes.textPlain, client.clientParams);

        r.dispatch();

        // HTTP failure fails the result; a reply with an error element still completes it, with
        // text set to the padded code and reason.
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
