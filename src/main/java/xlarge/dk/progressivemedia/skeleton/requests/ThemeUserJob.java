/*
 * Fetches the theme user record with a GET and checks it against what the caller expects, as set
 * by mode. Mode 0 adds userId to the path and looks for ThemeUser inside a Resources element. Any
 * other mode looks for ThemeUser at the root. An xpLevel above zero counts as having a park. When
 * a Slot is supplied, four numeric tags are copied into it. The task ends either succeeded with
 * text or finished with an error code and message.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.xml.XmlParser;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.particles.Slot;

public final class ThemeUserJob implements TaskBody {
    private ParkService session;
    public String userId;
    // 0: look up userId, 1: a new game is expected, 2: an existing game is expected
    private int mode;
    /**
     * Optional receiver for the parsed user figures; null skips that copy.
     */
    private Slot stats;

    public ThemeUserJob(ParkService session, String userId, int mode, Slot stats) {
        this.session = session;
        this.userId = userId;
        this.mode = mode;
        this.stats = stats;
    }

    /**
     * Returns -1 when the child tag is missing or holds the literal "null"; otherwise returns
     * Integer.parseInt of its content, which throws on non-numeric text.
     */
    private int parseIntTag(XmlParser xmlparser, String s)
    {
        XmlParser node = XmlParser.findNode(xmlparser.getChild(), s);
        if (node == null)
        {
            logMessage(s + " tag not found");
            return -1;
        }
        String content = node.getContent();
        if (content.equals("null"))
        {
            logMessage(s + " tag empty");
            return -1;
        } else
        {
            return Integer.parseInt(content);
        }
    }

    private static void logMessage(String s)
    {
        Clock.log(s + "UserExistsJob: " + s);
    }

    @Override
    public final void execute(PendingRequest request) {
        AsyncTask2 request2 = (AsyncTask2)request;
        String s = "themeuser/";
        boolean hasPark = false;
        // Only mode 0 names a user in the path; every other mode queries the bare "themeuser/".
        if (mode == 0)
        {
            s = (new StringBuilder()).append(s).append(userId).toString();
        }
        String url = session.baseUrl + s;
        AsyncTask2 httpRequest = HttpRequests.getString(url, session.sessionParams);
        httpRequest.dispatch();
        // An HTTP failure is logged and passed on with its own code and message.
        if (!httpRequest.isSucceeded())
        {
            logMessage("ThemeUser Error: " + httpRequest.getResultCode() + " : " + httpRequest.getMessage());
            request2.finish(httpRequest.getResultCode(), httpRequest.getMessage());
            return;
        }
        String response = httpRequest.text;
        ErrorInfo errorinfo = ParkService.parseError(response, false);
        // A null result from parseError is treated as an error-free body; a non-null one ends the
        // task with its code and description.
        if (errorinfo == null)
        {
            String reason = "";
            boolean valid;
            XmlParser root = new XmlParser(response);
            XmlParser themeUser;
            // In mode 0 a present Resources element makes the reply valid even without ThemeUser,
            // which then means no park. A missing Resources element makes it invalid.
            if (mode == 0)
            {
                XmlParser resources = XmlParser.findNode(root, "Resources");
                if (resources == null)
                {
                    reason = "Resources tag not found";
                    themeUser = null;
                    valid = false;
                } else
                {
                    themeUser = XmlParser.findNode(resources.getChild(), "ThemeUser");
                    logMessage("XML Valid. ThemeUser tag not found - No park exists");
                    valid = true;
                }
            } else
            {
                // Other modes start out invalid and become valid only through a readable xpLevel
                // below.
                themeUser = XmlParser.findNode(root, "ThemeUser");
                valid = false;
            }
            if (themeUser != null)
            {
                // xpLevel decides hasPark: "3" means a park, while "0" or a negative value means
                // none. A missing tag or the literal "null" makes the reply invalid, even in mode
                // 0.
                XmlParser xpLevel = XmlParser.findNode(themeUser.getChild(), "xpLevel");
                if (xpLevel == null)
                {
                    reason = "xpLevel tag not found";
                    valid = false;
                } else
                {
                    String content = xpLevel.getContent();
                    if (content.equals("null"))
                    {
                        reason = "xpLevel tag empty";
                        valid = false;
                    } else
                    {
                        if (Integer.parseInt(content) > 0)
                        {
                            hasPark = true;
                        } else
                        {
                            hasPark = false;
                        }
                        logMessage((new StringBuilder()).append("XML Valid. xpLevel tag found-").append(hasPark ? "Has park" : "No park").toString());
                        valid = true;
                    }
                }
                // The Slot is filled whether or not xpLevel was valid, with -1 for any missing or
                // "null" tag.
                if (stats != null)
                {
                    stats.seconds = parseIntTag(themeUser, "userLastLogin");
                    stats.maxValue = parseIntTag(themeUser, "xpLevel");
                    stats.lastValue = parseIntTag(themeUser, "cash");
                    stats.minValue = parseIntTag(themeUser, "superTickets");
                }
            }
            if (valid)
            {
                // Mode 0, or any mode other than 1 and 2, always succeeds: the text is the full
                // XML when a park exists and "false" otherwise.
                if (mode != 1 && mode != 2)
                {
                    if (hasPark)
                    {
                        request2.text = response;
                    } else
                    {
                        request2.text = "false";
                    }
                    request2.succeed();
                } else
                if ((mode == 1 && !hasPark) || (mode == 2 && hasPark))
                {
                    // Reached when mode 1 sees no park or mode 2 sees one; the caller gets the
                    // full XML.
                    request2.text = response;
                    request2.succeed();
                } else
                {
                    // A mismatch, e.g. mode 2 with xpLevel 0, ends the task with code 406 and the
                    // expectation in the message.
                    String expectation;
                    if (mode == 1)
                    {
                        expectation = "Expected new game";
                    } else
                    {
                        expectation = "Expected existing game";
                    }
                    logMessage((new StringBuilder()).append("Server query inconsistent! ").append(expectation).toString());
                    request2.finish(406, (new StringBuilder()).append("ThemeUser data from server invalid:").append(expectation).toString());
                }
            } else
            {
                // The log includes the whole reply, but the task message carries only the reason,
                // also with code 406.
                logMessage((new StringBuilder()).append("ThemeUser XML invalid: ").append(reason).append(" XML:").append(response).toString());
                request2.finish(406, (new StringBuilder()).append("ThemeUser XML invalid: ").append(reason).toString());
            }
        } else
        {
            logMessage((new StringBuilder()).append("ThemeUser Failed: ").append(errorinfo.getCode()).append(" : ").append(errorinfo.description).toString());
            request2.finish(errorinfo.getCode(), errorinfo.description);
        }
    }
}
