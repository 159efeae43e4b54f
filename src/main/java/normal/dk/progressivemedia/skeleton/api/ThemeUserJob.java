/*
 * Runs as a task completion that GETs the themeuser endpoint, checks the reply for a server error,
 * then reads the ThemeUser element to judge whether a park exists, meaning xpLevel is above 0.
 * mode selects both the query and the check. Mode 0 asks about userId and hands back the XML or
 * "false", 1 requires that no park exists, and 2 requires that one does. Any other value queries
 * like 1 and 2 but answers like 0. When a DurationState is given, login time, level, cash and
 * super tickets from the reply are copied into it.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.xml.XmlElement;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.skeleton.effects.DurationState;

public final class ThemeUserJob implements Completion
{
    private MayhemClient session;
    public String userId;
    /**
     * 0 queries themeuser/userId and expects ThemeUser under Resources. Any other value queries
     * themeuser/ and looks for ThemeUser at the top of the reply.
     */
    private int mode;
    /**
     * May be null; when it is not, it receives values read from the reply.
     */
    private DurationState userStats;

    public ThemeUserJob(MayhemClient client, String userId, int queryMode, DurationState stats)
    {
        session          = client;
        this.userId      = userId;
        mode       = queryMode;
        userStats      = stats;
    }

    /**
     * Returns the int from the named child of root, or -1 when the tag is missing or holds "null",
     * logging which of the two happened. Non-numeric text still throws NumberFormatException. A
     * stored -1 cannot be told apart from a missing value.
     */
    private int readIntTag(XmlElement root, String tagName)
    {
        XmlElement tag = XmlElement.findElement(root.getChild(), tagName);
        if (tag != null)
        {
            String value = tag.getText();
            if (!value.equals("null"))
            {
                return Integer.parseInt(value);
            }
            log(tagName + " tag empty");
        }
        else
        {
            log(tagName + " tag not found");
        }
        return -1;
    }

    private static void log(String message)
    {
        // The message appears twice in the printed line, once before and once after the
        // UserExistsJob label.
        Logger.print(message + "UserExistsJob: " + message);
    }

    @Override
    public final void onFinished(Task task)
    {
        // The finished task must be a StringResult, and it receives either the reply text,
        // "false", or a failure.
        StringResult result = (StringResult) task;
        String queryPath;
        if (mode == 0)
        {
            queryPath = "themeuser/" + userId;
        }
        else
        {
            queryPath = "themeuser/";
        }

        StringResult http = HttpClient.getString(session.baseUrl + queryPath, session.headers);
        http.dispatch();
        if (!http.isSucceeded())
        {
            log("ThemeUser Error: " + http.getCode() + " : " + http.getMessage());
            result.fail(http.getCode(), http.getMessage());
        }
        else
        {
            String responseText = http.text;
            // A non-null ErrorResponse fails the result with its code and description, and no XML
            // is parsed.
            ErrorResponse error = MayhemClient.parseError(responseText, false);
            if (error != null)
            {
                log("ThemeUser Failed: " + error.getErrorCode() + " : " + error.description);
                result.fail(error.getErrorCode(), error.description);
            }
            else
            {
                boolean hasParkData = false;
                boolean hasParkExists = false;
                String parseError = "";
                XmlElement userElement = null;
                XmlElement xml = new XmlElement(responseText);
                if (mode == 0)
                {
                    // Finding Resources alone marks the data usable, even when ThemeUser is
                    // absent. In that case userElement is null, the xpLevel checks are skipped,
                    // and mode 0 reports "false".
                    XmlElement resources = XmlElement.findElement(xml, "Resources");
                    if (resources != null)
                    {
                        XmlElement themeUserElement = XmlElement.findElement(resources.getChild(), "ThemeUser");
                        log("XML Valid. ThemeUser tag not found - No park exists");
                        hasParkData = true;
                        userElement = themeUserElement;
                    }
                    else
                    {
                        parseError = "Resources tag not found";
                    }
                }
                else
                {
                    // Outside mode 0, a missing ThemeUser leaves hasParkData false, so the result
                    // fails with 406 and an empty reason after the prefix.
                    XmlElement themeUserElement = XmlElement.findElement(xml, "ThemeUser");
                    userElement = themeUserElement;
                }

                if (userElement != null)
                {
                    // xpLevel decides whether a park exists: 3 means a park, while 0 or less means
                    // none. A missing or "null" xpLevel sets hasParkData false, overriding the
                    // true set when Resources was found.
                    XmlElement xpLevelElement = XmlElement.findElement(userElement.getChild(), "xpLevel");
                    if (xpLevelElement != null)
                    {
                        String xpLevelText = xpLevelElement.getText();
                        if (!xpLevelText.equals("null"))
                        {
                            int xpLevel = Integer.parseInt(xpLevelText);
                            hasParkExists = (xpLevel > 0);
                            log("XML Valid. xpLevel tag found-" + (hasParkExists ? "Has park" : "No park"));
                            hasParkData = true;
                        }
                        else
                        {
                            parseError = "xpLevel tag empty";
                            hasParkData = false;
                        }
                    }
                    else
                    {
                        parseError = "xpLevel tag not found";
                        hasParkData = false;
                    }

                    // Stats are filled whenever ThemeUser was found, even if xpLevel was unusable
                    // and the result then fails. Each missing or "null" field becomes -1.
                    if (userStats != null)
                    {
                        userStats.seconds = readIntTag(userElement, "userLastLogin");
                        userStats.reserved2 = readIntTag(userElement, "xpLevel");
                        userStats.reserved1 = readIntTag(userElement, "cash");
                        userStats.reserved3 = readIntTag(userElement, "superTickets");
                    }
                }

                if (!hasParkData)
                {
                    log("ThemeUser XML invalid: " + parseError + " XML:" + responseText);
                    result.fail(406, "ThemeUser XML invalid: " + parseError);
                }
                else
                {
                    // Modes other than 1 and 2 always succeed once the data is usable, whatever
                    // xpLevel says.
                    if (mode != 1 && mode != 2)
                    {
                        // without a park the caller gets "false" instead of the XML
                        if (hasParkExists)
                        {
                            result.text = responseText;
                        }
                        else
                        {
                            result.text = "false";
                        }
                        result.complete();
                    }
                    else if (mode == 1 && !hasParkExists || mode == 2 && hasParkExists)
                    {
                        // Mode 1 succeeds only without a park, and mode 2 only with one. For
                        // example, mode 2 with xpLevel 0 falls through to the failure below.
                        result.text = responseText;
                        result.complete();
                    }
                    else
                    {
                        String validationError;
                        if (mode == 1)
                        {
                            validationError = "Expected new game";
                        }
                        else
                        {
                            validationError = "Expected existing game";
                        }
                        log("Server query inconsistent! " + validationError);
                        // This failure and the unusable-XML failure both use status 406 and differ
                        // only in their message text.
                        result.fail(406, "ThemeUser data from server invalid:" + validationError);
                    }
                }
            }
        }
    }
}
