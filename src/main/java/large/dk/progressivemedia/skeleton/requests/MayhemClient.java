/*
 * Builds and queues game-server requests and holds the connection settings they all share. Each
 * public request method pairs a fresh StringResult with a job object that receives this client,
 * registers the job as the result's callback and hands both to ScriptQueue under a fixed name.
 * When a job runs it posts to baseUrl plus its own path with clientParams as headers, so it sees
 * whatever initParams last set. applyError and applyErrorWithIgnores turn an error element in a
 * response into readable text on the result, while parseError returns the same data as an
 * ErrorResponse.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.http.HttpHeader;
import large.dk.progressivemedia.tasks.ObjectTask;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.xml.XmlParser;
import large.dk.progressivemedia.skeleton.GameLog;
import large.dk.progressivemedia.skeleton.LogEntry;
import large.dk.progressivemedia.skeleton.RequestMessage;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.building.Structure;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;

public final class MayhemClient {

    /**
     * Prefix for every job URL; jobs append relative paths such as "slotlicense/3/" directly to it
     * without adding a separator.
     */
    public String baseUrl;
    /**
     * Sent as the themeuserid header, but only read when initParams builds the headers.
     */
    public String themeUserId = "";
    /**
     * Headers attached to every job's POST; null until initParams has run.
     */
    public HttpHeader[] clientParams = null;

    public MayhemClient() {


        // initParams runs here only when the account state is not 2; in that case baseUrl and
        // clientParams stay null until initParams is called directly.
        if (PMiPSP.getAccountState() != 2) {
            initParams();
        }

    }

    /**
     * Returns an ObjectTask whose callback is a ThemeUserLoadTask built from udid and forStart,
     * with false in the last position; unlike the StringResult methods below, nothing is put on
     * ScriptQueue here.
     */
    public final ObjectTask loadThemeUser(String udid, boolean forStart, boolean requiresMaintenance) {
        ObjectTask animator = new ObjectTask();

        animator.setCallback(new ThemeUserLoadTask(this, udid, forStart, false));

        return animator;
    }

    /**
     * Same pattern as the other StringResult methods: the job is the result's callback and is
     * queued with it under a fixed name, here "ModifyXP".
     */
    public final StringResult modifyXp(int XPdifference) {
        StringResult result = new StringResult();

        XpProgressRequest job = new XpProgressRequest(this, XPdifference);
        result.setCallback(job);

        ScriptQueue.enqueue("ModifyXP", result, job);

        return result;
    }

    public final StringResult completeNurture(int worldInstanceId, float discount, String paymentType) {
        StringResult result = new StringResult();

        CompleteNurtureRequest job = new CompleteNurtureRequest(this, worldInstanceId, discount, paymentType);
        result.setCallback(job);

        ScriptQueue.enqueue("CompleteNurture", result, job);

        return result;
    }

    public final StringResult moveAttraction(int worldInstanceId, int isBefore) {
        StringResult result = new StringResult();

        MoveToRequest job = new MoveToRequest(this, worldInstanceId, isBefore);
        result.setCallback(job);

        ScriptQueue.enqueue("MoveAttraction", result, job);

        return result;
    }

    public final StringResult finishNurture(int worldInstanceId, String page) {
        StringResult result = new StringResult();

        FinishNurtureRequest job = new FinishNurtureRequest(this, worldInstanceId, page);
        result.setCallback(job);

        ScriptQueue.enqueue("FinishNurture", result, job);

        return result;
    }

    public final StringResult lockAttraction(int isBefore, boolean capacity, int worldInstanceId) {
        StringResult result = new StringResult();

        UnlockRequestTask job = new UnlockRequestTask(this, isBefore, capacity, worldInstanceId);
        result.setCallback(job);

        ScriptQueue.enqueue("LockAttraction", result, job);

        return result;
    }

    public final StringResult redeemSuperticketVoucher(String pwd) {
        StringResult result = new StringResult();

        RedeemVoucherRequest job = new RedeemVoucherRequest(this, pwd);
        result.setCallback(job);

        ScriptQueue.enqueue("RedeemSuperticketVoucher", result, job);

        return result;
    }

    public final StringResult modifyCash(String cashDifference, int isBefore) {
        StringResult result = new StringResult();

        CashRequestTask job = new CashRequestTask(this, cashDifference, isBefore);
        result.setCallback(job);

        ScriptQueue.enqueue("ModifyCash", result, job);

        return result;
    }

    public final StringResult setBroken(String eventions, int worldInstanceId, boolean breaks) {
        StringResult result = new StringResult();

        SetBrokeRequest job = new SetBrokeRequest(this, eventions, worldInstanceId, breaks);
        result.setCallback(job);

        ScriptQueue.enqueue("SetBroken", result, job);

        return result;
    }

    public final StringResult unlockSlots(String slotTypeId, String earlyUnlocked) {
        StringResult result = new StringResult();

        SlotLicenseTask job = new SlotLicenseTask(this, slotTypeId, earlyUnlocked, false);
        result.setCallback(job);

        ScriptQueue.enqueue("UnlockSlots", result, job);

        return result;
    }

    public final StringResult pauseTimers(boolean resumeTimers, String timersJson) {
        StringResult result = new StringResult();

        // resumeTimers set to true selects the "pause" task and false selects "resume"; that
        // string goes to TimersRequest along with timersJson.
        String task = resumeTimers ? "pause" : "resume";

        TimersRequest job = new TimersRequest(this, task, timersJson);
        result.setCallback(job);

        ScriptQueue.enqueue("PauseTimers", result, job);

        return result;
    }

    public final StringResult sendFlaggedRequest(boolean isOldImage, String assetId, String widthHeight, String versionNumber) {
        StringResult result = new StringResult();

        // Builds the DynamicImageJob with a fixed true flag and returns the result without
        // queueing anything on ScriptQueue.
        DynamicImageJob job = new DynamicImageJob(this, true, assetId, widthHeight, versionNumber);
        result.setCallback(job);

        return result;
    }

    /**
     * Joins the type indices of the given structures into one comma-separated string and sends it
     * through unlockSlots, with the current ScriptQueue session state as the first argument.
     */
    public final StringResult sendJoinedRequest(Structure[] workerHelpContracts) {

        String builder = "";


        for (int i = 0; i < workerHelpContracts.length; ++i) {
            if (i != 0) {
                // A comma goes before every entry except the first, so indices 3 and 7 give "3,7"
                // and an empty array gives an empty string.
                builder+= ",";
            }

            Structure mwa = workerHelpContracts[i];
            builder += mwa.getTypeIndex();
        }


        // unlockSlots passes its second argument to SlotLicenseTask as slotId, so the joined list
        // lands in the URL, e.g. "slotlicense/3,7/"; the session state becomes the task's label.
        return unlockSlots(ScriptQueue.getSessionState(), builder);

    }

    /**
     * Reads the server URL and identity values from PMiPSP and builds the six headers every job
     * sends; the themeuserid header takes themeUserId as it is at this moment, so after changing
     * that field initParams has to run again for requests to carry the new value.
     */
    public final void initParams() {

        
        baseUrl = PMiPSP.GetMayhemURL();

        HttpHeader[] params = new HttpHeader[6];
        params[0] = new HttpHeader("mh_uid", PMiPSP.GetMayhemID());
        params[1] = new HttpHeader("mh_session_key", PMiPSP.GetSessionID());
        params[2] = new HttpHeader("deviceID", PMiPSP.GetDeviceID());
        int[] version = LevelManager.getVersion();
        // Client name, then "_themepark_", then the three version numbers; a name of Game with
        // version {1, 4, 2} yields "Game_themepark_1.4.2".
        params[3] = new HttpHeader("mh_client_version", LevelManager.getClientName() + "_themepark_" + version[0] + "." + version[1] + "." + version[2]);
        // Account state 4 sends "origin" as accounttype; any other state sends "udid".
        if (PMiPSP.getAccountState() == 4) {
            params[4] = new HttpHeader("accounttype", "origin");
        } else {
            params[4] = new HttpHeader("accounttype", "udid");
        }
        params[5] = new HttpHeader("themeuserid", themeUserId);
        this.clientParams = params;

    }

    //verifies if there is a server error and applies it to result
    public final boolean applyError(String response, StringResult result) {
        // Passing no ignore list means any error element in the response is written to result.
        return applyErrorWithIgnores(response, result, null);
    }

    //verifies if there is a server error and applies it to result
    public final boolean applyErrorWithIgnores(String response, StringResult result, ObjectList errorsToIgnore) {
        // Returns true and sets result.text only when the response has an error element that is
        // not ignored; otherwise result is untouched, and the tasks in this package then store the
        // raw response themselves.
        boolean out = false;
        XmlParser child = XmlParser.findElement(new XmlParser(response), "error");
        String value = null;
        if (child != null) {
            String errorCode = child.getAttribute("code");
            int code;
            // An empty code attribute counts as code 0 for matching against the ignore list; a
            // code that is not a number makes Integer.parseInt throw NumberFormatException.
            if (errorCode.length() == 0) {
                code = 0;
            } else {
                code = Integer.parseInt(errorCode);
            }

            // Left-pads the text code with zeros to at least three characters, so "9" becomes
            // "009", "" becomes "000" and "1234" is unchanged; the numeric code was parsed before
            // this padding.
            while (errorCode.length() < 3) {
                errorCode = "0" + errorCode;
            }

            // The field attribute is preferred as the reason; the type attribute is used only when
            // field is null or empty.
            String description = child.getAttribute("field");
            if (description == null || description.equals("")) {
                description = child.getAttribute("type");
            }

            String message = "Error Code: " + errorCode +
                    "\nReason: " + description;

            // Logged before the ignore list is checked, so ignored errors still appear in the log,
            // followed by a second entry ending in "was ignored.".
            GameLog.log(new LogEntry(4096L, message));

            boolean ignored = false;
            if (errorsToIgnore != null) {
                // Only the first entry whose code matches is used, because of the break; later
                // entries with the same code are never reached.
                for (int i = 0; i < errorsToIgnore.size(); ++i) {
                    RequestMessage test = (RequestMessage) errorsToIgnore.get(i);
                    if (test.code == code) {
                        // A flagged entry suppresses the error entirely; an unflagged one keeps
                        // the error but replaces its reason with the entry's message.
                        if (test.flagged) {
                            GameLog.log(new LogEntry(4096L, message + " was ignored."));
                            ignored = true;
                        } else {
                            description = test.message;
                        }

                        break;
                    }
                }
            }

            if (!ignored) {
                // Formats as padded code, colon, reason, e.g. code "9" with type "name" gives
                // "009: name"; when the reason is null or empty a StringTable text is used
                // instead.
                value = errorCode + ": " + ((description == null || description.equals("")) ? StringTable.getString(720931) : description);
            }

        } 

        if (value != null) {
            result.text = value;
            out = true;
        }

        return out;

    }

    /**
     * Works like applyErrorWithIgnores but returns the padded code and reason as an ErrorResponse,
     * without parsing the code as a number or consulting an ignore list.
     */
    public static ErrorResponse parseError(String response, boolean stopInPart) {
        XmlParser root = new XmlParser(response);

        XmlParser child;
        if ((child = XmlParser.findElement(root, "error")) != null) {
            ErrorResponse error = new ErrorResponse();
            error.errorCode = child.getAttribute("code");

            // Same zero-padding as in applyErrorWithIgnores: "42" becomes "042".
            while (error.errorCode.length() < 3) {
                error.errorCode = "0" + error.errorCode;
            }

            error.description = child.getAttribute("field");

            if (error.description == null || error.description.equals("")) {
                error.description = child.getAttribute("type");
            }


            String message = "Error Code: " + error.errorCode +
                    "\nReason: " + error.description;


            GameLog.log(new LogEntry(4096L, message));

            return error;
        }

        // null means the response carried no error element.
        return null;
    }

    public final StringResult getPurchasedItems() {

        StringResult result = new StringResult();

        FreePurchasesJob job = new FreePurchasesJob(this);
        result.setCallback(job);

        ScriptQueue.enqueue("GetPurchasedItems", result, job);

        return result;
    }

    public final StringResult interactedWithFriend(String facebookUserId, int interactionKind) {

        StringResult result = new StringResult();

        FriendInteractionJob job = new FriendInteractionJob(this, facebookUserId, interactionKind);
        result.setCallback(job);

        ScriptQueue.enqueue("InteractedWithFriend", result, job, true);

        return result;
    }

    public final StringResult modifyParkOffice(String parkOfficeType, String sessionState) {
        StringResult result = new StringResult();

        SetParkOfficeRequest job = new SetParkOfficeRequest(this, parkOfficeType, sessionState);
        result.setCallback(job);

        ScriptQueue.enqueue("ModifyParkOffice", result, job);

        return result;
    }
}
