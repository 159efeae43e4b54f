/*
 * Posts an empty plain-text body to qaward/<awardId>/instancetypes/<instanceType>/entitylicense/,
 * using the client's baseUrl and headers, once its task finishes. It then completes the task with
 * either the raw reply or the formatted error from checkError. Only an unsuccessful HTTP request
 * fails the task.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;

public final class QAwardEntityLicense implements Completion {
    private MayhemClient client;
    public String awardId;
    public String instanceType;

    public QAwardEntityLicense(MayhemClient ange, String awardId, String instanceType) {
        this.client = ange;
        this.awardId = awardId;
        this.instanceType = instanceType;
    }

    @Override
    public final void onFinished(Task task) {

        StringResult stringResult = (StringResult)task;
        String endpoint = "qaward/" + this.awardId + "/instancetypes/" + this.instanceType + "/entitylicense/";

        // The outcome is read right after dispatch, so this relies on dispatch having finished the
        // request when it returns.
        StringResult http = HttpClient.postString(this.client.baseUrl + endpoint, "", ContentTypes.plainTextContentType, this.client.headers);
        http.dispatch();

        if(http.isSucceeded()) {

            String str = http.text;
            // When checkError finds an error it has already written the message into the result,
            // so the raw reply is kept only when there is none.
            if(!this.client.checkError(str, stringResult))
                stringResult.text = str;

            stringResult.complete();
        }
        else stringResult.fail(http.getCode(), http.getMessage());

    }
}
