/*
 * Records an interaction kind for a friend in the list kept in GameConfig.playerName and posts
 * that whole list to the server when the job runs. The constructor rewrites the shared string at
 * once, so it changes even if the request later fails. onComplete sends whatever the list holds at
 * that moment, including edits made by jobs created later.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.skeleton.GameConfig;

public final class FriendInteractionJob implements large.dk.progressivemedia.tasks.ResultListener
{

    private MayhemClient host;
    private int interactionKind;
    private String friendId;

    public FriendInteractionJob(MayhemClient client, String friend, int kind)
    {
        host = client;
        friendId = friend;
        interactionKind = kind;
        // Stored as "friend,kind" entries separated by ';'; the friend's entry is replaced or appended
        String[] entries = large.dk.progressivemedia.skeleton.math.TextUtils2.splitOnDelimiter(GameConfig.playerName, ";");
        String serialized = "";
        boolean replaced = false;
        int total = 0;
        for (total = 0; total < entries.length; total++)
        {
            if (total > 0)
            {
                serialized = serialized + ";";
            }
            // Only the text before the first comma is compared, so a friend id containing ',' or
            // ';' would not match its own entry.
            String existing = large.dk.progressivemedia.skeleton.math.TextUtils2.splitOnDelimiter(entries[total], ",")[0];
            if (friend.equals(existing))
            {
                serialized = serialized + friend + "," + kind;
                replaced = true;
                continue;
            }
            serialized = serialized + entries[total];
        }
        // For example, list "a,1;b,2" with friend "b" and kind 5 becomes "a,1;b,5", while friend
        // "c" gives "a,1;b,2;c,5".
        if (!replaced)
        {
            // total equals entries.length here, so the ';' is added only when the list already had
            // entries.
            if (total > 0)
            {
                serialized = serialized + ";";
            }
            serialized = serialized + friend + "," + kind;
        }
        GameConfig.playerName = serialized;
    }

    @Override
    public final void onComplete(large.dk.progressivemedia.tasks.HttpResult result)
    {
        large.dk.progressivemedia.tasks.StringResult stringResult = (large.dk.progressivemedia.tasks.StringResult) result;

        String url = host.baseUrl + "setfriendinteraction/x/themeuser/";
        String player = GameConfig.playerName;
        large.dk.progressivemedia.tasks.StringResult r = large.dk.progressivemedia.http.HttpClient.postString(url, player,
                large.dk.progressivemedia.http.ContentTypes.textPlain,
                host.clientParams);
        r.dispatch();
        if (!r.isSuccess())
        {
            stringResult.fail(r.getCode(), r.getMessage());
        }
        else
        {
            String body = r.text;
            if (!host.applyErrorWithIgnores(body, stringResult, null))
            {
                stringResult.text = body;
            }
            stringResult.complete();
        }
    }
}
