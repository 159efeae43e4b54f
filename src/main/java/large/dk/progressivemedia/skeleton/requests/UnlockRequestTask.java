/*
 * Posts a lock or unlock request for a shop or ride menu of a given size when the listener fires.
 * The HTTP call runs synchronously, and its outcome goes into the StringResult passed in.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;
import large.dk.progressivemedia.skeleton.building.ShopTile;

public final class UnlockRequestTask implements ResultListener {
    private MayhemClient host;
    public int menuType;
    private boolean unlock;
    private int size;

    public UnlockRequestTask(MayhemClient host, int menuType, boolean unlock, int size) {
        this.host = host;
        this.menuType = menuType;
        this.unlock = unlock;
        this.size = size;
    }

    @Override
    public final void onComplete(HttpResult httpResult) {
        StringResult holder = (StringResult) httpResult;
        // unlock true, a menuType equal to ShopTile.getShopKind() and size 21 give
        // "unlock/lshopmenumedium/themeuser/". Sizes -2, 8 and 23 give "all", "small" and "large".
        // Any other size adds nothing, as in "unlock/uridemenu/themeuser/".
        String endpoint = "unlock/"
                + (this.unlock ? "l" : "u")
                + (this.menuType == ShopTile.getShopKind() ? "shopmenu" : "ridemenu")
                + (this.size == -2 ? "all" : (this.size == 8 ? "small" : (this.size == 21 ? "medium" : (this.size == 23 ? "large" : ""))))
                + "/themeuser/";

        StringResult request = HttpClient.postString(this.host.baseUrl + endpoint, "", ContentTypes.textPlain, this.host.clientParams);
        request.dispatch();

        if (!request.isSuccess()) {
            holder.fail(request.getCode(), request.getMessage());
        } else {
            String body = request.text;
            // The raw body becomes the holder's text only when applyErrorWithIgnores returns
            // false. The holder is completed in both cases once the request succeeded.
            if (!this.host.applyErrorWithIgnores(body, holder, null)) {
                holder.text = body;
            }
            holder.complete();
        }
    }
}
