/*
 * Records an interaction type for one friend and posts the whole interaction list to the server.
 * The constructor rewrites GameConfig.friendInteractionData at once, before any request is made.
 * onFinished later sends whatever that shared string holds at that moment as a plain-text body, so
 * it includes edits made by other jobs constructed in between. The task fails on a transport
 * error; otherwise it takes the reply text unless checkErrorWithOverrides flags it, and is
 * completed.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.util.StringUtils;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;

public final class FriendInteractionJob implements Completion {

    private MayhemClient client;
    private String friendName;
    private int interactionType;

    public FriendInteractionJob(MayhemClient c, String friend, int type) {
        client = c;
        friendName = friend;
        interactionType = type;
        // Replace this friend's "name,type" entry in the ';'-separated list, or append it
        String serialized = "";
        // GameConfig.friendInteractionData holds entries such as "alice,1;bob,2"; building a job for "bob"
        // with type 5 gives "alice,1;bob,5".
        String[] entries = StringUtils.splitString(GameConfig.friendInteractionData, ";");
        boolean found = false;
        int idx = 0;
        // idx is declared outside the loop so that afterwards it equals the entry count, which
        // decides whether a ';' is needed before an appended entry.
        for (; idx < entries.length; idx++) {
            if (idx > 0) {
                serialized = serialized + ";";
            }
            String[] parts = StringUtils.splitString(entries[idx], ",");
            // Only the part before the first comma is compared, and every matching entry is
            // rewritten, so repeated entries for the same name all get the new type.
            if (friend.equals(parts[0])) {
                serialized = serialized + friend + "," + type;
                found = true;
            } else {
                serialized = serialized + entries[idx];
            }
        }
        // A friend not in the list is appended; for example "alice,1" plus "carol" with type 3
        // gives "alice,1;carol,3".
        if (!found) {
            if (idx > 0) {
                serialized = serialized + ";";
            }
            serialized = serialized + friend + "," + type;
        }

        GameConfig.friendInteractionData = serialized;

    }

    @Override
    public final void onFinished(Task t) {
        StringResult result = (StringResult) t;
        String url = "setfriendinteraction/x/themeuser/";
        String data = GameConfig.friendInteractionData;
        StringResult res = HttpClient.postString(client.baseUrl + url, data, ContentTypes.plainTextContentType, client.headers);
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
