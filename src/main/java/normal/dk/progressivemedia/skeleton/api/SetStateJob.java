/*
 * Runs as a task completion that POSTs an empty plain-text body to the client's setstate endpoint.
 * It then copies the outcome into the finished task, which must be a StringResult. The request is
 * dispatched and its status read within onFinished itself.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;

public final class SetStateJob implements Completion
{
    private MayhemClient session;
    public String stateName;
    public String targetState;

    public SetStateJob(MayhemClient client, String stateName, String targetState)
    {
        session            = client;
        this.stateName     = stateName;
        this.targetState   = targetState;
    }

    @Override
    public final void onFinished(Task task)
    {
        // The finished task is also the object that receives the outcome; any other Task type
        // makes this cast throw ClassCastException.
        StringResult result  = (StringResult) task;
        // For stateName "a" and targetState "b" the path is setstate/a/to/b/quest/, appended to
        // baseUrl with neither value encoded.
        String setStatePath  = "setstate/" + stateName + "/to/" + targetState + "/quest/";
        StringResult http    = HttpClient.postString(session.baseUrl + setStatePath, "", ContentTypes.plainTextContentType, session.headers);
        http.dispatch();

        if (!http.isSucceeded())
        {
            result.fail(http.getCode(), http.getMessage());
        }
        else
        {
            String responseText = http.text;
            // The reply becomes the result text only when checkError returns false. After a
            // successful HTTP call the result is completed either way.
            if (!session.checkError(responseText, result))
            {
                result.text = responseText;
            }
            result.complete();
        }
    }
}
