/*
 * Posts an empty body to scriptvariables/<scope>/themeuser/ with the client's headers once its
 * task finishes, and stores the reply, or a formatted server error, in the task's StringResult.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;

public final class ScriptVariables implements Completion {
    private MayhemClient client;
    public String scope;

    public ScriptVariables(MayhemClient ange, String scope) {
        this.client = ange;
        this.scope = scope;
    }

    @Override
    public final void onFinished(Task task) {
        StringResult stringResult = (StringResult)task;
        String scriptRequest = "scriptvariables/" + this.scope + "/themeuser/";
        StringResult http = HttpClient.postString(this.client.baseUrl + scriptRequest, "", ContentTypes.plainTextContentType, this.client.headers);
        http.dispatch();

        if(http.isSucceeded()) {
            String str = http.text;

            if(!this.client.checkError(str, stringResult)) {
                stringResult.text = str;
            }

            // complete is reached even when checkError reported a server error, so callers must
            // inspect text to tell the two apart. Transport failures go to fail with the HTTP code
            // and message instead.
            stringResult.complete();
        }
        else stringResult.fail(http.getCode(), http.getMessage());

    }
}
