/*
 * Loads the signed-in player's theme-user and full-park documents and turns them into ParkData in
 * the ObjectTask passed in. It first sets an account-type header from PMiPSP's account state. With
 * useCache, it fetches the theme user synchronously to learn its id and stores that id as a
 * header. It then starts the remaining requests and polls until all finish. showProgress decides
 * whether the loading bar and update hook are driven while waiting.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ObjectTask;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.HttpClient;
import large.dk.progressivemedia.http.HttpHeader;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.xml.XmlParser;
import large.dk.progressivemedia.skeleton.GameLog;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.LoadingScreen;
import large.dk.progressivemedia.skeleton.LogEntry;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;

public final class ThemeUserLoadTask implements ResultListener {
    private MayhemClient host;
    public String userId;
    public boolean useCache;
    public boolean showProgress;
    private String title;
    private String message;

    public ThemeUserLoadTask(MayhemClient host, String uid, boolean useCache, boolean showProgress) {
        this.host = host;
        this.userId = uid;
        this.useCache = useCache;
        this.showProgress = showProgress;
        this.title = StringTable.getString(720964);
        this.message = StringTable.getString(721018);
    }

    @Override
    public final void onComplete(HttpResult httpResult) {
        ObjectTask holder = (ObjectTask) httpResult;

        // Account state 4 sends "origin" and every other state sends "udid". Slot 4 of
        // clientParams is overwritten on every call, so the array needs at least five entries.
        if (PMiPSP.getAccountState() == 4) {
            this.host.clientParams[4] = new HttpHeader("accounttype", "origin");
        } else {
            this.host.clientParams[4] = new HttpHeader("accounttype", "udid");
        }

        // The paths carry no user id, so the server must identify the user from the headers in
        // clientParams. Body order matters for loadPark.
        String[] endpoints = {
            "themeuser/",
            "fullpark/x/themeuser"
        };

        StringResult[] requests = new StringResult[endpoints.length];
        for (int i = 0; i < requests.length; i++) {
            requests[i] = HttpClient.getString(this.host.baseUrl + endpoints[i], this.host.clientParams);
        }

        for (int i = 0; i < requests.length; i++) {
            // dispatch returns only after the response, so request 0 has already finished before
            // request 1 is started. Without useCache, both requests are started together and the
            // id header is not touched.
            if (this.useCache && i == 0) {
                // Fetch the theme user first so its id can be sent with the following request
                requests[0].dispatch();
                if (requests[0].isSuccess()) {
                    XmlParser themeUserParser = XmlParser.findElement(new XmlParser(requests[0].text), "ThemeUser");
                    String themeUserIdStr = "";
                    if (themeUserParser != null) {
                        XmlParser child = themeUserParser.getChild();
                        while (child.advance()) {
                            if (child.getName().equals("themeUserId")) {
                                themeUserIdStr = child.getContent();
                            }
                        }
                    }
                    // An empty or missing themeUserId leaves the host's id and the slot 5 header
                    // as they were. If several themeUserId elements appear, the last one wins.
                    if (!"".equals(themeUserIdStr)) {
                        this.host.themeUserId = themeUserIdStr;
                        this.host.clientParams[5] = new HttpHeader("themeuserid", themeUserIdStr);
                    }
                }
            } else {
                requests[i].start();
            }
        }

        long lastUpdateTime = LevelManager.currentTime();
        boolean allDone = false;
        int progressMask = 0;

        // Poll until every request is done, advancing the loading bar once per finished request
        while (!allDone) {
            allDone = true;
            for (int i = 0; i < requests.length; i++) {
                if (!requests[i].isFinished()) {
                    allDone = false;
                } else {
                    int bit = 1 << (i + 1);
                    if ((progressMask & bit) == 0) {
                        progressMask |= (1 << (i + 1));
                        // The bit is recorded even when showProgress is false; only the bar update
                        // is skipped.
                        if (this.showProgress) {
                            LoadingScreen.setProgress(LoadingScreen.getProgress() + 1.0F);
                        }
                    }
                }
            }
            // Without showProgress the loop spins and never calls the update hook.
            if (this.showProgress && LevelManager.currentTime() - lastUpdateTime > 50L) {
                lastUpdateTime = LevelManager.currentTime();
                GameMain.onUpdateHook();
            }
        }

        String[] bodies = new String[requests.length];
        boolean hasError = false;
        for (int i = 0; i < requests.length; i++) {
            // Only the first failure fails the holder, logs and queues the dialog.
            if (requests[i].isSuccess()) {
                bodies[i] = requests[i].text;
            } else if (!hasError) {
                hasError = true;
                holder.fail(requests[i].getCode(), requests[i].getMessage());
                GameLog.log(new LogEntry(4096L, requests[i].getMessage()));
                DialogQueue.showDialog(this.message, this.title, null, 0, -1, true, true);
            }
        }

        if (!hasError) {
            // The holder completes even when loadPark returns null, for example when a
            // ConfigKeyValue is empty.
            holder.value = ParkData.loadPark(bodies[0], bodies[1]);
            holder.complete();
        }
    }
}
