/*
 * Requests a slot license for a theme by posting a plain-text early flag to the session's base URL
 * plus "themeslot/<themeId>/slotlicense/". The caller's task then ends in one of three ways: the
 * HTTP failure is copied into it, the session's error check handles the reply, or the raw reply
 * becomes its text. execute reads the outcome right after dispatch, inside the same call.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.skeleton.NetworkMessage;

public final class CreateSlotJob implements TaskBody {

    private ParkService session;
    public String slotId;
    public String themeId;
    public boolean early;

    public CreateSlotJob(ParkService session, String slotId, String themeId, boolean early) {
        this.session = session;
        this.slotId = slotId;
        this.themeId = themeId;
        this.early = early;
    }

    @Override
    public final void execute(PendingRequest request) {
        // The pending request must be an AsyncTask2; any other type makes this cast throw
        // ClassCastException.
        AsyncTask2 request2 = (AsyncTask2)request;
        String s = "themeslot/" + themeId + "/slotlicense/";
        String body = null;
        // Only these two body strings are ever sent, so the server always receives an explicit
        // true or false.
        if (early)
        {
            body = "early=true";
        } else
        {
            body = "early=false";
        }
        String url = session.baseUrl + s;
        AsyncTask2 httpRequest = HttpRequests.postString(url, body, ContentTypes.contentTypePlain, session.sessionParams);
        httpRequest.dispatch();
        // A failed HTTP call passes its own code and message to the outer task, and the reply is
        // not examined at all.
        if (!httpRequest.isSucceeded())
        {
            request2.finish(httpRequest.getResultCode(), httpRequest.getMessage());
            return;
        }
        String response = httpRequest.text;
        ObjectList objectlist = new ObjectList();
        // Code 409 with its message is registered in objectlist, and the list is handed to
        // applyError together with the reply and the task.
        NetworkMessage.send(objectlist, 409, "A slot with this ID already exists for this user.", true);
        // When applyError returns false the raw reply becomes the task's text; in either case the
        // task is then marked succeeded.
        if (!session.applyError(response, request2, objectlist))
        {
            request2.text = response;
        }
        request2.succeed();
    }
}
