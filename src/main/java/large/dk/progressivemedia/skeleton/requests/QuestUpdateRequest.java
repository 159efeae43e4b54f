/*
 * Sends a quest update as a POST to a path built from four parameters, each followed by a fixed
 * segment, with an empty text/plain body. The outcome is copied into the result it was handed. For
 * example, "a", "b", "c", "d" give update/a/params1/b/params2/c/params3/d/quest/. A transport
 * failure becomes fail. Otherwise complete is always called, with the text set only when
 * applyError returns false.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

public final class QuestUpdateRequest implements ResultListener {

    private MayhemClient connection;

    public String param1;
    public String param2;
    public String param3;
    public String param4;

    public QuestUpdateRequest(MayhemClient con, String p1, String p2, String p3, String p4) {
        this.connection = con;

        this.param1 = p1;
        this.param2 = p2;
        this.param3 = p3;
        this.param4 = p4;
    }

    @Override
    public final void onComplete(HttpResult sres)
    {
        StringResult res = (StringResult) sres;
        // Parameters are joined without encoding, so a null parameter appears as the text null in
        // the path.
        String url = "update/" + this.param1 + "/params1/" + this.param2 + "/params2/" + this.param3 + "/params3/" + this.param4 + "/quest/";

        StringResult subres = HttpClient.postString(this.connection.baseUrl + url, "", ContentTypes.textPlain, this.connection.clientParams);
        subres.dispatch();

        if (!subres.isSuccess()) {
            res.fail(subres.getCode(), subres.getMessage());

        } else {
            String response = subres.text;

            // Only keep the response text when the server did not report an error
            if (!this.connection.applyError(response, res)) {
                res.text = response;
            }
            res.complete();
        }
    }
}
