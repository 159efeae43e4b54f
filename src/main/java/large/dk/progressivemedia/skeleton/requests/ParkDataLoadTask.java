/*
 * Fetches a user's theme-user and full-park documents in parallel when the listener fires. It
 * blocks the caller while polling them, then hands both bodies to ParkData.loadPark and stores the
 * result in the ObjectTask passed in. On a failed request the holder is failed, the message is
 * logged and a dialog is queued. The dialog uses two string-table texts read once in the
 * constructor.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ObjectTask;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.HttpClient;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameLog;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.LoadingScreen;
import large.dk.progressivemedia.skeleton.LogEntry;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;

public final class ParkDataLoadTask implements ResultListener {
    private MayhemClient themeHost;
    public String userId;
    private String title;
    private String message;

    public ParkDataLoadTask(MayhemClient host, String uid) {
        this.themeHost = host;
        this.userId = uid;
        this.title = StringTable.getString(720964);
        this.message = StringTable.getString(721018);
    }

    @Override
    public final void onComplete(HttpResult httpResult) {
        ObjectTask holder = (ObjectTask) httpResult;
        // Index order matters: body 0 is passed to loadPark as the theme-user XML and body 1 as
        // the full-park XML.
        String[] endpoints = {
            "themeuser/" + this.userId,
            "fullpark/" + this.userId + "/themeuser"
        };

        StringResult[] requests = new StringResult[endpoints.length];
        for (int i = 0; i < requests.length; i++) {
            requests[i] = HttpClient.getString(this.themeHost.baseUrl + endpoints[i], this.themeHost.clientParams);
        }
        // Every request is created before any is started. start does not wait, which is why the
        // loop below polls isFinished.
        for (int i = 0; i < requests.length; i++) {
            requests[i].start();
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
                    // Request i uses bit i+1, so request 0 marks bit 2 and request 1 marks bit 4.
                    // The mask keeps a finished request from advancing the bar twice, so two
                    // requests add 2.0 in total.
                    int bit = 1 << (i + 1);
                    if ((progressMask & bit) == 0) {
                        progressMask |= (1 << (i + 1));
                        LoadingScreen.setProgress(LoadingScreen.getProgress() + 1.0F);
                    }
                }
            }
            // The loop busy-waits. At most about once per 50 ms of LevelManager time it calls
            // GameMain.onUpdateHook, so the hook keeps running while this thread spins.
            if (LevelManager.currentTime() - lastUpdateTime > 50L) {
                lastUpdateTime = LevelManager.currentTime();
                GameMain.onUpdateHook();
            }
        }

        String[] bodies = new String[requests.length];
        boolean hasError = false;
        for (int i = 0; i < requests.length; i++) {
            if (requests[i].isSuccess()) {
                bodies[i] = requests[i].text;
            } else if (!hasError) {
                hasError = true;
                holder.fail(requests[i].getCode(), requests[i].getMessage());
                GameLog.log(new LogEntry(4096L, requests[i].getMessage()));
                DialogQueue.showDialog(this.message, this.title, null, 0, -1, true, true);
            }
        }

        // loadPark can return null, and the holder then completes with a null value.
        if (!hasError) {
            holder.value = ParkData.loadPark(bodies[0], bodies[1]);
            holder.complete();
        }
    }
}
