/*
 * Loads the park of the user named by userId. It builds the user and full-park GET requests,
 * starts both concurrently, and polls until both are done, advancing the loading bar once per
 * request and idling the game every 50 ms. The first failed request fails the ObjectResult, is
 * logged and shows a popup. If both succeed, ParkState.parse builds the result value and the
 * result is completed.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.ObjectResult;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.GameLog;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.LoadingBar;
import normal.dk.progressivemedia.skeleton.LogEntry;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;

public final class ParkStateCall implements Completion {

    private MayhemClient client;
    public String userId;
    private String popupMessage;
    private String popupTitle;

    public ParkStateCall(MayhemClient client, String userId) {
        this.client = client;
        this.userId = userId;
        popupMessage = StringTable.getString(720964);
        popupTitle = StringTable.getString(721018);
    }

    @Override
    public final void onFinished(Task task) {
        ObjectResult result = (ObjectResult) task;
        // Example: userId "abc" gives "themeuser/abc" and "fullpark/abc/themeuser"; index 0 must
        // remain the user document for ParkState.parse.
        String[] paths = new String[]{"themeuser/" + userId, "fullpark/" + userId + "/themeuser"};
        StringResult[] requests = new StringResult[paths.length];

        int n;
        for (n = 0; n < requests.length; ++n) {
            requests[n] = HttpClient.getString(client.baseUrl + paths[n], client.headers);
        }

        for (n = 0; n < requests.length; ++n) {
            // Both requests start before the wait loop, so they run concurrently instead of one
            // after the other.
            requests[n].start();
        }
        n = 0;
        // Bit index+1 marks a request already counted, so the loading bar gains exactly 1.0 per
        // request.
        int reported = 0;
        long elapsed = Logger.currentTime();

        // wait for all requests, advancing the loading bar once per finished request
        int index;
        while (n == 0) {
            n = 1;
            for (index = 0; index < requests.length; ++index) {
                if (!requests[index].isDone()) {
                    n = 0;
                } else if ((1 << index + 1 & reported) == 0) {
                    reported |= 1 << index + 1;
                    LoadingBar.setProgress(LoadingBar.getProgress() + 1.0F);
                }
            }

            if (Logger.currentTime() - elapsed > 50L) {
                elapsed = Logger.currentTime();
                GameMain.onIdle();
            }
        }

        String[] texts = new String[requests.length];
        // n is reused as a "failure reported" flag, so only the first failed request fails the
        // result and opens the popup; the result is not completed on that path.
        n = 0;

        String message;
        for (index = 0; index < requests.length; ++index) {
            if (!requests[index].isSucceeded()) {
                if (n == 0) {
                    result.fail(requests[index].getCode(), requests[index].getMessage());
                    message = requests[index].getMessage();
                    GameLog.log(new LogEntry(4096L, message));
                    PopupManager.createSimplePopup(popupTitle, popupMessage, null, 0, -1, true, true);
                    n = 1;
                }
            } else {
                texts[index] = requests[index].text;
            }
        }

        if (n == 0) {
            // parse may return null, and that value is still stored and completed.
            ParkState parsed = ParkState.parse(texts[0], texts[1]);
            result.value = parsed;
            result.complete();
        }
    }
}
