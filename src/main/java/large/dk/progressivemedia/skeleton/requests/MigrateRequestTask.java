/*
 * Posts a migration request from another user id, with optional delete flags, when the listener
 * fires. The response is classified into a numeric status and a parsed error. The task then puts
 * itself into the ObjectTask it was handed, so callers read status, result and the stored body
 * from it. The request runs synchronously through dispatch.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ObjectTask;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

public final class MigrateRequestTask implements ResultListener {
    public ErrorResponse result;
    private String errorMessage;
    /**
     * Stays 0 until onComplete has run.
     */
    public int status = 0;
    private MayhemClient host;
    private String fromUserId;
    private boolean deleteNew;
    private boolean deleteOld;

    public MigrateRequestTask(MayhemClient host, String fromUserId, boolean deleteOld, boolean deleteNew) {
        this.host = host;
        this.fromUserId = fromUserId;
        this.deleteNew = deleteNew;
        this.deleteOld = deleteOld;
    }

    @Override
    public final void onComplete(HttpResult httpResult) {
        ObjectTask holder = (ObjectTask) httpResult;
        String endpoint = "migratefrom/" + this.fromUserId + "/themeuser/";

        // Both flags give "migratefrom/ID/themeuser/?deletenew=true&deleteold=true". Only
        // deleteOld gives "?deleteold=true", only deleteNew gives "?deletenew=true", and neither
        // leaves no query string.
        if (this.deleteNew || this.deleteOld) {
            endpoint = endpoint + "?";
            if (this.deleteNew) {
                endpoint = endpoint + "deletenew=true";
                if (this.deleteOld) {
                    endpoint = endpoint + "&";
                }
            }
            if (this.deleteOld) {
                endpoint = endpoint + "deleteold=true";
            }
        }

        StringResult request = HttpClient.postString(this.host.baseUrl + endpoint, "", ContentTypes.textPlain, this.host.clientParams);
        request.dispatch();

        // status: 1 = no error in response, 2 = request failed, 3 = error response, 4 = error code "404"
        if (!request.isSuccess()) {
            holder.fail(request.getCode(), request.getMessage());
            this.status = 2;
        } else {
            String body = request.text;
            // A null result from parseError means the body held no error, and the body is then
            // kept in errorMessage. Any parsed error other than code "404" is status 3.
            this.result = MayhemClient.parseError(body, false);
            if (this.result == null) {
                this.errorMessage = body;
                this.status = 1;
            } else if (this.result.errorCode.equals("404")) {
                this.status = 4;
            } else {
                this.status = 3;
            }
            // The holder's value is this task itself, not the body. On a failed request the holder
            // is failed and value is left unset.
            holder.value = this;
            holder.complete();
        }
    }
}
