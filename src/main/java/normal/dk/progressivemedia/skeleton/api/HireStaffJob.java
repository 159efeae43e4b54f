/*
 * Posts an empty plain-text body to hire/<hireId>/staffmember/<staffId>/ under the client's base
 * URL when the owning task finishes; hireId 3 and staffId "s9" give hire/3/staffmember/s9/. A
 * failed request fails the task with its code and message. Otherwise the reply becomes the task
 * text unless checkErrorWithOverrides flags it, and the task is completed.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;

public final class HireStaffJob implements Completion {

    private MayhemClient client;
    public String baseUrl;
    public int hireId;
    public String staffId;

    public HireStaffJob(MayhemClient c, String url, int id, String staffId) {
        client = c;
        baseUrl = url;
        hireId = id;
        this.staffId = staffId;
    }

    @Override
    public final void onFinished(Task t) {
        StringResult result = (StringResult) t;
        String url = "hire/" + hireId + "/staffmember/" + staffId + "/";
        StringResult res = HttpClient.postString(client.baseUrl + url, "", ContentTypes.plainTextContentType, client.headers);
        res.dispatch();
        if (!res.isSucceeded()) {
            result.fail(res.getCode(), res.getMessage());
        } else {
            String reply = res.text;
            if (!client.checkErrorWithOverrides(reply, result, null)) {
                result.text = reply;
            }
            result.complete();
        }
    }
}
