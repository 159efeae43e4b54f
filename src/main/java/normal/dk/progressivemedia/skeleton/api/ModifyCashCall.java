/*
 * Changes the player's cash on the server. It posts an empty plain-text body to a path holding the
 * amount and dispatches synchronously. A transport failure fails the StringResult. Otherwise
 * client.checkErrorWithOverrides decides whether the body text is copied into the result, and the
 * result is completed in both cases.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;

public final class ModifyCashCall implements Completion {

    private MayhemClient client;
    public String userId;
    public int amount;

    public ModifyCashCall(MayhemClient client, String userId, int amount) {
        this.client = client;
        this.userId = userId;
        this.amount = amount;
    }

    @Override
    public final void onFinished(Task task) {
        // The amount is written in decimal with its sign, so -50 gives "cash/-50/themeuser/";
        // userId does not appear in the path.
        String path = "cash/" + amount + "/themeuser/";
        StringResult result = (StringResult) task;
        StringResult request = HttpClient.postString(client.baseUrl + path, "", ContentTypes.plainTextContentType, client.headers);
        request.dispatch();
        if (!request.isSucceeded()) {
            result.fail(request.getCode(), request.getMessage());
        } else {
            String text = request.text;
            if (!client.checkErrorWithOverrides(text, result, null)) {
                result.text = text;
            }

            result.complete();
        }
    }
}
