/*
 * Loads the signed-in player's park. It first sets the account-type header, then builds two GET
 * requests: one for the user document and one for the full park resources. When refresh is set,
 * the user request runs synchronously first and any themeUserId found in it goes into the client
 * and header slot 5; otherwise both requests start concurrently. A polling loop waits for both,
 * optionally advancing the loading bar and idling the game. The first failed request fails the
 * ObjectResult and shows a popup; otherwise ParkState.parse turns the two texts into the result
 * value.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.Header;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.ObjectResult;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.xml.XmlElement;
import normal.dk.progressivemedia.skeleton.GameLog;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.LoadingBar;
import normal.dk.progressivemedia.skeleton.LogEntry;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;

public final class ClientLoginCall implements Completion {

    private MayhemClient client;
    public String userId;
    public boolean refresh;
    public boolean showProgress;
    private String popupMessage;
    private String popupTitle;

    public ClientLoginCall(MayhemClient client, String userId, boolean refresh, boolean showProgress) {
        this.client = client;
        this.userId = userId;
        this.refresh = refresh;
        this.showProgress = showProgress;
        popupMessage = StringTable.getString(720964);
        popupTitle = StringTable.getString(721018);
    }

    @Override
    public final void onFinished(Task task) {
        ObjectResult result = (ObjectResult) task;
        // Account state 4 selects the "origin" account type and every other state selects "udid".
        // Slot 4 of the client's shared header array is overwritten on each call.
        if (PMiPSP.getAccountState() == 4) {
            client.headers[4] = new Header("accounttype", "origin");
        } else {
            client.headers[4] = new Header("accounttype", "udid");
        }

        // Index 0 must stay the user document and index 1 the park resources, because the final
        // ParkState.parse call takes texts[0] and texts[1] in that order.
        String[] paths = new String[]{"themeuser/", "fullpark/x/themeuser"};
        StringResult[] requests = new StringResult[paths.length];

        int done;
        for (done = 0; done < requests.length; ++done) {
            // All requests are created before any runs; the next loop decides, per index, whether
            // a request is dispatched synchronously or only started.
            requests[done] = HttpClient.getString(client.baseUrl + paths[done], client.headers);
        }

        for (done = 0; done < requests.length; ++done) {
            if (refresh && done == 0) {
                // the user request runs first so its themeUserId can be sent with the other requests
                requests[0].dispatch();
                // If the synchronous user request fails, no header is changed here; the failure is
                // still picked up by the result loop below, because isSucceeded stays false.
                if (requests[0].isSucceeded()) {
                    XmlElement themeUser = XmlElement.findElement(new XmlElement(requests[0].text), "ThemeUser");
                    String themeUserId = "";
                    if (themeUser != null) {
                        XmlElement field = themeUser.getChild();

                        while (field.parseNext()) {
                            if (field.getName().equals("themeUserId")) {
                                themeUserId = field.getText();
                            }
                        }
                    }

                    if (themeUserId != "") {
                        client.themeUserId = themeUserId;
                        client.headers[5] = new Header("themeuserid", themeUserId);
                    }
                }
            } else {
                requests[done].start();
            }
        }

        done = 0;
        // reported is a bitmask holding bit index+1 for each request already counted; request 0
        // uses bit 2 and request 1 uses bit 4. Each request therefore moves the loading bar by 1.0
        // exactly once, 2.0 in total.
        int reported = 0;
        long elapsed = Logger.currentTime();
        int index;

        // wait for all requests, advancing the loading bar once per finished request
        while (done == 0) {
            done = 1;

            for (index = 0; index < requests.length; ++index) {
                if (!requests[index].isDone()) {
                    done = 0;
                } else if ((1 << index + 1 & reported) == 0) {
                    reported |= 1 << index + 1;
                    if (showProgress) {
                        LoadingBar.setProgress(LoadingBar.getProgress() + 1.0F);
                    }
                }
            }

            // GameMain.onIdle runs at most once per 50 ms of Logger time while waiting, and only
            // when progress is shown.
            if (showProgress && Logger.currentTime() - elapsed > 50L) {
                elapsed = Logger.currentTime();
                GameMain.onIdle();
            }
        }

        String[] texts = new String[requests.length];
        // done is reused here as a "failure already reported" flag, so only the first failed
        // request fails the result, logs and opens the popup. On that path the result is never
        // completed.
        done = 0;

        for (index = 0; index < requests.length; ++index) {
            if (!requests[index].isSucceeded()) {
                if (done == 0) {
                    result.fail(requests[index].getCode(), requests[index].getMessage());
                    LogEntry entry = new LogEntry(4096L, requests[index].getMessage());
                    GameLog.log(entry);
                    PopupManager.createSimplePopup(popupTitle, popupMessage, null, 0, -1, true, true);
                    done = 1;
                }
            } else {
                texts[index] = requests[index].text;
            }
        }

        if (done == 0) {
            // ParkState.parse can return null, for example when the Resources element is missing;
            // that null is still stored and the result completed.
            ParkState parsed = ParkState.parse(texts[0], texts[1]);
            result.value = parsed;
            result.complete();
        }
    }
}
