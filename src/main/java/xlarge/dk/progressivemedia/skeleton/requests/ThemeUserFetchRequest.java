/*
 * Fetches the current theme user and their full park as two GET requests, builds a SaveState from
 * both texts, and gives it to the waiting request as payload. First it sets an account-type header
 * in service.sessionParams. When loadThemeUserId is set, it runs the first request alone and
 * copies the themeUserId it returns into the service and a header. The remaining requests are
 * submitted and then polled in a loop that can advance the loading screen and keep the game
 * ticking. The first failed task ends the whole request with that task's result code.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncRequest;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.HttpHeader;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.xml.XmlParser;
import xlarge.dk.progressivemedia.skeleton.GameLog;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.LogEntry;
import xlarge.dk.progressivemedia.skeleton.LoadingScreen;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;

public final class ThemeUserFetchRequest implements TaskBody {
    public String userId;
    public boolean loadThemeUserId;
    public boolean showProgress;
    private ParkService service;
    private String dialogMessage;
    private String dialogTitle;

    public ThemeUserFetchRequest(ParkService service, String userId, boolean loadThemeUserId, boolean showProgress) {
        this.service = service;
        this.userId = userId;
        this.loadThemeUserId = loadThemeUserId;
        this.showProgress = showProgress;
        dialogTitle = StringTable.getString(720964);
        dialogMessage = StringTable.getString(721018);
    }

    @Override
    public final void execute(PendingRequest request) {
        AsyncRequest autoRequest = (AsyncRequest) request;

        // Account state 4 selects the "origin" account type, and every other state sends "udid".
        // Index 4 of sessionParams is overwritten on every execute.
        boolean origin = PMiPSP.getAccountState() == 4;
        if (origin) {
            service.sessionParams[4] = new HttpHeader("accounttype", "origin");
        } else {
            service.sessionParams[4] = new HttpHeader("accounttype", "udid");
        }

        String[] urls = new String[]{
            "themeuser/",
            "fullpark/x/themeuser",};

        AsyncTask2[] tasks = new AsyncTask2[urls.length];
        for (int i = 0; i < tasks.length; ++i) {
            tasks[i] = HttpRequests.getString(service.baseUrl + urls[i], service.sessionParams);
        }

        for (int i = 0; i < tasks.length; ++i) {
            // Without loadThemeUserId, both requests are only submitted, and the first one is
            // parsed later, by SaveState.load.
            if (loadThemeUserId && i == 0) {
                // the theme user id is needed as a header before the other requests run
                tasks[0].dispatch();
                if (tasks[0].isSucceeded()) {
                    String themeUserString = tasks[0].text;
                    XmlParser parser = new XmlParser(themeUserString);
                    parser = XmlParser.findNode(parser, "ThemeUser");
                    String extractedId = "";
                    // If the ThemeUser node or its themeUserId tag is absent, extractedId keeps
                    // its initial value. If the first request fails, nothing is changed here and
                    // the failure is reported after the wait loop.
                    if (parser != null) {
                        XmlParser child = parser.getChild();
                        String line;
                        while (child.advance()) {
                            line = child.getTagName();
                            if (line.equals("themeUserId")) {
                                extractedId = child.getContent();
                            }
                        }
                    }
                    if (extractedId != "") {
                        service.themeUserId = extractedId;
                        service.sessionParams[5] = new HttpHeader("themeuserid", extractedId);
                    }
                }
            } else {
                tasks[i].submit();
            }
        }

        long lastTime = Clock.now();
        boolean allDone = false;
        // one bit per finished task, so progress is counted once per task
        int doneFlags = 0;
        // Busy-waits until every task reports done. Progress rises by 1.0 once per task, so two
        // tasks add 2.0 in total. GameMain.onTick runs at most once per 50 ms of Clock time, and
        // only when showProgress is set.
        while (!allDone) {
            allDone = true;
            for (int i = 0; i < tasks.length; ++i) {
                if (!tasks[i].isDone()) {
                    allDone = false;
                } else if ((doneFlags & (1 << (i + 1))) == 0) {
                    doneFlags |= 1 << (i + 1);
                    if (showProgress) {
                        LoadingScreen.setProgress(LoadingScreen.getProgress() + 1.0F);
                    }
                }
            }
            if (showProgress) {
                if (Clock.now() - lastTime > 50) {
                    lastTime = Clock.now();
                    GameMain.onTick();
                }
            }
        }

        String[] results = new String[tasks.length];
        boolean failed = false;
        // Only the first failed task is reported: it finishes the request with its code and
        // message, is logged, and shows the dialog built in the constructor. Later failures are
        // ignored, and no payload is set.
        for (int i = 0; i < tasks.length; ++i) {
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
            // SaveState.load may return null, and the request still succeeds with that null
            // payload.
            autoRequest.payload = SaveState.load(results[0], results[1]);
            autoRequest.succeed();
        }
    }
}
