/*
 * Runs as a task completion that POSTs an empty plain-text body to a quest update path built from
 * the quest type and three parameters. It then completes or fails the finished task's StringResult
 * from the reply.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;

public final class UpdateQuestJob implements Completion
{
    private MayhemClient session;
    public String firstParam;
    public String secondParam;
    public String thirdParam;
    public String fourthParam;

    public UpdateQuestJob(MayhemClient client, String questType, String param1, String param2, String param3)
    {
        session      = client;
        firstParam   = questType;
        secondParam  = param1;
        thirdParam   = param2;
        fourthParam  = param3;
    }

    @Override
    public final void onFinished(Task task)
    {
        StringResult result = (StringResult) task;
        // With questType "q" and parameters "1", "2" and "3" the path is
        // update/q/params1/1/params2/2/params3/3/quest/. Values are inserted unencoded, and a null
        // one appears as the text "null".
        String updatePath   = "update/" + firstParam + "/params1/" + secondParam + "/params2/" + thirdParam + "/params3/" + fourthParam + "/quest/";
        StringResult http   = HttpClient.postString(session.baseUrl + updatePath, "", ContentTypes.plainTextContentType, session.headers);
        http.dispatch();

        if (!http.isSucceeded())
        {
            // An HTTP failure passes its code and message straight to the result without reading
            // any body.
            result.fail(http.getCode(), http.getMessage());
        }
        else
        {
            String responseText = http.text;
            // The reply is copied into the result only when checkError returns false, and the
            // result completes in both cases.
            if (!session.checkError(responseText, result))
            {
                result.text = responseText;
            }
            result.complete();
        }
    }
}
