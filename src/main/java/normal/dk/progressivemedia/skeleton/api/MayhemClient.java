/*
 * Builds and sends requests to the game server for the park game. Each request method pairs a new
 * StringResult with a Completion job that holds this client and the call's arguments, and sets the
 * job as the result's callback. Most methods also queue the result and job under a message name
 * with TaskQueue. The shown jobs later post to baseUrl with the shared headers and pass the reply
 * to checkError or checkErrorWithOverrides. configure must fill baseUrl and headers before any
 * such job runs, because the jobs read both straight from this client.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.ObjectResult;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.http.Header;
import normal.dk.progressivemedia.xml.XmlElement;
import normal.dk.progressivemedia.skeleton.LogEntry;
import normal.dk.progressivemedia.skeleton.GameLog;
import normal.dk.progressivemedia.skeleton.MessagePacket;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.ai.Creature;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;

public final class MayhemClient {
    /**
     * Server root set by configure. Jobs append relative paths such as "slotlicense/" + id + "/"
     * to it directly, with no separator added.
     */
    public String baseUrl;
    /**
     * Sent as the themeuserid header. configure copies its current value, so a later change
     * reaches requests only after configure runs again.
     */
    public String themeUserId;
    /**
     * The six request headers built by configure and passed to every HttpClient call in the jobs.
     * It is null until configure has run.
     */
    public Header[] headers;

    /**
     * Account state 2 skips configure, which leaves baseUrl and headers null until configure is
     * called explicitly. themeUserId is set first so that header index 5 holds an empty id.
     */
    public MayhemClient() {
        this.themeUserId = "";
        this.headers = null;

        if(PMiPSP.getAccountState() != 2) {
            configure();
        }
    }

    /**
     * Turns an error response into an ErrorResponse without touching any StringResult, and returns
     * null when the text has no error element. The code is left-padded with zeros to three
     * characters, so "9" becomes "009". The description falls back from the field attribute to the
     * type attribute when field is null or empty.
     */
    public static ErrorResponse parseError(String text, boolean flag) {
        XmlElement xmlElement = XmlElement.findElement(new XmlElement(text), "error");

        ErrorResponse errorResponse;
        if(xmlElement != null) {

            errorResponse = new ErrorResponse();
            errorResponse.code = xmlElement.getAttributeValueByName("code");

            while(errorResponse.code.length() < 3)
                errorResponse.code = "0" + errorResponse.code;

            errorResponse.description = xmlElement.getAttributeValueByName("field");

            if(errorResponse.description == null || errorResponse.description.equals(""))
                errorResponse.description = xmlElement.getAttributeValueByName("type");

        } else errorResponse = null;

        if(errorResponse != null) {
            String msg = "Error Code: " + errorResponse.code + "\n";
            msg += "Reason: " + errorResponse.description;

            // Logged with the same 4096 value and two-line code/reason format that
            // checkErrorWithOverrides uses. Nothing is logged when there is no error element.
            GameLog.log(new LogEntry(4096L, msg));
        }

        return errorResponse;
    }

    /**
     * Only attaches a ClientLoginCall callback, with its last argument fixed to false. Unlike the
     * queued methods below, nothing is passed to TaskQueue here.
     */
    public final ObjectResult requestClientLogin(String clientId, boolean flag, boolean unusedFlag) {

        ObjectResult task = new ObjectResult();
        task.setCallback(new ClientLoginCall(this, clientId, flag, false));
        return task;

    }

    /**
     * Pattern shared by the queued methods: the job is both the result's callback and the payload
     * given to TaskQueue under a message name. The returned StringResult is what the caller waits
     * on, and its text later holds either the server reply or a formatted error.
     */
    public final StringResult modifyXp(int amount) {

        StringResult stringResult = new StringResult();

        XpProgressJob job = new XpProgressJob(this, amount);
        stringResult.setCallback(job);

        TaskQueue.sendMessage("ModifyXP", stringResult, job);

        return stringResult;
    }

    public final StringResult completeNurture(int nurtureInstanceId, float speedFactor, String productId) {
        StringResult stringResult = new StringResult();

        NurtureCompleteRequest task = new NurtureCompleteRequest(this, nurtureInstanceId, speedFactor, productId);

        stringResult.setCallback(task);

        TaskQueue.sendMessage("CompleteNurture", stringResult, task);

        return stringResult;
    }

    public final StringResult moveAttraction(int worldInstance, int newLocation) {
        StringResult stringResult = new StringResult();
        MoveToJob task = new MoveToJob(this, worldInstance, newLocation);
        stringResult.setCallback(task);

        TaskQueue.sendMessage("MoveAttraction", stringResult, task);

        return stringResult;
    }

    public final StringResult finishNurture(int nurtureInstanceId, String productId) {
        StringResult stringResult = new StringResult();

        NurtureFinishRequest task = new NurtureFinishRequest(this, nurtureInstanceId, productId);

        stringResult.setCallback(task);

        TaskQueue.sendMessage("FinishNurture", stringResult, task);

        return stringResult;
    }

    public final StringResult lockAttraction(int worldInstanceId, boolean locked, int optionalVariation) {
        StringResult stringResult = new StringResult();
        LockAttractionCall task = new LockAttractionCall(this, worldInstanceId, locked, optionalVariation);
        stringResult.setCallback(task);
        TaskQueue.sendMessage("LockAttraction", stringResult, task);
        return stringResult;
    }

    public final StringResult redeemSuperticketVoucher(String upgradeCode) {
        StringResult stringResult = new StringResult();
        RedeemVoucherJob job = new RedeemVoucherJob(this, upgradeCode);
        stringResult.setCallback(job);
        TaskQueue.sendMessage("RedeemSuperticketVoucher", stringResult, job);
        return stringResult;
    }

    public final StringResult modifyCash(String productCode, int quantity) {
        StringResult stringResult = new StringResult();
        ModifyCashCall task = new ModifyCashCall(this, productCode, quantity);
        stringResult.setCallback(task);
        TaskQueue.sendMessage("ModifyCash", stringResult, task);
        return stringResult;
    }

    public final StringResult setBroken(String worldInstanceId, int workerId, boolean growthStopped) {
        StringResult stringResult = new StringResult();
        SetBrokeJob task = new SetBrokeJob(this, worldInstanceId, workerId, growthStopped);
        stringResult.setCallback(task);
        TaskQueue.sendMessage("SetBroken", stringResult, task);
        return stringResult;
    }

    public final StringResult unlockSlots(String worldId, String locationIds) {
        StringResult stringResult = new StringResult();
        SlotLicense task = new SlotLicense(this, worldId, locationIds, false);
        stringResult.setCallback(task);
        TaskQueue.sendMessage("UnlockSlots", stringResult, task);
        return stringResult;
    }

    public final StringResult pauseTimers(boolean pause, String timersId) {
        StringResult stringResult = new StringResult();
        // The boolean is sent to the job as the word pause or resume rather than as a flag.
        TimerJob task = new TimerJob(this, pause?"pause":"resume", timersId);
        stringResult.setCallback(task);
        TaskQueue.sendMessage("PauseTimers", stringResult, task);
        return stringResult;
    }

    /**
     * Attaches a DynamicImageJob with true as its boolean and returns without calling TaskQueue.
     */
    public final StringResult modifyPark(boolean flag, String wafWorldId, String wafParkId, String extra) {

        StringResult stringResult = new StringResult();
        stringResult.setCallback(new DynamicImageJob(this, true, wafWorldId, wafParkId, extra));
        return stringResult;

    }

    /**
     * Joins each creature's start state with commas; for example, states 3, 7 and 1 give "3,7,1",
     * and an empty array gives "". The list goes to unlockSlots as the location ids, with the
     * session state as the world id. SlotLicense puts only the location list into its request
     * path.
     */
    public final StringResult sendIds(Creature[] creatures) {
        String positionString = "";

        for(int index = 0; index < creatures.length; ++index) {
            if(index != 0) positionString = positionString + ",";
            positionString = positionString + creatures[index].getStartState();
        }

        return this.unlockSlots(TaskQueue.getSessionState(), positionString);
    }


    /**
     * Reads the URL, ids and account state from PMiPSP and replaces headers with a new array. It
     * can therefore be called again to pick up a new session key or themeUserId.
     */
    public final void configure() {
        this.baseUrl = PMiPSP.GetMayhemURL();
        Header[] headers = new Header[6];
        headers[0] = new Header("mh_uid", PMiPSP.GetMayhemID());
        headers[1] = new Header("mh_session_key", PMiPSP.GetSessionID());
        headers[2] = new Header("deviceID", PMiPSP.GetDeviceID());

        int[] version = Logger.getClientVersion();
        // The version is the prefix, "_themepark_" and three dot-separated numbers: prefix P with
        // version {1, 4, 2} gives "P_themepark_1.4.2". getClientVersion must return at least three
        // entries.
        headers[3] = new Header("mh_client_version", Logger.getClientPrefix() + "_themepark_" + String.valueOf(version[0]) + "." + String.valueOf(version[1]) + "." + String.valueOf(version[2]));

        // Account state 4 is reported as origin, and every other state as udid.
        if(PMiPSP.getAccountState() == 4) headers[4] = new Header("accounttype", "origin");
        else headers[4] = new Header("accounttype", "udid");

        headers[5] = new Header("themeuserid", this.themeUserId);
        this.headers = headers;
    }

    /**
     * Shorthand for checkErrorWithOverrides with no override list.
     */
    public final boolean checkError(String text, StringResult stringResult) {
        return this.checkErrorWithOverrides(text, stringResult, null);
    }

    /**
     * Returns true and writes "<code>: <reason>" into stringResult.text when the reply has an
     * error element that no reliable override drops. Otherwise it returns false and leaves text
     * alone, so callers store the raw reply only on false. The task is not failed in either case.
     */
    public final boolean checkErrorWithOverrides(String xml, StringResult stringResult, ObjectList overides) {

        XmlElement errorElement = XmlElement.findElement(new XmlElement(xml), "error");
        String errorText = null;

        if(errorElement != null) {

            String codeString = errorElement.getAttributeValueByName("code");
            // The code is parsed before padding, and this numeric value is what overrides match.
            // An empty code attribute counts as 0, and a non-numeric one makes Integer.parseInt
            // throw NumberFormatException.
            int code = codeString.length() == 0 ? 0 : Integer.parseInt(codeString);

            while(codeString.length() < 3) {
                codeString = "0" + codeString;
            }

            String field = errorElement.getAttributeValueByName("field");
            if(field == null || field.equals("")) field = errorElement.getAttributeValueByName("type");

            // Log the error to game log
            String message = "Error Code: " + codeString + "\n";
            message += "Reason: " + field;
            GameLog.log(new LogEntry(4096L, message));

            boolean ignored = false;
            if(overides != null) {
                // Only the first packet whose messageId equals the code is used. A reliable match
                // drops the error and logs the message again with " was ignored." appended. An
                // unreliable match replaces the reason with the packet's text.
                for(int i = 0; i < overides.size(); ++i) {
                    MessagePacket messagePacket = (MessagePacket)overides.get(i);
                    if(messagePacket.messageId == code) {
                        if(messagePacket.reliable) {
                            message += " was ignored.";
                            GameLog.log(new LogEntry(4096L, message));
                            ignored = true;
                            break;
                        }

                        field = messagePacket.text;
                        break;
                    }
                }
            }

            // An ignored error is not reported to the caller
            if(!ignored) {
                // An empty reason, whether it came from the reply or from an override, is replaced
                // by a string table entry so the message never ends in a bare colon.
                if(field == null || field.equals("")) {
                    field = StringTable.getString(720931);
                }

                // Example: code attribute "9" with field "name" gives "009: name".
                errorText = codeString + ": " + field;
            }
        }

        if(errorText != null) {
            stringResult.text = errorText;
            return true;
        } else {
           return false;
        }
   }

    public final StringResult getPurchasedItems() {
        StringResult stringResult = new StringResult();
        FreePurchasesJob task = new FreePurchasesJob(this);
        stringResult.setCallback(task);
        TaskQueue.sendMessage("GetPurchasedItems", stringResult, task);
        return stringResult;
    }

    public final StringResult interactedWithFriend(String frientId, int value) {
        StringResult stringResult = new StringResult();
        FriendInteractionJob task = new FriendInteractionJob(this, frientId, value);
        stringResult.setCallback(task);
        TaskQueue.sendMessageWithForce("InteractedWithFriend", stringResult, task, true);
        return stringResult;
    }

    public final StringResult modifyParkOffice(String value, String wafParkOfficeId) {
        StringResult stringResult = new StringResult();
        SetParkOfficeJob task = new SetParkOfficeJob(this, value, wafParkOfficeId);
        stringResult.setCallback(task);
        TaskQueue.sendMessage("ModifyParkOffice", stringResult, task);
        return stringResult;
    }
}
