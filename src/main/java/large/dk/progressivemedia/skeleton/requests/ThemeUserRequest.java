/*
 * Fetches the theme user record with a GET and decides whether the server reports an existing
 * park, judged by the xpLevel tag. Mode 0 asks for a specific theme id and completes with the XML
 * when xpLevel is above 0, or with the text false otherwise. Modes 1 and 2 complete only if the
 * answer matches the expected state, and fail with code 406 if it does not. When a Countdown is
 * supplied it also receives the last login, level, cash and super tickets read from the reply,
 * with -1 for any value that is missing.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.HttpClient;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.particles.Countdown;
import large.dk.progressivemedia.xml.XmlParser;

public final class ThemeUserRequest implements ResultListener {

    private MayhemClient connection;

    public String themeId;
    // 0: query by theme id, 1: a new game is expected, 2: an existing game is expected
    private int mode;
    private Countdown stats;

    public ThemeUserRequest(MayhemClient con, String id, int m, Countdown c) {
        this.connection = con;

        this.themeId = id;
        this.mode = m;
        this.stats = c;
    }

    /**
     * Looks only among the direct children of the given element. Returns -1 when the tag is absent
     * or holds the literal text null, so a stored -1 cannot be told apart from a real -1.
     * Non-numeric content throws.
     */
    private int findTagValue(XmlParser usr, String tagName) {
        XmlParser xpLevel = XmlParser.findElement(usr.getChild(), tagName);
        String s;
        if (xpLevel != null) {
            s = xpLevel.getContent();
            if (!s.equals("null")) {
                return Integer.parseInt(s);
            }
            logMessage(tagName + " tag empty");
        }
        else
        {
            logMessage(tagName + " tag not found");
        }
        return -1;
    }

    private static void logMessage(String msg)
    {
        LevelManager.log(msg + "UserExistsJob: " + msg);
    }

    @Override
    public final void onComplete(HttpResult sres)
    {
        StringResult res = (StringResult) sres;

        // Only mode 0 appends the theme id. Modes 1 and 2 call the bare themeuser/ path.
        String url = this.mode == 0 ? "themeuser/" + this.themeId : "themeuser/";

        StringResult subres = HttpClient.getString(this.connection.baseUrl + url, this.connection.clientParams);
        subres.dispatch();

        if (!subres.isSuccess()) {
            logMessage("ThemeUser Error: " + subres.getCode() + " : " + subres.getMessage());

            res.fail(subres.getCode(), subres.getMessage());

        }
        else
        {
            String ret = subres.text;

            ErrorResponse error = MayhemClient.parseError(ret, false);

            // A null error means the reply parsed as a normal response, so the XML is inspected.
            // Any other outcome fails with the server's own code and description.
            if (error == null) {
                boolean valid = true;
                boolean hasPark = false;
                String invalidMessage = "";

                XmlParser root = new XmlParser(ret);
                XmlParser usr;
                // Mode 0 expects a Resources wrapper around ThemeUser. If Resources is present but
                // ThemeUser is absent, valid stays true with hasPark false, and the request
                // completes with the text false.
                if (this.mode == 0) {
                    XmlParser res2 = XmlParser.findElement(root, "Resources");

                    if (res2 != null) {
                        usr = XmlParser.findElement(res2.getChild(), "ThemeUser");

                        logMessage("XML Valid. ThemeUser tag not found - No park exists");
                    }
                    else
                    {
                        usr = null;
                        invalidMessage = "Resources tag not found";
                        valid = false;
                    }
                }
                else {
                    // Modes 1 and 2 expect ThemeUser at the root and start as invalid. Only a
                    // readable xpLevel below can make them valid. Without ThemeUser they fail with
                    // an empty reason.
                    usr = XmlParser.findElement(root, "ThemeUser");
                    valid = false;
                }

                if (usr != null) {
                    XmlParser xpLevel = XmlParser.findElement(usr.getChild(), "xpLevel");
                    String s;
                    if (xpLevel != null) {
                        s = xpLevel.getContent();
                        if (!s.equals("null")) {
                            // The park test is xpLevel greater than 0. A level of 0 counts as no
                            // park, and a level of 3 counts as a park.
                            hasPark = Integer.parseInt(s) > 0;

                            logMessage("XML Valid. xpLevel tag found-" + (hasPark ? "Has park" : "No park"));
                            valid = true;
                        }
                        else
                        {
                            invalidMessage = "xpLevel tag empty";
                            valid = false;
                        }
                    }
                    else {
                        invalidMessage = "xpLevel tag not found";
                        valid = false;
                    }

                    // The stats are filled whenever ThemeUser is found, even when xpLevel was
                    // missing and the request is about to fail.
                    if (this.stats != null) {
                        this.stats.seconds = findTagValue(usr, "userLastLogin");
                        this.stats.xpLevel = findTagValue(usr, "xpLevel");
                        this.stats.cash = findTagValue(usr, "cash");
                        this.stats.superTickets = findTagValue(usr, "superTickets");
                    }
                }

                if (valid) {
                    if ((this.mode == 1) || (this.mode == 2)) {
                        // Mode 1 succeeds only without a park and mode 2 only with one. For
                        // example, mode 2 with xpLevel 0 fails with 406 and the Expected existing
                        // game message.
                        if (((this.mode == 1) && (!hasPark)) || ((this.mode == 2) && (hasPark)))
                        {
                            res.text = ret;
                            res.complete(); } else {
                            String expected;
                            if (this.mode == 1)
                                expected = "Expected new game";
                            else {
                                expected = "Expected existing game";
                            }
                            logMessage("Server query inconsistent! " + expected);

                            res.fail(406, "ThemeUser data from server invalid:" + expected);
                        }
                    }
                    else {
                        // Mode 0 always completes here. The caller tells the two outcomes apart by
                        // the text: the full XML or the literal false.
                        if (hasPark) {
                            res.text = ret;
                        } else
                            res.text = "false";

                        res.complete();
                    }
                }
                else {
                    logMessage("ThemeUser XML invalid: " + invalidMessage + " XML:" + ret);

                    // Code 406 is reused for every structural problem, so the message text is the
                    // only thing that separates missing Resources, missing xpLevel and an empty
                    // xpLevel.
                    res.fail(406, "ThemeUser XML invalid: " + invalidMessage);
                }
            }
            else {
                logMessage("ThemeUser Failed: " + error.getErrorCode() + " : " + error.description);

                res.fail(error.getErrorCode(), error.description);
            }
        }
    }
}
