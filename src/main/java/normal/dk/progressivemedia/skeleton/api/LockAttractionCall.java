/*
 * Locks or unlocks a menu group on the server. It builds an "unlock/..." path from the lock flag,
 * the menu kind and the size, then posts an empty plain-text body synchronously. A transport
 * failure fails the StringResult. Otherwise client.checkErrorWithOverrides inspects the body, and
 * the text is copied into the result only when that check returns false. The result is completed
 * either way.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.skeleton.ai.ShopBuilding;

public final class LockAttractionCall implements Completion {

    private MayhemClient client;
    public int buildingType;
    private boolean lock;
    private int sizeId;

    public LockAttractionCall(MayhemClient client, int buildingType, boolean lock, int sizeId) {
        this.client = client;
        this.buildingType = buildingType;
        this.lock = lock;
        this.sizeId = sizeId;
    }

    @Override
    public final void onFinished(Task task) {
        // Example: lock true, the shop building type and sizeId 21 give
        // "unlock/lshopmenumedium/themeuser/". Any building type other than the shop type maps to
        // "ridemenu". A sizeId other than -2, 8, 21 or 23 leaves the size segment empty.
        String path = "unlock/" + (lock ? "l" : "u") + (buildingType == ShopBuilding.getBuildingType() ? "shopmenu" : "ridemenu") + (sizeId == -2 ? "all" : (sizeId == 8 ? "small" : (sizeId == 21 ? "medium" : (sizeId == 23 ? "large" : "")))) + "/themeuser/";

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
