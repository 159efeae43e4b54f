/*
 * Asks the server to migrate data from sourceUserId into the current user. It builds the
 * "migratefrom" path and optional delete flags, posts an empty plain-text body synchronously, and
 * records a numeric outcome on this object. For any server response, the request object itself
 * becomes the ObjectResult value, so the caller reads outcome and errorResponse from it.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.ObjectResult;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;

public final class MigrateRequest implements Completion {

    private MayhemClient client;
    private String sourceUserId;
    private boolean deleteOld;
    private boolean deleteNew;
    /**
     * 0 means not yet run, 1 a response with no parsed error, 2 a transport failure, 3 a server
     * error other than "404", and 4 an error with code "404".
     */
    public int outcome = 0;
    public ErrorResponse errorResponse;
    private String rawResponse;

    public MigrateRequest(MayhemClient client, String sourceUserId, boolean deleteOld, boolean deleteNew) {
        this.client = client;
        this.sourceUserId = sourceUserId;
        this.deleteNew = deleteNew;
        this.deleteOld = deleteOld;
    }

    @Override
    public final void onFinished(Task task) {
        ObjectResult result = (ObjectResult) task;
        String path = "migratefrom/" + sourceUserId + "/themeuser/";
        // Query examples: both flags give "?deletenew=true&deleteold=true", only deleteOld gives
        // "?deleteold=true", and neither flag adds no "?".
        if (deleteNew || deleteOld) {
            path = path + "?";
            if (deleteNew) {
                path = path + "deletenew=true";
                if (deleteOld) {
                    path = path + "&";
                }
            }

            if (deleteOld) {
                path = path + "deleteold=true";
            }
        }

        StringResult request = HttpClient.postString(client.baseUrl + path, "", ContentTypes.plainTextContentType, client.headers);
        request.dispatch();
        if (!request.isSucceeded()) {
            result.fail(request.getCode(), request.getMessage());
            // On this path the result is failed but not completed, and its value is not set to
            // this request.
            outcome = 2;
        } else {
            String text = request.text;
            // A null return is treated as "no error in the body"; a non-null return is kept in
            // errorResponse for the caller.
            errorResponse = MayhemClient.parseError(text, false);
            if (errorResponse == null) {
                rawResponse = text;
                outcome = 1;
            } else if (errorResponse.code.equals("404")) {
                outcome = 4;
            } else {
                outcome = 3;
            }

            // The result completes for outcomes 1, 3 and 4 alike, so callers must check outcome
            // rather than success alone.
            result.value = this;
            result.complete();
        }
    }
}
