/*
 * Requests a cash change of the stored amount when the listener fires. The HTTP call runs
 * synchronously on the calling thread, and its outcome is copied into the StringResult passed in.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;

public final class CashRequestTask implements ResultListener {
    private MayhemClient host;
    public String userId;
    public int amount;

    public CashRequestTask(MayhemClient host, String userId, int amount) {
        this.host = host;
        this.userId = userId;
        this.amount = amount;
    }

    @Override
    public final void onComplete(HttpResult httpResult) {
        StringResult holder = (StringResult) httpResult;
        // For an amount of 50 the path is "cash/50/themeuser/", appended to the host's base URL.
        String endpoint = "cash/" + this.amount + "/themeuser/";

        StringResult request = HttpClient.postString(this.host.baseUrl + endpoint, "", ContentTypes.textPlain, this.host.clientParams);
        request.dispatch();

        if (!request.isSuccess()) {
            holder.fail(request.getCode(), request.getMessage());
        } else {
            String body = request.text;
            // The raw body becomes the holder's text only when applyErrorWithIgnores returns
            // false. The holder is completed whichever way that call returns, and is failed
            // instead only when the request itself did not succeed.
            if (!this.host.applyErrorWithIgnores(body, holder, null)) {
                holder.text = body;
            }
            holder.complete();
        }
    }
}
