/*
 * Posts an empty body to the entity-license path for one award and instance type, then completes
 * the StringResult it is given with either the server's text or a formatted error line.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;
import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;

public final class QAwardTask implements ResultListener {

    private MayhemClient client;
    public String awardId;
    public String instanceType;

    public QAwardTask(MayhemClient client, String awardId, String instanceType) {
        this.client = client;
        this.awardId = awardId;
        this.instanceType = instanceType;
    }

    @Override
    public final void onComplete(HttpResult result) {
        StringResult strResult = (StringResult) result;

        // e.g. awardId "12" and instanceType "5" give "qaward/12/instancetypes/5/entitylicense/",
        // appended to client.baseUrl.
        String url = "qaward/" + awardId + "/instancetypes/" + instanceType + "/entitylicense/";

        StringResult r = HttpClient.postString(client.baseUrl + url, "",
                ContentTypes.textPlain, client.clientParams);
        r.dispatch();


         // A failed HTTP call fails the result with its code and message; a reply holding an error
         // element still completes it, with the error line in place of the response.
         if (!r.isSuccess()) {
            strResult.fail(r.getCode(), r.getMessage());
        } else {
            String response = r.text;
            if (!client.applyError(response, strResult)) {
                strResult.text = response;
            }

            strResult.complete();

        }

    }
}
