/*
 * Fetches another user's theme user record and full park by id as two parallel GET requests. It
 * waits for both while advancing the loading screen, then builds a SaveState from them as the
 * request's payload. Unlike ThemeUserFetchRequest, it always shows progress and ticks the game,
 * and it does not change the session headers.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncRequest;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.GameLog;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.LogEntry;
import xlarge.dk.progressivemedia.skeleton.LoadingScreen;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;

public final class UserThemeRequest implements TaskBody {
    public String userId;
    private ParkService service;
    private String dialogMessage;
    private String dialogTitle;

    public UserThemeRequest(ParkService service, String userId) {
        this.service = service;
        this.userId = userId;
        dialogTitle = StringTable.getString(720964);
        dialogMessage = StringTable.getString(721018);
    }

    @Override
    public final void execute(PendingRequest request) {
        AsyncRequest autoRequest = (AsyncRequest) request;
        // Example: userId "42" gives "themeuser/42" and "fullpark/42/themeuser". results[0] and
        // results[1] keep this order, which SaveState.load takes as theme user text, then full
        // park text.
        String[] urls = new String[]{
            "themeuser/" + userId,
            "fullpark/" + userId + "/themeuser",};
        AsyncTask2[] tasks = new AsyncTask2[urls.length];
        for (int i = 0; i < tasks.length; i++) {
            tasks[i] = HttpRequests.getString(this.service.baseUrl + urls[i], this.service.sessionParams);
        }
        for (int i = 0; i < tasks.length; i++) {
            tasks[i].submit();
        }
        long lastTime = Clock.now();
        boolean allDone = false;
        // one bit per finished task, so progress is counted once per task
        int doneFlags = 0;
        // Busy-waits until both tasks are done. It adds 1.0 to the loading screen progress once
        // per task and calls GameMain.onTick at most once per 50 ms of Clock time.
        while (!allDone) {
            allDone = true;
            for (int i = 0; i < tasks.length; i++) {
                if (!tasks[i].isDone()) {
                    allDone = false;
                } else if ((doneFlags & (1 << (i + 1))) == 0) {
                    doneFlags |= 1 << (i + 1);
                    LoadingScreen.setProgress(LoadingScreen.getProgress() + 1.0F);
                }
            }
            if (Clock.now() - lastTime > 50) {
                lastTime = Clock.now();
                GameMain.onTick();
            }
        }
        String[] results = new String[tasks.length];
        boolean failed = false;
        // Only the first failed task finishes the request, is logged and shows the dialog. If any
        // task fails, no payload is set and succeed is not called.
        for (int i = 0; i < tasks.length; i++) {
            if (!tasks[i].isSucceeded()) {
                if (!failed) {
                    failed = true;
                    autoRequest.finish(tasks[i].getResultCode(), tasks[i].getMessage());
                    GameLog.log(new LogEntry(4096L, tasks[i].getMessage()));
                    GameState.createWidgetSimple(dialogMessage, dialogTitle, null, 0, -1, true, true);
                }
            } else {
                results[i] = tasks[i].text;
            }
        }

        if (!failed) {
            // succeed is called even when SaveState.load returns null.
            autoRequest.payload = SaveState.load(results[0], results[1]);
            autoRequest.succeed();
        }

    }
}
