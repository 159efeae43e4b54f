/*
 * Sends a quest state change as a POST to baseUrl plus setstate/{questId}/to/{newState}/quest/
 * with an empty text/plain body, then copies the outcome into the result it was handed. For
 * example, questId 7 and newState 2 give the path setstate/7/to/2/quest/. A transport failure is
 * passed on through fail. A reply the client reads as an error leaves the text unset, but complete
 * is still called.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

public final class QuestStateRequest implements ResultListener {

    private MayhemClient connection;

    public String questId;
    public String newState;

    public QuestStateRequest(MayhemClient con, String id, String state) {
        this.connection = con;

        this.questId = id;
        this.newState = state;
    }

    @Override
    public final void onComplete(HttpResult sres)
    {
        StringResult res = (StringResult) sres;
        String url = "setstate/" + this.questId + "/to/" + this.newState + "/quest/";

        // The id and state are joined into the path exactly as given, without encoding, so any
        // slash or space in them changes the URL.
        StringResult subres = HttpClient.postString(this.connection.baseUrl + url, "", ContentTypes.textPlain, this.connection.clientParams);
        subres.dispatch();

        if (!subres.isSuccess()) {
            res.fail(subres.getCode(), subres.getMessage());
        }
        else {
            String response = subres.text;

            // Only keep the response text when the server did not report an error
            if (!this.connection.applyError(response, res)) {
                res.text = response;
            }
            // complete runs whether or not applyError reported an error, so callers must inspect
            // the result itself rather than rely on completion meaning success.
            res.complete();
        }
    }
}
